/*
 * Holds one map event: its trigger settings, its script rows with their parameters, and a count of
 * remaining uses that consume lowers.
 */
package unnamed;

/**
 * 地图上的事件区域及其脚本。
 * 区域由左上角 (startX, startY) 和右下角 (endX, endY) 给出（像素）。
 * direction 为方向触发所要求的人物方向，delaySeconds 为延时触发的秒数，
 * uses 为可执行的次数（0 表示不限次数）。
 */
public final class MapEvent {

	public String id;
	public String name;
	/** 触发类型 0-5，见 GameMap.checkEventTriggers */
	public byte triggerType;
	public Rect area;
	public byte direction;
	public int delaySeconds;
	public boolean enabled = true;
	public String[][] script;
	public String[][][] params;
	private int uses;

	public MapEvent(String id, String name, byte type, int startX, int startY, int endX, int endY,
			byte direction, byte delaySeconds, byte uses, String[][] script, String[][][] params) {
		this.id = id;
		this.name = name;
		this.triggerType = type;
		// The corners become a position plus a size, e.g. (16,32) to (48,64) gives a Rect of width
		// 32 and height 32.
		this.area = new Rect(startX, startY, endX - startX, endY - startY);
		this.direction = direction;
		this.delaySeconds = delaySeconds;
		this.uses = uses;
		this.script = script;
		this.params = params;
	}

	/** 执行一次，返回剩余次数；不限次数的事件返回 -1 */
	public int consume() {
		// A count of zero or below stays unchanged and gives -1; from a count of 2, one call gives
		// 1.
		if (uses <= 0) {
			return -1;
		}
		return --uses;
	}
}
