/*
 * Shows a text box that opens, holds and closes over a few frames on an MIDP canvas, driven by the
 * phase field: 0 idle, 1 opening, 2 showing, 3 closing. One of the three show methods works out
 * the layout from font metrics and screen size, then sets phase 1. After that, one of the three
 * paint methods is called once per frame and moves the animation on by a fixed step each call. In
 * phase 2 the text is drawn until durationMs runs out, or, when durationMs is not positive, until
 * autoAdvance is called. When closing ends, reset clears the state and returns to phase 0.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
    /**
     * When true, lines holds pages that are wrapped one at a time through setText and stepped by
     * nextLine. When false, each element of lines is drawn as its own row.
     */
    private boolean paged = false;
    /**
     * Time each page stays in phase 2. Zero or less means the box waits for autoAdvance instead of
     * a timer.
     */
    private long durationMs = 0;
    private String[] lines;
    private Image scrollTop;
    private Image scrollBottom;
    /**
     * Index of the current page in lines. The show methods never clear it; only reset sets it back
     * to 0.
     */
    private int lineIndex = 0;
    private String text;
    private long pageStartTime = 0;
    private Font font;
    private int charWidth = 0;
    private byte lineHeight = 0;
    /**
     * Horizontal gap, counted once per character and once at each screen edge when charsPerLine is
     * computed.
     */
    private int marginX = 1;
    private int padding = 4;
    private byte charsPerLine = 0;
    private byte linesPerPage = 0;
    /**
     * Most characters that fit on one screen. setText cuts longer text down to this.
     */
    private int charCapacity = 0;
    private byte lineCount = 0;
    private byte phase = 0;
    /**
     * Current height of the opening or closing black box. It changes by 16 per frame and starts
     * from 0, so it always passes through 0 exactly on the way back.
     */
    private int slideOffset = 0;
    /**
     * Current width of the bar or scroll. It changes by 32 per frame, so from 0 it returns to
     * exactly 0 when closing.
     */
    private int barWidth = 0;
    private int boxHeight = 0;
    /**
     * 16777215 is 0xFFFFFF, which is white in the RGB int that Graphics.setColor takes.
     */
    private int textColor = 16777215;

    /**
     * Prepares a single wrapped message. This layout suits paintPlain and paged paintSlide, which
     * both cut the stored text into charsPerLine slices.
     */
    public final void showText(Font font2, int durationSec, int color, String text2) {
        this.font = font2;
        this.durationMs = (long) (durationSec * 1000);
        this.textColor = color;
        this.charWidth = font2 == Fonts.largeFont ? (int) Fonts.largeCjkWidth : (int) Fonts.smallCjkWidth;
        this.lineHeight = font2 == Fonts.largeFont ? Fonts.largeFontHeight : Fonts.smallFontHeight;
        // Example: screenWidth 240, charWidth 12, marginX 1 gives (240-2)/13 = 18 characters per
        // line; the division truncates any partial cell.
        this.charsPerLine = (byte) ((GameConfig.screenWidth - (this.marginX * 2)) / (this.charWidth + this.marginX));
        // Example: screenHeight 320, lineHeight 16, padding 4 gives (320-8)/20 = 15 lines, so
        // charCapacity is 18*15 = 270.
        this.linesPerPage = (byte) ((GameConfig.screenHeight - (this.padding * 2)) / (this.lineHeight + this.padding));
        this.charCapacity = this.charsPerLine * this.linesPerPage;
        setText(text2);
        this.slideOffset = 0;
        this.barWidth = 0;
        // Same formula as at the end of setText. Example: 3 lines of height 16 with padding 4 give
        // 3*20+8 = 68.
        this.boxHeight = (this.lineCount * (this.lineHeight + this.padding)) + (this.padding * 2);
        this.phase = 1;
    }

    /**
     * With multiPage true, each element of pages is one screenful shown in turn; with false, the
     * elements are the rows of one box. It pairs with paintSlide, which handles both cases.
     */
    public final void showPaged(boolean multiPage, Font font2, int durationSec, int color, String[] pages) {
        this.paged = multiPage;
        this.font = font2;
        this.durationMs = (long) (durationSec * 1000);
        this.textColor = color;
        this.lines = pages;
        this.charWidth = font2 == Fonts.largeFont ? (int) Fonts.largeCjkWidth : (int) Fonts.smallCjkWidth;
        this.lineHeight = font2 == Fonts.largeFont ? Fonts.largeFontHeight : Fonts.smallFontHeight;
        this.charsPerLine = (byte) ((GameConfig.screenWidth - (this.marginX * 2)) / (this.charWidth + this.marginX));
        this.linesPerPage = (byte) ((GameConfig.screenHeight - (this.padding * 2)) / (this.lineHeight + this.padding));
        this.charCapacity = this.charsPerLine * this.linesPerPage;
        // The first page is wrapped from the current lineIndex, which stays at 0 only if the last
        // box finished through reset.
        if (this.paged) {
            setText(this.lines[this.lineIndex]);
        } else {
            // Each array element becomes one row without wrapping. The byte cast limits the row
            // count this box can hold.
            this.lineCount = (byte) this.lines.length;
        }
        this.slideOffset = 0;
        this.barWidth = 0;
        this.boxHeight = (this.lineCount * (this.lineHeight + this.padding)) + (this.padding * 2);
        this.phase = 1;
    }

    /**
     * Prepares the scroll style used by paintScroll. It does not set charsPerLine, text, paged or
     * slideOffset, so those keep whatever values they had before.
     */
    public final void showLines(Font font2, int durationSec, int color, String[] lines2) {
        try {
            this.scrollTop = GameResources.createImage("/c/f/scroll_c");
            this.scrollBottom = GameResources.createImage("/c/f/scroll_b");
        } catch (IOException e) {
            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            Log.log("@<com.synolix.engine._talk.Draw_tips.setDraw_Chapter> createImg");
            e.printStackTrace();
            Log.newLine();
            // The error Alert is skipped only when screenMode and consoleMode are both true. Its
            // timeout of -2 is Alert.FOREVER, so it stays up until dismissed.
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine._talk.Draw_tips.setDraw_Chapter> createImg 出现异常!", null, AlertType.ERROR);
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }
        this.font = font2;
        this.durationMs = (long) (durationSec * 1000);
        this.textColor = color;
        this.lines = lines2;
        this.charWidth = font2 == Fonts.largeFont ? (int) Fonts.largeCjkWidth : (int) Fonts.smallCjkWidth;
        this.lineHeight = font2 == Fonts.largeFont ? Fonts.largeFontHeight : Fonts.smallFontHeight;
        this.barWidth = 0;
        // One row more than the line count is set aside because paintScroll leaves an empty row
        // after the first line. Example: 2 lines, height 16, padding 4 gives 4 + 3*20 = 64.
        this.boxHeight = this.padding + ((lines2.length + 1) * (this.lineHeight + this.padding));
        this.phase = 1;
    }

    /**
     * Needs charsPerLine to be computed first, because it divides by it.
     */
    private void setText(String str) {
        TextBox textBox;
        if (str.length() > this.charCapacity) {
            textBox = this;
            str = str.substring(0, this.charCapacity);
        } else {
            textBox = this;
        }
        textBox.text = str;
        // Takes the ceiling of length / charsPerLine. Example: 40 characters at 18 per line gives
        // 40/18 = 2, and the remainder 4 adds a third line. An empty string gives 0 lines and a
        // box of 2*padding.
        this.lineCount = (byte) (this.text.length() / this.charsPerLine);
        if (this.text.length() % this.charsPerLine > 0) {
            this.lineCount = (byte) (this.lineCount + 1);
        }
        this.boxHeight = (this.lineCount * (this.lineHeight + this.padding)) + (this.padding * 2);
    }

    /**
     * Called from phase 2 when a paged box's time is up or when autoAdvance runs. Restarting
     * pageStartTime gives the new page its own full duration. slideOffset is kept as it is, so the
     * next page is drawn at its own boxHeight with no new opening slide.
     */
    private void nextLine() {
        this.lineIndex++;
        if (this.lineIndex < this.lines.length) {
            setText(this.lines[this.lineIndex]);
            this.pageStartTime = System.currentTimeMillis();
            return;
        }
        // With no pages left, the closing animation starts.
        this.phase = 3;
    }

    /**
     * Phase 0 makes every paint method fall through to its default case, so nothing more is drawn
     * until a show method runs again. slideOffset and barWidth are not cleared here because
     * closing has already brought them back to 0.
     */
    private void reset() {
        this.paged = false;
        this.lines = null;
        this.scrollBottom = null;
        this.scrollTop = null;
        this.phase = 0;
        this.durationMs = 0;
        this.lineIndex = 0;
        this.font = null;
        GameScreen.release();
        System.gc();
    }

    /**
     * Per-frame painter for boxes set up by showPaged. Each call draws only the current state and
     * then moves it one step.
     */
    public final void paintSlide(Graphics g) {
        int segmentLength;
        g.setColor(0);
        g.setFont(this.font);
        switch (this.phase) {
            case 1:
                // The opening first grows a 4-pixel bar out from the centre, then grows the box
                // vertically. Example: screenWidth 240 takes 8 frames (the bar ends at 256), and
                // boxHeight 68 takes 5 frames (the box ends at 80).
                if (this.barWidth < GameConfig.screenWidth) {
                    this.barWidth += 32;
                    g.fillRect((GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY, this.barWidth, 4);
                    return;
                } else if (this.slideOffset < this.boxHeight) {
                    this.slideOffset += 16;
                    g.fillRect(0, (GameConfig.screenHeight - this.slideOffset) / 2, GameConfig.screenWidth, this.slideOffset);
                    return;
                } else {
                    this.phase = 2;
                    // The timer starts only when the box is fully open, so opening time does not
                    // count toward durationMs.
                    if (this.durationMs > 0) {
                        this.pageStartTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                }
            case 2:
                g.fillRect(0, (GameConfig.screenHeight - this.boxHeight) / 2, GameConfig.screenWidth, this.boxHeight);
                g.setColor(this.textColor);
                // Non-paged boxes draw the raw rows from lines; paged boxes draw slices of the
                // wrapped text.
                if (!this.paged) {
                    byte b = 0;
                    while (true) {
                        byte index = b;
                        if (index >= this.lineCount) {
                            break;
                        } else {
                            // Anchor 17 is Graphics.HCENTER|Graphics.TOP, so each row is centred
                            // on centerX. Each row is lineHeight + padding below the one before
                            // it.
                            g.drawString(this.lines[index], GameConfig.centerX, ((GameConfig.screenHeight - this.boxHeight) / 2) + this.padding + (index * (this.lineHeight + this.padding)), 17);
                            b = (byte) (index + 1);
                        }
                    }
                } else if (this.lineCount != 1) {
                    byte b2 = 0;
                    while (true) {
                        byte index2 = b2;
                        if (index2 >= this.lineCount) {
                            break;
                        } else {
                            // The last slice is shorter. Example: 40 characters, 18 per line, row
                            // 2 gives 40-36 = 4, so the slice covers characters 36 to 39.
                            if (this.text.length() - (index2 * this.charsPerLine) > this.charsPerLine) {
                                segmentLength = this.charsPerLine;
                            } else {
                                segmentLength = this.text.length() - (index2 * this.charsPerLine);
                            }
                            g.drawString(this.text.substring(index2 * this.charsPerLine, (index2 * this.charsPerLine) + segmentLength), GameConfig.centerX, ((GameConfig.screenHeight - this.boxHeight) / 2) + this.padding + (index2 * (this.lineHeight + this.padding)), 17);
                            b2 = (byte) (index2 + 1);
                        }
                    }
                } else {
                    g.drawString(this.text, GameConfig.centerX, ((GameConfig.screenHeight - this.boxHeight) / 2) + this.padding, 17);
                }
                // When durationMs is not positive this check never passes, and phase 2 lasts until
                // autoAdvance is called.
                if (this.durationMs > 0 && System.currentTimeMillis() - this.pageStartTime > this.durationMs) {
                    if (this.paged) {
                        nextLine();
                        return;
                    } else {
                        this.phase = 3;
                        return;
                    }
                } else {
                    return;
                }
            // Closing runs the opening steps backwards: first the box shrinks, then the bar, then
            // reset.
            case 3:
                if (this.slideOffset > 0) {
                    this.slideOffset -= 16;
                    g.fillRect(0, (GameConfig.screenHeight - this.slideOffset) / 2, GameConfig.screenWidth, this.slideOffset);
                    return;
                } else if (this.barWidth > 0) {
                    this.barWidth -= 32;
                    g.fillRect((GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY, this.barWidth, 4);
                    return;
                } else {
                    reset();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Same phase steps as paintSlide, but it always draws from the wrapped text field. It
     * therefore needs text set by showText or a paged showPaged.
     */
    public final void paintPlain(Graphics g) {
        int segmentLength;
        g.setColor(0);
        g.setFont(this.font);
        switch (this.phase) {
            case 1:
                if (this.barWidth < GameConfig.screenWidth) {
                    this.barWidth += 32;
                    g.fillRect((GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY, this.barWidth, 4);
                    return;
                } else if (this.slideOffset < this.boxHeight) {
                    this.slideOffset += 16;
                    g.fillRect(0, (GameConfig.screenHeight - this.slideOffset) / 2, GameConfig.screenWidth, this.slideOffset);
                    return;
                } else {
                    this.phase = 2;
                    if (this.durationMs > 0) {
                        this.pageStartTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                }
            case 2:
                g.fillRect(0, (GameConfig.screenHeight - this.boxHeight) / 2, GameConfig.screenWidth, this.boxHeight);
                g.setColor(this.textColor);
                // When the text fits on one line it is drawn whole, with no slicing.
                if (this.lineCount != 1) {
                    byte b = 0;
                    while (true) {
                        byte index = b;
                        if (index >= this.lineCount) {
                            break;
                        } else {
                            if (this.text.length() - (index * this.charsPerLine) > this.charsPerLine) {
                                segmentLength = this.charsPerLine;
                            } else {
                                segmentLength = this.text.length() - (index * this.charsPerLine);
                            }
                            g.drawString(this.text.substring(index * this.charsPerLine, (index * this.charsPerLine) + segmentLength), GameConfig.centerX, ((GameConfig.screenHeight - this.boxHeight) / 2) + this.padding + (index * (this.lineHeight + this.padding)), 17);
                            b = (byte) (index + 1);
                        }
                    }
                } else {
                    g.drawString(this.text, GameConfig.centerX, ((GameConfig.screenHeight - this.boxHeight) / 2) + this.padding, 17);
                }
                if (this.durationMs > 0 && System.currentTimeMillis() - this.pageStartTime > this.durationMs) {
                    if (this.paged) {
                        nextLine();
                        return;
                    } else {
                        this.phase = 3;
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                if (this.slideOffset > 0) {
                    this.slideOffset -= 16;
                    g.fillRect(0, (GameConfig.screenHeight - this.slideOffset) / 2, GameConfig.screenWidth, this.slideOffset);
                    return;
                } else if (this.barWidth > 0) {
                    this.barWidth -= 32;
                    g.fillRect((GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY, this.barWidth, 4);
                    return;
                } else {
                    reset();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Per-frame painter for boxes set up by showLines, which loads scrollTop and scrollBottom.
     * Drawing comes first and the state update last, so each frame shows the width from before
     * that frame's change.
     */
    public final void paintScroll(Graphics g) {
        g.setFont(this.font);
        // Clipping to the current bar width, at the height of the scroll image around centerY,
        // reveals the text from the centre outward as the bar widens.
        g.setClip((GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY - (this.scrollTop.getHeight() / 2), this.barWidth, this.scrollTop.getHeight());
        g.setColor(this.textColor);
        // One scrollBottom tile is drawn every 16 pixels of the current width.
        byte capCount = (byte) (this.barWidth / 16);
        byte b = 0;
        while (true) {
            byte capIndex = b;
            if (capIndex >= capCount) {
                byte b2 = 0;
                while (true) {
                    byte lineIndex2 = b2;
                    if (lineIndex2 >= this.lines.length) {
                        break;
                    } else {
                        // Row 0 sits in slot 0, and every later row moves down one slot, which
                        // leaves a gap after the first row; 8 pixels more are added to each row.
                        // Example: lineHeight 16 and padding 4 put row 0 at top+12 and row 1 at
                        // top+52.
                        g.drawString(this.lines[lineIndex2], GameConfig.centerX, (GameConfig.centerY - (this.boxHeight / 2)) + this.padding + (((lineIndex2 > 0 ? lineIndex2 + 1 : lineIndex2)) * (this.lineHeight + this.padding)) + 8, 17);
                        b2 = (byte) (lineIndex2 + 1);
                    }
                }
                // The clip is restored so the two scrollTop ends can be drawn outside the bar's
                // extent, one at each edge.
                BaseScene.setClipToScreen(g);
                ScreenTransition.drawTransformedImage(this.scrollTop, g, (GameConfig.screenWidth - this.barWidth) / 2, GameConfig.centerY, 10, 0);
                ScreenTransition.drawTransformedImage(this.scrollTop, g, GameConfig.centerX + (this.barWidth / 2), GameConfig.centerY, 6, 0);
                switch (this.phase) {
                    case 1:
                        // The scroll stops 64 pixels short of full width. Example: on a 240-pixel
                        // screen, growth stops once barWidth reaches 192, after 6 steps.
                        if (this.barWidth < GameConfig.screenWidth - 64) {
                            this.barWidth += 32;
                            return;
                        }
                        this.phase = 2;
                        if (this.durationMs > 0) {
                            this.pageStartTime = System.currentTimeMillis();
                            return;
                        }
                        return;
                    case 2:
                        if (this.durationMs > 0 && System.currentTimeMillis() - this.pageStartTime > this.durationMs) {
                            if (this.paged) {
                                nextLine();
                                return;
                            } else {
                                this.phase = 3;
                                return;
                            }
                        } else {
                            return;
                        }
                    case 3:
                        // There is no vertical box to shrink here, so closing only narrows the
                        // scroll before reset.
                        if (this.barWidth > 0) {
                            this.barWidth -= 32;
                            return;
                        } else {
                            reset();
                            return;
                        }
                    default:
                        return;
                }
            } else {
                ScreenTransition.drawTransformedImage(this.scrollBottom, g, ((GameConfig.screenWidth - this.barWidth) / 2) + (capIndex * 16), GameConfig.centerY + 8, 6, 0);
                b = (byte) (capIndex + 1);
            }
        }
    }

    /**
     * Ends phase 2 early only for boxes without a timer: it moves to the next page, or starts
     * closing. Timed boxes and every other phase ignore it.
     */
    public final void autoAdvance() {
        switch (this.phase) {
            case 2:
                if (this.durationMs <= 0) {
                    if (this.paged) {
                        nextLine();
                        return;
                    } else {
                        this.phase = 3;
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
