package unnamed;

import javax.microedition.lcdui.Font;

/** 字体设置类 */
public final class Fonts {
	// ---------------- 静态字段 ----------------

	/** 大字体 */
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	/** 小字体 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// ---------------- 静态常量 ----------------

	/** 大字体宽度 */
	public static final byte largeCjkWidth = (byte) largeFont
			.charWidth('\u56fd');
	/** 大字体高度 */
	public static final byte largeFontHeight = (byte) largeFont.getHeight();
	/** 小字体宽度 */
	public static final byte smallCjkWidth = (byte) smallFont
			.charWidth('\u56fd');
	/** 小字体高度 */
	public static final byte smallFontHeight = (byte) smallFont.getHeight();

	/** 私有构造 */
	private Fonts() {
	}
} // end Fonts
