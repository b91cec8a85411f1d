package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Static parallel tables of role picture data, one row per role, taken from the allrolespicinfo
 * section of resource /b/6.
 */
public final class RoleInfo {
   private static byte[] ids;
   private static String[] names;
   private static String[] picPaths;
   private static byte[] renderModes;
   private static byte[] frameCounts;
   private static byte[] rowCounts;
   private static byte[] widths;
   private static byte[] heights;
   private static byte[] frameDelays;
   private static byte[] stepLengths;

   private RoleInfo() {
   }

   public static void loadRoles() {
      String data = null;
      try {
         data = ResourceUtil.readResource("/b/6");
      } catch (IOException e) {
         Log.log(new StringBuffer("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
         Log.log("@<com.synolix.engine._datapool.infos.RolesInfo.initialize> loadFile");
         e.printStackTrace();
         Log.newLine();
         // The alert is skipped only when both screenMode and consoleMode are set. Its timeout of
         // -2 is Alert.FOREVER, so it waits to be dismissed.
         if (!GameConfig.screenMode || !GameConfig.consoleMode) {
            Alert alert = new Alert(e.toString(), "@<com.synolix.engine._datapool.infos.RolesInfo.initialize> loadFile 出现异常!", null,
                  AlertType.ERROR);
            alert.setTimeout(-2);
            TheInnOfJustice.getDisplay().setCurrent(alert);
         }
      }

      // After a failed read, data is still null when it reaches here.
      String section = ResourceUtil.extractBetween(data, "allrolespicinfo");
      String[][] table = ResourceUtil.parseTable(section, '=', '|');
      int count = table.length;
      ids = new byte[count];
      names = new String[count];
      picPaths = new String[count];
      renderModes = new byte[count];
      frameCounts = new byte[count];
      rowCounts = new byte[count];
      widths = new byte[count];
      heights = new byte[count];
      frameDelays = new byte[count];
      stepLengths = new byte[count];

      // The counter is a byte, so past 127 rows it wraps negative and the array access throws.
      for(byte index = 0; index < count; ++index) {
         // Only the low 8 bits of an id are kept, as in ItemInfo.
         ids[index] = (byte)(Integer.parseInt(table[index][0]) & 255);
         names[index] = table[index][1];
         picPaths[index] = table[index][2];
         // These cells go through Byte.parseByte, so each must lie in -128 to 127, and each row
         // needs ten cells.
         renderModes[index] = Byte.parseByte(table[index][3]);
         frameCounts[index] = Byte.parseByte(table[index][4]);
         rowCounts[index] = Byte.parseByte(table[index][5]);
         widths[index] = Byte.parseByte(table[index][6]);
         heights[index] = Byte.parseByte(table[index][7]);
         frameDelays[index] = Byte.parseByte(table[index][8]);
         stepLengths[index] = Byte.parseByte(table[index][9]);
      }

      Log.log("角色属性信息加载完毕!");
   }

   public static final String getName(int id) {
      return names[ResourceUtil.checkId(id, ids)];
   }

   public static final String getPicPath(int id) {
      return picPaths[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getRenderMode(int id) {
      return renderModes[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getFrameCount(int id) {
      return frameCounts[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getRowCount(int id) {
      return rowCounts[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getWidth(int id) {
      return widths[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getHeight(int id) {
      return heights[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getFrameDelay(int id) {
      return frameDelays[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getStepLength(int id) {
      return stepLengths[ResourceUtil.checkId(id, ids)];
   }
}
