/*
 * Runs a turn-based fight between up to three party members in slots 0-2 and up to three enemies
 * in slots 3-5, as a single shared scene. Key presses go through keyProcessing, which switches on
 * processType (0 player input, 3 victory pages, 4 defeat) and, during player input, on menuState
 * (choose actor, command wheel, skill list, item panel). A confirmed skill sets the actor's state
 * and queues one three-byte record in pendingActions. Confirmed skills, used items and failed
 * escapes end the actor's turn, mostly by moving to processType 2. tick replays the queued record,
 * runs an enemy turn while processType is 1 and feeds battle scripts one at a time. paintPhase,
 * during painting, waits until every unit and the skill effect are idle and then picks victory,
 * defeat, the next player or enemy turn, or a new round; finishBattle returns control to the game,
 * and leave wipes the fight only after that.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The static helpers enableBlink, disableBlink, lockShake and setMessage reach the scene through
 * instance, so getInstance must have run before any of them is called.
 */
public final class Battle extends BaseScene implements Updatable
{
    /**
     * Not assigned in this class; it supplies the text box, sub-state changes and the battleWon
     * result, so it must be set before keys, scripts or the end of a fight reach it.
     */
    public Game game;
    
    /**
     * Created on the first getInstance call and kept for the rest of the run.
     */
    private static Battle instance;
    
    /**
     * Made in the constructor; tick calls its update every frame and its isIdle result is one of
     * the conditions paintPhase waits for before leaving phase 2.
     */
    public static SkillEffect skillEffect;
    
    /**
     * Made in the constructor; processKey feeds it keys until it reports a chosen slot, and
     * paintItemPanel draws it while nothing is chosen.
     */
    public static ItemListPanel itemPanel;
    
    /**
     * Victory page counter: 1-3 means the exp page of team slot 0-2 is showing, 4 the money page,
     * 5 the item drop page and 6 the equipment drop page; each key press moves it on.
     */
    private int resultStep;
    /**
     * Computed once at result step 0; every living party member later receives the full amount,
     * not a share.
     */
    private int winExp;
    private int winMoney;
    /**
     * Level before gainExperience, compared afterwards to decide whether a level-up line is added.
     */
    private int previousLevel;
    /**
     * 0 while a skill is being picked from the list, 1 while its target is being picked;
     * paintBottomPanel and handleSkillKey both switch on it.
     */
    private byte skillStep = 0;
    /**
     * Holds at most one record, because applyActionResult, its only writer, empties it before
     * adding; the record stays in place and is replayed by playActions on every tick until the
     * next action or leave.
     */
    private Vector pendingActions;
    
    /**
     * Battle phase: 0 player input, 1 enemy turn (run from tick), 2 waiting for animations
     * (resolved in paintPhase), 3 victory pages, 4 defeat page.
     */
    public byte processType = 0;
    /**
     * Player menu level: 0 choosing the acting member, 1 command wheel, 2 skill list, 3 item
     * panel.
     */
    public byte menuState = 0;
    
    /**
     * Set when a rotation of the command wheel starts; while either is true the wheel ignores new
     * turns and confirms, and paintCommandWheel clears it once a quarter turn is reached.
     */
    private boolean isLeft = false;
    private boolean isRight = false;
    /**
     * Command whose icon sits at the top point of the wheel: 0 skills, 1 items, 2 menu, 3 escape;
     * recomputed only when a rotation stops.
     */
    private byte index = 0;
    /**
     * Rotation offset into cursorCoords, 0 to 35; multiples of 9 are the four rest positions.
     */
    private byte wheelStep = 0;
    private final int wheelCenterX = GameConfig.centerX;
    private final int wheelCenterY = GameConfig.centerY;
    // Points on the circle the four command icons rotate along
    private final int cursorCoords[][] = {
        {0, -55}, {20, -53}, {29, -47}, {35, -40}, {41, -32}, {45, -29}, {48, -23}, {50, -16}, {53, -8}, {55, 0},
        {48, 23}, {41, 32}, {35, 40}, {29, 47}, {20, 50}, {16, 52}, {8, 53}, {3, 54}, {0, 55}, {-20, 53},
        {-29, 47}, {-35, 40}, {-41, 32}, {-45, 29}, {-48, 23}, {-50, 16}, {-53, 8}, {-55, 0}, {-48, -23}, {-41, -32},
        {-35, -40}, {-29, -47}, {-20, -50}, {-16, -52}, {-8, -53}, {-3, -54}
    };
    /**
     * Slot of the unit whose action is being chosen, 0-2 for the party and 3-5 for enemies.
     */
    private byte currentRole = 0;
    /**
     * Original position of the chosen skill in the unit's skill arrays plus 4; it is the value
     * given to getSkillId, getSkillLevel and setState.
     */
    private byte targetIndex = 0;
    /**
     * 0 when the skill aims at the actor's own side, 1 when it aims at the opposing side, as
     * reported by SkillData.targetsOpponents.
     */
    private byte targetSide = 0;
    /**
     * Slot of the chosen target, 0-5; also picks the indicator drawn by paintActionTarget.
     */
    private byte selectedIndex = 0;
    /**
     * x and y per slot: party slots 0-2 stand on the right (x 160-200) and enemy slots 3-5 on the
     * left (x 40-80), each side stepping 25 pixels in y.
     */
    private final short slotCoords[][] = {
        {160, 249}, {180, 224}, {200, 199}, {80, 199}, {60, 224}, {40, 249}
    };
    /**
     * x used for the pointer above each slot and for the pending position of multi-target skills;
     * filled in the constructor.
     */
    private final short positions[] = new short[6];
    /**
     * Three party slots, null where empty; filled by loadTeam and set to null by clearEnemies.
     */
    private EPlayer teamMembers[] = null;
    
    /**
     * Three enemy slots, null where empty; filled by setEnemies and set to null by clearEnemies.
     */
    private EPlayer enemyMembers[] = null;
    
    /**
     * True only while a non-null script table is loaded and not yet finished; tick checks it
     * before starting a script.
     */
    private boolean scriptLoaded = false;
    /**
     * Turns on the sliding message bar; paintMessageBar clears it after 70 frames.
     */
    private boolean showMessage = false;
    /**
     * Message to show; the bar draws messages[messageId + 1], so -1 is a valid id.
     */
    private byte messageId = 0;
    /**
     * Index 10 is not reached through messageId by the code here; paintSkillList draws it directly
     * as the hint under the skill list.
     */
    private String messages[] = {
        "不能使用", "使用物品", "技能施放失败", "施放技能", "逃跑失败", "完全防御", "内力不足", "怒气未满", "金钱不足",
        "缺少释放道具", "上下进行选择"
    };
    /**
     * The four skill arrays run in parallel and are compacted: only the first skillCount entries,
     * one per skill with a level above 0, are filled.
     */
    private byte skillIndices[];
    private byte skillValues[];
    /**
     * Original index of each listed skill in the unit's skill arrays, used to build targetIndex.
     */
    private byte skillTypes[];
    /**
     * MP cost as text, drawn right-aligned unless it is "0".
     */
    private String skillsInfo[];
    private byte skillCount = 0;
    /**
     * Cursor row within the four visible list rows (0-3); swipeIndex2 is the scroll offset, so the
     * chosen entry is swipeIndex2 + swipeIndex.
     */
    private byte swipeIndex = 0;
    private byte swipeIndex2 = 0;
    
    /**
     * Description of the highlighted skill; its pixel width and positionX drive the scrolling text
     * under the list.
     */
    private String strInfo = "";
    private int stringLength = 0;
    private int positionX = 0;
    /**
     * Vertical offset that centres one small-font line in a 22-pixel row, for example (22 - 16) /
     * 2 = 3 for a 16-pixel font, and 0 when the font is 22 pixels or taller.
     */
    private final int gap = (22 > Fonts.smallFontHeight)?(22 - Fonts.smallFontHeight)/2:0;
    /**
     * HP bar widths for the focused card, refreshed from the unit on every drawUnitCard call.
     */
    private byte shownHpWidth = GameResources.hpWidth;
    private int barWidth = 0;
    /**
     * Last isIdle result per slot, updated only for non-null slots; empty slots keep their
     * previous value, which leave resets to true.
     */
    public boolean alive0 = true;
    public boolean alive1 = true;
    public boolean alive2 = true;
    public boolean alive3 = true;
    public boolean alive4 = true;
    public boolean alive5 = true;
    /**
     * Last isIdle result of skillEffect.
     */
    public boolean allAlive = true;
    /**
     * 1 after handleAction starts a fight, 0 after finishBattle; leave wipes battle state only
     * when it is 0.
     */
    private byte scriptState = 0;
    /**
     * Set by loadScripts; in scripted fights escaping fails and finishBattle resumes the game's
     * script.
     */
    private boolean isScripted = false;
    /**
     * While true, paint skips the background image.
     */
    private boolean paused = false;
    /**
     * Frames of shake left; shakeX and shakeY flip sign each shaken frame.
     */
    private byte shakeCount = 0;
    private byte shakeX = 2;
    private byte shakeY = 2;
    /**
     * One row per script; each row is a list of keyword and argument strings read by executeLine.
     */
    private static String scripts[][] = null;
    /**
     * Round counter, starting at 1 and raised by paintPhase when every unit has acted; the
     * round-check script line compares against it.
     */
    private int runCount = 1;
    /**
     * Script row to run next; lineIndex is the entry where each row starts and stays 1 here.
     */
    private int scriptIndex = 0;
    private int lineIndex = 1;
    /**
     * Both must be true for tick to start the next script; runScript clears them and update sets
     * them again.
     */
    private boolean isDone = true;
    private boolean isSuccess = true;
    /**
     * True while a text box opened by a script is on screen; keys then go to the text box only and
     * it is updated and drawn every frame.
     */
    private boolean scriptRunning = false;
    /**
     * Set from SkillData.isGroupLevel for the chosen skill; while true the target pointer marks
     * every living unit on the target's side.
     */
    public static boolean useItemFlag = false;
    private byte currentAction[];
    /**
     * Message bar top edge, from -26 (hidden above the screen) to 0; timer counts frames since the
     * bar appeared.
     */
    private int y = -26;
    private int timer = 0;
    
    /**
     * Party slot whose full status card is shown; paintStatusPanels sets it from currentRole or
     * selectedIndex.
     */
    public int focusIndex = 0;
    
    /**
     * Builds the shared skill effect and item panel and loads battle images; getInstance is the
     * intended way in, so this runs once.
     */
    public Battle()
    {
        // Units stand 40 pixels closer to the middle than their map slot
        for(byte b = 0; b < positions.length; b++)
        {
            // Party pointers sit 40 pixels left of their slot and enemy pointers 40 to the right,
            // for example slot 0 at 160 gives 120 and slot 3 at 80 gives 120.
            if(b < 3)
                positions[b] = (short)(slotCoords[b][0] - 40);
            else
                positions[b] = (short)(slotCoords[b][0] + 40);
        }
        
        pendingActions = new Vector();
        skillEffect = new SkillEffect();
        skillEffect.reset();
        itemPanel = new ItemListPanel();
        GameResources.loadBattleRes();
    }
    
    /**
     * Lazily creates the single scene, so the statics set by the constructor are made only once.
     */
    public static Battle getInstance()
    {
        if(instance == null)
            instance = new Battle();
        return instance;
    }
    
    /**
     * Must follow setEnemies, since it reads both member arrays; it loads sprites of enemies
     * marked dirty, puts every unit on its slot and sets scriptState to 1 so a later leave keeps
     * the fight's state.
     */
    public final void handleAction(int resource)
    {
        for(byte b = 0; b < enemyMembers.length; b++)
        {
            if(enemyMembers[b] != null && enemyMembers[b].dirty)
                enemyMembers[b].loadSprite();
        }
        placeUnits();
        scriptState = 1;
    }
    
    /**
     * Returning to the scene always starts again at choosing the acting member.
     */
    public final void enter()
    {
        menuState = 0;
    }
    
    /**
     * Runs the full reset only after finishBattle has set scriptState to 0; leaving mid-fight, for
     * example to the menu opened by openMenu, keeps every field as it is.
     */
    public final void leave()
    {
        if(scriptState == 0)
        {
            resultStep = 0;
            winExp = 0;
            winMoney = 0;
            previousLevel = 0;
            skillStep = 0;
            // Emptying the queue stops playActions from replaying the last action in the next
            // battle.
            pendingActions.removeAllElements();
            processType = 0;
            menuState = 0;
            isLeft = false;
            isRight = false;
            index = 0;
            wheelStep = 0;
            currentRole = 0;
            targetSide = 0;
            selectedIndex = 0;
            showMessage = false;
            skillIndices = null;
            skillValues = null;
            skillTypes = null;
            skillsInfo = null;
            skillCount = 0;
            swipeIndex = 0;
            swipeIndex2 = 0;
            strInfo = "";
            stringLength = 0;
            positionX = 0;
            shownHpWidth = GameResources.hpWidth;
            barWidth = 0;
            alive0 = true;
            alive1 = true;
            alive2 = true;
            alive3 = true;
            alive4 = true;
            alive5 = true;
            allAlive = true;
            runCount = 1;
            scriptIndex = 0;
            lineIndex = 1;
            isDone = true;
            isSuccess = true;
            scriptRunning = false;
            scripts = null;
            // Also sets both member arrays to null, so the next setEnemies and loadTeam allocate
            // fresh ones.
            clearEnemies();
            System.gc();
            Log.log(" battleRelease 执行完毕~! ");
        }
    }
    
    /**
     * While a script text box is open, keys go to it and never reach the battle menus.
     */
    public final void keyPressed(int keyCode)
    {
        if(scriptRunning)
        {
            game.textBox.press(keyCode);
            return;
        } else
        {
            keyProcessing(keyCode);
            return;
        }
    }
    
    /**
     * Phases 1 and 2 ignore keys; the enemy turn and the animation wait run from tick and paint.
     */
    private void keyProcessing(int keyCode)
    {
        switch(processType)
        {
        case 0:
            switch(menuState)
            {
            case 0:
                handleRoleSelectKey(keyCode);
                Log.log("当前选择了 人物 ->进入 4选项状态");
                return;
                
            case 1:
                handleCommandWheelKey(keyCode);
                Log.log("当前选择了 四选项 ->进入 列表");
                return;
                
            case 2:
                handleSkillKey(keyCode);
                return;
                
            case 3:
                processKey(keyCode);
                return;
            }
            return;
            
        // Victory pages: each key press hides the current page, adds the lines of the next one and
        // shows it again.
        case 3:
            switch(resultStep)
            {
            case 0:
                // Rewards are summed over all enemies present, dead or not, since every enemy is
                // dead by the time victory is reached.
                int victoryExps = 0;
                int money = 0;
                for(byte b = 0; b < enemyMembers.length; b++)
                {
                    if(enemyMembers[b] != null)
                    {
                        int expsBase = UnitDataTable.getExpRewardAt(enemyMembers[b].unitId, enemyMembers[b].level);
                        // Each enemy adds its base reward plus ResourceUtil.randomVariance of 5%
                        // of that base; with a base of 200 the bound passed is 10.
                        victoryExps += expsBase + ResourceUtil.randomVariance(expsBase * 5 / 100);
                        int moneyBase = UnitDataTable.getMoneyRewardAt(enemyMembers[b].unitId, enemyMembers[b].level);
                        money += moneyBase + ResourceUtil.randomVariance(moneyBase * 5 / 100);
                    }
                }
                
                Log.log((new StringBuffer()).append("allExps=").append(victoryExps).toString());
                Log.log((new StringBuffer()).append("allMoney=").append(money).toString());
                // At least 1 is given even when the table yields 0 or less.
                winExp = victoryExps <= 0 ? 1 : victoryExps;
                winMoney = money <= 0 ? 1 : money;
                Log.log((new StringBuffer()).append("playerWinExp=").append(winExp).toString());
                Game.messageBox.setVisible(false);
                // Exp goes to the first living member in slot order; resultStep records which slot
                // was shown so the next press continues after it.
                if(teamMembers[0] != null && teamMembers[0].hp > 0)
                {
                    resultStep = 1;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[0].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[0].level;
                    teamMembers[0].gainExperience(winExp);
                    if(teamMembers[0].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[0].level).append(" 级").toString());
                } else
                if(teamMembers[1] != null && teamMembers[1].hp > 0)
                {
                    resultStep = 2;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[1].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[1].level;
                    teamMembers[1].gainExperience(winExp);
                    if(teamMembers[1].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[1].level).append(" 级").toString());
                } else
                if(teamMembers[2] != null && teamMembers[2].hp > 0)
                {
                    resultStep = 3;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[2].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[2].level;
                    teamMembers[2].gainExperience(winExp);
                    if(teamMembers[2].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[2].level).append(" 级").toString());
                }
                
                Game.messageBox.setVisible(true);
                return;
                
            // Page after slot 0: slot 1 if alive, else slot 2, else the money page.
            case 1:
                Game.messageBox.setVisible(false);
                if(teamMembers[1] != null && teamMembers[1].hp > 0)
                {
                    resultStep = 2;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[1].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[1].level;
                    teamMembers[1].gainExperience(winExp);
                    if(teamMembers[1].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[1].level).append(" 级").toString());
                } else
                if(teamMembers[2] != null && teamMembers[2].hp > 0)
                {
                    resultStep = 3;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[2].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[2].level;
                    teamMembers[2].gainExperience(winExp);
                    if(teamMembers[2].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[2].level).append(" 级").toString());
                } else
                {
                    resultStep = 4;
                    Game.messageBox.addLine((new StringBuffer()).append("得到金钱: ").append(winMoney).toString());
                    TeamData.addMoney(winMoney);
                }
                Game.messageBox.setVisible(true);
                return;
                
            // Page after slot 1: slot 2 if alive, else the money page.
            case 2:
                Game.messageBox.setVisible(false);
                if(teamMembers[2] != null && teamMembers[2].hp > 0)
                {
                    resultStep = 3;
                    Game.messageBox.addLine(RoleInfo.getName(teamMembers[2].unitId));
                    Game.messageBox.addLine((new StringBuffer()).append("获得经验:  ").append(winExp).toString());
                    previousLevel = teamMembers[2].level;
                    teamMembers[2].gainExperience(winExp);
                    if(teamMembers[2].level > previousLevel)
                        Game.messageBox.addLine((new StringBuffer()).append("升至 ").append(teamMembers[2].level).append(" 级").toString());
                } else
                {
                    resultStep = 4;
                    Game.messageBox.addLine((new StringBuffer()).append("得到金钱: ").append(winMoney).toString());
                    TeamData.addMoney(winMoney);
                }
                Game.messageBox.setVisible(true);
                return;
                
            // Money is added only once, when resultStep moves to 4.
            case 3:
                Game.messageBox.setVisible(false);
                resultStep = 4;
                Game.messageBox.addLine((new StringBuffer()).append("得到金钱:  ").append(winMoney).toString());
                TeamData.addMoney(winMoney);
                Game.messageBox.setVisible(true);
                return;
                
            // dropItems only adds lines when a drop roll succeeds, so hasContent decides whether
            // this page is shown or the code falls through.
            case 4:
                Game.messageBox.setVisible(false);
                resultStep = 5;
                dropItems();
                if(Game.messageBox.hasContent)
                {
                    Game.messageBox.setVisible(true);
                    return;
                }
                // nothing dropped: go on with the next step
                
            case 5:
                Game.messageBox.setVisible(false);
                resultStep = 6;
                dropEquipment();
                if(Game.messageBox.hasContent)
                {
                    Game.messageBox.setVisible(true);
                    return;
                }
                // nothing dropped: go on with the next step
                
            case 6:
                // Last step; battleWon tells the game the result before control is returned.
                Game.messageBox.setVisible(false);
                game.battleWon = true;
                finishBattle();
                break;
            }
            return; 
            
        // Defeat has one page; the next key press ends the fight with battleWon false.
        case 4:
            switch(resultStep)
            {
            case 0:
                Game.messageBox.setVisible(false);
                game.battleWon = false;
                finishBattle();
                return;
            }
            return;
        }
    }
    
    /**
     * Up moves to a higher party slot and down to a lower one; confirm opens the command wheel for
     * currentRole.
     */
    private void handleRoleSelectKey(int keyCode)
    {
        if(GameConfig.upKey == keyCode || Canvas.KEY_NUM2 == keyCode)
            selectNextRole();
        else
        if(GameConfig.downKey == keyCode || Canvas.KEY_NUM8 == keyCode)
            selectPreviousRole();
        else
        if(GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode)
            menuState = 1;
    }
    
    /**
     * Left and right start a rotation in opposite directions; a second press during a rotation is
     * ignored.
     */
    private void handleCommandWheelKey(int keyCode)
    {
        if(GameConfig.leftKey == keyCode || Canvas.KEY_NUM4 == keyCode)
        {
            if(!isLeft && !isRight)
                isRight = true;
        } else
        if(GameConfig.rightKey == keyCode || Canvas.KEY_NUM6 == keyCode)
        {
            if(!isLeft && !isRight)
                isLeft = true;
        } else
        if(GameConfig.softRightKey == keyCode)
            menuState = 0;
        else
        if(!isLeft && !isRight)
        {
            switch(index)
            {
            case 0:
                if(GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode)
                {
                    // Opens the skill list for currentRole, compacting skills with level above 0
                    // to the front of the four parallel arrays.
                    skillCount = 0;
                    menuState = 2;
                    swipeIndex = 1;
                    // Arrays are sized for every skill the unit has; entries from skillCount on
                    // stay unused.
                    skillIndices = new byte[getUnit(currentRole).skillIds.length];
                    skillValues = new byte[getUnit(currentRole).skillLevels.length];
                    skillTypes = new byte[getUnit(currentRole).skillIds.length];
                    skillsInfo = new String[getUnit(currentRole).skillIds.length];
                    for(byte b = 0; b < skillIndices.length; b++)
                    {
                        if(getUnit(currentRole).skillLevels[b] > 0)
                        {
                            skillIndices[skillCount] = getUnit(currentRole).skillIds[b];
                            skillValues[skillCount] = getUnit(currentRole).skillLevels[b];
                            skillTypes[skillCount] = b;
                            // The cost text is built from the MP cost at the skill's current
                            // level.
                            skillsInfo[skillCount] = (new StringBuffer()).append(SkillData.getMpCost(getUnit(currentRole).skillIds[b], getUnit(currentRole).skillLevels[b])).toString();
                            skillCount++;
                        }
                    }
                    
                    // with a single learned skill the list opens on it
                    if(swipeIndex >= skillCount)
                        swipeIndex = 0;
                    // Fills the scrolling description for the entry the cursor starts on and
                    // restarts the scroll at x offset 140.
                    strInfo = SkillData.buildDescription(skillIndices[swipeIndex], skillValues[swipeIndex], false);
                    stringLength = Fonts.smallFont.stringWidth(strInfo);
                    positionX = 140;
                }
                break;
                
            // Opens the item panel with the first ready party member preselected as target.
            case 1:
                if(GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode)
                {
                    menuState = 3;
                    // pickFirstLiving falls back to slot 0 when no member is ready.
                    selectedIndex = pickFirstLiving();
                    itemPanel.open();
                }
                break;
                
            // Index 2 leaves the battle for the game menu through openMenu.
            case 2:
                handleShopKey(keyCode);
                break;
                
            case 3:
                handleFleeKey(keyCode);
                break;
            }
            Log.logInt(index);
        }
    }
    
    /**
     * skillStep 0 moves through the list, 1 chooses the target of the chosen skill.
     */
    private void handleSkillKey(int keyCode)
    {
        switch(skillStep)
        {
        case 0:
            chooseSkill(keyCode);
            break;
            
        case 1:
            chooseSkillTarget(keyCode);
            break;
        }
    }
    
    /**
     * Walks down from currentRole to the first filled, living, enabled slot; if none lies below,
     * currentRole stays unchanged.
     */
    private void selectPreviousRole()
    {
        byte prevTarget = currentRole;
        do
        {
            prevTarget--;
            if(prevTarget < 0)
            {
                prevTarget = currentRole;
                break;
            }
            if(isValidSlot(prevTarget) && getUnit(prevTarget).hp > 0 && getUnit(prevTarget).enabled)
                break;
        } while(true);
        currentRole = prevTarget;
        Log.log((new StringBuffer()).append("-----------------------------------------").append(currentRole).toString());
    }
    
    /**
     * Same walk upwards, stopping at slot 2; party slots only.
     */
    private void selectNextRole()
    {
        byte nextTarget = currentRole;
        do
        {
            nextTarget++;
            if(nextTarget > 2)
            {
                nextTarget = currentRole;
                break;
            }
            if(isValidSlot(nextTarget) && getUnit(nextTarget).hp > 0 && getUnit(nextTarget).enabled)
                break;
        } while(true);
        currentRole = nextTarget;
    }
    
    /**
     * True when the slot holds a unit; slots outside 0-5 are never valid.
     */
    private boolean isValidSlot(byte slot)
    {
        switch(slot)
        {
        default:
            return false;

        case 0:
        case 1:
        case 2:
            if(teamMembers[slot] != null)
                return true;
            else
                return false;

        case 3:
        case 4:
        case 5:
            if(enemyMembers[slot - 3] != null)
                return true;
            else
                return false;
        }
    }
    
    /**
     * Moves the list cursor, or confirms a skill after checking its item, money, anger and MP
     * costs; nothing is paid here, only checked.
     */
    private void chooseSkill(int keyCode)
    {
        if(GameConfig.upKey == keyCode || Canvas.KEY_NUM2 == keyCode)
        {
            // Up moves the cursor row first and scrolls only when the cursor is already on the top
            // row.
            if(swipeIndex > 0)
                swipeIndex--;
            else
            if(swipeIndex2 > 0)
                swipeIndex2--;
            // Example: the highlighted entry came from skill position 2, so targetIndex is 6 and
            // the description and target side follow that skill.
            targetIndex = (byte)(skillTypes[swipeIndex2 + swipeIndex] + 4);
            selectTargetSide(currentRole);
            strInfo = SkillData.buildDescription(getUnit(currentRole).getSkillId(targetIndex), getUnit(currentRole).getSkillLevel(targetIndex), false);
            stringLength = Fonts.smallFont.stringWidth(strInfo);
            positionX = 140;
        } else
        if(GameConfig.downKey == keyCode || Canvas.KEY_NUM8 == keyCode)
        {
            // Down moves the cursor until row 3 or the last skill, then scrolls while entries
            // remain; with 6 skills the offset stops at 2.
            if(swipeIndex < 3)
            {
                if(swipeIndex < skillCount - 1)
                    swipeIndex++;
            } else
            if(swipeIndex2 + swipeIndex < skillCount - 1)
                swipeIndex2++;
            targetIndex = (byte)(skillTypes[swipeIndex2 + swipeIndex] + 4);
            selectTargetSide(currentRole);
            strInfo = SkillData.buildDescription(getUnit(currentRole).getSkillId(targetIndex), getUnit(currentRole).getSkillLevel(targetIndex), false);
            stringLength = Fonts.smallFont.stringWidth(strInfo);
            positionX = 140;
        } else
        if(Canvas.KEY_NUM5 == keyCode || GameConfig.softLeftKey == keyCode || GameConfig.fireKey == keyCode)
        {
            // useItemFlag is recomputed for every confirmed skill, so a previous skill's group
            // flag does not carry over.
            useItemFlag = false;
            targetIndex = (byte)(skillTypes[swipeIndex2 + swipeIndex] + 4);
            selectTargetSide(currentRole);
            Log.logInt(targetIndex);
            byte SkillId = getUnit(currentRole).getSkillId(targetIndex);
            byte SkillLevel = getUnit(currentRole).getSkillLevel(targetIndex);
            
            byte itemId = SkillData.getCostItem(SkillId);
            byte itemCount = SkillData.getItemCount(SkillId, SkillLevel);
            useItemFlag = SkillData.isGroupLevel(SkillId, SkillLevel);
            // A cost item id of 0 or more means that many of that item from bag 5; the count is
            // read as an unsigned 16-bit value.
            if(itemId > -1)
            {
                Log.log((new StringBuffer()).append("需使用道具ID=").append(itemId).append(",").append(itemCount).append("个 当前数量为数量为:").append(Inventory.countOf((byte) 5, itemId) & 0xffff).toString());
                if((Inventory.countOf((byte) 5, itemId) & 0xffff) < itemCount)
                {
                    Log.log((new StringBuffer()).append("道具ID:").append(itemId).append(" 数量不足,技能无法释放!").toString());
                    showMessage = true;
                    messageId = 8;
                    return;
                }
            } else if(itemId == -1)
            {
                Log.log((new StringBuffer()).append("需使用金钱").append(itemCount).append(",释放当前金钱数为:").append(TeamData.getMoney()).toString());
                if(TeamData.getMoney() < itemCount * 100)
                {
                    Log.log("金钱不足,技能无法释放!");
                    showMessage = true;
                    messageId = 7;
                    return;
                }
            }
            
            // Skills of type 4 need a full anger gauge of 100; every other type needs enough MP
            // for its level.
            switch(SkillData.getSkillType(SkillId))
            {
                case 4:
                    if(getUnit(currentRole).anger < 100)
                    {
                        showMessage = true;
                        messageId = 6;
                        return;
                    }
                    break;
                default:
                    if(SkillData.getMpCost(SkillId, SkillLevel) > getUnit(currentRole).mp)
                    {
                        showMessage = true;
                        messageId = 5;
                        return;
                    }
                    break;
            }
            // The first target is picked on the side the skill aims at, seen from the actor: for a
            // party actor side 0 is the party, for an enemy actor side 0 is the enemies.
            if(currentRole < 3)
            {
                switch(targetSide)
                {
                case 0:
                    selectedIndex = pickFirstLiving();
                    break;
                
                case 1:
                    selectedIndex = pickFirstEnemy();
                    break;
                }
            } else
            {
                switch(targetSide)
                {
                case 0:
                    selectedIndex = pickFirstEnemy();
                    break;
                
                case 1:
                    selectedIndex = pickFirstLiving();
                    break;
                }
            }
            // Switches the list to target choice while currentRole and targetIndex keep the chosen
            // skill.
            skillStep = 1;
        } else
        if(GameConfig.softRightKey == keyCode)
        {
            skillStep = 0;
            menuState = 1;
        }
        Log.log((new StringBuffer()).append("whichPlayerAction 当前选择什么技能进行攻击:  ").append(targetIndex).toString());
        Log.log((new StringBuffer()).append("当前攻击技能施法对象 是敌友: 0友 1敌:  ").append(targetSide).toString());
        Log.log((new StringBuffer()).append("当前角色为: ").append(currentRole).toString());
    }
    
    /**
     * Up and down walk the target within the chosen side; confirm pays the costs, queues the
     * action and ends the actor's turn.
     */
    private void chooseSkillTarget(int keyCode)
    {
        if(GameConfig.upKey == keyCode || Canvas.KEY_NUM2 == keyCode)
        {
            // For party targets up goes to a higher slot, for enemy targets to a lower one.
            switch(targetSide)
            {
            case 0:
                selectNextTarget((byte)0);
                break;
                
            case 1:
                selectPreviousTarget((byte)1);
                break;
            }
        } else
        if(GameConfig.downKey == keyCode || Canvas.KEY_NUM8 == keyCode)
        {
            switch(targetSide)
            {
            case 0:
                selectPreviousTarget((byte)0);
                break;
                
            case 1:
                selectNextTarget((byte)1);
                break;
            }
        } else
        if(keyCode == Canvas.KEY_NUM5 || keyCode == GameConfig.softLeftKey || GameConfig.fireKey == keyCode)
        {
            byte SkillId = getUnit(currentRole).getSkillId(targetIndex);
            byte SkillLevel = getUnit(currentRole).getSkillLevel(targetIndex);
            byte isAll = (byte)(SkillData.isMultiTarget(SkillId) ? 1 : 0);
            
            byte itemId = SkillData.getCostItem(SkillId);
            byte itemCount = SkillData.getItemCount(SkillId, SkillLevel);
            if(itemId > -1)
            {
                Inventory.consume((byte) 5, itemId, itemCount);
            } else if(itemId == -1)
            {
                TeamData.addMoney(-(itemCount * 100));
            }
            
            // Must run before selectedIndex and targetIndex are reset below, because
            // buildActionRecord reads currentRole, targetIndex and selectedIndex from the fields.
            applyActionResult(currentRole, targetIndex);
            // Anger skills empty the gauge; all others subtract their MP cost for the current
            // level.
            switch(SkillData.getSkillType(SkillId))
            {
                case 4:
                    getUnit(currentRole).setAnger(0);
                    break;
                default:
                    getUnit(currentRole).setMp(getUnit(currentRole).mp - SkillData.getMpCost(SkillId, SkillLevel));
                    break;
            }
            // Multi-target skills move the actor to the target slot's pointer x and slot y.
            if(isAll != 0)
                getUnit(currentRole).setPendingPosition(positions[selectedIndex], slotCoords[selectedIndex][1]);
            // A disabled unit is skipped by role choice and by isReady until makeAlive re-enables
            // it at the next round.
            getUnit(currentRole).enabled = false;
            skillStep = 0;
            processType = 2;
            targetIndex = 0;
            selectedIndex = 0;
            targetSide = 0;
            swipeIndex = 0;
            swipeIndex2 = 0;
            menuState = 0;
        } else
        if(GameConfig.softRightKey == keyCode)
        {
            // Back returns to the skill list without changing the highlighted entry.
            skillStep = 0;
        }
    }
    
    /**
     * While the item panel has no chosen slot, keys belong to the panel; once it has one, keys
     * pick a party target and confirm uses the item.
     */
    private void processKey(int keyCode)
    {
        if(itemPanel.selectedSlot <= -1)
        {
            itemPanel.onKey(keyCode);
            // The panel closing without a choice returns to the command wheel.
            if(!itemPanel.visible)
            {
                skillStep = 0;
                menuState = 1;
            }
            return;
        }
        // Item targets are always party slots, and selectNextTarget side 0 also allows dead
        // members so revive items can reach them.
        if(GameConfig.upKey == keyCode || Canvas.KEY_NUM2 == keyCode)
        {
            selectNextTarget((byte)0);
            return;
        }
        if(GameConfig.downKey == keyCode || Canvas.KEY_NUM8 == keyCode)
        {
            selectPreviousTarget((byte)0);
            return;
        }
        if(keyCode == Canvas.KEY_NUM5 || keyCode == GameConfig.softLeftKey || GameConfig.fireKey == keyCode)
        {
            int flag = -1;
            Log.log((new StringBuffer()).append("当前使用对象为: ").append(selectedIndex).toString());
            Log.log((new StringBuffer()).append("当前使用物品为背包栏: ").append(itemPanel.chosenIndex).toString());
            Log.log((new StringBuffer()).append("当前使用物品为道具栏ID: ").append(itemPanel.selectedSlot).toString());
            Log.log((new StringBuffer()).append("当前使用物品直接加血: ").append(ItemInfo.getHpRestore(itemPanel.selectedSlot)).toString());
            Log.log((new StringBuffer()).append("当前使用物品直接加魔: ").append(ItemInfo.getMpRestore(itemPanel.selectedSlot)).toString());
            Log.log((new StringBuffer()).append("当前使用物品直接加血百分比: ").append(ItemInfo.getHpPercent(itemPanel.selectedSlot)).toString());
            Log.log((new StringBuffer()).append("当前使用物品直接加魔百分比: ").append(ItemInfo.getMpPercent(itemPanel.selectedSlot)).toString());
            Unit plyer = null;
            int mpGain = 0;
            int hpGain = 0;
            // Item types: 1 heals one member, 2 heals all living members, 5 revives and heals one,
            // 6 revives and heals all; other types leave flag at -1 and nothing happens.
            switch(ItemInfo.getType(itemPanel.selectedSlot))
            {
            // A type 1 item on a dead member shows message id -1 and is not used.
            case 1:
                plyer = getUnit(selectedIndex);
                if(plyer.hp <= 0)
                {
                    showMessage = true;
                    messageId = -1;
                    flag = -1;
                    Log.log("--------------------------------------------");
                    break;
                }
                showMessage = true;
                messageId = 0;
                flag = 0;
                break;
            case 2:
                showMessage = true;
                messageId = 0;
                flag = 2;
                break;
            case 5:
                showMessage = true;
                messageId = 0;
                flag = 1;
                Log.log("--------------------------------------------");
                break;
            case 6:
                showMessage = true;
                messageId = 0;
                flag = 3;
                break;
            }
            // flag 1 and 3 revive first, then heal like flag 0 and 2
            switch(flag)
            {
            // Returning here keeps the item in the bag and the turn open.
            case -1: 
                return;
            
            case 1:
                plyer = getUnit(selectedIndex);
                if(plyer.hp <= 0)
                {
                    plyer.setState((byte)0);
                    plyer.setHp(1);
                }
                
            case 0:
                plyer = getUnit(selectedIndex);
                // Gain is a percentage of the maximum plus a flat amount; with hpMax 500, 20% and
                // 50 flat, hpGain is 100 + 50 = 150.
                hpGain = (plyer.hpMax * ItemInfo.getHpPercent(itemPanel.selectedSlot)) / 100 + ItemInfo.getHpRestore(itemPanel.selectedSlot);
                mpGain = (plyer.mpMax * ItemInfo.getMpPercent(itemPanel.selectedSlot)) / 100 + ItemInfo.getMpRestore(itemPanel.selectedSlot);
                if(hpGain != 0)
                    plyer.damageDisplay.show((byte)0, (byte)0, hpGain, plyer.screenX, plyer.screenY, false);
                plyer.setHp(plyer.hp + hpGain);
                plyer.setMp(plyer.mp + mpGain);
                break;
            
            case 3:
                // Revives every dead party member at 1 HP, then falls into case 2 to heal all
                // living ones, including those just revived.
                for(byte b = 0; b < 3; b++)
                {
                    plyer = getUnit(b);
                    if(plyer != null && plyer.hp <= 0)
                    {
                        plyer.setState((byte)0);
                        plyer.setHp(1);
                    }
                }
                
            case 2:
                for(byte b = 0; b < 3; b++)
                {
                    plyer = getUnit(b);
                    if(plyer != null && plyer.hp > 0)
                    {
                        hpGain = (plyer.hpMax * ItemInfo.getHpPercent(itemPanel.selectedSlot)) / 100 + ItemInfo.getHpRestore(itemPanel.selectedSlot);
                        mpGain = (plyer.mpMax * ItemInfo.getMpPercent(itemPanel.selectedSlot)) / 100 + ItemInfo.getMpRestore(itemPanel.selectedSlot);
                        if(hpGain != 0)
                            plyer.damageDisplay.show((byte)0, (byte)0, hpGain, plyer.screenX, plyer.screenY, false);
                        plyer.setHp(plyer.hp + hpGain);
                        plyer.setMp(plyer.mp + mpGain);
                    }
                }
                break;
            }
            // One item is removed from the bag position chosen in the panel, not by item id.
            Inventory.removeAt((byte) 5, itemPanel.chosenIndex, 1);
            // Ends the turn and resets the wheel to its rest position with skills on top.
            if(flag > -1)
            {
                getUnit(currentRole).enabled = false;
                skillStep = 0;
                processType = 2;
                currentRole = pickFirstLiving();
                targetIndex = 0;
                selectedIndex = pickFirstEnemy();
                targetSide = 0;
                swipeIndex = 0;
                swipeIndex2 = 0;
                index = 0;
                wheelStep = 0;
                menuState = 0;
            }
        }
        else
        if(GameConfig.softRightKey == keyCode)
        {
            skillStep = 0;
            menuState = 1;
        }
    }
    
    /**
     * Confirm on the menu command leaves the battle for the game menu.
     */
    private void handleShopKey(int keyCode)
    {
        if(GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode)
            openMenu();
    }
    
    /**
     * With consoleMode on, extra keys end the fight or reset the stats of a whole side; otherwise
     * confirm tries to escape.
     */
    private void handleFleeKey(int keyCode)
    {
        if(GameConfig.consoleMode && keyCode == Canvas.KEY_NUM0)
        {
            finishBattle();
            return;
        }
        if(GameConfig.consoleMode && keyCode == GameConfig.upKey)
        {
            for(byte b = 0; b < teamMembers.length; b++)
                if(teamMembers[b] != null)
                    teamMembers[b].resetStats();
            
            return;
        }
        if(GameConfig.consoleMode && keyCode == GameConfig.downKey)
        {
            for(byte b = 0; b < enemyMembers.length; b++)
                if(enemyMembers[b] != null)
                    enemyMembers[b].resetStats();
            
            return;
        }
        if(GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode)
        {
            // escaping always fails in scripted battles
            if(!isScripted && ResourceUtil.nextRandomBelow(1000) <= 250)
            {
                // If nextRandomBelow(1000) gives values 0 to 999, 251 of them lead here and the
                // fight ends without a result page.
                finishBattle();
                return;
            }
            // A failed escape costs the actor's turn and shows message id 3.
            showMessage = true;
            messageId = 3;
            getUnit(currentRole).enabled = false;
            // If another member can still act, choice returns to the party; otherwise the enemies
            // move next.
            if(isReady(teamMembers[0]) || isReady(teamMembers[1]) || isReady(teamMembers[2]))
            {
                skillStep = 0;
                processType = 0;
                currentRole = pickFirstLiving();
                menuState = 0;
                return;
            }
            processType = 1;
            skillStep = 0;
        }
    }
    
    /**
     * Picks a random ready enemy, a random skill position and a random living party member as
     * target, queues the action and ends the turn.
     */
    private void runEnemyTurn()
    {
        Log.log("1--------------------------------------------");
        menuState = 0;
        Log.log("2--------------------------------------------");
        // pickReadyUnit only returns once it draws a matching slot, so at least one enemy must be
        // ready when this runs.
        currentRole = (byte)pickReadyUnit(3, 5);
        Log.log("3--------------------------------------------");
        // targetIndex is drawn from 4 to 8, that is skill positions 0 to 4 offset by 4.
        targetIndex = (byte)(ResourceUtil.nextRandomBelow(5) + 4);
        Log.log("4--------------------------------------------");
        selectTargetSide(currentRole);
        Log.log("5--------------------------------------------");
        // The target always comes from party slots 0-2, whatever side the skill aims at.
        selectedIndex = (byte)pickLivingUnit(0, 2);
        Log.log("6--------------------------------------------");
        byte SkillId = getUnit(currentRole).getSkillId(targetIndex);
        Log.log("7--------------------------------------------");
        byte isAll = (byte)(SkillData.isMultiTarget(SkillId) ? 1 : 0);
        Log.log("9--------------------------------------------");
        // Queued before targetIndex and targetSide are reset, for the same reason as in
        // chooseSkillTarget.
        applyActionResult(currentRole, targetIndex);
        Log.log("10--------------------------------------------");
        if(isAll != 0)
        {
            getUnit(currentRole).setPendingPosition(positions[selectedIndex], slotCoords[selectedIndex][1]);
        }
        Log.log("11--------------------------------------------");
        getUnit(currentRole).enabled = false;
        Log.log("12--------------------------------------------");
        skillStep = 0;
        processType = 2;
        currentRole = pickFirstLiving();
        targetIndex = 0;
        targetSide = 0;
        menuState = 0;
        Log.log("13--------------------------------------------");
    }
    
    /**
     * Draws random slots in first..last until one holds a living, enabled unit; with no such unit
     * in range it never returns.
     */
    private int pickReadyUnit(int first, int last)
    {
        int i = 0;
        do
        {
            i = ResourceUtil.nextRandomBelow(last - first + 1) + first;
            Log.logInt(i);
        } while(getUnit((byte)i) == null || getUnit((byte)i).hp <= 0 || !getUnit((byte)i).enabled);
        return i;
    }
    
    /**
     * Same draw as pickReadyUnit but ignores enabled; needs a living unit in range.
     */
    private int pickLivingUnit(int first, int last)
    {
        int i = 0;
        do
        {
            i = ResourceUtil.nextRandomBelow(last - first + 1) + first;
            Log.logInt(i);
        } while(getUnit((byte)i) == null || getUnit((byte)i).hp <= 0);
        return i;
    }
    
    /**
     * Reads the side for the skill at targetIndex of the unit in the given slot, so targetIndex
     * must be set first.
     */
    private void selectTargetSide(byte slot)
    {
        targetSide = (byte)(SkillData.targetsOpponents(getUnit(slot).getSkillId(targetIndex)) ? 1 : 0);
    }
    
    /**
     * Maps slots 0-2 to the party and 3-5 to the enemies; any other value gives null.
     */
    private EPlayer getUnit(byte slot)
    {
        switch(slot)
        {
        default:
            return null;
        
        case 0:
            return teamMembers[0];
        
        case 1:
            return teamMembers[1];
        
        case 2:
            return teamMembers[2];
        
        case 3:
            return enemyMembers[0];
        
        case 4:
            return enemyMembers[1];
        
        case 5:
            return enemyMembers[2];
        }
    }
    
    /**
     * Side 0 walks down over filled party slots, dead ones included; side 1 walks down over living
     * enemies and stops at slot 3; if nothing fits, the selection stays.
     */
    private void selectPreviousTarget(byte side)
    {
        byte b = selectedIndex;
        switch(side)
        {
        case 0:
            do
            {
                b--;
                if(b < 0)
                {
                    b = selectedIndex;
                    break;
                }
                if(isValidSlot(b))
                    break;
            } while(true);
            break;
            
        case 1:
            do
            {
                b--;
                if(b < 3)
                {
                    b = selectedIndex;
                    break;
                }
                if(isValidSlot(b) && getUnit(b).hp > 0)
                    break;
            } while(true);
            break;
            
        default:
            return;
        }
        selectedIndex = b;
    }
    
    /**
     * Mirror of selectPreviousTarget, walking up to slot 2 for side 0 and to slot 5 for side 1.
     */
    private void selectNextTarget(byte side)
    {
        byte selected = selectedIndex;
        switch(side)
        {
        case 0:
            do
            {
                selected++;
                if(selected > 2)
                {
                    selected = selectedIndex;
                    break;
                }
                if(isValidSlot(selected))
                    break;
            } while(true);
            break;
            
        case 1:
            do
            {
                selected++;
                if(selected > 5)
                {
                    selected = selectedIndex;
                    break;
                }
                if(isValidSlot(selected) && getUnit(selected).hp > 0)
                    break;
            } while(true);
            break;
            
        default:
            return;
        }
        selectedIndex = selected;
    }
    
    /**
     * The parameters shadow the fields of the same names: here index is the acting slot and
     * wheelStep the state value passed to setState.
     */
    private void applyActionResult(byte index, byte wheelStep)
    {
        if(pendingActions.size() != 0)
            pendingActions.removeAllElements();
        switch(index)
        {
        default:
            break;
        
        case 0:
        case 1:
        case 2:
            if(teamMembers[index] != null)
                teamMembers[index].setState(wheelStep);
            break;
        
        case 3:
        case 4:
        case 5:
            if(enemyMembers[index - 3] != null)
                enemyMembers[index - 3].setState(wheelStep);
            break;
        }
        
        // buildActionRecord reads the current currentRole, targetIndex and selectedIndex fields.
        pendingActions.addElement(buildActionRecord(index));
    }
    
    // record: [0] hits whole side, [1] acting slot, [2] target slot
    private byte[] buildActionRecord(byte index)
    {
        // For an actor slot outside 0-5 the record stays all zero.
        byte buffer[] = new byte[3];
        switch(index)
        {
        case 0:
        case 1:
        case 2:
            buffer[0] = (byte)(SkillData.isGroupLevel(teamMembers[index].getSkillId(targetIndex), teamMembers[index].getSkillLevel(targetIndex)) ? 1 : 0);
            break;
        
        case 3:
        case 4:
        case 5:
            buffer[0] = (byte)(SkillData.isGroupLevel(enemyMembers[index - 3].getSkillId(targetIndex), enemyMembers[index - 3].getSkillLevel(targetIndex)) ? 1 : 0);
            break;
            
        default:
            return buffer;
        }
        buffer[1] = currentRole;
        buffer[2] = selectedIndex;
        return buffer;
    }
    
    public final void keyReleased(int keyCode)
    {
    }
    
    public final void pointerPressed(int x, int y)
    {
    }
    
    /**
     * Only the background is skipped while paused; units and overlays are still drawn.
     */
    public static void enableBlink()
    {
        if(!instance.paused)
            instance.paused = true;
    }
    
    public static void disableBlink()
    {
        if(instance.paused)
            instance.paused = false;
    }
    
    /**
     * Starts a one-frame shake only if none is running.
     */
    public static void lockShake()
    {
        if(instance.shakeCount == 0)
            instance.shakeCount = 1;
    }
    
    private static void shakeDown()
    {
        instance.shakeCount--;
    }
    
    /**
     * Draws background, units, overlays and the script text box in that order; paintOverlays also
     * runs phase changes through paintPhase.
     */
    public final void paint(Graphics g)
    {
        if(shakeCount > 0)
        {
            // Each shaken frame flips the offset sign, so the picture moves by 2 or -2 pixels.
            shakeX = (byte)-shakeX;
            shakeY = (byte)-shakeY;
            g.translate(shakeX, shakeY);
            shakeDown();
        }
        
        if(!paused)
            paintBackground(g);
        // Enemies are drawn first so the party appears over them where they overlap.
        paintTeams(g);
        
        paintOverlays(g);
        if(scriptRunning)
            game.textBox.draw(g);
    }
    
    private void paintBackground(Graphics g)
    {
        paintBackdrop(g);
    }

    private static void paintBackdrop(Graphics g)
    {
        // Anchor 1 | 16 is HCENTER | TOP, so the background hangs from the top centre.
        g.drawImage(GameResources.battleBackground, GameConfig.centerX, 0, 1 | 16);
    }
    
    private void paintTeams(Graphics g)
    {
        paintUnits(enemyMembers, g);
        paintReverse(teamMembers, g);
    }
    
    /**
     * Draws slot 2 first and slot 0 last, so lower slots appear on top.
     */
    private static void paintReverse(EPlayer roleArr[], Graphics g)
    {
        for(int i = roleArr.length; i > 0; i--)
            if(roleArr[i - 1] != null)
                roleArr[i - 1].paint(g);
    }
    
    private static void paintUnits(EPlayer ePlayers[], Graphics screenGraph)
    {
        for(byte b = 0; b < ePlayers.length; b++)
            if(ePlayers[b] != null)
                ePlayers[b].paint(screenGraph);
    }
    
    private void paintOverlays(Graphics screenGraph)
    {
        paintMessageArea(screenGraph);
        paintPhase(screenGraph);
        paintStatusPanels(screenGraph);
    }
    
    private void paintMessageArea(Graphics screenGraph)
    {
        paintMessageBar(screenGraph);
    }
    
    // message bar slides in from the top, stays and slides out again
    private void paintMessageBar(Graphics screenGraph)
    {
        if(showMessage)
        {
            // timer counts painted frames: the bar slides down 2 pixels per frame from -26 to 0 in
            // 13 frames, waits until frame 40, slides back up and is hidden at frame 70.
            timer++;
            if(timer < 40)
            {
                if(y < 0)
                    y += 2;
            } else
            if(timer < 70)
            {
                if(y > -26)
                    y -= 2;
            } else
            {
                showMessage = false;
                timer = 0;
                y = -26;
            }
            screenGraph.setColor(0x444444);
            screenGraph.fillRect(0, 0 + y, GameConfig.screenWidth, 26);
            screenGraph.setColor(0xffffff);
            screenGraph.drawRect(1, y + 1, GameConfig.screenWidth - 2, 24);
            screenGraph.setFont(Fonts.smallFont);
            // messageId + 1 is the array index, for example id 3 draws messages[4]; anchor 0x11 is
            // HCENTER | TOP.
            screenGraph.drawString(messages[messageId + 1], GameConfig.centerX, (26 - Fonts.smallFontHeight) / 2 + y + 2, 0x11);
        }
    }
    
    /**
     * Phase 2 is resolved here, while painting, so turn decisions only advance when paint runs;
     * phases 0 and 1 fall through to draw the current menu.
     */
    private void paintPhase(Graphics screenBuffer)
    {
        switch(processType)
        {
        case 0:
            break;
        
        case 1:
            Log.log("npc 控制阶段");
            break;
            
        case 2:
            // Nothing happens until every unit and the skill effect are idle.
            if(!refreshAlive())
                return;
            // Victory is checked before defeat, so if both sides are down at once the fight counts
            // as won.
            if(isDead(enemyMembers[0]) && isDead(enemyMembers[1]) && isDead(enemyMembers[2]))
            {
                Log.log("npc 全部阵亡");
                processType = 3;
                resultStep = 0;
                Game.messageBox.addLine("--==战斗胜利==--");
                Game.messageBox.setVisible(true);
            } else
            if(isDead(teamMembers[0]) && isDead(teamMembers[1]) && isDead(teamMembers[2]))
            {
                Log.log("player 全部阵亡");
                processType = 4;
                resultStep = 0;
                Game.messageBox.addLine("--==战斗失败==--");
                Game.messageBox.addLine("全体阵亡");
                Game.messageBox.setVisible(true);
            } else
            if(isReady(teamMembers[0]) || isReady(teamMembers[1]) || isReady(teamMembers[2]))
            {
                currentRole = pickFirstLiving();
                Log.log("player 继续控制");
                processType = 0;
            } else
            if(isReady(enemyMembers[0]) || isReady(enemyMembers[1]) || isReady(enemyMembers[2]))
            {
                Log.log("npc 继续控制");
                processType = 1;
            } else
            {
                Log.log("所有角色控制初始化");
                runCount++;
                // Setting isDone lets a round-check script that was waiting be tried again by
                // tick.
                isDone = true;
                makeAlive(teamMembers);
                makeAlive(enemyMembers);
                currentRole = pickFirstLiving();
                selectedIndex = pickFirstEnemy();
                processType = 0;
            }
            Log.log("当前无动作播放");
            return;
            
        // Result pages only draw the message box; their keys are handled in keyProcessing.
        case 3:
        case 4:
            Game.messageBox.draw(screenBuffer);
            return;
            
        default:
            return;
        }
        switch(menuState)
        {
        case 0:
            paintActorIndicator(screenBuffer);
            break;
        
        case 1:
            paintCommandWheel(screenBuffer);
            break;
        
        case 2:
            paintBottomPanel(screenBuffer, 51, 82);
            break;
        
        case 3:
            paintItemPanel(screenBuffer);
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Points at the acting unit; enemy slots use transform 2 instead of 0.
     */
    private void paintActorIndicator(Graphics g)
    {
        if(currentRole < 3)
            ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[currentRole], slotCoords[currentRole][1] - 20, 1 | 32, 0);
        else
            ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[currentRole], slotCoords[currentRole][1] - 20, 1 | 32, 2);
    }
    
    // rotates the four command icons until the next quarter turn is reached
    private void paintCommandWheel(Graphics g)
    {
        // With 36 points a quarter turn is 9 steps; turning left from 0 wraps to 35 and stops at
        // 27, giving index (4 - 3) % 4 = 1.
        if(isLeft)
        {
            wheelStep--;
            if(wheelStep < 0)
                wheelStep = (byte)(cursorCoords.length - 1);
            if(wheelStep % (cursorCoords.length / 4) == 0)
            {
                isLeft = false;
                // At rest the icon at the top point is the command index, since icon i sits at
                // point (9 * i + wheelStep) % 36 and equals 0 only for that icon.
                index = (byte)((4 - wheelStep / (cursorCoords.length / 4)) % 4);
            }
        }
        if(isRight)
        {
            wheelStep++;
            if(wheelStep > (byte)(cursorCoords.length - 1))
                wheelStep = 0;
            if(wheelStep % (cursorCoords.length / 4) == 0)
            {
                isRight = false;
                index = (byte)((4 - wheelStep / (cursorCoords.length / 4)) % 4);
            }
        }
        // The animated label is drawn only at rest, when a confirm would be accepted.
        if(!isLeft && !isRight)
            g.drawImage(GameResources.chooseFontImages[GameCanvas.frameCounter % 4], cursorCoords[0][0] + wheelCenterX, cursorCoords[0][1] + wheelCenterY, 1 | 32);
        g.drawImage(GameResources.chooseKuangImage, cursorCoords[0][0] + wheelCenterX, cursorCoords[0][1] + wheelCenterY, 3);
        // Anchor 3 is HCENTER | VCENTER, so each icon is centred on its point.
        g.drawImage(GameResources.chooseImages[0], cursorCoords[(cursorCoords.length / 4 * 0 + wheelStep) % cursorCoords.length][0] + wheelCenterX, cursorCoords[(cursorCoords.length / 4 * 0 + wheelStep) % cursorCoords.length][1] + wheelCenterY, 3);
        g.drawImage(GameResources.chooseImages[1], cursorCoords[(cursorCoords.length / 4 * 1 + wheelStep) % cursorCoords.length][0] + wheelCenterX, cursorCoords[(cursorCoords.length / 4 * 1 + wheelStep) % cursorCoords.length][1] + wheelCenterY, 3);
        g.drawImage(GameResources.chooseImages[2], cursorCoords[(cursorCoords.length / 4 * 2 + wheelStep) % cursorCoords.length][0] + wheelCenterX, cursorCoords[(cursorCoords.length / 4 * 2 + wheelStep) % cursorCoords.length][1] + wheelCenterY, 3);
        g.drawImage(GameResources.chooseImages[3], cursorCoords[(cursorCoords.length / 4 * 3 + wheelStep) % cursorCoords.length][0] + wheelCenterX, cursorCoords[(cursorCoords.length / 4 * 3 + wheelStep) % cursorCoords.length][1] + wheelCenterY, 3);
        g.drawImage(GameResources.chooseMiddleImage, wheelCenterX, wheelCenterY, 3);
    }
    
    /**
     * skillStep 0 draws the list frame and rows, skillStep 1 only the target pointers.
     */
    private void paintBottomPanel(Graphics screenBuffer, int drawX, int drawY)
    {
        switch(skillStep)
        {
        case 0:
            UiRenderer.drawFrame(screenBuffer, drawX, drawY, 152, 178);
            paintSkillList(screenBuffer, drawX + 6, drawY + 6);
            return;
        
        case 1:
            paintActionTarget(screenBuffer);
            return;
        }
    }
    
    /**
     * Target slots below 3 are party slots; with useItemFlag every living unit on that side is
     * marked instead of one.
     */
    private void paintActionTarget(Graphics g)
    {
        if(selectedIndex < 3)
        {
            if(useItemFlag)
            {
                for(byte b = 0; b < teamMembers.length; b++)
                {
                    if(teamMembers[b] != null && teamMembers[b].hp > 0)
                        ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[b], slotCoords[b][1] - 20, 1 | 32, 0);
                }
                
                return;
            }
            ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[selectedIndex], slotCoords[selectedIndex][1] - 20, 1 | 32, 0);
        } else
        {
            if(useItemFlag)
            {
                for(byte b = 0; b < enemyMembers.length; b++)
                {
                    if(enemyMembers[b] != null && enemyMembers[b].hp > 0)
                        ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[b + 3], slotCoords[b + 3][1] - 20, 1 | 32, 2);
                }
                
                return;
            }
            ScreenTransition.drawTransformedImage(GameResources.uiShouImage, g, positions[selectedIndex], slotCoords[selectedIndex][1] - 20, 1 | 32, 2);
        }
    }
    
    /**
     * Once the panel has a chosen slot, target pointers replace the panel.
     */
    private void paintItemPanel(Graphics g)
    {
        if(itemPanel.selectedSlot > -1)
            paintActionTarget(g);
        else
            itemPanel.paint(g);
    }
    
    /**
     * Bottom bar with the focused member's face and HP/MP/anger card, plus smaller faces of the
     * other members at the right edge.
     */
    private void paintStatusPanels(Graphics g)
    {
        paintPersonFrame(g);
        // Faces are anchored at their bottom edge; in phase 0 the focused face sits on the
        // screen's bottom edge, in other phases it is 21 pixels lower.
        int startY = 21;
        switch(processType)
        {
        case 0:
            startY = 0;
            focusIndex = currentRole;
            break;
        
        case 1:
            // During the enemy turn the focus follows the attacked member, clamped to party slots.
            if(selectedIndex > 2)
                selectedIndex = 0;
            focusIndex = selectedIndex;
            break;
        }
        EPlayer role1 = null;
        EPlayer role2 = null;
        // activeCount must match how loadTeam filled the slots: one member is in slot 1, two are
        // in slots 0 and 2.
        switch(TeamData.activeCount)
        {
        case 1:
            drawFaceIcon(g, teamMembers[1], 0, GameConfig.screenHeight + startY);
            drawUnitCard(g, teamMembers[1], GameResources.bottomHeadImages[0].getWidth() + 2, GameConfig.screenHeight - GameResources.battleBgB.getHeight());
            return;
        
        case 2:
            drawFaceIcon(g, teamMembers[focusIndex], 0, GameConfig.screenHeight + startY);
            drawUnitCard(g, teamMembers[focusIndex], GameResources.bottomHeadImages[0].getWidth() + 2, GameConfig.screenHeight - GameResources.battleBgB.getHeight());
            // With two members the other one is drawn at the far right.
            role1 = focusIndex == 0 ? teamMembers[2] : teamMembers[0];
            break;
        
        case 3:
            // With three members role1 goes to the far right and role2 next to it.
            switch(focusIndex)
            {
            case 0:
                role1 = teamMembers[1];
                role2 = teamMembers[2];
                break;
            
            case 1:
                role1 = teamMembers[0];
                role2 = teamMembers[2];
                break;
            
            case 2:
                role1 = teamMembers[1];
                role2 = teamMembers[0];
                break;
            }

            drawFaceIcon(g, teamMembers[focusIndex], 0, GameConfig.screenHeight + startY);
            drawUnitCard(g, teamMembers[focusIndex], GameResources.bottomHeadImages[0].getWidth() + 2, GameConfig.screenHeight - GameResources.battleBgB.getHeight());
            drawFaceIcon(g, role2, GameConfig.screenWidth - GameResources.bottomHeadImages[0].getWidth() * 2, GameConfig.screenHeight + 21);
            break;
            
        default:
            return;
        }
        drawFaceIcon(g, role1, GameConfig.screenWidth - GameResources.bottomHeadImages[0].getWidth(), GameConfig.screenHeight + 21);
    }
    
    /**
     * Draws HP, MP and anger bars with their numbers, 14 pixels apart.
     */
    private void drawUnitCard(Graphics g, EPlayer player, int drawX, int drawY)
    {
        ScreenTransition.drawTransformedImage(GameResources.battleBgI, g, drawX, drawY, 0, 0);
        drawX += (GameResources.battleBgI.getWidth() + 2);
        drawY += 4;
        g.drawImage(GameResources.hpMpKuangImage, drawX - 1, drawY + 6, 0);
        // The red strip uses the animated HP width and the HP image is clipped to the current
        // width, so wherever the animated width is larger a red part shows beyond the image.
        barWidth = player.getHpBarWidth();
        shownHpWidth = (byte)player.getAnimatedHp();
        g.setColor(0x990000);
        g.fillRect(drawX, drawY + 7, shownHpWidth, 4);
        g.setClip(drawX, drawY + 7, barWidth, 4);
        g.drawImage(GameResources.hpImage, drawX, drawY + 7, 0);
        BaseScene.setClipToScreen(g);
        drawValuePair(g, player.hp, player.hpMax, drawX, drawY);
        
        barWidth = player.getMpBarWidth();
        g.drawImage(GameResources.hpMpKuangImage, drawX - 1, drawY + 6 + 14, 0);
        g.setClip(drawX, drawY + 7 + 14, barWidth, 4);
        g.drawImage(GameResources.mpImage, drawX, drawY + 7 + 14, 0);
        BaseScene.setClipToScreen(g);
        drawValuePair(g, player.mp, player.mpMax, drawX, drawY + 14);
        
        g.drawImage(GameResources.hpMpKuangImage, drawX - 1, drawY + 6 + 28, 0);
        // Anger bar width scales the image width by anger / 100, for example anger 50 on a
        // 40-pixel image shows 20 pixels.
        g.setClip(drawX, drawY + 7 + 28, (player.anger * GameResources.nuqiImage.getWidth()) / 100, GameResources.nuqiImage.getHeight());
        g.drawImage(GameResources.nuqiImage, drawX, drawY + 7 + 28, 0);
        BaseScene.setClipToScreen(g);
        drawValuePair(g, player.anger, 100, drawX, drawY + 28);
    }
    
    // draws "valueA/valueB" with digit images, values above 9999 shown as 9999
    private static void drawValuePair(Graphics g, int valueA, int valueB, int x, int y)
    {
        // Digits are 5 pixels wide and leading zeros are skipped; 305 skips the thousands, draws
        // 3, then 0 because 305 / 10 is 30, then 5.
        int xOffset = 0;
        if(valueA <= 0)
        {
            g.drawImage(GameResources.moneyImages[0], x, y, 16 | 4);
            xOffset += 5;
        } else
        if(valueA < 10000)
        {
            if(valueA / 1000 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueA / 1000 % 10], x + 0, y, 16 | 4);
                xOffset += 5;
            }
            if(valueA / 100 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueA / 100 % 10], x + xOffset, y, 16 | 4);
                xOffset += 5;
            }
            if(valueA / 10 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueA / 10 % 10], x + xOffset, y, 16 | 4);
                xOffset += 5;
            }
            g.drawImage(GameResources.moneyImages[valueA % 10], x + xOffset, y, 16 | 4);
            xOffset += 5;
        } else
        {
            g.drawImage(GameResources.moneyImages[9], x, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + 5, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + 10, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + 15, y, 16 | 4);
            xOffset = 20;
        }
        // moneyImages[10] is the separator between the two numbers.
        g.drawImage(GameResources.moneyImages[10], x + xOffset, y, 0);
        
        xOffset += 5;
        // The second number repeats the first number's rules, starting 5 pixels after the
        // separator.
        if(valueB <= 0)
        {
            g.drawImage(GameResources.moneyImages[0], x + xOffset, y, 16 | 4);
        } else
        if(valueB < 10000)
        {
            if(valueB / 1000 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueB / 1000 % 10], x + xOffset, y, 16 | 4);
                xOffset += 5;
            }
            if(valueB / 100 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueB / 100 % 10], x + xOffset, y, 16 | 4);
                xOffset += 5;
            }
            if(valueB / 10 != 0)
            {
                g.drawImage(GameResources.moneyImages[valueB / 10 % 10], x + xOffset, y, 16 | 4);
                xOffset += 5;
            }
            g.drawImage(GameResources.moneyImages[valueB % 10], x + xOffset, y, 16 | 4);
        } else
        {
            g.drawImage(GameResources.moneyImages[9], x + xOffset, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + xOffset + 5, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + xOffset + 10, y, 16 | 4);
            g.drawImage(GameResources.moneyImages[9], x + xOffset + 15, y, 16 | 4);
        }
    }
    
    /**
     * Anchor 32 | 4 is BOTTOM | LEFT; the face image is chosen by unitId, and null units draw
     * nothing.
     */
    private static void drawFaceIcon(Graphics g, Unit player, int drawX, int drawY)
    {
        if(player != null)
        {
            g.drawImage(GameResources.bottomHeadImages[player.unitId], drawX, drawY, 32 | 4);
        }
    }

    /**
     * Tiles the bottom edge with 16-pixel pieces, for example 15 on a 240-pixel screen, then puts
     * a cap at each corner.
     */
    private static void paintPersonFrame(Graphics screenBuffer)
    {
        byte tileCount = (byte)(GameConfig.screenWidth >>> 4);
        for(byte i = 0; i < tileCount; i++)
            ScreenTransition.drawTransformedImage(GameResources.battleBgB, screenBuffer, i * 16, GameConfig.screenHeight, 0x24, 0);
        
        ScreenTransition.drawTransformedImage(GameResources.battleBgC, screenBuffer, 0, GameConfig.screenHeight, 0x24, 0);
        ScreenTransition.drawTransformedImage(GameResources.battleBgC, screenBuffer, GameConfig.screenWidth, GameConfig.screenHeight, 0x28, 2);
    }
    
    /**
     * Shows four rows of 22 pixels from the scroll offset, highlighting the cursor row, then the
     * hint and the scrolling description.
     */
    private void paintSkillList(Graphics screenBuffer, int drawX, int drawY)
    {
        screenBuffer.setColor(UiRenderer.textFrame);
        screenBuffer.setFont(Fonts.smallFont);
        for(int b = 0; b < 4; b++)
            if(b + swipeIndex2 < skillCount)
            {
                int i;
                // Both sides add swipeIndex2, so this is true for the cursor row only.
                if(b + swipeIndex2 == swipeIndex + swipeIndex2)
                {
                    screenBuffer.setColor(UiRenderer.focusTop);
                    screenBuffer.fillRect(drawX, drawY + 22 * swipeIndex, 140, 11);
                    screenBuffer.setColor(UiRenderer.focusBottom);
                    screenBuffer.fillRect(drawX, (drawY + 22 * swipeIndex) + 11, 140, 11);
                    i = UiRenderer.textFocus;
                } else
                {
                    i = UiRenderer.textFrame;
                }
                
                screenBuffer.setColor(i);
                // Anchor 0x14 is LEFT | TOP; costs use 0x18, RIGHT | TOP, against the row's right
                // edge.
                screenBuffer.drawString(SkillData.getSkillName(skillIndices[b + swipeIndex2]), drawX + 3, (drawY + 22 * b) + gap, 0x14);
                
                if(!skillsInfo[b + swipeIndex2].equals("0"))
                {
                    screenBuffer.drawString(skillsInfo[b + swipeIndex2], (drawX + 140) - 3, (drawY + 22 * b) + gap, 0x18);
                }
            }
            
        screenBuffer.setColor(UiRenderer.textFrame);
        screenBuffer.drawString(messages[10], GameConfig.screenWidth >> 1, drawY + 88, 0x11);
        // scrolling skill description
        positionX = positionX > -stringLength - 50 ? positionX - 2 : 140;
        // The description moves 2 pixels left per frame from 140 until it is more than 50 pixels
        // past its own width, then restarts; a 200-pixel text takes 195 frames per pass.
        screenBuffer.setClip(drawX, drawY + 110, 140, 22);
        screenBuffer.drawString(strInfo, drawX + positionX, (drawY + 110) + gap, 0x14);
        BaseScene.setClipToScreen(screenBuffer);
    }
    
    /**
     * Exceptions from the effect, action playback or enemy turn are logged and the frame goes on;
     * script handling runs outside that guard.
     */
    public final void tick()
    {
        try
        {
            skillEffect.update();
            playActions();
            updateTurn();
        }
        catch(Exception exception)
        {
            Log.log((new StringBuffer()).append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(exception).toString());
            Log.log("@<com.example.engine.focus.impl.infocus.BattleStage.process>");
            exception.printStackTrace();
            Log.newLine();
        }
        // Starts the next script only when the previous one has called update.
        if(scriptLoaded && isDone && isSuccess)
            runScript();
        if(scriptRunning)
            game.textBox.update();
    }
    
    /**
     * Only the enemy phase is driven from tick; phase 2 is resolved in paintPhase.
     */
    private void updateTurn()
    {
        switch(processType)
        {
        case 1:
            runEnemyTurn();
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Replays the queued record every tick: the actor tries its cast, and the result is passed to
     * the target, or to every living unit on the target's side for group records.
     */
    private void playActions()
    {
        if(pendingActions.size() == 0)
            return;
        for(int i = 0; i < pendingActions.size(); i++)
        {
            currentAction = (byte[])pendingActions.elementAt(i);
            byte actionSide = currentAction[0];
            byte activeIndex = currentAction[1];
            byte actionIndex = currentAction[2];
            Log.log((new StringBuffer()).append("oneOrMore: ").append(actionSide).toString());
            Log.log((new StringBuffer()).append("whichAct: ").append(activeIndex).toString());
            Log.log((new StringBuffer()).append("whichHit: ").append(actionIndex).toString());
            boolean flag = false;
            // A dead or empty actor slot leaves flag false, so targets get setMagicActive(false).
            switch(activeIndex)
            {
            case 0:
            case 1:
            case 2:
                if(teamMembers[activeIndex] != null && teamMembers[activeIndex].hp > 0)
                {
                    flag = teamMembers[activeIndex].tryCastMagic();
                }
                break;
               
            case 3:
            case 4:
            case 5:
                if(enemyMembers[activeIndex - 3] != null && enemyMembers[activeIndex - 3].hp > 0)
                    flag = enemyMembers[activeIndex - 3].tryCastMagic();
                break;
            }
            // Record byte 0 chooses single or whole-side effect; byte 2 gives the target slot or,
            // for whole-side records, which side.
            switch(actionSide)
            {
            case 0:
                switch(actionIndex)
                {
                case 0:
                case 1:
                case 2:
                    if(teamMembers[actionIndex] != null && teamMembers[actionIndex].hp > 0)
                        teamMembers[actionIndex].setMagicActive(flag);
                    break;
                case 3:
                case 4:
                case 5:
                    if(enemyMembers[actionIndex - 3] != null && enemyMembers[actionIndex - 3].hp > 0)
                        enemyMembers[actionIndex - 3].setMagicActive(flag);
                    break;
                }
                break;

            case 1:
                if(actionIndex < 3)
                {
                    for(int j = 0; j < 3; j++)
                        if(teamMembers[j] != null && teamMembers[j].hp > 0)
                            teamMembers[j].setMagicActive(flag);
                } else
                {
                    for(int k = 3; k < 6; k++)
                        if(enemyMembers[k - 3] != null && enemyMembers[k - 3].hp > 0)
                            enemyMembers[k - 3].setMagicActive(flag);
                }
                break;
            }
        }
    }
    
    /**
     * True only when all six unit flags and the effect flag report idle.
     */
    private boolean refreshAlive()
    {
        if(teamMembers[0] != null)
            alive0 = teamMembers[0].isIdle();
        if(teamMembers[1] != null)
            alive1 = teamMembers[1].isIdle();
        if(teamMembers[2] != null)
            alive2 = teamMembers[2].isIdle();
        if(enemyMembers[0] != null)
            alive3 = enemyMembers[0].isIdle();
        if(enemyMembers[1] != null)
            alive4 = enemyMembers[1].isIdle();
        if(enemyMembers[2] != null)
            alive5 = enemyMembers[2].isIdle();
        if(skillEffect != null)
            allAlive = skillEffect.isIdle();
        if(alive0 && alive1 && alive2 && alive3 && alive4 && alive5 && allAlive)
            return true;
        else
            return false;
    }
    
    private static boolean isDead(Unit player)
    {
        return player == null || player.hp <= 0;
    }
    
    /**
     * Ready means present, alive and not yet used this round.
     */
    private static boolean isReady(Unit player)
    {
        return !(player == null || player.hp <= 0 || !player.enabled);
    }
    
    /**
     * Dead units stay disabled.
     */
    private static void makeAlive(Unit roleArr[])
    {
        for(byte b = 0; b < roleArr.length; b++)
            if(roleArr[b] != null && roleArr[b].hp > 0)
                roleArr[b].enabled = true;
    }
    
    /**
     * Falls back to slot 0 when no member is ready, even if slot 0 is empty.
     */
    private byte pickFirstLiving()
    {
        if(teamMembers[0] != null && teamMembers[0].hp > 0 && teamMembers[0].enabled)
            return 0;
        if(teamMembers[1] != null && teamMembers[1].hp > 0 && teamMembers[1].enabled)
            return 1;
        if(teamMembers[2] != null && teamMembers[2].hp > 0 && teamMembers[2].enabled)
            return 2;
        else
            return 0;
    }
    
    /**
     * Falls back to slot 3 when no enemy is ready.
     */
    private byte pickFirstEnemy()
    {
        if(enemyMembers[0] != null && enemyMembers[0].hp > 0 && enemyMembers[0].enabled)
            return 3;
        if(enemyMembers[1] != null && enemyMembers[1].hp > 0 && enemyMembers[1].enabled)
            return 4;
        if(enemyMembers[2] != null && enemyMembers[2].hp > 0 && enemyMembers[2].enabled)
            return 5;
        else
            return 3;
    }
    
    /**
     * Drops the party array too, after resetting enemy stats and releasing sprites loaded for
     * dirty enemies.
     */
    private void clearEnemies()
    {
        teamMembers = null;
        for(byte b = 0; b < enemyMembers.length; b++)
        {
            if(enemyMembers[b] != null)
            {
                enemyMembers[b].resetStats();
                if(enemyMembers[b].dirty)
                    enemyMembers[b].releaseSprite();
            }
        }
        
        enemyMembers = null;
    }
    
    /**
     * Puts each present unit on its slot coordinates; units stand at slotCoords while pointers use
     * positions.
     */
    private void placeUnits()
    {
        if(teamMembers[0] != null)
        {
            Log.logInline(" team[0]:");
            teamMembers[0].placeAt(slotCoords[0][0], slotCoords[0][1]);
        }
        if(teamMembers[1] != null)
        {
            Log.logInline(" team[1]:");
            teamMembers[1].placeAt(slotCoords[1][0], slotCoords[1][1]);
        }
        if(teamMembers[2] != null)
        {
            Log.logInline(" team[2]:");
            teamMembers[2].placeAt(slotCoords[2][0], slotCoords[2][1]);
        }
        if(enemyMembers[0] != null)
        {
            Log.logInline(" enemys[0]:");
            enemyMembers[0].placeAt(slotCoords[3][0], slotCoords[3][1]);
        }
        if(enemyMembers[1] != null)
        {
            Log.logInline(" enemys[1]:");
            enemyMembers[1].placeAt(slotCoords[4][0], slotCoords[4][1]);
        }
        if(enemyMembers[2] != null)
        {
            Log.logInline(" enemys[2]:");
            enemyMembers[2].placeAt(slotCoords[5][0], slotCoords[5][1]);
        }
    }
    
    /**
     * One independent roll per enemy slot; each success adds a line to the message box.
     */
    private void dropItems()
    {
        rollItemDrop(enemyMembers[0]);
        rollItemDrop(enemyMembers[1]);
        rollItemDrop(enemyMembers[2]);
    }
    
    /**
     * Succeeds when nextRandomBelow(1000) is at most the unit's drop chance, then picks one entry
     * of its drop list at random.
     */
    private static void rollItemDrop(EPlayer player)
    {
        if(player != null && ResourceUtil.nextRandomBelow(1000) <= UnitDataTable.getItemDropChance(player.unitId))
        {
            Log.log("几率掉落道具成立~!");
            // high byte is the bag type, low byte the id
            short drop = UnitDataTable.getItemDrops(player.unitId)[ResourceUtil.nextRandomBelow(UnitDataTable.getItemDrops(player.unitId).length)];
            // Only bag types 5 (items) and 6 (skill books) are handled; any other type gives
            // nothing.
            byte armType = (byte)(drop >>> 8);
            short itemID = (short)(drop & 0xff);
            Log.log((new StringBuffer()).append("armTYPE=").append(armType).toString());
            Log.log((new StringBuffer()).append("armID=").append(itemID).toString());
            int bagType;
            switch(armType)
            {
            case 5:
                Game.messageBox.addLine((new StringBuffer()).append("获得物品:").append(ItemInfo.getName(itemID)).toString());
                bagType = 5;
                break;
            
            case 6:
                Game.messageBox.addLine((new StringBuffer()).append("获得秘籍:").append(SkillBook.getName(itemID)).toString());
                bagType = 6;
                break;
            
            default:
                return;
            }
            Inventory.addItem(bagType, itemID, 1);
        }
    }
    
    private void dropEquipment()
    {
        rollEquipDrop(enemyMembers[0]);
        rollEquipDrop(enemyMembers[1]);
        rollEquipDrop(enemyMembers[2]);
    }
    
    /**
     * Equipment roll: chance and list come from the unit's equipment tables, and the item goes to
     * the bag named by its kind.
     */
    private static void rollEquipDrop(EPlayer npc)
    {
        if(npc != null && ResourceUtil.nextRandomBelow(1000) <= UnitDataTable.getEquipDropChance(npc.unitId))
        {
            Log.log("几率掉落装备成立~! ");
            short equipId = (short)(UnitDataTable.getEquipDrops(npc.unitId)[ResourceUtil.nextRandomBelow(UnitDataTable.getEquipDrops(npc.unitId).length)]);
            Log.log((new StringBuffer()).append("armID=").append(equipId).toString());
            // Kinds 0-4 each have their own message; other kinds are still added to the bag but
            // without a line.
            switch(ItemTable.getKind(equipId))
            {
            case 0:
                Game.messageBox.addLine((new StringBuffer()).append("获得武器:").append(ItemTable.getName(equipId)).toString());
                break;
                
            case 1:
                Game.messageBox.addLine((new StringBuffer()).append("获得头盔:").append(ItemTable.getName(equipId)).toString());
                break;
                
            case 2:
                Game.messageBox.addLine((new StringBuffer()).append("获得服装:").append(ItemTable.getName(equipId)).toString());
                break;
                
            case 3:
                Game.messageBox.addLine((new StringBuffer()).append("获得鞋子:").append(ItemTable.getName(equipId)).toString());
                break;
                
            case 4:
                Game.messageBox.addLine((new StringBuffer()).append("获得饰品:").append(ItemTable.getName(equipId)).toString());
                break;
                
            default:
                break;
            }
            Inventory.addItem(ItemTable.getKind(equipId), equipId, 1);
        }
    }
    
    /**
     * Keeps an existing array; with one member it goes to the middle slot 1 and becomes the acting
     * role, with two they take slots 0 and 2.
     */
    private void loadTeam()
    {
        if(teamMembers == null)
            teamMembers = new EPlayer[3];
        switch(TeamData.activeCount)
        {
        case 1:
            teamMembers[1] = TeamData.actors[0];
            currentRole = 1;
            break;
        
        case 2:
            teamMembers[0] = TeamData.actors[0];
            // The second member comes from actors[2] when actors[1] is empty.
            teamMembers[2] = TeamData.actors[1] == null ? TeamData.actors[2] : TeamData.actors[1];
            break;
        
        default:
            // Otherwise each actor goes to the slot of its own index.
            for(byte b = 0; b < TeamData.actors.length; b++)
                teamMembers[b] = TeamData.actors[b];
            break;
        }
    }
    
    /**
     * A null table leaves scriptLoaded false, so tick never starts a script.
     */
    public final void loadScripts(boolean isEvent, String dialogs[][])
    {
        isScripted = isEvent;
        scriptLoaded = dialogs != null;
        scripts = dialogs;
    }
    
    /**
     * Builds the party first; null arguments leave the existing enemy entry as it is.
     */
    public final void setEnemies(EPlayer enemy1, EPlayer enemy2, EPlayer enemy3)
    {
        loadTeam();
        if(enemyMembers == null)
            enemyMembers = new EPlayer[3];
        if(enemy1 != null)
            enemyMembers[0] = enemy1;
        if(enemy2 != null)
            enemyMembers[1] = enemy2;
        if(enemy3 != null)
            enemyMembers[2] = enemy3;
    }
    
    /**
     * Re-activates the team in TeamData, clears scriptState so leave can reset, restores the frame
     * delay and returns to sub-state 0, resuming the game's script first in scripted fights.
     */
    private void finishBattle()
    {
        TeamData.activateAll();
        scriptState = 0;
        GameCanvas.frameDelayMs = 30;
        if(isScripted)
        {
            Game.resumeScript();
            game.changeSubState(0);
            Log.log((new StringBuffer()).append("Scanvas.SleepTime = ").append(GameCanvas.frameDelayMs).toString());
        } else
        {
            game.changeSubState(0);
        }
    }
    
    /**
     * Leaves the battle for sub-state 2 with shop mode off; scriptState stays 1, so leave keeps
     * the fight.
     */
    private void openMenu()
    {
        game.setShopMode(false, 0);
        game.changeSubState(2);
    }
    
    /**
     * Shows the message bar with any id; the bar draws messages[id + 1].
     */
    public static void setMessage(int id)
    {
        instance.messageId = (byte)id;
        instance.showMessage = true;
    }
    
    /**
     * Clears isDone and isSuccess before running, so tick does not start another script until
     * update sets them again.
     */
    private void runScript()
    {
        isDone = false;
        isSuccess = false;
        // Past the last row, scripts stop for the rest of the fight.
        if(scriptIndex >= scripts.length)
        {
            stopScript();
            Log.log("  over ");
            return;
        }
        try
        {
            // Starts at entry 1 with keyword -1, which looks up the real keyword there.
            executeLine(-1, lineIndex, scripts[scriptIndex]);
            return;
        }
        catch(Exception exception)
        {
            // After an exception the flags stay false, so no further script runs until update is
            // called.
            Log.logObject(exception);
            exception.printStackTrace();
            Log.log("脚本执行中出现异常----出错语句为:");
            Log.log(scripts[scriptIndex][lineIndex]);
        }
    }
    
    /**
     * XOR is symmetric, so the argument order does not change the result.
     */
    public static final byte xorBytes(byte a, byte b)
    {
        return (byte)(b ^ a);
    }
    
    /**
     * Runs one script row: each keyword reads its arguments relative to lineData, and keywords
     * that do not open a text box go on to the next entry.
     */
    private void executeLine(int lineHeader, int lineData, String scriptLines[])
    {
        Log.log((new StringBuffer()).append("当前执行原子语句数:").append(lineData).toString());
        switch(lineHeader)
        {
        default:
            break;
        
        case -1:
            Log.log("战斗内脚本语句执行器被启动!");
            executeLine(ScriptKeywords.lookupKeyword(scriptLines[1]), lineData, scriptLines);
            Log.log("**********    本句脚本执行完毕");
            return;
        
        // Dialogue: entry lineData + 3 picks the side by its first character, lineData + 4 is the
        // face id and lineData + 5 the text; unrecognised first characters show no text.
        case 1100:
        {
            Log.log("脚本解析器----对话");
            int faceId = Integer.parseInt(scriptLines[lineData + 4]);
            switch(scriptLines[lineData + 3].charAt(0))
            {
            case 'L':
            case 'l':
            case '左':
            case 'U':
            case 'u':
            case '上':
                game.textBox.showText(Fonts.smallFont, faceId, scriptLines[lineData + 5], 0, GameConfig.screenHeight - GameConfig.hudOffset, GameConfig.panelWidth, GameConfig.hudOffset, true);
                break;

            case 'D':
            case 'd':
            case '下':
            case 'R':
            case 'r':
            case '右':
                game.textBox.showText(Fonts.smallFont, faceId, scriptLines[lineData + 5], 0, GameConfig.screenHeight - GameConfig.hudOffset, GameConfig.panelWidth, GameConfig.hudOffset, false);
                break;

            default:
                break;
            }
            // The text box is given this scene, and scriptRunning makes keys and frames go to it.
            game.textBox.screen = this;
            scriptRunning = true;
            return;
        }
        
        // Single prompt: a duration in seconds, a caption and a colour from the first character of
        // the next entry.
        case 1104:
        {
            Log.log("脚本解析器---- 单条提示");
            byte seconds = Byte.parseByte(scriptLines[lineData + 1]);
            String caption = scriptLines[lineData + 2];
            int showColor = GameDataTable.getColorOfChar(scriptLines[lineData + 3].charAt(0));
            game.textBox.showLabel(Fonts.smallFont, seconds, showColor, caption);
            game.textBox.screen = this;
            scriptRunning = true;
            return;
        }
        // Multi-line prompt: every entry after the colour entry becomes one line.
        case 1105:
        {
            Log.log("脚本解析器---- 多条提示");
            byte delay = Byte.parseByte(scriptLines[lineData + 1]);
            Log.log((new StringBuffer()).append(delay).append("秒延时自动切换 ").toString());
            int color = GameDataTable.getColorOfChar(scriptLines[lineData + 2].charAt(0));
            String hitStrings[] = new String[scriptLines.length - (lineData += 3)];
            Log.log((new StringBuffer()).append(hitStrings.length).append("条提示").toString());
            for(int i = 0; i < hitStrings.length; i++)
            {
                hitStrings[i] = scriptLines[lineData];
                lineData++;
            }
            game.textBox.showList(true, Fonts.smallFont, delay, color, hitStrings);
            game.textBox.screen = this;
            scriptRunning = true;
            return;
        }
        // Same argument layout as 1105, but with false as the first argument to showList.
        case 1106:
        {
            Log.log("脚本解析器---- 多行提示");
            byte delay = Byte.parseByte(scriptLines[lineData + 1]);
            Log.log((new StringBuffer()).append(delay).append("秒延时自动切换 ").toString());
            int color = GameDataTable.getColorOfChar(scriptLines[lineData + 2].charAt(0));
            String hitStrings[] = new String[scriptLines.length - (lineData += 3)];
            Log.log((new StringBuffer()).append(hitStrings.length).append("条提示").toString());
            for(int i = 0; i < hitStrings.length; i++)
            {
                hitStrings[i] = scriptLines[lineData];
                lineData++;
            }

            game.textBox.showList(false, Fonts.smallFont, delay, color, hitStrings);
            game.textBox.screen = this;
            scriptRunning = true;
            return;
        }
        // Same layout again, using the showList form without the boolean; it needs at least one
        // line, since hitStrings[0] is logged.
        case 1107:
        {
            Log.log("脚本解析器---- 章回体提示");
            byte delay = Byte.parseByte(scriptLines[lineData + 1]);
            Log.log((new StringBuffer()).append(delay).append("秒延时自动切换 ").toString());
            int color = GameDataTable.getColorOfChar(scriptLines[lineData + 2].charAt(0));
            String hitStrings[] = new String[scriptLines.length - (lineData += 3)];
            for(int i = 0; i < hitStrings.length; i++)
            {
                hitStrings[i] = scriptLines[lineData];
                lineData++;
            }
            Log.log((new StringBuffer()).append(hitStrings[0]).append(" 提示").toString());
            game.textBox.showList(Fonts.smallFont, delay, color, hitStrings);
            game.textBox.screen = this;
            scriptRunning = true;
            return;
        }
        // Round check: continues only once runCount has reached the round given in the next entry.
        case 1620:
            Log.log("脚本解析器----查询回合");
            int round = Integer.parseInt(scriptLines[lineData + 1]);
            if(runCount < round)
            {
                Log.log((new StringBuffer()).append("脚本解析器----要求触发回合数为:").append(round).append(" 次以上 ,条件不成立本句脚本立即结束!").toString());
                // stay on this script and check it again later
                scriptIndex--;
                // update adds one to scriptIndex, undoing the decrement, and isDone set false
                // afterwards holds tick until paintPhase starts the next round; with round 3 and
                // runCount 2 the check passes after one more round.
                update();
                isDone = false;
                return;
            }
            // Steps past the round number so the code below reads the entry after it as the next
            // keyword.
            lineData++;
            break;
            
        // Ends the fight at once; the rest of the row is not read.
        case 1621:
            Log.log("脚本解析器----退出战斗");
            finishBattle();
            return;
        }
        // Unknown keywords and passed round checks land here and go on with the next entry; at the
        // end of the row the script is finished.
        if(lineData < scriptLines.length - 1)
        {
            lineData++;
            executeLine(ScriptKeywords.lookupKeyword(scriptLines[lineData]), lineData, scriptLines);
            return;
        }
        update();
    }
    
    /**
     * Called here at the end of a row and otherwise left to outside callers such as the text box
     * given this scene; it moves to the next row and sets both flags so tick may start it.
     */
    public final void update()
    {
        if(scriptRunning)
            scriptRunning = false;
        lineIndex = 1;
        scriptIndex++;
        isSuccess = true;
        isDone = true;
    }
    
    /**
     * Only clears scriptLoaded; scriptIndex and the table stay until leave resets them.
     */
    private void stopScript()
    {
        scriptLoaded = false;
    }
}
