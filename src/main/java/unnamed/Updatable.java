package unnamed;

/** 可更新对象 */
public interface Updatable {
	/** 文字窗口结束时回调，让场景继续执行脚本 */
	void update();

} // interface Updatable
