package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class GameDataTable {
    private static Hashtable colorMap;

    private static byte[] faceIds;

    private static byte[][] faces;
    

    private GameDataTable() {
    }

    /**
     * Fills the color, face and sprite-name tables from the colors, allfaces and spx sections of
     * /b/2. It must run before any getter.
     */
    public static void load() {
        colorMap = new Hashtable();
        String str = null;

        try {
            str = ResourceUtil.readResource("/b/2");
        } catch (IOException exception) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + exception);
            Log.log("@<com.synolix.engine._datapool.DataTable.initialize> loadFile");
            exception.printStackTrace();
            Log.newLine();
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(exception.toString(), "@<com.synolix.engine._datapool.DataTable.initialize> loadFile 出现异常!", null,
                        AlertType.ERROR);
                // -2 is Alert.FOREVER, so the alert stays until dismissed. It is skipped only when
                // screenMode and consoleMode are both set.
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }

        String str2 = ResourceUtil.extractBetween(str, "colors");
        String[][] rows = ResourceUtil.parseTable(str2, '=', '|');

        for (int b2 = 0; b2 < rows.length; b2++) {
            String key = rows[b2][0];

            // Column 1 is hexadecimal, and a malformed value throws NumberFormatException, ending
            // the load.
            Integer color = Integer.valueOf(rows[b2][1], 16);

            String comment = rows[b2][2];

            Log.log(key + ":" + Integer.toHexString(color.intValue()) + ":" + comment);
            colorMap.put(key, color);
        }

        Log.log("全局文本色标加载解析完毕");

        String str3 = ResourceUtil.extractBetween(str, "allfaces");
        // Each face row is read as an id followed by six values.
        int j = (rows = ResourceUtil.parseTable(str3, '=', '|')).length;
        int b3;
        faceIds = new byte[j];
        faces = new byte[j][6];
        for (b3 = 0; b3 < rows.length; b3++) {
            
            byte b4;
            int k;
            // Masking with 255 keeps the low 8 bits, so values 128 to 255 are stored as negative
            // bytes.
            faceIds[b3] = (byte) ((k = Integer.parseInt(rows[b3][0])) & 255);

            for (b4 = 0; b4 < faces[0].length; b4++) {
                faces[b3][b4] = (byte) ((k = Integer.parseInt(rows[b3][b4 + 1])) & 255);
            }
        }
        
        System.gc();
        Log.log("全局头像 加载解析完毕");
        
        String str4_spx = ResourceUtil.extractBetween(str, "spx");
        int spxlength = (rows = ResourceUtil.parseTable(str4_spx, '=', '|')).length;
        spriteNames = new String[spxlength][];
        for (byte b4 = 0; b4 < spriteNames.length; b4++) {
            // Column 0 of each spx row is dropped, and the remaining columns are the file names.
            spriteNames[b4] = new String[(rows[b4].length) - 1];
            for (byte b5 = 0; b5 < (spriteNames[b4].length); b5++) {
                spriteNames[b4][b5] = rows[b4][b5 + 1];
            }
        }
       
        Log.log("精灵动编文件名与ID匹配表读取完毕");
        System.gc();
    }

    public static int getColorOfChar(char c) {
        // Lookup uses a one-character string, so only single-character keys from the colors
        // section can match.
        if (colorMap.containsKey(c + "")) {
            return ((Integer) colorMap.get(c + "")).intValue();
        }

        return -1;
    }

    /**
     * -1 means the key is absent.
     */
    public static int getColor(String str) {
        if (colorMap.containsKey(str)) {
            return ((Integer) colorMap.get(str)).intValue();
        }

        return -1;
    }

    public static byte[] getFace(int faceid) {
        return faces[ResourceUtil.checkId(faceid, faceIds)];
    }

    
    private static String[][] spriteNames=null;
    public static String getSpriteName(byte spriteid) {
        // The +1 offset makes sprite id -1 select the first spx row. Lookup is by row position,
        // not by any value in the row.
        return spriteNames[spriteid+1][0];
    }
    public static String[] getSpriteNames(byte spriteid) {
        return spriteNames[spriteid+1];
    }
    

}
