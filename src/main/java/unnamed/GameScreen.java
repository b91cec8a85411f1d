package unnamed;

/** 文字窗口的回调：窗口结束和选项选定 */
public final class GameScreen {

	/** 当前的文字窗口 */
	static GameOption option;

	private GameScreen() {
	}

	/** 窗口结束，让打开它的场景继续执行脚本 */
	public static void release() {
		option.active = 0;
		option.screen.update();
	}

	/** 选定第 option 项（从 1 开始） */
	public static void press(byte selected) {
		Game.setSelectedOption(selected);
	}
}
