/*
 * Appends MoveState footsteps to a singly linked list at the tail in constant time, keeping head
 * as the oldest entry.
 */
package unnamed;

/** 队伍跟随的足迹链表：头部是最后一名队员的位置，尾部是队长的位置 */
public final class LinkChain {

	public MoveState head = null;
	private MoveState tail = null;

	/** 在尾部追加一个位置 */
	public void add(int direction, int x, int y) {
		MoveState node = new MoveState();
		node.setState(direction, x, y);
		if (head == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
	}
}
