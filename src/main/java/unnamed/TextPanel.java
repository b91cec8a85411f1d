package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel {
    private static int textX = 0;
    private static int textY = 0;
    private static String text;
    private static int wrapWidth;
    private static int textHeight;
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

    public static void setText(String string, int n, int n2, int n3, int n4, int n5, int n6) {
        TextPanel.text = string;
        textColor = n;
        textX = n2;
        textY = n3;
        wrapWidth = n4;
        textHeight = n5;
        lineSpacing = n6;
        charsPerLine = wrapWidth / Fonts.smallCjkWidth;
        lineCount = string.length() / charsPerLine + 1;
        scrollY = 0;
    }

    public static void drawText(Graphics graphics) {
        TextPanel.drawWrappedText(graphics, text, textColor, textX, textY, wrapWidth, textHeight);
    }

    private static void drawWrappedText(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5) {
        int n6;
        int n7;
        if (!string.equals(text)) {
            TextPanel.setText(string, n, n2, n3, n4, n5, 2);
        }
        graphics.setClip(n2, n3, n4, n5);
        scrollY += 2;
        if (scrollY > lineCount * (Fonts.smallFontHeight + lineSpacing) + n5) {
            scrollY = 0;
        }
        graphics.setColor(n);
        graphics.setFont(Fonts.smallFont);
        int n8 = lineCount;
        charIndex = -1;
        for (n7 = 0; n7 < n8; ++n7) {
            for (n6 = 0; n6 < charsPerLine; ++n6) {
                if (++charIndex >= string.length()) continue;
                if (string.charAt(charIndex) == '\n') {
                    if (n6 > 0) {
                        ++n8;
                        n6 = charsPerLine;
                        continue;
                    }
                    --n6;
                    continue;
                }
                graphics.drawChar(string.charAt(charIndex), n2 + n6 * Fonts.smallCjkWidth, n3 + n5 - scrollY + n7 * (Fonts.smallFontHeight + lineSpacing), 20);
            }
        }
        BaseScene.setClipToScreen(graphics);
    }

    public static void drawPlainText(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5) {
        graphics.setClip(n2, n3, n4, n5);
        graphics.setColor(n);
        graphics.setFont(Fonts.smallFont);
        int n6 = -1;
        int n7 = 0;
        int n8 = 4;
        while (++n6 < string.length()) {
            if (string.charAt(n6) == '\n') {
                if (n7 <= 0) continue;
                n8 += Fonts.smallFontHeight + 2;
                n7 = 0;
                continue;
            }
            int n9 = Fonts.smallFont.charWidth(string.charAt(n6));
            if (n9 < 4) {
                n9 = 4;
            }
            if (n7 + n9 + 1 >= n4) {
                n8 += Fonts.smallFontHeight + 2;
                n7 = 0;
            }
            graphics.drawChar(string.charAt(n6), n2 + n7, n3 + n8, 20);
            n7 += n9 + 1;
        }
        BaseScene.setClipToScreen(graphics);
    }

    public static void setMarquee(String string, int n, int n2, int n3, int n4, int n5) {
        TextPanel.marqueeText = string;
        TextPanel.marqueeColor = n;
        TextPanel.marqueeLeft = n2 + n4;
        TextPanel.marqueeTop = n3 + (n5 - Fonts.smallFontHeight) / 2;
        TextPanel.marqueeWidth = n4;
        TextPanel.marqueeHeight = n5;
        TextPanel.marqueeOffset = - n4 / 2;
        TextPanel.marqueeTextWidth = Fonts.smallFont.stringWidth(string);
    }

    public static void drawMarquee(Graphics graphics) {
        TextPanel.drawMarqueeText(graphics, marqueeText, marqueeColor, marqueeLeft, marqueeTop, marqueeWidth, marqueeHeight);
    }

    private static void drawMarqueeText(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5) {
        if (!string.equals(marqueeText)) {
            TextPanel.setMarquee(string, n, n2, n3, n4, n5);
        }
        marqueeOffset -= 2;
        if (marqueeOffset < - TextPanel.marqueeTextWidth - n4) {
            marqueeOffset = 0;
        }
        savedColor = graphics.getColor();
        graphics.setColor(marqueeColor);
        graphics.drawString(marqueeText, marqueeLeft + marqueeOffset, marqueeTop, 20);
        graphics.setColor(savedColor);
        BaseScene.setClipToScreen(graphics);
    }
}
