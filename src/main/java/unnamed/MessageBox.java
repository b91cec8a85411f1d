/*
 * Shared singleton that collects text lines and draws them centered in a frame while visible;
 * hiding it also discards the lines, so anything added before setVisible(false) is lost.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 屏幕中央的提示框：逐行添加信息，显示后由下一次按键关闭 */
public final class MessageBox {

	private static MessageBox instance = null;
	/** 是否显示 */
	public boolean visible = false;
	/** 是否有信息 */
	public boolean hasContent = false;
	private final Vector lines = new Vector();

	private MessageBox() {
	}

	public static MessageBox getInstance() {
		if (instance == null) {
			instance = new MessageBox();
		}
		return instance;
	}

	/** 添加一行信息 */
	public void addLine(String line) {
		lines.addElement(line);
		hasContent = true;
	}

	/** 显示或关闭，关闭时清空信息 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			lines.removeAllElements();
			hasContent = false;
		}
	}

	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		// The box grows with its lines: with a small font height of 12, three lines give 3 * 14 +
		// 16 = 58 pixels, centered vertically, and the width leaves 20 pixels on each side.
		int lineHeight = Fonts.smallFontHeight + 2;
		int w = GameConfig.screenWidth - 40;
		int h = lines.size() * lineHeight + 16;
		int x = (GameConfig.screenWidth - w) / 2;
		int y = (GameConfig.screenHeight - h) / 2;
		UiRenderer.drawFrame(g, x, y, w, h);
		g.setFont(Fonts.smallFont);
		g.setColor(UiRenderer.textNormal);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), GameConfig.centerX, y + 8 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
