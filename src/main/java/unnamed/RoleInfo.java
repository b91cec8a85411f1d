package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class RoleInfo {
   private static byte[] ids;
   private static String[] names;
   private static String[] picPaths;
   private static byte[] attr3;
   private static byte[] attr4;
   private static byte[] attr5;
   private static byte[] attr6;
   private static byte[] attr7;
   private static byte[] attr8;
   private static byte[] attr9;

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
         if (!GameConfig.screenMode || !GameConfig.consoleMode) {
            Alert alert = new Alert(e.toString(), "@<com.synolix.engine._datapool.infos.RolesInfo.initialize> loadFile 出现异常!", null,
                  AlertType.ERROR);
            alert.setTimeout(-2);
            TheInnOfJustice.getDisplay().setCurrent(alert);
         }
      }

      String section = ResourceUtil.extractBetween(data, "allrolespicinfo");
      String[][] table = ResourceUtil.parseTable(section, '=', '|');
      int count = table.length;
      ids = new byte[count];
      names = new String[count];
      picPaths = new String[count];
      attr3 = new byte[count];
      attr4 = new byte[count];
      attr5 = new byte[count];
      attr6 = new byte[count];
      attr7 = new byte[count];
      attr8 = new byte[count];
      attr9 = new byte[count];

      for(byte index = 0; index < count; ++index) {
         ids[index] = (byte)(Integer.parseInt(table[index][0]) & 255);
         names[index] = table[index][1];
         picPaths[index] = table[index][2];
         attr3[index] = Byte.parseByte(table[index][3]);
         attr4[index] = Byte.parseByte(table[index][4]);
         attr5[index] = Byte.parseByte(table[index][5]);
         attr6[index] = Byte.parseByte(table[index][6]);
         attr7[index] = Byte.parseByte(table[index][7]);
         attr8[index] = Byte.parseByte(table[index][8]);
         attr9[index] = Byte.parseByte(table[index][9]);
      }

      Log.log("角色属性信息加载完毕!");
   }

   public static final String getName(int id) {
      return names[ResourceUtil.checkId(id, ids)];
   }

   public static final String getPicPath(int id) {
      return picPaths[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr3(int id) {
      return attr3[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr4(int id) {
      return attr4[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr5(int id) {
      return attr5[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr6(int id) {
      return attr6[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr7(int id) {
      return attr7[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr8(int id) {
      return attr8[ResourceUtil.checkId(id, ids)];
   }

   public static final byte getAttr9(int id) {
      return attr9[ResourceUtil.checkId(id, ids)];
   }
}
