/*
 * Holds one combatant's stats, skills and screen position, and runs its battle animation as a
 * small state machine: 0 idle, 1 after taking damage, 2 after a heal, 3 at zero hp, and 4 and up
 * one skill slot each. When a caster's sprite reaches the skill frame, tryCastMagic() loads the
 * caster's skill, attack and crit chance into the shared Battle.skillEffect. A unit whose
 * magicActive flag is set then applies damage or healing from that effect in paint() on each hit
 * frame, shows the number and sets its reaction state. loadSprite() must come before any call that
 * touches the sprite, which starts as null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Unit {
    public byte unitId;
    public byte level;
    public int hp;
    public int hpMax;
    public int mp;
    public int mpMax;
    public int attack;
    public int defense;
    public int critRate;
    public int turnOrder;
    /**
     * Starts full; setAnger and damage gains keep it within 0 to 100.
     */
    public byte anger = (byte) 100;
    public byte[] skillIds;
    public byte[] skillLevels;
    public byte state = 0;

    private SpriteAnimation sprite = null;
    public DamageDisplay damageDisplay = new DamageDisplay();

    public short screenX;
    public short screenY;
    /**
     * Stored by setPendingPosition and applied by tryCastMagic at the moment the cast starts.
     */
    public short pendingX;
    public short pendingY;
    private boolean hasPending;
    /**
     * Where the unit returns when a skill animation finishes; setHome sets it together with the
     * screen position.
     */
    private short homeX;
    private short homeY;

    private byte magicSkillId = 0;
    private byte magicSkillLevel = 0;
    /**
     * Set by setMagicActive and cleared by paint once the shared effect is idle; while set, the
     * effect's hit frames damage or heal this unit.
     */
    private boolean magicActive = false;

    public boolean enabled = true;
    public boolean dirty = false;
    /**
     * Trailing hp bar width in pixels, eased toward the real width by getAnimatedHp.
     */
    public int displayHp = 0;
    public int displayHpDelay = 0;
    public boolean displayHpFalling = false;

    public Unit(byte unitId, byte level) {
        if (level < 1) {
            level = 1;
        }
        this.unitId = unitId;
        this.level = level;
        // Levels are copied into this unit's own array, so changing a level here leaves the
        // returned array unchanged.
        this.skillIds = UnitDataTable.getSkillIds(this.unitId);
        byte[] tableLevels = UnitDataTable.getSkillLevels(this.unitId);
        this.skillLevels = new byte[tableLevels.length];
        System.arraycopy(tableLevels, 0, this.skillLevels, 0, tableLevels.length);
    }

    public final void setHp(int value) {
        // Values above hpMax clamp to hpMax; below zero, hp becomes 0 and the state 3. Exactly 0
        // sets hp without changing the state.
        if (value > this.hpMax) {
            value = this.hpMax;
        } else if (value < 0) {
            this.hp = 0;
            setState((byte) 3);
            return;
        }
        this.hp = value;
    }

    public final void setMp(int value) {
        if (value > this.mpMax) {
            value = this.mpMax;
        } else if (value < 0) {
            value = 0;
        }
        this.mp = value;
    }

    public final void setAnger(int value) {
        if (value < 0) {
            value = 0;
        }
        // For example, 130 stores 100 and -5 stores 0.
        this.anger = (byte) (value < 100 ? value : 100);
    }

    public final void setState(byte nextState) {
        // Through here, 2 becomes 0, and 4 and up select skill slot nextState - 4, e.g. state 5
        // uses slot 1; the sprite must already be loaded.
        switch (nextState) {
            case 0:
                this.state = 0;
                break;
            case 1:
                this.state = 1;
                break;
            case 2:
                this.state = 0;
                break;
            case 3:
                this.state = 3;
                break;
            default:
                // states from 4 upwards are skill slots
                this.state = nextState;
                this.magicSkillId = this.skillIds[nextState - 4];
                this.magicSkillLevel = this.skillLevels[nextState - 4];
                break;
        }
        this.sprite.setAction(this.state);
    }

    /**
     * Resets to state 0 and sets both the current and the home position, unlike setPosition, which
     * leaves home alone.
     */
    public final void placeAt(int x, int y) {
        Log.log(new StringBuffer(" xp=").append(x).append(" : yp=").append(y).toString());
        setHome(x, y);
        Log.log(new StringBuffer("playid=").append(this.unitId).append(" isVisible()").append(this.sprite.running).toString());
        this.state = 0;
        this.sprite.setAction(this.state);
        this.sprite.setOffset(x, y);
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void loadSprite() {
        this.sprite = GameResources.loadRoleModel(this.unitId);
    }

    public final void releaseSprite() {
        this.sprite = null;
        GameResources.releaseActorImages(UnitDataTable.getKind(this.unitId));
    }

    public final void setHome(int x, int y) {
        this.screenX = this.homeX = (short) x;
        this.screenY = this.homeY = (short) y;
    }

    public final void setPosition(int x, int y) {
        this.screenX = (short) x;
        this.screenY = (short) y;
        this.sprite.setOffset(x, y);
    }

    public final void setPendingPosition(int x, int y) {
        this.pendingX = (short) x;
        this.pendingY = (short) y;
        this.hasPending = true;
    }

    public final void paint(Graphics g) {
        if (GameConfig.screenMode) {
            g.setFont(Fonts.smallFont);
            g.setColor(65535);
            g.drawString(new StringBuffer(String.valueOf(UnitDataTable.getName(this.unitId))).append(" Lv:").append(this.level).toString(), this.screenX, this.screenY - 90, 17);
            g.setColor(16711680);
            g.drawString(new StringBuffer("HP: ").append(this.hp).toString(), this.screenX, this.screenY - 75, 17);
        }
        // The sprite is drawn first, then the damage numbers, then the skill effect, so each later
        // layer covers the earlier ones.
        updateAction(g);
        this.damageDisplay.paint(g);
        if (this.magicActive) {
            if (Battle.skillEffect.isIdle()) {
                this.magicActive = false;
            } else {
                Battle.skillEffect.draw(g, this.screenX, this.screenY);
            }
        }
    }

    private void updateAction(Graphics g) {
        byte nextState;
        switch (this.state) {
            case 0:
                break;
            case 1:
                // When the hit animation ends, the unit goes to 3 if hp is gone, otherwise back to
                // idle.
                if (this.sprite.finished) {
                    if (this.hp <= 0) {
                        nextState = 3;
                    } else {
                        nextState = 0;
                    }
                    this.state = nextState;
                    this.sprite.setAction(this.state);
                }
                break;
            case 2:
                if (this.sprite.finished) {
                    this.state = 0;
                    this.sprite.setAction(this.state);
                }
                break;
            case 3:
                // Only units with id above 3 vanish once the animation ends; the others stay
                // drawn.
                if (this.unitId > 3 && this.sprite.finished) {
                    this.sprite.hide();
                }
                break;
            case 4:
                // No break: state 4 also drops into the default return to idle and home.
                if (this.sprite.finished) {
                    Battle.disableBlink();
                }
            default:
                // Skill states return to idle at the home position once their animation finishes.
                if (this.sprite.finished) {
                    this.state = 0;
                    this.sprite.setAction(this.state);
                    setPosition(this.homeX, this.homeY);
                    break;
                }
                break;
        }
        if (this.magicActive && Battle.skillEffect.isHitFrame()) {
            switch (SkillData.getSkillType(Battle.skillEffect.skillId)) {
                case 0:
                case 2:
                case 3:
                case 4:
                    Log.log(new StringBuffer(" 技能ID:").append(Battle.skillEffect.skillId).toString());
                    // Worked example: attack 200 at 150 percent gives hit 300, and defense 80
                    // removes 40; over 2 key frames each hit is 130, or 260 on a critical.
                    int hit = (Battle.skillEffect.attack * SkillData.getAttackPercent(Battle.skillEffect.skillId, Battle.skillEffect.skillLevel)) / 100;
                    Log.log(new StringBuffer("伤害:").append(hit).append(" = ").append(Battle.skillEffect.attack).append(" * ").append(SkillData.getAttackPercent(Battle.skillEffect.skillId, Battle.skillEffect.skillLevel)).append(" / 100 ").toString());
                    // damage is split across the skill's hits
                    int finalHit = (hit - ((this.defense * 50) / 100)) / SkillData.getKeyFrames(SkillData.getEffectId(Battle.skillEffect.skillId, Battle.skillEffect.skillLevel)).length;
                    Log.log(new StringBuffer(" FinalHit=(hit - defense*50/100):").append(hit - ((this.defense * 50) / 100)).append("/技能攻击次数:").append(SkillData.getKeyFrames(SkillData.getEffectId(Battle.skillEffect.skillId, Battle.skillEffect.skillLevel)).length).toString());
                    Log.log(new StringBuffer("Defense=").append(this.defense).append(" FinalHit=").append(finalHit).toString());
                    boolean critical = false;
                    // A roll at or below the caster's crit chance doubles this hit.
                    if (ResourceUtil.nextRandomBelow(100) <= Battle.skillEffect.critChance) {
                        finalHit += finalHit;
                        critical = true;
                        Log.log(new StringBuffer("Critical:").append(hit).toString());
                    }
                    // For ids below 3, non-positive damage is replaced by nextRandomBelow(10) + 1,
                    // so a hit always costs some hp.
                    if (this.unitId < 3) {
                        if (finalHit <= 0) {
                            finalHit = ResourceUtil.nextRandomBelow(10) + 1;
                            Log.log(" NPC攻击玩家----伤害小于0,将伤害增加到10点内~! ");
                        }
                        this.damageDisplay.show((byte) 2, (byte) 1, finalHit, this.screenX, this.screenY, critical);
                        setHp(this.hp - finalHit);
                        if (this.hp > 0) {
                            // taking damage builds anger, capped at 100
                            int gain = (finalHit * 100) / this.hpMax;
                            Log.log(new StringBuffer("finalHit=").append(finalHit).append("  hpMax=").append(this.hpMax).toString());
                            Log.log(new StringBuffer("angercount= ").append(gain).toString());
                            int angerGain = gain + 1;
                            this.anger = (byte) ((this.anger + angerGain < 100 ? this.anger + angerGain : 100));
                        }
                    } else if (finalHit <= 0) {
                        Log.log(" 玩家攻击NPC----伤害小于0,绝对防御~! ");
                        Battle.setMessage(4);
                    } else {
                        int damage = finalHit + ((finalHit * ResourceUtil.nextRandomModulo(5)) / 100);
                        this.damageDisplay.show((byte) 2, (byte) 0, damage, this.screenX, this.screenY, critical);
                        setHp(this.hp - damage);
                    }
                    // State 1 overrides the 3 that setHp may just have set, so the hit animation
                    // plays first and case 1 later moves the unit to 3.
                    this.state = 1;
                    Battle.lockShake();
                    break;
                case 1:
                    // Healing is a percent of hpMax, e.g. 20 percent of 1000 is 200; setHp caps
                    // the result at hpMax.
                    int hp = this.hpMax * SkillData.getHealPercent(Battle.skillEffect.skillId, Battle.skillEffect.skillLevel) / 100;
                    this.damageDisplay.show((byte) 0, (byte) 0, hp, this.screenX, this.screenY, false);
                    setHp(this.hp + hp);
                    // setState below turns 2 into 0, so a healed unit goes straight to idle.
                    this.state = 2;
                    break;
                default:
                    this.state = 0;
                    break;
            }
            setState(this.state);
        }
        // Drawn at 0,0 because setPosition already gave the sprite its offset.
        this.sprite.draw(g, 0, 0);
        this.sprite.update();
    }

    public final int getHpBarWidth() {
        if (this.hp > 9999) {
            return GameResources.hpWidth;
        }
        // The width scales hp against hpMax capped at 9999, e.g. width 50 with hp 500 of 1000
        // gives 25; with hpMax 20000, hp 9000 already fills 45 of 50.
        return ((this.hp * GameResources.hpWidth) / (this.hpMax > 9999 ? 9999 : this.hpMax));
    }

    public final int getMpBarWidth() {
        if (this.mp > 9999) {
            return GameResources.hpWidth;
        }
        // Uses the same scale and the same hpWidth as the hp bar.
        return ((this.mp * GameResources.hpWidth) / (this.mpMax > 9999 ? 9999 : this.mpMax));
    }

    public final int getAnimatedHp() {
        // After a drop, the trailing bar holds for 20 calls, then shrinks one pixel on every
        // fourth frame; on a rise it snaps up at once and the delay resets.
        if (this.displayHp > getHpBarWidth()) {
            if (this.displayHpDelay < 20) {
                this.displayHpDelay++;
            } else {
                this.displayHpFalling = true;
            }
            if (this.displayHpFalling && GameCanvas.frameCounter % 4 == 0) {
                this.displayHp--;
            }
        } else {
            this.displayHp = getHpBarWidth();
            if (this.displayHpFalling) {
                this.displayHpFalling = false;
                this.displayHpDelay = 0;
            }
        }
        return this.displayHp;
    }

    public final void setMagicActive(boolean flag) {
        // Only switches the flag on; paint clears it, not this method.
        if (!this.magicActive) {
            this.magicActive = flag;
        }
    }

    public final boolean tryCastMagic() {
        // Casts only from a skill state whose sprite is on the table's skill frame, and not while
        // this unit's effect flag is set.
        if (this.magicActive || this.state <= 3 || UnitDataTable.getSkillFrame(this.unitId, this.state) != this.sprite.frameIndex) {
            return false;
        }
        Battle.skillEffect.setSkill(this.magicSkillId, this.magicSkillLevel);
        Log.log(new StringBuffer("MagicSkillID=").append(this.magicSkillId).toString());
        Log.log(new StringBuffer("MagicSkillLevel=").append(this.magicSkillLevel).toString());
        Battle.skillEffect.attack = this.attack;
        Battle.skillEffect.critChance = this.critRate;
        Log.log(new StringBuffer("spy.getFrame()=").append(this.sprite.frameIndex).toString());
        switch (SkillData.getSkillType(this.magicSkillId)) {
            // Type 4 skills turn blink on; updateAction's state 4 turns it off when that animation
            // ends.
            case 4:
                Battle.enableBlink();
                break;
        }
        if (this.hasPending) {
            setPosition(this.pendingX, this.pendingY);
            this.hasPending = false;
        }
        return true;
    }

    public final boolean isIdle() {
        // A unit in state 3 also counts as idle.
        switch (this.state) {
            case 0:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public final byte getSkillLevel(byte index) {
        byte b = 0;
        // Indexes 0 to 3 are non-skill states and give 0; higher ones use the same slot mapping as
        // setState.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                b = this.skillLevels[index - 4];
                break;
        }
        return b;
    }

    public final byte getSkillId(byte index) {
        byte b = 0;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                b = this.skillIds[index - 4];
                break;
        }
        return b;
    }
}
