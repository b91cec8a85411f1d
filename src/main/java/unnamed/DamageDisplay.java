/*
 * Queues floating numbers over units and paints them each frame; show only adds, and paint drops
 * any number whose alive flag has been cleared.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** 单位头上飘出的伤害和回复数字 */
public final class DamageDisplay {

	private final Vector numbers = new Vector();

	/** 添加一个数字：kind 0 回复，2 伤害 */
	public void show(byte kind, byte style, int value, int x, int y, boolean crit) {
		numbers.addElement(new DamageNumber(kind, x, y, value, style, crit));
	}

	/** 绘制所有数字，播放完的移除 */
	public void paint(Graphics g) {
		// Walks backwards so removing index i does not shift the numbers still to be visited.
		for (int i = numbers.size() - 1; i >= 0; i--) {
			DamageNumber number = (DamageNumber) numbers.elementAt(i);
			if (number.alive) {
				number.paint(g);
			} else {
				numbers.removeElementAt(i);
			}
		}
	}
}
