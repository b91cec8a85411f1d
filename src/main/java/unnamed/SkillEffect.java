/*
 * Plays a skill's visual effect through a KeyFrameTracker. setSkill records the skill and starts
 * the tracker on the effect id that SkillData gives for that skill and level. update then advances
 * the tracker and draw renders it, while isHitFrame and isIdle pass on the tracker's flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillEffect {

    private KeyFrameTracker player;
    public int skillId;
    public int skillLevel;
    public int attack = 0;
    public int critChance = 0;

    public SkillEffect() {
        player = new KeyFrameTracker();
    }

    /**
     * Clears the skill fields and resets the tracker; attack and critChance keep their values.
     */
    public final void reset() {
        skillId = 0;
        skillLevel = 0;
        player.reset();
    }

    public final void setSkill(int skillId, int skillLevel) {
        this.skillId = skillId;
        this.skillLevel = skillLevel;
        player.start(SkillData.getEffectId(skillId, skillLevel));
        Log.log(new StringBuffer("SkillsInfo.getEffectCID(skillid, skilllevel)=").append(SkillData.getEffectId(skillId, skillLevel)).toString());
    }

    public final void draw(Graphics g, int x, int y) {
        player.draw(g, x, y);
    }

    public final void update() {
        player.update();
    }

    public final boolean isHitFrame() {
        return player.keyFrameHit;
    }

    public final boolean isIdle() {
        return player.idle;
    }
}
