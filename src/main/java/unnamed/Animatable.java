package unnamed;

import javax.microedition.lcdui.Graphics;

/** 地图上可绘制的对象（精灵、人物、动画），按纵坐标排序绘制 */
public interface Animatable {
	/** 以地图偏移量绘制 */
	void draw(Graphics g, int offsetX, int offsetY);

	/** 排序用的纵坐标 */
	int getSortY();

	/** 显示 */
	void show();

	/** 隐藏 */
	void hide();

	/** 是否可见 */
	boolean isVisible();

} // interface Animatable
