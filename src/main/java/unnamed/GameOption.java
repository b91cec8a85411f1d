/*
 * Runs one script text window at a time: a dialog, choice menu, single tip, tip list or chapter
 * text. Each show method sets the mode before filling its widget, and draw, update and press route
 * to the widget for that mode. The constructor registers the instance as GameScreen.option, so the
 * most recently built window is the one GameScreen resets and whose screen it tells to continue.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 脚本的文字窗口：对话框、选项菜单和提示文字。
 * 窗口结束时（GameScreen.release）通知打开它的 screen 继续执行脚本。
 */
public final class GameOption {

	private static final byte NONE = 0;
	private static final byte DIALOG = 1;
	private static final byte MENU = 2;
	private static final byte LABEL = 3;
	private static final byte LIST = 4;
	private static final byte CHAPTER = 5;

	/** 打开窗口的场景（Game 或 Battle） */
	public Updatable screen;
	/**
	 * Current mode; with NONE, draw, update and press all do nothing.
	 */
	byte active = NONE;
	private final DialogBox dialog = new DialogBox();
	private final ScrollMenu menu = new ScrollMenu();
	private final TextBox tips = new TextBox();

	public GameOption() {
		GameScreen.option = this;
	}

	/** 对话 */
	public void showText(Font font, int faceId, String text, int x, int y, int w, int h, boolean portraitLeft) {
		active = DIALOG;
		dialog.setup(font, faceId, text, x, y, w, h, portraitLeft);
	}

	/** 选项菜单 */
	public void showMenu(String[] items, Font font) {
		active = MENU;
		menu.setItems(items, font);
	}

	/** 单条提示 */
	public void showLabel(Font font, int seconds, int color, String text) {
		active = LABEL;
		tips.showText(font, seconds, color, text);
	}

	/** 多条提示（逐条）或多行提示（同时） */
	public void showList(boolean paged, Font font, int seconds, int color, String[] lines) {
		active = LIST;
		tips.showPaged(paged, font, seconds, color, lines);
	}

	/** 章回体 */
	public void showList(Font font, int seconds, int color, String[] lines) {
		active = CHAPTER;
		tips.showLines(font, seconds, color, lines);
	}

	public void draw(Graphics g) {
		switch (active) {
		case DIALOG:
			dialog.paint(g);
			break;
		case MENU:
			menu.paint(g);
			break;
		case LABEL:
			tips.paintPlain(g);
			break;
		case LIST:
			tips.paintSlide(g);
			break;
		case CHAPTER:
			tips.paintScroll(g);
			break;
		}
	}

	/** 每帧推进对话文字 */
	public void update() {
		if (active == DIALOG) {
			dialog.update(1);
		}
	}

	/**
	 * A menu receives every key; the other modes react only to the fire key or the 5 key, which
	 * advances the dialog or the tips.
	 */
	public void press(int keyCode) {
		if (active == MENU) {
			menu.handleKey(keyCode);
		} else if (keyCode == GameConfig.fireKey || keyCode == Canvas.KEY_NUM5) {
			if (active == DIALOG) {
				dialog.advance();
			} else if (active != NONE) {
				tips.autoAdvance();
			}
		}
	}
}
