/*
 * One footstep in the trail: a facing, a position and the link to the next step.
 */
package unnamed;

/** 足迹链表的一个节点：方向和坐标 */
public final class MoveState {

	public int direction;
	public int x;
	public int y;
	public MoveState next = null;

	public void setState(int direction, int x, int y) {
		this.direction = direction;
		this.x = x;
		this.y = y;
	}
}
