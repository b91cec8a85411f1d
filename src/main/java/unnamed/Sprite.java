/*
 * Draws one image at originX and originY plus caller-supplied offsets, using a MIDP anchor and a
 * transform passed to ScreenTransition.drawTransformedImage, and skips drawing when visible is
 * false. In screenMode it also outlines the image in yellow and writes the label at its center,
 * computing the image's top-left corner from the anchor. getSortY exposes originY plus the byte
 * offset as a sort key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵，可绘制的
 */
/**
 * 精灵的最顶上矩形的参考点,可以有9种设置
 */
public class Sprite implements Animatable {
    /**
     * 标记，用于识别等
     */
    public byte label;
    /**
     * 将要显示的图片
     */
    public Image image;
    /**
     * 是否为可见状态,不可见就不绘制
     */
    public boolean visible = true;
    /**
     * 原始横坐标
     */
    public int originX = 0;
    /**
     * 原始纵坐标,原点（图片的左上角）到屏幕左上角的距离
     */
    public int originY = 0;
    /**
     * 精灵在原始坐标的上下左右区域，缺省为左下角为基准
     */
    public byte anchor = Graphics.BOTTOM | Graphics.LEFT;
    /**
     * 绘制时的翻转与旋转
     */
    public byte transform;
    /**
     * 另一个错位效果的坐标,比如角色的阴影
     */
    public byte offset = 0;
    /**
     * 是否需要被重新绘制
     */
    public boolean dirty = false;

    /**
     * 创建一个新的精灵
     *
     * @param label  the particular symbol
     * @param originX  the original X
     * @param originY  the original Y
     * @param anchor   the type of position
     * @param offset   the offset of Y
     * @param transform    the display transform
     */
    public Sprite(byte label, int originX, int originY, byte anchor, byte offset, byte transform) {
        //精灵名
        this.label = label;
        //X坐标
        this.originX = originX;
        //Y坐标
        this.originY = originY;
        //显示位置
        this.anchor = anchor;
        //偏移量
        this.offset = offset;
        //翻转与旋转
        this.transform = transform;
    }

    /**
     * 将精灵绘制到屏幕上，以传进来的偏移量绘制，这层控制了可见性
     *
     * @param g  the specified graphics
     */
    public void draw(Graphics g, int offsetX, int offsetY) {
        //如果不可见，不绘制
        if (!visible) {
            // A hidden sprite draws neither its image nor the debug outline.
            return;
        }
        //基于精灵基本属性的绘制
        ScreenTransition.drawTransformedImage(image, g, this.originX+offsetX, this.originY+offsetY, anchor, transform);
        //Debug模式
        if (GameConfig.screenMode) {
            g.setColor(0xFFFF33);
            // The switch compares the exact anchor byte: value 0 takes the top-left branch, and
            // any combination not listed draws no outline.
            switch (anchor) {
            //左上角
                case 0:
                    // drawRect outlines width+1 by height+1 pixels, so subtracting one makes the
                    // box match the image exactly; the label is centered with BASELINE|HCENTER.
                    g.drawRect(originX+offsetX, originY+offsetY, image.getWidth() - 1, image.getHeight() - 1);
                    g.drawString(String.valueOf(label), originX+offsetX + image.getWidth() / 2, originY+offsetY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.TOP | Graphics.HCENTER):
                    // Horizontally centered: the left edge sits half the image width left of the
                    // anchor x.
                    g.drawRect(originX+offsetX - image.getWidth() / 2, originY+offsetY, image.getWidth(), image.getHeight());
                    g.drawString(String.valueOf(label), originX+offsetX, originY+offsetY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                //右上角
                case (Graphics.TOP | Graphics.RIGHT):
                    // Right-anchored: the left edge is a full image width left of the anchor x.
                    g.drawRect(originX+offsetX - image.getWidth(), originY+offsetY, image.getWidth() - 1, image.getHeight() - 1);
                    g.drawString(String.valueOf(label), originX+offsetX - image.getWidth() / 2, originY+offsetY + image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.VCENTER | Graphics.LEFT):
                    // Vertically centered: the top edge is half the image height above the anchor
                    // y.
                    g.drawRect(originX+offsetX, originY+offsetY - image.getHeight() / 2, image.getWidth(), image.getHeight());
                    g.drawString(String.valueOf(label), originX+offsetX + image.getWidth() / 2, originY+offsetY, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.VCENTER | Graphics.HCENTER):
                    g.drawRect(originX+offsetX - image.getWidth() / 2, originY+offsetY - image.getHeight() / 2, image.getWidth(), image.getHeight());
                    g.drawString(String.valueOf(label), originX+offsetX, originY+offsetY, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.VCENTER | Graphics.RIGHT):
                    g.drawRect(originX+offsetX - image.getWidth(), originY+offsetY - image.getHeight() / 2, image.getWidth(), image.getHeight());
                    g.drawString(String.valueOf(label), originX+offsetX - image.getWidth() / 2, originY+offsetY, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.BOTTOM | Graphics.LEFT):
                    // Example with origin (10,100), zero offsets and a 32x48 image: the box starts
                    // at (10,52) with size 31x47, covering x 10..41 and y 52..99, and the label
                    // sits at (26,76).
                    g.drawRect(originX+offsetX, originY+offsetY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
                    g.drawString(String.valueOf(label), originX+offsetX + image.getWidth() / 2, originY+offsetY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.BOTTOM | Graphics.HCENTER):
                    g.drawRect(originX+offsetX - image.getWidth() / 2, originY+offsetY - image.getHeight(), image.getWidth(), image.getHeight());
                    g.drawString(String.valueOf(label), originX+offsetX, originY+offsetY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case (Graphics.BOTTOM | Graphics.RIGHT):
                    // Bottom-right: both width and height are subtracted, so the anchor point is
                    // the image's lower-right corner.
                    g.drawRect(originX+offsetX - image.getWidth(), originY+offsetY - image.getHeight(), image.getWidth() - 1, image.getHeight() - 1);
                    g.drawString(String.valueOf(label), originX+offsetX - image.getWidth() / 2, originY+offsetY - image.getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
            }
        }
    }

    /**
     * 返回绘制用的纵坐标（原始纵坐标加上偏移量）
     */
    public final int getDrawY() {
        // draw does not use this value; it places the image at originY plus its own offsetY
        // argument.
        return originY + offset;
    }

    public final int getSortY() {
        // Same value as getDrawY, so sprites ordered by this key order by originY plus offset.
        return getDrawY();
    }

    /**
     * 让精灵隐藏
     */
    public final void hide() {
        // Only clears visible; dirty is left unchanged.
        visible = false;
    }

    /**
     * 让精灵显示
     */
    public final void show() {
        visible = true;
    }

    /**
     * 精灵是否可见
     */
    public final boolean isVisible() {
        return visible;
    }

}
