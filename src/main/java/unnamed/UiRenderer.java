/*
 * Supplies static drawing helpers for bordered panels, text and numbers drawn from digit images on
 * an MIDP Graphics. Colours are read once from GameDataTable when the class loads and are public,
 * so other classes such as ScrollMenu use them directly. Panels are drawn from eight-image border
 * sets in GameResources; each panel helper clips to its box while drawing and then calls
 * BaseScene.setClipToScreen, so callers get the screen clip back. Text positions and number-layout
 * values live in shared static scratch fields that each call overwrites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
  private static int textX;
  private static int textY;

  public static int scrollLineColor = GameDataTable.getColor("scroll_line");
  public static int scrollThumbColor = GameDataTable.getColor("scroll_bar");
  public static int frameBorder = GameDataTable.getColor("waikuang");
  public static int textFrame = GameDataTable.getColor("txt_wai");
  public static int innerBorder = GameDataTable.getColor("neikuang");
  public static int textNormal = GameDataTable.getColor("txt_nei");
  public static int textFocus = GameDataTable.getColor("txt_focus");
  public static int focusTop = GameDataTable.getColor("focus1");
  public static int focusBottom = GameDataTable.getColor("focus2");

  /**
   * Draws a filled box with a tiled border. Going by the placements, imgs[0], [2], [4] and [6] are
   * the top-left, top-right, bottom-right and bottom-left corners, and [1], [3], [5] and [7] are
   * the top, right, bottom and left edges. Edges are tiled first and corners drawn last, so the
   * corners sit on top.
   */
  private static void drawFramePanel(Graphics graphics,
                                     Image[] imgs,
                                     int color,
                                     int x,
                                     int y,
                                     int w,
                                     int h) {
    graphics.setColor(color);
    graphics.fillRect(x, y, w, h);
    graphics.setClip(x, y, w, h);
    int i;
    // The <= bound draws one more tile than fits and the clip trims the excess; for example w =
    // 108 with 10-pixel tiles draws 11 tiles covering 110 pixels.
    for(i = 0; i <= w/imgs[1].getWidth(); i++) {
      graphics.drawImage(imgs[1], x + i*imgs[1].getWidth(), y, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(imgs[5], x + i*imgs[5].getWidth(), y + h, Graphics.LEFT | Graphics.BOTTOM);
    }
    for(i = 0; i <= h/imgs[3].getHeight(); i++) {
      graphics.drawImage(imgs[7], x, y + i*imgs[7].getHeight(), Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(imgs[3], x + w, y + i*imgs[3].getHeight(), Graphics.RIGHT | Graphics.TOP);
    }
    graphics.drawImage(imgs[0], x, y, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(imgs[2], x + w, y, Graphics.RIGHT | Graphics.TOP);
    graphics.drawImage(imgs[6], x, y + h, Graphics.LEFT | Graphics.BOTTOM);
    graphics.drawImage(imgs[4], x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
    // Restores the full-screen clip that the setClip above narrowed.
    BaseScene.setClipToScreen(graphics);
  }

  public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
    drawFramePanel(graphics, GameResources.frameOuterImages, frameBorder, x, y, w, h);
  }

  public static void drawInnerFrame(Graphics graphics, int x, int y, int w, int h) {
    drawFramePanel(graphics, GameResources.frameInnerImages, innerBorder, x, y, w, h);
  }

  /**
   * Both styles get the two-colour focus fill; outer only chooses which border image set is used.
   */
  public static void drawFrameByStyle(boolean outer, Graphics graphics, int x, int y, int w, int h) {
    drawSplitFrame(graphics, outer
        ? GameResources.frameOuterImages
        : GameResources.frameInnerImages, x, y, w, h);
  }

  /**
   * Same border layout as drawFramePanel, but the body is filled with focusTop in the top half and
   * focusBottom in the bottom half.
   */
  private static void drawSplitFrame(Graphics graphics, Image[] array, int x, int y, int w, int h) {
    graphics.setColor(focusTop);
    graphics.fillRect(x, y, w, h/2);
    graphics.setColor(focusBottom);
    graphics.fillRect(x, y + h/2, w, h/2);
    graphics.setClip(x, y, w, h);
    int i;
    for(i = 0; i <= w/array[1].getWidth(); i++) {
      graphics.drawImage(array[1], x + i*array[1].getWidth(), y, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(array[5], x + i*array[5].getWidth(), y + h, Graphics.LEFT | Graphics.BOTTOM);
    }
    for(i = 0; i <= h/array[3].getHeight(); i++) {
      graphics.drawImage(array[7], x, y + i*array[7].getHeight(), Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(array[3], x + w, y + i*array[3].getHeight(), Graphics.RIGHT | Graphics.TOP);
    }
    graphics.drawImage(array[0], x, y, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(array[2], x + w, y, Graphics.RIGHT | Graphics.TOP);
    graphics.drawImage(array[6], x, y + h, Graphics.LEFT | Graphics.BOTTOM);
    graphics.drawImage(array[4], x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);

    BaseScene.setClipToScreen(graphics);
  }

  /**
   * Centres horizontally on the box and vertically by smallFontHeight; for example h = 24 with a
   * 12-pixel font puts the text top at y + 6.
   */
  public static void drawCenteredText(Graphics graphics,
                                      String text,
                                      int color,
                                      int x,
                                      int y,
                                      int w,
                                      int h) {
    graphics.setColor(color);
    graphics.setFont(Fonts.smallFont);
    textX = x + w/2;
    textY = y + (h - Fonts.smallFontHeight)/2;
    graphics.drawString(text, textX, textY, Graphics.HCENTER | Graphics.TOP);
  }

  private static void drawLeftText(Graphics graphics,
                                      String text,
                                      int color,
                                      int x,
                                      int y,
                                      int h) {
    graphics.setColor(color);
    graphics.setFont(Fonts.smallFont);
    textX = x + 8;
    textY = y + (h - Fonts.smallFontHeight)/2;
    graphics.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * The label sits 8 pixels in from x. The number starts 20 pixels before the right edge, with its
   * bottom placed so the digit images are vertically centred; for example h = 24 with 8-pixel
   * digits gives a bottom at y + 16.
   */
  public static void drawItemRow(Graphics graphics,
                                        String text,
                                        int color,
                                        Image[] array,
                                        int value,
                                        int x,
                                        int y,
                                        int w,
                                        int h) {
    drawLeftText(graphics, text, color, x, y, h);
    drawNumber(graphics, array, value, x + w - 20, y + h - (h - array[0].getHeight())/2);
  }

  private static String numberText;
  private static int digitWidth;
  private static int digit;
  private static int numberLength;
  private static int secondNumberLength;

  /**
   * Draws value left to right from x, one image per decimal digit taken from array[0..9] by digit
   * value, with image bottoms on y; every digit steps by the width of array[0].
   */
  public static void drawNumber(Graphics graphics, Image[] array, int value, int x, int y) {
    numberText = Integer.toString(value);
    digitWidth = array[0].getWidth();
    for(int i = 0; i < numberText.length(); i++) {
      digit = numberText.charAt(i) - '0';
      graphics.drawImage(array[digit], x + i*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  /**
   * Draws value1, the array[10] image and then value2 in one row; for example 12 and 345 put the
   * separator at x plus 2 digit widths and the 3 at x plus 3 digit widths.
   */
  public static void drawNumberPair(Graphics graphics, Image[] array, int value1, int value2, int x, int y) {
    numberText = Integer.toString(value1);
    numberLength = numberText.length();
    digitWidth = array[0].getWidth();
    for(int i = 0; i < numberText.length(); i++) {
      digit = numberText.charAt(i) - '0';
      graphics.drawImage(array[digit], x + i*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
    graphics.drawImage(array[10], x + numberLength*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    numberText = Integer.toString(value2);
    secondNumberLength = numberText.length();
    for(int i = 0; i < secondNumberLength; i++) {
      digit = numberText.charAt(i) - '0';
      graphics.drawImage(array[digit], x + (numberLength + 1)*digitWidth + i*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  private static int arrowIndex = 0;

  /**
   * Lays out the icon, the old value, a GameResources.jtImages glyph and the new value, separated
   * by 8-pixel gaps; arrowIndex is 0 when the value rose, 1 when it fell and 2 when it is
   * unchanged.
   */
  public static void drawIconNumberPair(Graphics graphics, Image icon, Image[] array, int oldValue, int newValue, int x, int y) {
    arrowIndex = (newValue - oldValue) > 0
        ? 0
        : (newValue - oldValue) < 0 ? 1 : 2;
    graphics.drawImage(icon, x, y, Graphics.LEFT | Graphics.BOTTOM);
    numberText = Integer.toString(oldValue);
    numberLength = numberText.length();
    digitWidth = array[0].getWidth();
    for(int i = 0; i < numberText.length(); i++) {
      digit = numberText.charAt(i) - '0';
      graphics.drawImage(array[digit], x + 8 + icon.getWidth() + i*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
    graphics.drawImage(GameResources.jtImages[arrowIndex], x + 8 + 8 + icon.getWidth() + numberLength*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    numberText = Integer.toString(newValue);
    secondNumberLength = numberText.length();
    for(int i = 0; i < secondNumberLength; i++) {
      digit = numberText.charAt(i) - '0';
      graphics.drawImage(array[digit], x + 8 + 8 + 8 + icon.getWidth() + numberLength*digitWidth + GameResources.jtImages[arrowIndex].getWidth() + i*digitWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  /**
   * The inner frame is always drawn, but the icon and number only when value is positive, so zero
   * or a negative value leaves an empty frame.
   */
  public static void drawIconText(Graphics graphics, Image icon, int value, int x, int y, int w, int h) {
    drawInnerFrame(graphics, x, y, w, h);
    if(value > 0) {
      graphics.drawImage(icon, x + 4, y + h - (h - icon.getHeight())/2, Graphics.LEFT | Graphics.BOTTOM);
      drawNumber(graphics, GameResources.lsNumImages, value, x + 8 + icon.getWidth(), y + h - (h - icon.getHeight())/2);
    }
  }

  /**
   * Skips only zero, so negative values are still drawn.
   */
  public static void drawIconValue(Graphics graphics, Image icon, int value, int x, int y) {
    if(value != 0) {
      graphics.drawImage(icon, x, y, Graphics.LEFT | Graphics.BOTTOM);
      drawNumber(graphics, GameResources.lsNumImages, value, x + 8 + icon.getWidth(), y);
    }
  }

  /**
   * framed chooses the focus-filled frame with inner images and textFocus; otherwise it draws the
   * plain inner frame with textNormal. The icon call differs between the two branches only in its
   * last argument.
   */
  public static void drawSelectedLabel(Graphics graphics,
                                       Image icon,
                                       String text,
                                       boolean framed,
                                       int x,
                                       int y,
                                       int w,
                                       int h) {
    int textColor;
    Image iconImage;
    Graphics drawTarget;
    int iconX;
    int iconY;
    int anchorX;
    int anchorY;
    if(framed) {
      drawFrameByStyle(false, graphics, x, y, w, h);
      textColor = textFocus;
      iconImage = icon;
      drawTarget = graphics;
      iconX = x + 3;
      iconY = y + h/2;
      anchorX = 6;
      anchorY = 2;
    } else {
      drawInnerFrame(graphics, x, y, w, h);
      textColor = textNormal;
      iconImage = icon;
      drawTarget = graphics;
      iconX = x + 3;
      iconY = y + h/2;
      anchorX = 6;
      anchorY = 0;
    }
    ScreenTransition.drawTransformedImage(iconImage,
        drawTarget,
        iconX,
        iconY,
        anchorX,
        anchorY);
    graphics.setFont(Fonts.smallFont);
    graphics.setColor(textColor);
    // MIDP treats anchor 0 as TOP | LEFT; the text starts right after the icon.
    graphics.drawString(text,
        x + 3 + icon.getWidth(),
        y + (h - Fonts.smallFontHeight)/2,
        0);
  }

  /**
   * Splits the height into two halves, each holding an icon and its number vertically centred
   * within that half, and skips a half whose value is zero.
   */
  public static void drawStatPair(Graphics graphics,
                                  Image icon1,
                                  int value1,
                                  Image icon2,
                                  int value2,
                                  int x,
                                  int y,
                                  int h) {
    if(value1 != 0) {
      graphics.drawImage(icon1, x + 4, y + h/2 - (h/2 - icon1.getHeight())/2, Graphics.LEFT | Graphics.BOTTOM);
      drawNumber(graphics, GameResources.lsNumImages, value1, x + 8 + icon1.getWidth(), y + h/2 - (h/2 - icon1.getHeight())/2);
    }
    if(value2 != 0) {
      graphics.drawImage(icon2, x + 4, y + h - (h/2 - icon2.getHeight())/2, Graphics.LEFT | Graphics.BOTTOM);
      drawNumber(graphics, GameResources.lsNumImages, value2, x + 8 + icon2.getWidth(), y + h - (h/2 - icon2.getHeight())/2);
    }
  }
}
