/*
 * Holds game-wide settings as static fields. A static initializer supplies the defaults, and
 * loadConfig replaces most of them by reading one text resource and parsing its system, keys and
 * game sections, in that order. Other code reads the fields directly, so loadConfig must run
 * before the values it assigns are relied on. Fields it never assigns, such as soundOn and
 * hudOffset, keep their defaults.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class GameConfig {
    private static boolean debugMode;
    public static boolean leftHanded;
    public static boolean consoleMode;
    public static boolean screenMode;
    public static boolean soundOn;
    public static byte xPos;
    public static byte yPos;
    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short centerY;
    public static byte softLeftKey;
    public static byte softRightKey;
    public static byte fireKey;
    public static byte upKey;
    public static byte downKey;
    public static byte leftKey;
    public static byte rightKey;
    public static byte teamBlock;
    public static short panelWidth;
    public static short hudOffset;
    public static byte autoTalk;

    private GameConfig() {
    }

    /**
     * Reads the resource once, then for each section cuts out its text with extractBetween and
     * looks up each key with findValue. A value that is not a valid byte (-128 to 127) or short
     * makes parseByte or parseShort throw NumberFormatException, which stops the load part-way and
     * leaves the fields assigned before it already updated.
     */
    public static void loadConfig() {
        String string = null;
        try {
            string = ResourceUtil.readResource("/a/1");
        } catch (IOException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            Log.log("@<com.synolix.engine._configs.Configs.initialize> loadFile");
            e.printStackTrace();
            Log.newLine();
            // The alert is skipped only when screenMode and consoleMode are both already true. On
            // a first load both still hold their static default of false, so the alert is shown.
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine._configs.Configs.initialize> loadFile \u51fa\u73b0\u5f02\u5e38!", null, AlertType.ERROR);
                // -2 is Alert.FOREVER, so the alert stays on screen until the user dismisses it.
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }
        String string2 = ResourceUtil.extractBetween(string, "system");
        // A flag is true only for the exact string "1"; any other value, such as "0" or "true",
        // gives false.
        GameConfig.consoleMode = ResourceUtil.findValue(string2, "CONSOLE").equals("1");
        GameConfig.screenMode = ResourceUtil.findValue(string2, "SCREEN").equals("1");
        GameConfig.leftHanded = ResourceUtil.findValue(string2, "LEFTHAND").equals("1");
        // Debug mode turns both flags on after they are read, overriding whatever the resource
        // says.
        if (debugMode) {
            GameConfig.consoleMode = true;
            GameConfig.screenMode = true;
        }
        GameConfig.xPos = Byte.parseByte(ResourceUtil.findValue(string2, "XP"));
        GameConfig.yPos = Byte.parseByte(ResourceUtil.findValue(string2, "YP"));
        GameConfig.screenWidth = Short.parseShort(ResourceUtil.findValue(string2, "WIDTH"));
        GameConfig.screenHeight = Short.parseShort(ResourceUtil.findValue(string2, "HEIGHT"));
        // Each center is half the configured size, computed by a right shift; for example, a
        // height of 320 gives centerY 160. This replaces the static defaults of 88 and 104.
        GameConfig.centerY = (short)(GameConfig.screenHeight >> 1);
        GameConfig.centerX = (short)(GameConfig.screenWidth >> 1);
        // panelWidth follows the loaded screen width instead of keeping its default of 240.
        GameConfig.panelWidth = GameConfig.screenWidth;
        Log.log("--------------------      \u7cfb\u7edf\u914d\u7f6e\u521d\u59cb\u5b8c\u6bd5");
        string2 = ResourceUtil.extractBetween(string, "keys");
        System.gc();
        GameConfig.softLeftKey = Byte.parseByte(ResourceUtil.findValue(string2, "SOFT_L"));
        GameConfig.softRightKey = Byte.parseByte(ResourceUtil.findValue(string2, "SOFT_R"));
        GameConfig.fireKey = Byte.parseByte(ResourceUtil.findValue(string2, "FIRE"));
        GameConfig.upKey = Byte.parseByte(ResourceUtil.findValue(string2, "UP"));
        GameConfig.downKey = Byte.parseByte(ResourceUtil.findValue(string2, "DOWN"));
        GameConfig.leftKey = Byte.parseByte(ResourceUtil.findValue(string2, "LEFT"));
        GameConfig.rightKey = Byte.parseByte(ResourceUtil.findValue(string2, "RIGHT"));
        Log.log("--------------------      \u952e\u503c\u521d\u59cb\u5b8c\u6bd5");
        System.gc();
        string2 = ResourceUtil.extractBetween(string, "game");
        GameConfig.autoTalk = Byte.parseByte(ResourceUtil.findValue(string2, "autotalk"));
        GameConfig.teamBlock = Byte.parseByte(ResourceUtil.findValue(string2, "teamblock"));
        Byte.parseByte(ResourceUtil.findValue(string2, "expmultiple"));
        Byte.parseByte(ResourceUtil.findValue(string2, "moneymultiple"));
        Byte.parseByte(ResourceUtil.findValue(string2, "dropmultiple"));
        Byte.parseByte(ResourceUtil.findValue(string2, "levellimited"));
        System.gc();
        Log.log("--------------------      \u6e38\u620f\u53c2\u6570\u914d\u7f6e\u5b8c\u6bd5");
    }

    static {
        // These defaults apply before loadConfig runs. They also remain for any field loadConfig
        // never assigns or fails before reaching.
        leftHanded = false;
        consoleMode = false;
        screenMode = false;
        soundOn = true;
        xPos = 0;
        yPos = 0;
        screenWidth = 320;
        screenHeight = 320;
        centerX = 88;
        centerY = 104;
        softLeftKey = 6;
        softRightKey = 7;
        fireKey = 5;
        upKey = 1;
        downKey = 2;
        leftKey = 3;
        rightKey = 4;
        teamBlock = 0;
        panelWidth = 240;
        hudOffset = 60;
        autoTalk = 1;
        debugMode = false;
    }
}
