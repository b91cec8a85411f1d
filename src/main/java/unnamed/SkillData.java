/*
 * Loads every skill definition from one text resource into parallel static arrays and answers
 * lookups from them, so loadSkills must run before any getter. A header section gives one row per
 * skill, a "skill_<row>" section gives one row per level, and a key-frame section gives
 * comma-separated frame lists. Most getters turn a skill id into a row index with
 * ResourceUtil.checkId against skillIds and take 1-based levels. buildDescription composes a
 * readable summary by calling those getters.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class SkillData {

    /**
     * Row index to skill id; getters search this to find the row for an id.
     */
    private static byte[] skillIds;
    private static String[] skillNames;
    /**
     * Per skill: type in bits 13-15, group flag in bit 12, opposing-side flag in bit 11, cost item
     * plus 2 in bits 3-10.
     */
    private static short[] packedInfo;
    private static String[] descriptions;

    // per-level data arrays
    private static byte[][] levelDurations;
    private static byte[][] effectIds;
    /**
     * Per level: group flag in bit 7, item count in bits 3-6, stop rounds in bits 0-2.
     */
    private static byte[][] levelFlags;
    private static short[][] attackPercents;
    private static byte[][] healPercents;
    private static short[][] mpCosts;

    /**
     * Indexed by row of the key-frame section, not through skillIds.
     */
    private static byte[][] keyFrames;

    public static void loadSkills() {
        String data = null;
        try {
            data = ResourceUtil.readResource("/b/8");
        } catch (IOException e) {
        	Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.log("@<com.synolix.engine._datapool.infos.SkillsInfo.initialize> loadFile");
			e.printStackTrace();
			Log.newLine();
			if (!GameConfig.screenMode || !GameConfig.consoleMode) {
				Alert alert = new Alert(e.toString(),
						"@<com.synolix.engine._datapool.infos.SkillsInfo.initialize> loadFile 出现异常!",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
        }

        // Each section is cut out of the resource text by its tag, then split into a table of
        // string fields using '=' and '|' as the separators.
        String headerText = ResourceUtil.extractBetween(data, "allskillsinfo");
        String[][] headerTable = ResourceUtil.parseTable(headerText, '=', '|');
        Log.log(headerTable.length + "   :   " + headerTable[0].length);
        // Header columns: 0 id, 1 name, 2 type, 3 group flag, 4 opposing flag, 5 cost item, 6
        // description.
        int totalSkills = headerTable.length;
        skillIds = new byte[totalSkills];
        skillNames = new String[totalSkills];
        packedInfo = new short[totalSkills];
        descriptions = new String[totalSkills];
        for (byte i = 0; i < headerTable.length; i++) {
            // Only the low 8 bits of the id are kept.
            skillIds[i] |= Integer.parseInt(headerTable[i][0]) & 0xFF;
            Log.logInline((Integer.parseInt(headerTable[i][0]) & 0xFF) + " | ");
            skillNames[i] = headerTable[i][1];
            Log.logInline(skillNames[i] + " | ");
            // type: 3 bits (bit 13-15)
            packedInfo[i] |= (Byte.parseByte(headerTable[i][2]) & 7) << 13;
            Log.logInline(Byte.parseByte(headerTable[i][2]) + " | ");
            // aoe: 1 bit (bit 12)
            packedInfo[i] |= (headerTable[i][3].equals("0") ? 0 : 1) << 12;
            Log.logInline((headerTable[i][3].equals("0") ? 0 : 1) + " | ");
            // targets the opposing side: 1 bit (bit 11)
            packedInfo[i] |= (headerTable[i][4].equals("0") ? 0 : 1) << 11;
            Log.logInline((headerTable[i][4].equals("0") ? 0 : 1) + " | ");
            // cost item+2: 8 bits (bits 3-10)
            packedInfo[i] |= ((Short.parseShort(headerTable[i][5]) + 2) & 0xFF) << 3;
            Log.logInline(Short.parseShort(headerTable[i][5]) + " | ");
            // bit 0-2 unused flags
            descriptions[i] = headerTable[i][6];
            Log.logInline(descriptions[i] + " | ");
            Log.newLine();
        }

        // per-skill detail sections "skill_0" .. "skill_<count-1>"
        Log.log(" 技能总览解析完毕! 开始加载每技能升级数据! ");
        levelDurations = new byte[totalSkills][];
        effectIds = new byte[totalSkills][];
        levelFlags = new byte[totalSkills][];
        attackPercents = new short[totalSkills][];
        healPercents = new byte[totalSkills][];
        mpCosts = new short[totalSkills][];
        // Section names use the row index, not the skill id, so "skill_3" belongs to the fourth
        // header row.
        for (byte i = 0; i < totalSkills; i++) {
            String sectionText = ResourceUtil.extractBetween(data, "skill_" + i);
            String[][] levelTable = ResourceUtil.parseTable(sectionText, '=', '|');
            // Requests a collection after each parse, before the next batch of arrays is
            // allocated.
            System.gc();
            levelDurations[i] = new byte[levelTable.length];
            effectIds[i] = new byte[levelTable.length];
            levelFlags[i] = new byte[levelTable.length];
            attackPercents[i] = new short[levelTable.length];
            healPercents[i] = new byte[levelTable.length];
            mpCosts[i] = new short[levelTable.length];
            // Row j describes level j + 1; column 0 is not read.
            for (byte j = 0; j < levelTable.length; j++) {
                levelDurations[i][j] = Byte.parseByte(levelTable[j][1]);
                effectIds[i][j] = Byte.parseByte(levelTable[j][2]);
                // pack: isGroup(bit 7), itemCount(bits 3-6), stopRounds(bits 0-2)
                levelFlags[i][j] |= (byte) ((levelTable[j][3].equals("1") ? 1 : 0)) << 7;
                levelFlags[i][j] |= (byte) (Byte.parseByte(levelTable[j][4]) & 0xF) << 3;
                levelFlags[i][j] |= Byte.parseByte(levelTable[j][5]);
                attackPercents[i][j] = Short.parseShort(levelTable[j][6]);
                healPercents[i][j] = Byte.parseByte(levelTable[j][7]);
                mpCosts[i][j] = Short.parseShort(levelTable[j][8]);
            }
        }

        // key frames section
        Log.log("      每技能升级数据初始完毕! 开始加载技能关键帧! ");
        String keyFrameText = ResourceUtil.extractBetween(data, "skillkeyframes");
        String[][] keyFrameTable = ResourceUtil.parseTable(keyFrameText, '=', '|');
        System.gc();
        keyFrames = new byte[keyFrameTable.length][];
        String[] temp = null;
        for (byte i = 0; i < keyFrameTable.length; i++) {
            // Only column 2 is read; it holds the comma-separated frame numbers.
            temp = ResourceUtil.splitString(keyFrameTable[i][2], ',');
            System.gc();
            keyFrames[i] = new byte[temp.length];
            for (byte j = 0; j < temp.length; j++) {
                keyFrames[i][j] = Byte.parseByte(temp[j]);
                Log.log("SK_KEYFrames[" + i + "][" + j + "]=" + keyFrames[i][j]);
            }
            Log.newLine();
        }
        System.gc();
        Log.log("**********      所有技能数据初始完毕!");
    }
    
    public static String getSkillName(int skillId) {
        return skillNames[ResourceUtil.checkId(skillId, skillIds)];
    }

    public static byte getSkillType(int skillId) {
        // The short sign-extends, but the mask keeps only three bits: 0x5008 >>> 13 gives 2.
        return (byte) ((packedInfo[ResourceUtil.checkId(skillId, skillIds)] >>> 13) & 7);
    }

    public static boolean isMultiTarget(int skillId) {
        return ((packedInfo[ResourceUtil.checkId(skillId, skillIds)] >>> 12) & 1) == 1;
    }

    public static boolean targetsOpponents(int skillId) {
        return ((packedInfo[ResourceUtil.checkId(skillId, skillIds)] >>> 11) & 1) == 1;
    }

    public static byte getCostItem(int skillId) {
        // Example: (0x5008 >>> 3) & 0xFF is 1, minus 2 gives -1, the money cost.
        return (byte) (((packedInfo[ResourceUtil.checkId(skillId, skillIds)] >>> 3) & 0xFF) - 2);
    }

    public static String getDescription(int skillId) {
        return descriptions[ResourceUtil.checkId(skillId, skillIds)];
    }

    public static byte getEffectId(int skillId, int level) {
        // Levels are 1-based; level 0 or a level past the table length throws
        // ArrayIndexOutOfBoundsException.
        return effectIds[ResourceUtil.checkId(skillId, skillIds)][level - 1];
    }

    public static boolean isGroupLevel(int skillId, int level) {
        return (levelFlags[ResourceUtil.checkId(skillId, skillIds)][level - 1] & 0x80) != 0;
    }

    public static byte getItemCount(int skillId, int level) {
        // Works on the sign-extended byte: 0x9A is -102, and (-102 >>> 3) & 0xF still yields 3.
        return (byte) ((levelFlags[ResourceUtil.checkId(skillId, skillIds)][level - 1] >>> 3) & 0xF);
    }

    private static byte getStopRounds(int skillId, int level) {
        return (byte) (levelFlags[ResourceUtil.checkId(skillId, skillIds)][level - 1] & 7);
    }

    public static short getAttackPercent(int skillId, int level) {
        return attackPercents[ResourceUtil.checkId(skillId, skillIds)][level - 1];
    }

    public static byte getHealPercent(int skillId, int level) {
        return healPercents[ResourceUtil.checkId(skillId, skillIds)][level - 1];
    }

    public static short getMpCost(int skillId, int level) {
        return mpCosts[ResourceUtil.checkId(skillId, skillIds)][level - 1];
    }

    public static byte[] getKeyFrames(int skillId) {
        // The argument is used directly as a key-frame row index, with no checkId lookup.
        return keyFrames[skillId];
    }

    /**
     * Builds each phrase only when its value is non-zero, leaving it empty otherwise, then joins
     * the phrases chosen by skill type; multiline puts a newline after each phrase. Any type
     * outside 0 to 4 leaves the result null.
     */
    public static String buildDescription(byte skillId, byte skillLevel,
            boolean multiline) {
        String ln = "\n";
        String result = null;
        String hitPhrase = null;
        String oneOrMore = "";
        String hit = "";
        String addHp = "";
        String stopAct = "";
        String useItem = "";
        String useMp = "";
        String sp = " ";
        Log.log(" skillid=" + skillId + "  skilllevel=" + skillLevel);

        // whether single or group
        oneOrMore = isGroupLevel(skillId, skillLevel) ? "群体," : "单体,";
        if (multiline)
            oneOrMore += ln;
        Log.log(" oneOrMore =" + oneOrMore);

        // hit percentage
        if (getAttackPercent(skillId, skillLevel) != 0) {
            hit = "攻击 " + getAttackPercent(skillId, skillLevel) + "%,";
            if (multiline)
                hit += ln;
        }
        Log.log(" hit = " + hit);

        // heal percentage
        if (getHealPercent(skillId, skillLevel) != 0) {
            addHp = "恢复生命 " + getHealPercent(skillId, skillLevel) + "%,";
            if (multiline)
                addHp += ln;
        }
        Log.log(" addHp = " + addHp);

        // stop action rounds
        if (getStopRounds(skillId, skillLevel) != 0) {
            stopAct = "冻结 " + getStopRounds(skillId, skillLevel) + "回合" + sp;
        }
        Log.log(" stopAct = " + stopAct);

        // item cost
        switch (getCostItem(skillId)) {
        case -2:
            break;
        case -1:
            useItem = "释放需要 " + getItemCount(skillId, skillLevel) * 100 + "金钱;";
            if (multiline)
                useItem += ln;
            break;
        default:
            useItem = "释放需要 " + ItemInfo.getName(getCostItem(skillId)) + "/ "
                    + getItemCount(skillId, skillLevel) + "个;";
            if (multiline)
                useItem += ln;
            break;
        }
        Log.log("useitem = " + useItem);

        // MP cost
        if (getSkillType(skillId) == 4) {
            useMp = "怒气清空";
        } else {
            if (getMpCost(skillId, skillLevel) != 0) {
                useMp = "消耗内力 " + getMpCost(skillId, skillLevel);
            }
        }
        // The newline is appended even when no MP phrase was built.
        if (multiline)
            useMp += ln;
        Log.log(" useMp = " + useMp);

        // combine based on type
        switch (getSkillType(skillId)) {
        case 0: // damage
        case 4: // rage clear
            result = oneOrMore + hit + useItem + useMp;
            break;
        case 1: // heal
            result = oneOrMore + addHp + useItem + useMp;
            break;
        case 2: // stop
            result = oneOrMore + stopAct + useItem + useMp;
            break;
        case 3: // stop + damage
            result = oneOrMore + stopAct + hit + useItem + useMp;
            break;
        }
        Log.log("  TXT =" + result);
        return result;
    }
}
