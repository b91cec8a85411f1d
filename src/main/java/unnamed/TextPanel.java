/*
 * Static helpers that draw text inside a box with the small font. They offer a block laid out on a
 * fixed CJK-width grid that scrolls upward, a one-pass proportional wrap, and a horizontal
 * marquee. setText and setMarquee store state that drawText and drawMarquee then advance by 2
 * pixels per call, so the animation speed depends on calling them once per frame. The private
 * drawers run the setup again when they are given a different string. Each draw method ends by
 * resetting the clip to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {
    private static int textX = 0;
    private static int textY = 0;
    private static String text;
    private static int wrapWidth;
    private static int textHeight;
    /**
     * Pixels the block has scrolled up. It grows by 2 per draw and wraps to 0.
     */
    private static int scrollY;
    private static int lineCount;
    private static int charsPerLine;
    private static int charIndex;
    private static int lineSpacing;
    private static int textColor;
    private static int marqueeOffset;
    private static int marqueeLeft;
    private static int marqueeTop;
    private static int marqueeWidth;
    private static int marqueeHeight;
    private static String marqueeText;
    private static int marqueeColor;
    private static int marqueeTextWidth;
    private static int savedColor;

    static {
        scrollY = 0;
        lineCount = 0;
        charsPerLine = 0;
        charIndex = 0;
        lineSpacing = 0;
        marqueeOffset = 0;
        marqueeLeft = 0;
        marqueeTop = 0;
        marqueeWidth = 0;
        marqueeHeight = 0;
        marqueeText = "";
        marqueeColor = 0;
        marqueeTextWidth = 0;
        savedColor = 0;
        text = "";
        wrapWidth = 0;
        textHeight = 0;
    }

    public static void setText(String value, int color, int x, int y, int width, int height, int spacing) {
        TextPanel.text = value;
        textColor = color;
        textX = x;
        textY = y;
        wrapWidth = width;
        textHeight = height;
        lineSpacing = spacing;
        // Each character takes one CJK-width cell; for example, a width of 120 with 12-pixel cells
        // gives 10 per line. A width smaller than one cell gives 0, and the division below then
        // throws ArithmeticException.
        charsPerLine = wrapWidth / Fonts.smallCjkWidth;
        // Estimate of the row count: 25 characters at 10 per line gives 3. Newlines that add rows
        // are counted later while drawing.
        lineCount = value.length() / charsPerLine + 1;
        scrollY = 0;
    }

    public static void drawText(Graphics graphics) {
        TextPanel.drawWrappedText(graphics, text, textColor, textX, textY, wrapWidth, textHeight);
    }

    private static void drawWrappedText(Graphics graphics, String value, int color, int x, int y, int width, int height) {
        int column;
        int line;
        // Setup runs again only for a new string, with spacing fixed at 2; the same string keeps
        // its scroll position.
        if (!value.equals(text)) {
            TextPanel.setText(value, color, x, y, width, height, 2);
        }
        graphics.setClip(x, y, width, height);
        // The text starts just below the box. It wraps once it has risen by the full block height
        // plus the box height, which means it has fully left through the top.
        scrollY += 2;
        if (scrollY > lineCount * (Fonts.smallFontHeight + lineSpacing) + height) {
            scrollY = 0;
        }
        graphics.setColor(color);
        graphics.setFont(Fonts.smallFont);
        int lines = lineCount;
        charIndex = -1;
        for (line = 0; line < lines; ++line) {
            for (column = 0; column < charsPerLine; ++column) {
                // charIndex runs across all rows. Cells past the end of the string are skipped,
                // not drawn.
                if (++charIndex >= value.length()) continue;
                if (value.charAt(charIndex) == '\n') {
                    // A newline in mid-row ends the row and adds a row to the loop. A newline at
                    // column 0 is stepped back with --column, so it takes no cell.
                    if (column > 0) {
                        ++lines;
                        column = charsPerLine;
                        continue;
                    }
                    --column;
                    continue;
                }
                graphics.drawChar(value.charAt(charIndex), x + column * Fonts.smallCjkWidth, y + height - scrollY + line * (Fonts.smallFontHeight + lineSpacing), 20);
            }
        }
        BaseScene.setClipToScreen(graphics);
    }

    public static void drawPlainText(Graphics graphics, String value, int color, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        graphics.setFont(Fonts.smallFont);
        int index = -1;
        int lineX = 0;
        // Starts 4 pixels below the box top; each line is the font height plus 2.
        int lineY = 4;
        while (++index < value.length()) {
            if (value.charAt(index) == '\n') {
                // A newline at the start of a line is ignored, so runs of blank lines collapse.
                if (lineX <= 0) continue;
                lineY += Fonts.smallFontHeight + 2;
                lineX = 0;
                continue;
            }
            int charWidth = Fonts.smallFont.charWidth(value.charAt(index));
            // Narrow glyphs get at least 4 pixels and every glyph a 1-pixel gap. A line wraps
            // before the next glyph would reach the box width.
            if (charWidth < 4) {
                charWidth = 4;
            }
            if (lineX + charWidth + 1 >= width) {
                lineY += Fonts.smallFontHeight + 2;
                lineX = 0;
            }
            graphics.drawChar(value.charAt(index), x + lineX, y + lineY, 20);
            lineX += charWidth + 1;
        }
        BaseScene.setClipToScreen(graphics);
    }

    public static void setMarquee(String value, int color, int x, int y, int width, int height) {
        TextPanel.marqueeText = value;
        TextPanel.marqueeColor = color;
        // Stores the box's right edge. With the offset starting at -width/2, the text first
        // appears at the middle of the box.
        TextPanel.marqueeLeft = x + width;
        TextPanel.marqueeTop = y + (height - Fonts.smallFontHeight) / 2;
        TextPanel.marqueeWidth = width;
        TextPanel.marqueeHeight = height;
        TextPanel.marqueeOffset = - width / 2;
        TextPanel.marqueeTextWidth = Fonts.smallFont.stringWidth(value);
    }

    public static void drawMarquee(Graphics graphics) {
        TextPanel.drawMarqueeText(graphics, marqueeText, marqueeColor, marqueeLeft, marqueeTop, marqueeWidth, marqueeHeight);
    }

    private static void drawMarqueeText(Graphics graphics, String value, int color, int x, int y, int width, int height) {
        // Always false when called through drawMarquee, which passes the stored fields; a
        // different string resets the marquee.
        if (!value.equals(marqueeText)) {
            TextPanel.setMarquee(value, color, x, y, width, height);
        }
        marqueeOffset -= 2;
        // Resets once the text has moved fully past the left edge. For a 100-pixel box and
        // 60-pixel text, that happens below -160, and the text then restarts at the right edge.
        if (marqueeOffset < - TextPanel.marqueeTextWidth - width) {
            marqueeOffset = 0;
        }
        // The caller's colour is saved and restored, so drawing the marquee leaves the Graphics
        // colour as it was.
        savedColor = graphics.getColor();
        graphics.setColor(marqueeColor);
        graphics.drawString(marqueeText, marqueeLeft + marqueeOffset, marqueeTop, 20);
        graphics.setColor(savedColor);
        BaseScene.setClipToScreen(graphics);
    }
}
