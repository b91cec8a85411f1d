/*
 * Drives one patrolling character each tick. update() picks a movement branch from renderMode and
 * a state from status. In state 1 it walks legSteps steps, waits turnDelay ticks, turns around and
 * starts the next leg. In state 4 it steps toward a target until reachedTarget() is true. In state
 * 5 it waits while blocked, then resumes the patrol. After the movement step, a timed shake effect
 * moves the sprite offsets, and when the shake ends the waiting script is resumed.
 */
package unnamed;

public final class Walker extends Npc {
    /**
     * Counts ticks down to the next step, and is reloaded from stepDelay after each attempt,
     * whether or not the step was taken.
     */
    private byte stepTimer;
    private byte turnDelay, stepDelay;
    public boolean hasScript = false;
    /**
     * The script and parameter data are stored as given and are not read by the movement logic.
     */
    public String[][] script;
    public String[] paramNames;
    public String[][][] params;
    /**
     * Length of one patrol leg, kept so that stepsLeft can be refilled after every turn.
     */
    private int legSteps;
    /**
     * Direction saved when a step is blocked, so the patrol goes on the same way once the path
     * clears.
     */
    private byte resumeDirection;

    public void setParams(String[][][] params) {
        // Replacing the parameter values also drops the names that were set in the constructor.
        paramNames = null;
        this.params = params;
    }

    /**
     * Ticks left to wait at the end of a leg before turning around. It starts at turnDelay, so the
     * first turn waits just as long as later ones.
     */
    private byte turnTimer;

    public Walker(byte npcId, byte direction, int x, int y, int steps, byte turnDelay, byte stepDelay, boolean hasScript, String[][] script, byte initialStatus, boolean visible, String[] paramNames) {
        super(npcId);
        this.direction = direction;
        this.stepsLeft = steps;
        this.legSteps = steps;
        this.turnTimer = turnDelay;
        this.turnDelay = turnDelay;
        this.stepTimer = stepDelay;
        this.stepDelay = stepDelay;
        this.hasScript = hasScript;
        this.script = script;
        this.status = initialStatus;
        this.savedStatus = initialStatus;
        this.visible = visible;
        this.paramNames = paramNames;
        // setMotion runs last so that it sees the direction and position given here.
        setMotion(direction, x, y);
    }

    public final void update() {
        switch(this.renderMode) {
            // There is no break at the end of this case. Mode 1 only advances its animation frame
            // and then falls into the movement logic shared with modes 0 and 2.
            case 1:
                switch (status) {
                    // Animation freezes while the character is blocked (status 5) or in status 6.
                    case 5:
                    case 6:
                        break;
                    default:
                        if (--this.frameWait <= 0) {
                            picIndex = ((picIndex < frames.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                            this.frameWait = this.frameDelay;
                        }
                        break;
                }
            case 0:
            case 2:
                switch (status) {
                    case 1:
                        // Example: with legSteps 2, stepDelay 2 and turnDelay 3, steps happen on
                        // ticks 2 and 4. The turn then happens on tick 7, and stepsLeft is
                        // refilled to 2.
                        if (this.stepsLeft <= 0) {
                            if (--this.turnTimer <= 0) {
                                turnAround(this);
                                this.turnTimer = this.turnDelay;
                                this.stepsLeft = this.legSteps;
                            }
                        } else {
                            if (--this.stepTimer <= 0) {
                                if (isPathClear()) {
                                    advance();
                                    this.stepsLeft--;
                                } else {
                                    // The step is not counted, and the character waits turnDelay
                                    // ticks before it looks at the path again.
                                    resumeDirection = direction;
                                    status = 5;
                                    this.blockedWait = this.turnDelay;
                                }
                                this.stepTimer = this.stepDelay;
                            }
                        }
                        break;
                    case 4:
                        if (--this.stepTimer <= 0) {
                            // A finished move applies the queued finalDirection, goes idle (status
                            // 0) and clears lockedDirection. It resumes the script only if that
                            // script is waiting on this move.
                            if (reachedTarget()) {
                                direction = finalDirection;
                                status = 0;
                                lockedDirection = -1;
                                if (scriptWaits) Game.resumeScript();
                            }
                            this.stepTimer = this.stepDelay;
                        }
                        break;
                    case 5:
                        if (--this.blockedWait <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                direction = resumeDirection;
                            } else {
                                // While still blocked, the character checks again every turnDelay
                                // ticks. It has no limit on how many times it retries.
                                this.blockedWait = this.turnDelay;
                            }
                        }
                        break;
                }
                break;
            case 3:
                switch (status) {
                    case 1:
                        // Mode 3 uses stepsLeft 0 as a one-tick marker: it resets to the standing
                        // frame and drops to -1. The turn countdown only starts at -1.
                        if (this.stepsLeft == 0) {
                            picIndex = 0;
                            this.stepsLeft--;
                        } else if (this.stepsLeft < 0) {
                            if (--this.turnTimer <= 0) {
                                turnAround(this);
                                this.turnTimer = this.turnDelay;
                                this.stepsLeft = this.legSteps;
                            }
                        } else {
                            // Mode 3 animates only while walking. It cycles over frameMap rather
                            // than frames.
                            if (--this.frameWait <= 0) {
                                picIndex = ((picIndex < frameMap.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                                this.frameWait = this.frameDelay;
                            }
                            if (--this.stepTimer <= 0) {
                                if (isPathClear()) {
                                    advance();
                                    this.stepsLeft--;
                                } else {
                                    resumeDirection = direction;
                                    status = 5;
                                    this.blockedWait = this.turnDelay;
                                    // A blocked character shows the standing frame while it waits.
                                    picIndex = 0;
                                }
                                this.stepTimer = this.stepDelay;
                            }
                        }
                        break;
                    case 4:
                        if (--this.frameWait <= 0) {
                            picIndex = ((picIndex < frameMap.length - 1) ? (byte) (picIndex + 1) : (byte) 0);
                            this.frameWait = this.frameDelay;
                        }
                        if (--this.stepTimer <= 0) {
                            if (reachedTarget()) {
                                direction = finalDirection;
                                status = 0;
                                lockedDirection = -1;
                                // Snaps back to the standing frame so the idle character is not
                                // left mid-stride.
                                if (picIndex != 0) picIndex = 0;
                                if (scriptWaits) Game.resumeScript();
                            }
                            this.stepTimer = this.stepDelay;
                        }
                        break;
                    case 5:
                        if (--this.blockedWait <= 0) {
                            if (isPathClear()) {
                                status = 1;
                                direction = resumeDirection;
                            } else {
                                this.blockedWait = this.turnDelay;
                            }
                        }
                        break;
                }
                break;
        }
        switch (shakeMode) {
            case 0:
            case 1:
                // Modes 0 to 3 flip one offset by 4 pixels each frame. Modes 4 and 5 set one
                // offset per frame in a four-frame cycle, so the other offset keeps its earlier
                // value.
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
        if (shakeMode > -1) {
            // shakeStart uses -1 to mean not started. The duration is timed from the first tick of
            // the shake in wall-clock milliseconds, not in ticks.
            if (shakeStart < 0) {
                shakeStart = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - shakeStart >= shakeSeconds * 1000) {
                    // Ending the shake resumes the script and sets both offsets back to their rest
                    // values. It also clears the mode, start time and duration, so the next shake
                    // starts fresh.
                    Game.resumeScript();
                    shakeMode = -1;
                    xOffset = 0;
                    yOffset = -4;
                    shakeStart = -1;
                    shakeSeconds = -1;
                }
            }
        }
    }

    /** True when no other character blocks the way. */
    private boolean isPathClear() {
        // Null slots are skipped. The first actor whose collideWith result is 0 or more blocks the
        // way. With no actors at all, the path counts as clear.
        for (byte i = 0; i < game.actors.length; i++) {
            if (game.actors[i] != null && collideWith(game.actors[i]) > -1) {
                return false;
            }
        }
        return true;
    }
}
