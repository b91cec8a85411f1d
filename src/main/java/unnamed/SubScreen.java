package unnamed;

import javax.microedition.lcdui.Graphics;

/** 嵌在菜单页中的子界面 */
public abstract class SubScreen {

	/** 载入界面数据 */
	public abstract void load();

	/** 绘制界面 */
	public abstract void paint(Graphics g);

	/** 处理按键 */
	public abstract void handleKey(int keyCode);

} // class SubScreen
