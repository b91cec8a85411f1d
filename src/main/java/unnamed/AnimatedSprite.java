/*
 * Plays a frame-based sprite animation. The constructor turns a list of text codes into a byte map
 * of steps, and setFrames supplies the images. Each draw call advances a delay counter, moves to
 * the next step of the map once the delay is reached, and draws the chosen image with a 3-bit
 * transform through ScreenTransition. setFrames must be called before draw, because draw indexes
 * the frames array. When GameConfig.screenMode is set, draw also outlines the first frame's bounds
 * for the current anchor and writes the label inside it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * 动画精灵. 声明时需要提供相关信息!
 * <li>设置帧数;相邻帧间隔;每一帧序列号;不用每帧绘制完全相同,可以任意顺序.
 */
public final class AnimatedSprite extends Sprite {
    /** 原图 */
    private Image[] frames;
    /** 帧数 */
    public byte frameCount = 0;
    /** 相邻帧延时 */
    private byte frameDelay;
    /** 顺序的帧列表 */
    private byte[] frameMap;

    /** 当前帧 */
    private int currentFrame;
    /** 延时计数器 */
    private int tickCounter;

    /** 
     * 创建动画精灵.
     * @param label 名称
     * @param x 初始x轴坐标
     * @param y 初始y轴坐标
     * @param anchor 锚点的位置
     * @param zOrder Z轴深度
     * @param count 帧数量
     * @param delay 延时参数
     * @param spec 动画顺序
     */
    public AnimatedSprite(final byte label, final int x, final int y,
            final byte anchor, final byte zOrder, final byte count, final byte delay, final String[] spec) {
        super(label, x, y, anchor, zOrder, (byte) 0);

        // 赋值参数
        frameCount = count;
        // frameCount bounds the step through frameMap in draw, so it must not exceed spec.length
        // or the index runs past the map.
        frameDelay = delay;

        // 绘制顺序表
        frameMap = new byte[spec.length];

        // The index is a byte, so spec must hold at most 127 codes; a longer array would wrap i
        // negative before the loop ends.
        for (byte i = 0; i < spec.length; i++) {
            // "-1" marks an empty step: time passes for it, but nothing is drawn.
            if (spec[i].equals("-1")) {
                frameMap[i] = -1;
            }
            else {
                // A code "t&n" packs transform t into the upper three bits and frame index n into
                // the lower five. For example, "2&5" gives (2<<5)|5 = 69, which draw splits back
                // into frame 5 and transform 2.
                final int sign = spec[i].indexOf('&');

                if (sign < 0) {
                    // A plain code is a frame index with transform 0; Byte.parseByte throws
                    // NumberFormatException on text that is not a number in -128..127.
                    frameMap[i] = Byte.parseByte(spec[i]);
                }
                else {
                    // The result can pass 127 and is cast to a negative byte: "7&0" gives 224,
                    // stored as -32, and draw masks with 0xff before shifting so the transform
                    // still reads 7. "7&31" packs to 255, stored as -1, the same value as the
                    // empty marker.
                    frameMap[i] = (byte) ((Byte.parseByte(spec[i].substring(0, sign)) << 5)
                            | (Byte.parseByte(spec[i].substring(sign + 1))));
                }
            }
        } // for

        dirty = true;
    } // AnimatedSprite()

    /** 设置动画帧数据 */
    public final void setFrames(final Image[] frames) {
        this.frames = frames;
        // Also makes the first frame the inherited image; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        image = this.frames[0];
    }

    /** 绘制精灵动画到画布 */
    public final void draw(final Graphics g, final int cameraX, final int cameraY) {
        // 隐藏
        if (!visible) {
            // Returning before the counter is touched means a hidden sprite's animation pauses
            // instead of running on unseen.
            return;
        }

        // 添加延时计数
        if (++tickCounter >= frameDelay) {
            // 切换帧
            currentFrame = currentFrame + 1 < frameCount ? currentFrame + 1 : 0;
            // 延时清零
            tickCounter = 0;
        }

        // 绘制 -1:空帧
        if (frameMap[currentFrame] != -1) {
            // 0~(31 & XX) 帧索引;(XXX << 5) 旋转;
            if ((frameMap[currentFrame] & 0x1f) >= 0) {
                // The step advances before drawing. With frameDelay 3, each map entry shows for
                // three draw calls; frameDelay 0 or 1 steps on every call, so the very first draw
                // already shows entry 1. The low five bits pick the image (0..31), and the top
                // three bits, read after & 0xff and >>> 5, are the transform 0..7.
                ScreenTransition.drawTransformedImage(frames[(frameMap[currentFrame] & 0x1f)], g, originX
                        + cameraX, originY + cameraY, anchor, ((frameMap[currentFrame] & 0xff) >>> 5));
            }
        }

        // 调试用绘制,包括精灵名称和占位矩形
        if (GameConfig.screenMode) {
            // The debug rectangles are sized from frames[0] whatever the current frame is, and
            // placed so the anchor point sits at originX+cameraX, originY+cameraY.
            g.setColor(0xFFFF33);

            // Each case matches one exact Graphics anchor combination; any other value falls to
            // default and draws no overlay.
            switch (anchor) {
                // Anchor 0 is laid out like top-left: the box extends right and down from the
                // origin, and the label is centred in it.
                case 0: {
                    // 占位矩形
                    g.drawRect(originX + cameraX, originY + cameraY, frames[0].getWidth()
                            - 1, frames[0].getHeight() - 1);
                    // 名称
                    g.drawString(label + "", originX + cameraX + (frames[0].getWidth() / 2), originY
                            + cameraY + (frames[0].getHeight() / 2),
                                    Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                // Centre anchor: the box is shifted back by half the frame size on both axes, and
                // the label sits at the origin.
                case Graphics.HCENTER | Graphics.VCENTER: {
                    g.drawRect(originX + cameraX - frames[0].getWidth() / 2, originY + cameraY
                            - frames[0].getHeight() / 2, image.getWidth(), frames[0].getHeight());
                    g.drawString(label + "", originX + cameraX, originY + cameraY,
                            Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case Graphics.VCENTER | Graphics.LEFT: {
                    g.drawRect(originX + cameraX, originY + cameraY - frames[0].getHeight()
                            / 2, frames[0].getWidth(), frames[0].getHeight());
                    g.drawString(label + "", originX + cameraX + (frames[0].getWidth() / 2), originY
                            + cameraY, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                // Right anchors shift the box left by the full frame width, so the origin lies on
                // its right edge.
                case Graphics.VCENTER | Graphics.RIGHT: {
                    g.drawRect(originX + cameraX - frames[0].getWidth(), originY + cameraY
                            - frames[0].getHeight() / 2, image.getWidth(), frames[0].getHeight());
                    g.drawString(label + "", originX + cameraX - (frames[0].getWidth() / 2), originY
                            + cameraY, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case Graphics.TOP | Graphics.HCENTER: {
                    g.drawRect(originX + cameraX - frames[0].getWidth() / 2, originY + cameraY, frames[0]
                            .getWidth(), frames[0].getHeight());
                    g.drawString(label + "", originX + cameraX, originY + cameraY + (frames[0].getHeight()
                            / 2), Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case Graphics.TOP | Graphics.RIGHT: {
                    g.drawRect(originX + cameraX - frames[0].getWidth(), originY + cameraY,
                            frames[0].getWidth() - 1, image.getHeight() - 1);
                    g.drawString(label + "", originX + cameraX - frames[0].getWidth() / 2, originY
                            + cameraY + frames[0].getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                // Bottom anchors shift the box up by the full frame height, so the origin lies on
                // its bottom edge.
                case Graphics.BOTTOM | Graphics.HCENTER: {
                    g.drawRect(originX + cameraX - frames[0].getWidth() / 2, originY + cameraY - frames[0]
                            .getHeight(), frames[0].getWidth(), frames[0].getHeight());
                    g.drawString(label + "", originX + cameraX, originY + cameraY - frames[0].getHeight()
                            / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case Graphics.BOTTOM | Graphics.LEFT: {
                    g.drawRect(originX + cameraX, originY + cameraY - frames[0].getHeight(), frames[0]
                            .getWidth() - 1, frames[0].getHeight() - 1);
                    g.drawString(label + "", originX + cameraX + frames[0].getWidth() / 2, originY
                            + cameraY - frames[0].getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case Graphics.BOTTOM | Graphics.RIGHT: {
                    g.drawRect(originX + cameraX - frames[0].getWidth(), originY + cameraY
                            - frames[0].getHeight(), frames[0].getWidth() - 1, frames[0].getHeight() - 1);
                    g.drawString(label + "", originX + cameraX - frames[0].getWidth() / 2, originY
                            + cameraY - frames[0].getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                default: {
                }
                break;
            } // switch
        } // scope
    } // draw

} // AnimatedSprite
