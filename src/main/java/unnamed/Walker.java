package unnamed;

public final class Walker extends Npc {
    private byte frameTimer;
    private byte resetTimer, resetInterval;
    public boolean enabled = false;
    public String[][] table;
    public String[] labels;
    public String[][][] frames2;
    private int resetCount;
    private byte savedDirection2;

    public void setFrames(String[][][] frames) {
        labels = null;
        frames2 = frames;
    }

    private byte countdown;

    public Walker(byte type, byte direction, int x, int y, int steps, byte resetDelay, byte stepDelay, boolean enabled, String[][] table, byte initialStatus, boolean visible, String[] labels) {
        super(type);
        this.direction = direction;
        this.reserved3 = steps;
        this.resetCount = steps;
        this.countdown = resetDelay;
        this.resetTimer = resetDelay;
        this.frameTimer = stepDelay;
        this.resetInterval = stepDelay;
        this.enabled = enabled;
        this.table = table;
        this.status = initialStatus;
        this.savedStatus = initialStatus;
        this.visible = visible;
        this.labels = labels;
        setMotion(direction, x, y);
    }

    public final void moveTowardX() {
        switch(this.renderMode) {
            case 1:
                switch (status) {
                    case 5:
                    case 6:
                        break;
                    default:
                        if (--this.reserved1 <= 0) {
                            picIndex = ((picIndex < frames.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                            this.reserved1 = this.extra;
                        }
                        break;
                }
            case 0:
            case 2:
                switch (status) {
                    case 1:
                        if (this.reserved3 <= 0) {
                            if (--this.countdown <= 0) {
                                turnAround(this);
                                this.countdown = this.resetTimer;
                                this.reserved3 = this.resetCount;
                            }
                        } else {
                            if (--this.frameTimer <= 0) {
                                if (moveTowardY()) {
                                    advance();
                                    this.reserved3--;
                                } else {
                                    savedDirection2 = direction;
                                    status = 5;
                                    this.reserved2 = this.resetTimer;
                                }
                                this.frameTimer = this.resetInterval;
                            }
                        }
                        break;
                    case 4:
                        if (--this.frameTimer <= 0) {
                            if (reachedTarget()) {
                                direction = auxFlag;
                                status = 0;
                                lockedDirection = -1;
                                if (forceMove) Game.endEventGlobally();
                            }
                            this.frameTimer = this.resetInterval;
                        }
                        break;
                    case 5:
                        if (--this.reserved2 <= 0) {
                            if (moveTowardY()) {
                                status = 1;
                                direction = savedDirection2;
                            } else {
                                this.reserved2 = this.resetTimer;
                            }
                        }
                        break;
                }
                break;
            case 3:
                switch (status) {
                    case 1:
                        if (this.reserved3 == 0) {
                            picIndex = 0;
                            this.reserved3--;
                        } else if (this.reserved3 < 0) {
                            if (--this.countdown <= 0) {
                                turnAround(this);
                                this.countdown = this.resetTimer;
                                this.reserved3 = this.resetCount;
                            }
                        } else {
                            if (--this.reserved1 <= 0) {
                                picIndex = ((picIndex < frameMap.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                                this.reserved1 = this.extra;
                            }
                            if (--this.frameTimer <= 0) {
                                if (moveTowardY()) {
                                    advance();
                                    this.reserved3--;
                                } else {
                                    savedDirection2 = direction;
                                    status = 5;
                                    this.reserved2 = this.resetTimer;
                                    picIndex = 0;
                                }
                                this.frameTimer = this.resetInterval;
                            }
                        }
                        break;
                    case 4:
                        if (--this.reserved1 <= 0) {
                            picIndex = ((picIndex < frameMap.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                            this.reserved1 = this.extra;
                        }
                        if (--this.frameTimer <= 0) {
                            if (reachedTarget()) {
                                direction = auxFlag;
                                status = 0;
                                lockedDirection = -1;
                                if (picIndex != 0) picIndex = 0;
                                if (forceMove) Game.endEventGlobally();
                            }
                            this.frameTimer = this.resetInterval;
                        }
                        break;
                    case 5:
                        if (--this.reserved2 <= 0) {
                            if (moveTowardY()) {
                                status = 1;
                                direction = savedDirection2;
                            } else {
                                this.reserved2 = this.resetTimer;
                            }
                        }
                        break;
                }
                break;
        }
        switch (markA) {
            case 0:
            case 1:
                yOffset = ((GameCanvas.frameCounter % 2 == 0) ? (byte) 4 : -4);
                break;
            case 2:
            case 3:
                xOffset = ((GameCanvas.frameCounter % 2 == 0) ? (byte) 4 : -4);
                break;
            case 4:
            case 5:
                switch (GameCanvas.frameCounter % 4) {
                    case 0:
                        yOffset = 4;
                        break;
                    case 1:
                        xOffset = 4;
                        break;
                    case 2:
                        yOffset = -4;
                        break;
                    case 3:
                        xOffset = -4;
                        break;
                }
                break;
        }
        if (markA > -1) {
            if (stamp < 0) {
                stamp = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - stamp >= markB * 1000) {
                    Game.endEventGlobally();
                    markA = -1;
                    xOffset = (byte)0;
                    yOffset = (byte)-4;
                    stamp = -1;
                    markB = -1;
                }
            }
        }
    }

    /** True when no other character blocks the way. */
    private boolean moveTowardY() {
        for (byte i = 0; i < context.actors.length; i++) {
            if (context.actors[i] != null && collideWith(context.actors[i]) > -1) {
                return false;
            }
        }
        return true;
    }
}
