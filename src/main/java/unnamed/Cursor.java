/*
 * Drives a map character that carries a pointer spot just outside its sprite, and tests that spot
 * against tiles, other characters and rectangles. update() runs the walk and frame animation plus
 * a timed shake of the draw offsets, and resumes the waiting script when a walk ends or a shake
 * times out. The three tests read only pointerX and pointerY, which only updatePointer() sets, so
 * it must run after the position or direction changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends Npc {
    /**
     * Tested before its decrement, so status 7 is cleared only on a call that sees zero; the byte
     * wraps, so that recurs every 256 calls unless it is set elsewhere.
     */
    public byte frameTimer = 0;
    public int pointerX;
    public int pointerY;

    public Cursor(byte npcId) {
        super(npcId);
    }

    public final void draw(Graphics g, int mapOffsetX, int mapOffsetY) {
        // The marker is drawn before the sprite, so the sprite covers it where they overlap.
        if (GameConfig.screenMode) {
            drawPointer(g, mapOffsetX, mapOffsetY);
        }
        super.draw(g, mapOffsetX, mapOffsetY);
    }

    private void drawPointer(Graphics g, int mapOffsetX, int mapOffsetY) {
        g.setColor(16711680);
        g.fillRect(this.pointerX + mapOffsetX, this.pointerY + mapOffsetY, 2, 2);
    }

    public final void update() {
        if (this.frameTimer-- == 0 && this.status == 7) {
            this.status = 0;
            this.picIndex = 0;
        }
        animation:
        switch (this.renderMode) {
            case 3:
                switch (this.status) {
                    case 4:
                        if (reachedTarget()) {
                            this.direction = this.finalDirection;
                            this.status = 0;
                            this.lockedDirection = -1;
                            if (this.picIndex != 0) {
                                this.picIndex = 0;
                            }
                            // A waiting script is resumed and this update ends here, skipping
                            // frame and shake handling.
                            if (this.scriptWaits) {
                                Game.resumeScript();
                                return;
                            }
                        }
                        break;
                    case 7:
                        break;
                    default:
                        // only these states advance the frames
                        break animation;
                }
                // Frames step once every frameDelay updates and wrap, e.g. with 4 entries picIndex
                // goes from 3 to 0.
                this.frameWait--;
                if (this.frameWait <= 0) {
                    this.picIndex++;
                    if (this.picIndex >= Npc.frameMap.length) {
                        this.picIndex = 0;
                    }
                    this.frameWait = this.frameDelay;
                    break;
                }
                break;
        }
        // Modes 4 and 5 cycle down, right, up, left, setting one axis per frame so the other keeps
        // its last value.
        switch (this.shakeMode) {
            case 0:
            case 1:
                this.yOffset = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
                break;
            case 2:
            case 3:
                this.xOffset = GameCanvas.frameCounter % 2 == 0 ? (byte) 4 : (byte) -4;
                break;
            case 4:
            case 5:
                switch (GameCanvas.frameCounter % 4) {
                    case 0:
                        this.yOffset = 4;
                        break;
                    case 1:
                        this.xOffset = 4;
                        break;
                    case 2:
                        this.yOffset = -4;
                        break;
                    case 3:
                        this.xOffset = -4;
                        break;
                }
        }
        // The first call only stamps the start; the shake ends after shakeSeconds of wall-clock
        // time, e.g. 2 gives 2000 ms.
        if (this.shakeMode > -1) {
            if (this.shakeStart < 0) {
                this.shakeStart = System.currentTimeMillis();
                return;
            } else if (System.currentTimeMillis() - this.shakeStart >= this.shakeSeconds * 1000) {
                Game.resumeScript();
                this.shakeMode = -1;
                this.xOffset = 0;
                this.yOffset = -4;
                this.shakeStart = -1;
                this.shakeSeconds = -1;
            }
        }
    }

    public final void updatePointer() {
        // The spot is 6 pixels past the edge being faced, with posY as the sprite's bottom;
        // directions 2 and 3 break out to share the mid-height pointerY. For example, posX 32,
        // width 16 and facing 3 give pointerX 54. Other directions leave the spot unchanged.
        switch (this.direction) {
            case 0:
                this.pointerX = this.posX + (RoleInfo.getWidth(this.npcId) / 2);
                this.pointerY = this.posY + 6;
                return;
            case 1:
                this.pointerX = this.posX + (RoleInfo.getWidth(this.npcId) / 2);
                this.pointerY = (this.posY - RoleInfo.getHeight(this.npcId)) - 6;
                return;
            case 2:
                this.pointerX = this.posX - 6;
                break;
            case 3:
                this.pointerX = this.posX + RoleInfo.getWidth(this.npcId) + 6;
                break;
            default:
                return;
        }
        this.pointerY = this.posY - (RoleInfo.getHeight(this.npcId) / 2);
    }

    public final boolean pointsAtTile(byte row, byte col) {
        // Tiles are 16 pixels, e.g. pointer (54, 40) is column 3, row 2; truncating division also
        // puts small negatives in tile 0.
        if (this.pointerX / 16 == col && this.pointerY / 16 == row) {
            return true;
        }
        return false;
    }

    public final boolean pointsAt(Npc other) {
        // Inclusive box test with the other character's posY as its bottom edge.
        if (this.pointerX < other.posX || this.pointerX > other.posX + RoleInfo.getWidth(other.npcId) || this.pointerY > other.posY || this.pointerY < other.posY - RoleInfo.getHeight(other.npcId)) {
            return false;
        }
        return true;
    }

    public final boolean pointsInto(Rect rect) {
        if (this.pointerX < rect.x || this.pointerX > rect.x + rect.width || this.pointerY < rect.y || this.pointerY > rect.y + rect.height) {
            return false;
        }
        return true;
    }
}
