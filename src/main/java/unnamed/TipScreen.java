/*
 * Shows a single reusable tip scene: a background image plus either a timed pause or a block of
 * text scrolling upward. setup must run before enter and paint; null lines selects timed mode,
 * which lasts durationSec seconds from the first paint. Otherwise the text starts below the screen
 * bottom, rises one pixel per tick, and closes once it has scrolled fully past clipTop, or earlier
 * on the right soft key. Closing resets the game sub-state and resumes the script, so the caller
 * must set game first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TipScreen extends BaseScene {
    private static TipScreen instance;
    private String bgName;
    private int textColor;
    private int imageX;
    private int imageY;
    private int clipTop;
    private byte durationSec = -1;
    /**
     * -1 means not painted yet; paint records the real start time.
     */
    private long startTime = -1;
    private String[] lines;
    private short textHeight;
    private short scrollY;
    private boolean timed;
    public Game game;

    private TipScreen() {
    }

    public static TipScreen getInstance() {
        if (instance == null)
            instance = new TipScreen();
        return instance;
    }

    public final void setup(String bgName, int imageX, int imageY,
            byte durationSec, int textColor, int clipTop, String[] lines) {
        this.bgName = bgName;
        this.imageX = imageX;
        this.imageY = imageY;
        startTime = -1;
        this.durationSec = durationSec;
        this.textColor = textColor;
        this.clipTop = clipTop;
        if (lines == null) {
            timed = true;
            return;
        }
        this.lines = lines;
        // Each line takes the large font height plus a 4-pixel gap; 5 lines at height 16 give 100.
        textHeight = (short) (lines.length * (Fonts.largeFontHeight + 4));
        scrollY = GameConfig.screenHeight;
        Log.log("txts.length * (DEF.FONT_BIG_HEI + 4)="
                + (lines.length * (Fonts.largeFontHeight + 4)));
        timed = false;
    }

    public final void keyPressed(int key) {
        // Skipping is possible only for scrolling text, never in timed mode.
        if (!timed && key == GameConfig.softRightKey)
            close();
    }

    private void close() {
        game.changeSubState(0);
        Game.resumeScript();
    }

    public final void enter() {
        handleAction(-1);
    }

    public final void handleAction(int timer) {
        // The literal "null" name means no background is loaded.
        if (!bgName.equals("null"))
            GameResources.loadCgRes(bgName);
    }

    public final void keyReleased(int keyCode) {
    }

    public final void leave() {
        GameResources.releaseCgRes();
        lines = null;
    }

    public final void paint(Graphics g) {
        // Timing starts at the first paint, so time spent loading the background is not counted.
        if (startTime == -1)
            startTime = System.currentTimeMillis();
        ScreenTransition.drawTransformedImage(GameResources.cgImage, g, imageX,
                imageY, 0, 0);
        if (lines != null) {
            g.setClip(0, clipTop, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenTransition.drawTextLines(g, false, textColor,
                    GameConfig.centerX, scrollY,
                    Graphics.TOP | Graphics.HCENTER, 4, lines, 0);
            ScreenTransition.drawButtonLabel(g, 16777215, (byte) 4, 4,
                    GameConfig.screenWidth - 4,
                    GameConfig.screenHeight - 4);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void tick() {
        if (timed) {
            // With durationSec 3 the scene closes once more than 3000 ms have passed.
            if (System.currentTimeMillis() - startTime > durationSec * 1000)
                close();
        } else if (--scrollY <= clipTop - textHeight)
            close();
    }
}
