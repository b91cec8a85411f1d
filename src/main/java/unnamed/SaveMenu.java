/*
 * Shows a three-slot screen that either loads or saves game state in a MIDP record store named
 * after the game, chosen by the static simpleMode flag (true loads, false saves). Record 1 holds
 * the three slot summaries as consecutive writeUTF strings, and records 2 to 4 hold the full state
 * of slots 0 to 2, so slot i lives in record 2 + i. init must run first to open the store and read
 * the summaries. onKey then drives a small step machine, paint draws it, and update performs the
 * pending read or write ten calls after dirty is set. confirm closes the store and leaves the
 * screen according to the static screen value.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Used through getInstance only, since the constructor is private; the static confirm reaches the
 * live object through instance.
 */
public final class SaveMenu {

    /**
     * Supplies offsetX and offsetY, the corner every box on this screen is drawn relative to.
     */
    private ScreenOffset layout = ScreenOffset.getInstance();

    /**
     * 进入存档界面之前所在的界面
     */
    private static byte screen = 0;

    /**
     * 为true时为读取存档，
     * 为false时为写入存档。
     */
    private static boolean simpleMode = true;

    /**
     * 单例的句柄
     */
    private static SaveMenu instance = null;

    /**
     * 获取单例句柄
     */
    public static SaveMenu getInstance() {
        // Created lazily on first call; later calls return the same object, so step, cursor and
        // the slot summaries persist between visits unless reset runs.
        if (instance == null) {
            instance = new SaveMenu();
        }
        return instance;
    }

    public Calendar calendar;

    /**
     * 文件存档
     */
    private static RecordStore store;

    /**
     * Set true only when openRecordStore succeeds and false only when closeRecordStore succeeds,
     * so update and confirm can test it before reopening or closing store.
     */
    private static boolean storeOpen = false;

    /**
     * 界面状态：
     * 0 选择存档，
     * 1 弹出提示或确认覆盖，
     * 2 存储中，
     * 3 存储成功。
     */
    private byte step = 0;

    /**
     * 读取模式下所选存档是否有内容
     */
    private boolean waiting = false;

    /**
     * 有待执行的读取或写入
     */
    private boolean dirty = false;

    /**
     * 写入存档已完成
     */
    private boolean finished = false;

    /**
     * 存档列表中的当前选项
     */
    private byte cursor = 0;

    /**
     * 存档条目的文字颜色
     */
    private int color = 0;

    /**
     * 计时器，读写前递减
     */
    private byte timer = 0;

    /**
     * 标签文字，包括是否可用、正在存储、完成等。
     */
    private String[] labels = { "上下选择条目", "存储中...", "存储成功", "确定覆盖?", "无可用存档", "空",
            "读取中..." };

    /**
     * 各存档的摘要文字
     */
    private String[] saveSlots = { "空", "空", "空" };

    private SaveMenu() {
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        new Date();
    }

    /**
     * 重置界面状态。
     */
    private void reset() {
        // 计时器，控制流程自动停顿
        timer = 0;

        // Step 0 puts the screen back on slot selection, and clearing dirty and finished means
        // update does nothing until a new request is made.
        step = 0;// 单次运行状态机

        cursor = 0;

        waiting = false;

        dirty = false;

        finished = false;

    }

    public final void init() {
        // The store stays open after init; update closes it after a read or write, or confirm
        // closes it when the screen is left.
        openStore();

        // 读取存档列表
        readSlots();
    }

    public static void setSimpleMode(boolean flag) {
        // true selects load behaviour for keys, painting and update; false selects save behaviour.
        simpleMode = flag;
    }

    public static void setScreen(byte s) {
        // In confirm only 0 and 2 lead anywhere: 0 returns to the main menu or launches a loaded
        // game, 2 resumes the game script, and any other value only closes the store.
        screen = s;
    }

    public final void onKey(int key) {
        if (simpleMode) {
            handleKeySimple(key);
        } else {
            handleKeyTouch(key);
        }
    }

    /**
     * Load-mode keys. In step 1 with waiting false, any key dismisses the no-save popup; with
     * waiting true, keys are ignored until update finishes the load and leaves through confirm.
     * This method never sets step 2 or 3.
     */
    private void handleKeySimple(int key) {

        switch (step) {
            case 0:
                if (key == GameConfig.upKey || key == '2') {// 上
                    // Wraps upward: from cursor 0, --cursor gives -1, which fails the test, so the
                    // cursor becomes 2, the last of the three slots.
                    cursor = (byte) (--cursor > -1 ? cursor : 3 - 1);

                } else if (key == GameConfig.downKey || key == '8') {// 下
                    // Wraps downward: from 2, ++cursor gives 3, which fails < 3, so the cursor
                    // returns to 0.
                    cursor = (byte) (++cursor < 3 ? cursor : 0);

                } else if (key == GameConfig.softLeftKey
                        || key == GameConfig.fireKey || key == '5') {// 确定读取存档
                    // A summary still equal to the marker "空" means nothing was saved there;
                    // waiting false makes step 1 show the no-save popup, while a real slot sets
                    // dirty so update starts the load.
                    if (!saveSlots[cursor].equals("空")) {
                        waiting = true;
                        dirty = true;
                    } else {
                        waiting = false;
                    }
                    step = 1;

                } else if (key == GameConfig.softRightKey) {
                    confirm();
                }
                break;
            case 1:
                if (!waiting) {
                    step = 0;
                }
                break;
            case 2:

                break;
            case 3:

                break;
            default:
        }
    }

    /**
     * Save-mode keys: step 0 picks a slot, step 1 asks before overwriting an occupied one, step 2
     * waits for update to write, and step 3, reached only after a successful save, returns to
     * selection on any key.
     */
    private void handleKeyTouch(int key) {

        switch (step) {
            case 0:
                if (key == GameConfig.upKey || key == '2') {// 上
                    cursor = (byte) (--cursor > -1 ? cursor : 3 - 1);

                } else if (key == GameConfig.downKey || key == '8') {// 下
                    cursor = (byte) (++cursor < 3 ? cursor : 0);

                } else if (key == GameConfig.softLeftKey
                        || key == GameConfig.fireKey || key == '5') {// 确定保存存档
                    // An occupied slot goes to the overwrite prompt first; an empty one is written
                    // at once by setting dirty and moving to the storing step.
                    if (!saveSlots[cursor].equals("空")) {
                        step = 1;// 提示覆盖存档
                    } else {
                        dirty = true;
                        step = 2;
                    }
                } else if (key == GameConfig.softRightKey) {
                    confirm();
                    return;
                }
                break;
            case 1:
                // Confirm keys accept the overwrite and start the write; the right soft key
                // cancels back to slot selection with dirty still false.
                if (key == GameConfig.softLeftKey
                        || key == GameConfig.fireKey || key == '5') {
                    //提示覆盖之后直接替换
                    dirty = true;
                    step = 2;
                } else if (key == GameConfig.softRightKey) {
                    step = 0;
                }
                break;
            case 2:

                break;
            case 3:
                // Clears step, cursor and flags, so the list reappears with the first slot
                // selected.
                reset();
                break;
            default:
        }
    }


    /**
     * 离开存档界面，按进入前的界面决定去向。
     */
    private static void confirm() {
        // Closing here means the next use of the store, through init or update, reopens it.
        if (storeOpen) {
            closeStore();
        }

        switch (screen) {
            case 0:
                // When update calls this after a load, dirty is still true, so the game is
                // launched from the loaded state after reset clears the flags.
                if (instance.dirty) {
                    instance.reset();
                    SettingsMenu.launchGame();
                } else {
                    SettingsMenu.showMainMenu();
                }

                break;
            case 2:
                Game.resumeScript();
                break;
            default:
        }

    }


    /**
     * Draws a 176 by 204 frame at the layout offset, the title hint, the three slot boxes and both
     * soft-key labels, then the overlay for the current mode and step last so it sits on top of
     * the list.
     */
    public final void paint(Graphics g) {
        UiRenderer.drawFrame(g, layout.offsetX, layout.offsetY,
                176, 204);
        g.setFont(Fonts.smallFont);// 小字体

        g.setColor(UiRenderer.textFrame);

        g.drawString(labels[0], GameConfig.centerX, layout.offsetY + 4,
                Graphics.HCENTER | Graphics.TOP);

        paintSlots(g);

        // 底部按钮提示 左
        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame,
                (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY
                + 204 - 4);

        // 底部按钮提示 右

        int alignRight = UiRenderer.textFrame;

        // Both label calls pass the same span, offsetX + 4 to offsetX + 172, and the same
        // baseline, offsetY + 200, differing only in the byte argument.
        ScreenTransition.drawButtonLabel(g, alignRight, (byte) 1,
                layout.offsetX + 4,
                layout.offsetX + 176 - 4, layout.offsetY
                + 204 - 4);

        if (simpleMode) {
            paintPopup(g);

        } else {
            paintDialog(g);
        }

    }

    /**
     * Load-mode overlay, drawn only in step 1: a 120 by 32 box at x offset 28, centred across the
     * frame since 28 + 120 + 28 = 176, holding labels[4] in red for an empty slot or labels[6]
     * while the load is pending.
     */
    private void paintPopup(Graphics frameBuf) {
        switch (step) {
            case 0:

                break;
            case 1:
                // 弹出提示窗口

                if (!waiting) {
                    UiRenderer.drawFrame(frameBuf, layout.offsetX + 28,
                            layout.offsetY + 90,
                            120, 32);
                    UiRenderer.drawCenteredText(frameBuf,
                            labels[4], 0xFF0000,
                            layout.offsetX + 28,
                            layout.offsetY + 90,
                            120, 32);
                } else {
                    UiRenderer.drawFrame(frameBuf, layout.offsetX + 28,
                            layout.offsetY + 90,
                            120, 32);
                    UiRenderer.drawCenteredText(frameBuf,
                            labels[6], 0xFF0000,
                            layout.offsetX + 28, layout.offsetY + 90,
                            120, 32);
                }
                break;
            case 2:

                break;
            case 3:

                break;
            default:
        }
    }

    /**
     * Save-mode overlay. Step 1 draws a 120 by 120 box at offsetY + 42 with labels[3] centred in
     * its top 98 pixels, leaving room for the soft-key labels at baseline offsetY + 158; steps 2
     * and 3 use the small centred box with labels[1] or labels[2].
     */
    private void paintDialog(Graphics frameBuf) {
        switch (step) {
            case 0:

                break;
            case 1:
                UiRenderer.drawFrame(frameBuf, layout.offsetX + 28,
                        layout.offsetY + 42,
                        120, 120);
                UiRenderer.drawCenteredText(frameBuf, labels[3],
                        UiRenderer.textFrame,
                        layout.offsetX + 28,
                        layout.offsetY + 42,
                        120, 98);

                // 底部按钮提示 左
                ScreenTransition.drawButtonLabel(frameBuf,
                        UiRenderer.textFrame, (byte) 0, layout.offsetX + 28 + 4, layout.offsetX + 28
                        + 120 - 4, layout.offsetY + 42
                        + 120 - 4);

                // 底部按钮提示 右
                ScreenTransition.drawButtonLabel(frameBuf,
                        UiRenderer.textFrame, (byte) 1, layout.offsetX + 28 + 4, layout.offsetX + 28
                        + 120 - 4, layout.offsetY + 42
                        + 120 - 4);

                break;
            case 2:
                UiRenderer.drawFrame(frameBuf, layout.offsetX + 28,
                        layout.offsetY + 90,
                        120, 32);
                UiRenderer.drawCenteredText(frameBuf, labels[1],
                        UiRenderer.textFrame,
                        layout.offsetX + 28, layout.offsetY + 90,
                        120, 32);
                break;
            case 3:
                UiRenderer.drawFrame(frameBuf, layout.offsetX + 28,
                        layout.offsetY + 90,
                        120, 32);
                UiRenderer.drawCenteredText(frameBuf, labels[2],
                        UiRenderer.textFrame,
                        layout.offsetX + 28, layout.offsetY + 90,
                        120, 32);
                break;
            default:
        }
    }

    /**
     * 绘制存档列表的选框及文本
     */
    private void paintSlots(Graphics frameBuf) {
        frameBuf.setFont(Fonts.smallFont);

        byte maxSave = 3;
        boolean selected;

        // Each box is 142 by 48 at x offset 17 and y offset 24 + 52 * i, leaving 4-pixel gaps; the
        // last box, i = 2, spans 128 to 176, inside the 204-tall frame.
        for (byte i = 0; i < maxSave; ++i) {
            // The selected slot gets the styled frame and focus colour, the others the inner frame
            // and normal colour; color is a scratch field reused for each slot's text.
            selected = cursor == i;
            if (selected) {
                color = UiRenderer.textFocus;
                UiRenderer.drawFrameByStyle(
                        false, frameBuf, layout.offsetX + 17,
                        layout.offsetY + 24 + 52 * i,
                        142, 48);

            } else {
                color = UiRenderer.textNormal;
                UiRenderer.drawInnerFrame(frameBuf, layout.offsetX + 17,
                        layout.offsetY + 24 + 52 * i,
                        142, 48);

            }

            // The marker "空" gets the centred empty label; a real summary is drawn 4 pixels in
            // from the left, in a box 2 pixels shorter.
            if (saveSlots[i].equals("空")) {
                // 显示空存档的文字
                UiRenderer.drawCenteredText(
                        frameBuf, labels[5], color,
                        layout.offsetX + 17,
                        layout.offsetY + 24 + 52 * i,
                        142, 48);
            } else {
                // 显示存档里的文本
                TextPanel.drawPlainText(frameBuf, saveSlots[i],
                        color,
                        layout.offsetX + 17 + 4,
                        layout.offsetY + 24 + 52 * i,
                        142, 46);
            }
        }
    }

    /**
     * timer only advances while dirty is true, because && skips ++timer otherwise, so the work
     * runs on the tenth call after the request and the reading or storing message is painted in
     * the meantime.
     */
    public final void update() {
        if (simpleMode) {
            if (dirty && ++timer >= 10) {

                // An earlier load, save or confirm may have closed the store, so it is reopened on
                // demand.
                if (!storeOpen) {
                    openStore();
                }
                // Slot i is read from record 2 + i, for example cursor 1 reads record 3. Load
                // errors are only logged, so the store is still closed and confirm still leaves
                // the screen.
                loadSlot(2 + cursor);
                closeStore();
                confirm();
            }
        } else {
            if (dirty && ++timer >= 10) {

                if (!storeOpen) {
                    openStore();
                }
                // saveSlot updates the in-memory summary, and writeSlots then rewrites record 1 so
                // the list shows it on the next visit.
                saveSlot(2 + cursor);

                writeSlots();
                closeStore();
                // Clearing dirty stops the timer, so each request writes once.
                dirty = false;

                // If saveSlot failed, finished is false and the screen drops back to step 0 with
                // no message.
                if (!finished) {// 存储成功时先显示提示, 按键后再重置
                    instance.reset();
                }
            }
            // Checked on every call, so after a successful save step stays 3 until a key runs
            // reset and clears finished.
            if (finished) {
                step = 3;
            }
        }
    }

    /**
     * 打开存档
     */
    private static void openStore() {
        try {
            // true makes openRecordStore create the store if it does not exist. On failure only a
            // log is written, storeOpen is left unchanged and store keeps its previous value.
            store = RecordStore.openRecordStore(TheInnOfJustice.getGameName(), true);

            storeOpen = true;

        } catch (RecordStoreFullException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreNotFoundException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }

    }

    /**
     * 关闭存档
     */
    private static void closeStore() {
        try {
            // A failed close is only logged and leaves storeOpen true.
            store.closeRecordStore();
            storeOpen = false;

        } catch (RecordStoreNotOpenException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();

        }
    }

    /**
     * 从存档读取存档列表。
     * 如果记录不存在则初始化存档记录。
     */
    private void readSlots() {
        byte[] data = null;

        try {
            // Record 1 holds the slot summaries; in a new store it does not exist yet and
            // getRecord throws InvalidRecordIDException.
            data = store.getRecord(1);
        } catch (RecordStoreNotOpenException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
            return;

        } catch (InvalidRecordIDException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();

            // In a freshly created store record IDs start at 1 and rise by one, so these four
            // become 1 for the summary list and 2 to 4 for the slots, each holding one zero byte
            // until written; writeSlots then fills record 1 with the current summaries, which
            // start as the empty marker.
            byte[] empty = new byte[1];// 一个字节
            try {
                int id1 = store.addRecord(empty, 0, empty.length);
                Log.logInt(id1);
                int id2 = store.addRecord(empty, 0, empty.length);
                Log.logInt(id2);
                int id3 = store.addRecord(empty, 0, empty.length);
                Log.logInt(id3);
                int id4 = store.addRecord(empty, 0, empty.length);
                Log.logInt(id4);
                writeSlots();
            } catch (RecordStoreNotOpenException e1) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
                e1.printStackTrace();
                Log.newLine();

            } catch (RecordStoreFullException e1) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
                e1.printStackTrace();
                Log.newLine();

            } catch (RecordStoreException e1) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e1);
                e1.printStackTrace();
                Log.newLine();

            }
            // The in-memory summaries are the ones just written, so there is nothing to read back.
            return;
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Fewer than two bytes cannot hold even the two-byte length readUTF expects, such as a
            // one-byte placeholder, so the current summaries are kept.
            if (data.length < 2) {
                return;
            }

            // Reads three strings in the order writeSlots wrote them; if the record holds fewer,
            // readUTF throws, the error is logged and slots already read keep their new values.
            for (byte i = 0; i < saveSlots.length; ++i) {
                saveSlots[i] = dis.readUTF();

            }
        } catch (IOException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.log("IOException    ^^^^    " + e);
            }
        }
    }

    /**
     * 读取存档
     *
     * @param indexOfSaveSlot
     */
    private static void loadSlot(int indexOfSaveSlot) {
        byte[] data = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // indexOfSaveSlot is a record ID from 2 to 4, not a slot number.
            data = store.getRecord(indexOfSaveSlot);


            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            // These four reads must follow saveSlot's write order exactly (game, team, inventory,
            // event counters), because the record is one unmarked stream.
            Game.loadGame(dis);
            TeamData.readState(dis);
            Inventory.load(dis);
            EventCounter.load(dis);

        } catch (RecordStoreNotOpenException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (InvalidRecordIDException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (IOException ioe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
            ioe.printStackTrace();
            Log.newLine();
        } finally {
            try {
                // dis is created right after bais, so a non-null bais means both exist.
                if (bais != null) {
                    bais.close();
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("IOException ^^^^ " + e);
            }
        }
    }

    /*
    写入存档列表
     */
    private void writeSlots() {
        byte[] data = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (byte i = 0; i < saveSlots.length; ++i) {
                // writeUTF writes a two-byte length followed by modified UTF-8, which readSlots
                // reads back with readUTF in the same order.
                dos.writeUTF(saveSlots[i]);
            }

            dos.flush();
            bos.flush();
            data = bos.toByteArray();// 返回此输出流的当前内容的副本

        } catch (IOException ioe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
            ioe.printStackTrace();
            Log.newLine();
        } finally {
            try {
                dos.close();
                bos.close();
            } catch (IOException e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
                Log.newLine();
            }
        }
        try {
            // setRecord replaces all of record 1, so it holds all three summaries together.
            store.setRecord(1, data, 0, data.length);
        } catch (RecordStoreNotOpenException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreFullException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
    }

    /**
     * 保存当前游戏到指定存档记录
     *
     * @param saveSlotIndex
     */
    private void saveSlot(int saveSlotIndex) {
        // Cleared first so update treats an early return or store error as a failed save.
        finished = false;
        byte[] data = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        String gsi = null;
        try {

            // The summary shown in the list is the string from Game.saveGame joined with the one
            // from TeamData.writeState; inventory and event counters add data but no text.
            gsi = Game.saveGame(dos);

            gsi += TeamData.writeState(dos);
            Inventory.save(dos);
            EventCounter.save(dos);

            dos.flush();
            bos.flush();
            data = bos.toByteArray();// 返回此输出流的当前内容的副本

            // Record IDs start at 2, so record 2 maps to saveSlots[0]; saveSlotIndex 4, for
            // example, updates saveSlots[2].
            saveSlots[saveSlotIndex - 2] = gsi;

            Log.log(new StringBuffer(" summ=").append(saveSlots[saveSlotIndex - 2])
                    .toString());

        } catch (IOException ioe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
            ioe.printStackTrace();
            Log.newLine();
            // Returning here skips setRecord, leaving finished false and the record unchanged.
            return;
        } finally {
            try {
                dos.close();
                bos.close();
            } catch (IOException e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                e.printStackTrace();
                Log.newLine();
            }
        }
        try {

            store.setRecord(saveSlotIndex, data, 0, data.length);// slot从2开始

            Log.log(" iam here 9");
            // Set only after setRecord returns, so update shows the success step only when the
            // record was written.
            finished = true;

        } catch (RecordStoreNotOpenException e9) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e9);
            e9.printStackTrace();
            Log.newLine();
        } catch (RecordStoreFullException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        } catch (RecordStoreException e) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
            e.printStackTrace();
            Log.newLine();
        }
    }

}
