/*
 * Runs the in-game system menu as one scene whose byte `state` picks the screen: 0 is a left/right
 * carousel of items, 1 hands input and drawing to a `SaveMenu`, 2 toggles music, 4 and 8 show
 * scrollable text lists, and 16 asks to exit and then shows a closing image. `keyPressed`, `paint`
 * and `tick` each dispatch on that same `state`, so a key handler changes screens just by
 * assigning it. `handleAction` must run before states 1 or 16 are used, because it creates the
 * `SaveMenu` and loads the closing image that `leave` later drops. The static `scrollY` is shared
 * by `drawList` and `scrollList` across both text lists.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SettingsMenu extends BaseScene {

    /**
     * Set only in `handleAction`; states 1 and the `tick` call use it, so they depend on that call
     * having happened.
     */
    private static SaveMenu saveMenu;
    /**
     * Latest constructed menu, used by the static `showMainMenu`; it stays null until a
     * constructor has run.
     */
    private static SettingsMenu instance;
    private static ScreenOffset screenOffset;

    /**
     * Index into `itemIds`, not an item id; it wraps within 0 to `itemIds.length - 1`.
     */
    private byte cursor = 0;
    /**
     * Screen selector with values 0, 1, 2, 4, 8 and 16; the constructor overwrites this default
     * with its `mode` argument.
     */
    private byte state = 2;
    // menu item ids in the order the cursor walks through them
    private byte[] itemIds;
    private static String[] labels = {"音效开关", "帮助", "关于", "确定退出游戏?", "打开", "关闭"};

    /**
     * Holds a copy of `MusicPlayer.paused`, so true means music will be stopped when confirmed,
     * and the screen shows `labels[5]` for it.
     */
    private boolean soundOn;
    /**
     * Horizontal wobble of the sound screen's arrows, 0 or 10 pixels, recomputed every paint.
     */
    private byte shakeOffset;
    /**
     * Step of the exit screen: 0 is the question, 1 the closing image; `enter` resets it to 0.
     */
    private byte subState;
    private Image lastImage;
    /**
     * Result of the last `platformRequest` call; when true the game quits right after the request.
     */
    public static boolean requested = false;

    /**
     * Vertical text offset for the lists, always zero or negative and changed in steps of
     * `scrollStep` so scrolling up lands exactly back on 0.
     */
    private static short scrollY = 0;
    private static byte itemSpacing = 4;
    private static byte scrollStep = 22;
    /**
     * Height of the clipped text area below the title, which is 64 pixels shorter than the screen.
     */
    private static short viewHeight = (short) (GameConfig.screenHeight - 64);
    private byte arrowOffset;

    public SettingsMenu(int mode) {
        // Builds ids {0,1,6,2,3,4,5}; the carousel shows them in this order, and `keyPressed` maps
        // each id to its action.
        byte[] ids = new byte[7];
        ids[1] = 1;
        ids[2] = 6;
        ids[3] = 2;
        ids[4] = 3;
        ids[5] = 4;
        ids[6] = 5;
        this.itemIds = ids;
        String[] buttonTexts = {"确定", "返回", "打开", "关闭", "退出"};
        this.soundOn = MusicPlayer.paused;
        this.shakeOffset = 0;
        this.subState = 0;
        instance = this;
        screenOffset = ScreenOffset.getInstance();
        // Caller chooses the starting screen, for example 0 for the carousel or 2 for the sound
        // toggle.
        this.state = (byte) mode;
        TeamData.load();
        Inventory.init();
    }

    public final void keyPressed(int key) {
        switch (this.state) {
            case 0:
                if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
                    // Pre-decrement then wrap: at cursor 0 it becomes -1, which fails the test, so
                    // it jumps to 6, the last of seven items.
                    this.cursor = (--this.cursor > -1) ? this.cursor : (byte) (this.itemIds.length - 1);
                }
                if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
                    // At cursor 6 it becomes 7, which is not below the length 7, so it wraps to 0.
                    this.cursor = (++this.cursor < this.itemIds.length) ? this.cursor : 0;
                }
                // Only fire, the left soft key or key code 53 (the '5' key) activate the item;
                // arrows alone just move the cursor.
                if (key != GameConfig.fireKey && key != GameConfig.softLeftKey && key != 53) {
                    return;
                }
                switch (this.itemIds[this.cursor]) {
                    case 0:
                        startGame();
                        return;
                    case 1:
                        this.state = 1;
                        return;
                    case 2:
                        this.state = 2;
                        // Reloads the flag so a toggle left unconfirmed earlier is discarded.
                        this.soundOn = MusicPlayer.paused;
                        return;
                    case 3:
                        this.state = 8;
                        // Both text lists share `scrollY`, so it is zeroed on entry to start each
                        // list at its top.
                        scrollY = 0;
                        return;
                    case 4:
                        this.state = 4;
                        scrollY = 0;
                        return;
                    case 5:
                        this.state = 16;
                        return;
                    case 6:
                        try {
                            // MIDP returns true from `platformRequest` when the MIDlet must exit
                            // before the request can be served, and the game quits in that case.
                            requested = ((MIDlet) TheInnOfJustice.getInstance()).platformRequest("http://portal.example/go/more");
                            if (requested) {
                                TheInnOfJustice.quit();
                                return;
                            }
                            return;
                        } catch (ConnectionNotFoundException e) {
                            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
                            Log.log("@<com.synolix.engine.focus.impl.SysMenu.keypressed>");
                            e.printStackTrace();
                            Log.newLine();
                            return;
                        }
                    default:
                        return;
                }
            case 1:
                saveMenu.onKey(key);
                return;
            case 2:
                // Any horizontal key flips the pending value only; nothing reaches `MusicPlayer`
                // until it is confirmed.
                if (key == GameConfig.leftKey || key == GameConfig.rightKey || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
                    this.soundOn = !this.soundOn;
                    return;
                }
                // Right soft key backs out without applying the pending value.
                if (key == GameConfig.softRightKey) {
                    this.state = 0;
                    return;
                }
                if (key == GameConfig.softLeftKey || key == Canvas.KEY_NUM5 || key == GameConfig.fireKey) {
                    // Confirming writes the flag back and starts or stops playback to match.
                    MusicPlayer.paused = this.soundOn;
                    if (MusicPlayer.paused) {
                        MusicPlayer.stop();
                    } else {
                        MusicPlayer.play();
                    }
                    this.state = 0;
                    return;
                }
                return;
            case 4:
            case 8:
                // Scrolls first, so a key that is both a scroll key and the back key would still
                // move the text before leaving.
                scrollList(key, this.state);
                if (key == GameConfig.softRightKey) {
                    this.state = 0;
                    return;
                }
                return;
            case 16:
                // exit confirmation first, then the closing screen
                switch (this.subState) {
                    case 0:
                        if (key == GameConfig.softRightKey) {
                            this.state = 0;
                            return;
                        } else if (key == GameConfig.softLeftKey) {
                            this.subState = (byte) 1;
                            return;
                        } else {
                            return;
                        }
                    case 1:
                        // On the closing image, the right soft key quits directly, while the left
                        // one tries the platform request first.
                        if (key == GameConfig.softRightKey) {
                            TheInnOfJustice.quit();
                            return;
                        } else if (key == GameConfig.softLeftKey) {
                            try {
                                // The flag is set before the request and the call's result is not
                                // stored, so quitting follows whenever the request returns without
                                // throwing.
                                requested = true;
                                ((MIDlet) TheInnOfJustice.getInstance()).platformRequest("http://portal.example/go/more");
                                if (requested) {
                                    TheInnOfJustice.quit();
                                    return;
                                }
                                return;
                            } catch (ConnectionNotFoundException e2) {
                                Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e2).toString());
                                Log.log("@<com.synolix.engine.focus.impl.SysMenu.keypressed>");
                                e2.printStackTrace();
                                Log.newLine();
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void keyReleased(int key) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void paint(Graphics g) {
        // Restores the full-screen clip, since `drawList` narrows it while drawing text.
        setClipToScreen(g);
        switch (this.state) {
            case 0:
                ScreenTransition.drawTransformedImage(GameResources.sysmenuBack, g, GameConfig.centerX, GameConfig.centerY, 3, 0);
                ScreenTransition.drawTransformedImage(GameResources.sysmenuButtons[this.itemIds[this.cursor]], g, GameConfig.centerX, ((GameConfig.screenHeight * 3) / 4) + 20, 3, 0);
                // Toggles every 10 frames: frame counts 0 to 9 modulo 20 give 10, and 10 to 19
                // give 20, so the arrows bounce outward.
                this.arrowOffset = (byte) ((GameCanvas.frameCounter % 20 > 9) ? 20 : 10);
                ScreenTransition.drawTransformedImage(GameResources.sysmenuArrow, g, (GameConfig.screenWidth / 4) - this.arrowOffset, ((GameConfig.screenHeight * 3) / 4) + 20, 10, 0);
                ScreenTransition.drawTransformedImage(GameResources.sysmenuArrow, g, ((GameConfig.screenWidth * 3) / 4) + this.arrowOffset, ((GameConfig.screenHeight * 3) / 4) + 20, 6, 2);
                break;
            case 1:
                saveMenu.paint(g);
                return;
            case 2:
                drawSettings(g);
                return;
            case 4:
            case 8:
                drawList(g, this.state);
                return;
            case 16:
                switch (this.subState) {
                    case 0:
                        g.setColor(16764006);
                        g.setFont(Fonts.smallFont);
                        // Anchor 17 is `HCENTER|TOP`, so the question is centred at one third of
                        // the screen height.
                        g.drawString(labels[3], GameConfig.centerX, GameConfig.screenHeight / 3, 17);
                        // Both subStates fall through to the soft-key labels below; any other
                        // subState draws nothing.
                        break;
                    case 1:
                        g.drawImage(this.lastImage, GameConfig.centerX, GameConfig.centerY, 3);
                        break;
                    default:
                        return;
                }
                ScreenTransition.drawButtonLabel(g, 16764006, (byte) 0, 4, GameConfig.screenWidth - 4, GameConfig.screenHeight - 4);
                ScreenTransition.drawButtonLabel(g, 16764006, (byte) 1, 4, GameConfig.screenWidth - 4, GameConfig.screenHeight - 4);
                return;
            default:
                return;
        }
    }

    /**
     * Only the save screen needs per-frame updates; every other state is driven purely by keys and
     * paint.
     */
    public final void tick() {
        switch (this.state) {
            case 0:
                return;
            case 1:
                saveMenu.update();
                return;
            default:
                return;
        }
    }

    /**
     * Reloads caches, then unlocks team data and sets the loading stage before switching to screen
     * 2 with the saved map id.
     */
    private static void startGame() {
        GameResources.reloadCaches();
        TeamData.unlock();
        LoadingScreen.setStage((byte) 0, false);
        GameCanvas.getInstance().switchScreen((byte) 2, 0, TeamData.mapId);
    }

    public final void enter() {
        // Each time the scene is entered, the exit flow restarts at the question rather than the
        // closing image.
        this.subState = 0;
    }

    /**
     * Frees the menu images and resets to the carousel's first item, so `handleAction` must run
     * again before the save screen or closing image can be shown.
     */
    public final void leave() {
        GameResources.releaseSysmenuRes();
        this.lastImage = null;
        this.state = 0;
        this.cursor = 0;
    }

    public final void handleAction(int action) {
        // Loads the menu images, then prepares the shared `SaveMenu` in screen 0 and simple mode
        // before loading the closing image.
        GameResources.loadSysmenuRes();
        saveMenu = SaveMenu.getInstance();
        SaveMenu.setScreen((byte) 0);
        SaveMenu.setSimpleMode(true);
        saveMenu.init();
        try {
            this.lastImage = GameResources.createImage("/g/last.png");
        } catch (IOException e) {
            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            e.printStackTrace();
            Log.newLine();
            Alert alert = new Alert("出现错误!", e.toString(), null, AlertType.ERROR);
            // -2 is `Alert.FOREVER`, so the error stays up until the user dismisses it.
            alert.setTimeout(-2);
            TheInnOfJustice.getDisplay().setCurrent(alert);
        }
    }

    public static void showMainMenu() {
        // Throws if no `SettingsMenu` has been constructed yet, since `instance` would be null.
        instance.state = 0;
    }

    public static void launchGame() {
        startGame();
    }

    private void drawSettings(Graphics g) {
        UiRenderer.drawFrame(g, screenOffset.offsetX + 28, screenOffset.offsetY + 42, 120, 120);
        String[] texts = labels;
        int frameColor = UiRenderer.textFrame;
        int frameX = screenOffset.offsetX + 28;
        int frameY = screenOffset.offsetY + 42;
        UiRenderer.drawCenteredText(g, texts[0], frameColor, frameX, frameY, 120, 40);
        // Toggles every 5 frames: frame counts 0 to 4 modulo 10 give 0 and 5 to 9 give 10, and the
        // two arrows move apart by that amount.
        this.shakeOffset = (byte) ((GameCanvas.frameCounter % 10 > 4) ? 10 : 0);
        Image leftArrow = GameResources.arrowImage;
        // Arrows sit 40 pixels inside each edge of the 120-pixel frame, and the value text sits at
        // its middle, 60 pixels in.
        int leftArrowX = (screenOffset.offsetX + 28 + 40) - this.shakeOffset;
        int leftArrowY = screenOffset.offsetY + 42 + 53;
        ScreenTransition.drawTransformedImage(leftArrow, g, leftArrowX, leftArrowY, 24, 0);
        Image rightArrow = GameResources.arrowImage;
        int rightArrowX = ((screenOffset.offsetX + 28) + 120) - 40 + this.shakeOffset;
        int rightArrowY = screenOffset.offsetY + 42 + 53;
        ScreenTransition.drawTransformedImage(rightArrow, g, rightArrowX, rightArrowY, 0, 2);
        g.drawString(this.soundOn ? labels[5] : labels[4], screenOffset.offsetX + 28 + 60, screenOffset.offsetY + 42 + 50, 17);
        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame, (byte) 0, screenOffset.offsetX + 28 + 4, ((screenOffset.offsetX + 28) + 120) - 4, ((screenOffset.offsetY + 42) + 120) - 4);
        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame, (byte) 1, screenOffset.offsetX + 28 + 4, ((screenOffset.offsetX + 28) + 120) - 4, ((screenOffset.offsetY + 42) + 120) - 4);
    }

    /**
     * Modes other than 4 or 8 draw a black screen with a null title and no text lines.
     */
    public static void drawList(Graphics g, byte mode) {
        String[] lines = (String[]) null;
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        String title = null;
        switch (mode) {
            case 4:
                title = labels[2];
                lines = GameResources.aboutTexts;
                break;
            case 8:
                title = labels[1];
                lines = GameResources.helpTexts;
                break;
        }
        g.setColor(16764006);
        g.setFont(Fonts.smallFont);
        // Anchor 33 is `HCENTER|BOTTOM`, so the title ends at y=30, just above the text area
        // starting at 34.
        g.drawString(title, GameConfig.centerX, 30, 33);
        // Limits text to the band from y=34 down `viewHeight` pixels, so scrolled lines don't
        // cover the title or soft-key label.
        g.setClip(0, 34, GameConfig.screenWidth, viewHeight);
        if (lines != null) {
            // Adding the non-positive `scrollY` to the top edge shifts the whole text block upward
            // as the user scrolls.
            ScreenTransition.drawTextLines(g, false, 16764006, 4, scrollY + 34, 0, 4, lines, 0);
        }
        // Clip is reset before the back label, which lies outside the text band.
        setClipToScreen(g);
        ScreenTransition.drawButtonLabel(g, 16764006, (byte) 1, 4, GameConfig.screenWidth - 4, GameConfig.screenHeight - 4);
    }

    public static void resetScroll() {
        scrollY = 0;
    }

    public static void scrollList(int key, byte mode) {
        String[] lines = (String[]) null;
        switch (mode) {
            case 4:
                lines = GameResources.aboutTexts;
                break;
            case 8:
                lines = GameResources.helpTexts;
                break;
        }
        if (lines == null) {
            return;
        }
        // scroll down only while text remains below the view, up only back to the top
        if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
            // Content height is (font height + 4) × line count. For example, with 12-pixel lines,
            // 30 lines give 480; with `viewHeight` 256 scrolling continues from 0 through -220
            // (480 − 220 = 260 > 256) to -242, then stops since 238 fits.
            if (((Fonts.smallFontHeight + itemSpacing) * lines.length) + scrollY > viewHeight) {
                scrollY = (short) (scrollY - scrollStep);
            }
        } else if ((key == GameConfig.upKey || key == Canvas.KEY_NUM2) && scrollY < 0) {
            scrollY = (short) (scrollY + scrollStep);
        }
    }
}
