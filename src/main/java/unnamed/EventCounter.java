/*
 * Keeps static records of how many times each event fired and which chests were opened, and writes
 * them to and reads them from a save stream. load clears first, then reads an int count of (UTF
 * id, byte) pairs, then an int count of packed chest keys, the same order save writes them, so
 * both methods must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 已发生事件的次数和已打开的宝箱，随存档保存 */
public final class EventCounter {

	private static Hashtable counts = new Hashtable();
	/** 已打开的宝箱，每个为 (地图ID << 8) | 宝箱ID */
	private static Vector chests = new Vector();

	private EventCounter() {
	}

	/** 事件已记录的次数 */
	public static byte getCount(String eventId) {
		Byte count = (Byte) counts.get(eventId);
		return count == null ? 0 : count.byteValue();
	}

	/** 记录事件的次数 */
	public static void record(String eventId, byte times) {
		counts.put(eventId, new Byte(times));
	}

	/** 记录宝箱已打开 */
	public static void recordChest(byte mapId, byte chestId) {
		if (!isOpened(mapId, chestId)) {
			chests.addElement(new Integer(chestKey(mapId, chestId)));
		}
	}

	/** 宝箱是否已打开 */
	public static boolean isOpened(int mapId, byte chestId) {
		return chests.contains(new Integer(chestKey(mapId, chestId)));
	}

	/**
	 * Masks each id to its low 8 bits, so negative bytes map to 128 to 255; map 3, chest 5 gives
	 * (3 << 8) | 5 = 773.
	 */
	private static int chestKey(int mapId, byte chestId) {
		return ((mapId & 0xFF) << 8) | (chestId & 0xFF);
	}

	public static void load(DataInputStream dis) throws IOException {
		clear();
		int n = dis.readInt();
		for (int i = 0; i < n; i++) {
			String eventId = dis.readUTF();
			record(eventId, dis.readByte());
		}
		n = dis.readInt();
		for (int i = 0; i < n; i++) {
			// Keys go in without the isOpened check, so duplicates in the stream are kept.
			chests.addElement(new Integer(dis.readInt()));
		}
	}

	public static void save(DataOutputStream dos) throws IOException {
		dos.writeInt(counts.size());
		for (Enumeration e = counts.keys(); e.hasMoreElements();) {
			String eventId = (String) e.nextElement();
			dos.writeUTF(eventId);
			dos.writeByte(getCount(eventId));
		}
		dos.writeInt(chests.size());
		for (int i = 0; i < chests.size(); i++) {
			dos.writeInt(((Integer) chests.elementAt(i)).intValue());
		}
	}

	/** 退出到标题时清除所有记录 */
	public static void clear() {
		counts.clear();
		chests.removeAllElements();
	}
}
