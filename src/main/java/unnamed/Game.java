/*
 * Runs the game's play mode as one shared scene: it owns the map, battle, shop, CG player and
 * loading scenes, forwards keys, pointer events, ticks and painting to whichever is current, and
 * draws overlays (text box, save menu, portrait intro, screen wipes, shake) on top. It also
 * interprets event scripts. loadEvent stores the lines, and while eventRunning and eventReady are
 * both set, tick runs one line through runEventLine and executeScriptLine. A line either finishes
 * at once by calling update, or leaves eventReady false until a closed overlay, an expired timer,
 * a finished wipe or an arrived party move calls update or resumeScript. The party's placement
 * lives in a LinkChain trail, with the three actors pinned to nodes spaced teamBlock+1 apart.
 * saveGame and loadGame pack the map id and the leader's direction and position.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * Only one Game is meant to exist at a time: the constructor publishes itself in instance, and the
 * static helpers below all go through that field.
 */
public final class Game extends BaseScene implements Updatable {
 /**
  * Set by the constructor and cleared by reset(true); resumeScript, getSceneId, saveGame and
  * loadGame's counterpart data all depend on it being live.
  */
 private static Game instance;
 /**
  * Static so other classes can reach the message box without a Game reference; reset(true) drops
  * it.
  */
 public static MessageBox messageBox;
 
 //主要状态
 private BaseScene currentState;
 /**
  * Target scene recorded by switchState while the loading screen is shown; restoreState swaps it
  * in and then nulls it.
  */
 public BaseScene savedState;
 /**
  * While true, input, tick and scene painting skip currentState, so a scene that is between leave
  * and enter never receives events.
  */
 private boolean stateLocked = false;
 /**
  * Holds the id last passed to switchState.
  */
 private byte subStateId = 0;
 public GameMap gameMap;
 private Battle battle;
 private ShopScreen shop;

 /**
  * Cleared by startBattle before each fight; script keywords 1601 and 1602 read it to branch on
  * the result.
  */
 public boolean battleWon;
 
 //角色数据
 public Cursor[] actors = null;
 /**
  * Trail of MoveState nodes that the party follows; followers stand on older nodes, so they
  * retrace the leader's steps.
  */
 public LinkChain linkChain = null;
 /**
  * Three nodes inside linkChain, one per party slot; setActorsPos fills them so that index 0 is
  * the tail node, where the leader walks.
  */
 public MoveState[] actorPositions = null;
 /**
  * Keyed by the decimal string of the NPC id, so byte id 5 is stored under "5"; a second NPC with
  * the same id replaces the first.
  */
 private Hashtable npcTable = null;
 
 //事件脚本
 private byte sceneId = 0;
 /**
  * NPC currently holding the script focus, or -1 for none.
  */
 private byte focusNpcId = -1;
 /**
  * Checked together with eventReady in tick; nothing here starts an event, this class only stops
  * it in resetEventState.
  */
 public boolean eventRunning = false;
 /**
  * False while a script line is still in progress; update sets it back so the next tick runs the
  * next line.
  */
 private boolean eventReady = true;
 /**
  * Index handed to loadEvent; for event type 1 resetEventState treats it as an NPC id, and keyword
  * 1008 records it as a chest on the current map.
  */
 private byte eventIndex = -1;
 /**
  * NPC whose emotion icon was shown for the open dialog; update clears that icon when the text box
  * closes.
  */
 private byte dialogNpcId = -1;
 private String eventName = null;
 /**
  * Type 1 makes resetEventState resume the NPC named by eventIndex.
  */
 private byte eventType = -1;
 /**
  * One row per script line; the first keyword sits at column 1 and its arguments follow it.
  */
 private String[][] eventLines = null;
 /**
  * Dialog blocks that keyword 1600 picks by index and hands to the battle.
  */
 private String[][][] eventBranches = null;
 /**
  * Index of the script line to run next; runEventLine increments it right after launching a line,
  * even when that line is still waiting.
  */
 private short linePointer = 0;
 /**
  * Passed as the starting pos to executeScriptLine, which works on its own copy, so the field
  * stays 1 between lines.
  */
 private int stepIndex = 1; //脚本中当前行的指示符

 //临时效果
 public boolean transitionActive = false;
 /**
  * 0 means no wipe; 1..4 fades to black with wipe style fadeState-1; -1..-4 fades in with style
  * |fadeState+1|.
  */
 private byte fadeState = 0;
 public GameOption textBox;
 /**
  * When set, the text box gets keys, updates and paints, and update closes it.
  */
 private boolean textBoxActive = false;
 /**
  * Marks the portrait intro overlay drawn by ScreenTransition.
  */
 private boolean portraitActive = false;
 private SaveMenu saveScreen;
 /**
  * When set, the save menu gets keys, updates and paints, and update closes it.
  */
 private boolean saveScreenActive = false;
 /**
  * Static so the menu code can report a choice through setSelectedOption; -1 means nothing chosen,
  * and resetEventState puts it back to -1.
  */
 private static byte selectedOption = -1;

 /**
  * -1 disables shaking; 0 and 1 shake vertically, 2 and 3 horizontally, and any other value moves
  * both axes in a four-frame cycle.
  */
 private byte shakeMode = -1;
 /**
  * Shake offsets keep their last values between frames and are zeroed only when the shake timer
  * ends in update.
  */
 private byte shakeOffsetY = 0;
 private byte shakeOffsetX = 0;

 //定时器
 private boolean waiting = false;
 /**
  * -1 when no timer is running.
  */
 private long waitStartTime = -1L;
 /**
  * Stored in milliseconds once a keyword has multiplied the script's seconds by 1000.
  */
 private long waitDuration = -1L;

 //CGPlayer
 private TipScreen cgPlayer;

 //线性运动
 private boolean moveScheduled = false;
 /**
  * If true, arrival calls update so the script resumes; if false, the script already moved on and
  * arrival only runs finishMove.
  */
 private boolean moveWaits = false;
 /**
  * Set when a script starts an NPC move or revert, and cleared by update.
  */
 private boolean actorMovePending = false;
 /**
  * Party move target in map coordinates; -1 when no move is scheduled.
  */
 private int moveTargetX = -1;
 private int moveTargetY = -1;
 /**
  * Direction chosen for the current step: 0 raises y, 1 lowers y, 2 lowers x, 3 raises x, matching
  * moveParty.
  */
 private byte moveDirection = 0;
 /**
  * 4 makes the party finish the y axis before x; every other value finishes x first.
  */
 private byte moveType = 0;
 /**
  * Facing applied to every actor and its trail node when the move ends.
  */
 private byte moveFinalDirection = 0;
 /**
  * First direction taken on the current axis, or -1; if a later step would point the other way,
  * the axis counts as reached, which stops the party from bouncing around a target that the step
  * size skips over.
  */
 private byte moveDirectionLocked = -1;
 /**
  * Cursor shared by moveParty and moveFormation; after moveParty it is left on the tail node,
  * where the leader stands.
  */
 public MoveState currentLinkNode;
 
 /**
  * Fetches the scene singletons, builds the trail, gives each subsystem its back reference, and
  * ends with resetEventState, which calls gameMap.checkEvents and therefore needs gameMap assigned
  * first.
  */
 public Game()
 {
  instance = this;

  // Starts at the scene id kept in TeamData; keyword 1513 overwrites it later.
  sceneId = TeamData.posId;  
  gameMap = GameMap.getInstance(); //初始化 map单件
  battle = Battle.getInstance();
  shop =  ShopScreen.getInstance();
  cgPlayer = TipScreen.getInstance();

  npcTable = new Hashtable();

  messageBox = MessageBox.getInstance();
  textBox = new GameOption();
  actors = new Cursor[3];
  saveScreen = SaveMenu.getInstance();

  initLinks();

  gameMap.setGame(instance);
  battle.game = instance;
  shop.game = instance;
  cgPlayer.game = instance;
  Npc.bind(instance);

  // eventType is still -1 here, so no NPC is resumed; the call mainly clears event fields and lets
  // the map check its events.
  resetEventState();

  Log.log("  **********    Game()");
 }
 
 /**
  * With toMenu false the Game survives and only its NPC table is emptied; with true every
  * subsystem reference and the singleton itself are dropped, so getInstance returns null
  * afterwards.
  */
 public static final void reset(boolean toMenu)
 {
  GameMap.releaseMapSource(toMenu);

  if (!toMenu)
  {
   instance.npcTable.clear();
  }
  else
  {
   instance.npcTable = null;
   instance.actors = null;
   instance.actorPositions = null;
   instance.eventLines = null;

   instance.gameMap = null;
   instance.battle = null;
   instance.shop = null;
   instance.cgPlayer = null;
   instance.textBox = null;
   instance.saveScreen = null;

   messageBox = null;

   Npc.release();
   instance = null;
  }
  // Asks for collection right after the references are released.
  System.gc();
 }
 
 public static Game getInstance()
 {
  return instance;
 }
 
 /**
  * Swaps the scene directly, without calling leave or enter as changeSubState does; ids other than
  * 0, 1 and 2 leave currentState as it was.
  */
 public final void setState(int id)
 {
  switch (id)
  {
   case 0: currentState = gameMap; break;
   case 1: currentState = battle; break;
   case 2:  currentState = shop; break;
  }
 }
 
 /**
  * Active overlays see the key first, and then the current scene also receives it unless locked,
  * so one press can reach both.
  */
 public final void keyPressed(int keyCode)
 {
  if (eventRunning)
  {
   if (textBoxActive)
    textBox.press(keyCode);
   if (saveScreenActive)
    saveScreen.onKey(keyCode);
   if (portraitActive)
    ScreenTransition.handleKey(keyCode);
  } 

  if (!stateLocked)
   currentState.keyPressed(keyCode);
 }

 public final void keyReleased(int keyCode)
 {
  if (!stateLocked)
   currentState.keyReleased(keyCode);
 }

 public final void pointerPressed(int x, int y)
 {
  if (stateLocked)
   return;  
  currentState.pointerPressed(x, y);
 }
 
 /**
  * Applies the shake translation, draws the scene, advances any wipe, then draws the overlays on
  * top.
  */
 public final void paint(Graphics g)
 {
  if (shakeMode > -1)
  {
   switch (shakeMode)
   {
    case 0:
    case 1:
     // Even frames give +2 and odd frames -2, so the picture jumps 4 pixels each frame on one
     // axis.
     shakeOffsetY = ((GameCanvas.frameCounter % 2) == 0 ? (byte)2 : (byte)(-2));
     break;

    case 2:
    case 3:
     shakeOffsetX = ((GameCanvas.frameCounter % 2) == 0 ? (byte)2 : (byte)(-2));
     break;

    default:
     // Each frame rewrites only one axis and the other keeps its last value; from zero the offsets
     // (x,y) go (0,4), (4,4), (4,-4), (-4,-4), then (-4,4), circling the corners.
     switch (GameCanvas.frameCounter % 4)
     {
      case 0:
       shakeOffsetY = 4;
       break;

      case 1:
       shakeOffsetX = 4;
       break;

      case 2:
       shakeOffsetY = (byte)(-4);
       break;

      default:
       shakeOffsetX = (byte)(-4);
       break;
     }
   }
   g.translate(shakeOffsetX, shakeOffsetY);
  }

  // When locked the translation is still applied but nothing else is drawn.
  if (stateLocked)
   return;

  currentState.paint(g);

  switch (fadeState)
  {
   case (byte)(-4): //渐显动画
   case (byte)(-3):
   case (byte)(-2):
   case (byte)(-1):
    if (transitionActive)
     transitionActive = false;
    // The style index is |fadeState+1|, so -3 uses style 2; drawWipeStep returns true once the
    // wipe is finished, which clears fadeState and resumes the script.
    if (ScreenTransition.drawWipeStep((byte)(Math.abs(fadeState + 1)), false, g))
    {
     fadeState = 0;
     resumeScript();
    }
    break;

   case 1: //渐隐动画
   case 2:
   case 3:
   case 4:
    // The style is fadeState-1, so 3 uses style 2; on completion the screen is marked covered
    // before the script resumes.
    if (ScreenTransition.drawWipeStep((byte)(fadeState - 1), true, g))
    {
     transitionActive = true;
     fadeState = 0;
     resumeScript();
    }
    break;
  }

  // Drawn every frame, whether or not a wipe is running.
  ScreenTransition.drawTransitionBars(g);

  // Overlays are drawn after the scene and the wipe, so they stay visible during fades.
  if (textBoxActive)
   textBox.draw(g);
  if (saveScreenActive)
   saveScreen.paint(g);
  if (portraitActive)
   ScreenTransition.drawIntro(g);
 }
 
 /**
  * Per-frame order: scene, overlays, party move, wait timer, then at most one new script line.
  */
 public final void tick()
 {
  if (!stateLocked)
   currentState.tick();

  if (textBoxActive)
   textBox.update();
  if (saveScreenActive)
   saveScreen.update();

  // checkMoveArrived also steps the party once when it has not arrived, so this test drives the
  // move as well as detecting its end.
  if (instance.moveScheduled && instance.checkMoveArrived())
  {
   // update itself calls finishMove because moveScheduled is still set, so both branches end the
   // move; only the waiting one also resumes the script.
   if(moveWaits)
    update();
   else
    finishMove();
  }

  // Once the wait has run out, update clears the timer and any screen shake that rode on it.
  if ((waiting) && (System.currentTimeMillis() - waitStartTime >= waitDuration))
   update();

  if ((eventRunning) && (eventReady))
   runEventLine();
 }
 
 public final void enter()
 {
  currentState.enter();
 }
 
 public final void leave()
 {
  currentState.leave();
 }

 public final void handleAction(int subStateId)
 {
  currentState.handleAction(subStateId);
 }

 /**
  * Each NPC is stored under the decimal string of its npcId; a later entry with the same id
  * overwrites an earlier one.
  */
 public final void addNpcs(Npc[] entities)
 {
  for (byte i = 0; i < entities.length; i++)
   npcTable.put(new StringBuffer().append(entities[i].npcId).toString(), entities[i]);
 }

 public final void addNpc(Npc npc)
 {
  npcTable.put(new StringBuffer().append(npc.npcId).toString(), npc);
 }

 /**
  * Builds the same string key as addNpc so the entry can be found.
  */
 private void removeNpc(byte npcId) {
  npcTable.remove(new StringBuffer().append(npcId).toString());
 }

 /**
  * Returns null when no NPC with that id is registered.
  */
 private Npc getNpc(byte npcId) {
  if (npcTable.containsKey(new StringBuffer().append(npcId).toString()))
   return (Npc)npcTable.get(new StringBuffer().append(npcId).toString());
  return null;
 }

 /**
  * role indexes the three party slots 0..2; passing null empties a slot.
  */
 public final void setActor(Cursor actor, int role) {
  actors[role] = actor;
 }

 /**
  * Allocates teamBlock*2+3 zeroed nodes, for example 7 when teamBlock is 2, which leaves teamBlock
  * nodes between neighbouring party members.
  */
 private void initLinks()
 {
  linkChain = new LinkChain();

  int slots = (GameConfig.teamBlock * 2) + 3;
  Log.log(new StringBuffer("Links length=").append(slots).toString());
  for (byte i = 0; i < slots; i++)
   linkChain.add(0, 0, 0);

  actorPositions = new MoveState[3];
 }
 
 /**
  * Stacks every trail node on one position (the saved one after a load, otherwise the map start),
  * then pins actors to nodes counted from the head: with teamBlock 2, slot 2 gets node 0, slot 1
  * node 3, and slot 0 node 6, the tail.
  */
 public final void setActorsPos()
 {
  MoveState currentNode = linkChain.head;
  int interval = 0;
  int slot = actorPositions.length;
  do {
   if (TeamData.ready)
    currentNode.setState(TeamData.savedDirection, TeamData.savedX, TeamData.savedY);
   else
    currentNode.setState(gameMap.startPosition[2], gameMap.startPosition[0], gameMap.startPosition[1]);
   // interval counts down from teamBlock+1, so a node is taken for a slot every teamBlock+1 nodes,
   // starting with the head.
   if (--interval <= 0) {
    interval = GameConfig.teamBlock + 1;
    if (--slot > -1)
     actorPositions[slot] = currentNode;
   }
  } while ((currentNode = currentNode.next) != null);

  // The saved position is consumed once; later calls fall back to the map start.
  TeamData.ready = false;
  for (byte i = 0; i < this.actors.length; i++) {
   if (actors[i] != null) {
    actors[i].setMotion((byte)actorPositions[i].direction, actorPositions[i].x, actorPositions[i].y);
    actors[i].updatePointer();
   }
  }

  // Centers the view on the leader, so slot 0 must already hold an actor.
  gameMap.moveViewTo(true, -1, -1, actors[0].posX, actors[0].posY);
      Log.log("**********  setActorsPOS() 执行完毕");
 }
 
 /**
  * Locks input and painting while the old scene leaves and the new one enters; with an id outside
  * 0, 1, 2 and 5 the same scene is left and re-entered.
  */
 public final void changeSubState(int newState)
 {
  stateLocked = true;
  if (currentState != null)
   currentState.leave();

  switch (newState)
  {
   case 0: currentState = gameMap; break;
   case 1: currentState = battle; break;
   case 2: currentState = shop; break;
   case 5: currentState = cgPlayer; break;
  }
  currentState.enter();
  stateLocked = false;
        Log.log("**********  changeSubState() 执行完毕");
 }
 
 /**
  * Records the destination in savedState, shows the loading screen and queues a resource request;
  * restoreState later moves from the loading screen to savedState. An id with no case, such as 4,
  * leaves savedState unchanged.
  */
 private void switchState(int newState, int mapId)
 {
  subStateId = (byte)newState;
  switch (subStateId)
  {
   case 0: savedState = gameMap; break;
   case 1: savedState = battle; break;
   case 2: savedState = shop; break;
   case 5: savedState = cgPlayer; break;
  }

  stateLocked = true;
  currentState.leave();

  LoadingScreen.setStage((byte)(-1), true);
  currentState = LoadingScreen.getInstance();
  currentState.enter();

  // Request type 1 carries mapId; keyword 1523 passes -1.
  ResourceLoader.request((byte)1, mapId);
  stateLocked = false;
 }

 /**
  * Expects savedState to have been set by switchState; it is released after the swap so the scene
  * is not held twice.
  */
 public final void restoreState()
 {
  stateLocked = true;
  currentState.leave();
  currentState = savedState;
  currentState.enter();

  savedState = null;
  System.gc();
  stateLocked = false;
 }
 
 /**
  * Static entry used by other classes to signal that the pending script line is finished.
  */
 public static void resumeScript()
 {
  instance.update();
 }
 
 /**
  * The single "line done" signal: it closes whatever overlay is open, ends a scheduled move or
  * timer, and sets eventReady so the next tick runs the next line. With nothing pending it only
  * re-arms the script.
  */
 public final void update()
 {
  if (textBoxActive)
  {
   textBoxActive = false;
   // Clears the emotion icon of the NPC that spoke in the closing dialog, if it is still
   // registered.
   if (dialogNpcId > -1)
   {
    Npc npc;
    if ((npc = getNpc(dialogNpcId)) != null)
     npc.clearEmotion();
    dialogNpcId = -1;
   }
  }
  if (portraitActive)
   portraitActive = false;
  if (saveScreenActive)
   saveScreenActive = false;
  if (actorMovePending)
   actorMovePending = false;

  // Ends the party move where it stands, even if it has not reached the target.
  if (moveScheduled)
   finishMove();

  if (waiting)
  {
   waiting = false;
   waitStartTime = -1L;
   waitDuration = -1L;
   // A shake is tied to the wait timer, so expiry of the timer also stops the shake and zeroes the
   // offsets.
   if (shakeMode > -1)
   {
    shakeMode = -1;
    shakeOffsetX = 0;
    shakeOffsetY = 0;
   }
  }

  stepIndex = 1;
  eventReady = true;
 }
 
 /**
  * Snaps every present actor and its trail node to moveFinalDirection and clears the move fields,
  * so the next startMove begins with no locked direction.
  */
 private void finishMove()
 {
  setActorsStatus();

  for (int idx = actors.length - 1; idx >= 0; idx--)
  {
   if (actors[idx] != null)
   {
    actors[idx].direction = moveFinalDirection;
    actorPositions[idx].direction = moveFinalDirection;
    actors[idx].updatePointer();
   }
  }

  moveScheduled = false;
  moveTargetX = -1;
  moveTargetY = -1;
  moveDirectionLocked = -1;
  currentLinkNode = null;
 }

  /**
   * Ends the running event: clears script data and the menu choice, resumes the owning NPC for
   * type 1 events, then lets the map look for another event to start.
   */
  private void resetEventState()
 {
  selectedOption = -1;
  linePointer = 0;
  eventReady = true;
  eventName = null;
  eventLines = null;
  eventBranches = null;

  switch (eventType)
  {
   case 1:
    if (getNpc(eventIndex) != null)
     getNpc(eventIndex).resume();
    break;
  }

  eventRunning = false;
  gameMap.checkEvents();
  Log.log("**********    overAllEvent() 执行完毕");
 }
 
 /**
  * Only stores the script; running it depends on eventRunning being set elsewhere.
  */
 public final void loadEvent(String name, String scriptLines[][], int eventIndex, byte eventType, String[][][] branches)
 {
  this.eventName = name;
  this.eventLines = scriptLines;
  this.eventIndex = (byte)eventIndex;
  this.eventType = eventType;
  this.eventBranches = branches;
 }
 
 private void runEventLine() //执行脚本中某一行的工具方法
 {
  // Cleared first so later ticks do not start another line until update is called.
  eventReady = false;
  if (linePointer >= eventLines.length)
  {
   resetEventState();
   return;
  }
  try
  {
   // The line array goes in whole; the keyword at column 1 selects the handler.
   executeScriptLine(-1, stepIndex, eventLines[linePointer]);
  } catch (Exception ex) {
   // On any exception the error is logged, shown as an alert unless both screenMode and
   // consoleMode are set, and update skips the failed line so the event goes on.
   Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(ex).toString());
   Log.log("@<com.synolix.engine.focus.impl.Game.doingEvent>");
   ex.printStackTrace();
    
   Log.newLine();
   Log.log("脚本执行中出现异常----出错事件为:");
   Log.log(new StringBuffer("事件名称为:").append(eventName).toString());
    
   Log.log(eventLines[linePointer][stepIndex]);
    
   if (!GameConfig.screenMode||!GameConfig.consoleMode) 
   {
    Alert alert = new Alert(ex.toString(), "@Game.doingEvent>" + eventName + "." + eventLines[linePointer][stepIndex] + "出现异常!", null, AlertType.ERROR);
    // -2 is Alert.FOREVER, so the alert stays until the user dismisses it.
    alert.setTimeout(-2);
    TheInnOfJustice.getDisplay().setCurrent(alert);
   } 
   update(); // 出错的语句跳过, 事件继续执行下一行
  } 
  // Runs after both success and failure, so a line that is still waiting already has the pointer
  // on the next line, and a jump that wrote target-1 lands on target.
  linePointer++;
 }
   
 /**
  * Puts the leader and every present member into status 7, unless the leader already has it;
  * present slots must hold actors.
  */
 public final void stopActors()
 {
  if (actors[0].status != 7)
  {
   actors[0].setStatus((byte)7, false);
   for (byte idx = 1; idx < 3; idx++)
   {
    if(TeamData.present[idx])
     actors[idx].setStatus((byte)7, false);
   }
  } 
 }
 
 /**
  * Sets frameTimer to 5 for each present party member; finishMove calls this when a party move
  * ends.
  */
 public final void setActorsStatus()
 {
  for (byte i = 0; i < 3; i++)
  {
   if (TeamData.present[i])
    actors[i].frameTimer = 5;
  }
 }
 /** 脚本中各个语句的处理器
  *  整个方法为开关函数，每次调用执行一个脚本语句
  */
 public final void executeScriptLine(int instructionCode, int pos, String commande[])
 {
  // Each case reads its arguments after pos. A case that returns ends the line, with update if it
  // is done at once or without it when an overlay, timer, wipe or move will call update later. A
  // case that breaks has moved pos past its arguments, and the chaining at the end of the method
  // runs the next keyword of the same line. A failed condition calls update and returns, which
  // skips the rest of the line.
  Log.log(new StringBuffer("当前执行原子语句数:").append(pos).toString());

  switch (instructionCode)
  {
   case -1: //启动脚本行的执行器
    Log.log("脚本语句执行器被启动!");
    // Dispatches on commande[1]; pos is still 1 here.
    executeScriptLine((ScriptKeywords.lookupKeyword(commande[1])), pos, commande);
    Log.log("**********    本句脚本执行完毕");
   return;

   case 1000: // 查询事件是否 已经发生指定次数以上(含次数)
     Log.log(new StringBuffer("脚本解析器----查询事件是否 已经发生指定次数以上(含次数),事件ID为:").append(commande[pos+1]).append("  次数为:").append(commande[pos+2]).toString());
    // Passes only when the recorded count is at least the amount, for example recorded 2 against
    // required 3 fails and skips the rest of the line.
    byte amount = Byte.parseByte(commande[pos+2]);
    byte count;
    if((count = EventCounter.getCount(commande[pos+1])) < amount)
    {
     Log.log(new StringBuffer("脚本解析器----事件ID:").append(commande[pos+1]).append(" 未发生 指定次数 ").append(count).append("次,条件不成立 本句 立即结束!").toString());
     update();
     return;
    }
    // Steps over the event id and count before chaining.
    pos += 2;
    break;
   case 1001: //查询事件是否还 没有发生指定次数以下(含次数)
    Log.log(new StringBuffer("脚本解析器----查询事件是否还 没有发生指定次数以下(含次数),事件ID为:").append(commande[pos+1]).append("  次数为:").append(commande[pos+2]).toString());
    amount = Byte.parseByte(commande[pos+2]);
    // The inverse test: a recorded count of 3 against 3 fails.
    if((count = EventCounter.getCount(commande[pos+1])) >= amount)
    {
     Log.log(new StringBuffer("脚本解析器----事件ID:").append(commande[pos+1]).append(" 已经发生 ").append(count).append("次,条件不成立 本句 立即结束!").toString());
     update();
     return;
    }
    pos += 2;
    break;

   case 1002: //记录已经发生事件
    Log.log(new StringBuffer("脚本解析器----记录已发生事件,事件ID为:").append(commande[pos+1]).append("  次数:").append(commande[pos+2]).toString());
    amount = Byte.parseByte(commande[pos+2]);
    EventCounter.record(commande[pos+1], amount);
    update();
    return;

   case 1003: //查询是否已接任务
    Log.log(new StringBuffer("脚本解析器----查询是否已接任务,任务ID为:").append(commande[pos+1]).toString());
    // pos moves onto the quest id here, so the break chains from the next token.
    byte questId = Byte.parseByte(commande[(pos += 1)]);
    if (Inventory.indexOfQuest(questId) < 0)
    {
     Log.log(new StringBuffer("任务ID为:").append(questId).append(" 状态没有打开,条件不成立 本句 立即结束!").toString());
     update();
     return;
    }
    break;

   case 1004: //查询是否未接任务
    Log.log(new StringBuffer("脚本解析器----查询是否未接任务,任务ID为:").append(commande[pos+1]).toString());
    questId = Byte.parseByte(commande[(pos += 1)]);
    if (Inventory.indexOfQuest(questId) > -1)
    {
     Log.log(new StringBuffer("任务ID为:").append(questId).append(" 状态已经打开,条件不成立 本句 立即结束!").toString());
     update();
     return;
    }
    break;

   case 1005: //打开任务
    Log.log(new StringBuffer("脚本解析器----打开任务,任务ID为:").append(commande[pos+1]).toString());
    questId = Byte.parseByte(commande[pos+1]);
    Inventory.addQuest(questId);
    update();
    return;

   case 1006: //关闭任务
    Log.log(new StringBuffer("脚本解析器----关闭任务,任务ID为:").append(commande[pos+1]).toString());
    questId = Byte.parseByte(commande[pos+1]);
    Inventory.removeQuest(questId);
    update();
    return;

   case 1007: //载入事件
    Log.log("脚本解析器----载入事件");
    // Everything after the keyword becomes the event entry; with 6 tokens and pos 1 that is the 4
    // tokens from index 2.
    String eventPool[] = new String[(byte)(commande.length - (pos + 1))];
    System.arraycopy(commande, pos+1, eventPool, 0, eventPool.length);
    GameResources.addEvent(eventPool);
    update();
    return;

   case 1008: //记录宝箱
    Log.log("脚本解析器----记录宝箱");
    EventCounter.recordChest(gameMap.mapId, eventIndex);
    update();
    return;

   case 1009: //配置敌人
    {
     Log.log("脚本解析器---- 配置敌人");
     int interval = Integer.parseInt(commande[pos+1]);
     short chance = Short.parseShort(commande[pos+2]);
     String title = commande[pos+3];
     // After interval, chance and title the rest are (enemy id, level) pairs; 5 remaining tokens
     // give 2 enemies and the odd last token is ignored.
     EPlayer[] enemies = new EPlayer[(commande.length - (pos += 4))/2];
     byte[] enemyLevels = new byte[enemies.length];
     Log.log(enemies.length + "个备选敌人");
     for (byte i = 0; i < enemies.length; i++)
     {
      Log.log(new StringBuffer(String.valueOf(commande[pos])).append("   :   ").append(commande[pos+1]).toString());
      enemies[i] = new EPlayer(Byte.parseByte(commande[pos]), (byte)1, null);
      enemyLevels[i] = Byte.parseByte(commande[pos+1]);
      enemies[i].loadSprite();
      Log.log(new StringBuffer("敌人ID=").append(enemies[i].unitId).append(" 敌人条件等级 = ").append(enemyLevels[i]).toString());
      pos += 2;
     }     
     gameMap.mapTitle = title;
     gameMap.setMonsters(interval, chance, enemies, enemyLevels);
     gameMap.encounterEnabled = true;
     update();
     return;
    }
   case 1100:
    Log.log("脚本解析器----对话");
    // A speaker of -1 shows no emotion; otherwise the emote is shown only if that NPC is
    // registered, and the NPC is remembered so update can clear it.
    byte speakerId = Byte.parseByte(commande[pos+1]);
    byte emoteId;
    if(speakerId > -1)
    {
     if(getNpc(speakerId) != null)
     {
      dialogNpcId = speakerId;
      if((emoteId = Byte.parseByte(commande[pos+2])) > -1)
       getNpc(speakerId).showEmotion(emoteId);
     }else{
      Log.log(new StringBuffer("npcid=").append(speakerId).append(" 不在队列里 无法控制表情").toString());
     }
    }
    int faceId = Integer.parseInt(commande[pos+4]);
    // Both groups use the same box; only the last argument differs, true for up or left and false
    // for down or right. Any other first character shows nothing, yet the box is still marked
    // active.
    switch(commande[pos+3].charAt(0))
    {
     case 'u': case 'U': case '上':
     case 'l': case 'L': case '左':
      textBox.showText(Fonts.smallFont, faceId, commande[pos+5], 0, GameConfig.screenHeight - GameConfig.hudOffset, GameConfig.panelWidth, GameConfig.hudOffset, true); break;

     //底部对话框
     case 'd': case 'D': case '下':
     case 'r': case 'R': case '右':
      textBox.showText(Fonts.smallFont, faceId, commande[pos+5], 0, GameConfig.screenHeight - GameConfig.hudOffset, GameConfig.panelWidth, GameConfig.hudOffset, false); break;
    }
    textBox.screen = instance;
    // The line stays pending until the text box is dismissed and update runs.
    textBoxActive = true;
    return;

   case 1101: //生成选单
    Log.log("脚本解析器----生成选单");
    pos++;
    // The count token is followed by exactly that many item strings; the chosen index comes back
    // through setSelectedOption.
    byte countVar = Byte.parseByte(commande[pos]);
    String items[] = new String[countVar];
    for (byte i = 0; i < countVar; i++)
     items[i] = commande[pos+i+1];
    textBox.showMenu(items, Fonts.smallFont);
    textBox.screen = instance;
    textBoxActive = true;
    return;

   case 1102: //选中选项
    Log.log("脚本解析器----选中选项");// 条件为选项编号
    pos++;
    // Continues only when the chosen option equals the script's number; otherwise the rest of the
    // line is skipped.
    if ((amount = Byte.parseByte(commande[pos])) != selectedOption)
    {
     Log.log(new StringBuffer("当前选中选项为").append(selectedOption).append(" 与要求的:").append(amount).append("不符,本句结束").toString());
     update();
     return;
    }
    break;

   case 1103: //未选择选项
    Log.log("脚本解析器----未选择选项");
    pos++;
    // The inverse of 1102: continues only when the chosen option differs.
    if ((amount = Byte.parseByte(commande[pos])) == selectedOption)
    {
     Log.log(new StringBuffer("当前选中选项为").append(selectedOption).append(" 与要求的:").append(amount).append("相同,本句结束").toString());
     update();
     return;
    }
    break;
   case 1104: //单条说明
    Log.log("脚本解析器---- 单条提示");
    // Arguments are a delay, a one-character color code and the caption.
    byte timeDelay = Byte.parseByte(commande[pos+1]);
    int color = GameDataTable.getColorOfChar(commande[pos+2].charAt(0));
    String caption = commande[pos+3];
    textBox.showLabel(Fonts.smallFont, timeDelay, color, caption);
    textBox.screen = instance;
    textBoxActive = true;
    return;
   case 1105: //多条说明
    Log.log("脚本解析器---- 多条提示");
    timeDelay = Byte.parseByte(commande[pos+1]);
    Log.log(new StringBuffer(String.valueOf(timeDelay)).append("秒延时自动切换 ").toString());
    color = GameDataTable.getColorOfChar(commande[pos+2].charAt(0));
    // After delay and color, every remaining token becomes one label.
    String[] labels = new String[commande.length - (pos += 3)];
    Log.log(new StringBuffer(String.valueOf(labels.length)).append("条提示").toString());
    for (byte i = 0; i < labels.length; i++)
    {
     labels[i] = commande[pos];
     pos++;
    }
    // 1105 passes true here and 1106 passes false; the arguments are otherwise read the same way.
    textBox.showList(true, Fonts.smallFont, timeDelay, color, labels);
    textBox.screen = instance;
    textBoxActive = true;
    return;
   case 1106: //多行提示
    Log.log("脚本解析器---- 多行提示");
    timeDelay = Byte.parseByte(commande[pos+1]);
    Log.log(new StringBuffer(String.valueOf(timeDelay)).append("秒延时自动切换 ").toString());
    color = GameDataTable.getColorOfChar(commande[pos+2].charAt(0));
    labels = new String[commande.length - (pos += 3)];
    Log.log(new StringBuffer(String.valueOf(labels.length)).append("条提示").toString());
    for (byte i = 0; i < labels.length; i++)
    {
     labels[i] = commande[pos];
     pos++;
    }
    textBox.showList(false, Fonts.smallFont, timeDelay, color, labels);
    textBox.screen = instance;
    textBoxActive = true;
    return;

   case 1107: //章回体提示
    Log.log("脚本解析器---- 章回体提示");
    timeDelay = Byte.parseByte(commande[pos+1]);
    Log.log(new StringBuffer(String.valueOf(timeDelay)).append("秒延时自动切换 ").toString());
    color = GameDataTable.getColorOfChar(commande[pos+2].charAt(0));
    // items[0] is logged, so at least one text token is expected.
    items = new String[commande.length - (pos += 3)];
    for (byte i = 0; i < items.length; i++)
    {
     items[i] = commande[pos];
     pos++;
    }
    Log.log(new StringBuffer(String.valueOf(items[0])).append(" 提示").toString());
    textBox.showList(Fonts.smallFont, timeDelay, color, items);
    textBox.screen = instance;
    textBoxActive = true;
    return;

   case 1200: //商店
    Log.log("脚本解析器---- 打开商店");
    // Opens the shop and then calls update, so the script moves on while the shop scene is shown.
    setShopMode(true, Byte.parseByte(commande[pos+1])); //shopId
    instance.changeSubState(2);
    update();
    return;

   case 1201: //查询拥有装备
    Log.log("脚本解析器---- 查询拥有装备");
    byte role = Byte.parseByte(commande[pos+1]);
    short equipId = Short.parseShort(commande[pos+2]);
    byte targetCount = Byte.parseByte(commande[pos+3]);
    // Counts the bag (masked to 0..65535) plus each team slot equipping this id; one in the bag
    // and two slots wearing it give 3.
    int ownedCount = 0xffff & Inventory.countOf(role, equipId);
    for (byte i = 0; i < 3; i++)
    {
     if (TeamData.equipmentIds[i][role] == equipId)
      ownedCount++;
    }
    pos += 3;
    if (ownedCount < targetCount)
    {
     Log.log(new StringBuffer("脚本解析器----装备:").append(ItemTable.getName(equipId)).append(" 拥有数量:").append(0xffff & Inventory.countOf(role, equipId)).append(",小于条件").append(targetCount).append("条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1202: //获得装备
    Log.log("脚本解析器---- 获得装备");
    role = Byte.parseByte(commande[pos+1]);
    equipId = Short.parseShort(commande[pos+2]);
    targetCount = Byte.parseByte(commande[pos+3]);
    Log.log(new StringBuffer("------    类型:").append(role).append(" ID:").append(equipId).append(" 数量:").append(targetCount).toString());
    // Adds to the bag, then chains to the next keyword instead of ending the line.
    Inventory.addItem(role, equipId, targetCount);
    pos += 3;
    break;

   case 1203: //移除装备
    Log.log("脚本解析器---- 移除装备");
    role = Byte.parseByte(commande[pos+1]);
    equipId = Short.parseShort(commande[pos+2]);
    targetCount = Byte.parseByte(commande[pos+3]);
    Log.log(new StringBuffer("------    类型:").append(role).append(" ID:").append(equipId).append(" 数量:").append(targetCount).toString());
    Inventory.consume(role, equipId, targetCount);
    pos += 3;   
    break;

   case 1204: //拥有道具
    Log.log("脚本解析器---- 拥有道具");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    pos += 2;
    // The item keywords use inventory type 5 and the book keywords type 6.
    if ((ownedCount = 0xffff & Inventory.countOf((byte)5, equipId)) < targetCount)
    {
     Log.log(new StringBuffer("脚本解析器----道具:").append(ItemInfo.getName(equipId)).append(" 拥有数量:").append(0xffff & Inventory.countOf((byte)5, equipId)).append(",小于条件").append(targetCount).append("条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1205: //获得道具
    Log.log("脚本解析器---- 获得道具");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    Log.log(new StringBuffer("------    ID:").append(equipId).append(" 数量:").append(targetCount).toString());
    Inventory.addItem(5, equipId, targetCount);
    pos += 2;
    break;

   case 1206: //移除道具
    Log.log("脚本解析器---- 移除道具");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    Log.log(new StringBuffer("------    ID:").append(equipId).append(" 数量:").append(targetCount).toString()); 
    Inventory.consume((byte)5, equipId, targetCount);
    pos += 2;
    break;

   case 1207: //拥有金钱
    Log.log("脚本解析器---- 拥有金钱");
    int money = Integer.parseInt(commande[pos+1]);
    pos++;
    // Continues only when the current money is at least the amount.
    if (TeamData.getMoney() < money)
    {
     Log.log(new StringBuffer("脚本解析器----当前金钱为:").append(TeamData.getMoney()).append(",小于 ").append(money).append(" 条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1208: //获得金钱
    Log.log("脚本解析器---- 获得金钱");
    TeamData.addMoney(money = Integer.parseInt(commande[pos+1]));
    pos++;
    break;

   case 1209: //扣除金钱
    Log.log("脚本解析器---- 扣除金钱");
    money = Integer.parseInt(commande[pos+1]);
    // Deduction reuses addMoney with a negated amount.
    TeamData.addMoney(-money);
    pos++;
    break;

   case 1210: //等级高于
    Log.log("脚本解析器---- 等级高于");
    byte roleId = Byte.parseByte(commande[pos+1]);
    int targetLevel = Byte.parseByte(commande[pos+2]);
    pos += 2;
    // An empty role slot counts as a failed condition; the log runs only when the actor exists.
    if ((TeamData.actors[roleId] == null) || (TeamData.actors[roleId].level < targetLevel))
    {
     if (TeamData.actors[roleId] != null)
      Log.log(new StringBuffer(" 人物:").append(RoleInfo.getName(TeamData.actors[roleId].unitId)).append(" 等级为:").append(TeamData.actors[roleId].level).append(" 小于 ").append(targetLevel).append(" 条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1211: //更改等级
    Log.log("脚本解析器---- 更改等级");
    roleId = Byte.parseByte(commande[pos+1]);
    targetLevel = Byte.parseByte(commande[pos+2]);
    // Expects an actor in that slot.
    TeamData.actors[roleId].setLevel(targetLevel);
    update();
    return;
    
   case 1212: //增减等级
    Log.log("脚本解析器---- 增减等级");
    roleId = Byte.parseByte(commande[pos+1]);
    targetLevel = Byte.parseByte(commande[pos+2]);
    TeamData.boostActorLevel(roleId, targetLevel);
    update();
    return;

   case 1213: //回复属性
    Log.log("脚本解析器---- 回复属性");
    TeamData.refreshActors();
    update();
    return;

   case 1214: //等级低于
    Log.log("脚本解析器---- 等级低于");
    roleId = Byte.parseByte(commande[pos+1]);
    targetLevel = Byte.parseByte(commande[pos+2]);
    pos += 2;
    // The inverse of 1210: continues only when the level is below the target; an empty slot still
    // fails.
    if ((TeamData.actors[roleId] == null) || (TeamData.actors[roleId].level >= targetLevel)) 
    {
     if (TeamData.actors[roleId] != null)
      Log.log(new StringBuffer(" 人物:").append(RoleInfo.getName(TeamData.actors[roleId].unitId)).append(" 等级为:").append(TeamData.actors[roleId].level).append(" >= ").append(targetLevel).append(" 条件不成立!").toString());
     update();
     return;
    }
    break;

   case 1215: //金钱不足
    Log.log("脚本解析器---- 金钱不足");
    money = Integer.parseInt(commande[pos+1]);
    pos++;
    // Continues only when money is below the amount.
    if(TeamData.getMoney() >= money)
    {
     Log.log(new StringBuffer("脚本解析器----当前金钱为:").append(TeamData.getMoney()).append(" >= ").append(money).append(" 条件不成立!").toString());
     update();
     return;
    }
    break;

   case 1216: //道具不足
    Log.log("脚本解析器---- 道具不足");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    pos += 2;
    // Continues only when the owned count is below the target.
    if ((ownedCount = 0xffff & Inventory.countOf((byte)5, equipId)) >= targetCount)
    {
     Log.log(new StringBuffer("脚本解析器----道具:").append(ItemInfo.getName(equipId)).append(" 拥有数量:").append(0xffff & Inventory.countOf((byte)5, equipId)).append(" >= ").append(targetCount).append("条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1217: //装备不足
    Log.log("脚本解析器---- 装备不足");
    role = Byte.parseByte(commande[pos+1]);
    equipId = Short.parseShort(commande[pos+2]);
    targetCount = Byte.parseByte(commande[pos+3]);
    // Counts the bag plus the equipment of team actors 0 and 1 for this role, and continues only
    // when the total is below the target.
    ownedCount = 0xffff & Inventory.countOf(role, equipId);
    if ((TeamData.actors[0].equipment[role] == equipId))
     ownedCount++;
    if ((TeamData.actors[1] != null) && (TeamData.actors[1].equipment[role] == equipId))
     ownedCount++;
    pos += 3;
    if (ownedCount >= targetCount)
    {
     Log.log(new StringBuffer("脚本解析器----装备:").append(ItemTable.getName(equipId)).append(" 拥有数量:").append(0xffff & Inventory.countOf(role, equipId)).append(" >= ").append(targetCount).append("条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1220: //拥有书籍
    Log.log("脚本解析器---- 拥有书籍");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    pos += 2;
    // Same as 1204, but for books with inventory type 6.
    if ((ownedCount = 0xffff & Inventory.countOf((byte)6, equipId)) < targetCount)
    {
     Log.log(new StringBuffer("脚本解析器----书籍:").append(SkillBook.getName(equipId)).append(" 拥有数量:").append(0xffff & Inventory.countOf((byte)6, equipId)).append(",小于条件").append(targetCount).append("条件不成立!").toString());
     update();
     return;
    }
    Log.log("条件成立!");
    break;

   case 1221: //获得书籍
    Log.log("脚本解析器---- 获得书籍");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    Log.log(new StringBuffer("------    ID:").append(equipId).append(" 数量:").append(targetCount).toString());
    Inventory.addItem(6, equipId, targetCount);
    pos += 2;
    break;

   case 1222: //移除书籍
    Log.log("脚本解析器---- 移除书籍");
    equipId = Short.parseShort(commande[pos+1]);
    targetCount = Byte.parseByte(commande[pos+2]);
    Log.log(new StringBuffer("------    ID:").append(equipId).append(" 数量:").append(targetCount).toString());
    Inventory.consume((byte)6, equipId, targetCount);
    pos += 2;
    break;

   case 1300: //获得焦点
    Log.log("脚本解析器---- 获得焦点");
    // The previous focus is dropped first, so at most one NPC holds the focus.
    if ((focusNpcId > -1) && (getNpc(focusNpcId) != null))
     getNpc(focusNpcId).unfocus();
    // pos moves onto the NPC id here; an unknown or negative id still clears the old focus.
    roleId = Byte.parseByte(commande[++pos]);
    if ((roleId > -1) && (getNpc(roleId) != null))
    {
     getNpc(roleId).focus();
     focusNpcId = roleId;
    }
    else
     Log.log("ID 不正确 无法获取NPC 设置焦点");
    update();
    return;

   case 1301: //人物移动到
    Log.log("脚本解析器---- 人物移动到");
    roleId = Byte.parseByte(commande[pos+1]);
    int xp = Integer.parseInt(commande[pos+2]);
    int yp = Integer.parseInt(commande[pos+3]);
    byte frameId = Byte.parseByte(commande[pos+4]);
    byte status = Byte.parseByte(commande[pos+5]);
    actorMovePending = true;
    // With a trailing "并发" token the move does not wait and the line continues to the next
    // keyword; otherwise the line stays pending until the move reports back and update runs.
    if (commande.length > pos + 6)
    {
     boolean concurrent = commande[(pos+6)].equals("并发");
     pos += 6;
     if(concurrent)
     {
      // The NPC must be registered; getNpc returns null otherwise.
      getNpc(roleId).startTimedMove(frameId, xp, yp, status, false);
      break;
     }
    }
    getNpc(roleId).startTimedMove(frameId, xp, yp, status, true);
    return;

   case 1302: //方向移动
    Log.log("脚本解析器---- 方向移动 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    byte steps = Byte.parseByte(commande[pos+3]);
    status = Byte.parseByte(commande[pos+4]);
    // Same waiting rules as 1301, but the move is given as a step count instead of a target.
    actorMovePending = true;
    if (commande.length > pos+5)
    {
     boolean concurrent = commande[pos+5].equals("并发");
     pos += 5;
     if(concurrent)
     {
      getNpc(roleId).moveByDistance(frameId, steps, status, false);
      break;
     }
    }
    getNpc(roleId).moveByDistance(frameId, steps, status, true);
    return;

   case 1303: //队伍移动到
    Log.log("脚本解析器---- 队伍移动到 ");
    xp = Integer.parseInt(commande[pos+1]);
    yp = Integer.parseInt(commande[pos+2]);
    frameId = Byte.parseByte(commande[pos+3]);
    status = Byte.parseByte(commande[pos+4]);
    // Schedules a party move that tick drives; without the "并发" token the line waits until arrival
    // and update.
    if (commande.length > pos+5)
    {
     boolean concurrent = commande[pos+5].equals("并发");
     pos += 5;
     if (concurrent)
     {
      startMove(xp, yp, frameId, status, false);
      break;
     }
    }
    startMove(xp, yp, frameId, status, true);
    return;

   case 1304:
    Log.log("脚本解析器---- NPC 转身 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    // The turn is immediate, so the line normally finishes at once.
    getNpc(roleId).direction = frameId;
    if ((commande.length > pos+3) && (commande[(pos+3)].equals("并发")))
    {
     pos += 3;
     break;
    }
    update();
    return;

   case 1305: //对焦至地图 (瞬时)
    Log.log("脚本解析器---- 对焦至地图 (瞬时) ");
    xp = Integer.parseInt(commande[pos+1]);
    yp = Integer.parseInt(commande[pos+2]);
    // Jumps the view at once and finishes the line.
    gameMap.moveViewTo(true, -1, -1, xp, yp);
    update();
    return;

   case 1306: //镜头移动至地图 (延时)
    Log.log("脚本解析器---- 镜头移动至地图 (延时)");
    xp = Integer.parseInt(commande[pos+1]);
    yp = Integer.parseInt(commande[pos+2]);
    byte speed = Byte.parseByte(commande[pos+3]);
    status = Byte.parseByte(commande[pos+4]);
    // Starts a timed camera pan and leaves the line pending until update is called again.
    gameMap.moveViewTo(false, speed, status, xp, yp);
    return;

   case 1307: //人物归位
    Log.log("脚本解析器---- 人物归位");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    status = Byte.parseByte(commande[pos+3]);
    // Returns the NPC to its earlier place; the line waits unless the "并发" token follows.
    if (getNpc(roleId) != null)
     getNpc(roleId).startRevert(frameId, status);
    actorMovePending = true;
    if ((commande.length > pos + 4) && (commande[(pos+4)].equals("并发")))
    {
     pos += 4;
     break;
    }
    return;
   case 1308: //恢复状态
    Log.log("脚本解析器---- 恢复状态 ");
    roleId = Byte.parseByte(commande[pos+1]);
    // Restores the NPC's earlier status and finishes the line unless the "并发" token chains it on.
    if (getNpc(roleId) != null)
     getNpc(roleId).restoreStatus();
    if ((commande.length > pos+2) && (commande[(pos+2)].equals("并发")))
    {
     pos += 2;
     break;
    }
    update();
    return;
   case 1309: //移除焦点
    Log.log("脚本解析器---- 移除焦点 ");
    roleId = Byte.parseByte(commande[pos+1]);
    if (getNpc(roleId) != null)
    {
     getNpc(roleId).unfocus();
     focusNpcId = -1;
    }
    update();
    return;

   case 1310: //对焦至人物 (瞬时) 
    Log.log("脚本解析器---- 对焦至人物 (瞬时) ");
    roleId = Byte.parseByte(commande[pos+1]);
    Log.log(" NPCID=" + String.valueOf(roleId));
    // Logs whether the NPC is missing before the lookup below, which needs the NPC to be
    // registered.
    Log.log(" NPC=" + (getNpc(roleId) == null));
    xp = getNpc(roleId).posX;
    Log.log(" xp="+String.valueOf(xp));
    yp = getNpc(roleId).posY;
    Log.log(" yp="+String.valueOf(yp));
    gameMap.moveViewTo(true, -1, -1, xp, yp);
    update();
    return;

   case 1311: //镜头移动至人物 (延时) 
    Log.log("脚本解析器---- 镜头移动至人物 (延时) ");
    roleId = Byte.parseByte(commande[pos+1]);
    speed = Byte.parseByte(commande[pos+2]);
    status = Byte.parseByte(commande[pos+3]);
    // Like 1306, but the pan target is the NPC's current position.
    xp = getNpc(roleId).posX;
    yp = getNpc(roleId).posY;
    gameMap.moveViewTo(false, speed, status, xp, yp);
    return;

   case 1312: //隐藏人物
    Log.log("脚本解析器---- 隐藏人物 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    // fadeStyle is set before hide so the disappearance uses the script's style.
    getNpc(roleId).fadeStyle = frameId;
    getNpc(roleId).hide();
    if ((commande.length > pos+3) && (commande[(pos+3)].equals("并发")))
    {
     pos += 3;
     break;
    }
    update();
    return;

   case 1313: //显示人物
    Log.log("脚本解析器---- 显示人物 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    // fadeStyle is set before show so the appearance uses the script's style.
    getNpc(roleId).fadeStyle = frameId;
    getNpc(roleId).show();
    
    if ((commande.length > pos+3) && (commande[(pos+3)].equals("并发")))
    {
     pos += 3;
     break;
    }
    update();
    return;

   case 1314:
    Log.log("脚本解析器---- 人物状态 ");
    roleId = Byte.parseByte(commande[pos+1]);
    Log.log(new StringBuffer("人物ID:").append(roleId).toString());
    frameId = Byte.parseByte(commande[pos+2]);
    Log.log(new StringBuffer("状态:").append(frameId).toString());
    // Sets the NPC's status, passing true as the second argument.
    getNpc(roleId).setStatus(frameId, true);
    if ((commande.length > pos+3) && (commande[(pos+3)].equals("并发")))
    {
     pos += 3;
     break;
    }
    update();
    return;

   case 1315:
    Log.log("脚本解析器---- 记录状态 ");
    roleId = Byte.parseByte(commande[pos+1]);
    Log.log(new StringBuffer("人物ID:").append(roleId).toString());
    // The NPC must be registered; the line finishes at once unless the "并发" token chains it on.
    getNpc(roleId).clearBackFlags();
    if ((commande.length > pos+2) && (commande[(pos+2)].equals("并发")))
    {
     pos += 2;
     break;
    }
    update();
    return;

   case 1316: //人物抖动
    Log.log("脚本解析器---- 人物抖动");
    roleId = Byte.parseByte(commande[pos+1]);
    // A missing or hidden NPC skips the rest of the line instead of shaking.
    if (getNpc(roleId) == null)
    {
     Log.log(new StringBuffer(" 当前NPC:").append(roleId).append(" 不存在,语句错误!").toString());
     update();
     return;
    }
    if (!getNpc(roleId).visible)
    {
     Log.log(new StringBuffer(" 当前NPC:").append(roleId).append(" 状态不可视,语句错误!").toString());
     update();
     return;
    }
    // The two arguments after the NPC id go straight to shake; without the "并发" token the line
    // stays pending until update is called.
    getNpc(roleId).shake(Byte.parseByte(commande[pos+2]), Byte.parseByte(commande[pos+3]));
    if ((commande.length > pos+4) && (commande[(pos+4)].equals("并发")))
    {
     pos += 4;
     break;
    }
    return;
    
   case 1317: //载入人物
    Log.log("脚本解析器---- 载入人物");
    // Eleven string arguments pass straight through for the current map.
    GameResources.addActor(gameMap.mapId, commande[(pos+1)], commande[(pos+2)], commande[(pos+3)], commande[(pos+4)], commande[(pos+5)], commande[(pos+6)], commande[(pos+7)], commande[(pos+8)], commande[(pos+9)], commande[(pos+10)], commande[(pos+11)]);
    update();
    return;

   case 1318: //高度变化
    Log.log("脚本解析器---- 高度变化 ");
    roleId = Byte.parseByte(commande[pos+1]);
    byte frameOffsetY = Byte.parseByte(commande[pos+2]);
    if (getNpc(roleId) != null)
     getNpc(roleId).drawOffsetY = frameOffsetY;
    update();
    return;

   case 1319: //人物瞬移
    Log.log("脚本解析器---- 人物瞬移 ");
    roleId = Byte.parseByte(commande[pos+1]);
    xp = Integer.parseInt(commande[pos+2]);
    yp = Integer.parseInt(commande[pos+3]);
    frameId = Byte.parseByte(commande[pos+4]);
    if (getNpc(roleId) != null)
     getNpc(roleId).pushMove(frameId, xp, yp);
    if ((commande.length > pos+5) && (commande[(pos+5)].equals("并发")))
    {
     pos += 5;
     break;
    }
    update();
    return;

   case 1320: //瞬移归位
    Log.log("脚本解析器---- 瞬移归位 ");
    roleId = Byte.parseByte(commande[pos+1]);
    if (getNpc(roleId) != null)
     getNpc(roleId).popMove();
    update();
    return;

   case 1321: //队伍瞬移
    Log.log("脚本解析器---- 队伍瞬移 ");
    xp = Integer.parseInt(commande[pos+1]);
    yp = Integer.parseInt(commande[pos+2]);
    frameId = Byte.parseByte(commande[pos+3]);
    if ((commande.length > pos+4) && (commande[(pos+4)].equals("并发")))
    {
     pos += 4;
     // Teleports the whole trail; with the marker the line chains on, otherwise moveFormation
     // calls update itself.
     moveFormation(xp, yp, frameId, false);
     break;
    }
    moveFormation(xp, yp, frameId, true);
    return;

   case 1500: //黑屏
    Log.log("脚本解析器---- 黑屏 ");
    // fadeState becomes style+1, so style 2 gives 3; paint resumes the script once the wipe is
    // complete.
    ScreenTransition.fillGrid(true);
    fadeState = (byte)(Byte.parseByte(commande[++pos]) + 1);
    return;

   case 1501: //亮屏
    Log.log("脚本解析器---- 亮屏");
    ScreenTransition.fillGrid(false);
    // Style 2 gives -3, which paint turns back into style |−3+1| = 2.
    fadeState = (byte)(-(Byte.parseByte(commande[++pos]) + 1));
    return;

  case 1504: //等待时间
    Log.log("脚本解析器---- 等待时间");
    waitDuration = Integer.parseInt(commande[++pos]);
    Log.log(new StringBuffer("等待时间为").append(waitDuration).append("秒").toString());
    // Seconds become milliseconds, so "3" waits 3000 ms before tick calls update.
    waitDuration *= 1000L;
    waitStartTime = System.currentTimeMillis();
    waiting = true;
    return;

   case 1505: //跳转语句
    Log.log("脚本解析器---- 跳转语句");
    // Stores target-1 because runEventLine increments afterwards; a target of 5 becomes 4 and then
    // 5.
    linePointer = (byte)(Byte.parseByte(commande[++pos]) - 1);
    update();
    return;

   case 1508:
    // Returns without calling update, so eventReady stays false until something else calls update.
    return;
   case 1509: //隐藏元素
    Log.log("脚本解析器---- 隐藏元素 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    gameMap.setObjectState(roleId, frameId, false);
    update();
    return;

   case 1510: //显示元素
    Log.log("脚本解析器---- 显示元素 ");
    roleId = Byte.parseByte(commande[pos+1]);
    frameId = Byte.parseByte(commande[pos+2]);
    gameMap.setObjectState(roleId, frameId, true);
    update();
    return;

   case 1511: //加入队伍
    Log.log("脚本解析器---- 加入队伍 ");
    roleId = Byte.parseByte(commande[pos+1]);
    byte actorId = Byte.parseByte(commande[pos+2]);
    Npc npc;
    // The joining member copies the NPC's sprite data and stands on the leader's spot; a full
    // team, an occupied slot or a missing NPC each show a label instead, and closing it resumes
    // the script.
    if ((npc = getNpc(actorId)) != null)
    {
     Cursor followerActor = new Cursor(actorId);
     followerActor.posX = actors[0].posX;
     followerActor.posY = actors[0].posY;
     followerActor.direction = actors[0].direction;
     followerActor.singleFrame = npc.singleFrame;
     followerActor.frames = npc.frames;
     followerActor.frameGrid = npc.frameGrid;
     followerActor.setLift(npc.lift);
     if (TeamData.activeCount == 3)
     {
      String label =  "当前队伍已满,无法加入队伍!";
      textBox.screen = instance;
      textBox.showLabel(Fonts.smallFont, -1, 16777215, label);
      textBoxActive = true;
      return;
     }
     if (TeamData.present[roleId])
     {
      String label = "当前位置已有角色,无法加入!";
      textBox.screen = instance;
      textBox.showLabel(Fonts.smallFont, -1, 16777215, label);
      textBoxActive = true;
      return;
     }
     // The original NPC is hidden and the new party member is registered under the same id.
     npc.hide();
     setActor(followerActor, roleId);
     TeamData.addActor(roleId, actorId);
     gameMap.addRenderObject(followerActor);
     addNpc(followerActor);
     update();
     return;
    } 
    String label = new StringBuffer("NPC:").append(actorId).append("不在场景内!").toString();
    textBox.screen = instance;
    textBox.showLabel(Fonts.smallFont, -1, 16777215, label);
    textBoxActive = true;
    return;

   case 1512: //离开队伍
    Log.log("脚本解析器---- 离开队伍 ");
    role = Byte.parseByte(commande[pos+1]);
    // The unit id is read before removeActor runs so the matching NPC can still be hidden and
    // unregistered.
    byte unitId = TeamData.actors[role].unitId;
    Log.log(new StringBuffer(String.valueOf(UnitDataTable.getName(unitId))).append("---- 准备离开队伍").toString());
    TeamData.removeActor(role);
    getNpc(unitId).hide();
    Log.log(new StringBuffer(String.valueOf(UnitDataTable.getName(unitId))).append("---- 隐藏").toString());

    setActor(null, role);
    removeNpc(unitId);
    update();
    return;

   case 1513: //切换场景
    Log.log("脚本解析器---- 切换场景 ");
    // The first argument is the destination map id; the scene id is stored for getSceneId and the
    // third picks the loading screen type.
    roleId = Byte.parseByte(commande[pos+1]);
    sceneId = Byte.parseByte(commande[pos+2]);
    byte loadingType = Byte.parseByte(commande[pos+3]);
    Log.log(new StringBuffer("******************** 前往地图ID:").append(roleId).append("  loading 使用 ").append(loadingType).append(" 号类型!").toString());
    LoadingScreen.setStage(loadingType, false);
    // No update here; the screen switch takes over from this line.
    GameCanvas.getInstance().switchScreen((byte)2, 0, roleId);
    return;

   case 1514: //结束本句
    Log.log("脚本解析器---- 结束本句");
    update();
    return;
   case 1515: //结束脚本
    Log.log("脚本解析器---- 结束脚本");
    // Sets the last index; runEventLine's increment then passes the end, so the next tick ends the
    // event.
    linePointer = (short)(eventLines.length - 1);
    update();
    return;

   case 1516: //抖屏
    Log.log("脚本解析器---- 抖屏");
    // The shake lasts as long as the wait timer, because update stops both.
    shakeMode = Byte.parseByte(commande[pos+1]);
    waitDuration = Integer.parseInt(commande[pos+2]);
    Log.log(new StringBuffer("等待时间为").append(waitDuration).append("秒").toString());
    waitDuration *= 1000L;
    waitStartTime = System.currentTimeMillis();
    waiting = true;
    return;

   case 1518: //播放CG
    Log.log("脚本解析器---- 播放CG");
    String cgSource = commande[pos+1];
    int cgTextColor = 16777215;
    short cgX = Short.parseShort(commande[pos+2]);
    short cgY = Short.parseShort(commande[pos+3]);
    byte cgSeconds = Byte.parseByte(commande[pos+4]);
    short cgClipTop = 0;
    String[] cgPhrases = null;
    // The color, clip top and captions are optional; without them the text color stays 16777215
    // and no captions are passed.
    if (commande.length > pos+5)
    {
     cgTextColor = GameDataTable.getColorOfChar(commande[pos+5].charAt(0));
     Log.log(new StringBuffer("color=").append(cgTextColor).toString());
     cgClipTop = Short.parseShort(commande[pos+6]);
     Log.log(new StringBuffer("height=").append(cgClipTop).toString());
     cgPhrases = new String[commande.length - (pos += 7)];
     for (byte i = 0; i < cgPhrases.length; i++)
     {
      cgPhrases[i] = commande[pos];
      Log.log(cgPhrases[i]);
      pos++;
     }
    }
    cgPlayer.setup(cgSource, cgX, cgY, cgSeconds, cgTextColor, cgClipTop, cgPhrases);
    // Switches to the CG scene and leaves the line pending.
    changeSubState(5);
    return;
   case 1519: //绘制图片
    Log.log("脚本解析器---- 绘制图片");
    return;
  
   case 1520: //存储游戏
    Log.log("脚本解析器---- 存储游戏");
    SaveMenu.setSimpleMode(false);
    SaveMenu.setScreen((byte)2);
    // The save menu overlay stays up until update closes it.
    saveScreenActive = true;
    return;
   case 1521:
    GameCanvas.getInstance().switchScreen((byte)0, 16, -1);
    return;

   case 1523: //内嵌游戏
    Log.log("脚本解析器---- 内嵌游戏");
    // Id 4 matches no case in switchState, so only the loading screen and resource request happen.
    switchState(4, -1);
    return;

   case 1530: //正式开场
    Log.log("脚本解析器---- 正式开场");
    GameMap.startScene();
    update();
    return;

   case 1600: //战斗
    Log.log("脚本解析器---- 战斗 ");
    gameMap.requestTransition();
    String[][] dialogs = null;
    byte dialogIndex = Byte.parseByte(commande[pos+1]);
    EPlayer enemy1 = null;
    EPlayer enemy2 = null;
    EPlayer enemy3 = null;
    byte enemyId = Byte.parseByte(commande[pos+2]);
    // Each enemy level is the leader's level plus an offset, for example 10 plus -2 gives 8; an id
    // of -1 leaves that slot empty.
    byte enemyLevel = (byte)(TeamData.actors[0].level + Byte.parseByte(commande[pos+3]));
    if (enemyId > -1)
    {
     enemy1 = new EPlayer(enemyId, enemyLevel, null);
     enemy1.markDirty();
    }
    enemyId = Byte.parseByte(commande[pos+4]);
    enemyLevel = (byte)(TeamData.actors[0].level + Byte.parseByte(commande[pos+5]));
    if (enemyId > -1)
    {
     enemy2 = new EPlayer(enemyId, enemyLevel, null);
     enemy2.markDirty();
    }
    enemyId = Byte.parseByte(commande[pos+6]);
    enemyLevel = (byte)(TeamData.actors[0].level + Byte.parseByte(commande[pos+7]));
    if (enemyId > -1)
    {
     enemy3 = new EPlayer(enemyId, enemyLevel, null);
     enemy3.markDirty();
    }
    // String.valueOf on the null start gives "null", so the log text begins with that word.
    String enemyInfo = null;
    if (enemy1 != null)
     enemyInfo = new StringBuffer(String.valueOf(enemyInfo)).append("ID1=").append(enemy1.unitId).append(" Lv1=").append(enemy1.level).toString();
    if (enemy2 != null)
     enemyInfo = new StringBuffer(String.valueOf(enemyInfo)).append(" ID2=").append(enemy2.unitId).append(" Lv2=").append(enemy2.level).toString();
    if (enemy3 != null)
     enemyInfo = new StringBuffer(String.valueOf(enemyInfo)).append(" ID3=").append(enemy3.unitId).append(" Lv3=").append(enemy3.level).toString();
    Log.log(enemyInfo);
    // A dialog index of -1 starts the battle without dialog.
    if (dialogIndex > -1)
    {
     dialogs = eventBranches[dialogIndex];
     Log.log(dialogs[0][1]);
    }
    // Sets up the battle and requests its resources; the line stays pending until update is called
    // again.
    instance.startBattle(true, dialogs, enemy1, enemy2, enemy3);
    ResourceLoader.request((byte)2, 0);
    return;

   case 1601: //战斗胜利
    Log.log("脚本解析器---- 战斗胜利 ");
    // Continues the line only after a won battle; otherwise the rest is skipped.
    if (battleWon) break;
    update();
    return;
   case 1602: //战斗失败
    Log.log("脚本解析器---- 战斗失败 ");
    // Continues the line only after a lost battle.
    if (!battleWon) break;
    update();
    return;
   case 2005: //人物志
    Log.log("脚本解析器---- 人物志 ");
    ScreenTransition.startIntro(commande[pos+1]);
    // The intro overlay stays up until update closes it.
    portraitActive = true;
    return;
   case 2006: //荧幕效果
    Log.log("脚本解析器---- 荧幕效果 ");
    boolean fadeIn = commande[pos+1].equals("1");
    // "1" selects the fade-in form; the line stays pending until update is called again.
    ScreenTransition.startTransition(fadeIn);
    return;
   default:
    // Only the keyword token is consumed, so any arguments it had are then read as keywords one by
    // one.
    Log.log("脚本解析器---- 无法识别的语句");
    break;
  }

  // Chains to the next keyword of the same line; with tokens [x, "k1", a, b, "k2", c], k1 leaves
  // pos at 3, so pos becomes 4 and "k2" runs, and the line ends with update when no tokens remain.
  if (pos < commande.length - 1)
   executeScriptLine(ScriptKeywords.lookupKeyword(commande[++pos]), pos, commande);
  else
   update();
 }

 public static final void setSelectedOption(byte optionId)
 {
  selectedOption = optionId;
 }

 /**
  * Stores the target and clears the direction lock; tick then steps the party each frame until
  * checkMoveArrived reports arrival.
  */
 private void startMove(int targetX, int targetY, byte moveType, byte finalDirection, boolean waits)
 {
  moveTargetX = targetX;
  moveTargetY = targetY;      
  this.moveType = moveType;
  moveFinalDirection = finalDirection;
  moveDirectionLocked = -1;
  moveScheduled = true;
  moveWaits = waits;
 }
  
 /**
  * Walks one axis to completion, then the other, so the party moves in an L shape with at most one
  * step per tick.
  */
 private boolean checkMoveArrived()    // 人物群移动到坐标 move party to x,y
 {
  boolean result = false, third = false;
  
  switch(moveType)
  {
   case 4:
   result = checkReachedY();
   if (result)
   {
    // Directions 0 and 1 are the y axis, so the lock is cleared before the x axis picks its own
    // direction.
    if (moveDirectionLocked < 2) //0 || 1
     moveDirectionLocked = -1;
    third = checkReachedX();
   }
   break;
   default:
   result = checkReachedX();
   if (result)
   {
    // Directions 2 and 3 are the x axis, so the lock is cleared before the y axis starts.
    if (moveDirectionLocked > 1)
     moveDirectionLocked = -1;
    third = checkReachedY();
   }
   break;
  }
  if ((result) && (third))
   return true;
  return false;
 }
  
 /**
  * Returns true once the leader matches the target x or has stepped past it; from x 10 to 15 with
  * speed 4 the leader reaches 14, then 18, where the direction flips against the lock and the axis
  * counts as done at 18.
  */
 private boolean checkReachedX()      // 判断 x坐标是否到达
 {
  if (actorPositions[0].x < moveTargetX)
  {
   moveDirection = 3;
  }
  else if (actorPositions[0].x > moveTargetX)
  {
   moveDirection = 2;

  }
  else
  {
   return true;
  }

  if (moveDirectionLocked < 0)
  {
   moveDirectionLocked = moveDirection;
  }
  else if (moveDirectionLocked != moveDirection)
   return true;

  moveParty(moveDirection);
  return false;
 }
  
 /**
  * Same rule as checkReachedX for y, with 0 for increasing and 1 for decreasing y.
  */
 private boolean checkReachedY()    // 判断 y坐标是否到达
 {
  if( actorPositions[0].y < moveTargetY )
  {
   moveDirection = 0;
  }
  else if( actorPositions[0].y > moveTargetY )
  {
   moveDirection = 1;
  }
  else
  {
   return true;
  }
  if( moveDirectionLocked < 0 )
  {
   moveDirectionLocked = moveDirection;
  }
  else if( moveDirectionLocked != moveDirection )
  {
    return true;
  }
  moveParty(moveDirection);
  return false;
 }
  
 private void moveParty(byte moveDirection) // 队伍向指定方向前进一步, 方向不同时只转身
 {
  // Resets the actors' status before each step or turn.
  stopActors();
  if (moveDirection != actors[0].direction)
  {
   actors[0].direction = moveDirection;
   actorPositions[0].direction = moveDirection;
   actors[0].updatePointer();
  } else {
   // Each node takes over the next node's position, so the trail slides toward the tail and the
   // head's old position is discarded; the loop ends with currentLinkNode on the tail, where the
   // leader is.
   MoveState currentNode = linkChain.head;
   while (true)
   {
    currentLinkNode = currentNode;
    if (currentLinkNode.next == null)
     break;
    currentLinkNode.direction = currentLinkNode.next.direction;
    currentLinkNode.x = currentLinkNode.next.x;
    currentLinkNode.y = currentLinkNode.next.y;
    currentNode = currentLinkNode.next;
   }   //(end while)
   // Only the leader node moves by the leader's speed; the view scrolls using the coordinate
   // before the step.
   byte step = actors[0].speed;
   switch (moveDirection)
   {
    case 0:
     gameMap.scrollView((byte)0, currentLinkNode.y, step);
     currentLinkNode.y += step;
     break;
    case 1:
     gameMap.scrollView((byte)1, currentLinkNode.y, step);
     currentLinkNode.y -= step;
     break;
    case 2:
     gameMap.scrollView((byte)2, currentLinkNode.x, step);
     currentLinkNode.x -= step;
     break;
    case 3:
     gameMap.scrollView((byte)3, currentLinkNode.x, step);
     currentLinkNode.x += step;
     break;
   } //end switch

   // Copies the updated trail nodes back into the actors so followers land on the leader's earlier
   // spots.
   for (int i = actorPositions.length-1; i >= 0; i--)
   {
    if (actors[i] != null)
    {
     actors[i].direction = (byte)actorPositions[i].direction;
     actors[i].posX = actorPositions[i].x;
     actors[i].posY = actorPositions[i].y;
     actors[i].updatePointer();
    }
   }
  } //end if
 }
 
 /**
  * Teleports the party: every trail node takes the target, so all members stand on one spot facing
  * one way; with waits the line finishes here through update.
  */
 private void moveFormation(int targetX, int targetY, byte direction, boolean waits) // 人物群移动到坐标X move partyX
 {
  currentLinkNode = linkChain.head;
  do {
   currentLinkNode.setState(direction, targetX, targetY);
   currentLinkNode = currentLinkNode.next;
  } while (currentLinkNode != null);

  for (int idx = 0; idx < actorPositions.length; idx++) {
   if (actors[idx] != null) {
    actors[idx].setMotion((byte)actorPositions[idx].direction, actorPositions[idx].x, actorPositions[idx].y);
    actors[idx].posX = actorPositions[idx].x;
    actors[idx].updatePointer();
   }
  }

  if (waits)
  {
       Log.log("iam here needfinishcallback");
   update();
  }
 }
 public final void startBattle(boolean isEvent, String[][] dialog, EPlayer enemy1, EPlayer enemy2, EPlayer enemy3)
 {
  // Cleared before the battle starts so 1601 and 1602 read this fight's result.
  battleWon = false;
  battle.loadScripts(isEvent, dialog);
  battle.setEnemies(enemy1, enemy2, enemy3);
 }

 public final void setShopMode(boolean isShopping, int shopId)
 {
  // The arguments go to setMode in the reverse order, shop id first.
  shop.setMode(shopId, isShopping);
 }
 
 public static byte getSceneId()
 {
  return instance.sceneId;
 }
 
 /**
  * Writes one map-id byte and one int; x and y must fit 15 bits (0..32767), or their bits spill
  * into each other.
  */
 public static String saveGame(DataOutputStream file)
  throws IOException
 {
  file.writeByte(instance.gameMap.mapId);
  byte direction = instance.actors[0].direction;
  // Layout is direction<<30 | x<<15 | y, for example direction 1, x 100, y 50 gives 1<<30 +
  // 100*32768 + 50; directions 2 and 3 set the sign bit.
  file.writeInt((direction << 15 | instance.actors[0].posX) << 15 | instance.actors[0].posY); // 方向与两个15位坐标打包成1个int
  Log.log(" Game has been saved!");

  String text = "";
  // The returned slot label is the first four characters plus an ellipsis when the map name is
  // longer, or the name plus a space otherwise.
  if (instance.gameMap.mapName.length() > 4)
   text = new StringBuffer(text).append(instance.gameMap.mapName.substring(0, 4)).append("…").toString();
  else
   text = new StringBuffer(text).append(instance.gameMap.mapName).append(" ").toString();

  return text;
 }

 /**
  * Only fills TeamData; setActorsPos applies the saved position later because ready is set.
  */
 public static void loadGame(DataInputStream loads)
  throws IOException
 {
  TeamData.ready = true;
  TeamData.mapId = loads.readByte(); // => 读取1个byte => (1字节)
  int packedActor = loads.readInt(); // => 读取1个int => (4字节)
  // The unsigned shift keeps the top two bits as 0..3 even when the sign bit was set.
  TeamData.savedDirection = (byte)(packedActor >>> 30); // 最高2位为方向
  TeamData.savedX = packedActor >>> 15 & 0x7fff; // 中间15位为 x 座标
  TeamData.savedY = packedActor & 0x7fff; // 最低15位为 y 座标

  Log.log(" Game has been loaded !");
 }
}
