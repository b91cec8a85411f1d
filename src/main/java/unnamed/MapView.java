/*
 * Draws a scrolling two-layer tile map through an off-screen image that wraps in both directions,
 * so each scroll step repaints only the tile column or row coming into view instead of the whole
 * buffer. getInstance builds or resizes the single MapView, and setMap loads a tileset and layer
 * arrays and fills the buffer from the map origin. scrollBy, centerOn and the per-frame movement
 * begun by startMoveTo change scrollX/scrollY and let updateTiles repaint the strips that are
 * newly needed. The drawing code places map pixel x at buffer x % bufferWidth and map pixel y at
 * buffer y % bufferHeight, so paint copies the buffer to the screen in up to four pieces. setMap
 * resets the scroll state and supplies the layers and limits that every later scroll reads.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    /**
     * The one shared instance, created by the first getInstance call and reconfigured by every
     * later call.
     */
    private static MapView instance;
    /**
     * Screen width rounded up to whole tiles, plus margin when GameMap.widthFits is false; always
     * a multiple of tileSize, which the wrap arithmetic relies on.
     */
    public int bufferWidth;
    public int bufferHeight;
    private int bufferColumns;
    private int bufferRows;
    private int screenWidth;
    private int screenHeight;
    /**
     * Map pixel x of the leftmost buffered tile column, kept a multiple of tileSize; loadedRow is
     * the same for y.
     */
    private int loadedColumn;
    private int loadedRow;
    /**
     * Map pixel origin of the visible area, kept between 0 and maxX (scrollY between 0 and maxY)
     * by scrollBy.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Wrapping off-screen image; bufferGraphics draws into it.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Extra pixels the buffer holds beyond the screen, which lets updateTiles lag one tile behind
     * the scroll position.
     */
    private int margin;
    /**
     * Number of tile columns across the tileset, used to turn a tile id into a source rectangle.
     */
    private int tilesPerRow;
    /**
     * 0 cuts regions out of tileset, 1 draws pre-cut images from tiles, and any other value draws
     * nothing.
     */
    private byte mapType;
    private Image tileset;
    /**
     * Built only for map type 1, indexed by the same tile id that type 0 turns into a source
     * rectangle.
     */
    private Image[] tiles;
    private short[][] layer0;
    private short[][] layer1;
    private short[][] layer2;
    /**
     * Set to 2, so the drawing loops read only layer0 and layer1.
     */
    private short layerCount;
    private int tileSize;
    private int mapColumns;
    private int mapRows;
    /**
     * Largest scrollX, the map width in pixels minus the screen width; maxY is the vertical
     * counterpart.
     */
    private int maxX;
    private int maxY;
    /**
     * Step given to setMap; startMoveTo falls back to it when its own step is tileSize or more.
     */
    private int defaultStep;
    private int moveStep;
    /**
     * 4 makes stepTowardTarget close the row gap first; any other value closes the column gap
     * first.
     */
    private byte direction;
    /**
     * Scroll-origin tile indices that stepTowardTarget moves toward, computed by clampRow and
     * clampColumn.
     */
    private int targetRow;
    private int targetColumn;
    private boolean moving;

    /**
     * Sizes and allocates the wrap buffer. Example: screen width 170 rounds up to 176 (11 tiles),
     * and with margin added gives bufferWidth 192 and 12 buffer columns.
     */
    private MapView(int screenWidth, int screenHeight, byte mapType) {
        this.mapType = mapType;
        Log.log(new StringBuffer("地图类型为:").append(this.mapType).toString());
        this.screenWidth = screenWidth;
        Log.log(new StringBuffer("scrWidth=").append(this.screenWidth).toString());
        this.screenHeight = screenHeight;
        Log.log(new StringBuffer("scrHeight=").append(this.screenHeight).toString());
        this.tileSize = 16;
        Log.log(new StringBuffer("单元格size=").append(this.tileSize).toString());
        this.margin = 16;

        // round the screen size up to whole tiles
        int width;
        for (width = 0; width < this.screenWidth; width += this.tileSize) {
        }

        int size;
        // The margin is left out when GameMap reports that the width fits.
        if (!GameMap.widthFits) {
            size = this.margin + width;
        } else {
            size = width;
        }

        this.bufferWidth = size;
        Log.log(new StringBuffer("bufferWidth=").append(this.bufferWidth).toString());

        int height;
        for (height = 0; height < this.screenHeight; height += this.tileSize) {
        }

        if (!GameMap.heightFits) {
            size = this.margin + height;
        } else {
            size = height;
        }

        this.bufferHeight = size;
        Log.log(new StringBuffer("bufferHeight=").append(this.bufferHeight).toString());
        // Exact divisions, since both buffer sizes are built from whole tiles.
        this.bufferColumns = this.bufferWidth / this.tileSize;
        this.bufferRows = this.bufferHeight / this.tileSize;
        Log.log(new StringBuffer("carTitleColumns:  ").append(this.bufferColumns).toString());
        Log.log(new StringBuffer("carTitleRows: ").append(this.bufferRows).toString());
        this.layerCount = 2;
        // A new image is allocated here, so anything drawn earlier is gone until setMap refills
        // it.
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    /**
     * Passing new sizes or a new map type to an existing instance goes through reinit, which
     * recomputes the buffer sizes and allocates a new buffer.
     */
    public static MapView getInstance(int screenWidth, int screenHeight, byte mapType) {
        if (instance == null) {
            instance = new MapView(screenWidth, screenHeight, mapType);
        } else {
            instance.reinit(screenWidth, screenHeight, mapType);
        }
        return instance;
    }

    /**
     * Repeats the constructor's size calculation without its logging, and replaces buffer and
     * bufferGraphics.
     */
    private void reinit(int screenWidth, int screenHeight, byte mapType) {
        this.mapType = mapType;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tileSize = 16;
        this.margin = 16;
        int width;
        for (width = 0; width < this.screenWidth; width += this.tileSize) {
        }

        int size;
        if (!GameMap.widthFits) {
            size = this.margin + width;
        } else {
            size = width;
        }

        this.bufferWidth = size;
        int height;
        for (height = 0; height < this.screenHeight; height += this.tileSize) {
        }

        if (!GameMap.heightFits) {
            size = this.margin + height;
        } else {
            size = height;
        }

        this.bufferHeight = size;
        this.bufferColumns = this.bufferWidth / this.tileSize;
        this.bufferRows = this.bufferHeight / this.tileSize;
        Log.log(new StringBuffer("carTitleColumns:  ").append(this.bufferColumns).toString());
        Log.log(new StringBuffer("carTitleRows: ").append(this.bufferRows).toString());
        this.layerCount = 2;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    /**
     * Puts the view back at the map origin and stops any movement. moveStep takes the defaultStep
     * already stored, because setMap assigns the new one only after this call.
     */
    private void resetScroll() {
        this.loadedColumn = 0;
        this.loadedRow = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.moveStep = this.defaultStep;
        this.moving = false;
        this.targetRow = 0;
        this.targetColumn = 0;
    }

    /**
     * tileset and the layers must be non-null, and layer0 needs at least one row, because initMap
     * reads layer0[0].length. startRows and startColumns are whole tiles to scroll down and right
     * after the initial fill.
     */
    public final void setMap(Image tileset, short[][] layer0, short[][] layer1, short[][] layer2, int startRows, int startColumns, int step) {
        this.resetScroll();
        this.defaultStep = step;
        this.tileset = tileset;
        this.tilesPerRow = GameResources.mapTileColumns;
        // The split is based on tileset height / tileSize rows and tilesPerRow columns.
        if (this.mapType == 1) {
            // type 1 draws each tile as an image of its own, cut from the tileset in the same order
            this.tiles = GameResources.splitImages(tileset, tileset.getHeight() / this.tileSize, this.tilesPerRow, 0);
        }
        this.initMap(layer0, layer1, layer2, startRows, startColumns);
    }

    /**
     * layer1 is assumed to have the same shape as layer0, since both are indexed with the same row
     * and column; the map size is taken from layer0 alone.
     */
    private void initMap(short[][] layer0, short[][] layer1, short[][] layer2, int startRows, int startColumns) {
        this.layer0 = layer0;
        this.layer1 = layer1;
        this.layer2 = layer2;
        this.mapRows = this.layer0.length;
        this.mapColumns = this.layer0[0].length;
        Log.log(new StringBuffer("titleW:  ").append(this.mapColumns).toString());
        Log.log(new StringBuffer("titleH:  ").append(this.mapRows).toString());
        // Negative when the map is smaller than the screen; scrollBy then clamps every positive
        // move back to this value.
        this.maxX = this.mapColumns * this.tileSize - this.screenWidth;
        this.maxY = this.mapRows * this.tileSize - this.screenHeight;
        Log.log(new StringBuffer("mapLastx:  ").append(this.maxX).append("  scrWidth: ").append(this.screenWidth).toString());
        Log.log(new StringBuffer("mapLasty:  ").append(this.maxY).append("  scrHeight: ").append(this.screenHeight).toString());

        // The first fill reads buffer-sized blocks of rows and columns from the map origin, so a
        // map smaller than the buffer throws here. The exception is logged and, unless screenMode
        // and consoleMode are both set, shown in an Alert with timeout -2 (Alert.FOREVER).
        try {
            this.renderBuffer();
        } catch (Exception e) {
            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            Log.log("@<com.synolix.engine._tools.CarMapBuffer.mapArrayDate> initBuffer");
            e.printStackTrace();
            Log.newLine();
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert;
                (alert = new Alert(e.toString(), "@<com.synolix.engine._tools.CarMapBuffer.mapArrayDate> initBuffer 出现异常!", null, AlertType.ERROR)).setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }

        try {
            Log.log("向下移动setr: " + startRows + "行");

            int step;
            // Scrolls one tile at a time, because updateTiles brings in at most one column and one
            // row per call.
            for (step = 0; step < startRows; ++step) {
                this.scrollBy(0, this.tileSize);
            }

            Log.log("向右移动setr: " + startColumns + "列");

            for (step = 0; step < startColumns; ++step) {
                this.scrollBy(this.tileSize, 0);
            }
        } catch (Exception e) {
            Log.log("移动错误-------Mapmoveisexception");
        }

    }

    /**
     * Paints buffer rows 0..bufferRows-1 and columns 0..bufferColumns-1 straight from map cell
     * (row, column), which matches the wrap layout while loadedColumn and loadedRow are 0.
     */
    private void renderBuffer() {
        for (int row = 0; row < this.bufferRows; ++row) {
            for (int column = 0; column < this.bufferColumns; ++column) {
                switch (this.mapType) {
                    case 0:
                        for (int layer = 0; layer < this.layerCount; ++layer) {
                            int value = this.getTileAt(layer, row, column);
                            int tileId;
                            // The masked value minus one is the tile id, and only ids of 1 or more
                            // are drawn, so masked values 0 and 1 leave the cell untouched.
                            if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                                // Source rectangle from the id. Example: tilesPerRow 8 and tileId
                                // 10 give srcX 32 and srcY 16.
                                int srcX = tileId % this.tilesPerRow * this.tileSize;
                                int srcY = tileId / this.tilesPerRow * this.tileSize;
                                // The bits selected by decodeMask2, shifted down by dataBits,
                                // become the transform passed to the draw helper.
                                int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                                int destX = column * this.tileSize;
                                int destY = row * this.tileSize;
                                ScreenTransition.drawTransformedRegion(this.bufferGraphics, this.tileset, srcX, srcY, this.tileSize, this.tileSize, transform, destX, destY, 0);
                            }
                        }
                        break;
                    case 1:
                        for (int layer = 0; layer < this.layerCount; ++layer) {
                            int value = this.getTileAt(layer, row, column);
                            int tileId;
                            if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                                int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                                int destX = column * this.tileSize;
                                int destY = row * this.tileSize;
                                ScreenTransition.drawTransformedImage(this.tiles[tileId], this.bufferGraphics, destX, destY, 0, transform);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Moves the view by (dx, dy) pixels. A move that would go below 0 on either axis is dropped.
     * Going past maxX or maxY sets that axis to its limit and returns without calling updateTiles,
     * so the other axis does not change on that call. An ArrayIndexOutOfBoundsException from
     * reading the map while drawing is caught here.
     */
    public final void scrollBy(int dx, int dy) {
        try {
            int x = dx + this.scrollX;
            int y = dy + this.scrollY;
            if (x < 0) {
                return;
            }

            if (y < 0) {
                return;
            }

            if (x > this.maxX) {
                this.scrollX = this.maxX;
                return;
            }

            if (y > this.maxY) {
                this.scrollY = this.maxY;
                return;
            }

            // Only this path updates both scroll values and repaints buffer strips.
            this.updateTiles(x, y);
        } catch (ArrayIndexOutOfBoundsException e) {
        }

    }

    /**
     * Scrolls whole tiles so that the tile holding map pixel (x, y) sits near the middle of the
     * screen. Example: screen width 176 (11 columns), 40 map columns, x = 320 and scrollX = 0 give
     * target column 15, so 15 steps of +16 px are taken, all horizontal ones before any vertical
     * ones.
     */
    public final void centerOn(int x, int y) {
        int step;
        // Gaps are counted in tile columns and rows, so a scrollX or scrollY that is not
        // tile-aligned is rounded down before the difference is taken.
        int columns = this.clampColumn(x / this.tileSize) - this.scrollX / this.tileSize;
        int rows = this.clampRow(y / this.tileSize) - this.scrollY / this.tileSize;
        int columnCount = Math.abs(columns);
        int rowCount = Math.abs(rows);

        int i;
        for (i = 0; i < columnCount; ++i) {
            if (columns < 0) {
                step = -this.tileSize;
            } else {
                step = this.tileSize;
            }

            this.scrollBy(step, 0);
        }

        for (i = 0; i < rowCount; ++i) {
            if (rows < 0) {
                step = -this.tileSize;
            } else {
                step = this.tileSize;
            }

            this.scrollBy(0, step);
        }

    }

    /**
     * Sets the target and turns movement on; paint then advances it one step per frame. x and y
     * are map pixels and are turned into a scroll-origin tile by the same clamping that centerOn
     * uses.
     */
    public final void startMoveTo(int x, int y, byte direction, byte step) {
        this.targetColumn = this.clampColumn(x / this.tileSize);
        this.targetRow = this.clampRow(y / this.tileSize);
        Log.log(new StringBuffer("前进至地图行: ").append(this.targetRow).toString());
        Log.log(new StringBuffer("前进至地图列: ").append(this.targetColumn).toString());
        this.direction = direction;
        // Steps of tileSize or more are replaced by defaultStep, which keeps each move within what
        // one updateTiles call can repaint.
        this.moveStep = step < this.tileSize ? step : this.defaultStep;
        this.moving = true;
    }

    /**
     * Runs once per paint while moving. It returns true, and clears moving, once the current
     * scroll tile equals the target tile. Otherwise it moves moveStep pixels along one axis and
     * returns false.
     */
    private boolean stepTowardTarget() {
        // Arrival is tested on tile indices, so the view can stop off the tile grid. Example:
        // moveStep 3 from scrollX 0 toward column 1 stops at 18, since 18 / 16 = 1.
        int rowDelta = this.targetRow - this.getRowIndex();
        int columnDelta = this.targetColumn - this.getColumnIndex();
        if (rowDelta == 0 && columnDelta == 0) {
            this.moving = false;
            return true;
        }

        switch (this.direction) {
            case 4:
                // vertical first
                if (rowDelta > 0) {
                    this.scrollBy(0, this.moveStep);
                } else if (rowDelta < 0) {
                    this.scrollBy(0, -this.moveStep);
                } else if (columnDelta > 0) {
                    this.scrollBy(this.moveStep, 0);
                } else if (columnDelta < 0) {
                    this.scrollBy(-this.moveStep, 0);
                }
                break;
            default:
                // horizontal first
                if (columnDelta > 0) {
                    this.scrollBy(this.moveStep, 0);
                } else if (columnDelta < 0) {
                    this.scrollBy(-this.moveStep, 0);
                } else if (rowDelta > 0) {
                    this.scrollBy(0, this.moveStep);
                } else if (rowDelta < 0) {
                    this.scrollBy(0, -this.moveStep);
                }
                break;
        }

        // Passes the negated scroll position to GameMap after each step. The arrival path returns
        // before this line, so it does not make this call.
        GameMap.setViewOffset(-this.scrollX, -this.scrollY);
        return false;
    }

    /**
     * Turns a map column into the scroll-origin column that places it about half a screen from the
     * left edge, pulled in near both map edges. Example with 40 columns and 11 visible (half 5):
     * column 20 gives 15, column 3 gives 0, and column 37 gives 40 - 1 - 11 = 28.
     */
    private int clampColumn(int column) {
        int visible = this.screenWidth / this.tileSize;
        int half = visible / 2;
        if (column < 0) {
            column = 0;
        } else if (column > this.mapColumns - 1) {
            column = this.mapColumns - 1;
        }

        int result;
        // Near the right edge the start is mapColumns - 1 - visible rather than column - half.
        if (column + half > this.mapColumns - 1) {
            result = this.mapColumns - 1 - visible;
        } else if (column - half < 0) {
            result = 0;
        } else {
            result = column - half;
        }

        // Guards maps narrower than the screen, where mapColumns - 1 - visible is negative.
        if (result < 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Same rule as clampColumn applied to rows and screenHeight.
     */
    private int clampRow(int row) {
        int visible = this.screenHeight / this.tileSize;
        int half = visible / 2;
        if (row < 0) {
            row = 0;
        } else if (row > this.mapRows - 1) {
            row = this.mapRows - 1;
        }

        int result;
        if (row + half > this.mapRows - 1) {
            result = this.mapRows - 1 - visible;
        } else if (row - half < 0) {
            result = 0;
        } else {
            result = row - half;
        }

        if (result < 0) {
            result = 0;
        }

        return result;
    }

    /**
     * Stores the new scroll position and repaints at most one column and one row of the buffer.
     * loadedColumn follows scrollX one tile behind. Example with bufferWidth 192 and loadedColumn
     * 0: x = 16 draws nothing because 16 is not above 0 + 16, while x = 32 draws map column 12
     * into buffer x 0 and sets loadedColumn to 16.
     */
    private void updateTiles(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
        int column;
        // The new column is the one just past the buffered area; it overwrites the slot of the
        // leftmost column, which is leaving the buffer. Past the map's last column nothing is
        // drawn and loadedColumn stays put.
        if (x > this.loadedColumn + this.margin && (column = this.getRightColumn()) < this.mapColumns) {
            this.drawColumns(column, this.getFirstRow(), this.getRowsToFill(), this.getOffsetX(), this.getOffsetY());
            this.loadedColumn += this.tileSize;
        }

        // Scrolling left first moves loadedColumn back, then draws the new leftmost column into
        // its slot, which had held the rightmost column.
        if (x < this.loadedColumn) {
            this.loadedColumn -= this.tileSize;
            this.drawColumns(this.getFirstColumn(), this.getFirstRow(), this.getRowsToFill(), this.getOffsetX(), this.getOffsetY());
        }

        int row;
        // Vertical version of the rightward case: the row just below the buffered area replaces
        // the top buffered row.
        if (y > this.loadedRow + this.margin && (row = this.getBottomRow()) < this.mapRows) {
            this.drawRows(this.getFirstColumn(), row, this.getColumnsToFill(), this.getOffsetX(), this.getOffsetY());
            this.loadedRow += this.tileSize;
        }

        // Vertical version of the leftward case: the row just above the buffered area replaces the
        // bottom buffered row.
        if (y < this.loadedRow) {
            this.loadedRow -= this.tileSize;
            this.drawRows(this.getFirstColumn(), this.getFirstRow(), this.getColumnsToFill(), this.getOffsetX(), this.getOffsetY());
        }

    }

    private int getFirstColumn() {
        return this.loadedColumn / this.tileSize;
    }

    private int getFirstRow() {
        return this.loadedRow / this.tileSize;
    }

    /**
     * Buffer x of the leftmost buffered column; getOffsetY is the buffer y of the top buffered
     * row.
     */
    private int getOffsetX() {
        return this.loadedColumn % this.bufferWidth;
    }

    private int getOffsetY() {
        return this.loadedRow % this.bufferHeight;
    }

    /**
     * First map column to the right of the buffered area.
     */
    private int getRightColumn() {
        return (this.loadedColumn + this.bufferWidth) / this.tileSize;
    }

    private int getBottomRow() {
        return (this.loadedRow + this.bufferHeight) / this.tileSize;
    }

    /**
     * Number of buffered rows that fit between the top row's slot and the bottom edge of the
     * buffer; the rest wrap to y 0. Example: bufferHeight 224 and loadedRow 160 give (224 - 160) /
     * 16 = 4.
     */
    private int getRowsToFill() {
        return (this.bufferHeight - this.loadedRow % this.bufferHeight) / this.tileSize;
    }

    private int getColumnsToFill() {
        return (this.bufferWidth - this.loadedColumn % this.bufferWidth) / this.tileSize;
    }

    /**
     * Tile row holding the current scrollY, rounded down; getColumnIndex does the same for
     * scrollX.
     */
    private int getRowIndex() {
        return this.scrollY / this.tileSize;
    }

    private int getColumnIndex() {
        return this.scrollX / this.tileSize;
    }

    // Redraws one map column into the wrapping buffer; rows past the buffer edge wrap to the top.
    private void drawColumns(int column, int firstRow, int rowsToFill, int offsetX, int offsetY) {
        // Reads map rows firstRow..firstRow + bufferRows - 1 of the column. The first rowsToFill
        // rows go below offsetY and the others continue from y 0. Example: offsetY 160 and
        // rowsToFill 4 put rows firstRow..firstRow+3 at y 160..208 and the next rows at y 0, 16
        // and so on.
        switch (this.mapType) {
            case 0:
                for (int row = 0; row < rowsToFill; ++row) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, firstRow + row, column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int srcX = tileId % this.tilesPerRow * this.tileSize;
                            int srcY = tileId / this.tilesPerRow * this.tileSize;
                            // Rows before the wrap point sit below the top buffered row's slot.
                            int destY = row * this.tileSize + offsetY;
                            ScreenTransition.drawTransformedRegion(this.bufferGraphics, this.tileset, srcX, srcY, this.tileSize, this.tileSize, transform, offsetX, destY, 0);
                        }
                    }
                }

                for (int row = rowsToFill; row < this.bufferRows; ++row) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, firstRow + row, column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int srcX = tileId % this.tilesPerRow * this.tileSize;
                            int srcY = tileId / this.tilesPerRow * this.tileSize;
                            // After the wrap point, rows start again from the top of the buffer.
                            int destY = (row - rowsToFill) * this.tileSize;
                            ScreenTransition.drawTransformedRegion(this.bufferGraphics, this.tileset, srcX, srcY, this.tileSize, this.tileSize, transform, offsetX, destY, 0);
                        }
                    }
                }
                return;
            case 1:
                for (int row = 0; row < rowsToFill; ++row) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, firstRow + row, column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int destY = row * this.tileSize + offsetY;
                            ScreenTransition.drawTransformedImage(this.tiles[tileId], this.bufferGraphics, offsetX, destY, 0, transform);
                        }
                    }
                }

                for (int row = rowsToFill; row < this.bufferRows; ++row) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, firstRow + row, column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int destY = (row - rowsToFill) * this.tileSize;
                            ScreenTransition.drawTransformedImage(this.tiles[tileId], this.bufferGraphics, offsetX, destY, 0, transform);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    // Redraws one map row into the wrapping buffer; columns past the buffer edge wrap to the left.
    private void drawRows(int firstColumn, int row, int columnsToFill, int offsetX, int offsetY) {
        // Mirror of drawColumns for one map row: the first columnsToFill cells go right of offsetX
        // and the rest continue from x 0, so column k lands at buffer x (k * tileSize) %
        // bufferWidth.
        switch (this.mapType) {
            case 0:
                for (int column = 0; column < columnsToFill; ++column) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, row, firstColumn + column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int srcX = tileId % this.tilesPerRow * this.tileSize;
                            int srcY = tileId / this.tilesPerRow * this.tileSize;
                            // Columns before the wrap point sit right of the leftmost buffered
                            // column's slot.
                            int destX = column * this.tileSize + offsetX;
                            ScreenTransition.drawTransformedRegion(this.bufferGraphics, this.tileset, srcX, srcY, this.tileSize, this.tileSize, transform, destX, offsetY, 0);
                        }
                    }
                }

                // After the wrap point, columns start again from the left edge of the buffer.
                for (int column = columnsToFill; column < this.bufferColumns; ++column) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, row, firstColumn + column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int srcX = tileId % this.tilesPerRow * this.tileSize;
                            int srcY = tileId / this.tilesPerRow * this.tileSize;
                            int destX = (column - columnsToFill) * this.tileSize;
                            ScreenTransition.drawTransformedRegion(this.bufferGraphics, this.tileset, srcX, srcY, this.tileSize, this.tileSize, transform, destX, offsetY, 0);
                        }
                    }
                }
                return;
            case 1:
                for (int column = 0; column < columnsToFill; ++column) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, row, firstColumn + column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int destX = column * this.tileSize + offsetX;
                            ScreenTransition.drawTransformedImage(this.tiles[tileId], this.bufferGraphics, destX, offsetY, 0, transform);
                        }
                    }
                }

                for (int column = columnsToFill; column < this.bufferColumns; ++column) {
                    for (int layer = 0; layer < this.layerCount; ++layer) {
                        int value = this.getTileAt(layer, row, firstColumn + column);
                        int tileId;
                        if ((tileId = (value & GameResources.decodeMask) - 1) >= 1) {
                            int transform = (value & GameResources.decodeMask2) >>> GameResources.dataBits;
                            int destX = (column - columnsToFill) * this.tileSize;
                            ScreenTransition.drawTransformedImage(this.tiles[tileId], this.bufferGraphics, destX, offsetY, 0, transform);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the raw cell value for a layer. Map types 0 and 1 read the arrays the same way, and
     * an out-of-range row or column throws ArrayIndexOutOfBoundsException to the caller.
     */
    private int getTileAt(int layer, int row, int column) {
        switch (this.mapType) {
            case 0:
                switch (layer) {
                    case 0:
                        return this.layer0[row][column];
                    case 1:
                        return this.layer1[row][column];
                    case 2:
                        return this.layer2[row][column];
                    // An unknown layer index is logged and gives -1.
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        return -1;
                }
            case 1:
                switch (layer) {
                    case 0:
                        return this.layer0[row][column];
                    case 1:
                        return this.layer1[row][column];
                    case 2:
                        return this.layer2[row][column];
                    default:
                        Log.log("层错误---------the ceng is Excpeion");
                        return -1;
                }
            // Any other map type is logged and gives 0.
            default:
                Log.log("层错误---------the ceng is Excpeion");
                return 0;
        }
    }

    /**
     * Draws the visible part of the map with its top-left corner at screen point (x, y). Any
     * pending movement step runs first, so the frame shows the new position, and arrival resumes
     * the script through Game.resumeScript.
     */
    public final void paint(Graphics g, int x, int y) {
        if (this.moving && this.stepTowardTarget()) {
            Game.resumeScript();
        }

        // Buffer point where the view starts. Example: bufferWidth 192 and scrollX 160 give srcX
        // 160 and width 32, so 32 px come from the right end of the buffer and the next 144 px of
        // a 176-wide screen come from its left end.
        int srcX = this.scrollX % this.bufferWidth;
        int srcY = this.scrollY % this.bufferHeight;
        int width = this.bufferWidth - srcX;
        int height = this.bufferHeight - srcY;
        // First piece: from the view start to the right and bottom edges of the buffer;
        // drawClipped trims it to the screen size.
        this.drawClipped(g, this.buffer, srcX, srcY, width, height, 0, x, y, 0);
        // Second, third and fourth pieces fill the wrapped-around parts; when there is no wrap
        // their width or height is zero or negative and drawClipped skips them.
        this.drawClipped(g, this.buffer, 0, srcY, this.screenWidth - width, height, 0, x + width, y, 0);
        this.drawClipped(g, this.buffer, srcX, 0, width, this.screenHeight - height, 0, x, y + height, 0);
        this.drawClipped(g, this.buffer, 0, 0, this.screenWidth - width, this.screenHeight - height, 0, x + width, y + height, 0);
    }

    /**
     * Skips pieces with no positive area and trims width and height to the screen size before
     * drawing.
     */
    private void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x,
                             int y, int anchor) {
        if (width > 0 && height > 0) {
            if (width > this.screenWidth) {
                width = this.screenWidth;
            }

            if (height > this.screenHeight) {
                height = this.screenHeight;
            }

            drawRegion(g, image, srcX, srcY, width, height, transform, x, y, anchor);
            return;
        }

    }

    /**
     * Transform 0 is Sprite.TRANS_NONE and anchor 0 is treated as TOP | LEFT by MIDP Graphics.
     */
    private static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y
            , int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
