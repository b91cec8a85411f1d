package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends Npc {
    public byte frameTimer = 0;
    public int pointerX;
    public int pointerY;

    public Cursor(byte npcId) {
        super(npcId);
    }

    public final void paint(Graphics g, int mapOffsetX, int mapOffsetY) {
        if (GameConfig.screenMode) {
            drawShadow(g, mapOffsetX, mapOffsetY);
        }
        super.paint(g, mapOffsetX, mapOffsetY);
    }

    private void drawShadow(Graphics g, int mapOffsetX, int mapOffsetY) {
        g.setColor(16711680);
        g.fillRect(this.pointerX + mapOffsetX, this.pointerY + mapOffsetY, 2, 2);
    }

    public final void moveTowardX() {
        byte b;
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
                            this.direction = this.auxFlag;
                            this.status = 0;
                            this.lockedDirection = -1;
                            if (this.picIndex != 0) {
                                this.picIndex = 0;
                            }
                            if (this.forceMove) {
                                Game.endEventGlobally();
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
                this.reserved1--;
                if (this.reserved1 <= 0) {
                    this.picIndex++;
                    if (this.picIndex >= Npc.frameMap.length) {
                        b = 0;
                    } else {
                        b = this.picIndex;
                    }
                    this.picIndex = b;
                    this.reserved1 = this.extra;
                    break;
                }
                break;
        }
        switch (this.markA) {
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
        if (this.markA > -1) {
            if (this.stamp < 0) {
                this.stamp = System.currentTimeMillis();
                return;
            } else if (System.currentTimeMillis() - this.stamp >= ((long) (this.markB * 1000))) {
                Game.endEventGlobally();
                this.markA = -1;
                this.xOffset = 0;
                this.yOffset = -4;
                this.stamp = -1;
                this.markB = -1;
            }
        }
    }

    public final void moveTowardY() {
        switch (this.direction) {
            case 0:
                this.pointerX = this.posX + (RoleInfo.getAttr6(this.npcId) / 2);
                this.pointerY = this.posY + 6;
                return;
            case 1:
                this.pointerX = this.posX + (RoleInfo.getAttr6(this.npcId) / 2);
                this.pointerY = (this.posY - RoleInfo.getAttr7(this.npcId)) - 6;
                return;
            case 2:
                this.pointerX = this.posX - 6;
                break;
            case 3:
                this.pointerX = this.posX + RoleInfo.getAttr6(this.npcId) + 6;
                break;
            default:
                return;
        }
        this.pointerY = this.posY - (RoleInfo.getAttr7(this.npcId) / 2);
    }

    public final boolean setMoveMode(byte row, byte col) {
        if (this.pointerX / 16 == col && this.pointerY / 16 == row) {
            return true;
        }
        return false;
    }

    public final boolean collidesWith(Npc other) {
        if (this.pointerX < other.posX || this.pointerX > other.posX + RoleInfo.getAttr6(other.npcId) || this.pointerY > other.posY || this.pointerY < other.posY - RoleInfo.getAttr7(other.npcId)) {
            return false;
        }
        return true;
    }

    public final boolean containsRect(Rect rect) {
        if (this.pointerX < rect.x || this.pointerX > rect.x + rect.width || this.pointerY < rect.y || this.pointerY > rect.y + rect.height) {
            return false;
        }
        return true;
    }
}
