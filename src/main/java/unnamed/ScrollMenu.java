/*
 * Draws a centred pop-up list, 100 pixels wide with an 80-pixel text column, that shows at most
 * four 24-pixel rows at a time and reports the chosen row to GameScreen. setItems must run before
 * paint or handleKey; it resets the selection and precomputes every row position. The selection is
 * split into firstItem, the first row shown, and visibleCursor, the row within the page, and
 * cursor is set to their sum whenever either changes. Entries wider than the column scroll back
 * and forth while focused and are cut short with dots otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
  private int left;
  private int top;
  private int height;

  private Font font;
  private int charWidth = 0;
  private String[] items = null;
  private int[] itemX;
  private int[] itemY;
  private boolean[] scrolling;

  private byte cursor = 0;
  private int pageSize = 0;
  private int itemCount = 0;

  /**
   * Marquee shift in pixels for the focused long entry; one value shared by all entries, reset to
   * 0 when the cursor moves, with scrollForward giving its direction.
   */
  private int scrollOffset = 0;
  private boolean scrollForward = true;
  /**
   * How many characters of an unfocused long entry are drawn before the dots.
   */
  private int maxChars = 0;


  private byte visibleCursor = 0;
  private byte firstItem = 0;

  /**
   * A null array is logged and ignored, leaving the previous list in place.
   */
  public final void setItems(String[] items, Font font) {
    if(items == null) {
      Log.log("传入changeString参数为空 ,错误");
      return;
    }
    cursor = 0;
    visibleCursor = 0;
    firstItem = 0;
    this.items = items;
    this.font = font;
    // The width of a wide CJK glyph sets the character budget; for example 12 pixels gives 80/12 -
    // 1 = 5 characters.
    charWidth = this.font.charWidth('国');
    maxChars = (80/charWidth) - 1;
    itemCount = items.length;
    // Beyond four entries the page stays at four rows and 16 pixels are added to the height; for
    // example 6 entries give 24*4 + 16 = 112.
    if(itemCount > 4) {
      pageSize = 4;
      this.height = 24*pageSize + 16;
    } else {
      pageSize = itemCount;
      this.height = 24*pageSize;
    }
    this.left = (GameConfig.screenWidth - 100)/2;
    this.top = (GameConfig.screenHeight - this.height)/2;
    this.itemX = new int[itemCount];
    this.itemY = new int[itemCount];
    this.scrolling = new boolean[itemCount];
    for(int i = 0; i < itemCount; i++) {
      int length = this.font.stringWidth(this.items[i]);
      // For wide entries the centre anchor is placed half the text width past left + 10, so the
      // text starts at the column's left edge; short entries centre on left + 50.
      if(length > 80) {
        this.scrolling[i] = true;
        this.itemX[i] = left + 10 + length/2;
      } else {
        this.scrolling[i] = false;
        this.itemX[i] = left + 50;
      }
      // Rows are 24 pixels apart, and charWidth is used as the glyph height when centring text
      // vertically.
      this.itemY[i] = top + (i)*24 + (24 - this.charWidth)/2;
    }
  }
  public final void paint(Graphics graphics){
    BaseScene.setClipToScreen(graphics);

    // The focus bar is two 11-pixel bands in the two focus colours at the visible row; the clip
    // set afterwards limits text to the 80-pixel column.
    UiRenderer.drawFrame(graphics, left - 4, top - 4, 108, height + 12);
    graphics.setColor(UiRenderer.focusTop);
    graphics.fillRect(left + 2, top + visibleCursor*24 + 2, 96, 11);
    graphics.setColor(UiRenderer.focusBottom);
    graphics.fillRect(left + 2, top + visibleCursor*24 + 2 + 11, 96, 11);
    graphics.setClip(left + 10, top, 80, height);

    graphics.setFont(font);
    // Every entry from firstItem on is drawn shifted up by firstItem rows; those past the page
    // fall outside the clip.
    for(int i = firstItem, length = items.length; i < length; i++) {
      if(cursor == i) {
        graphics.setColor(UiRenderer.textFocus);
        if(scrolling[i]) {
          // Each paint moves the marquee 2 pixels, so repeated paint calls drive the animation. It
          // turns back once the hidden part plus 10 pixels has scrolled past, and turns again
          // below -10; for example a 120-pixel entry turns at an offset above 50.
          if(scrollForward) {
            scrollOffset += 2;
            if(scrollOffset > font.stringWidth(items[i]) - 80 + 10) {
              scrollForward = false;
            }
          } else {
            scrollOffset -= 2;
            if(scrollOffset < -10) {
              scrollForward = true;
            }
          }
          graphics.drawString(items[i],
              itemX[i] - scrollOffset,
              itemY[i] - firstItem*24,
              Graphics.HCENTER | Graphics.TOP);
        } else
          graphics.drawString(items[i],
              itemX[i],
              itemY[i] - firstItem*24,
              Graphics.HCENTER | Graphics.TOP);
      } else {
        graphics.setColor(UiRenderer.textFrame);
        // Drawn from left + 10, with the dots placed maxChars glyph widths further on.
        if(scrolling[i]) {
          graphics.drawSubstring(items[i],
              0,
              maxChars,
              left + 10,
              itemY[i] - firstItem*24,
              Graphics.LEFT | Graphics.TOP);
          graphics.drawString(".....",
              left + 10 + charWidth*maxChars,
              itemY[i] - firstItem*24,
              Graphics.LEFT | Graphics.TOP);
        } else
          graphics.drawString(items[i],
              itemX[i],
              itemY[i] - firstItem*24,
              Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  /**
   * Sends cursor + 1, so the first entry is reported as 1, then releases at once.
   */
  private void confirm() {
    GameScreen.press((byte)(cursor + 1));
    GameScreen.release();
  }
  /**
   * Movement stops at either end without wrapping. With 6 entries and a page of 4, pressing down
   * four times gives visibleCursor 3 and firstItem 1, so cursor is 4; once cursor reaches 5, a
   * further down does nothing.
   */
  public final void handleKey(int key) {
    if(key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
      byte aup = cursor;
      if(visibleCursor > 0) {
        visibleCursor--;
      } else {
        // With visibleCursor at 0 this only checks that rows are hidden above the page.
        if(firstItem + visibleCursor > 0) {
          firstItem--;
        }
      }
      cursor = (byte)(visibleCursor + firstItem);
      // The marquee restarts only when the selection actually changed.
      if(aup != cursor) {
        scrollOffset = 0;
      }
    } else if(key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
      byte adown = cursor;
      if(visibleCursor < pageSize - 1) {
        visibleCursor++;
      } else {
        if(firstItem + visibleCursor < itemCount - 1) {
          firstItem++;
        }
      }
      cursor = (byte)(visibleCursor + firstItem);
      if(adown != cursor) {
        scrollOffset = 0;
      }
    } else if(key == GameConfig.fireKey || key == Canvas.KEY_NUM5) {
      confirm();
    }
  }
}
