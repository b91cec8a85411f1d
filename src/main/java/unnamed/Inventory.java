/*
 * Keeps the player's items in seven stacking lists chosen by a type number from 0 to 6, plus a
 * list of quest ids held as bytes, all in static state. init must run before any other call
 * because it creates the lists. setData may run earlier to queue triples that init then adds
 * through addItem. addItem, consume and removeAt change stacks, while countOf, getSlot and
 * getPackedSlot read them. save and load turn everything into one row of ints per list through
 * buildSnapshot and applySnapshot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Inventory {

    /**
     * Lists for types 0 to 6, each holding ItemEntry objects; addItem keeps entries with the same
     * id next to each other.
     */
    private static Vector slots0;
    private static Vector slots1;
    private static Vector slots2;
    private static Vector slots3;
    private static Vector slots4;
    private static Vector slots5;
    private static Vector slots6;
    private static Vector quests;
    /**
     * Flat triples queued by setData; init applies them and then sets this to null, so they are
     * applied once.
     */
    private static String[] pendingData;

    private Inventory() {}

    /**
     * Replaces every list with a new empty one, so a repeated call drops earlier contents before
     * the queued triples are added.
     */
    public static void init() {
        slots0 = new Vector();
        slots1 = new Vector();
        slots2 = new Vector();
        slots3 = new Vector();
        slots4 = new Vector();
        slots5 = new Vector();
        slots6 = new Vector();
        quests = new Vector();

        if (pendingData != null) {
            // 每三项一组: 类型, 物品ID, 数量
            byte offset = 0;
            // The array length must be a multiple of three; a trailing partial group makes offset
            // + 1 or offset + 2 run past the end.
            while (offset < pendingData.length) {
                addItem(Integer.parseInt(pendingData[offset]),
                        Integer.parseInt(pendingData[offset + 1]),
                        Integer.parseInt(pendingData[offset + 2]));
                offset += 3;
            }
            pendingData = null;
        }
    }

    public static void setData(String[] data) {
        pendingData = data;
    }

    /**
     * Empties the lists in place rather than replacing them, so Vectors already handed out by
     * getList or getQuestList still see the inventory; init must have run first.
     */
    public static void clear() {
        slots0.removeAllElements();
        slots1.removeAllElements();
        slots2.removeAllElements();
        slots3.removeAllElements();
        slots4.removeAllElements();
        slots5.removeAllElements();
        slots6.removeAllElements();
        quests.removeAllElements();
        System.gc();
    }

    // 添加物品
    public static void addItem(int type, int itemId, int count) {
        // Stacks cap at 99. The method walks the chosen list to the first entry with the same id,
        // and an id that is found nowhere starts a new stack at the end.
        Vector target = null;
        switch (type) {
        case 0: target = slots0; break;
        case 1: target = slots1; break;
        case 2: target = slots2; break;
        case 3: target = slots3; break;
        case 4: target = slots4; break;
        case 5: target = slots5; break;
        case 6: target = slots6; break;
        }

        // 查找同类型物品是否已存在
        ItemEntry existing = null;
        for (byte i = 0; i < target.size(); i++) {
            existing = (ItemEntry) target.elementAt(i);
            if (existing.id == itemId) {
                // For a matching entry that is not full, the part that fits goes into it and any
                // rest becomes a new entry placed right after it. Example: a current count of 90
                // plus 15 gives 105 > 99, so overflow = 9 fills the entry to 99 and an entry of 6
                // is inserted behind it.
                if (existing.count != 99) {
                    if (count + existing.count > 99) {
                        int overflow = 99 - existing.count;
                        existing.add(overflow);
                        if (i < target.size() - 1) {
                            target.insertElementAt(createSlot(type, itemId, count - overflow), i + 1);
                        } else {
                            target.addElement(createSlot(type, itemId, count - overflow));
                        }
                        return;
                    }
                    existing.add(count);
                    return;
                }
                // For a full match, the count goes to a fresh entry directly after it when the
                // next entry holds another id or when there is no next entry. When the next entry
                // has the same id, the loop moves on and tries that entry.
                if (i < target.size() - 1) {
                    ItemEntry next = (ItemEntry) target.elementAt(i + 1);
                    if (next.id != itemId) {
                        target.insertElementAt(createSlot(type, itemId, count), i + 1);
                        return;
                    }
                } else {
                    target.addElement(createSlot(type, itemId, count));
                    return;
                }
            }
        }
        target.addElement(createSlot(type, itemId, count));
    }

    // 消耗物品数量
    public static void consume(byte type, int itemId, int count) {
        // Takes count from the first entry with this id. If the entry then reaches zero or less it
        // is removed, and a negative result is carried into a recursive call that takes the
        // shortfall from the next entry with the same id.
        Vector target = null;
        switch (type) {
        case 0: target = slots0; break;
        case 1: target = slots1; break;
        case 2: target = slots2; break;
        case 3: target = slots3; break;
        case 4: target = slots4; break;
        case 5: target = slots5; break;
        case 6: target = slots6; break;
        }

        ItemEntry entry = null;
        for (byte i = 0; i < target.size(); i++) {
            entry = (ItemEntry) target.elementAt(i);
            if (entry.id == itemId) {
                entry.subtract(count);
                byte remaining = entry.count;
                // Example: with stacks of 5 and 99 for id 7, consuming 8 leaves -3, so the first
                // stack is removed and the recursive call takes 3 from the second, leaving 96. If
                // no further stack exists, the recursive call finds nothing.
                if (remaining <= 0) {
                    target.removeElementAt(i);
                    if (remaining < 0) {
                        consume(type, itemId, -remaining);  // 递归处理剩余数量
                    }
                }
                return;
            }
        }
    }

    // 从指定位置移除物品
    public static void removeAt(byte type, int index, int count) {
        // Works on a position rather than an id. Unlike consume, it does not carry a shortfall to
        // other entries: the entry is simply removed once its count reaches zero or less.
        Vector target = null;
        switch (type) {
        case 0: target = slots0; break;
        case 1: target = slots1; break;
        case 2: target = slots2; break;
        case 3: target = slots3; break;
        case 4: target = slots4; break;
        case 5: target = slots5; break;
        case 6: target = slots6; break;
        }

        ItemEntry entry = (ItemEntry) target.elementAt(index);
        entry.subtract(count);
        if (entry.count <= 0) {
            target.removeElementAt(index);
            Log.log(new StringBuffer("length=").append(target.size()).toString());
        }
    }

    // 查找指定ID物品的槽位 (高16位=槽位下标, 低16位=数量, 多个匹配时按位或合并)
    public static final int countOf(byte type, int itemId) {
        // Returns 0 when nothing matches or the type is outside 0 to 6. One match at index 2
        // holding 7 gives (2 << 16) | 7 = 131079. With several matches, their indices and counts
        // are ORed together, so the fields no longer describe a single slot.
        int total = 0;

        switch (type) {
        case 0:
            for (short i = 0; i < slots0.size(); i++) {
                if (((ItemEntry) slots0.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots0.elementAt(i)).count;
                }
            }
            break;
        case 1:
            for (short i = 0; i < slots1.size(); i++) {
                if (((ItemEntry) slots1.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots1.elementAt(i)).count;
                }
            }
            break;
        case 2:
            for (short i = 0; i < slots2.size(); i++) {
                if (((ItemEntry) slots2.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots2.elementAt(i)).count;
                }
            }
            break;
        case 3:
            for (short i = 0; i < slots3.size(); i++) {
                if (((ItemEntry) slots3.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots3.elementAt(i)).count;
                }
            }
            break;
        case 4:
            for (short i = 0; i < slots4.size(); i++) {
                if (((ItemEntry) slots4.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots4.elementAt(i)).count;
                }
            }
            break;
        case 5:
            for (short i = 0; i < slots5.size(); i++) {
                if (((ItemEntry) slots5.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots5.elementAt(i)).count;
                }
            }
            break;
        case 6:
            for (short i = 0; i < slots6.size(); i++) {
                if (((ItemEntry) slots6.elementAt(i)).id == itemId) {
                    total |= i << 16;
                    total |= ((ItemEntry) slots6.elementAt(i)).count;
                }
            }
            break;
        }

        return total;
    }

    // 获取指定槽位的物品
    public static final ItemEntry getSlot(byte type, int index) {
        // Returns null for a type outside 0 to 6; an index out of range throws from elementAt.
        switch (type) {
        case 0: return (ItemEntry) slots0.elementAt(index);
        case 1: return (ItemEntry) slots1.elementAt(index);
        case 2: return (ItemEntry) slots2.elementAt(index);
        case 3: return (ItemEntry) slots3.elementAt(index);
        case 4: return (ItemEntry) slots4.elementAt(index);
        case 5: return (ItemEntry) slots5.elementAt(index);
        case 6: return (ItemEntry) slots6.elementAt(index);
        default: return null;
        }
    }

    // 打包槽位信息 (高16位=物品ID, 低16位=数量)
    public static final int getPackedSlot(byte type, int index) {
        // Example: id 12 with count 5 packs to (12 << 16) | 5 = 786437, and applySnapshot reverses
        // this with >>> 16 and & 0xFFFF. Returns 0 for an unknown type.
        int packed = 0;
        switch (type) {
        case 0:
            packed |= ((ItemEntry) slots0.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots0.elementAt(index)).count;
            return packed;
        case 1:
            packed |= ((ItemEntry) slots1.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots1.elementAt(index)).count;
            return packed;
        case 2:
            packed |= ((ItemEntry) slots2.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots2.elementAt(index)).count;
            return packed;
        case 3:
            packed |= ((ItemEntry) slots3.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots3.elementAt(index)).count;
            return packed;
        case 4:
            packed |= ((ItemEntry) slots4.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots4.elementAt(index)).count;
            return packed;
        case 5:
            packed |= ((ItemEntry) slots5.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots5.elementAt(index)).count;
            return packed;
        case 6:
            packed |= ((ItemEntry) slots6.elementAt(index)).id << 16;
            packed |= ((ItemEntry) slots6.elementAt(index)).count;
            return packed;
        default:
            return 0;
        }
    }

    /**
     * Types 0 to 4 share ItemTable, 5 uses ItemInfo and 6 uses SkillBook; any other type gives
     * null.
     */
    private static ItemEntry createSlot(int type, int itemId, int count) {
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            return new ItemTable(itemId, count);
        case 5:
            return new ItemInfo(itemId, count);
        case 6:
            return new SkillBook(itemId, count);
        default:
            return null;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it act on the inventory directly.
     */
    public static Vector getList(byte type) {
        switch (type) {
        case 0: return slots0;
        case 1: return slots1;
        case 2: return slots2;
        case 3: return slots3;
        case 4: return slots4;
        case 5: return slots5;
        case 6: return slots6;
        default: return null;
        }
    }

    public static Vector getQuestList() {
        return quests;
    }

    public static void addQuest(int questId) {
        // Ids are stored as a Byte and added only when not already present.
        if (indexOfQuest(questId) < 0) {
            quests.addElement(new Byte((byte) questId));
        }
    }

    public static void removeQuest(int questId) {
        byte idx = indexOfQuest(questId);
        if (idx > -1) {
            quests.removeElementAt(idx);
        }
    }

    /**
     * Returns -1 for an empty list and -2 when the list has entries but none matches; callers here
     * only test whether the value is negative.
     */
    public static byte indexOfQuest(int questId) {
        if (quests.size() == 0) return -1;
        for (byte i = 0; i < quests.size(); i++) {
            if (((Byte) quests.elementAt(i)).byteValue() == questId) {
                return i;
            }
        }
        return -2;
    }

    public static byte questAt(int index) {
        // Returns -1 when index is past the end.
        if (quests.size() <= index) return -1;
        return ((Byte) quests.elementAt(index)).byteValue();
    }

    // 序列化/反序列化
    private static int[][] buildSnapshot() {
        // Builds eight rows: rows 0 to 6 hold one item list each and row 7 holds the quests. Each
        // row starts with its entry count, followed by packed slots or quest ids, so a list with
        // two stacks becomes {2, packed0, packed1}.
        int[][] data = new int[8][];
        for (byte t = 0; t < data.length - 1; t++) {
            Vector list = getList(t);
            data[t] = new int[list.size() + 1];
            data[t][0] = list.size();
            for (byte i = 1; i < data[t].length; i++) {
                data[t][i] = getPackedSlot(t, i - 1);
            }
        }
        data[7] = new int[quests.size() + 1];
        data[7][0] = quests.size();
        for (byte i = 1; i < data[7].length; i++) {
            data[7][i] = questAt(i - 1);
        }
        return data;
    }

    /**
     * Rebuilds state through addItem and addQuest rather than by direct insertion, so the stacking
     * rules of addItem decide how saved entries merge. It expects the lists to be empty, which
     * load ensures by calling clear.
     */
    private static void applySnapshot(int[][] data) {
        int count;
        for (byte t = 0; t < 7; t++) {
            count = data[t][0];
            if (count > 0) {
                for (byte i = 1; i < data[t].length; i++) {
                    addItem(t, data[t][i] >>> 16, data[t][i] & 0xFFFF);
                }
            }
        }
        count = data[7][0];
        if (count > 0) {
            for (byte i = 1; i < data[7].length; i++) {
                addQuest(data[7][i]);
            }
        }
    }

    /**
     * Reads the layout that save writes: for each of the eight rows, an int count followed by that
     * many ints. Clearing first means the loaded entries replace the current ones instead of
     * adding to them.
     */
    public static final void load(DataInputStream in) throws IOException {
        clear();
        int[][] data = new int[8][];
        int count;
        for (byte t = 0; t < data.length; t++) {
            count = in.readInt();
            data[t] = new int[count + 1];
            data[t][0] = count;
            for (byte i = 1; i < data[t].length; i++) {
                data[t][i] = in.readInt();
            }
        }
        applySnapshot(data);
        Log.log(" Package has been loaded !");
    }

    /**
     * Writes every row in order, including its leading count, which is what lets load size each
     * row.
     */
    public static void save(DataOutputStream out) throws IOException {
        Log.log("iam here 1");
        int[][] data = buildSnapshot();
        Log.log("iam here 2");
        for (byte t = 0; t < data.length; t++) {
            for (byte i = 0; i < data[t].length; i++) {
                out.writeInt(data[t][i]);
            }
        }
        Log.log(" Package has been saved!");
    }
}
