/*
 * Lazily creates one shared instance whose offsets center a 176×204 area on the configured screen,
 * e.g. width 240 gives offsetX (240-176)>>>1 = 32.
 */
package unnamed;

/**
 * 界面偏移量设置.
 * <li>统一用来调整界面fixed UIlayer!
 */
public final class ScreenOffset {
	/** 自身实例 */
	private static ScreenOffset instance = null;
	/** 画布X偏移量 */
	public final byte offsetX = (byte) ((GameConfig.screenWidth - 176) >>> 1);
	/** 画布Y偏移量 */
	public final byte offsetY = (byte) ((GameConfig.screenHeight - 204) >>> 1);

	/**
	 * 私有构造.
	 */
	private ScreenOffset() {
	}

	/** 获取实例 */
	public static ScreenOffset getInstance() {
		// The offsets are computed once, on the first call, so GameConfig screen sizes must be set
		// before then.
		if (instance == null) {
			instance = new ScreenOffset();
		}

		return instance;
	}
}
