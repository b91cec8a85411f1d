package unnamed;

/**
 * 武学，角色卡牌或者说人物的一部分，用于赋予角色卡牌攻击力等数值
 */
public final class SkillBook extends ItemEntry {

    //武学id索引值，初始读取
    private static byte[] keys;
    //名称
    private static String[] names;
    //武学包的信息
    private static short[] packedInfo;
    //价格
    private static short[] prices;
    //描述
    private static String[] descriptions;
    /**
     * 武学上品名称
     */
    private static String[] rankNames =
            {"未领悟", "1重", "2重", "3重", "4重", "5重", "6重", "7重", "8重", "9重", "顶级", "未知"};

    /**
     * 创建一个新的技能
     *
     * @param id     book index
     * @param level  book level
     */
    public SkillBook(int id, int level) {
        // File type 6; the book's level is stored as the item count, so it is limited to a byte.
        super((byte) 6, id, level);
    }

    /**
     * 获得指定类型的技能所属的门派
     *
     * @param id   book index
     * @return the group ID required
     */
    public static byte getCategory(int id) {
        // packedInfo layout: bits 8–15 category, bits 4–7 level limit. Example: category 3, level
        // 5 packs to 0x0350. Categories above 127 come back negative from the byte cast.
        return (byte) (packedInfo[ResourceUtil.checkId(id, keys)] >>> 8 & 0xff);
    }

    /**
     * 获得武功的等级限制
     *
     * @param id   book index
     * @return the level required
     */
    public static byte getLevel(int id) {
        return (byte) (packedInfo[ResourceUtil.checkId(id, keys)] >>> 4 & 0xf);
    }

    /**
     * 获得技能名
     *
     * @param id   book index
     * @return the book's name
     */
    public static String getName(int id) {
        return names[ResourceUtil.checkId(id, keys)];
    }

    /**
     * 获得技能售价
     *
     * @param id   book index
     * @return the book's price
     */
    public static final int getPrice(int id) {
        // Prices are kept in hundreds as unsigned 16 bits: a listed 1250 is stored as 12 and
        // returned as 1200.
        return (prices[ResourceUtil.checkId(id, keys)] & 0xFFFF) * 100;
    }

    /**
     * 获得技能描述
     *
     * @param id   book index
     * @return the book's description
     */
    public static String getDescription(int id) {
        return descriptions[ResourceUtil.checkId(id, keys)];
    }

    /**
     * 获得武学品级
     *
     * @param level   the skill level
     * @return the rank string
     */
    public static String getRankName(int level) {
        // Valid levels are 0–11; anything else throws.
        return rankNames[level];
    }

    /**
     * 读取配置数据，格式为：
     * ID=名称=门派类型=等级限制=售价=描述=
     *
     * @param infos     the data string
     * @throws NumberFormatException if it encounters bad data
     */
    public static void load(String infos) throws NumberFormatException {
        //获得解包数据
        String[][] elements = ResourceUtil.parseTable(infos, '=', '|');

        // An empty table throws here, since row 0 is read.
        Log.log(elements.length + " : " + elements[0].length);

        //print the results
        if (GameConfig.consoleMode) {
            for (int i = 0; i < elements.length; i++) {
                for (int j = 0; j < elements[i].length; j++) {
                    if (elements[i][j] != null) {
                        Log.logInline(elements[i][j] + "\t|\t");
                    }
                }
                Log.newLine();
            }
            Log.newLine();
        }
        int size = elements.length;
        int value;
        // Each load replaces all tables; rows keep file order and each needs six fields.
        keys = new byte[size];
        names = new String[size];
        packedInfo = new short[size];
        prices = new short[size];
        descriptions = new String[size];
        for (int i = 0; i < size; i++) {
            //技能索引
            value = Integer.parseInt(elements[i][0]) & 0xff;
            // Keys are bytes, so IDs 128–255 are stored as negative values.
            keys[i] |= value;
            Log.logInline(value + " | ");
            names[i] = elements[i][1];
            Log.logInline(names[i] + " | ");
            //门派
            value = Integer.parseInt(elements[i][2]) & 0xff;
            Log.logInline(value + " | ");
            packedInfo[i] |= value << 8;
            //需求等级
            value = Byte.parseByte(elements[i][3]) & 0xf;
            Log.logInline(value + " | ");
            // The level field must parse as a byte, and only its low 4 bits are kept: 16 becomes
            // 0.
            packedInfo[i] |= value << 4;
            //价格
            //以百为单位存储
            prices[i] = (short) (Integer.parseInt(elements[i][4]) / 100);
            descriptions[i] = elements[i][5];
            Log.newLine();
        }
        Log.newLine();
    }
}
