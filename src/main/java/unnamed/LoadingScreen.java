/*
 * Runs a loading scene as a singleton. setStage picks the animation stage and where to go
 * afterwards, enter loads that stage's images, tick moves a short scripted animation along, and
 * paint draws it with a bouncing progress bar and rotating tip text. Stage 1 scrolls tomb and tree
 * images past the wolfRunFrames sprite, which then switches to wolfHowlFrames. Stage 2 moves
 * bodyImage across riverImage between cycling stoneFrames. Stage 0 draws no scene. Stages 0 and 2
 * finish only once ResourceLoader.isLoading() returns true and the animation reaches its ready
 * point, then finishLoading hands control back; leave drops every image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen
extends BaseScene {
    private static LoadingScreen instance;
    /**
     * Chooses the exit in finishLoading: true restores the game state, false restores the canvas
     * screen.
     */
    private static boolean returnToGame = false;
    public static Image backImage;
    public static Image tombsImage;
    public static Image tombBrightImage;
    public static Image treeImage;
    public static Image grassImage;
    public static Image[] wolfRunFrames;
    public static Image[] wolfHowlFrames;
    public static Image riverImage;
    public static Image bodyImage;
    public static Image[] stoneFrames;
    /**
     * Static so setStage can set it before the instance exists; -1 asks handleAction to pick a
     * stage at random.
     */
    private static byte stage = 0;
    private byte tipIndex;
    /**
     * -1 until the first paint, which starts the tip timer.
     */
    private long lastTipTime;
    private byte tipInterval;
    /**
     * Animation step within the stage: -1 after loading, 0 while waiting for the loader, 1 during
     * the closing animation.
     */
    private byte phase;
    /**
     * Gate for finishLoading, set either by the tip timer or by the end of the stage 2 walk.
     */
    private boolean ready;
    private short bgOffset;
    /**
     * Stage 1 sprite position, drawn with a bottom-right anchor.
     */
    private short wolfX;
    private short wolfY;
    private byte frameIndex;
    private short bodyX;
    private short bodyY;
    private byte stoneFrame;
    private byte barStep;
    /**
     * X offset of the 4-pixel block inside the progress bar. barStep (±6) moves it on each paint.
     */
    private short barPos;

    private LoadingScreen() {
        this.tipIndex = (byte)1;
        this.lastTipTime = -1;
        this.tipInterval = (byte)3;
        this.barStep = (byte)6;
    }

    public static LoadingScreen getInstance() {
        if (LoadingScreen.instance == null) {
            LoadingScreen.instance = new LoadingScreen();
        }
        return LoadingScreen.instance;
    }

    @Override
    public final void handleAction(int resource) {
        if (-1 == stage) {
            // Draws a random stage when -1 was requested; the result is stored, so it persists
            // until setStage is called again.
            stage = (byte)(ResourceUtil.nextRandomBelow(2) + 1);
        }
        GameResources.loadLoadingRes();
        // Cleared so an earlier run's ready flag cannot end this one at once.
        this.ready = false;
        try {
            switch (stage) {
                case 0: {
                    return;
                }
                case 1: {
                    this.wolfX = 0;
                    this.wolfY = 143;
                    this.bgOffset = 0;
                    backImage = GameResources.createImage("/c/c/load1/back");
                    grassImage = GameResources.createImage("/c/c/load1/grass");
                    tombsImage = GameResources.createImage("/c/c/load1/tombs");
                    tombBrightImage = GameResources.createImage("/c/c/load1/tombb");
                    treeImage = GameResources.createImage("/c/c/load1/tree");
                    wolfRunFrames = GameResources.splitImages(GameResources.createImage("/c/c/load1/wolfrun"), 4, 1, 0);
                    LoadingScreen.wolfHowlFrames = new Image[2];
                    LoadingScreen.wolfHowlFrames[0] = GameResources.createImage("/c/c/load1/wolfhowl1");
                    LoadingScreen.wolfHowlFrames[1] = GameResources.createImage("/c/c/load1/wolfhowl2");
                    break;
                }
                case 2: {
                    this.bodyX = 0;
                    this.bodyY = 76;
                    riverImage = GameResources.createImage("/c/c/load2/river");
                    bodyImage = GameResources.createImage("/c/c/load2/body");
                    stoneFrames = GameResources.splitImages(GameResources.createImage("/c/c/load2/stone"), 3, 1, 0);
                }
            }
        } catch (Exception e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            Log.log("@<com.synolix.engine.focus.impl.Loading.Inits>  ");
            e.printStackTrace();
            Log.newLine();
        }
        this.phase = -1;
    }

    /**
     * Must be called before the scene is entered, because enter reads the values stored here.
     */
    public static final void setStage(byte stage, boolean returnToGame) {
        LoadingScreen.stage = stage;
        LoadingScreen.returnToGame = returnToGame;
    }

    private static void finishLoading() {
        if (!returnToGame) {
            GameCanvas.getInstance().restoreScreen();
        } else {
            Game.getInstance().restoreState();
        }
    }

    @Override
    public final void enter() {
        // Loading happens here on entry, so the images exist before the first tick or paint.
        this.handleAction(stage);
        Log.log("--------------------      Loading.in()");
    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    @Override
    public final void keyPressed(int keyCode) {
    }

    @Override
    public final void leave() {
        // Releases every stage image so memory returns once the scene is left.
        backImage = null;
        grassImage = null;
        tombsImage = null;
        tombBrightImage = null;
        treeImage = null;
        wolfRunFrames = null;
        wolfHowlFrames = null;
        riverImage = null;
        bodyImage = null;
        stoneFrames = null;
        GameResources.releaseLoadingRes();
        Log.log("--------------------      Loading.out()");
    }

    @Override
    public final void paint(Graphics graphics) {
        // Starts the tip timer at the first frame. If tick runs before any paint, the -1 start
        // makes the first interval check in tick pass at once.
        if (this.lastTipTime < 0) {
            this.lastTipTime = System.currentTimeMillis();
        }
        // The scene is shifted 20 pixels down and shifted back before the bar and HUD are drawn,
        // so those stay in screen coordinates.
        graphics.translate(0, 20);
        switch (stage) {
            case 1: {
                this.paintStage1(graphics);
                break;
            }
            case 2: {
                this.paintStage2(graphics);
                break;
            }
        }
        graphics.translate(0, -20);
        // Bar sits 20 pixels above the bottom edge with a 4-pixel margin on each side; 65280 is
        // the colour passed to setColor.
        this.drawProgressBar(graphics, 4, GameConfig.screenHeight - 20, GameConfig.screenWidth - 8, 10, 65280);
        this.paintHud(graphics);
    }

    private void paintStage1(Graphics graphics) {
        ScreenTransition.drawTransformedImage(backImage, graphics, 0, 0, 0, 0);
        // Props are laid out starting one screen width to the right. As bgOffset falls to
        // -screenWidth, they slide fully onto the screen.
        short s = GameConfig.screenWidth;
        ScreenTransition.drawTransformedImage(tombsImage, graphics, s + this.bgOffset, 145, 36, 0);
        short s2 = (short)(s + 10);
        ScreenTransition.drawTransformedImage(treeImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        s2 = (short)(s2 + 40);
        ScreenTransition.drawTransformedImage(treeImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        ScreenTransition.drawTransformedImage(tombsImage, graphics, s2 + this.bgOffset, 147, 36, 0);
        s2 = (short)(s2 + 20);
        ScreenTransition.drawTransformedImage(tombsImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        s2 = (short)(s2 + 50);
        ScreenTransition.drawTransformedImage(tombsImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        ScreenTransition.drawTransformedImage(treeImage, graphics, s2 + this.bgOffset, 145, 36, 2);
        s2 = (short)(s2 + 38);
        ScreenTransition.drawTransformedImage(tombBrightImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        s2 = (short)(s2 + 46);
        ScreenTransition.drawTransformedImage(tombsImage, graphics, s2 + this.bgOffset, 145, 36, 0);
        switch (this.phase) {
            case -1: 
            case 0: {
                ScreenTransition.drawTransformedImage(wolfRunFrames[this.frameIndex], graphics, this.wolfX, this.wolfY, 40, 0);
                // Grass moves at twice the prop speed, across three tiles 240 pixels apart, so it
                // scrolls faster than the props behind it.
                ScreenTransition.drawTransformedImage(grassImage, graphics, this.bgOffset * 2, 160, 36, 0);
                ScreenTransition.drawTransformedImage(grassImage, graphics, this.bgOffset * 2 + 240, 160, 36, 0);
                ScreenTransition.drawTransformedImage(grassImage, graphics, this.bgOffset * 2 + 480, 160, 36, 0);
                break;
            }
            case 1: {
                ScreenTransition.drawTransformedImage(wolfHowlFrames[this.frameIndex], graphics, this.wolfX, this.wolfY, 40, 0);
                // Once howling starts the grass is frozen at 0; the scroll has already stopped by
                // then.
                ScreenTransition.drawTransformedImage(grassImage, graphics, 0, 160, 36, 0);
            }
        }
    }

    private void paintStage2(Graphics graphics) {
        ScreenTransition.drawTransformedImage(riverImage, graphics, 0, 0, 0, 0);
        ScreenTransition.drawTransformedImage(stoneFrames[this.stoneFrame], graphics, 68, 76, 36, 0);
        ScreenTransition.drawTransformedImage(bodyImage, graphics, this.bodyX, this.bodyY, 10, 0);
        ScreenTransition.drawTransformedImage(stoneFrames[this.stoneFrame], graphics, 170, 90, 0, 0);
    }

    private void paintHud(Graphics graphics) {
        ScreenTransition.drawTextLines(graphics, false, 16764006, GameConfig.centerX, GameConfig.centerY + 20, 17, 4, GameResources.globalConfig[this.tipIndex], 1);
        // The text at globalConfig[0][1] blinks: it is drawn on frames 11 to 20 of every 21-frame
        // cycle.
        if (GameCanvas.frameCounter % 21 > 10) {
            graphics.drawString(GameResources.globalConfig[0][1], 4, GameConfig.screenHeight - 24, 36);
        }
    }

    private void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        // The block bounces: it reverses when moving right reaches width - 4 or when any move
        // reaches 0. For a 232-pixel bar, it reverses at 228 or more.
        this.barPos = (short)(this.barPos + this.barStep);
        graphics.fillRect(x + this.barPos, y, 4, height);
        if (this.barStep > 0 && this.barPos >= width - 4 || this.barPos <= 0) {
            this.barStep = (byte)(-this.barStep);
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
    }

    @Override
    public final void tick() {
        // Every tipInterval seconds (3), picks a new tip. The +1 keeps row 0, which paintHud uses
        // for the blinking line, out of the choice when the random value is non-negative.
        if (System.currentTimeMillis() - this.lastTipTime >= (long)(this.tipInterval * 1000)) {
            this.lastTipTime = System.currentTimeMillis();
            this.tipIndex = (byte)(ResourceUtil.nextRandomBelow(GameResources.globalConfig.length - 1) + 1);
            switch (stage) {
                // Stage 0 becomes ready at the first tip change; stage 1 only once the howl phase
                // has begun.
                case 0: {
                    this.ready = true;
                    break;
                }
                case 1: {
                    if (this.phase != 1) break;
                    this.ready = true;
                    break;
                }
            }
        }
        switch (stage) {
            case 0: {
                // Stage 0 finishes when ready is set and isLoading() returns true; in every other
                // case it waits.
                if (!this.ready || !ResourceLoader.isLoading()) {
                    return;
                }
                break;
            }
            case 1: {
                switch (this.phase) {
                    case -1: {
                        if (GameCanvas.frameCounter % 2 == 0) {
                            // Advances the run frame every second game frame, wrapping at the
                            // frame count.
                            this.frameIndex = (byte)(this.frameIndex + 1 < wolfRunFrames.length ? (byte)(this.frameIndex + 1) : 0);
                        }
                        // Runs right 4 pixels per tick until x reaches 160 (0, 4, … 156, 160),
                        // then enters phase 0.
                        if (this.wolfX < 158) {
                            this.wolfX = (short)(this.wolfX + 4);
                        } else {
                            this.phase = 0;
                        }
                        if (this.bgOffset <= -GameConfig.screenWidth) return;
                        this.bgOffset = (short)(this.bgOffset - 4);
                        return;
                    }
                    case 0: {
                        if (GameCanvas.frameCounter % 2 == 0) {
                            this.frameIndex = (byte)(this.frameIndex + 1 < wolfRunFrames.length ? (byte)(this.frameIndex + 1) : 0);
                        }
                        if (this.bgOffset > -GameConfig.screenWidth) {
                            this.bgOffset = (short)(this.bgOffset - 4);
                            return;
                        }
                        // Once the background has fully scrolled, waits for isLoading() to return
                        // true before switching to the howl pose.
                        if (!ResourceLoader.isLoading()) return;
                        this.wolfX = 200;
                        this.wolfY = 114;
                        this.frameIndex = (byte)0;
                        this.phase = 1;
                        // Restarting the tip timer means ready is set a full tipInterval after the
                        // howl begins, so the howl is shown for about 3 seconds.
                        this.lastTipTime = System.currentTimeMillis();
                        return;
                    }
                    case 1: {
                        // Switches between the two howl frames every 15 of 30 frames, nudging x by
                        // 2 pixels to match the pose.
                        if (GameCanvas.frameCounter % 30 > 15) {
                            this.frameIndex = (byte)1;
                            this.wolfX = 198;
                        } else {
                            this.frameIndex = (byte)0;
                            this.wolfX = 200;
                        }
                        if (!this.ready) return;
                        LoadingScreen.finishLoading();
                    }
                }
                return;
            }
            case 2: {
                if (GameCanvas.frameCounter % 2 == 0) {
                    this.stoneFrame = (byte)(this.stoneFrame + 1 < stoneFrames.length ? (byte)(this.stoneFrame + 1) : 0);
                }
                switch (this.phase) {
                    case -1: {
                        // Walk path: right 2 pixels per tick to x 80, then diagonally down one
                        // pixel per tick until y goes from 76 to 90, then right 2 pixels per tick
                        // until x is at least 180.
                        if (this.bodyX < 80) {
                            this.bodyX = (short)(this.bodyX + 2);
                        } else if (this.bodyY < 90) {
                            this.bodyY = (short)(this.bodyY + 1);
                            this.bodyX = (short)(this.bodyX + 1);
                        }
                        if (this.bodyY < 90) return;
                        if (this.bodyX >= 180) {
                            this.phase = 0;
                            return;
                        }
                        this.bodyX = (short)(this.bodyX + 2);
                        return;
                    }
                    case 0: {
                        // Holds in phase 0 until isLoading() returns true.
                        if (!ResourceLoader.isLoading()) return;
                        this.phase = 1;
                        return;
                    }
                    case 1: {
                        // Exit path: diagonally up to y 80, then right 4 pixels per tick. ready is
                        // set once x passes screenWidth + 55, so the sprite has left the screen
                        // before the scene ends.
                        if (this.bodyY > 80) {
                            this.bodyX = (short)(this.bodyX + 1);
                            this.bodyY = (short)(this.bodyY - 1);
                        } else {
                            this.bodyX = (short)(this.bodyX + 4);
                            if (this.bodyX >= GameConfig.screenWidth + 55) {
                                this.ready = true;
                            }
                        }
                        if (!this.ready) return;
                        LoadingScreen.finishLoading();
                    }
                }
                return;
            }
        }
        // Reached only from stage 0, after its ready and loader checks pass.
        LoadingScreen.finishLoading();
    }
}
