/*
 * Runs the in-game shop screen for both buying and selling. setMode picks the mode and enter calls
 * handleAction, which loads shop art and either points the screen at the party inventory (negative
 * mode) or parses the shop's per-category item lists from a resource file. keyPressed then moves
 * through three sub-states: browse list, pick quantity, confirm. Confirming moves money through
 * TeamData and items through Inventory. paint draws the panel, the buy or sell list, a scrolling
 * description line and a result dialog. The dialog is cleared by the next key press.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Only one instance exists, reached through getInstance, so its fields (category, selection, mode)
 * carry over between visits until enter resets them.
 */
public final class ShopScreen extends BaseScene {

    /**
     * Created lazily by getInstance and never cleared here.
     */
    private static ShopScreen instance;
    /**
     * Never assigned in this class; exitShop calls it to switch the game's sub-state, so it must
     * be set before the shop can be left.
     */
    public Game game;

    /**
     * Copied in by setMode; when true, leaving a non-zero shop type also calls Game.resumeScript.
     */
    private boolean needsRelease;
    /**
     * -1 means selling from the party inventory; any other value buys from the section
     * "shop_<mode>" of the shop data.
     */
    private byte mode;
    /**
     * Read from the shop entry's "type" key. 0 locks browsing to category 5, shows a single tab
     * and leaves through sub-state 1; selling always sets it to 1.
     */
    private byte shopType;

    /**
     * One array of item ids per category, indexed 0..6 in the order weapons, heads, armours,
     * shoes, jewelrys, items, books; stays null in sell mode and is dropped by leave.
     */
    private byte[][] items;

    // ── UI geometry ──
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    /**
     * Width of the highlight bar, leaving 6 pixels at each side of the panel.
     */
    private int listWidth;
    /**
     * Pixel height of one list row; list rows and the detail line are placed in multiples of it.
     */
    private int rowHeight;
    /**
     * Vertical offset that centres small-font text inside a row.
     */
    private int textBaseline;
    /**
     * Pixel width of the selected entry's description. paint uses it to know when the scrolling
     * description has fully left the panel.
     */
    private int nameWidth;

    // ── Selection state ──
    private byte selectedRow = 0;
    /**
     * Index of the first visible entry; the selected entry's list index is always selectedRow +
     * scrollRow.
     */
    private byte scrollRow = 0;
    /**
     * Length of the current category's list, reset by selectCategory; zero marks an empty list and
     * blocks selection.
     */
    private int itemCount = 0;
    /**
     * Horizontal offset of the description marquee, moved 2 pixels left on every paint.
     */
    private int scrollOffset;

    /**
     * Amount chosen in the quantity dialog, kept between 1 and maxQuantity and reset to 1 after
     * each confirm or cancel.
     */
    private byte quantity = 1;
    /**
     * Upper bound for quantity. When selling it is the held count; when buying it is how many the
     * money covers, at most 99.
     */
    private byte maxQuantity = 99;
    /**
     * 0 browsing, 1 choosing quantity, 2 confirming; each paint method draws its overlay from
     * this.
     */
    private byte subState = 0;

    /**
     * Current tab, 0..6; 5 uses ItemInfo, 6 uses SkillBook and every other value uses ItemTable
     * for names, prices and descriptions.
     */
    private byte category;

    // ── Dialog state ──
    private boolean dialogShown = false;
    /**
     * Picks the dialog text: 0 shows messages[5], 1 messages[6], 2 messages[7], 3 messages[8].
     */
    private byte dialogType = 0;
    // Inventory entry: item id in the high 16 bits, count in the low 16 bits
    private int selectedEntry = 0;

    /**
     * Index 0 is drawn for an empty list, 1 and 2 label the buy dialogs, 3 and 4 the sell dialogs,
     * and 5..8 are the result texts chosen by dialogType.
     */
    private String[] messages = { "空列表,无可用物品", "购买数量", "是否确定购买", "出售数量", "是否确定出售", "购买成功", "金钱不足,无法购买", "出售成功", "该物品不能出售" };

    // ── Rendering cache ──
    private String leftText = null;
    /**
     * Reused for each drawn row; after the row loop detailText still holds the selected entry's
     * description for the marquee line.
     */
    private String rightText = null;
    private String detailText = null;

    /**
     * Number of tabs that sell mode cycles through with left and right.
     */
    private static final byte CATEGORY_COUNT = 7;

    // ── Constructor ──

    private ShopScreen() {
        // The panel is 176 by 204 pixels and centred on the screen.
        panelWidth = 176;
        panelHeight = 204;
        // Example: a 240 by 320 screen gives panelX (240-176)/2 = 32 and panelY (320-204)/2 = 58.
        panelX = (GameConfig.screenWidth - panelWidth) / 2;
        panelY = (GameConfig.screenHeight - panelHeight) / 2;

        listWidth = panelWidth - 12;
        rowHeight = 20;

        // Example: with a 12-pixel small font this is (20-12)/2 = 4.
        textBaseline = (rowHeight - Fonts.smallFontHeight) / 2;
    }

    /**
     * Every caller gets the same object.
     */
    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    public final void pointerPressed(int x, int y) {
    }

    // ── Key handling ──

    public final void keyPressed(int key) {
        // A visible result dialog takes the whole key press: any key just hides it, so the press
        // never reaches list navigation.
        if (dialogShown) {
            dialogShown = false;
            return;
        }

        // Case -1 handles selling, where entries come packed from Inventory. The default case
        // handles buying, where ids come straight from items.
        switch (mode) {
        case -1:

            switch (subState) {
            case 0: // Browse item list

                // Up moves the highlight within the five visible rows first; only at the top row
                // does it scroll the list back.
                if (GameConfig.upKey == key || Canvas.KEY_NUM2 == key) {
                    if (selectedRow > 0) {
                        selectedRow--;
                    } else if (scrollRow > 0) {
                        scrollRow--;
                    }
                    // After any move, re-reads the packed inventory entry so nameWidth and
                    // maxQuantity follow the new selection.
                    if (itemCount > 0) {
                        selectedEntry = Inventory.getPackedSlot(category, selectedRow + scrollRow);
                        // Measures the description text, not the name, because that is the string
                        // the marquee scrolls.
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(selectedEntry >>> 16));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(selectedEntry >>> 16));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(selectedEntry >>> 16));
                            break;
                        }
                        // The low half of the entry is the held count, so selling can never pick
                        // more than is owned. Example: entry 0x00070003 is id 7 with maxQuantity
                        // 3.
                        maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
                    }
                } else if (GameConfig.downKey == key || Canvas.KEY_NUM8 == key) {
                    // Down moves the highlight to at most row 4, then scrolls. Example: with 8
                    // entries, scrollRow stops at 3 when row 4 shows entry 7.
                    if (selectedRow < 4) {
                        if (selectedRow < itemCount - 1) {
                            selectedRow++;
                        }
                    } else if (selectedRow + scrollRow < itemCount - 1) {
                        scrollRow++;
                    }
                    if (itemCount > 0) {
                        selectedEntry = Inventory.getPackedSlot(category, selectedRow + scrollRow);
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(selectedEntry >>> 16));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(selectedEntry >>> 16));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(selectedEntry >>> 16));
                            break;
                        }
                        maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
                    }
                } else if (GameConfig.leftKey == key || Canvas.KEY_NUM4 == key) {
                    // Wraps the tab index, so moving left from 0 lands on 6.
                    category = (byte) (category - 1 > -1 ? category - 1 : CATEGORY_COUNT - 1);
                    // Resets the selection to the top of the new tab and reloads itemCount before
                    // the entry is re-read below.
                    selectCategory(category);
                    if (itemCount > 0) {
                        selectedEntry = Inventory.getPackedSlot(category, selectedRow + scrollRow);
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(selectedEntry >>> 16));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(selectedEntry >>> 16));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(selectedEntry >>> 16));
                            break;
                        }
                        maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
                    }
                } else if (GameConfig.rightKey == key || Canvas.KEY_NUM6 == key) {
                    // Wraps the other way: 6 moves to 0.
                    category = (byte) (category + 1 < CATEGORY_COUNT ? category + 1 : 0);
                    selectCategory(category);
                    if (itemCount > 0) {
                        selectedEntry = Inventory.getPackedSlot(category, selectedRow + scrollRow);
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(selectedEntry >>> 16));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(selectedEntry >>> 16));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(selectedEntry >>> 16));
                            break;
                        }
                        maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
                    }
                } else if (GameConfig.fireKey == key || GameConfig.softLeftKey == key || Canvas.KEY_NUM5 == key) {
                    // With nothing listed there is nothing to sell, so the key is ignored.
                    if (itemCount < 1) {
                        break;
                    }
                    // Falls through on purpose. An item whose ItemInfo type is 0 only raises
                    // dialog 3; every other item, and every other category, goes on to the
                    // quantity dialog.
                    switch (category) {
                    case 5: // Item category
                        if (ItemInfo.getType(selectedEntry >>> 16) == 0) {
                            dialogShown = true;
                            dialogType = 0x03;
                            break;
                        }
                    default:
                        subState = 1;
                        break;
                    }
                } else if (GameConfig.softRightKey == key) {
                    // softRightKey leaves the shop from the browse list.
                    exitShop();
                }
                break;
            case 1: // Quantity selection mode

                if (GameConfig.leftKey == key || Canvas.KEY_NUM4 == key) {
                    // Left wraps from 1 to maxQuantity. Example: with 3 held, 1 goes to 3.
                    quantity = (byte) (quantity > 1 ? quantity - 1 : maxQuantity);
                } else if (GameConfig.rightKey == key || Canvas.KEY_NUM6 == key) {
                    // Right wraps back to 1 once maxQuantity is reached.
                    quantity = (byte) (quantity < maxQuantity ? quantity + 1 : 1);
                } else if (GameConfig.fireKey == key || GameConfig.softLeftKey == key || Canvas.KEY_NUM5 == key) {
                    subState = 2;
                } else if (GameConfig.softRightKey == key) {
                    // Cancel drops the chosen amount and returns to browsing.
                    quantity = 1;
                    subState = 0;
                }
                break;
            case 2: // Confirmation mode

                if (GameConfig.fireKey == key || GameConfig.softLeftKey == key || Canvas.KEY_NUM5 == key) {
                    // Selling pays half the price, rounded down by integer division. Example: 3
                    // units at price 25 give 3*25*50/100 = 37.
                    int salePrice = 0;
                    switch (category) {
                    case 5: // Item category
                        salePrice = quantity * ItemInfo.getCost(selectedEntry >>> 16) * 50 / 100;
                        break;
                    case 6: // SkillBook category
                        salePrice = quantity * SkillBook.getPrice(selectedEntry >>> 16) * 50 / 100;
                        break;
                    default:
                        salePrice = quantity * ItemTable.getPrice(selectedEntry >>> 16) * 50 / 100;
                        break;
                    }
                    // The result dialog is raised first; the money and stock change below in the
                    // same key press.
                    dialogShown = true;
                    dialogType = 0x02;
                    // Money is credited before the items are removed from the same list index.
                    TeamData.addMoney(salePrice);
                    Inventory.removeAt(category, selectedRow + scrollRow, quantity);
                    // Reloads the shrunken list, which also moves the selection back to the first
                    // entry; that entry is then re-read for the marquee and the quantity limit.
                    selectCategory(category);
                    if (itemCount > 0) {
                        selectedEntry = Inventory.getPackedSlot(category, selectedRow + scrollRow);
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(selectedEntry >>> 16));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(selectedEntry >>> 16));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(selectedEntry >>> 16));
                            break;
                        }
                        maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
                    }
                    // Every confirmed sale returns to browsing with quantity 1.
                    quantity = 1;
                    subState = 0;
                } else if (GameConfig.softRightKey == key) {
                    quantity = 1;
                    subState = 0;
                }
                break;

            }
            break;
        default:

            // Buy mode: entries are raw ids from items[category], so no unpacking is needed.
            switch (subState) {
            case 0: // Browse shop items

                if (GameConfig.upKey == key || Canvas.KEY_NUM2 == key) {
                    if (selectedRow > 0) {
                        selectedRow--;
                    } else if (scrollRow > 0) {
                        scrollRow--;
                    }
                    if (itemCount > 0) {

                        // Same marquee width update as in sell mode, but taking the id from the
                        // shop's own list.
                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        }
                    }
                } else if (GameConfig.downKey == key || Canvas.KEY_NUM8 == key) {
                    if (selectedRow < 4) {
                        if (selectedRow < itemCount - 1) {
                            selectedRow++;
                        }
                    } else if (selectedRow + scrollRow < itemCount - 1) {
                        scrollRow++;
                    }
                    if (itemCount > 0) {

                        switch (category) {
                        case 5: // Item category
                            nameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        case 6: // SkillBook category
                            nameWidth = Fonts.smallFont.stringWidth(SkillBook.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        default:
                            nameWidth = Fonts.smallFont.stringWidth(ItemTable.getDescription(items[category][selectedRow + scrollRow]));
                            break;
                        }
                    }
                } else if (GameConfig.leftKey == key || Canvas.KEY_NUM4 == key) {
                    // A type 0 shop shows only category 5, so left and right keep it there.
                    if (shopType == 0) {
                        category = 5;
                    } else {
                        // Wraps across all categories of items, which holds 7 arrays when built by
                        // handleAction.
                        category = (byte) (category - 1 > -1 ? category - 1 : items.length - 1);
                    }
                    selectCategory(category);
                } else if (GameConfig.rightKey == key || Canvas.KEY_NUM6 == key) {
                    if (shopType == 0) {
                        category = 5;
                    } else {
                        category = (byte) (category + 1 < items.length ? category + 1 : 0);
                    }
                    selectCategory(category);
                } else if ((GameConfig.fireKey == key || Canvas.KEY_NUM5 == key) && itemCount > 0) {
                    // Caps the amount by what the money can cover. Example: 1000 gold at price 30
                    // gives 33. A price of 0 or less gives 100, which the next step turns into 99.
                    int gold = TeamData.getMoney();
                    int maxAffordable = 0;
                    switch (category) {
                    case 5: // Item category
                        maxAffordable = ItemInfo.getCost(items[category][selectedRow + scrollRow]) > 0 ? gold / ItemInfo.getCost(items[category][selectedRow + scrollRow]) : 100;
                        break;
                    case 6: // SkillBook category
                        maxAffordable = SkillBook.getPrice(items[category][selectedRow + scrollRow]) > 0 ? gold / SkillBook.getPrice(items[category][selectedRow + scrollRow]) : 100;
                        break;
                    default:
                        maxAffordable = ItemTable.getPrice(items[category][selectedRow + scrollRow]) > 0 ? gold / ItemTable.getPrice(items[category][selectedRow + scrollRow]) : 100;
                        break;
                    }
                    // Limits the dialog to at most 99 and keeps the value within a byte; it can be
                    // 0 when even one unit is out of reach.
                    maxQuantity = (byte) (maxAffordable < 100 ? maxAffordable : 99);
                    subState = 1;
                } else if (GameConfig.softRightKey == key) {
                    exitShop();
                } else if (0x30 == key && GameConfig.consoleMode) {
                    TeamData.addMoney(999999);
                }
                break;
            case 1: // Quantity selection mode

                if (GameConfig.leftKey == key || Canvas.KEY_NUM4 == key) {
                    // When maxQuantity is 0 or 1 the amount stays at 1, so the dialog never shows
                    // 0.
                    quantity = (byte) (quantity > 1 ? quantity - 1 : (maxQuantity > 1 ? maxQuantity : 1));
                } else if (GameConfig.rightKey == key || Canvas.KEY_NUM6 == key) {
                    quantity = (byte) (quantity < maxQuantity ? quantity + 1 : 1);
                } else if (GameConfig.fireKey == key || GameConfig.softLeftKey == key || Canvas.KEY_NUM5 == key) {
                    subState = 2;
                } else if (GameConfig.softRightKey == key) {
                    quantity = 1;
                    subState = 0;
                }
                break;
            case 2: // Purchase confirmation mode

                if (GameConfig.fireKey == key || GameConfig.softLeftKey == key || Canvas.KEY_NUM5 == key) {
                    // Full price, no discount. Example: 4 units at 30 cost 120.
                    int totalCost = 0;
                    int playerMoney = TeamData.getMoney();
                    switch (category) {
                    case 5: // Item category
                        totalCost = quantity * ItemInfo.getCost(items[category][selectedRow + scrollRow]);
                        break;
                    case 6: // SkillBook category
                        totalCost = quantity * SkillBook.getPrice(items[category][selectedRow + scrollRow]);
                        break;
                    default:
                        totalCost = quantity * ItemTable.getPrice(items[category][selectedRow + scrollRow]);
                        break;
                    }

                    // A dialog is shown whether or not the purchase succeeds; only its type
                    // differs.
                    dialogShown = true;
                    Log.log(new StringBuffer("当前金钱为:").append(playerMoney).toString());
                    Log.log(new StringBuffer("物品价格为:").append(totalCost).toString());
                    // Money is only taken, and items only added, when the total fits; otherwise
                    // dialog 1 is shown and nothing changes.
                    if (totalCost <= playerMoney) {
                        dialogType = 0x00;
                        TeamData.addMoney(-totalCost);
                        Inventory.addItem(category, items[category][selectedRow + scrollRow], quantity);
                    } else {
                        dialogType = 0x01;
                    }
                    // Both outcomes return to browsing with quantity 1.
                    quantity = 1;
                    subState = 0;
                } else if (GameConfig.softRightKey == key) {
                    quantity = 1;
                    subState = 0;
                }
                break;

            }
            break;
        }
    }

    /**
     * Puts the selection at row 0, scroll 0, then counts the entries of the given category for the
     * current mode.
     */
    private void selectCategory(byte selectedCategory) {
        selectedRow = 0;
        scrollRow = 0;
        itemCount = 0;

        switch (mode) {
        case -1:
            // In sell mode it also loads the first packed entry and its count, so the quantity
            // limit is ready before any key press.
            if (Inventory.getList(selectedCategory).size() > 0) {
                itemCount = Inventory.getList(selectedCategory).size();
                selectedEntry = Inventory.getPackedSlot(selectedCategory, 0);
                maxQuantity = (byte) (selectedEntry & 0x0000FFFF);
            }
            break;
        default:
            // A null or empty category leaves itemCount at 0, which blocks selection and shows the
            // empty message.
            if (items[selectedCategory] != null && items[selectedCategory].length > 0) {
                itemCount = items[selectedCategory].length;
            }
            break;
        }
    }

    public final void keyReleased(int key) {
    }

    // ── Rendering ──

    public final void paint(Graphics graphics) {
        // Draw order matters: background and tabs, then the list, then the dialog, which is drawn
        // last so it sits on top.
        graphics.setFont(Fonts.smallFont);

        paintBackground(shopType, graphics);

        // Moves the description left 2 pixels per frame until it has fully passed the left edge,
        // then restarts at the right edge. Example: with nameWidth 100 it runs from 176 down to
        // -100.
        if (scrollOffset > -nameWidth) {
            scrollOffset -= 2;
        } else {
            scrollOffset = panelWidth;
        }

        // Both modes draw their list 60 pixels below the panel top, under the icon, money and
        // tabs.
        switch (mode) {
        case -1:
            paintContent(graphics, panelX, panelY + 60);
            break;
        default:
            paintItemList(graphics, panelX, panelY + 60);
            break;
        }

        // paintBackground clipped drawing to the panel; the clip is widened again here so the
        // result dialog is not cut off.
        BaseScene.setClipToScreen(graphics);

        paintDialog(graphics);
    }

    /**
     * Sell-mode list, delegated as is.
     */
    private void paintContent(Graphics graphics, int x, int y) {
        paintSellList(graphics, x, y);
    }

    /**
     * Buy-mode list, delegated as is.
     */
    private void paintItemList(Graphics graphics, int x, int y) {
        paintBuyList(graphics, x, y);
    }

    /**
     * Draws the frame, then clips to the panel so the marquee text cannot spill outside it.
     */
    private void paintBackground(byte shopType, Graphics graphics) {
        UiRenderer.drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
        graphics.setClip(panelX, panelY, panelWidth, panelHeight);

        paintCategoryIcon(graphics, shopType);
        // Money is drawn near the right edge of the panel, 30 pixels below its top.
        TeamData.drawMoney(graphics, panelX + panelWidth - 8, panelY + 30);
        // Tabs sit 4 pixels right and 36 pixels down from the panel corner.
        paintCategoryTabs(graphics, shopType, 4, 36);
    }

    /**
     * Shop types 0..2 each draw their own header image; other values draw none.
     */
    private void paintCategoryIcon(Graphics graphics, byte shopType) {
        switch (shopType) {
        case 0:
            // Anchor 0x14 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(GameResources.shopStateImages[0], panelX + 2, panelY + 2, 0x14);
            break;
        case 1:
            graphics.drawImage(GameResources.shopStateImages[1], panelX + 2, panelY + 2, 0x14);
            break;
        case 2:
            graphics.drawImage(GameResources.shopStateImages[2], panelX + 2, panelY + 2, 0x14);
            break;
        default:
            break;
        }
    }

    /**
     * Type 0 shows only the category-5 tab image; other types draw the full tab strip.
     */
    private void paintCategoryTabs(Graphics graphics, byte shopType, int x, int y) {
        switch (shopType) {
        case 0:
            graphics.drawImage(GameResources.shopName2Images[5], x + panelX, y + panelY, 0x14);
            break;
        default:
            // Lays the plain tab images side by side, spacing them by the widths of the matching
            // highlighted images.
            for (int i = 0; i < GameResources.shopNameImages.length; i++) {
                graphics.drawImage(GameResources.shopNameImages[i], x + panelX + GameResources.shopName2Images[i].getWidth() * i, y + panelY, 0x14);
            }
            // Redraws the current tab with its highlighted image at the same position, over the
            // plain one.
            graphics.drawImage(GameResources.shopName2Images[category], x + panelX + GameResources.shopName2Images[category].getWidth() * category, y + panelY, 0x14);
            break;
        }
    }

    // ── Buy list rendering ──

    private void paintBuyList(Graphics graphics, int x, int y) {
        graphics.setFont(Fonts.smallFont);
        graphics.setColor(UiRenderer.textFrame);

        // Shows the rows when this category has a list at all; a null array shows the empty
        // message instead.
        if (items[category] != null) {
            // At most five rows are visible; row i shows entry i + scrollRow.
            for (int i = 0; i < 5; i++) {
                if (i + scrollRow < itemCount) {
                    switch (category) {
                    case 5: // Item category
                        leftText = ItemInfo.getName(items[category][i + scrollRow]);
                        rightText = new StringBuffer().append(ItemInfo.getCost(items[category][i + scrollRow])).toString();
                        // Always describes the selected entry, so only the value left after the
                        // loop is used for the marquee.
                        detailText = ItemInfo.getDescription(items[category][(selectedRow + scrollRow)]);
                        break;
                    case 6: // SkillBook category
                        leftText = SkillBook.getName(items[category][i + scrollRow]);
                        rightText = new StringBuffer().append(SkillBook.getPrice(items[category][i + scrollRow])).toString();
                        detailText = SkillBook.getDescription(items[category][(selectedRow + scrollRow)]);
                        break;
                    default:
                        leftText = ItemTable.getName(items[category][i + scrollRow]);
                        rightText = new StringBuffer().append(ItemTable.getPrice(items[category][i + scrollRow])).toString();
                        detailText = ItemTable.getDescription(items[category][(selectedRow + scrollRow)]);
                        break;
                    }

                    int textColor;
                    // Both sides add scrollRow, so this is true only for the visible row equal to
                    // selectedRow.
                    if (i + scrollRow == selectedRow + scrollRow) {
                        graphics.setColor(UiRenderer.focusTop);
                        // The highlight is drawn in two halves, top and bottom colours, each half
                        // a row tall.
                        graphics.fillRect(x + 6, y + rowHeight * selectedRow, listWidth, rowHeight / 2);
                        graphics.setColor(UiRenderer.focusBottom);
                        graphics.fillRect(x + 6, y + rowHeight * selectedRow + rowHeight / 2, listWidth, rowHeight / 2);
                        textColor = UiRenderer.textFocus;
                    } else {
                        textColor = UiRenderer.textFrame;
                    }

                    graphics.setColor(textColor);
                    graphics.drawString(leftText, x + 6 + 3, y + textBaseline + rowHeight * i, 0x14);
                    // Anchor 0x18 is Graphics.TOP | Graphics.RIGHT, so prices line up at the
                    // panel's right inner edge.
                    graphics.drawString(rightText, x + panelWidth - 6 - 3, y + textBaseline + rowHeight * i, 0x18);
                }
            }

            graphics.setColor(UiRenderer.textFrame);
            // The marquee line sits at row 6, below the five list rows, shifted by scrollOffset.
            graphics.drawString(detailText, x + scrollOffset, y + rowHeight * 6, 0x14);
        } else {
            graphics.drawString(messages[0], x + 6 + 3, y + textBaseline, 0x14);
        }

        // Adds the overlay for the current sub-state on top of the list.
        switch (subState) {
        case 0:
            // Anchor 0x28 is Graphics.BOTTOM | Graphics.RIGHT; the early return skips the button
            // labels while browsing.
            graphics.drawImage(GameResources.backImage, panelX + panelWidth - 6, panelY + panelHeight - 6, 0x28);
            return;
        case 1: // Purchase quantity dialog
            graphics.setColor(0x444444);
            // The box is four CJK characters wide plus a 3-pixel margin each side, and two text
            // lines tall.
            graphics.fillRect(GameConfig.centerX - Fonts.smallCjkWidth * 2 - 3, GameConfig.centerY - Fonts.smallFontHeight - 3, Fonts.smallCjkWidth * 4 + 6, (Fonts.smallFontHeight + 3) * 2);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(GameConfig.centerX - Fonts.smallCjkWidth * 2 - 2, GameConfig.centerY - Fonts.smallFontHeight - 2, Fonts.smallCjkWidth * 4 + 3, (Fonts.smallFontHeight + 3) * 2 - 3);
            // Anchor 0x11 is Graphics.TOP | Graphics.HCENTER, centring the text on the screen.
            graphics.drawString(messages[0x01], GameConfig.centerX, GameConfig.centerY - Fonts.smallFontHeight, 0x11);
            graphics.drawString(new StringBuffer().append(">").append(quantity).append("<").toString(), GameConfig.centerX, GameConfig.centerY, 0x11);
            break;
        case 2: // Purchase confirmation dialog
            graphics.setColor(0x444444);
            // The confirm box is six CJK characters wide and one line tall.
            graphics.fillRect(GameConfig.centerX - Fonts.smallCjkWidth * 3 - 3, GameConfig.centerY - Fonts.smallFontHeight - 3, Fonts.smallCjkWidth * 6 + 6, Fonts.smallFontHeight + 6);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(GameConfig.centerX - Fonts.smallCjkWidth * 3 - 2, GameConfig.centerY - Fonts.smallFontHeight - 2, Fonts.smallCjkWidth * 6 + 3, Fonts.smallFontHeight + 3);
            graphics.drawString(messages[0x02], GameConfig.centerX, GameConfig.centerY - Fonts.smallFontHeight - 1, 0x11);
            break;
        default:
            return;
        }

        // Both button labels are drawn only for the quantity and confirm overlays.
        ScreenTransition.drawButtonLabel(graphics, 0xFFFFFF, (byte) 0, panelX + 6, panelX + panelWidth - 6, panelY + panelHeight - 6);
        ScreenTransition.drawButtonLabel(graphics, 0xFFFFFF, (byte) 1, panelX + 6, panelX + panelWidth - 6, panelY + panelHeight - 6);
    }

    // ── Sell list rendering ──

    private void paintSellList(Graphics graphics, int x, int y) {
        graphics.setFont(Fonts.smallFont);
        graphics.setColor(UiRenderer.textFrame);

        // Sell mode keys off itemCount, since there is no items array to test.
        if (itemCount > 0) {
            for (int i = 0; i < 5; i++) {
                if (i + scrollRow < itemCount) {
                    switch (category) {
                    case 5: // Item category
                        leftText = ItemInfo.getName(Inventory.getPackedSlot(category, i + scrollRow) >>> 16);
                        // Shows the sale price, half the list price. Example: price 25 shows 12.
                        rightText = new StringBuffer().append(ItemInfo.getCost(Inventory.getPackedSlot(category, i + scrollRow) >>> 16) * 50 / 100).toString();
                        // Taken from selectedEntry, which the key handler keeps pointing at the
                        // highlighted row.
                        detailText = ItemInfo.getDescription(selectedEntry >>> 16);
                        break;
                    case 6: // SkillBook category
                        leftText = SkillBook.getName(Inventory.getPackedSlot(category, i + scrollRow) >>> 16);
                        rightText = new StringBuffer().append(SkillBook.getPrice(Inventory.getPackedSlot(category, i + scrollRow) >>> 16) * 50 / 100).toString();
                        detailText = SkillBook.getDescription(selectedEntry >>> 16);
                        break;
                    default:
                        leftText = ItemTable.getName(Inventory.getPackedSlot(category, i + scrollRow) >>> 16);
                        rightText = new StringBuffer().append(ItemTable.getPrice(Inventory.getPackedSlot(category, i + scrollRow) >>> 16) * 50 / 100).toString();
                        detailText = ItemTable.getDescription(selectedEntry >>> 16);
                        break;
                    }

                    int textColor;
                    if (i + scrollRow == selectedRow + scrollRow) {
                        graphics.setColor(UiRenderer.focusTop);
                        graphics.fillRect(x + 6, y + rowHeight * selectedRow, listWidth, rowHeight / 2);
                        graphics.setColor(UiRenderer.focusBottom);
                        graphics.fillRect(x + 6, y + rowHeight * selectedRow + rowHeight / 2, listWidth, rowHeight / 2);
                        textColor = UiRenderer.textFocus;
                    } else {
                        textColor = UiRenderer.textFrame;
                    }

                    graphics.setColor(textColor);
                    graphics.drawString(leftText, x + 6 + 3, y + textBaseline + rowHeight * i, 0x14);
                    // Appends the held count right after the name, placed using the name's
                    // measured width.
                    graphics.drawString(new StringBuffer().append(" x ").append(Inventory.getPackedSlot(category, i + scrollRow) & 0x0000FFFF).toString(), x + 6 + 3 + Fonts.smallFont.stringWidth(leftText), y + textBaseline + rowHeight * i, 0x14);
                    graphics.drawString(rightText, x + panelWidth - 6 - 3, y + textBaseline + rowHeight * i, 0x18);
                }
            }

            graphics.setColor(UiRenderer.textFrame);
            graphics.drawString(detailText, x + scrollOffset, y + rowHeight * 6, 0x14);
        } else {
            graphics.drawString(messages[0], x + 6 + 3, y + textBaseline, 0x14);
        }

        // In sell mode, browsing adds only label 1; the quantity and confirm overlays also add
        // label 0.
        switch (subState) {
        case 0:
            break;
        case 1:
            graphics.setColor(0x444444);
            graphics.fillRect(GameConfig.centerX - Fonts.smallCjkWidth * 2 - 3, GameConfig.centerY - Fonts.smallFontHeight - 3, Fonts.smallCjkWidth * 4 + 6, (Fonts.smallFontHeight + 3) * 2);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(GameConfig.centerX - Fonts.smallCjkWidth * 2 - 2, GameConfig.centerY - Fonts.smallFontHeight - 2, Fonts.smallCjkWidth * 4 + 3, (Fonts.smallFontHeight + 3) * 2 - 3);
            graphics.drawString(messages[0x03], GameConfig.centerX, GameConfig.centerY - Fonts.smallFontHeight, 0x11);
            graphics.drawString(new StringBuffer().append(">").append(quantity).append("<").toString(), GameConfig.centerX, GameConfig.centerY, 0x11);
            ScreenTransition.drawButtonLabel(graphics, 0xFFFFFF, (byte) 0, panelX + 6, panelX + panelWidth - 6, panelY + panelHeight - 6);
            break;
        case 2: // Sale confirmation dialog

            graphics.setColor(0x444444);
            graphics.fillRect(GameConfig.centerX - Fonts.smallCjkWidth * 3 - 3, GameConfig.centerY - Fonts.smallFontHeight - 3, Fonts.smallCjkWidth * 6 + 6, Fonts.smallFontHeight + 6);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(GameConfig.centerX - Fonts.smallCjkWidth * 3 - 2, GameConfig.centerY - Fonts.smallFontHeight - 2, Fonts.smallCjkWidth * 6 + 3, Fonts.smallFontHeight + 3);
            graphics.drawString(messages[0x04], GameConfig.centerX, GameConfig.centerY - Fonts.smallFontHeight - 1, 0x11);
            ScreenTransition.drawButtonLabel(graphics, 0xFFFFFF, (byte) 0, panelX + 6, panelX + panelWidth - 6, panelY + panelHeight - 6);
            break;
        default:
            return;
        }

        ScreenTransition.drawButtonLabel(graphics, 0xFFFFFF, (byte) 1, panelX + 6, panelX + panelWidth - 6, panelY + panelHeight - 6);
    }

    // ── Dialog rendering ──

    private void paintDialog(Graphics graphics) {
        // Shown until the next key press clears dialogShown.
        if (dialogShown) {
            int x = GameConfig.screenWidth / 2;
            // Text is centred on the screen, lifted to match the bar drawn below.
            int y = GameConfig.screenHeight / 2 + textBaseline - 0x02;
            graphics.setColor(0x444444);
            // The bar spans the panel width and is one row plus 4 pixels tall, starting just above
            // the screen centre.
            graphics.fillRect(panelX, GameConfig.centerY - 0x04, panelWidth, rowHeight + 0x04);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(panelX + 1, GameConfig.centerY - 0x03, panelWidth - 2, rowHeight + 1);

            // Any other dialogType draws the bar with no text.
            switch (dialogType) {
            case 0x00:
                graphics.drawString(messages[0x05], x, y, 0x11);
                break;
            case 0x01:
                graphics.drawString(messages[0x06], x, y, 0x11);
                break;
            case 0x02:
                graphics.drawString(messages[0x07], x, y, 0x11);
                break;
            case 0x03:
                graphics.drawString(messages[0x08], x, y, 0x11);
                break;
            }
        }
    }

    public final void tick() {
    }

    /**
     * Rebuilds the shop from mode, so setMode must run before the screen is entered.
     */
    public final void enter() {
        handleAction(mode);
    }

    /**
     * Frees the parsed shop lists and the shop images loaded by handleAction.
     */
    public final void leave() {
        items = null;
        GameResources.releaseShopRes();
    }

    /**
     * Type 0 shops go to sub-state 1. All others, including sell mode, go to sub-state 0, resuming
     * the script first when needsRelease is set.
     */
    private void exitShop() {
        switch (shopType) {
        case 0:
            game.changeSubState(0x01);
            break;
        default:
            if (needsRelease) {
                Game.resumeScript();
            }
            game.changeSubState(0x00);
            break;
        }
    }

    /**
     * Always loads shop art first, since paint needs it in both modes.
     */
    public final void handleAction(int mode) {
        GameResources.loadShopRes();

        // Negative mode sets up selling: items tab, inventory counts, and shopType 1 so exitShop
        // takes its default branch.
        if (mode < 0) {
            category = 5;
            selectCategory(category);
            shopType = 1;
            return;
        }

        String shopData = null;
        try {
            // All shop definitions share one resource; each shop is a section inside it.
            shopData = ResourceUtil.readResource("/b/7");
        } catch (IOException e) {
            Log.log(new StringBuffer().append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<").append(e).toString());
            Log.log("@<com.synolix.engine.focus.impl.infocus.NormalShops.Inits> loadFile");
            e.printStackTrace();
            Log.newLine();
            // The error alert is skipped only when both screenMode and consoleMode are on.
            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                Alert alert;
                (alert = new Alert(e.toString(), "@<com.synolix.engine.focus.impl.infocus.NormalShops.Inits> loadFile 出现异常!", null, AlertType.ERROR)).setTimeout(-2);
                // The alert uses timeout -2, which is Alert.FOREVER, and replaces the current
                // displayable.
                TheInnOfJustice.getDisplay().setCurrent(alert);
            }
        }
        // Example: mode 3 reads the section named "shop_3".
        String shopEntry = ResourceUtil.extractBetween(shopData, new StringBuffer().append("shop_").append(mode).toString());
        // Byte.parseByte throws NumberFormatException if "type" is missing or not numeric.
        shopType = Byte.parseByte(ResourceUtil.findValue(shopEntry, "type"));
        // Slot order must match the category numbers used elsewhere: 5 is items, 6 is books.
        String[][] shopItems = new String[7][];
        shopItems[0] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "weapons"), ',');
        shopItems[1] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "heads"), ',');
        shopItems[2] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "armours"), ',');
        shopItems[3] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "shoes"), ',');
        shopItems[4] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "jewelrys"), ',');
        shopItems[5] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "items"), ',');
        shopItems[6] = ResourceUtil.splitString(ResourceUtil.findValue(shopEntry, "books"), ',');

        // The outer array is kept if one already exists; each present category gets a fresh inner
        // array.
        if (items == null) {
            items = new byte[shopItems.length][];
        }
        // Categories whose list came back null keep their previous inner array, or null on a new
        // outer array.
        for (int i = 0; i < shopItems.length; i++) {
            if (shopItems[i] != null) {
                // Leaves category at the last non-null list, which becomes the tab shown first.
                // Example: lists 0, 2 and 5 present gives tab 5.
                category = (byte) (i);
                items[category] = new byte[shopItems[category].length];
                for (int j = 0; j < shopItems[category].length; j++) {
                    Log.log(shopItems[category][j]);
                    // Keeps the low 8 bits of each parsed id; the new array is zero-filled, so the
                    // OR acts as a plain store.
                    items[category][j] |= Integer.parseInt(shopItems[category][j]) & 0xFF;
                }
            }
            Log.log(new StringBuffer().append("*************  ").append(i).toString());
        }

        Log.log("数据解析完毕!");
        // Counts entries and resets the selection for the starting tab.
        selectCategory(category);
        System.gc();
        Log.log(" 商店初始完毕~!  ");
    }

    /**
     * Only stores settings; they take effect on the next enter.
     */
    public final void setMode(int mode, boolean needsRelease) {
        this.mode = (byte) mode;
        this.needsRelease = needsRelease;
    }
}
