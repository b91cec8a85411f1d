/*
 * Loads mission records from a bundled resource into parallel static arrays, one entry per table
 * row, and then answers lookups by id. loadMissions must run before any getter, since the getters
 * read the arrays it fills. Each getter turns an id into a row index with ResourceUtil.checkId
 * over the flags array. If the read fails, the error is logged and, unless both screen and console
 * modes are set, shown as an alert.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class MissionData {
    /**
     * Holds each row's id masked to eight bits, in row order. It is the lookup key that checkId
     * searches for all four getters.
     */
    private static byte[] flags;
    private static String[] names;
    private static String[] texts;
    private static String[] values;
    private static String[] extras;

    private MissionData() {
    }

    public static void loadMissions() {
        String content = null;

        try {
            content = ResourceUtil.readResource("/b/" + 5);
        } catch (IOException e) {
            Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            Log.log("@<com.synolix.engine._datapool.infos.MissionsInfo.initialize> loadFile");
            e.printStackTrace();
            Log.newLine();
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert;
                (alert = new Alert(e.toString(), "@<com.synolix.engine._datapool.infos.MissionsInfo.initialize> loadFile 出现异常!", null, AlertType.ERROR)).setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }

        String[][] table = ResourceUtil.parseTable(ResourceUtil.extractBetween(content, "missions"), '=', '|');
        Log.log(String.valueOf(table.length) + "个条目   :    " + table[0].length + "  个元素属性");
        int count = table.length;
        flags = new byte[count];
        names = new String[count];
        texts = new String[count];
        values = new String[count];
        extras = new String[count];

        // Each row needs at least five columns: the id, then name, text, value and extra.
        for (byte row = 0; row < table.length; ++row) {
            Log.log("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
            // Masking keeps only the low eight bits, so 300 and 44 store the same flag.
            int id = Integer.parseInt(table[row][0]) & 255;
            // The array is freshly zeroed, so this OR acts as a plain assignment.
            flags[row] |= id;
            Log.logInline(String.valueOf(id) + "\t|\t");
            names[row] = table[row][1];
            Log.logInline(String.valueOf(names[row]) + "\t|\t");
            texts[row] = table[row][2];
            Log.logInline(String.valueOf(texts[row]) + "\t|\t");
            values[row] = table[row][3];
            Log.logInline(String.valueOf(values[row]) + "\t|\t");
            extras[row] = table[row][4];
            Log.logInline(String.valueOf(extras[row]) + "\t|\t");
            Log.newLine();
        }

    }

    /**
     * All four getters share the same id-to-row step and differ only in which array they read.
     */
    public static String getName(int id) {
        return names[ResourceUtil.checkId(id, flags)];
    }

    public static String getText(int id) {
        return texts[ResourceUtil.checkId(id, flags)];
    }

    public static String getValue(int id) {
        return values[ResourceUtil.checkId(id, flags)];
    }

    public static String getExtra(int id) {
        return extras[ResourceUtil.checkId(id, flags)];
    }
}
