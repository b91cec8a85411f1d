/*
 * Shows a paged, typewriter-style dialog box with an optional animated portrait. setup sizes the
 * text grid, loads the portrait and starts the slide-in. update, called each tick, moves the slide
 * animation or reveals one more character. paint draws the frame, the portrait and the revealed
 * text. advance completes the current page, turns the page, or after the last page starts the
 * slide-out, after which update calls GameScreen.release on every tick. paint writes _curr_disp,
 * and update reads it to decide when a page is full.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 对话框显示和处理类
 */
final public class DialogBox {

	/** 正常无事模式 */
	final static private byte MODE_NOTHING = 0;

	/** 显示模式 正在从下向上移动 */
	final static private byte MODE_UP_RUNNING = 1;
	/** 显示模式 正在从下向上退出 */
	final static private byte MODE_UP_OUT = 2;

	/** 显示模式 正在从上向下移动 */
	final static private byte MODE_DOWN_RUNNING = 3;
	/** 显示模式 正在从上向下退出 */
	final static private byte MODE_DOWN_OUT = 4;

	/** 显示模式 退出 */
	final static private byte MODE_OVER = 5;

	/** 文字区域坐标 X */
	private int x;

	/** 文字区域坐标 Y */
	private int y;

	/** 文字显示区域在 X 轴上显示字符的个数 */
	private int charsX;

	/** 文字显示区域在 Y 轴上显示字符的个数 */
	private int charsY;

	/** 文本框 左边 */
	private int left;

	/** 文本框 顶部 */
	private int top;

	/** 文本框 宽度 */
	private int boxWidth;

	/** 文本框 高度 */
	private int boxHeight;

	/** 对话框滚动模式 */
	private byte mode;

	/** 对话框进入时的滚动模式 决定退出方向 */
	private byte enterMode;

	/** 对话框滚动步骤编号 */
	private byte step;

	/** 对话框滚动过程步骤参数 */
	private byte[] actionSteps = { 50, 30, 20, 10, 5, 2, 0 };

	/**
	 * Raw dialog text, where each '$' plus the following character is a colour code, not a visible
	 * character.
	 */
	private String text;

	/**
	 * Font used for drawing, and also for sizing each grid cell from the width of one wide
	 * character.
	 */
	private Font font;

	/** 当前字体有效显示宽度 */
	private int spaceX;
	/** 水平方向分割字符的间隔 */
	private int spaceWidth = 1;
	/** 水平方向分割行间隔 */
	private int spaceLineSpace = 3;

	/** 当前将显示文字起始位置 */
	private int _start = 0;

	/** 文字指针 文本长度 */
	private int _length = 0;
	/** 文字指针 当前文字索引值 */
	private int _pos = 0;
	/** 本次对话显示字符个数 */
	private int _count = 0;

	/** 当前已经显示过的文字数 */
	private int _already = 0;
	/** 一屏最多可显示的文字数 */
	private int _pageCapacity = 0;
	/** 当前一屏显示的文字数 */
	private int _curr = 0;
	/** 当前屏幕显示的文字数 */
	private int _curr_disp = 0;
	/** 当前屏幕已经显示完毕 */
	private boolean isDispOver = false;

	/** 逐字显示时间标记 */
	private byte _delay_timer = 0;

	/** 控制文字内容的内边距 */
	private byte _padding = 4;

	/** 高亮色 */
	private int highlight = 0x00ff00;

	/** 本页起始文字颜色 */
	private int NC = UiRenderer.textFrame;

	/** 当前文字颜色 */
	private int curNC = UiRenderer.textFrame;

	/** 头像位置 */
	private boolean headToLeft = false;

	/** 头像参数 眨眼帧数 张嘴帧数 以及眨眼和张嘴图像的偏移 */
	private byte[] face;

	/** 头像 */
	private Image head;

	/** 头像眨眼帧 */
	private byte faceIndex;

	/** 头像眨眼 */
	private Image[] face1;

	/** 头像张嘴帧 */
	private byte mouthIndex;

	/** 头像张嘴 */
	private Image[] face2;

	/** 自动换页计时起点 (毫秒) */
	private long autoStep = -1;
	/** 自动换页等待秒数 */
	private byte autoCount;

	/**
	 * A negative autoCount turns off automatic page turning; zero or more is the number of seconds
	 * to wait once a page is fully shown.
	 */
	public DialogBox() {
		autoCount = GameConfig.autoTalk;
	}

	/**
	 * 结束对话 重置属性
	 */
	private final void reset() {
		this._pos = 0;
		this._start = 0;
		_curr = 0;
		_pageCapacity = 0;
		_count = 0;
		_already = 0;
		_length = 0;
		_delay_timer = 0;
		NC = UiRenderer.textFrame;
		curNC = UiRenderer.textFrame;
		text = null;
		head = null;
		face1 = null;
		face2 = null;
		isDispOver = false;
		_curr_disp = 0;
		// The exit slides in the same direction the entry did, so a box that rose in also leaves
		// through the lower offsets.
		if (enterMode == MODE_UP_RUNNING) {
			mode = MODE_UP_OUT;
		} else if (enterMode == MODE_DOWN_RUNNING) {
			mode = MODE_DOWN_OUT;
		}
	}

	/**
	 * 下一页
	 */
	private final void nextPage() {
		// Pages are contiguous: the next page starts at the _pos left by paint, just after the
		// last character drawn.
		_already += _curr;
		_curr = 0;
		_start = _pos;
		_delay_timer = 0;
		isDispOver = false;
		// Carries the colour active at the end of this page over to the start of the next one.
		NC = curNC;
	}

	/**
	 * 绘制对话框
	 * 
	 * @param g
	 *            画布对象
	 */
	public final void paint(Graphics g) {
		g.setFont(font);

		drawBox(g);

		// Text is drawn only once the slide animation has settled.
		if (mode != MODE_NOTHING)
			return;

		int x = 0, y = 0, index = 0;
		_curr_disp = 0;
		_pos = _start;
		drawHead(g);
		g.setColor(NC);
		// Marker pairs are consumed without counting toward _curr, so index counts visible
		// characters while _pos walks the raw string.
		while (index < _curr) {
			char ch;
			if (!isMarker((ch = text.charAt(_pos)))) {
				g.drawChar(ch, x * (spaceX + spaceWidth) + this.x, y * (spaceX + spaceLineSpace) + this.y,
						Graphics.LEFT | Graphics.TOP);
				index++;
				_curr_disp++;
				// Wraps to the next row after charsX columns; with charsX 14, the fifteenth
				// character goes to column 0 of row 1.
				if (x < charsX - 1) {
					x++;
				} else {
					x = 0;
					y++;
				}
			} else {
				setColorCode(g, text.charAt(_pos + 1));
				_pos++;
			}

			_pos++;
		}

		// The page-done arrow blinks, shown on frames where frameCounter % 8 is 5, 6 or 7.
		if (isDispOver && GameCanvas.frameCounter % 8 > 4) {
			g.setColor(highlight);
			// A box at top 0 puts the arrow near hudOffset; any other box puts it near the screen
			// bottom.
			switch (top) {
			case 0:
				g.fillTriangle(GameConfig.screenWidth - 11, GameConfig.hudOffset - 12, GameConfig.screenWidth - 7,
						GameConfig.hudOffset - 2, GameConfig.screenWidth - 2, GameConfig.hudOffset - 12);
				break;
			default:
				g.fillTriangle(GameConfig.screenWidth - 11, GameConfig.screenHeight - 12, GameConfig.screenWidth - 7,
						GameConfig.screenHeight - 2, GameConfig.screenWidth - 2, GameConfig.screenHeight - 12);
				break;
			}
		}
	}

	/**
	 * 滚动步骤控制
	 * 
	 * @param talkSpeed
	 *            文字显示速度
	 */
	public final void update(int talkSpeed) {
		switch (mode) {
		case MODE_NOTHING:
			// One character is revealed every talkSpeed + 1 ticks; talkSpeed 0 reveals one per
			// tick.
			if (_delay_timer++ >= talkSpeed) {
				// Relies on _curr_disp from the previous paint, so a page is marked done one tick
				// after its last character was drawn.
				if (_curr_disp >= _pageCapacity)
					isDispOver = true;
				// 所有内容显示完毕再退出标记状态
				if (_curr_disp + _already >= _count)
					isDispOver = true;

				if (isDispOver) {
					if (autoCount > -1) {
						// The first done tick records the start time, and a later tick calls
						// advance once autoCount seconds have passed; advance clears autoStep
						// again.
						if (autoStep < 0) {
							autoStep = System.currentTimeMillis();
						} else {
							if (System.currentTimeMillis() >= autoStep + autoCount * 1000)
								advance();
						}
					}
					return;
				}

				// For multi-page text, _curr is capped both by the page capacity and by the
				// characters that remain.
				if (_pageCapacity < _count) {
					if (_curr < _pageCapacity && _already + _curr < _count) {
						_curr++;
					}
				} else {
					if (_curr < _count) {
						_curr++;
					}
				}

				_delay_timer = 0;
			}
			break;
		case MODE_UP_RUNNING:
			// step runs 1 to 6, so the offsets are 30, 20, 10, 5, 2, 0; on the next tick it is
			// clamped at 6 and the box becomes idle.
			step++;
			if (step > actionSteps.length - 1) {
				step = (byte) (actionSteps.length - 1);
				mode = MODE_NOTHING;
			}
			break;
		case MODE_UP_OUT:
			// Exit retraces the offsets from 6 back to 0, leaving step at 0 so the next entry
			// starts at offset 50.
			step--;
			if (step < 0) {
				step = 0;
				mode = MODE_OVER;
			}
			break;
		case MODE_DOWN_RUNNING:
			step++;
			if (step > actionSteps.length - 1) {
				step = (byte) (actionSteps.length - 1);
				mode = MODE_NOTHING;
			}
			break;
		case MODE_DOWN_OUT:
			step--;
			if (step < 0) {
				step = 0;
				mode = MODE_OVER;
			}
			break;
		case MODE_OVER:
			GameScreen.release();
			break;
		}
	}

	/**
	 * 设置文本
	 * 
	 * @param str
	 *            文本内容
	 */
	private final void setText(String str) {
		text = str;
		int index = 0;
		int count = 0;
		_length = text.length();
		// '$' counts -1 and its code character counts +1, so each pair adds nothing; "ab$rcd"
		// gives _count 4.
		do {
			if (isMarker(text.charAt(index)))
				count--;
			else
				count++;

			index++;
		} while (index < _length);
		_count = count;
	}

	/**
	 * 判断一个字符是否是标记
	 * 
	 * @param ch
	 *            字符
	 * @return 字符是标记
	 */
	private static boolean isMarker(char ch) {
		// '$' starts a colour code, and the next character selects the colour.
		return ch == '$' ? true : false;
	}

	/**
	 * 设置文字颜色代码
	 * 
	 * @param code
	 *            查找字符
	 */
	private final void setColorCode(Graphics g, char code) {
		curNC = GameDataTable.getColorOfChar(code);
		g.setColor(curNC);
	}

	/**
	 * 初始化对话框
	 * 
	 * @param font
	 *            文字显示字库
	 * @param faceId
	 *            头像编号 为 -1 不显示头像
	 * @param ctt
	 *            文字内容
	 * @param x
	 *            对话框 x
	 * @param y
	 *            对话框 y
	 * @param width
	 *            对话框 宽度
	 * @param height
	 *            对话框 高度
	 * @param toLeft
	 *            头像是否位于左侧 false 则为右侧
	 */
	public final void setup(Font font, int faceId, String ctt, int x, int y, int width, int height, boolean toLeft) {
		this.left = x;
		this.top = y;
		this.boxWidth = width;
		this.boxHeight = height;
		setFont(font);
		loadHead(faceId, toLeft);
		setText(ctt);
		// A box whose top is below the screen centre slides up into place; others slide down.
		if (y > GameConfig.centerY) {
			setBounds(x + _padding, y + _padding, width - _padding * 2, height - _padding * 2);
			mode = MODE_UP_RUNNING;
			enterMode = MODE_UP_RUNNING;
		} else {
			setBounds(x + _padding, y + _padding, width - _padding * 2, height - _padding * 2);
			mode = MODE_DOWN_RUNNING;
			enterMode = MODE_DOWN_RUNNING;
		}
	}

	/**
	 * 设置文字显示区域的字符大小
	 * 
	 * @param font
	 *            字符大小
	 */
	private void setFont(Font font) {
		this.font = font;
		// A wide character's width is used for every cell, so all characters share one fixed-width
		// grid.
		spaceX = this.font.charWidth('国');
	}

	/**
	 * 设置文字显示的实际位置
	 * 
	 * @param x
	 *            显示区域 x 坐标
	 * @param y
	 *            显示区域 y 坐标
	 * @param width
	 *            显示区域 宽度
	 * @param height
	 *            显示区域 高度
	 */
	private void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;

		// Cells are spaceX + spaceWidth wide; with spaceX 12 and width 192, charsX is 14 and half
		// of the leftover 10 pixels, 5, centres the grid.
		charsX = width / (spaceX + spaceWidth);
		this.x += (width % (spaceX + spaceWidth)) / 2;
		this.x += spaceWidth;

		// Rows are spaceX + spaceLineSpace tall; with height 52 and spaceX 12, that gives 3 rows
		// and capacity 14 * 3 = 42.
		charsY = height / (spaceX + spaceLineSpace);
		this.y += (height % (spaceX + spaceLineSpace)) / 2;

		_pageCapacity = charsX * charsY;
	}

	/**
	 * 读取头像文件
	 * 
	 * @param head
	 *            头像编号
	 */
	private void loadHead(int head, boolean toLeft) {

		if (head > -1) {
			this.face = GameDataTable.getFace(head);

			this.headToLeft = toLeft;

			try {
				// The portrait image is "/c/a/" plus the id. The blink strip adds "e" and the
				// mouth strip adds "m", and each is split into face[0] or face[1] frames.
				this.head = GameResources.createImage("/c/a/" + head);
				if (face[0] > 0)
					this.face1 = GameResources.splitImages(GameResources.createImage("/c/a/" + head + "e"), face[0], 1,
							0);
				if (face[1] > 0)
					face2 = GameResources.splitImages(GameResources.createImage("/c/a/" + head + "m"), face[1], 1, 0);
			} catch (IOException e) {
				Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.log("@<com.synolix.engine._talk.Draw_txt.setHead> createImg");
				e.printStackTrace();
				Log.newLine();

				// The error alert stays on screen until dismissed, unless both screenMode and
				// consoleMode are set.
				if (!GameConfig.screenMode || !GameConfig.consoleMode) {
					Alert alert = new Alert(e.toString(), "@<com.synolix.engine._talk.Draw_txt.setHead> createImg 出现异常!", null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
		} else
			this.head = null;
	}

	private void drawBox(Graphics g) {
		g.setColor(0xffffff);

		switch (mode) {
		case MODE_NOTHING:
			UiRenderer.drawFrame(g, left, top, boxWidth, boxHeight);
			break;
		case MODE_UP_RUNNING:
			// Upward entry draws the box below its final top by the current offset; downward entry
			// draws it above.
			UiRenderer.drawFrame(g, left, top + actionSteps[step], boxWidth, boxHeight);
			break;
		case MODE_UP_OUT:
			UiRenderer.drawFrame(g, left, top + actionSteps[step], boxWidth, boxHeight);
			break;
		case MODE_DOWN_RUNNING:
			UiRenderer.drawFrame(g, left, top - actionSteps[step], boxWidth, boxHeight);
			break;
		case MODE_DOWN_OUT:
			UiRenderer.drawFrame(g, left, top - actionSteps[step], boxWidth, boxHeight);
			break;
		}
	}

	private void drawHead(Graphics g) {
		// The clip is reset before the null check, so it is widened even when there is no
		// portrait.
		BaseScene.setClipToScreen(g);

		if (head == null)
			return;

		if (face[0] > 0) {
			// A blink starts every 30 frames when idle. It then steps on frames where frameCounter
			// % 6 > 2 until the index wraps to 0; with 3 frames that is 1, 2, 0.
			if (GameCanvas.frameCounter % 30 == 0) {
				faceIndex = faceIndex == 0 ? 1 : faceIndex;
			}
			if (faceIndex > 0 && GameCanvas.frameCounter % 6 > 2) {
				faceIndex++;
				faceIndex = faceIndex < face1.length ? faceIndex : 0;
			}
		}

		if (face[1] > 0) {
			// The mouth stays closed once the page is done, and it also rests on frames where
			// frameCounter % 6 is 2 or less.
			if (isDispOver || GameCanvas.frameCounter % 6 <= 2) {
				mouthIndex = 0;
			} else {
				mouthIndex++;
				mouthIndex = mouthIndex < face2.length ? mouthIndex : 0;
			}
		}

		// The portrait sits on the box's top edge. On the left it is mirrored, so the overlay
		// offsets are measured from the head's right edge instead of its left.
		if (headToLeft) {
			ScreenTransition.drawTransformedImage(head, g, left, top, Graphics.BOTTOM | Graphics.LEFT,
					Sprite.TRANS_MIRROR);
			if (face[0] > 0) {
				// & 0x00ff reads each offset byte as unsigned, from 0 to 255.
				ScreenTransition.drawTransformedImage(face1[faceIndex], g, left + head.getWidth() - (face[2] & 0x00ff),
						top - head.getHeight() + (face[3] & 0x00ff),
						Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
			}
			if (face[1] > 0) {
				ScreenTransition.drawTransformedImage(face2[mouthIndex], g,
						left + head.getWidth() - (face[4] & 0x00ff),
						top - head.getHeight() + (face[5] & 0x00ff),
						Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
			}
		} else {
			ScreenTransition.drawTransformedImage(head, g, left + boxWidth, top, Graphics.BOTTOM | Graphics.RIGHT,
					Sprite.TRANS_NONE);
			if (face[0] > 0) {
				ScreenTransition.drawTransformedImage(face1[faceIndex], g,
						left + boxWidth - head.getWidth() + (face[2] & 0x00ff),
						top - head.getHeight() + (face[3] & 0x00ff),
						0, Sprite.TRANS_NONE);
			}
			if (face[1] > 0) {
				ScreenTransition.drawTransformedImage(face2[mouthIndex], g,
						left + boxWidth - head.getWidth() + (face[4] & 0x00ff),
						top - head.getHeight() + (face[5] & 0x00ff),
						0, Sprite.TRANS_NONE);
			}
		}
	}

	/**
	 * 换页 当前页未显示完时立即显示当前页全部文字
	 */
	public final void advance() {
		if (mode != MODE_NOTHING) {
			return;
		}

		// A finished page either ends the dialog when every character has been shown, or turns to
		// the next page.
		if (isDispOver) {
			autoStep = -1;
			if (_curr + _already == _count) {
				reset();
				Log.log("所有内容绘制完毕");
				System.gc();
			} else {
				nextPage();
			}
		} else {
			if (_pageCapacity < _count) {
				// Skipping the typing fills the page with min(capacity, characters left); with 50
				// characters, capacity 42 and 42 already shown, _curr becomes 8.
				if (_curr < _pageCapacity) {
					if (_already + _pageCapacity < _count) {
						_curr = _pageCapacity;
					} else {
						_curr = _count - _already;
					}
				} else {
					// The page is already full but not yet flagged done, so this press is ignored
					// until update sets isDispOver.
					return;
				}
			} else {
				_curr = _count;
			}
		}
	}
}
