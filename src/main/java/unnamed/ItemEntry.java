/*
 * Holds one stack of an item as an id narrowed to short and a count narrowed to byte, and loads
 * the static item tables once. loadItems reads the resource /b/3 and passes the text
 * ResourceUtil.extractBetween yields for three section names to ItemInfo, ItemTable and SkillBook,
 * in that order.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 道具、装备等的父类，包含索引、数量
 */
public class ItemEntry {
    /**
     * 道具ID
     */
    public short id;
    /**
     * 道具数量
     */
    public byte count;

    /**
     * 创建一个新的道具项
     *
     * @param fileType  resource type
     * @param itemId    resource id
     * @param quantity  resource quantity
     */
    public ItemEntry(byte fileType, int itemId, int quantity) {
        //设置ID
        id = (short) itemId;
        //设置数量
        count = (byte) quantity;
    }

    /**
     * 增加指定数量的道具
     * @param delta  change amount
     */
    public final void add(int delta) {
        // The compound assignment narrows back to byte without a cast, so a count past 127 wraps:
        // 120 plus 10 gives -126.
        count += delta;
    }

    /**
     * 减少指定数量的道具
      * @param delta  change amount
     */
    public final void subtract(int delta) {
        // Same byte narrowing as add; nothing here keeps the count from reaching zero or going
        // negative.
        count -= delta;
    }

    public static void loadItems() {
        //定义
        String fileName = null;
        //title info
        String titles = null;
        String bag = "useitems";
        String equip = "equipments";
        String book = "skillbooks";
        // The catch does not return, so the three table loads below still run after a read
        // failure.
        try {
            //读取文件
            fileName = ResourceUtil.readResource("/b/3");
        } catch (IOException e) {
            //日志
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            Log.log("@<com.synolix.engine._modules.Items.initialize> loadFile");
            e.printStackTrace();
            Log.newLine();
            //调试提示框
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert = new Alert(e.toString(), "@<com.synolix.engine._modules.Items.initialize> loadFile 出现异常!", null, AlertType.ERROR);
                alert.setTimeout(-2);
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }
        //加载可用道具数据
        titles = ResourceUtil.extractBetween(fileName, bag);
        ItemInfo.loadItems(titles);
        //加载装备数据
        titles = ResourceUtil.extractBetween(fileName, equip);
        ItemTable.loadItems(titles);
        //加载技能书信息
        titles = ResourceUtil.extractBetween(fileName, book);
        SkillBook.load(titles);
    }
}
