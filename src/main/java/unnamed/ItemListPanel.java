/*
 * Shows the entries of inventory list 5 as a centred 152-pixel panel. The panel has five 22-pixel
 * rows, a highlighted cursor row and a description of the selected entry that scrolls sideways.
 * open() resets the cursor and caches the first entry. onKey moves cursor and scrollTop through
 * the list and, on confirm, records the choice in selectedSlot and chosenIndex. paint draws the
 * frame, the rows, the unusable-item hint and a button label. selectedCode and selectedNameWidth
 * are refreshed on each move, so paint can scroll the description without measuring it again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemListPanel {
    /**
     * Set by open() and cleared by the right soft key; nothing in this class reads it, so showing
     * and hiding is up to the owner.
     */
    public boolean visible = false;
    /**
     * Set when an unusable item is confirmed. While set, drawHint shows the hint box, and the next
     * key press is swallowed and clears it.
     */
    private boolean skipKey = false;
    private int selectedNameWidth;
    /**
     * Centres the 152-pixel panel; for example, a screenWidth of 240 gives 44.
     */
    private final int panelX = (GameConfig.screenWidth - 152) / 2;
    private final int textY;
    private byte panelState;
    /**
     * Left offset of the description marquee from the row's left edge. It starts at the panel
     * width, so the text enters from the right.
     */
    private int scrollX;
    private int itemCount = 0;
    /**
     * Row of the highlight inside the visible window (0 to visibleRows - 1); the entry's absolute
     * index is always cursor + scrollTop.
     */
    private int cursor;
    private int scrollTop;
    private int visibleRows;
    /**
     * Packed entry under the cursor; the high 16 bits feed ItemInfo lookups.
     */
    private int selectedCode;
    /**
     * Both fields stay -1 until an item is confirmed, and open() resets them to -1.
     */
    public short selectedSlot;
    public int chosenIndex;
    private String[] messages;

    public ItemListPanel() {
        // Vertical offset that centres small-font text in a 22-pixel row; a font height of 14
        // gives 4, and fonts of 22 or taller get 0.
        this.textY = 22 > Fonts.smallFontHeight ? (22 - Fonts.smallFontHeight) / 2 : 0;
        this.panelState = 0;
        this.scrollX = 152;
        this.cursor = 0;
        this.scrollTop = 0;
        this.visibleRows = 5;
        this.selectedSlot = -1;
        this.chosenIndex = -1;
        this.messages = new String[]{"\u7a7a\u5217\u8868,\u65e0\u53ef\u7528\u7269\u54c1", "\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528"};
    }

    public final void open() {
        this.cursor = 0;
        this.scrollTop = 0;
        this.itemCount = Inventory.getList((byte)5).size();
        // Entry 0 is read only when the list is not empty. An empty list leaves selectedCode
        // unchanged and the marquee width at 0.
        this.selectedNameWidth = this.itemCount > 0 ? Fonts.smallFont.stringWidth(ItemInfo.getDescription((this.selectedCode = Inventory.getPackedSlot((byte)5, 0)) >>> 16)) : 0;
        this.selectedSlot = -1;
        this.chosenIndex = -1;
        this.visible = true;
    }

    public final void onKey(int keyCode) {
        // Swallows exactly one key after the hint was raised, so the key that dismisses the hint
        // does nothing else.
        if (this.skipKey) {
            this.skipKey = false;
            return;
        }
        if (keyCode == GameConfig.softRightKey) {
            this.visible = false;
            return;
        }
        // Up moves the cursor first and scrolls only from the top row; for example, cursor 0 with
        // scrollTop 3 becomes scrollTop 2.
        if (GameConfig.upKey == keyCode || Canvas.KEY_NUM2 == keyCode) {
            if (this.cursor > 0) {
                --this.cursor;
            } else if (this.scrollTop > 0) {
                --this.scrollTop;
            }
            // Refreshes the selection after every move so the marquee shows the new entry's text;
            // it is skipped for an empty list.
            if (this.itemCount > 0) {
                this.selectedCode = Inventory.getPackedSlot((byte)5, this.cursor + this.scrollTop);
                this.selectedNameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(this.selectedCode >>> 16));
            }
        } else if (GameConfig.downKey == keyCode || Canvas.KEY_NUM8 == keyCode) {
            // Down example with visibleRows 5 and itemCount 8: the cursor goes to 4, then
            // scrollTop rises until scrollTop + cursor reaches 7. With itemCount 3, the cursor
            // stops at 2.
            if (this.cursor < this.visibleRows - 1) {
                if (this.cursor < this.itemCount - 1) {
                    ++this.cursor;
                }
            } else if (this.scrollTop + this.cursor < this.itemCount - 1) {
                ++this.scrollTop;
            }
            if (this.itemCount > 0) {
                this.selectedCode = Inventory.getPackedSlot((byte)5, this.cursor + this.scrollTop);
                this.selectedNameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(this.selectedCode >>> 16));
            }
        } else if (GameConfig.softRightKey != keyCode && (GameConfig.fireKey == keyCode || Canvas.KEY_NUM5 == keyCode || GameConfig.softLeftKey == keyCode)) {
            if (this.itemCount < 1) {
                return;
            }
            // Cleared first so that only types 2 and 6 leave the flag set.
            Battle.useItemFlag = false;
            ItemEntry item = Inventory.getSlot((byte)5, this.cursor + this.scrollTop);
            switch (ItemInfo.getType(this.selectedCode >>> 16)) {
                // Type 0 records nothing; it raises the hint and clears any earlier choice.
                case 0: {
                    // item cannot be used: show the hint
                    this.skipKey = true;
                    this.panelState = 0;
                    this.selectedSlot = -1;
                    this.chosenIndex = -1;
                    break;
                }
                // Types 2 and 6 set the flag and then fall through into default, so they are
                // recorded like any other usable type.
                case 2: 
                case 6: {
                    Battle.useItemFlag = true;
                }
                default: {
                    this.selectedSlot = item.id;
                    // Absolute list index, unlike cursor, which is relative to the window.
                    this.chosenIndex = this.cursor + this.scrollTop;
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        ItemListPanel.drawFrame(graphics, this.panelX, 82);
        this.drawItems(graphics, this.panelX + 6, 88);
        this.drawHint(graphics);
        ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte)1, this.panelX + 4, 152 + this.panelX - 4, 244);
    }

    private static void drawFrame(Graphics graphics, int x, int y) {
        UiRenderer.drawFrame(graphics, x, y, 152, 166);
    }

    private void drawItems(Graphics graphics, int x, int y) {
        graphics.setFont(Fonts.smallFont);
        graphics.setColor(UiRenderer.textFrame);
        if (this.itemCount > 0) {
            int color;
            for (int i = 0; i < this.visibleRows; ++i) {
                if (i + this.scrollTop >= this.itemCount) continue;
                // Same as i == cursor. The highlight is two 11-pixel bands that together fill the
                // 22-pixel row.
                if (i + this.scrollTop == this.cursor + this.scrollTop) {
                    graphics.setColor(UiRenderer.focusTop);
                    graphics.fillRect(x, y + 22 * this.cursor, 140, 11);
                    graphics.setColor(UiRenderer.focusBottom);
                    graphics.fillRect(x, y + 22 * this.cursor + 11, 140, 11);
                    color = UiRenderer.textFocus;
                } else {
                    color = UiRenderer.textFrame;
                }
                graphics.setColor(color);
                // high 16 bits: item id, low 16 bits: count
                int packed = Inventory.getPackedSlot((byte)5, i + this.scrollTop);
                graphics.drawString(ItemInfo.getName(packed >>> 16), x + 3, y + 22 * i + this.textY, 20);
                // Anchor 24 (TOP|RIGHT) right-aligns the count 3 pixels inside the 140-pixel row.
                graphics.drawString(" x " + (packed & 65535), x + 140 - 3, y + 22 * i + this.textY, 24);
            }
            // Moves the description 2 pixels left per paint until it has passed its own width,
            // then restarts at 152. A 60-pixel text resets after about 106 paints.
            this.scrollX = this.scrollX > -this.selectedNameWidth ? this.scrollX - 2 : 152;
            // Clips to the list column so the moving text stays inside it. Y 214 lies below the
            // last row, which ends at 88 + 5 × 22 = 198.
            graphics.setClip(x, y, 140, 166);
            graphics.drawString(ItemInfo.getDescription(this.selectedCode >>> 16), x + this.scrollX, 214, 20);
        } else {
            graphics.drawString(this.messages[0], x + 6 + 3, this.textY - 2 + y + 22, 20);
        }
        // Restores the full-screen clip narrowed above, so later drawing in paint is not cut off.
        BaseScene.setClipToScreen(graphics);
    }

    private void drawHint(Graphics graphics) {
        if (this.skipKey) {
            graphics.setColor(4473924);
            // Box across the panel width at mid-screen, one row tall; the text below is centred on
            // it with anchor 17 (TOP|HCENTER).
            graphics.fillRect(this.panelX, GameConfig.screenHeight / 2, 152, 22);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(this.panelX + 1, GameConfig.screenHeight / 2 + 1, 149, 19);
            switch (this.panelState) {
                case 0: {
                    graphics.drawString(this.messages[1], GameConfig.centerX, GameConfig.centerY + this.textY - 2, 17);
                    break;
                }
            }
        }
    }
}
