package unnamed;

public final class ItemInfo extends ItemEntry {
    private static byte[] ids;
    private static String[] names;
    private static byte[] types;
    private static short[] costs;
    private static byte[] grades;
    private static short[] powers;
    private static short[] speeds;
    private static byte[] levels;
    private static byte[] rarities;
    private static String[] descriptions;

    public ItemInfo(int x, int y) {
        super((byte)5, x, y);
    }

    public static void loadItems(String data) {
        String[][] table = ResourceUtil.parseTable(data, '=', '|');
        int rows = table.length;
        int columns = table[0].length;
        Log.log(new StringBuffer(String.valueOf(rows)).append("   :   ").append(columns).toString());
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

        byte count = (byte)rows;
        ids = new byte[count];
        names = new String[count];
        types = new byte[count];
        costs = new short[count];
        grades = new byte[count];
        powers = new short[count];
        speeds = new short[count];
        levels = new byte[count];
        rarities = new byte[count];
        descriptions = new String[count];

        for(int index = 0; index < count; ++index) {
            ids[index] = (byte)(Integer.parseInt(table[index][0]) & 255);
            names[index] = table[index][1];
            Log.logInline(new StringBuffer(String.valueOf(names[index])).append(" | ").toString());
            types[index] = Byte.parseByte(table[index][2]);
            Log.logInline(new StringBuffer(String.valueOf(types[index])).append(" | ").toString());
            // Costs are stored in hundreds to fit a short.
            int cost = Integer.parseInt(table[index][3]) / 100;
            Log.logInline(new StringBuffer(String.valueOf(cost)).append(" | ").toString());
            costs[index] = (short)(cost & '\uffff');
            grades[index] = Byte.parseByte(table[index][4]);
            Log.logInline(new StringBuffer(String.valueOf(grades[index])).append(" | ").toString());
            powers[index] = Short.parseShort(table[index][5]);
            Log.logInline(new StringBuffer(String.valueOf(powers[index])).append(" | ").toString());
            speeds[index] = Short.parseShort(table[index][6]);
            Log.logInline(new StringBuffer(String.valueOf(speeds[index])).append(" | ").toString());
            levels[index] = Byte.parseByte(table[index][7]);
            Log.logInline(new StringBuffer(String.valueOf(levels[index])).append(" | ").toString());
            rarities[index] = Byte.parseByte(table[index][8]);
            Log.logInline(new StringBuffer(String.valueOf(rarities[index])).append(" | ").toString());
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

    public static final int getCost(int id) {
        int value = 0;
        return (value | costs[ResourceUtil.checkId(id, ids)] & 0xFFFF) * 100;
    }

    public static final byte getGrade(int id) {
        return grades[ResourceUtil.checkId(id, ids)];
    }

    public static final short getPower(int id) {
        return powers[ResourceUtil.checkId(id, ids)];
    }

    public static final short getSpeed(int id) {
        return speeds[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getLevel(int id) {
        return levels[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getRarity(int id) {
        return rarities[ResourceUtil.checkId(id, ids)];
    }

    public static final String getDescription(int id) {
        return descriptions[ResourceUtil.checkId(id, ids)];
    }
}
