/*
 * Shows a sequence of splash logos, each for durationSeconds, then hands over to screen 0 once
 * ResourceLoader reports that it is ready. The single instance is created lazily by getInstance.
 * Its constructor first reads the logos table from the /b/2 resource and the images /c/b/0, /c/b/1
 * and so on, then starts resource loading. paint draws the logo selected by remainingLogos and
 * records the start time on its first call. tick counts remainingLogos down each time the duration
 * passes, and finishLogos polls the loader once the count reaches zero.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Logo展示界面控制器. 依次展示配置中的各个Logo.
 */
public final class LogosScreen extends BaseScene {
    /** 逻辑实例 */
    private static LogosScreen instance = null;
    /** Logo位置x,y,锚点,背景色 */
    private int[][] logoLayout = null;
    /** Logo图片 */
    private Image[] logoImages = null;
    /** 起始时间 */
    private long startTime = -1;
    /** 持续时间/s */
    private byte durationSeconds = 2;
    /** 剩余次数 */
    private byte remainingLogos = 0;

    /** 私有构造 */
    private LogosScreen() {
        // The table and images are read before enter starts ResourceLoader.
        handleAction(-1);
        enter();
    }

    /** 获取实例 */
    public static LogosScreen getInstance() {
        // Created on first use; leave clears instance, so a later call builds a fresh screen and
        // reloads everything.
        if (instance == null) {
            instance = new LogosScreen();
        }

        return instance;
    }

    /**
     * <font color=FF0000>复写</font> 进入.
     */
    public final void enter() {
        // 启动资源加载
        ResourceLoader.start();

        String info = "--------------------      Logos.in()";
        Log.log(info);
    } // in()

    /**
     * <font color=FF0000>复写</font> 加载初始逻辑.
     */
    public final void handleAction(int page) {
        // Stays null if the read fails, and is then still passed to extractBetween below.
        String data = null;

        try {
            // 加载资源
            data = ResourceUtil.readResource("/b/2");
        }
        catch (final IOException e) {
            String head = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";
            Log.log(head + e);
            Log.log("@<com.synolix.engine.focus.impl.Logos.Inits> loadFile");
            e.printStackTrace();
            Log.newLine();

            // 显示警告信息
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                // The alert is skipped only when screenMode and consoleMode are both set; in every
                // other combination it replaces the current display until dismissed.
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine."
                        + "focus.impl.Logos.Inits> loadFile 出现异常!", null,
                        AlertType.ERROR);
                // 永久显示
                alert.setTimeout(Alert.FOREVER);

                // 显示提示框
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }

        // 获取logos信息
        String logosInfo = ResourceUtil.extractBetween(data, "logos");

        // With no logos section, the arrays stay null and remainingLogos stays 0, so paint draws
        // nothing and finishLogos goes straight to its loader check.
        if (logosInfo != null) {
            // 解析到表
            String[][] table2d = ResourceUtil.parseTable(logosInfo, '=', '|');

            // Each row holds x, y, anchor and background colour in slots 0 to 3.
            this.logoLayout = new int[table2d.length][4];

            this.logoImages = new Image[table2d.length];
            // remainingLogos counts down from the row count; paint turns it into an index.
            this.remainingLogos = (byte) table2d.length;

            // 左上角坐标 0,1; 图片绘制锚点 2; 背景颜色 3;
            for (byte i = 0; i < table2d.length; i++) {
                // Column 0 of each row is skipped, so columns 1 to 3 give x, y and anchor; the
                // first character of column 4 is turned into the colour below.
                for (byte j = 0; j < 3; j++) {
                    // 跳过首列
                    this.logoLayout[i][j] = Integer.parseInt(table2d[i][j + 1]);
                }

                // 获得背景色 存入数组中
                this.logoLayout[i][3] = GameDataTable.getColorOfChar(table2d[i][4]
                        .charAt(0));

                // Image i is read from /c/b/i; a failure leaves that slot null, which paint skips
                // while still filling the background.
                try {
                    // 加载图片
                    this.logoImages[i] = GameResources.createImage("/c/" + "b/" + i);
                }
                catch (final IOException e) {
                    String head = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";
                    Log.log(head + e);
                    Log.log("@<com.synolix.engine.focus.impl.Logos.Inits> " +
                            "createImg");
                    e.printStackTrace();
                    Log.newLine();

                    // 显示警告信息
                    if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                        Alert alert = new Alert(e.toString(),
                                "@<com.synolix.engine.focus.impl.Logos."
                                        + "Inits> createImg 出现异常!", null,
                                AlertType.ERROR);
                        // 永久显示
                        alert.setTimeout(Alert.FOREVER);

                        // 显示提示框
                        TheInnOfJustice.getDisplay().setCurrent(alert);
                    }
                }
            } // for

            // logosInfo is reused as the log message once its content has been parsed.
            logosInfo = "--------------------      logos 信息加载完毕!";
        }
        else {
            logosInfo = "--------------------      logos 信息为空 直接跳过!";
        }

        Log.log(logosInfo);
    } // init

    /** 按键按下 */
    public final void keyPressed(final int key) {
    }

    /** 按键抬起 */
    public final void keyReleased(final int key) {
    }

    /** 
     * <font color=FF0000>复写</font> 退出.
     * <li>清空无用数据,释放内存.
     */
    public final void leave() {
        // 清空无用数据,释放内存
        this.logoLayout = null;
        this.logoImages = null;
        // Clearing instance lets getInstance build a new screen that reloads the table.
        instance = null;

        String info = "--------------------      Logos.out()";
        Log.log(info);
    } // out()

    /** 绘制当前Logo及其背景色 */
    public final void paint(final Graphics g) {
        // 记录起始时间
        this.startTime = this.startTime < 0 ? System.currentTimeMillis()
                : this.startTime;

        // 没有logos信息时跳过
        if (this.logoLayout == null) {
            // startTime is set before this check, so tick still counts down even when there are no
            // logos.
            return;
        }

        // 绘制背景
        fillScreen(g, this.logoLayout[this.logoLayout.length
                - this.remainingLogos][3]);
        // 绘制logo
        if (this.logoImages[this.logoImages.length - this.remainingLogos] != null) {// 加载失败的图片不绘制
            // The index is length minus remainingLogos: with 3 logos, a remaining count of 3 shows
            // logo 0 and a count of 1 shows logo 2. The stored slots give x, y and anchor for
            // drawImage.
            g.drawImage(this.logoImages[this.logoImages.length
                    - this.remainingLogos], this.logoLayout[this.logoLayout.length
                    - this.remainingLogos][0], this.logoLayout[this.logoLayout.length
                            - this.remainingLogos][1], this.logoLayout[this.logoLayout.length
                                    - this.remainingLogos][2]);
        }
    }

    /** 指针按下 */
    public final void pointerPressed(final int x, final int y) {
    }

    /** 执行画面更新逻辑 */
    public final void tick() {
        // 减少剩余Logo数量
        if ((this.startTime > 0)
                && ((System.currentTimeMillis() - this.startTime) >= (this.durationSeconds * 1000))) {
            // 记录起始时间
            this.startTime = System.currentTimeMillis();
            // 减少剩余Logo数量
            this.remainingLogos--;
        }
        // 完成并切换界面至目标界面
        finishLogos();
    } // update()

    /** 完成所有Logo并切换至目标界面 */
    private void finishLogos() {
        // tick decrements remainingLogos only after paint has set startTime and
        // durationSeconds*1000 ms (2000 by default) have passed since the last step.
        if (this.remainingLogos == 0) {
            // Resetting to 1 keeps paint's index on the last logo instead of one past the end. If
            // the loader is not ready yet, tick brings the count back to 0 after another duration
            // and the check repeats, so the last logo stays up until loading completes.
            this.remainingLogos = 1;

            // 资源加载完成
            if (ResourceLoader.isInitialized()) {
                // 设置加载屏幕:目标界面 不保留资源
                LoadingScreen.setStage((byte) 0, false);

                // 切换至目标界面
                GameCanvas.getInstance().switchScreen((byte) 0, 0, -1);
            } // if
        } // if
    } // finishLogos()
} // LogosScreen
