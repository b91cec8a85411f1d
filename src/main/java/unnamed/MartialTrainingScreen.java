/*
 * Drives the skill page shown inside an inventory screen. It lists the selected party member's
 * learned skills, opens a two-item menu to train or view one, lists the skill books held in
 * inventory category 6, and raises a skill level by one while using up one book. All state flows
 * through inventoryScreen.mode, which both paint and handleKey switch on: 1 and 2 are the list, 3
 * the menu, 4 the detail page, 5 the book list, 6 the confirm box, and 0 ignores keys.
 * setInventoryScreen must run before the screen is painted, loaded or given keys, and load must
 * run before the list is used.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MartialTrainingScreen extends SubScreen
{
    /* ================================================================
     *  单例管理
     * ================================================================ */

    private static MartialTrainingScreen instance;
    /* ================================================================
     *  核心引用
     * ================================================================ */
    private static InventoryScreen inventoryScreen;
    /**
     * Shared origin; every position on this page is offsetX or offsetY plus a fixed number of
     * pixels.
     */
    private static ScreenOffset layout;

    /* ================================================================
     *  技能列表渲染与滚动状态
     * ================================================================ */
    private byte[] skillIds;           // 技能ID列表
    private byte[] skillLevels;        // 技能等级列表
    /**
     * Holds each kept entry's position counted from member index 2, so the real array index is
     * this value plus 2.
     */
    private byte[] skillIndexes;       // 技能索引列表
    private byte listSize = 0;          // 列表大小

    private byte selectedRow = 0;       // 当前选中行（0~3）
    /**
     * Index of the first skill shown in the four-row window; the up and down keys set
     * selectedIndex to selectedRow + scrollOffset.
     */
    private byte scrollOffset = 0;      // 滚动偏移量
    private int selectedIndex = 0;     // 当前选中索引

    // 文字垂直居中 Y 偏移量
    private final int textYOffset = 20 > Fonts.smallFontHeight ? (20 - Fonts.smallFontHeight) / 2 : 0;

    /* ================================================================
     *  技能操作菜单状态
     * ================================================================ */
    private String[] menuItems = {"\u7ec3\u529f", "\u67e5\u770b"};  // ["练功", "查看"]
    /**
     * Index into menuItems: 0 trains and 1 views; it wraps in both directions.
     */
    private int menuIndex = 0;         // 当前选中菜单索引

    /* ================================================================
     *  技能书列表状态
     * ================================================================ */
    private int bookCount = 0;         // 技能书总数
    /**
     * Same scheme as the skill list, but with a seven-row window (rows 0 to 6) over bookCount
     * books.
     */
    private int bookRow = 0;           // 当前选中行
    private int bookScroll = 0;        // 滚动偏移
    private int bookIndex = 0;         // 当前选中索引

    /**
     * Set from the chosen book when confirming in mode 5: the skill the book teaches and the level
     * it raises that skill to.
     */
    private int targetSkillId = 0;     // 目标技能ID
    private int targetSkillLevel = 0;  // 目标技能等级
    /**
     * Index into the member's full skillIds and skillLevels arrays, not the compacted list, of the
     * skill that mode 6 will raise.
     */
    private int pendingSlot = 0;       // 待处理的槽位

    private String confirmText = "\u662f\u5426\u786e\u8ba4\u4fee\u70bc?";  // "是否确认修炼?"

    /* ================================================================
     *  构造函数 & 初始化
     * ================================================================ */
    private MartialTrainingScreen()
    {
    }

    /**
     * Only the layout is fetched with the instance; inventoryScreen must be supplied separately
     * through setInventoryScreen.
     */
    public static MartialTrainingScreen getInstance()
    {
        if (instance == null)
        {
            instance = new MartialTrainingScreen();
            layout = ScreenOffset.getInstance();
        }
        return instance;
    }

    public static void setInventoryScreen(InventoryScreen inventoryScreen)
    {
        MartialTrainingScreen.inventoryScreen = inventoryScreen;
    }

    /* ================================================================
     *  绘制核心
     * ================================================================ */
    public final void paint(Graphics g)
    {
        // Modes 4 to 6 replace the main page; every other mode, 0 included, draws the main page
        // first.
        switch (inventoryScreen.mode)
        {
            case 4: // 详情页
            case 5: // 技能书列表
            case 6: // 确认框
                break;
            default:
                paintMain(g);
                break;
        }

        // This second pass adds the overlay for the current mode; mode 0 adds nothing.
        switch (inventoryScreen.mode)
        {
            case 1: // 技能列表
            case 2:
                InventoryScreen.paintArrows(g,
                        layout.offsetX + 13,
                        layout.offsetY + 30,
                        inventoryScreen.frame);
                break;

            case 3: // 操作菜单
                paintMenu(g);
                break;

            case 4: // 详情页
                paintDetail(g);
                break;

            case 5: // 技能书列表
                paintBookList(g,
                        layout.offsetX + 13,
                        layout.offsetY + 30,
                        150,
                        162);
                break;

            case 6: // 确认框
                paintBookList(g,
                        layout.offsetX + 13,
                        layout.offsetY + 30,
                        150,
                        162);
                // Mode 6 draws the book list behind a 120x60 confirm box, with the prompt in its
                // upper 40 pixels and both button labels along its bottom edge.
                UiRenderer.drawFrame(g,
                        layout.offsetX + 28,
                        layout.offsetY + 42,
                        120, 60);
                UiRenderer.drawCenteredText(g,
                        confirmText,
                        UiRenderer.textFrame,
                        layout.offsetX + 28,
                        layout.offsetY + 42,
                        120, 40);
                ScreenTransition.drawButtonLabel(g,
                        UiRenderer.textFrame, (byte) 0,
                        layout.offsetX + 28 + 2,
                        layout.offsetX + 28 + 120 - 2,
                        layout.offsetY + 42 + 60 - 2);
                ScreenTransition.drawButtonLabel(g,
                        UiRenderer.textFrame, (byte) 1,
                        layout.offsetX + 28 + 2,
                        layout.offsetX + 28 + 120 - 2,
                        layout.offsetY + 42 + 60 - 2);
                break;
        }
    }

    /* ================================================================
     *  主页面绘制
     * ================================================================ */
    private void paintMain(Graphics g)
    {
        inventoryScreen.paintPortrait(g);
        paintBackground(g);
        paintSkillList(g,
                layout.offsetX + 13,
                layout.offsetY + 105,
                152, 92);

        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame, (byte) 0,
                layout.offsetX,
                layout.offsetX + 176,
                layout.offsetY + 204);
        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame, (byte) 1,
                layout.offsetX,
                layout.offsetX + 176,
                layout.offsetY + 204);
    }

    private static void paintBackground(Graphics g)
    {
        // The icon is picked by the unitId of the selected member, so it changes when left or
        // right switches member in the list modes.
        Image icon = GameResources.skillIconImages[inventoryScreen.members[inventoryScreen.selectedIndex].unitId];
        ScreenTransition.drawTransformedImage(icon, g,
                layout.offsetX + 80,
                layout.offsetY + 30,
                0, 0);
    }

    /* ================================================================
     *  技能列表绘制
     * ================================================================ */
    private void paintSkillList(Graphics g, int x, int y, int w, int h)
    {
        UiRenderer.drawInnerFrame(g, x, y, w, h);
        x += 6;
        y += 6;
        g.setFont(Fonts.smallFont);
        int count = 0;
        byte drawY = 0;

        // At most four rows of 20 pixels are drawn. Example: with listSize 5 and scrollOffset 2,
        // entries 2, 3 and 4 are drawn, and the loop stops at row 3 because 3 + 2 reaches 5.
        while (drawY < 4)
        {
            // 确保不超出列表范围
            if (drawY + scrollOffset >= listSize)
            {
                break;
            }
            int color;
            // The highlight is drawn at selectedRow, which lines up with this drawY because
            // selectedIndex equals selectedRow + scrollOffset.
            if (drawY + scrollOffset == selectedIndex)
            {
                // 当前选中行：渐变背景
                g.setColor(UiRenderer.focusTop);
                g.fillRect(x, y + 20 * selectedRow, 140, 10);
                g.setColor(UiRenderer.focusBottom);
                g.fillRect(x, y + 20 * selectedRow + 10, 140, 10);
                color = UiRenderer.textFocus;
            }
            else
            {
                color = UiRenderer.textNormal;
            }
            // The name is drawn left-aligned (anchor 0, TOP|LEFT) and the rank right-aligned
            // (anchor 24, TOP|RIGHT) at x+138; textYOffset centres the text in a 20-pixel row, so
            // a 16-pixel font gives (20 - 16) / 2 = 2 and fonts of 20 or more give 0.
            g.setColor(color);
            // 左侧：技能名称
            g.drawString(SkillData.getSkillName(skillIds[drawY + scrollOffset]),
                    x + 2, y + 20 * drawY + textYOffset, 0);
            // 右侧：技能等级
            g.drawString(SkillBook.getRankName(skillLevels[drawY + scrollOffset]),
                    x + 140 - 2, y + 20 * drawY + textYOffset, 24);

            drawY++;
        }
    }


    /* ================================================================
     *  模式3 — 弹出式技能操作菜单绘制
     * ================================================================ */
    private void paintMenu(Graphics g)
    {
        boolean focusPractice = false, focusView = false;
        int colorPractice = UiRenderer.textNormal, colorView = UiRenderer.textNormal;

        UiRenderer.drawFrame(g,
                layout.offsetX + 38,
                layout.offsetY + 56,
                100, 91);

        // Exactly one of the two boxes gets the focus frame and focus colour for menuIndex 0 or 1;
        // any other value leaves both normal.
        switch (menuIndex)
        {
            case 0:
                focusPractice = true;
                colorPractice = UiRenderer.textFocus;
                break;
            case 1:
                focusView = true;
                colorView = UiRenderer.textFocus;
                break;
        }

        if (focusPractice)
        {
            // Both boxes are 66x30 and indented 17 pixels; the first sits 10 and the second 50
            // pixels below the menu's top.
            UiRenderer.drawFrameByStyle(false, g,
                    layout.offsetX + 38 + 17,
                    layout.offsetY + 56 + 10,
                    66, 30);
        }
        else
        {
            UiRenderer.drawInnerFrame(g,
                    layout.offsetX + 38 + 17,
                    layout.offsetY + 56 + 10,
                    66, 30);
        }

        if (focusView)
        {
            UiRenderer.drawFrameByStyle(false, g,
                    layout.offsetX + 38 + 17,
                    layout.offsetY + 56 + 20 + 30,
                    66, 30);
        }
        else
        {
            UiRenderer.drawInnerFrame(g,
                    layout.offsetX + 38 + 17,
                    layout.offsetY + 56 + 20 + 30,
                    66, 30);
        }

        UiRenderer.drawCenteredText(g, menuItems[0], colorPractice,
                layout.offsetX + 38 + 17,
                layout.offsetY + 56 + 10,
                66, 30);
        UiRenderer.drawCenteredText(g, menuItems[1], colorView,
                layout.offsetX + 38 + 17,
                layout.offsetY + 56 + 20 + 30,
                66, 30);
    }

    /* ================================================================
     *  模式4 — 武功详情页绘制
     * ================================================================ */
    private void paintDetail(Graphics g)
    {
        UiRenderer.drawInnerFrame(g,
                layout.offsetX + 13,
                layout.offsetY + 30,
                150, 162);

        // The skill name is centred across the screen above the text that showSkillInfo prepared;
        // only the right button label is drawn, matching mode 4, which handles only softRightKey.
        g.setColor(UiRenderer.textNormal);
        g.drawString(SkillData.getSkillName(skillIds[selectedIndex]),
                GameConfig.centerX,
                layout.offsetY + 30 + 4,
                Graphics.HCENTER | Graphics.TOP);

        TextPanel.drawText(g);
        ScreenTransition.drawButtonLabel(g, UiRenderer.textFrame, (byte) 1,
                layout.offsetX,
                layout.offsetX + 176,
                layout.offsetY + 204);
    }

    /* ================================================================
     *  模式5 — 技能书选择列表绘制
     * ================================================================ */
    private void paintBookList(Graphics g, int x, int y, int w, int h)
    {
        UiRenderer.drawInnerFrame(g, x, y, w, h);
        x += 6;
        y += 6;
        g.setFont(Fonts.smallFont);
        int count = 0;
        byte displayLimit = 7;
        byte drawY = 0;

        // Up to seven rows are drawn; the highlight uses bookRow, which equals bookIndex -
        // bookScroll after each move.
        while (drawY < displayLimit)
        {
            if (drawY + bookScroll >= bookCount)
            {
                break;
            }
            int color;
            if (drawY + bookScroll == bookIndex)
            {
                g.setColor(UiRenderer.focusTop);
                g.fillRect(x, y + 20 * bookRow, 140, 10);
                g.setColor(UiRenderer.focusBottom);
                g.fillRect(x, y + 20 * bookRow + 10, 140, 10);
                color = UiRenderer.textFocus;
            }
            else
            {
                color = UiRenderer.textNormal;
            }
            // Each packed inventory value carries the book id in its high 16 bits and, in its low
            // 16 bits, the number drawn with lsNumImages; for example, 0x00050003 gives id 5 and
            // the number 3.
            UiRenderer.drawItemRow(g,
                    SkillBook.getName(Inventory.getPackedSlot((byte) 6, drawY + bookScroll) >>> 16),
                    color, GameResources.lsNumImages,
                    Inventory.getPackedSlot((byte) 6, drawY + bookScroll) & 0xFFFF,
                    x + 2, y + 20 * drawY + textYOffset, 140, 20);

            drawY++;
        }

        int frame = UiRenderer.textFrame;
        int x1 = layout.offsetX;
        int x2 = layout.offsetX + 176;
        int y1 = layout.offsetY + 204;
        // Only the right label is drawn, since softRightKey steps back in both modes 5 and 6.
        ScreenTransition.drawButtonLabel(g, frame, (byte) 1, x1, x2, y1);
    }


    /* ================================================================
     *  公开方法 — 加载与刷新
     * ================================================================ */
    public final void load()
    {
        resetSelection();
        // The arrays are two shorter than the member's, because the first two skill entries are
        // never listed; buildSkillArrays reads skillLevels at every skillIds index plus 2, so
        // skillLevels must be at least as long as skillIds.
        skillIds = new byte[inventoryScreen.members[inventoryScreen.selectedIndex].skillIds.length - 2];
        skillLevels = new byte[inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels.length - 2];
        skillIndexes = new byte[inventoryScreen.members[inventoryScreen.selectedIndex].skillIds.length - 2];
        buildSkillArrays();
    }

    private void resetSelection()
    {
        listSize = 0;
        selectedRow = 0;
        scrollOffset = 0;
        selectedIndex = 0;
    }

    private void buildSkillArrays()
    {
        listSize = 0;
        byte sourceIdx = 0;

        // Example: member levels {a, b, 0, 3, 1} give three source slots; slot 0 (real index 2)
        // has level 0 and is skipped, and slots 1 and 2 fill list entries 0 and 1, so listSize
        // ends at 2.
        while (sourceIdx < skillIds.length)
        {
            int realIdx = sourceIdx + 2;
            if (inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels[realIdx] > 0)
            {
                skillIds[listSize] = inventoryScreen.members[inventoryScreen.selectedIndex].skillIds[realIdx];
                skillLevels[listSize] = inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels[realIdx];
                skillIndexes[listSize] = sourceIdx;
                listSize++;
            }
            sourceIdx++;
        }
    }


    /* ================================================================
     *  公开方法 — 按键处理
     * ================================================================ */
    public final void handleKey(int keyCode)
    {
        // An open message box swallows the key that closes it.
        if (Game.messageBox.visible)
        {
            Game.messageBox.setVisible(false);
            return;
        }

        switch (inventoryScreen.mode)
        {
            case 0:
                return;

            case 1: // 技能列表
            case 2:
                if (keyCode == GameConfig.leftKey || keyCode == Canvas.KEY_NUM4)
                {
                    // Member selection wraps: from 0 the pre-decrement gives -1, so the last index
                    // is used; the right key likewise wraps past the end to 0.
                    inventoryScreen.selectedIndex = --inventoryScreen.selectedIndex > -1 ? inventoryScreen.selectedIndex : (byte) (inventoryScreen.members.length - 1);
                    resetSelection();
                    buildSkillArrays();
                    // After a member change the cursor is reset and the list rebuilt; frame is set
                    // to 2, and paintArrows receives that value.
                    inventoryScreen.frame = 2;
                    return;
                }
                if (keyCode == GameConfig.rightKey || keyCode == Canvas.KEY_NUM6)
                {
                    inventoryScreen.selectedIndex = ++inventoryScreen.selectedIndex < inventoryScreen.members.length ? inventoryScreen.selectedIndex : (byte) 0;
                    resetSelection();
                    buildSkillArrays();
                    inventoryScreen.frame = 2;
                    return;
                }
                if (keyCode == GameConfig.softRightKey)
                {
                    inventoryScreen.mode = 0;
                    return;
                }
                if (keyCode == GameConfig.upKey || keyCode == Canvas.KEY_NUM2)
                {
                    // 上: 上移光标或滚动列表
                    if (selectedRow > 0)
                    {
                        selectedRow--;
                    }
                    else if (scrollOffset > 0)
                    {
                        scrollOffset--;
                    }
                    selectedIndex = selectedRow + scrollOffset;
                    return;
                }
                // Example: with listSize 6, selectedRow 3 and scrollOffset 1, down moves
                // scrollOffset to 2 (index 5); a further press does nothing because 2 + 3 is not
                // below 5. With listSize 2, the row never passes 1.
                if (keyCode == GameConfig.downKey || keyCode == Canvas.KEY_NUM8)
                {
                    // 下: 下移光标或滚动列表
                    if (selectedRow < 3)
                    {
                        if (selectedRow < listSize - 1)
                        {
                            selectedRow++;
                        }
                    }
                    else if (scrollOffset + selectedRow < listSize - 1)
                    {
                        scrollOffset++;
                    }
                    selectedIndex = selectedRow + scrollOffset;
                    return;
                }
                if (keyCode == GameConfig.fireKey || keyCode == Canvas.KEY_NUM5 || keyCode == GameConfig.softLeftKey)
                {
                    // 确认键: 弹出技能菜单
                    resetMenu();
                    inventoryScreen.mode = 3;
                    return;
                }
                if (keyCode == GameConfig.softRightKey)
                {
                    inventoryScreen.mode = 1;
                    return;
                }
                return;

            case 3: // 操作菜单
                if (keyCode == GameConfig.upKey || keyCode == Canvas.KEY_NUM2)
                {
                    menuIndex = --menuIndex > -1 ? menuIndex : (menuItems.length - 1);
                    return;
                }
                if (keyCode == GameConfig.downKey || keyCode == Canvas.KEY_NUM8)
                {
                    menuIndex = ++menuIndex < menuItems.length ? menuIndex : 0;
                    return;
                }
                // 53 is the character code of '5', the same value as Canvas.KEY_NUM5.
                if (keyCode != GameConfig.fireKey && keyCode != 53 && keyCode != GameConfig.softLeftKey)
                {
                    if (keyCode == GameConfig.softRightKey)
                    {
                        inventoryScreen.mode = 2;
                    }
                    return;
                }
                // 确认: 执行选中菜单项
                switch (menuIndex)
                {
                    case 0:
                        // 练功: 先检查是否有可用技能书
                        loadBookList();
                        Log.log(new StringBuffer("ceng5_BookMAX=").append(bookCount).toString());
                        if (bookCount < 1)
                        {
                            Game.messageBox.addLine("  \u65e0\u53ef\u5b66\u4e60\u79d8\u7c4d  ");   // "  无可学习秘籍  "
                            Game.messageBox.setVisible(true);
                            inventoryScreen.mode = 2;
                            return;
                        }
                        inventoryScreen.mode = 5; // 打开技能书列表
                        return;
                    case 1:
                        // 查看: 显示技能详情
                        if (listSize < 1)
                        {
                            return;
                        }
                        showSkillInfo();
                        inventoryScreen.mode = 4;
                        return;
                    default:
                        return;
                }

            case 4: // 详情页
                if (keyCode == GameConfig.softRightKey)
                {
                    inventoryScreen.mode = 2;
                }
                return;

            case 5: // 技能书选择
                if (keyCode == GameConfig.upKey || keyCode == Canvas.KEY_NUM2)
                {
                    if (bookRow > 0)
                    {
                        bookRow--;
                    }
                    else if (bookScroll > 0)
                    {
                        bookScroll--;
                    }
                    bookIndex = bookRow + bookScroll;
                    return;
                }
                if (keyCode == GameConfig.downKey || keyCode == Canvas.KEY_NUM8)
                {
                    // Rows 0 to 6 move the cursor; at row 6 the window scrolls instead, until the
                    // last book is reached.
                    if (bookRow < 6)
                    {
                        if (bookRow < bookCount - 1)
                        {
                            bookRow++;
                        }
                    }
                    else if (bookScroll + bookRow < bookCount - 1)
                    {
                        bookScroll++;
                    }
                    bookIndex = bookRow + bookScroll;
                    return;
                }

                if (keyCode != GameConfig.fireKey && keyCode != 53 && keyCode != GameConfig.softLeftKey)
                {
                    if (keyCode == GameConfig.softRightKey)
                    {
                        inventoryScreen.mode = 2;
                    }
                    return;
                }
                // 确认: 检查是否可以学习该技能书
                int targetItem = ((SkillBook) Inventory.getSlot((byte) 6, bookIndex)).id;
                targetSkillId = SkillBook.getCategory(targetItem);
                targetSkillLevel = SkillBook.getLevel(targetItem);

                byte slotIdx = 0;
                while (slotIdx < inventoryScreen.members[inventoryScreen.selectedIndex].skillIds.length)
                {
                    if (inventoryScreen.members[inventoryScreen.selectedIndex].skillIds[slotIdx] == targetSkillId)
                    {
                        // 技能已习得
                        if (inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels[slotIdx] >= targetSkillLevel)
                        {
                            Game.messageBox.addLine("  \u65e0\u9700\u91cd\u590d\u5b66\u4e60  ");   // "  无需重复学习  "
                            Game.messageBox.setVisible(true);
                            return;
                        }
                        // 前置等级不足
                        if (inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels[slotIdx] < targetSkillLevel - 1)
                        {
                            Game.messageBox.addLine("  \u6b66\u827a\u4e0d\u53ef\u8d8a\u7ea7\u4fee\u70bc  ");   // "  武艺不可越级修炼  "
                            Game.messageBox.addLine("  \u6613\u8d70\u706b\u5165\u9b54  ");
                            // The prerequisite named is the book whose id is one below the chosen
                            // book's id.
                            Game.messageBox.addLine(new StringBuffer("  \u9700\u8981").append(SkillBook.getName(targetItem - 1)).append("  ").toString());
                            Game.messageBox.setVisible(true);
                            return;
                        }
                        // 可以学习：进入确认对话框
                        inventoryScreen.mode = 6;
                        pendingSlot = slotIdx;
                        return;
                    }
                    slotIdx++;
                }

                // Reached only when no slot of the member holds the book's skill.
                Game.messageBox.addLine("  \u6b64\u4eba\u4e0d\u64c5\u672c\u6b66\u827a  ");   // "  此人不擅本武艺  "
                Game.messageBox.setVisible(true);
                return;

            case 6: // 确认框
                if (keyCode == GameConfig.fireKey || keyCode == Canvas.KEY_NUM5 || keyCode == GameConfig.softLeftKey)
                {
                    // 确认技能升级
                    inventoryScreen.members[inventoryScreen.selectedIndex].skillLevels[pendingSlot]++;
                    Inventory.removeAt((byte) 6, bookIndex, 1);
                    Game.messageBox.addLine("  \u5b66\u4e60\u6210\u529f  ");   // "  学习成功  "
                    Game.messageBox.addLine(new StringBuffer(" ").append(SkillData.getSkillName(inventoryScreen.members[inventoryScreen.selectedIndex].skillIds[pendingSlot])).append("\u7b49\u7ea7\u63d0\u5347! ").toString());
                    Game.messageBox.setVisible(true);
                    // Both lists are rebuilt after the change: the book cursor returns to the top,
                    // and the raised level is copied into the skill list.
                    loadBookList();
                    buildSkillArrays();
                    inventoryScreen.mode = (byte) (bookCount < 1 ? 2 : 5); // 无书可学时回到技能列表
                    return;
                }
                if (keyCode == GameConfig.softRightKey)
                {
                    inventoryScreen.mode = 5;
                }
                return;
        }
    }

    private void resetMenu()
    {
        menuIndex = 0;
    }

    /* ================================================================
     *  内部辅助 — 技能详细信息查询
     * ================================================================ */
    private void showSkillInfo()
    {
        // The text is the skill's name, its description and the level-specific text from
        // buildDescription; paintDetail draws it through TextPanel.
        String info = new StringBuffer(SkillData.getSkillName(skillIds[selectedIndex]))
                .append(":\n").append(SkillData.getDescription(skillIds[selectedIndex]))
                .append("\n").append(SkillData.buildDescription(
                        skillIds[selectedIndex], skillLevels[selectedIndex], true))
                .toString();
        // The text area sits 8 pixels in and 30 pixels down from the detail frame and is 142x124,
        // which leaves room at the top for the centred name.
        TextPanel.setText(info, UiRenderer.textNormal,
                layout.offsetX + 13 + 8,
                layout.offsetY + 30 + 30,
                142, 124, 4);
    }

    /* ================================================================
     *  内部辅助 — 刷新技能书列表数据
     * ================================================================ */
    private void loadBookList()
    {
        // The cursor and window are reset before counting, so every reload starts at the first
        // book.
        bookRow = bookIndex = bookCount = bookScroll = 0;
        bookCount = Inventory.getList((byte) 6).size();
    }

    public static void resetStatus()
    {
        // Clears the frame value that paint passes to paintArrows.
        inventoryScreen.frame = 0;
    }
}
