/*
 * Plays a keyframed sprite built from image blocks: each action is a list of frames with
 * durations, and each frame is a list of parts that place a transformed block. create loads the
 * actor images and reads the block, frame and action tables from a binary resource; copy reuses
 * another sprite's tables with freshly loaded images. update moves the frame counters forward, and
 * draw renders the current frame's parts at the sprite offset plus the caller's position. Both do
 * nothing while the sprite is hidden. Results from the two transform helpers go into static
 * scratch arrays that are shared by all instances.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation implements Animatable {
    /**
     * Indexed first by the sprite direction and then by a part's transform, giving the transform
     * handed to the draw call.
     */
    public static final byte[][] TRANSFORMS = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    private byte roleId;
    private Image[] images;
    /**
     * Rows of block data used by draw: [0] image index, [1] and [2] source x and y, [3] and [4]
     * width and height.
     */
    private short[][] blocks;
    /**
     * Per frame, a variable-length list of entries; from entry 2 on, each entry is a part: [0]
     * block index, [1] transform, [2] and [3] x and y offset.
     */
    private short[][][] frames;
    /**
     * Per action, a list of steps: [0] frame id and [1] the tick limit that controls how long the
     * step is shown.
     */
    private short[][][] actions;
    private short currentAction;
    public short frameIndex;
    private byte frameTick;
    public boolean running = true;
    public boolean finished = false;
    private byte direction = 0;
    private byte transform;
    private short drawX;
    private short drawY;
    private short[] partData;
    private short[] blockInfo;
    private short[] xform;
    private short[] offset;
    private short offsetX;
    private short offsetY;
    /**
     * Shared across all sprites and overwritten on every call, so callers must use a result before
     * the next transform call.
     */
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[2];

    // Combines the sprite direction with a part's own transform.
    private static byte lookupTransform(byte spriteDirection, byte partTransform) {
        return TRANSFORMS[spriteDirection][partTransform];
    }

    private SpriteAnimation(byte roleId, Image[] images) {
        this.roleId = roleId;
        this.images = images;
    }

    public static SpriteAnimation create(byte roleId) {
        Image[] images = GameResources.loadActorImages(roleId);
        SpriteAnimation sprite = new SpriteAnimation(roleId, images);
        sprite.loadActionData(roleId);
        return sprite;
    }

    /**
     * The three tables are shared by reference with the source, so a change to one sprite's tables
     * shows up in both. Action, frame and offset start from their defaults, not from the source's
     * values.
     */
    public static SpriteAnimation copy(SpriteAnimation source) {
        Image[] images = GameResources.loadActorImages(source.roleId);
        SpriteAnimation sprite = new SpriteAnimation(source.roleId, images);
        sprite.blocks = source.blocks;
        sprite.frames = source.frames;
        sprite.actions = source.actions;
        return sprite;
    }

    /**
     * The resource is three tables of big-endian shorts. Each starts with a row count and a row
     * width; blocks then has fixed-width rows, while each frame and action row first gives its own
     * entry count.
     */
    private void loadActionData(byte roleId) {
        String spriteName = GameDataTable.getSpriteName(roleId);
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer("/e/").append(spriteName).toString()));
        Log.log("--------------------      开始读取动编文件");

        try {
            short count = stream.readShort();
            short width = stream.readShort();
            this.blocks = new short[count][width];

            int row;
            int col;
            for(row = 0; row < count; ++row) {
                for(col = 0; col < width; ++col) {
                    this.blocks[row][col] = stream.readShort();
                }
            }

            Log.log("        模型块信息读取完毕!");
            count = stream.readShort();
            width = stream.readShort();
            this.frames = new short[count][][];

            int length;
            for(row = 0; row < count; ++row) {
                length = stream.readShort();
                this.frames[row] = new short[length][width];

                for(col = 0; col < this.frames[row].length; ++col) {
                    for(int field = 0; field < width; ++field) {
                        this.frames[row][col][field] = stream.readShort();
                    }
                }
            }

            Log.log("        帧信息读取完毕!");
            count = stream.readShort();
            width = stream.readShort();
            this.actions = new short[count][][];

            for(row = 0; row < count; ++row) {
                length = stream.readShort();
                this.actions[row] = new short[length][width];

                for(col = 0; col < this.actions[row].length; ++col) {
                    for(int field = 0; field < width; ++field) {
                        this.actions[row][col][field] = stream.readShort();
                    }
                }
            }

            Log.log("====================      动作信息读取完毕!");
            stream.close();
        } catch (IOException e) {
            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            Log.log("@<com.synolix.engine._tools.SpriteY.readActionDataResource> 读取动编文件 ");
            e.printStackTrace();
            Log.newLine();
            // The error alert is shown unless both screen mode and console mode are on. A timeout
            // of -2 keeps it on screen until it is dismissed.
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine._tools.SpriteY.readActionDataResource> 读取动编文件 出现异常!", null, AlertType.ERROR);
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }

    }

    public final void setOffset(int x, int y) {
        this.offsetX = (short)x;
        this.offsetY = (short)y;
    }

    /**
     * Calling it again with the current action does not restart playback, so it can be called
     * every tick. It also makes a hidden sprite visible.
     */
    public final void setAction(int action) {
        if (!this.running) {
            this.show();
        }

        if (this.currentAction != action) {
            this.currentAction = (byte)action;
            this.frameIndex = 0;
            this.frameTick = 0;
            this.finished = false;
        }

    }

    public final void hide() {
        this.running = false;
    }

    public final void show() {
        this.running = true;
    }

    /**
     * Returns the vertical offset so that sprites can be ordered by depth.
     */
    public final int getSortY() {
        return this.offsetY;
    }

    public final boolean isVisible() {
        return this.running;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.running) {
            try {
                // The index and tick fields must stay inside the loaded tables; any out-of-range
                // index is caught below and reported as an alert.
                short frameId = this.actions[this.currentAction][this.frameIndex][0];

                // The first two entries of a frame are not parts.
                for(short part = 2; part < this.frames[frameId].length; ++part) {
                    this.partData = this.frames[frameId][part];
                    this.blockInfo = this.blocks[this.partData[0]];
                    // Uses the part's own transform, so a rotated part's width and height are
                    // swapped before its offset is mapped.
                    this.xform = transformRect((byte)this.partData[1], this.partData[2], this.partData[3], this.blockInfo[3], this.blockInfo[4]);
                    // Maps the part's position into the sprite's direction. With direction 0 the
                    // offset passes through unchanged.
                    this.offset = transformOffset(this.direction, this.xform[0], this.xform[1], this.xform[2], this.xform[3]);
                    this.transform = lookupTransform(this.direction, (byte)this.partData[1]);
                    // The final position is the sprite offset plus the mapped part offset plus the
                    // caller's x and y, cut down to a short.
                    this.drawX = (short)((this.offsetX + this.offset[0]) + x);
                    this.drawY = (short)((this.offsetY + this.offset[1]) + y);
                    ScreenTransition.drawTransformedRegion(g, this.images[this.blockInfo[0]], this.blockInfo[1], this.blockInfo[2], this.blockInfo[3], this.blockInfo[4], this.transform, this.drawX, this.drawY, 0);
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
                Log.log("@<com.synolix.engine._tools.SpriteY.paintOwner>");
                e.printStackTrace();
                Log.newLine();
                Alert alert = new Alert(e.toString(), "@SpriteY.paintOwner> 出现异常!", null, AlertType.ERROR);
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }
    }

    public final void update() {
        if (this.running) {
            this.advanceFrame();
        }
    }

    private void advanceFrame() {
        ++this.frameTick;
        // A step ends only once the tick count goes past its limit. With a limit of 2, the ticks
        // go 1, 2, 3, so each step lasts limit + 1 updates.
        if (this.frameTick > this.actions[this.currentAction][this.frameIndex][1]) {
            this.frameTick = 0;
            ++this.frameIndex;
            // After the last step playback wraps to step 0 and keeps looping; finished only
            // records that one full pass has happened, until setAction or reset clears it.
            if (this.frameIndex > this.actions[this.currentAction].length - 1) {
                this.frameIndex = 0;
                this.finished = true;
            }
        }

    }

    public final void reset() {
        this.currentAction = 0;
        this.frameIndex = 0;
        this.finished = false;
    }

    // Transforms 4 to 7 rotate the part, so width and height swap.
    private static short[] transformRect(byte transform, short x, short y, short width, short height) {
        scratchA[0] = x;
        scratchA[1] = y;
        scratchA[2] = width;
        scratchA[3] = height;
        switch(transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                // Falls through to the return on purpose after swapping the values; transforms 0
                // to 3 return the input unchanged.
                scratchA[2] = height;
                scratchA[3] = width;
            default:
                return scratchA;
        }
    }

    // Maps a part's offset into the space of the given transform.
    private static short[] transformOffset(byte transform, short x, short y, short width, short height) {
        // Mirrored axes subtract the extent so the far edge lands at the negated offset: with
        // transform 2, x = 3 and width = 10 give -13. Values outside 0 to 7 match no case and
        // return scratchB as the previous call left it.
        switch(transform) {
            case 0:
                scratchB[0] = x;
                scratchB[1] = y;
                break;
            case 1:
                scratchB[0] = x;
                scratchB[1] = (short)(-y - height);
                break;
            case 2:
                scratchB[0] = (short)(-x - width);
                scratchB[1] = y;
                break;
            case 3:
                scratchB[0] = (short)(-x - width);
                scratchB[1] = (short)(-y - height);
                break;
            // Transforms 4 to 7 swap the axes, so the x and y inputs trade places.
            case 4:
                scratchB[0] = y;
                scratchB[1] = x;
                break;
            case 5:
                scratchB[0] = (short)(-y - height);
                scratchB[1] = x;
                break;
            case 6:
                scratchB[0] = y;
                scratchB[1] = (short)(-x - width);
                break;
            case 7:
                scratchB[0] = (short)(-y - height);
                scratchB[1] = (short)(-x - width);
        }

        return scratchB;
    }
}
