/*
 * Runs the game's single canvas. A background thread, started on the first showNotify, ticks the
 * current scene and requests a repaint every frameDelayMs milliseconds, while paint and the key
 * and pointer callbacks forward to that same scene. switchScreen puts the shared loading screen in
 * front, builds or reuses the target scene, stores it in pendingScreen and requests its resources;
 * restoreScreen later swaps pendingScreen in. The switching flag makes the loop, paint and input
 * skip the scene while either swap runs. hideNotify makes the loop block on the instance monitor,
 * and showNotify wakes it with notify.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    /* ================================================================
     *  显示与屏幕管理
     * ================================================================ */
    private boolean firstShow = true;
    /**
     * Set by switchScreen when the requested type differs from screenType; it decides whether the
     * main Game is rebuilt, and whether the old one is reset with its music released.
     */
    private boolean fullScreenChanged = false;
    /**
     * True only while switchScreen or restoreScreen replaces currentScreen; the loop, paint and
     * the input handlers test it and leave the scene alone meanwhile.
     */
    private boolean switching;
    private static GameCanvas instance;
    /**
     * Milliseconds the loop sleeps after each pass, so a tick runs about every 30 ms plus the time
     * tick and repaint themselves take.
     */
    public static int frameDelayMs = 30;

    private BaseScene currentScreen;
    public BaseScene pendingScreen;        // 待恢复的屏幕
    /**
     * Loading scene that switchScreen always makes current first; restoreScreen then replaces it
     * with pendingScreen.
     */
    public static LoadingScreen defaultScreen;
    public Game mainScreen;
    /**
     * Starts at 1, which matches neither case of switchScreen, so the first switch to 0 or 2
     * always counts as a change.
     */
    private byte screenType = 1;           // 屏幕类型: 0=菜单/2=主场景

    private String anyKeyPrompt = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed!";   // "按任意键继续!"
    /**
     * Set by hideNotify; while true, paint shows only anyKeyPrompt, and the next key press clears
     * it instead of reaching the scene.
     */
    private boolean paused = false;

    /* ================================================================
     *  游戏主循环线程
     * ================================================================ */
    private Thread gameThread;
    /**
     * Counts loop passes from 0 to 999 and wraps: at 999 the pre-increment gives 1000, which fails
     * the < 1000 test, so the value becomes 0.
     */
    public static short frameCounter = 0;


    /* ================================================================
     *  构造函数 & 初始化
     * ================================================================ */
    private GameCanvas()
    {
        setFullScreenMode(true);
        // The thread is only created here; the first showNotify starts it.
        gameThread = new Thread(this);
    }

    public static GameCanvas getInstance()
    {
        // Lazy creation also fixes the loading screen and makes the logo screen the first scene
        // the loop ticks.
        if (instance == null)
        {
            instance = new GameCanvas();
            defaultScreen = LoadingScreen.getInstance();
            instance.currentScreen = LogosScreen.getInstance();
        }
        return instance;
    }

    /* ================================================================
     *  游戏主循环 [运行核心]
     * ================================================================ */
    public final void run()
    {

        // Each pass waits if paused, advances frameCounter, ticks and repaints the scene unless a
        // switch is in progress, then sleeps.
        while (TheInnOfJustice.isRunning())
        {
            // 暂停时等待唤醒
            synchronized (instance)
            {
                // wait releases the instance monitor until showNotify calls notify on the same
                // object; instance and this are the same singleton, so the wait and notify pair
                // up.
                if (TheInnOfJustice.isPaused())
                {
                    try
                    {
                        this.wait();
                    }
                    catch (InterruptedException e)
                    {
                        Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
                        Log.log("@<com.synolix.engine.scanvas.Scanvas.run> wait ");
                        e.printStackTrace();
                        Log.newLine();
                        // The error alert is skipped only when both screenMode and consoleMode are
                        // on; setTimeout(-2) is Alert.FOREVER, so the alert stays until dismissed.
                        if (!GameConfig.screenMode || !GameConfig.consoleMode)
                        {
                            Alert alert2;
                            (alert2 = new Alert(e.toString(), "@<com.synolix.engine.scanvas.Scanvas.run> wait 出现异常!", null, AlertType.ERROR)).setTimeout(-2);
                            TheInnOfJustice.getDisplay().setCurrent(alert2);
                        }
                    }
                    // Cleared after every wake-up, so input held while the game was hidden is not
                    // acted on when it resumes.
                    GameMap.resetCurrentInput();
                }
            }

            // [帧计数更新]
            frameCounter = ++frameCounter < 1000 ? frameCounter : (short) 0;

            // [主场景更新] 非切换时触发场景更新和画面绘制
            if (currentScreen != null && !switching)
            {
                // tick runs on this thread while key events arrive on the system event thread; the
                // switching flag is what both paths check before touching the scene.
                currentScreen.tick();
                repaint();
            }

            // 帧延迟
            try
            {
                Thread.sleep(frameDelayMs);
            }
            catch (InterruptedException e)
            {
                Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
                Log.log("@<com.synolix.engine.scanvas.Scanvas.run> sleep ");
                e.printStackTrace();
                Log.newLine();
                // With both flags on, the alert is skipped and the loop goes straight to its next
                // pass; otherwise the alert is shown and the loop still continues.
                if (GameConfig.screenMode && GameConfig.consoleMode)
                {
                    continue;
                }
                Alert alert3;
                (alert3 = new Alert(e.toString(), "@<com.synolix.engine.scanvas.Scanvas.run> sleep 出现异常!", null, AlertType.ERROR)).setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert3);
            }
        }
    }

    /* ================================================================
     *  屏幕切换系统
     * ================================================================ */
    public final void switchScreen(byte type, int subType, int resource)
    {
        // Example: going from type 2 to type 0 sets the flag; going from 2 to 2 leaves it false,
        // so an existing Game is reused.
        fullScreenChanged = screenType != type;
        if (fullScreenChanged)
        {
            screenType = type;
        }

        Log.log(new StringBuffer(" fullchange=").append(fullScreenChanged).toString());
        switching = true;

        BaseScene target;
        // Any type other than 0 or 2 leaves pendingScreen as it was.
        switch (type)
        {
            case 0: // menu/settings
                target = new SettingsMenu(subType);
                pendingScreen = target;
                break;
            case 2: // main screen
                // The Game is reused only when staying on type 2; a change of type always builds a
                // fresh Game, loads its owner data and sets its starting state to subType.
                if (!fullScreenChanged && mainScreen != null)
                {
                    target = mainScreen;
                    pendingScreen = target;
                }
                else
                {
                    mainScreen = new Game();
                    target = mainScreen;
                    pendingScreen = target;
                    GameResources.loadGameOwner();
                    mainScreen.setState(subType);
                }
                break;
        }

        // [释放旧的]
        if (currentScreen != null)
        {
            currentScreen.leave();
            // mainScreen may already name a Game built above, so this matches only when the
            // outgoing scene is that same object, as when staying on type 2 or leaving it for type
            // 0; on a type change that Game is dropped and the music is released.
            if (currentScreen == mainScreen)
            {
                Game.reset(fullScreenChanged);
                if (fullScreenChanged)
                {
                    mainScreen = null;
                    MusicPlayer.release();
                }
            }
        }

        // [加载新的]
        currentScreen = defaultScreen;
        // The loading screen is entered before the resource request so that it is current while
        // loading runs; restoreScreen must be called afterwards to show pendingScreen.
        currentScreen.enter();
        System.gc();
        ResourceLoader.request((byte) 0, resource);
        switching = false;
    }

    /* ================================================================
     *  屏幕恢复（加载完成后切换回目标屏幕）
     * ================================================================ */
    public final void restoreScreen()
    {
        // Precondition: switchScreen has set pendingScreen since the last call, because the swap
        // enters pendingScreen and then clears it.
        switching = true;
        currentScreen.leave();
        currentScreen = pendingScreen;
        currentScreen.enter();
        pendingScreen = null;
        System.gc();
        switching = false;
    }


    /* ================================================================
     *  绘制与输入处理
     * ================================================================ */
    public final void paint(Graphics g)
    {
        // All drawing is shifted by the configured screen offset, so scenes draw in their own
        // coordinates.
        g.translate(GameConfig.xPos, GameConfig.yPos);

        if (currentScreen != null && !switching)
        {
            BaseScene.fillScreen(g, 0x000000);
            if (paused)
            {
                g.setColor(0xFFCC66);
                g.setFont(Fonts.largeFont);
                // Anchor 17 is HCENTER|TOP, which centres the prompt horizontally on centerX.
                g.drawString(anyKeyPrompt, GameConfig.centerX, GameConfig.centerY, 17);
                return;
            }
            currentScreen.paint(g);
        }

        // [调试信息] 显示剩余内存
        if (GameConfig.screenMode)
        {
            g.setColor(0xFF0000);
            g.setFont(Fonts.smallFont);
            // Free heap in KB, right-aligned at the top edge with anchor 24 (TOP|RIGHT).
            g.drawString(new StringBuffer("RAM:").append(Runtime.getRuntime().freeMemory() / 1024L).toString(), GameConfig.screenWidth, 0, 24);
        }
    }

    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        // Key codes below zero are made positive so that scenes compare against one sign; for
        // example, -5 becomes 5.
        if (keyCode < 0) keyCode = -keyCode; // normalize negative key codes

        // While paused, the first key only resumes the music and clears the prompt; it is not
        // forwarded to the scene.
        if (paused)
        {
            paused = false;
            MusicPlayer.play();
            return;
        }
        if (currentScreen != null && !switching)
        {
            currentScreen.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
        if (keyCode < 0) keyCode = -keyCode;
        if (currentScreen != null && !switching)
        {
            currentScreen.keyReleased(keyCode);
        }
    }

    public final void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
        if (currentScreen != null && !switching)
        {
            currentScreen.pointerPressed(x, y);
        }
    }

    /* ================================================================
     *  生命周期回调
     * ================================================================ */
    public final void hideNotify()
    {
        super.hideNotify();
        Log.log("The HideNotify method is be called");
        MusicPlayer.stop();
        // If SettingsMenu.requested is set, hiding the canvas quits the application instead of
        // pausing it.
        if (SettingsMenu.requested && TheInnOfJustice.isRunning())
        {
            TheInnOfJustice.quit();
            return;
        }
        // Pausing here makes the loop block in wait on its next pass.
        TheInnOfJustice.setPaused(true);
        paused = true;
    }

    public final void showNotify()
    {
        super.showNotify();
        Log.log("The ShowNotify method is be called");
        // The first show only starts the loop thread; later shows clear the pause and wake the
        // waiting thread.
        if (firstShow)
        {
            gameThread.start();
            firstShow = false;
            return;
        }
        TheInnOfJustice.setPaused(false);
        synchronized (instance)
        {
            Log.log(" try 2 notify thread ");
            instance.notify();
        }
    }
}
