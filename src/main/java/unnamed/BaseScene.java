/*
 * Abstract scene contract: subclasses implement per-frame tick and paint, key, pointer and action
 * handlers, and enter/leave hooks, while static helpers reset the clip to the GameConfig screen
 * size and fill it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 所有场景的基类。
 */
public abstract class BaseScene {

    // ===== 抽象方法 =====

    public abstract void tick();
    public abstract void paint(Graphics g);
    public abstract void keyPressed(int keyCode);
    public abstract void keyReleased(int keyCode);
    public abstract void enter();
    public abstract void leave();

    /** 触屏回调 */
    public abstract void pointerPressed(int x, int y);

    public abstract void handleAction(int actionId);

    // ===== 工具方法 =====

    /** 裁剪恢复到全屏范围 */
    public static void setClipToScreen(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /** 用指定颜色填充整个屏幕 */
    public static void fillScreen(Graphics g, int color) {
        // The clip is reset first so a narrower clip left by earlier drawing cannot shrink the
        // fill.
        setClipToScreen(g);
        g.setColor(color);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
