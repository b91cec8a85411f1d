/*
 * Plays one skill-effect action and raises keyFrameHit during the single update in which the model
 * first reaches a frame listed in that effect's key frames. Because update clears the flag before
 * anything else, callers must read it after each update and before the next one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 技能效果的播放器：播放效果动编的一个动作，并在打击帧上报告命中 */
public final class KeyFrameTracker {

	/** 当前帧是打击帧 */
	public boolean keyFrameHit = false;
	/** 效果已播放完毕或空闲 */
	public boolean idle = true;
	private SpriteAnimation model;
	private byte[] keyFrames;
	private int lastFrame;

	public void reset() {
		idle = true;
		keyFrameHit = false;
		keyFrames = null;
	}

	/** 开始播放指定的效果 */
	public void start(int effectId) {
		if (model == null) {
			model = GameResources.loadSkillEffectModel();
		}
		model.reset();
		model.setAction(effectId);
		keyFrames = SkillData.getKeyFrames(effectId);
		// -1 matches no frame index, so the first frame reached after start is checked as well.
		lastFrame = -1;
		keyFrameHit = false;
		idle = false;
	}

	public void draw(Graphics g, int x, int y) {
		if (!idle) {
			model.draw(g, x, y);
		}
	}

	/** 每帧推进效果动画 */
	public void update() {
		keyFrameHit = false;
		if (idle) {
			return;
		}
		model.update();
		if (model.finished) {
			idle = true;
			return;
		}
		if (model.frameIndex != lastFrame) {
			lastFrame = model.frameIndex;
			for (int i = 0; i < keyFrames.length; i++) {
				if (keyFrames[i] == lastFrame) {
					keyFrameHit = true;
				}
			}
		}
	}
}
