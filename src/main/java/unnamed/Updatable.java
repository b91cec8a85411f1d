package unnamed;

/** 可更新对象 */
public interface Updatable {
	/** 每帧更新行为 */
	void update();

} // interface Updatable
