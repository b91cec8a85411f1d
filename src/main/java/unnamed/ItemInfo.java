/*
 * Loads the item table from a text resource into parallel static arrays, one slot per row, and
 * answers per-item lookups from them. loadItems must run before any getter, since every array
 * stays null until then. Each getter turns an item id into a row index with ResourceUtil.checkId
 * against ids, then reads the same index from its own array. Costs are kept in hundreds and scaled
 * back up on read. Instances only carry an item id and count through the superclass.
 */
package unnamed;

public final class ItemInfo extends ItemEntry {
    /**
     * Parallel arrays indexed by row: slot i of every array describes the item whose id is ids[i].
     */
    private static byte[] ids;
    private static String[] names;
    private static byte[] types;
    private static short[] costs;
    private static byte[] levelGains;
    private static short[] hpRestores;
    private static short[] mpRestores;
    private static byte[] hpPercents;
    private static byte[] mpPercents;
    private static String[] descriptions;

    public ItemInfo(int itemId, int count) {
        super((byte)5, itemId, count);
    }

    /**
     * Expects ten columns per row: id, name, type, cost, level gain, HP restore, MP restore, HP
     * percent, MP percent, description. The table needs at least one row, because table[0] is read
     * before the loop. Calling it again replaces all arrays.
     */
    public static void loadItems(String data) {
        String[][] table = ResourceUtil.parseTable(data, '=', '|');
        int rows = table.length;
        int columns = table[0].length;
        Log.log(new StringBuffer(String.valueOf(rows)).append("   :   ").append(columns).toString());
        // Console mode dumps the raw parsed table, skipping null cells, before any conversion.
        if (GameConfig.consoleMode) {
            for(int row = 0; row < rows; ++row) {
                for(int col = 0; col < table[row].length; ++col) {
                    if (table[row][col] != null) {
                        Log.logInline(new StringBuffer(String.valueOf(table[row][col])).append(" | ").toString());
                    }
                }

                Log.newLine();
            }

            Log.newLine();
        }

        // Every array is sized from this one count, so each row index is valid in all ten of them.
        byte count = (byte)rows;
        ids = new byte[count];
        names = new String[count];
        types = new byte[count];
        costs = new short[count];
        levelGains = new byte[count];
        hpRestores = new short[count];
        mpRestores = new short[count];
        hpPercents = new byte[count];
        mpPercents = new byte[count];
        descriptions = new String[count];

        for(int index = 0; index < count; ++index) {
            // Ids keep only their low 8 bits, so 300 is stored as 44.
            ids[index] = (byte)(Integer.parseInt(table[index][0]) & 255);
            names[index] = table[index][1];
            Log.logInline(new StringBuffer(String.valueOf(names[index])).append(" | ").toString());
            types[index] = Byte.parseByte(table[index][2]);
            Log.logInline(new StringBuffer(String.valueOf(types[index])).append(" | ").toString());
            // Costs are stored in hundreds to fit a short.
            int cost = Integer.parseInt(table[index][3]) / 100;
            Log.logInline(new StringBuffer(String.valueOf(cost)).append(" | ").toString());
            // The mask keeps the low 16 bits, and getCost masks again so values up to 65535 come
            // back positive. For example, 4000000 becomes 40000 here, is stored as the short
            // -25536, and getCost returns 40000 * 100 = 4000000.
            costs[index] = (short)(cost & '\uffff');
            levelGains[index] = Byte.parseByte(table[index][4]);
            Log.logInline(new StringBuffer(String.valueOf(levelGains[index])).append(" | ").toString());
            hpRestores[index] = Short.parseShort(table[index][5]);
            Log.logInline(new StringBuffer(String.valueOf(hpRestores[index])).append(" | ").toString());
            mpRestores[index] = Short.parseShort(table[index][6]);
            Log.logInline(new StringBuffer(String.valueOf(mpRestores[index])).append(" | ").toString());
            hpPercents[index] = Byte.parseByte(table[index][7]);
            Log.logInline(new StringBuffer(String.valueOf(hpPercents[index])).append(" | ").toString());
            mpPercents[index] = Byte.parseByte(table[index][8]);
            Log.logInline(new StringBuffer(String.valueOf(mpPercents[index])).append(" | ").toString());
            descriptions[index] = table[index][9];
            Log.logInline(new StringBuffer(String.valueOf(descriptions[index])).append(" | ").toString());
            Log.newLine();
        }

        Log.newLine();
    }

    public static final String getName(int id) {
        return names[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getType(int id) {
        return types[ResourceUtil.checkId(id, ids)];
    }

    /**
     * Any part of the cost below 100 is lost when loading, so a table value of 12345 is returned
     * as 12300.
     */
    public static final int getCost(int id) {
        return (costs[ResourceUtil.checkId(id, ids)] & 0xFFFF) * 100;
    }

    public static final byte getLevelGain(int id) {
        return levelGains[ResourceUtil.checkId(id, ids)];
    }

    public static final short getHpRestore(int id) {
        return hpRestores[ResourceUtil.checkId(id, ids)];
    }

    public static final short getMpRestore(int id) {
        return mpRestores[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getHpPercent(int id) {
        return hpPercents[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getMpPercent(int id) {
        return mpPercents[ResourceUtil.checkId(id, ids)];
    }

    public static final String getDescription(int id) {
        return descriptions[ResourceUtil.checkId(id, ids)];
    }
}
