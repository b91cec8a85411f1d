/*
 * One chest on a 16-pixel grid cell; it draws its cover image only while enabled, and open clears
 * that flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 地图上的宝箱，位于 (triggerX, triggerY) 格 */
public final class TreasureBox {

	public byte id;
	public byte triggerX;
	public byte triggerY;
	public boolean enabled = true;
	public String[][] script;

	public TreasureBox(byte id, byte column, byte row) {
		this.id = id;
		this.triggerX = column;
		this.triggerY = row;
	}

	/** 未打开时在所在格绘制宝箱 */
	public void draw(Graphics g, int offsetX, int offsetY) {
		if (enabled && GameResources.boxCoverImage != null) {
			// Converts the cell to pixels; column 3 with offset 10 draws at x = 58.
			g.drawImage(GameResources.boxCoverImage, triggerX * 16 + offsetX, triggerY * 16 + offsetY, 0);
		}
	}

	/** 打开宝箱，之后不再触发和绘制 */
	public void open() {
		enabled = false;
	}
}
