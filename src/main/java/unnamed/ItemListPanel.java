package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemListPanel {
    public boolean visible = false;
    private boolean skipKey = false;
    private int selectedNameWidth;
    private final int panelX = (GameConfig.screenWidth - 152) / 2;
    private final int textY;
    private byte panelState;
    private int scrollX;
    private int itemCount = 0;
    private int cursor;
    private int scrollTop;
    private int visibleRows;
    private int selectedCode;
    public short selectedSlot;
    public int chosenIndex;
    private String[] messages;

    public ItemListPanel() {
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
        ItemListPanel itemListPanel = this;
        int n = this.itemCount > 0 ? Fonts.smallFont.stringWidth(ItemInfo.getDescription((this.selectedCode = Inventory.getPackedSlot((byte)5, 0)) >>> 16)) : 0;
        itemListPanel.selectedNameWidth = n;
        this.selectedSlot = -1;
        this.chosenIndex = -1;
        this.visible = true;
    }

    public final void onKey(int n) {
        if (this.skipKey) {
            this.skipKey = false;
            return;
        }
        if (n == GameConfig.softRightKey) {
            this.visible = false;
            return;
        }
        if (GameConfig.upKey == n || Canvas.KEY_NUM2 == n) {
            if (this.cursor > 0) {
                --this.cursor;
            } else if (this.scrollTop > 0) {
                --this.scrollTop;
            }
            if (this.itemCount > 0) {
                this.selectedCode = Inventory.getPackedSlot((byte)5, this.cursor + this.scrollTop);
                this.selectedNameWidth = Fonts.smallFont.stringWidth(ItemInfo.getDescription(this.selectedCode >>> 16));
            }
        } else if (GameConfig.downKey == n || Canvas.KEY_NUM8 == n) {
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
        } else if (GameConfig.softRightKey != n && (GameConfig.fireKey == n || Canvas.KEY_NUM5 == n || GameConfig.softLeftKey == n)) {
            if (this.itemCount < 1) {
                return;
            }
            Battle.useItemFlag = false;
            ItemEntry item = (ItemInfo) Inventory.getSlot((byte)5, this.cursor + this.scrollTop);
            switch (ItemInfo.getType(this.selectedCode >>> 16)) {
                case 0: {
                    // item cannot be used: show the hint
                    this.skipKey = true;
                    this.panelState = 0;
                    this.selectedSlot = -1;
                    this.chosenIndex = -1;
                    break;
                }
                case 2: 
                case 6: {
                    Battle.useItemFlag = true;
                }
                default: {
                    this.selectedSlot = item.id;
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

    private static void drawFrame(Graphics graphics, int n, int n2) {
        UiRenderer.drawFrame(graphics, n, n2, 152, 166);
    }

    private void drawItems(Graphics graphics, int n, int n2) {
        graphics.setFont(Fonts.smallFont);
        graphics.setColor(UiRenderer.textFrame);
        if (this.itemCount > 0) {
            int n3 = 0;
            int n4;
            for (int i = 0; i < this.visibleRows; ++i) {
                if (i + this.scrollTop >= this.itemCount) continue;
                if (i + this.scrollTop == this.cursor + this.scrollTop) {
                    graphics.setColor(UiRenderer.focusTop);
                    graphics.fillRect(n, n2 + 22 * this.cursor, 140, 11);
                    graphics.setColor(UiRenderer.focusBottom);
                    graphics.fillRect(n, n2 + 22 * this.cursor + 11, 140, 11);
                    n4 = UiRenderer.textFocus;
                } else {
                    n4 = UiRenderer.textFrame;
                }
                graphics.setColor(n4);
                // high 16 bits: item id, low 16 bits: count
                int n5 = Inventory.getPackedSlot((byte)5, i + this.scrollTop);
                graphics.drawString(ItemInfo.getName(n5 >>> 16), n + 3, n2 + 22 * i + this.textY, 20);
                graphics.drawString(" x " + (n5 & 65535), n + 140 - 3, n2 + 22 * i + this.textY, 24);
            }
            ItemListPanel itemListPanel = this;
            int n6 = this.scrollX > -this.selectedNameWidth ? this.scrollX - 2 : 152;
            itemListPanel.scrollX = n6;
            graphics.setClip(n, n2, 140, 166);
            graphics.drawString(ItemInfo.getDescription(this.selectedCode >>> 16), n + this.scrollX, 214, 20);
        } else {
            graphics.drawString(this.messages[0], n + 6 + 3, this.textY - 2 + n2 + 22, 20);
        }
        BaseScene.setClipToScreen(graphics);
    }

    private void drawHint(Graphics graphics) {
        if (this.skipKey) {
            graphics.setColor(4473924);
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
