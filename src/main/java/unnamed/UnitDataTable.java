/*
 * Static table of unit stats read from the "enemys" section of resource /b/1: load parses every
 * row into parallel arrays indexed by row, and each getter turns an id into a row index with
 * ResourceUtil.checkId against ids. load must run before any getter, since the arrays stay null
 * until then. Level-scaled getters start from the row's base value and apply one growth step per
 * level above 1, using integer arithmetic with the shared stat field as accumulator.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class UnitDataTable {
    private static byte[] ids; // 角色ID
    private static String[] names; // 角色名字
    private static byte[] kinds; // 角色种类
    private static byte[] expBases; // 角色经验基数

    private static short[] hpBases; //角色hp基数
    private static short[] mpBases; // 角色mp基数
    private static byte[] attackBases; //角色攻击基数
    private static byte[] defenseBases; // 角色防御基数
    private static byte[] agilityBases; // 角色命中基数
    private static byte[] luckBases; // 角色回避基数
    private static short[] expRewards; // 击败后获得的经验基数
    private static short[] moneyRewards; // 击败后获得的金钱基数

    private static short[] equipDropChances; // 装备掉落几率(千分比)

    private static byte[][] equipDrops; // 装备掉落集合

    private static short[] itemDropChances; // 道具掉落几率(千分比)

    private static short[][] itemDrops; // 道具掉落集合

    // 各技能
    private static byte[][] skillIds;

    private static byte[][] skillLevels;

    /**
     * Per-row list read by getSkillFrame, whose attr argument is offset by 4.
     */
    private static byte[][] skillFrames = null;

    private UnitDataTable() {
    }

    /**
     * Each row needs at least 19 columns in the order assigned below; numeric cells must fit the
     * target type, or parseByte/parseShort throws NumberFormatException, which is not caught here.
     */
    public static void load() {
        byte b;
        String str = null;

        try {
            str = ResourceUtil.readResource("/b/1");
        } catch (IOException exception) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
            Log.log("@<com.synolix.engine._datapool.infos.EnemysInfo.initialize> loadFile");
            exception.printStackTrace();
            Log.newLine();
            // An alert is shown unless both screenMode and consoleMode are set; on this path load
            // returns before any table is assigned, so the tables keep their previous values, null
            // on a first load.
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(exception.toString(), "@<com.synolix.engine._datapool.infos.EnemysInfo.initialize> loadFile 出现异常!",
                        null, AlertType.ERROR);
                // -2 is Alert.FOREVER, so the alert stays up until the user dismisses it.
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
            return;
        }

        String str2 = ResourceUtil.extractBetween(str, "enemys");
        String[][] rows;
        // rows[b][c] is column c of row b, and the row count sizes every table below.
        int i = (rows = ResourceUtil.parseTable(str2, '=', '|')).length;
        Log.log(i + "个条目   :    " + rows[0].length + "  个元素属性");

        // Console mode dumps the raw cells, skipping null ones, before any parsing.
        if (GameConfig.consoleMode) {
            for (int b1 = 0; b1 < rows.length; b1++) {
                for (int b2 = 0; b2 < rows[b1].length; b2++) {
                    if (rows[b1][b2] != null) {
                        Log.logInline(rows[b1][b2] + "\t|\t");
                    }
                }

                Log.newLine();
            }
        }

        ids = new byte[i];
        names = new String[i];
        kinds = new byte[i];
        expBases = new byte[i];
        hpBases = new short[i];
        mpBases = new short[i];
        attackBases = new byte[i];
        defenseBases = new byte[i];
        agilityBases = new byte[i];
        luckBases = new byte[i];
        expRewards = new short[i];
        moneyRewards = new short[i];
        equipDropChances = new short[i];
        equipDrops = new byte[i][];
        itemDropChances = new short[i];
        itemDrops = new short[i][];

        skillIds = new byte[i][];
        skillLevels = new byte[i][];
        skillFrames = new byte[i][];
        b = 0;

        while (b < i) {
            Log.log(
                    "-------------------------------------------------------------------------------------------------------------------------------------------------------------");
            int j;
            // Only the low 8 bits of the id are kept, and ids above 127 become negative bytes,
            // e.g. 200 is stored as -56.
            ids[b] = (byte) ((j = Integer.parseInt(rows[b][0])) & 255);
            Log.logInline((j & 255) + "\t|\t");
            names[b] = rows[b][1];
            Log.logInline(names[b] + "\t|\t");
            kinds[b] = Byte.parseByte(rows[b][2]);
            Log.logInline(kinds[b] + "\t|\t");
            expBases[b] = Byte.parseByte(rows[b][3]);
            Log.logInline(expBases[b] + "\t|\t");
            hpBases[b] = Short.parseShort(rows[b][4]);
            Log.logInline(hpBases[b] + "\t|\t");
            mpBases[b] = Short.parseShort(rows[b][5]);
            Log.logInline(mpBases[b] + "\t|\t");
            attackBases[b] = Byte.parseByte(rows[b][6]);
            Log.logInline(attackBases[b] + "\t|\t");
            defenseBases[b] = Byte.parseByte(rows[b][7]);
            Log.logInline(defenseBases[b] + "\t|\t");
            agilityBases[b] = Byte.parseByte(rows[b][8]);
            Log.logInline(agilityBases[b] + "\t|\t");
            luckBases[b] = Byte.parseByte(rows[b][9]);
            Log.logInline(luckBases[b] + "\t|\t");
            expRewards[b] = Short.parseShort(rows[b][10]);
            Log.logInline(expRewards[b] + "\t|\t");
            moneyRewards[b] = Short.parseShort(rows[b][11]);
            Log.logInline(moneyRewards[b] + "\t|\t");
            equipDropChances[b] = Short.parseShort(rows[b][12]);
            Log.logInline(equipDropChances[b] + "\t|\t");
            String[] parts;
            // The equip and item drop lists are optional: when splitString yields null, the row's
            // entry stays null and the matching getter returns null.
            if ((parts = ResourceUtil.splitString(rows[b][13], ',')) != null) {
                equipDrops[b] = new byte[parts.length];
                for (byte b1 = 0; b1 < parts.length; b1++) {
                    equipDrops[b][b1] = (byte) ((j = Integer.parseInt(parts[b1])) & 255);
                    Log.logInline(equipDrops[b][b1] + " , ");
                }

                Log.logInline("\t|\t");
            }

            itemDropChances[b] = Short.parseShort(rows[b][14]);
            Log.logInline(itemDropChances[b] + "\t|\t");
            if ((parts = ResourceUtil.splitString(rows[b][15], ',')) != null) {
                itemDrops[b] = new short[parts.length];
                for (byte b1 = 0; b1 < parts.length; b1++) {
                    // 高8位与低8位分别取自"&"两侧
                    int k = parts[b1].indexOf('&');
                    // Entry "3&7" packs to (3 << 8) | 7 = 775; only the low 8 bits of each side
                    // survive, and an entry without '&' makes indexOf return -1 so substring
                    // throws.
                    itemDrops[b][b1] = (short) (((j = Integer.parseInt(parts[b1].substring(0, k))) << 8) & 0xFFFF);
                    itemDrops[b][b1] = (short) (itemDrops[b][b1] | (
                            (j = Integer.parseInt(parts[b1].substring(k + 1))) & 255));
                    Log.logInline(itemDrops[b][b1] + " , ");
                }

                Log.logInline("\t|\t");
            }

            // Unlike the drop lists, the three skill columns are read without a null check, so
            // every row must supply them.
            parts = ResourceUtil.splitString(rows[b][16], ',');
            skillIds[b] = new byte[parts.length];
            for (byte b1 = 0; b1 < parts.length; b1++) {
                skillIds[b][b1] = Byte.parseByte(parts[b1]);
                Log.logInline(skillIds[b][b1] + " , ");
            }

            Log.logInline("\t|\t");
            parts = ResourceUtil.splitString(rows[b][17], ',');
            skillLevels[b] = new byte[parts.length];
            for (byte b1 = 0; b1 < parts.length; b1++) {
                skillLevels[b][b1] = Byte.parseByte(parts[b1]);
                Log.logInline(skillLevels[b][b1] + " , ");
            }

            Log.logInline("\t|\t");

            parts = ResourceUtil.splitString(rows[b][18], ',');
            skillFrames[b] = new byte[parts.length];
            for (byte b3 = 0; b3 < parts.length; b3++) {
                skillFrames[b][b3] = Byte.parseByte(parts[b3]);
                Log.logInline(skillFrames[b][b3] + " , ");
            }

            Log.logInline("\t|\t");

            Log.newLine();
            b++;
        }

        System.gc();
    }

    /**
     * Scratch accumulator shared by every level-scaled getter; each call overwrites it, so those
     * calls must not overlap across threads.
     */
    private static int stat;

    public static String getName(int id) {
        return names[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getKind(int id) {
        return kinds[ResourceUtil.checkId(id, ids)];
    }

    /**
     * 获取经验
     */
    public static final int getExp(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = expBases[id];
        // Each step adds a truncated percent of the base, not of the running total: base 50 at
        // level 3 gives 50 + 5 + 5 = 60, while base 9 gains 9 * 10 / 100 = 0 and never grows;
        // level 1 or below returns the base.
        for (byte b1 = 1; b1 < level; b1++) {
            // 需要经验公式:
            // 当1<X<30时,Y=上一级经验+基本经验(取整)*10%
            // 当X>30时,Y=上一级经验+基本经验(取整)*15%
            if (b1 <= 30) {
                stat += expBases[id] * 10 / 100;
            } else {
                stat += expBases[id] * 15 / 100;
            }
        }

        Log.log("name:" + names[id] + "lv:" + level + " Exp:" + stat);
        return stat;
    }

    /**
     * 获取血量
     */
    public static final int getHpAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = hpBases[id];

        // Steps 1-10 and 21 onward add the base, while steps 11-20 scale the running total with
        // truncation: base 100 at level 12 gives 100 + 10 * 100 = 1100, then 1100 * 110 / 100 =
        // 1210.
        for (byte b1 = 1; b1 < level; b1++) {
            // 血量增长公式:
            // 当X<=10 或 X>20 时 ,Y= 上一级HP + 基本HP值
            // 当10<X<=20 时 ,Y= 上一级HP * 110%
            if (b1 <= 10 || b1 > 20) {
                stat += hpBases[id];
            } else {
                // Multiplying before dividing keeps the loss under one point per step, e.g. 15
                // becomes 1650 / 100 = 16.
                stat *= 110;
                stat /= 100;
            }
        }

        return stat;
    }

    public static final int getMpAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = mpBases[id];

        // Same growth rule as getHpAt, applied to the row's mp base.
        for (byte b1 = 1; b1 < level; b1++) {
            // Mp增长公式:
            // 当X<=10 或 X>20 时 ,Y= 上一级MP + 基本MP值
            // 当10<X<=20 时 ,Y= 上一级MP * 110%
            if (b1 <= 10 || b1 > 20) {
                stat += mpBases[id];
            } else {
                stat *= 110;
                stat /= 100;
            }
        }

        return stat;
    }

    public static final int getAttackAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = attackBases[id];
        // Steps 1-40 each add a fifth of the base, truncated, and later steps add a flat 5: base
        // 12 at level 5 gives 12 + 4 * 2 = 20.
        for (byte b1 = 1; b1 < level; b1++) {
            // 伤害增长公式:
            // 当1<X<40时,Y=上一级攻击+基本攻击(取整)*20%
            // 当X>40时,Y=上一级攻击+5
            if (b1 <= 40) {
                stat += attackBases[id] * 20 / 100;
            } else {
                stat += 5;
            }
        }

        Log.log("name:" + names[id] + "lv:" + level + " damage:" + stat);
        return stat;

    }

    public static final int getDefenseAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = defenseBases[id];
        // Steps 1-40 each add half the base, truncated, so base 7 gains 3 per level and level 4
        // gives 7 + 3 * 3 = 16; later steps add 5.
        for (byte b1 = 1; b1 < level; b1++) {
            // 防御增长公式:
            // 当1<X<40时,Y=上一级防御+基本防御(取整)*0.5
            // 当X>40时,Y=上一级防御+5
            if (b1 <= 40) {
                stat += defenseBases[id] * 50 / 100;
            } else {
                stat += 5;
            }
        }

        Log.log("name:" + names[id] + "lv:" + level + " Defense:" + stat);
        return stat;

    }

    public static final int getAgilityAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = agilityBases[id];
        // Same rule as getDefenseAt, on the agility base.
        for (byte b1 = 1; b1 < level; b1++) {
            // 增长公式:
            // 当1<X<40时,Y=上一级值+基本值(取整)*0.5
            // 当X>40时,Y=上一级值+5
            if (b1 <= 40) {
                stat += agilityBases[id] * 50 / 100;
            } else {
                stat += 5;
            }
        }

        return stat;

    }

    public static final int getLuckAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = luckBases[id];
        // Same rule as getDefenseAt, on the luck base.
        for (byte b1 = 1; b1 < level; b1++) {
            // 增长公式:
            // 当1<X<40时,Y=上一级值+基本值(取整)*0.5
            // 当X>40时,Y=上一级值+5
            if (b1 <= 40) {
                stat += luckBases[id] * 50 / 100;
            } else {
                stat += 5;
            }
        }

        return stat;

    }

    public static final int getExpRewardAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = expRewards[id];
        // A tenth of the base is added per level with no tiers: base 40 at level 6 gives 40 + 5 *
        // 4 = 60, and bases under 10 never grow.
        for (byte b1 = 1; b1 < level; b1++) {
            // 经验增长公式:
            // Y=上一级经验+基本值*10%
            stat += expRewards[id] * 10 / 100;
        }

        return stat;

    }

    public static final int getMoneyRewardAt(int id, byte level) {
        id = ResourceUtil.checkId(id, ids);

        stat = moneyRewards[id];
        // Same rule as getExpRewardAt, on the money base.
        for (byte b1 = 1; b1 < level; b1++) {
            // 金钱增长公式:
            // Y=上一级金钱+基本值*10%
            stat += moneyRewards[id] * 10 / 100;
        }

        return stat;

    }

    public static final short getItemDropChance(int id) {
        return itemDropChances[ResourceUtil.checkId(id, ids)];
    }

    /**
     * Each entry packs the value left of '&' in the high byte and the value right of it in the low
     * byte, as built in load; null when the row lists none.
     */
    public static final short[] getItemDrops(int id) {
        return itemDrops[ResourceUtil.checkId(id, ids)];
    }

    public static final short getEquipDropChance(int id) {
        return equipDropChances[ResourceUtil.checkId(id, ids)];
    }

    public static final byte[] getEquipDrops(int id) {
        return equipDrops[ResourceUtil.checkId(id, ids)];
    }

    public static final byte[] getSkillIds(int id) {
        return skillIds[ResourceUtil.checkId(id, ids)];
    }

    public static final byte[] getSkillLevels(int id) {
        return skillLevels[ResourceUtil.checkId(id, ids)];
    }

    public static final byte getSkillFrame(int id, int attr) {
        // attr is offset by 4, so attr 4 reads the first listed frame and attr 5 the second; attr
        // below 4 or past the list throws ArrayIndexOutOfBoundsException.
        return
            skillFrames[ResourceUtil.checkId(id, ids)][attr - 4];
    }
}
