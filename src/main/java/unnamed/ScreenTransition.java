/*
 * Draws transition and overlay effects for a J2ME game screen, using only static state and no
 * instances. A grid wipe is set up by fillGrid and then moved forward one frame by each
 * drawWipeStep call. drawWipeStep returns true and drops the grid arrays when it finishes, so
 * every wipe needs a new fillGrid first. startTransition arms a letterbox-bar animation that
 * drawTransitionBars steps each frame, and startIntro loads images and sets off-screen positions
 * that drawIntro slides in over three phases. The bars and the intro both call Game.resumeScript
 * when they end, and handleKey can end the intro early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cannot be instantiated, and all its state is static, so only one wipe, one bar animation and one
 * intro can be tracked at a time.
 */
public final class ScreenTransition {
    /**
     * Text labels for the soft keys, indexed the same way as drawButtonLabel's index: 0 goes with
     * yesImage, then back, cancel, quit and skip.
     */
    private static String[] buttonLabels = new String[]{"确定", "返回", "取消", "退出", "跳过"};
    /**
     * When true, labels are drawn from images and the colour and font are not applied; when false,
     * the matching buttonLabels string is drawn instead.
     */
    private static boolean drawSimple = true;
    private static boolean useLargeFont = false;
    /**
     * Side of one wipe cell in pixels; fillGrid resets it to 40 on 240-pixel-wide screens and to
     * 30 otherwise.
     */
    private static byte cellSize = 40;
    /**
     * Pixels a cell's square grows or shrinks each frame.
     */
    private static byte fadeStep = 4;
    /**
     * How far the newest active line must move from its starting size before the next line joins
     * the wipe, which makes the wipe travel as a staggered wave.
     */
    private static byte fadeThreshold = 4;
    /**
     * Number of lines (rows or columns, depending on direction) now animating, counted from index
     * 0 and capped at the array length.
     */
    private static byte filledCount = 0;
    /**
     * Square sizes per column and per row, from 0 to cellSize; these are null between wipes
     * because drawWipeStep clears both when a wipe completes.
     */
    private static byte[] columns;
    private static byte[] rows;
    /**
     * -1 means idle with no bars drawn, 1 means the bars are growing, 0 means they are held at
     * full height, and 2 means they are shrinking.
     */
    private static byte transitionState = -1;
    /**
     * Height in pixels of each letterbox bar, changed in steps of 10 between 0 and 60; it is not
     * reset, so a new animation starts from the current value.
     */
    private static byte transitionOffset = 0;
    private static short introTextX;
    /**
     * Used as the x coordinate of the mirrored effect image, despite its name.
     */
    private static short introImageY;
    private static short introBannerX;
    /**
     * Phase 0 slides the personal image, phase 1 places the effect image, and phase 2 slides the
     * banner.
     */
    private static byte introPhase;

    private ScreenTransition() {
    }

    /**
     * Draws lines from startLine onward, going down from y, each placed gap plus the font height
     * below the previous one. With a 12-pixel font and a gap of 3, the line after startLine lands
     * at y+15. Lines before startLine are skipped, not drawn above y.
     */
    public static void drawTextLines(Graphics graphics, boolean large, int color, int x, int y, int anchor, int gap, String[] lines, int startLine) {
        byte lineHeight = (byte) (large ? Fonts.largeFontHeight : Fonts.smallFontHeight);
        graphics.setColor(color);
        graphics.setFont(large ? Fonts.largeFont : Fonts.smallFont);

        for (int i = startLine; i < lines.length; i++) {
            graphics.drawString(lines[i], x, y + (i - startLine) * (gap + lineHeight), anchor);
        }

    }

    /**
     * Transform 0 uses the plain drawImage path; any other value, such as Sprite.TRANS_MIRROR (2),
     * redraws the whole image through drawRegion.
     */
    public static void drawTransformedImage(Image image, Graphics graphics, int x, int y, int anchor, int transform) {
        switch (transform) {
            case 0: graphics.drawImage(image, x, y, anchor); break;
            default: graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
        }

    }

    /**
     * Passes straight through to Graphics.drawRegion, with the image argument moved to second
     * place.
     */
    public static void drawTransformedRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Draws the label for index either at leftX with anchor 36 (LEFT|BOTTOM) or at rightX with
     * anchor 40 (RIGHT|BOTTOM). Index 0 goes left and all others go right, and the sides swap when
     * GameConfig.leftHanded is set. An index outside 0-4 draws nothing.
     */
    public static void drawButtonLabel(Graphics graphics, int color, byte index, int leftX, int rightX, int y) {
        // Colour and font matter only for text; the image path leaves the Graphics colour and font
        // unchanged.
        if (!drawSimple) {
            graphics.setColor(color);
            graphics.setFont(useLargeFont ? Fonts.largeFont : Fonts.smallFont);
        }

        switch (index) {
            case 0:
                if (GameConfig.leftHanded) {
                    if (drawSimple) {
                        drawTransformedImage(GameResources.yesImage, graphics, rightX, y, 40, 0);
                    } else {
                        graphics.drawString(buttonLabels[0], rightX, y, 40);
                    }
                } else if (drawSimple) {
                    drawTransformedImage(GameResources.yesImage, graphics, leftX, y, 36, 0);
                } else {
                    graphics.drawString(buttonLabels[0], leftX, y, 36);
                }
                break;
            case 1:
                if (GameConfig.leftHanded) {
                    if (drawSimple) {
                        drawTransformedImage(GameResources.backImage, graphics, leftX, y, 36, 0);
                    } else {
                        graphics.drawString(buttonLabels[1], leftX, y, 36);
                    }
                } else if (drawSimple) {
                    drawTransformedImage(GameResources.backImage, graphics, rightX, y, 40, 0);
                } else {
                    graphics.drawString(buttonLabels[1], rightX, y, 40);
                }
                break;
            case 2:
                if (GameConfig.leftHanded) {
                    if (drawSimple) {
                        drawTransformedImage(GameResources.cancelImage, graphics, leftX, y, 36, 0);
                    } else {
                        graphics.drawString(buttonLabels[2], leftX, y, 36);
                    }
                } else if (drawSimple) {
                    drawTransformedImage(GameResources.cancelImage, graphics, rightX, y, 40, 0);
                } else {
                    graphics.drawString(buttonLabels[2], rightX, y, 40);
                }
                break;
            case 3:
                if (GameConfig.leftHanded) {
                    if (drawSimple) {
                        drawTransformedImage(GameResources.quitImage, graphics, leftX, y, 36, 0);
                    } else {
                        graphics.drawString(buttonLabels[3], leftX, y, 36);
                    }
                } else if (drawSimple) {
                    drawTransformedImage(GameResources.quitImage, graphics, rightX, y, 40, 0);
                } else {
                    graphics.drawString(buttonLabels[3], rightX, y, 40);
                }
                break;
            case 4:
                if (GameConfig.leftHanded) {
                    if (drawSimple) {
                        drawTransformedImage(GameResources.skipImage, graphics, leftX, y, 36, 0);
                    } else {
                        graphics.drawString(buttonLabels[4], leftX, y, 36);
                    }
                } else if (drawSimple) {
                    drawTransformedImage(GameResources.skipImage, graphics, rightX, y, 40, 0);
                } else {
                    graphics.drawString(buttonLabels[4], rightX, y, 40);
                }
        }

    }

    // Prepares the cell grid for a wipe: every cell starts empty (clear) or fully covered.
    public static void fillGrid(boolean clear) {
        // Every wipe starts with one active line and the default 4-pixel step and threshold.
        fadeStep = 4;
        fadeThreshold = 4;
        filledCount = 0;
        cellSize = (byte) (GameConfig.screenWidth == 240 ? 40 : 30);
        // Sizes are fixed when the arrays are allocated: width/cellSize columns, and
        // height/cellSize+1 rows so that a partial bottom strip is covered. A 240x320 screen gives
        // 6 columns and 9 rows.
        if (rows == null || columns == null) {
            columns = new byte[GameConfig.screenWidth / cellSize];
            rows = new byte[GameConfig.screenHeight / cellSize + 1];
        }

        // clear sets every size to 0 so an opening wipe grows squares from nothing; otherwise
        // every size is cellSize so a closing wipe starts fully covered.
        if (clear) {
            filledCount = 1;
            // Only the last entry is checked, so the refill is skipped when the arrays already
            // hold the target value.
            if (rows[rows.length - 1] != 0 || columns[columns.length - 1] != 0) {
                // Walks the length of the longer array once and bounds-checks the shorter one, so
                // both arrays end up fully set.
                int length = (columns.length < rows.length ? rows : columns).length;
                boolean fillRows = columns.length >= rows.length;

                for (byte i = 0; i < length; i++) {
                    if (fillRows) {
                        if (i < rows.length) {
                            rows[i] = 0;
                        }

                        columns[i] = 0;
                    } else {
                        if (i < columns.length) {
                            columns[i] = 0;
                        }

                        rows[i] = 0;
                    }
                }
            }
        } else {
            filledCount = 1;
            if (rows[rows.length - 1] != cellSize || columns[columns.length - 1] != cellSize) {
                int length = (columns.length < rows.length ? rows : columns).length;
                boolean fillRows = columns.length >= rows.length;

                for (byte i = 0; i < length; i++) {
                    if (fillRows) {
                        if (i < rows.length) {
                            rows[i] = cellSize;
                        }

                        columns[i] = cellSize;
                    } else {
                        if (i < columns.length) {
                            columns[i] = cellSize;
                        }

                        rows[i] = cellSize;
                    }
                }
            }
        }
    }

    // Draws one frame of the grid wipe; returns true once the wipe has finished.
    public static boolean drawWipeStep(byte direction, boolean opening, Graphics graphics) {
        // Every square and band is black. Direction 0 sweeps rows top to bottom, 1 sweeps rows
        // bottom to top, 2 sweeps columns right to left, and 3 sweeps columns left to right.
        // Opening grows squares until the area is black; closing shrinks them to show what lies
        // beneath. Any other direction draws nothing and returns false. fillGrid must run first.
        graphics.setColor(0);
        byte i;
        switch (direction) {
            case 0:
                if (opening) {
                    // Each frame, every active row grows by fadeStep. Once the newest row passes
                    // fadeThreshold, one more row joins, and because the loop bound is filledCount
                    // it grows in that same frame. With step 4, row 0 reaches 8 on frame 2 and
                    // brings in row 1, and after that one row joins per frame, each 4 pixels
                    // behind the one before.
                    for (i = 0; i < filledCount; ++i) {
                        if (rows[i] < cellSize) {
                            rows[i] += fadeStep;
                            if (rows[filledCount - 1] > fadeThreshold) {
                                filledCount = (byte) (++filledCount < rows.length ? filledCount : rows.length);
                            }

                            for (byte col = 0; col < columns.length; ++col) {
                                // Draws a square rows[i] pixels wide, centred in each cell of the
                                // row. With cellSize 40 and size 8, the square sits 16 pixels into
                                // the cell.
                                graphics.fillRect(col * cellSize + (cellSize - rows[i]) / 2, i * cellSize + (cellSize - rows[i]) / 2, rows[i], rows[i]);
                            }
                        } else {
                            // A full row is set to exactly cellSize, which also clamps overshoot
                            // such as 28+4=32 with 30-pixel cells. It is then painted as one band
                            // one pixel taller than the cell, so neighbouring bands leave no seam.
                            rows[i] = cellSize;
                            graphics.fillRect(0, i * cellSize, GameConfig.screenWidth, cellSize + 1);
                        }
                    }

                    // The wipe is done only when every row is active and the last row is full;
                    // dropping the arrays makes the next fillGrid allocate them again.
                    if (filledCount == rows.length && rows[filledCount - 1] == cellSize) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                } else {
                    for (i = 0; i < filledCount; ++i) {
                        if (rows[i] > 0) {
                            // Shrinks by fadeStep but stops at 0 instead of going negative; rows
                            // at 0 are no longer drawn.
                            rows[i] = (byte) (rows[i] > fadeStep ? rows[i] - fadeStep : 0);
                            // The next row joins once the newest row has shrunk more than
                            // fadeThreshold below a full cell.
                            if (rows[filledCount - 1] < cellSize - fadeThreshold) {
                                filledCount = (byte) (++filledCount < rows.length ? filledCount : rows.length);
                            }

                            for (byte col = 0; col < columns.length; ++col) {
                                graphics.fillRect(col * cellSize + (cellSize - rows[i]) / 2, i * cellSize + (cellSize - rows[i]) / 2, rows[i], rows[i]);
                            }
                        }
                    }

                    if (filledCount < rows.length) {
                        // Rows not yet started are still fully covered, so everything from the
                        // first inactive row down is painted as one block.
                        graphics.fillRect(0, filledCount * cellSize, GameConfig.screenWidth, GameConfig.screenHeight - filledCount * cellSize);
                    }

                    if (filledCount == rows.length && rows[filledCount - 1] == 0) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                }
                break;
            case 1:
                if (opening) {
                    for (i = 0; i < filledCount; ++i) {
                        if (rows[i] < cellSize) {
                            rows[i] += fadeStep;
                            if (rows[filledCount - 1] > fadeThreshold) {
                                filledCount = (byte) (++filledCount < rows.length ? filledCount : rows.length);
                            }

                            for (byte col = 0; col < columns.length; ++col) {
                                // Same wave as direction 0, but row i is drawn at index
                                // rows.length-i-1, so the wave starts from the bottom.
                                graphics.fillRect(col * cellSize + (cellSize - rows[i]) / 2, (rows.length - i - 1) * cellSize + (cellSize - rows[i]) / 2, rows[i], rows[i]);
                            }
                        } else {
                            rows[i] = cellSize;
                            graphics.fillRect(0, (rows.length - i - 1) * cellSize, GameConfig.screenWidth, cellSize + 1);
                        }
                    }

                    if (filledCount == rows.length && rows[filledCount - 1] == cellSize) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                } else {
                    for (i = 0; i < filledCount; ++i) {
                        if (rows[i] > 0) {
                            rows[i] = (byte) (rows[i] > fadeStep ? rows[i] - fadeStep : 0);
                            if (rows[filledCount - 1] < cellSize - fadeThreshold) {
                                filledCount = (byte) (++filledCount < rows.length ? filledCount : rows.length);
                            }

                            for (byte col = 0; col < columns.length; ++col) {
                                graphics.fillRect(col * cellSize + (cellSize - rows[i]) / 2, (rows.length - i - 1) * cellSize + (cellSize - rows[i]) / 2, rows[i], rows[i]);
                            }
                        }
                    }

                    if (filledCount < rows.length) {
                        // Here the unstarted rows lie above the active ones, so the block runs
                        // from the top down.
                        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - filledCount * cellSize);
                    }

                    if (filledCount == rows.length && rows[filledCount - 1] == 0) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                }
                break;
            case 2:
                if (opening) {
                    for (i = 0; i < filledCount; ++i) {
                        if (columns[i] < cellSize) {
                            columns[i] += fadeStep;
                            if (columns[filledCount - 1] > fadeThreshold) {
                                filledCount = (byte) (++filledCount < columns.length ? filledCount : columns.length);
                            }

                            for (byte row = 0; row < rows.length; ++row) {
                                // Columns follow the row logic; index i maps to column
                                // columns.length-i-1, so the wave starts at the right edge.
                                graphics.fillRect((columns.length - i - 1) * cellSize + (cellSize - columns[i]) / 2, row * cellSize + (cellSize - columns[i]) / 2, columns[i], columns[i]);
                            }
                        } else {
                            columns[i] = cellSize;
                            graphics.fillRect((columns.length - i - 1) * cellSize, 0, cellSize + 1, GameConfig.screenHeight);
                        }
                    }

                    if (filledCount == columns.length && columns[filledCount - 1] == cellSize) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                } else {
                    for (i = 0; i < filledCount; ++i) {
                        if (columns[i] > 0) {
                            columns[i] = (byte) (columns[i] > fadeStep ? columns[i] - fadeStep : 0);
                            if (columns[filledCount - 1] < cellSize - fadeThreshold) {
                                filledCount = (byte) (++filledCount < columns.length ? filledCount : columns.length);
                            }

                            for (byte row = 0; row < rows.length; ++row) {
                                graphics.fillRect((columns.length - i - 1) * cellSize + (cellSize - columns[i]) / 2, row * cellSize + (cellSize - columns[i]) / 2, columns[i], columns[i]);
                            }
                        }
                    }

                    if (filledCount < columns.length) {
                        // The unstarted columns are on the left, so they are covered starting from
                        // x 0.
                        graphics.fillRect(0, 0, GameConfig.screenWidth - filledCount * cellSize, GameConfig.screenHeight);
                    }

                    if (filledCount == columns.length && columns[filledCount - 1] == 0) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                }
                break;
            case 3:
                if (opening) {
                    for (i = 0; i < filledCount; ++i) {
                        if (columns[i] < cellSize) {
                            columns[i] += fadeStep;
                            if (columns[filledCount - 1] > fadeThreshold) {
                                filledCount = (byte) (++filledCount < columns.length ? filledCount : columns.length);
                            }

                            for (byte row = 0; row < rows.length; ++row) {
                                // Column i sits at x i*cellSize, so the wave starts at the left
                                // edge.
                                graphics.fillRect(i * cellSize + (cellSize - columns[i]) / 2, row * cellSize + (cellSize - columns[i]) / 2, columns[i], columns[i]);
                            }
                        } else {
                            columns[i] = cellSize;
                            graphics.fillRect(i * cellSize, 0, cellSize + 1, GameConfig.screenHeight);
                        }
                    }

                    if (filledCount == columns.length && columns[filledCount - 1] == cellSize) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                } else {
                    for (i = 0; i < filledCount; ++i) {
                        if (columns[i] > 0) {
                            columns[i] = (byte) (columns[i] > fadeStep ? columns[i] - fadeStep : 0);
                            if (columns[filledCount - 1] < cellSize - fadeThreshold) {
                                filledCount = (byte) (++filledCount < columns.length ? filledCount : columns.length);
                            }

                            for (byte row = 0; row < rows.length; ++row) {
                                graphics.fillRect(i * cellSize + (cellSize - columns[i]) / 2, row * cellSize + (cellSize - columns[i]) / 2, columns[i], columns[i]);
                            }
                        }
                    }

                    if (filledCount < columns.length) {
                        // The unstarted columns are on the right, so they are covered from the
                        // first inactive column to the screen edge.
                        graphics.fillRect(filledCount * cellSize, 0, GameConfig.screenWidth - filledCount * cellSize, GameConfig.screenHeight);
                    }

                    if (filledCount == columns.length && columns[filledCount - 1] == 0) {
                        rows = null;
                        columns = null;
                        return true;
                    }
                }
        }

        // Returned while the wipe is still running, and every call for an unknown direction.
        return false;
    }

    public static void startTransition(boolean restore) {
        // true arms the growing bars (state 1) and false the shrinking bars (state 2); the frames
        // themselves are stepped in drawTransitionBars.
        transitionState = (byte) (restore ? 1 : 2);
    }

    public static void drawTransitionBars(Graphics graphics) {
        // Called once per frame. State 0 has no case, so held bars are redrawn at full height
        // until another start.
        switch (transitionState) {
            case -1:
                return;
            case 1:
                // Starting from 0, the bars reach 60 after six frames; the seventh frame sets
                // state 0 and resumes the script, and still draws the full bars.
                if (transitionOffset < 60) {
                    transitionOffset = (byte) (transitionOffset + 10);
                } else {
                    transitionState = 0;
                    Game.resumeScript();
                }
                break;
            case 2:
                if (transitionOffset > 0) {
                    transitionOffset = (byte) (transitionOffset - 10);
                } else {
                    // Returns to idle; the final draw below uses height 0 and so shows nothing.
                    transitionState = -1;
                    Game.resumeScript();
                }
        }

        graphics.setColor(0);
        // Draws the top and bottom bars, each transitionOffset pixels tall.
        graphics.fillRect(0, 0, GameConfig.screenWidth, transitionOffset);
        graphics.fillRect(0, GameConfig.screenHeight - transitionOffset, GameConfig.screenWidth, transitionOffset);
    }

    public static void startIntro(String resourcePath) {
        // The images are loaded first because the starting positions come from their widths. Each
        // image then starts just off the left edge for its anchor; the centred personal image is
        // placed half its width to the left.
        GameResources.loadPersonalRes(resourcePath);
        introPhase = 0;
        introTextX = (short) (-(GameResources.personalImage.getWidth() / 2));
        introImageY = (short) (-GameResources.effectImage.getWidth());
        introBannerX = (short) (-GameResources.personalSImage.getWidth());
    }

    public static void drawIntro(Graphics graphics) {
        // Advances one step per frame and then draws, so a phase change shows in the same frame.
        switch (introPhase) {
            case 0:
                // Slides the personal image's centre right by 8 pixels a frame until it reaches
                // three quarters of the screen width (180 on a 240-wide screen), then snaps it
                // there.
                if (introTextX < (GameConfig.screenWidth >>> 2) * 3) {
                    introTextX += 8;
                } else {
                    introTextX = (short) ((GameConfig.screenWidth >>> 2) * 3);
                    introPhase = 1;
                }
                break;
            case 1:
                // The mirrored effect image jumps straight to x 0 in a single frame.
                introImageY = 0;
                introPhase = 2;
                break;
            case 2:
                // The banner slides right by 4 pixels a frame until its left edge reaches the
                // screen width, meaning it is fully off screen. The intro then ends without
                // drawing a last frame.
                if (introBannerX < GameConfig.screenWidth) {
                    introBannerX += 4;
                } else {
                    finishScreen();
                    return;
                }
        }

        // Nothing is drawn if any of the three images is null.
        if (GameResources.effectImage != null && GameResources.personalImage != null && GameResources.personalSImage != null) {
            // Anchor 6 is LEFT|VCENTER and transform 2 is Sprite.TRANS_MIRROR; anchor 3 centres
            // the personal image on introTextX.
            drawTransformedImage(GameResources.effectImage, graphics, introImageY, GameConfig.centerY, 6, 2);
            drawTransformedImage(GameResources.personalImage, graphics, introTextX, GameConfig.centerY, 3, 0);
            drawTransformedImage(GameResources.personalSImage, graphics, introBannerX, GameConfig.centerY, 6, 0);
            // Draws the white skip label 4 pixels in from the bottom corner.
            drawButtonLabel(graphics, 16777215, (byte) 4, 4, GameConfig.screenWidth - 4, GameConfig.screenHeight - 4);
        }

    }

    private static void finishScreen() {
        // Frees the intro images before handing control back to the script.
        GameResources.releasePersonalRes();
        Game.resumeScript();
    }

    public static void handleKey(int key) {
        // The soft right key releases the intro images and resumes the script whatever the current
        // phase; other keys are ignored.
        if (key == GameConfig.softRightKey) {
            finishScreen();
        }

    }
}
