/*
 * Runs the in-game party menu as a singleton scene with six tabs picked by state: status,
 * equipment, items, a sub-screen handled by MartialTrainingScreen, quests and options. keyPressed
 * sends each key to the current tab's handler, and paint draws the frame, the tab strip, the
 * current tab and the message box, in that order. Each handler is a small state machine on mode.
 * In mode 0 left and right move between tabs through nextState or previousState, which reset the
 * new tab's fields via enterState. The list fields (itemIndex, scrollTop, scrollOffset, itemCount
 * and the scrollbar values) are shared by the equipment, item and quest lists, so every tab resets
 * them when it is entered. enter must run before paint, because it builds members, which every
 * portrait and stat panel reads through selectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen extends BaseScene {
	/**
	 * Created on the first getInstance call and reused after that, so tab state survives between
	 * openings except for what enter resets.
	 */
	private static InventoryScreen instance;
	/**
	 * Holds the screen offset; every coordinate in this class is relative to
	 * layout.offsetX/offsetY inside the 176 by 204 panel.
	 */
	private static ScreenOffset layout;
	/**
	 * Receives paint calls in tab 3 and, once that tab leaves mode 0, every key as well.
	 */
	private static MartialTrainingScreen subMenu;
	/**
	 * Current tab, 0 to 5; paintHeader also multiplies it by the segment width to pick which part
	 * of the highlighted tab strip shows.
	 */
	private byte state;
	/**
	 * A packed copy of the actors flagged present, in TeamData order; it is rebuilt on enter and
	 * set to null by leave.
	 */
	public EPlayer[] members;
	/**
	 * Index into members for the member being shown or targeted; every left/right handler wraps it
	 * at both ends.
	 */
	public byte selectedIndex;
	/**
	 * Sub-state of the current tab; 0 means the tab strip has focus, where left/right switch tabs
	 * and soft right closes the menu.
	 */
	public byte mode = 0;
	/**
	 * Pixel offset that pushes the portrait arrows outward; a member change sets it to 2 and
	 * keyReleased sets it back to 0, so the arrows jump only while the key is held.
	 */
	public int frame = 0;
	/**
	 * Equipment slot 0..4 on the equipment tab and item category 0..5 on the item tab; category 5
	 * items are looked up in ItemInfo, all others in ItemTable.
	 */
	private byte category = 0;
	/**
	 * Picks the equipment popup: 0 for an occupied slot (two buttons, replace or remove) and 1 for
	 * an empty slot (one equip button).
	 */
	private byte subMode = 0;
	/**
	 * Focused button in the occupied-slot popup, clamped to 0 or 1; 0 opens the candidate list and
	 * 1 unequips.
	 */
	private byte cursor = 0;
	/**
	 * Selected entry, always kept equal to scrollTop + scrollOffset by the scroll handlers.
	 */
	private int itemIndex;
	/**
	 * Row of the cursor inside the two-row window, 0 or 1.
	 */
	private int scrollTop;
	/**
	 * Index of the first entry shown in the two-row window.
	 */
	private int scrollOffset;
	/**
	 * Length of the list being scrolled, read when the list is opened; the scroll bounds and the
	 * scrollbar arithmetic depend on it.
	 */
	private int itemCount;
	/**
	 * Cached preview values: paintEquipCompare fills all four, paintUseEffect reuses the primary
	 * pair, and resetPreview zeroes them.
	 */
	private int curPrimary;
	private int newPrimary;
	private int curSecondary;
	private int newSecondary;
	/**
	 * Scrollbar track length; it is set to 150 whenever a list opens.
	 */
	private int listHeight;
	/**
	 * Scrollbar thumb height, 150 divided by max(1, itemCount / 2).
	 */
	private int rowHeight;
	/**
	 * Thumb offset from the top of the list, recomputed on each up or down.
	 */
	private int scrollPixel;
	/**
	 * Six category labels indexed by category; only the focused entry's label is drawn, in
	 * paintCategoryMenu.
	 */
	private final String[] categoryNames = { "\u6b66\u5668", "\u5e3d\u5b50", "\u8863\u670d", "\u978b", "\u6cd5\u5b9d", "\u7269\u54c1" };
	/**
	 * Selects the first button label of the item action popup: 0 (any equipment category) shows
	 * actionLabels[1], 1 (category 5) shows actionLabels[0].
	 */
	private byte actionIndex = 0;
	/**
	 * Focused button of the item action popup, 0 or 1; mode 4 reads it again to choose between
	 * picking a target member (0) and picking a discard quantity (1).
	 */
	private byte buttonIndex = 0;
	/**
	 * By use: 0 and 1 label the first action button, 2 the second, 3 heads the confirm popup and 4
	 * the quantity popup.
	 */
	private final String[] actionLabels = { "\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03", "\u786e\u5b9a\u4e22\u5f03?", "\u4e22\u5f03\u6570\u91cf?" };
	/**
	 * Discard count chosen in mode 4, wrapping within 1..maxQuantity.
	 */
	private int quantity = 1;
	/**
	 * Stack size of the selected entry, taken from the low 16 bits of its packed slot when discard
	 * is chosen.
	 */
	private int maxQuantity = 0;
	/**
	 * Paint-count delay before the equipment description marquee draws; every selection change
	 * resets it to 0.
	 */
	private byte marqueeDelay = 0;
	/**
	 * Focused options row: 0 sound, 1 help list, 2 quit.
	 */
	private byte optionIndex = 0;
	/**
	 * By use: 0 titles the sound row and its dialog, 6 the second row and 1 the third; 2 and 3
	 * show the pending sound setting; 4 and 5 title and prompt the quit dialog.
	 */
	private String[] optionLabels = {
		"\u97f3\u6548\u5f00\u5173", "\u9000\u51fa\u6e38\u620f", "\u6253\u5f00", "\u5173\u95ed", "\u786e\u5b9a\u9000\u51fa", "\u662f\u5426\u786e\u5b9a", "\u5e2e\u52a9",
	};
	/**
	 * Arrow shift in the sound dialog, recomputed on every paint from the global frame counter.
	 */
	private byte blinkOffset = 0;
	/**
	 * Pending sound setting; toggling changes only this field, and it is copied to
	 * MusicPlayer.paused only when the dialog is confirmed.
	 */
	private boolean musicPaused = MusicPlayer.paused;
	/**
	 * HP and MP of the shown member, capped at 9999 by paintStats on each paint so that at most
	 * four digits are drawn.
	 */
	public int shownHp;
	public int shownMaxHp;
	public int shownMp;
	public int shownMaxMp;
	// cached comparison key: member in the top bits, equipment slot in the high byte, item id in the low byte
	private short lastKey = -1;

	private InventoryScreen() {
	}

	/**
	 * Lazily builds the singleton and registers it with MartialTrainingScreen so that the tab 3
	 * sub-screen can reach this menu; layout and subMenu are static and set only on this first
	 * call.
	 */
	public static InventoryScreen getInstance() {
		if (instance == null) {
			layout = ScreenOffset.getInstance();
			instance = new InventoryScreen();
			subMenu = MartialTrainingScreen.getInstance();
			MartialTrainingScreen.setInventoryScreen(instance);
		}
		return instance;
	}

	/**
	 * Steps to the next tab, wrapping from 5 to 0 (the same as (state + 1) % 6), then resets that
	 * tab so no cursor or list position carries over from the old one.
	 */
	private void nextState() {
		switch (state) {
			case 0:
				state = 1;
				break;
			case 1:
				state = 2;
				break;
			case 2:
				state = 3;
				break;
			case 3:
				state = 4;
				break;
			case 4:
				state = 5;
				break;
			case 5:
				state = 0;
				break;
		}
		enterState(state);
	}

	/**
	 * Steps to the previous tab, wrapping from 0 to 5, then resets the tab that is now shown.
	 */
	private void previousState() {
		switch (state) {
			case 0:
				state = 5;
				break;
			case 1:
				state = 0;
				break;
			case 2:
				state = 1;
				break;
			case 3:
				state = 2;
				break;
			case 4:
				state = 3;
				break;
			case 5:
				state = 4;
				break;
		}
		enterState(state);
	}

	/**
	 * Soft right in mode 0 closes the menu first, but the key still reaches the tab handler below;
	 * the mode-0 branches in this class do not act on soft right, except that the equipment and
	 * item handlers use any key to dismiss a visible message box.
	 */
	public final void keyPressed(int key) {
		if (key == GameConfig.softRightKey && mode == 0) {
			close();
		}
		switch (state) {
			case 0:
				handleStatusKey(key);
				return;
			case 1:
				handleEquipKey(key);
				return;
			case 2:
				handleListKey(key);
				return;
			case 3:
				// Tab 3 handles only its mode 0 here, so that the tab strip behaves as on every
				// other tab; in any other mode every key goes to the sub-screen.
				switch (mode) {
					case 0:
						if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
							previousState();
						} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
							nextState();
						} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8
								|| key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
								|| key == GameConfig.softLeftKey) {
							mode = 1;
						}
						return;
					default:
						subMenu.handleKey(key);
						return;
				}
			case 4:
				handleQuestKey(key);
				return;
			case 5:
				handleOptionsKey(key);
				break;
		}
	}

	/**
	 * Releasing a key undoes the arrow shift on tabs 0 to 2 and lets the sub-screen reset its own
	 * status on tab 3; tabs 4 and 5 ignore releases.
	 */
	public final void keyReleased(int key) {
		switch (state) {
			case 0:
				resetFrame();
				break;
			case 1:
				resetTimer();
				break;
			case 2:
				resetSelection();
				break;
			case 3:
				MartialTrainingScreen.resetStatus();
				break;
		}
	}

	/**
	 * Touch input is ignored; the menu is driven by keys only.
	 */
	public final void pointerPressed(int x, int y) {
	}

	/**
	 * Draw order sets the layers: panel frame, tab strip, tab body, and the message box last so it
	 * covers everything.
	 */
	public final void paint(Graphics graphics) {
		UiRenderer.drawFrame(graphics, layout.offsetX, layout.offsetY, 176, 204);
		paintHeader(graphics);
		switch (state) {
			case 0:
				paintStatusTab(graphics);
				break;
			case 1:
				paintEquipTab(graphics);
				break;
			case 2:
				paintItemTab(graphics);
				break;
			case 3:
				subMenu.paint(graphics);
				break;
			case 4:
				paintQuestTab(graphics);
				break;
			case 5:
				paintOptionsTab(graphics);
				break;
		}
		Game.messageBox.draw(graphics);
	}

	/**
	 * Nothing advances per tick; the animations here are driven from paint, using
	 * GameCanvas.frameCounter and marqueeDelay.
	 */
	public final void tick() {
	}

	/**
	 * Rebuilds the party list, forces the status tab, then resets it, so the menu always opens on
	 * the status tab with the first member.
	 */
	public final void enter() {
		handleAction(0);
		enterState(state);
	}

	/**
	 * Frees the menu graphics and drops the party list; the next enter reloads both.
	 */
	public final void leave() {
		GameResources.releaseGameMenuRes();
		members = null;
	}

	/**
	 * The key argument is not read. Loads the menu graphics, selects tab 0, and packs the actors
	 * flagged present into members with no gaps. Example: present {true, false, true} with
	 * activeCount 2 gives members {actors[0], actors[2]}. activeCount must equal the number of
	 * true flags, or the array is sized wrongly.
	 */
	public final void handleAction(int key) {
		GameResources.loadGameMenuRes();
		state = 0;
		members = new EPlayer[TeamData.activeCount];

		byte index = 0;
		for (byte i = 0; i < TeamData.actors.length; i++) {
			if (TeamData.present[i]) {
				members[index] = TeamData.actors[i];
				index++;
			}
		}
	}

	/**
	 * Runs the reset for the tab being entered; tab 3 instead asks the sub-screen to load.
	 */
	private void enterState(byte kind) {
		switch (kind) {
			case 0:
				resetStatusTab();
				return;
			case 1:
				resetEquipTab();
				return;
			case 2:
				resetItemTab();
				return;
			case 3:
				subMenu.load();
				return;
			case 4:
				resetQuestTab();
				return;
			case 5:
				resetOptionsTab();
				break;
		}
	}

	/**
	 * Leaves the status tab focused on the tab strip and showing the first member.
	 */
	private void resetStatusTab() {
		frame = 0;
		mode = 0;
		selectedIndex = 0;
	}

	/**
	 * The layout is a portrait at the top left, level/HP/MP beside it and attributes below. Mode 0
	 * shows both soft-key labels; mode 1 adds the member arrows and shows only the back label.
	 */
	private void paintStatusTab(Graphics graphics) {
		paintPortrait(graphics);
		paintStats(graphics, layout.offsetX + 74, layout.offsetY + 30, 73);
		paintAttributes(graphics, layout.offsetX + 13, layout.offsetY + 105, 150, 74);
		switch (mode) {
			case 0:
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 1:
				paintArrows(graphics, layout.offsetX + 13, layout.offsetY + 30, frame);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
		}
		TeamData.drawMoney(graphics, layout.offsetX + 176 - 57, layout.offsetY + 204 - 6);
	}

	/**
	 * Mode 0 switches tabs or enters member browsing; mode 1 cycles through members until soft
	 * right returns to the tab strip.
	 */
	private void handleStatusKey(int key) {
		switch (mode) {
			case 0:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					previousState();
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					nextState();
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8
						|| key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
						|| key == GameConfig.softLeftKey) {
					mode = 1;
				}
				return;
			case 1:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					// Pre-decrement, then wrap: from 0 the value becomes -1, which fails the test,
					// so the selection jumps to the last member.
					selectedIndex = --selectedIndex > -1 ? selectedIndex : (byte) (members.length - 1);
					frame = 2;
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					// Pre-increment, then wrap: with 3 members, 2 becomes 3, which is not below 3,
					// so the selection returns to 0.
					selectedIndex = ++selectedIndex < members.length ? selectedIndex : (byte) 0;
					frame = 2;
				} else if (key == GameConfig.softRightKey) {
					mode = 0;
				}
				return;
		}
	}

	private void resetFrame() {
		frame = 0;
	}

	/**
	 * Resets every cursor the equipment tab uses and clears the cached preview so stats for an
	 * earlier member or item are not shown.
	 */
	private void resetEquipTab() {
		frame = 0;
		mode = 0;
		selectedIndex = 0;
		itemIndex = 0;
		scrollTop = 0;
		scrollOffset = 0;
		itemCount = 0;
		category = 0;
		subMode = 0;
		cursor = 0;
		resetPreview();
	}

	/**
	 * The panels depend on mode; both soft-key labels are always drawn on this tab.
	 */
	private void paintEquipTab(Graphics graphics) {
		paintPanels(graphics);
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
	}

	/**
	 * Modes: 0 tab strip, 1 choosing member and slot, 2 replace/remove popup, 3 candidate list.
	 * While a message box is visible, a key press only dismisses it and does nothing else.
	 */
	private void handleEquipKey(int key) {
		if (Game.messageBox.visible) {
			Game.messageBox.setVisible(false);
			return;
		}
		switch (mode) {
			case 0:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					previousState();
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					nextState();
				} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.downKey || key == Canvas.KEY_NUM8
						|| key == GameConfig.softLeftKey) {
					mode = 1;
				}
				return;
			case 1:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					selectedIndex = --selectedIndex > -1 ? selectedIndex : (byte) (members.length - 1);
					resetCursor();
					frame = 2;
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					selectedIndex = ++selectedIndex < members.length ? selectedIndex : (byte) 0;
					resetCursor();
					frame = 2;
				} else if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					// Only the five equipment slots 0..4 are reachable here; category 5 exists
					// only on the item tab.
					category = --category < 0 ? (byte) 4 : category;
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					category = ++category > 4 ? (byte) 0 : category;
				} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					// A negative id means the slot is empty, so the popup is skipped and the
					// candidate list opens directly with subMode 1.
					if (members[selectedIndex].equipment[category] < 0) {
						subMode = 1;
						// No stored item fits this slot: a message appears and the cursor stays on
						// the slot.
						if (Inventory.getList(category).size() == 0) {
							Game.messageBox.addLine("  \u65e0\u53ef\u7528\u88c5\u5907  ");
							Game.messageBox.setVisible(true);
							mode = 1;
							return;
						}
						mode = 3;
						itemCount = Inventory.getList(category).size();
						// Thumb height comes from half the list length, floored at 1. Example: 7
						// entries give divisor 3 and a 50 px thumb; 1 entry gives divisor 1 and a
						// 150 px thumb filling the track.
						int divisor = itemCount / 2 > 0 ? itemCount / 2 : 1;
						listHeight = 150;
						rowHeight = listHeight / divisor;
						scrollPixel = 0;
						scrollTop = 0;
						scrollOffset = 0;
						itemIndex = 0;
						return;
					}
					// An occupied slot opens the two-button popup with the cursor on replace.
					mode = 2;
					subMode = 0;
				} else if (key == GameConfig.softRightKey) {
					mode = 0;
				}
				return;
			case 2:
				// The popup cursor moves only between 0 and 1 and does not wrap.
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					switch (subMode) {
						case 0:
							if (cursor > 0) {
								cursor--;
							}
							return;
					}
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					switch (subMode) {
						case 0:
							if (cursor < 1) {
								cursor++;
							}
							return;
					}
				} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					// Replace runs the same list setup as for an empty slot, including the
					// empty-list message.
					switch (subMode) {
						case 0:
							switch (cursor) {
								case 0:
									if (Inventory.getList(category).size() == 0) {
										Game.messageBox.addLine("  \u65e0\u53ef\u7528\u88c5\u5907  ");
										Game.messageBox.setVisible(true);
										mode = 1;
										return;
									}
									mode = 3;
									itemCount = Inventory.getList(category).size();
									int divisor = itemCount / 2 > 0 ? itemCount / 2 : 1;
									listHeight = 150;
									rowHeight = listHeight / divisor;
									scrollPixel = 0;
									scrollTop = 0;
									scrollOffset = 0;
									itemIndex = 0;
									return;
								case 1:
									// Unequip returns the item to the inventory, clears the slot
									// in both the worn and preview arrays so later comparisons
									// start empty, and re-applies the member's current level as
									// equipItem does after any change.
									Inventory.addItem((int) category, (int) members[selectedIndex].equipment[category], 1);
									members[selectedIndex].equipment[category] = -1;
									members[selectedIndex].equipmentPreview[category] = -1;
									members[selectedIndex].setLevel((int) members[selectedIndex].level);
									Game.messageBox.addLine("  \u5378\u8f7d\u6210\u529f  ");
									Game.messageBox.setVisible(true);
									mode = 1;
									cursor = 0;
									return;
							}
							return;
					}
				} else if (key == GameConfig.softRightKey) {
					mode = 1;
				}
				return;
			case 3:
				// The list shows two rows. Up first moves the cursor to the top row, and only then
				// scrolls the window back.
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					if (scrollTop > 0) {
						scrollTop--;
					} else if (scrollOffset > 0) {
						scrollOffset--;
					}
					itemIndex = scrollTop + scrollOffset;
					if (itemIndex == 0) {
						scrollPixel = 0;
					} else {
						// Integer division happens before the multiply. Example: 4 entries give a
						// 75 px thumb, (150 - 75) / 3 = 25, so index 1 puts the thumb at 25 px and
						// index 2 at 50 px.
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					// Down first moves the cursor to the second row, then scrolls until the window
					// shows the last entry. Example with 4 entries: indexes 1, 2, 3, then the
					// cursor stays at 3.
					if (scrollTop < 1) {
						// With a single entry the cursor cannot move to the empty second row.
						if (scrollTop < itemCount - 1) {
							scrollTop++;
						}
					} else if (scrollOffset < itemCount - 2) {
						scrollOffset++;
					}
					itemIndex = scrollTop + scrollOffset;
					// The last entry pins the thumb to the bottom, absorbing the rounding loss.
					// With 1 entry this branch is always taken on down, and up stays at index 0,
					// so the divide by itemCount - 1 is never reached with zero.
					if (itemIndex == itemCount - 1) {
						scrollPixel = listHeight - rowHeight;
					} else {
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
				} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					// Equips the highlighted candidate on the member being shown.
					equipItem(category, itemIndex);
				} else if (key == GameConfig.softRightKey) {
					mode = 1;
				}
				return;
		}
	}

	private void resetTimer() {
		frame = 0;
	}

	/**
	 * Clears the slot cursor and list position after a member change or a successful equip,
	 * returning the cursor to slot 0.
	 */
	private void resetCursor() {
		itemIndex = 0;
		scrollTop = 0;
		scrollOffset = 0;
		itemCount = 0;
		cursor = 0;
		subMode = 0;
		category = 0;
	}

	/**
	 * Resets the item tab to the tab strip, the first category and a quantity of 1, and clears the
	 * preview cache used by the target picker.
	 */
	private void resetItemTab() {
		frame = 0;
		mode = 0;
		selectedIndex = 0;
		category = 0;
		actionIndex = 0;
		buttonIndex = 0;
		itemIndex = 0;
		scrollTop = 0;
		scrollOffset = 0;
		itemCount = 0;
		quantity = 1;
		maxQuantity = 0;
		resetPreview();
	}

	/**
	 * Used when backing out of an item list to the category menu; the next list opening sets its
	 * own count and scrollbar.
	 */
	private void resetSub() {
		itemIndex = 0;
		scrollTop = 0;
		scrollOffset = 0;
		selectedIndex = 0;
	}

	/**
	 * Moves the selection back to the first entry after the list changed, reloads that entry's
	 * description, and re-reads the count because a use or discard may have shortened the list.
	 */
	private void refreshDetail() {
		buttonIndex = 0;
		itemIndex = 0;
		scrollTop = 0;
		scrollOffset = 0;
		selectedIndex = 0;
		// packed slot: item id in the high 16 bits, count in the low 16 bits
		switch (category) {
			case 5: {
				// Consumables get wrapped text inside the description frame; equipment gets a
				// marquee across the bottom strip, which paintItemInfoBox draws. 16777215 is
				// 0xFFFFFF, white.
				String description = ItemInfo.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
				TextPanel.setText(description, 16777215, layout.offsetX + 42 + 8,
						layout.offsetY + 90 + 6, 112, 82, 4);
				break;
			}
			default: {
				String description = ItemTable.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
				TextPanel.setMarquee(description, 16777215, layout.offsetX + 4,
						layout.offsetY + 204 - 36, 168, 32);
				break;
			}
		}
		// Only the count is re-read here; rowHeight and scrollPixel keep the values from when the
		// list was opened.
		itemCount = Inventory.getList(category).size();
	}

	/**
	 * Leaves the target or quantity picker with the first button and first member focused, and
	 * forces the stat preview to be recomputed next time.
	 */
	private void resetActionMenu() {
		buttonIndex = 0;
		selectedIndex = 0;
		resetPreview();
	}

	/**
	 * Called after a discard is confirmed or cancelled, so the next discard starts at 1.
	 */
	private void resetQuantity() {
		quantity = 1;
		refreshDetail();
	}

	/**
	 * Modes: 0 placeholders and static icons, 1 category menu, 2 list, 3 list with action popup, 4
	 * target or quantity picker, 5 discard confirm. Each of these modes ends by drawing the back
	 * label.
	 */
	private void paintItemTab(Graphics graphics) {
		switch (mode) {
			case 0:
				paintRowFrames(graphics, layout.offsetX + 42, layout.offsetY + 30, 120, 26, 6);
				paintDescFrame(graphics, layout.offsetX + 42, layout.offsetY + 90, 120, 90);
				paintCategoryIcons(graphics, layout.offsetX + 13, layout.offsetY + 30, 20, 3);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 1:
				paintRowFrames(graphics, layout.offsetX + 42, layout.offsetY + 30, 120, 26, 6);
				paintDescFrame(graphics, layout.offsetX + 42, layout.offsetY + 90, 120, 90);
				paintCategoryMenu(graphics, layout.offsetX + 13, layout.offsetY + 30, 20, 20, 3);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 2:
				paintItemList(graphics);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 3:
				paintItemList(graphics);
				paintActionMenu(graphics);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 4:
				paintItemTarget(graphics);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 5:
				paintConfirm(graphics, layout.offsetX + 38, layout.offsetY + 56, 100, 91);
				break;
			default:
				return;
		}
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
	}

	/**
	 * Item tab key handler. A visible message box swallows the key, as on the equipment tab.
	 */
	private void handleListKey(int key) {
		if (Game.messageBox.visible) {
			Game.messageBox.setVisible(false);
			return;
		}
		switch (mode) {
			case 0:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					previousState();
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					nextState();
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8
						|| key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
						|| key == GameConfig.softLeftKey) {
					mode = 1;
				}
				return;
			case 1:
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					// Wraps across all six categories, including the consumable category 5.
					category = --category < 0 ? (byte) 5 : category;
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					category = ++category > 5 ? (byte) 0 : category;
				} else if (key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
						|| key == GameConfig.softLeftKey) {
					// An empty category shows a message and keeps the cursor in the category menu.
					if (Inventory.getList(category).size() == 0) {
						Game.messageBox.addLine(" \u65e0\u5f53\u524d\u79cd\u7c7b\u7269\u54c1 ");
						Game.messageBox.setVisible(true);
						return;
					}
					itemCount = Inventory.getList(category).size();
					int divisor = itemCount / 2 > 0 ? itemCount / 2 : 1;
					listHeight = 150;
					rowHeight = listHeight / divisor;
					scrollPixel = 0;
					scrollTop = 0;
					scrollOffset = 0;
					itemIndex = 0;
					// A new list restarts the marquee delay so that the first description does not
					// scroll at once.
					marqueeDelay = 0;
					mode = 2;
					switch (category) {
						case 5: {
							String description = ItemInfo.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setText(description, 16777215, layout.offsetX + 42 + 8,
									layout.offsetY + 90 + 6, 112, 80, 4);
							return;
						}
						default: {
							String description = ItemTable.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setMarquee(description, 16777215, layout.offsetX + 4,
									layout.offsetY + 204 - 36, 168, 32);
							return;
						}
					}
				} else if (key == GameConfig.softRightKey) {
					mode = 0;
				}
				return;
			case 2:
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					// Same two-row scrolling and thumb arithmetic as the equipment candidate list;
					// after it, the description of the new entry is reloaded.
					if (scrollTop > 0) {
						scrollTop--;
					} else if (scrollOffset > 0) {
						scrollOffset--;
					}
					itemIndex = scrollTop + scrollOffset;
					if (itemIndex == 0) {
						scrollPixel = 0;
					} else {
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
					marqueeDelay = 0;
					switch (category) {
						case 5: {
							String description = ItemInfo.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setText(description, 16777215, layout.offsetX + 42 + 8,
									layout.offsetY + 90 + 6, 112, 82, 4);
							return;
						}
						default: {
							String description = ItemTable.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setMarquee(description, 16777215, layout.offsetX + 4,
									layout.offsetY + 204 - 36, 168, 32);
							return;
						}
					}
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					// Down mirrors the equipment list: the cursor drops to row 1, then the window
					// scrolls until the last entry is shown.
					if (scrollTop < 1) {
						if (scrollTop < itemCount - 1) {
							scrollTop++;
						}
					} else if (scrollOffset < itemCount - 2) {
						scrollOffset++;
					}
					itemIndex = scrollTop + scrollOffset;
					if (itemIndex == itemCount - 1) {
						scrollPixel = listHeight - rowHeight;
					} else {
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
					marqueeDelay = 0;
					switch (category) {
						case 5: {
							String description = ItemInfo.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setText(description, 16777215, layout.offsetX + 42 + 8,
									layout.offsetY + 90 + 6, 112, 82, 4);
							return;
						}
						default: {
							String description = ItemTable.getDescription(Inventory.getPackedSlot(category, itemIndex) >>> 16);
							TextPanel.setMarquee(description, 16777215, layout.offsetX + 4,
									layout.offsetY + 204 - 36, 168, 32);
							return;
						}
					}
				} else if (key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
						|| key == GameConfig.softLeftKey) {
					// Opens the action popup with the first button focused; actionIndex only
					// changes that button's label, not what it does.
					mode = 3;
					switch (category) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							actionIndex = 0;
							return;
						case 5:
							actionIndex = 1;
							return;
					}
				} else if (key == GameConfig.softRightKey) {
					mode = 1;
					resetSub();
				}
				return;
			case 3:
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					if (buttonIndex > 0) {
						buttonIndex--;
					}
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					if (buttonIndex < 1) {
						buttonIndex++;
					}
				} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					switch (buttonIndex) {
						case 0:
							switch (category) {
								case 5:
									// Consumables of type below 1 are refused for both use and
									// discard, and the list regains focus.
									if (ItemInfo.getType(Inventory.getPackedSlot(category, itemIndex) >>> 16) < 1) {
										Game.messageBox.addLine(" \u7279\u6b8a\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528 ");
										Game.messageBox.setVisible(true);
										mode = 2;
										return;
									}
									break;
							}
							// The first button leads to the target picker; buttonIndex stays 0,
							// which is how mode 4 knows which picker to show.
							mode = 4;
							return;
						case 1:
							switch (category) {
								case 5:
									if (ItemInfo.getType(Inventory.getPackedSlot(category, itemIndex) >>> 16) < 1) {
										Game.messageBox.addLine(" \u7279\u6b8a\u7269\u54c1\u4e0d\u80fd\u4e22\u5f03 ");
										Game.messageBox.setVisible(true);
										mode = 2;
										return;
									}
									break;
							}
							mode = 4;
							quantity = 1;
							// Discard limit is the stack count in the low 16 bits. Example: packed
							// 0x00070003 is item 7 with 3 in the stack, so the limit is 3.
							maxQuantity = Inventory.getPackedSlot(category, itemIndex) & 0xffff;
							return;
					}
				} else if (key == GameConfig.softRightKey) {
					mode = 2;
					refreshDetail();
				}
				return;
			case 4:
				switch (buttonIndex) {
					case 0:
						if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
							selectedIndex = --selectedIndex > -1 ? selectedIndex : (byte) (members.length - 1);
							frame = 2;
						} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
							selectedIndex = ++selectedIndex < members.length ? selectedIndex : (byte) 0;
							frame = 2;
						} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
								|| key == GameConfig.softLeftKey) {
							// The chosen member receives the item: category 5 is consumed by
							// useItem, other categories are equipped by equipItem.
							switch (category) {
								case 5:
									useItem(itemIndex);
									return;
								default:
									equipItem(category, itemIndex);
									return;
							}
						} else if (key == GameConfig.softRightKey) {
							mode = 2;
							resetActionMenu();
						}
						return;
					case 1:
						if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
							// Quantity wraps at both ends. Example with a limit of 3: left from 1
							// gives 3, and right from 3 gives 1.
							if (quantity > 1) {
								quantity--;
							} else {
								quantity = maxQuantity;
							}
						} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
							if (quantity < maxQuantity) {
								quantity++;
							} else {
								quantity = 1;
							}
						} else if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
								|| key == GameConfig.softLeftKey) {
							mode = 5;
						} else if (key == GameConfig.softRightKey) {
							mode = 2;
							resetActionMenu();
						}
						return;
					default:
						return;
				}
			// Confirm removes the chosen quantity and shows a message; soft right cancels. Both
			// return to the list with the quantity reset, and any other key is ignored.
			case 5:
				if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					Inventory.removeAt(category, itemIndex, quantity);
					Game.messageBox.addLine("\u4e22\u5f03\u6210\u529f");
					Game.messageBox.setVisible(true);
				} else if (key != GameConfig.softRightKey) {
					return;
				}
				mode = 2;
				resetQuantity();
				return;
		}
	}

	private void resetSelection() {
		frame = 0;
	}

	/**
	 * Resets the quest list cursor and count; the scrollbar values are set when the list is
	 * entered.
	 */
	private void resetQuestTab() {
		mode = 0;
		scrollTop = 0;
		scrollOffset = 0;
		itemIndex = 0;
		itemCount = 0;
	}

	/**
	 * The details frame is always drawn. In mode 1 the list highlights the selection and TextPanel
	 * shows the text that handleQuestKey composed.
	 */
	private void paintQuestTab(Graphics graphics) {
		UiRenderer.drawInnerFrame(graphics, layout.offsetX + 13, layout.offsetY + 94, 150, 90);
		switch (mode) {
			case 0:
				paintQuestList(graphics, layout.offsetX + 13, layout.offsetY + 30, 150, 26, 6, false);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
				break;
			case 1:
				paintQuestList(graphics, layout.offsetX + 13, layout.offsetY + 30, 150, 26, 6, true);
				TextPanel.drawText(graphics);
				break;
			default:
				return;
		}
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
	}

	/**
	 * Mode 0 enters the list only if at least one quest exists. Each selection change rebuilds the
	 * panel text as the quest name and body followed by two labelled lines for the value and extra
	 * fields.
	 */
	private void handleQuestKey(int key) {
		switch (mode) {
			case 0:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					previousState();
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					nextState();
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8
						|| key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					// The list metrics are computed even when there are no quests; in that case
					// mode stays 0 and they are simply unused.
					itemCount = Inventory.getQuestList().size();
					int divisor = itemCount / 2 > 0 ? itemCount / 2 : 1;
					listHeight = 150;
					rowHeight = listHeight / divisor;
					scrollPixel = 0;
					scrollTop = 0;
					scrollOffset = 0;
					itemIndex = 0;
					if (itemCount > 0) {
						mode = 1;
						TextPanel.setText(
								new StringBuffer(String.valueOf(MissionData.getName(Inventory.questAt(itemIndex)))).append(":\n")
										.append(MissionData.getText(Inventory.questAt(itemIndex))).append("\n\u76f8\u5173\u9053\u5177:")
										.append(MissionData.getValue(Inventory.questAt(itemIndex))).append("\n\u4efb\u52a1\u5956\u52b1:")
										.append(MissionData.getExtra(Inventory.questAt(itemIndex))).toString(),
								UiRenderer.textNormal, layout.offsetX + 13 + 3, layout.offsetY + 94 + 3, 144, 84, 2);
					}
				}
				return;
			case 1:
				if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
					if (scrollTop > 0) {
						scrollTop--;
					} else if (scrollOffset > 0) {
						scrollOffset--;
					}
					itemIndex = scrollTop + scrollOffset;
					if (itemIndex == 0) {
						scrollPixel = 0;
					} else {
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
					TextPanel.setText(
							new StringBuffer(String.valueOf(MissionData.getName(Inventory.questAt(itemIndex)))).append(":\n")
									.append(MissionData.getText(Inventory.questAt(itemIndex))).append("\n\u76f8\u5173\u9053\u5177:")
									.append(MissionData.getValue(Inventory.questAt(itemIndex))).append("\n\u4efb\u52a1\u5956\u52b1:")
									.append(MissionData.getExtra(Inventory.questAt(itemIndex))).toString(),
							UiRenderer.textNormal, layout.offsetX + 13 + 3, layout.offsetY + 94 + 3, 144, 84, 2);
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
					if (scrollTop < 1) {
						if (scrollTop < itemCount - 1) {
							scrollTop++;
						}
					} else if (scrollOffset < itemCount - 2) {
						scrollOffset++;
					}
					itemIndex = scrollTop + scrollOffset;
					if (itemIndex == itemCount - 1) {
						scrollPixel = listHeight - rowHeight;
					} else {
						scrollPixel = (listHeight - rowHeight) / (itemCount - 1) * itemIndex;
					}
					TextPanel.setText(
							new StringBuffer(String.valueOf(MissionData.getName(Inventory.questAt(itemIndex)))).append(":\n")
									.append(MissionData.getText(Inventory.questAt(itemIndex))).append("\n\u76f8\u5173\u9053\u5177:")
									.append(MissionData.getValue(Inventory.questAt(itemIndex))).append("\n\u4efb\u52a1\u5956\u52b1:")
									.append(MissionData.getExtra(Inventory.questAt(itemIndex))).toString(),
							UiRenderer.textNormal, layout.offsetX + 13 + 3, layout.offsetY + 94 + 3, 144, 84, 2);
				} else if (key == GameConfig.softRightKey) {
					mode = 0;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Re-reads the live sound setting, so a toggle left unconfirmed on an earlier visit is
	 * discarded.
	 */
	private void resetOptionsTab() {
		mode = 0;
		optionIndex = 0;
		blinkOffset = 0;
		musicPaused = MusicPlayer.paused;
	}

	/**
	 * Three option rows sit 50 px apart, starting 30 px from the top; from mode 1 the focused row
	 * is highlighted. Mode 2 draws a dialog for that option on top.
	 */
	private void paintOptionsTab(Graphics graphics) {
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 4, layout.offsetX + 176 - 4, layout.offsetY + 204 - 4);
		int flag1 = 0;
		int flag2 = 0;
		int flag3 = 0;
		int color1 = UiRenderer.textNormal;
		int color2 = UiRenderer.textNormal;
		int color3 = UiRenderer.textNormal;
		if (mode > 0) {
			switch (optionIndex) {
				case 0:
					color1 = UiRenderer.textFocus;
					flag1 = 1;
					break;
				case 1:
					color2 = UiRenderer.textFocus;
					flag2 = 1;
					break;
				case 2:
					color3 = UiRenderer.textFocus;
					flag3 = 1;
					break;
			}
		}
		if (flag1 != 0) {
			UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 28, layout.offsetY + 30, 120, 40);
		} else {
			UiRenderer.drawInnerFrame(graphics, layout.offsetX + 28, layout.offsetY + 30, 120, 40);
		}
		if (flag2 != 0) {
			UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 28, layout.offsetY + 30 + 40 + 10, 120, 40);
		} else {
			UiRenderer.drawInnerFrame(graphics, layout.offsetX + 28, layout.offsetY + 30 + 40 + 10, 120, 40);
		}
		if (flag3 != 0) {
			UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 28, layout.offsetY + 30 + 100, 120, 40);
		} else {
			UiRenderer.drawInnerFrame(graphics, layout.offsetX + 28, layout.offsetY + 30 + 100, 120, 40);
		}
		UiRenderer.drawCenteredText(graphics, optionLabels[0], color1, layout.offsetX + 28, layout.offsetY + 30, 120, 40);
		UiRenderer.drawCenteredText(graphics, optionLabels[6], color2, layout.offsetX + 28, layout.offsetY + 30 + 40 + 10, 120, 40);
		UiRenderer.drawCenteredText(graphics, optionLabels[1], color3, layout.offsetX + 28, layout.offsetY + 30 + 100, 120, 40);
		switch (mode) {
			case 1:
				return;
			case 2:
				switch (optionIndex) {
					case 0:
						UiRenderer.drawFrame(graphics, layout.offsetX + 28, layout.offsetY + 42, 120, 120);
						UiRenderer.drawCenteredText(graphics, optionLabels[0], UiRenderer.textFrame, layout.offsetX + 28, layout.offsetY + 42, 120, 40);
						// arrows pulse every five ticks
						blinkOffset = GameCanvas.frameCounter % 10 > 4 ? (byte) 10 : (byte) 0;
						// The left arrow is anchored by its right edge and the right copy is
						// mirrored (transform 2 is Sprite.TRANS_MIRROR); blinkOffset pushes both
						// 10 px outward on alternate half-periods.
						graphics.drawImage(GameResources.arrowImage, layout.offsetX + 28 + 40 - blinkOffset,
								layout.offsetY + 42 + 53, Graphics.TOP | Graphics.RIGHT);
						graphics.drawRegion(GameResources.arrowImage, 0, 0, GameResources.arrowImage.getWidth(),
								GameResources.arrowImage.getHeight(), 2, layout.offsetX + 28 + 120 - 40 + blinkOffset,
								layout.offsetY + 42 + 53, 0);
						// Shows the pending value, not MusicPlayer's, so the toggle is visible
						// before it is confirmed.
						graphics.drawString(musicPaused ? optionLabels[3] : optionLabels[2],
								layout.offsetX + 28 + 60, layout.offsetY + 42 + 50, Graphics.TOP | Graphics.HCENTER);
						break;
					case 1:
						// The help option hands drawing to SettingsMenu's list with id 8 and skips
						// the dialog soft-key labels.
						SettingsMenu.drawList(graphics, (byte) 8);
						return;
					case 2:
						UiRenderer.drawFrame(graphics, layout.offsetX + 28, layout.offsetY + 42, 120, 120);
						UiRenderer.drawCenteredText(graphics, optionLabels[4], UiRenderer.textFrame, layout.offsetX + 28, layout.offsetY + 42, 120, 40);
						graphics.drawString(optionLabels[5], layout.offsetX + 28 + 60, layout.offsetY + 42 + 50,
								Graphics.TOP | Graphics.HCENTER);
						break;
					default:
						return;
				}
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, layout.offsetX + 28 + 2,
						layout.offsetX + 28 + 120 - 2, layout.offsetY + 42 + 120 - 2);
				ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, layout.offsetX + 28 + 2,
						layout.offsetX + 28 + 120 - 2, layout.offsetY + 42 + 120 - 2);
				break;
		}
	}

	/**
	 * Mode 0 switches tabs, mode 1 moves among the three options, and mode 2 runs the dialog of
	 * the chosen option.
	 */
	private void handleOptionsKey(int key) {
		switch (mode) {
			case 0:
				if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
					previousState();
				} else if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
					nextState();
				} else if (key == GameConfig.downKey || key == Canvas.KEY_NUM8
						|| key == GameConfig.fireKey || key == Canvas.KEY_NUM5
						|| key == GameConfig.softLeftKey) {
					mode = 1;
				}
				return;
			case 1:
				if (key == Canvas.KEY_NUM2 || key == GameConfig.upKey) {
					// Wraps within the three options: up from 0 gives 2, down from 2 gives 0.
					optionIndex = --optionIndex > -1 ? optionIndex : (byte) 2;
				} else if (key == Canvas.KEY_NUM8 || key == GameConfig.downKey) {
					optionIndex = ++optionIndex < 3 ? optionIndex : (byte) 0;
				} else if (key == Canvas.KEY_NUM5 || key == GameConfig.fireKey
						|| key == GameConfig.softLeftKey) {
					mode = 2;
					switch (optionIndex) {
						case 1:
							// Only the help list needs its scroll position reset when it opens.
							SettingsMenu.resetScroll();
							return;
						default:
							return;
					}
				} else if (key == GameConfig.softRightKey) {
					mode = 0;
				}
				return;
			case 2:
				switch (optionIndex) {
					case 0:
						if (key == GameConfig.leftKey || key == GameConfig.rightKey
								|| key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
							musicPaused = !musicPaused;
							return;
						}
						if (key == GameConfig.softRightKey) {
							mode = 1;
							return;
						}
						// 53 is the key code of the digit 5, the same value as Canvas.KEY_NUM5.
						// Soft left, 5 and fire all confirm the dialog.
						if (key != GameConfig.softLeftKey && key != 53 && key != GameConfig.fireKey) {
							return;
						}
						// Confirm commits the pending flag and then stops or starts playback to
						// match it; the dialog stays open.
						MusicPlayer.paused = musicPaused;
						if (MusicPlayer.paused) {
							MusicPlayer.stop();
							return;
						}
						MusicPlayer.play();
						return;
					case 1:
						// Soft right leaves the help list, but the same key is still passed to
						// scrollList.
						if (key == GameConfig.softRightKey) {
							mode = 1;
						}
						SettingsMenu.scrollList(key, (byte) 8);
						return;
					case 2:
						if (key == GameConfig.softRightKey) {
							mode = 1;
							return;
						}
						if (key != GameConfig.softLeftKey && key != 53 && key != GameConfig.fireKey) {
							return;
						}
						// Quitting clears event counters and the inventory before switching to
						// screen 0 with the arguments shown.
						EventCounter.clear();
						Inventory.clear();
						GameCanvas.getInstance().switchScreen((byte) 0, 0, -1);
						return;
					default:
						return;
				}
		}
	}

	/**
	 * Draws the base tab strip, then repaints one sixth of the highlighted strip over it through a
	 * clip. Example: a 168 px strip has 28 px segments, so state 2 clips at x + 56. The clip is
	 * then reset to the full screen.
	 */
	private void paintHeader(Graphics graphics) {
		graphics.drawImage(GameResources.btImage0, layout.offsetX + 4,
				layout.offsetY + 8, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(layout.offsetX + 4 + GameResources.btImage1.getWidth() / 6 * state,
				layout.offsetY + 8, GameResources.btImage1.getWidth() / 6,
				GameResources.btImage1.getHeight());
		graphics.drawImage(GameResources.btImage1, layout.offsetX + 4,
				layout.offsetY + 8, Graphics.TOP | Graphics.LEFT);
		BaseScene.setClipToScreen(graphics);
	}

	/**
	 * Anchor 0 acts as TOP|LEFT in MIDP Graphics; the portrait image is picked by the member's
	 * unitId.
	 */
	public final void paintPortrait(Graphics graphics) {
		graphics.drawImage(GameResources.bottomHeadImages[members[selectedIndex].unitId],
				layout.offsetX + 13, layout.offsetY + 30, 0);
	}

	/**
	 * Splits the height into three bands for level, HP and MP. Icons are bottom-anchored at the
	 * band's bottom minus half the spare space, which centres them. Example: height 73 gives 24 px
	 * bands; a 12 px icon gives (24 - 12) / 2 = 6, so the first baseline is y + 18.
	 */
	private void paintStats(Graphics graphics, int x, int y, int height) {
		UiRenderer.drawInnerFrame(graphics, x, y, 90, 70);
		graphics.drawImage(GameResources.ziImages[0], x + 4, y + height / 3 * 1
				- (height / 3 - GameResources.ziImages[0].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumber(graphics, GameResources.lsNumImages, members[selectedIndex].level,
				x + 4 + 4 + GameResources.ziImages[0].getWidth(),
				y + height / 3 - (height / 3 - GameResources.ziImages[0].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[1], x + 4, y + height / 3 * 2
				- (height / 3 - GameResources.ziImages[1].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		// HP and MP are capped at 9999 before drawing and kept in the public shown fields.
		shownHp = members[selectedIndex].hp > 9999 ? 9999 : members[selectedIndex].hp;
		shownMaxHp = members[selectedIndex].hpMax > 9999 ? 9999 : members[selectedIndex].hpMax;
		UiRenderer.drawNumberPair(graphics, GameResources.lsNumImages, shownHp, shownMaxHp,
				x + 4 + 4 + GameResources.ziImages[1].getWidth(),
				y + height / 3 * 2 - (height / 3 - GameResources.ziImages[1].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[2], x + 4, y + height / 3 * 3
				- (height / 3 - GameResources.ziImages[2].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		shownMp = members[selectedIndex].mp > 9999 ? 9999 : members[selectedIndex].mp;
		shownMaxMp = members[selectedIndex].mpMax > 9999 ? 9999 : members[selectedIndex].mpMax;
		UiRenderer.drawNumberPair(graphics, GameResources.lsNumImages, shownMp, shownMaxMp,
				x + 4 + 4 + GameResources.ziImages[2].getWidth(),
				y + height / 3 * 3 - (height / 3 - GameResources.ziImages[2].getHeight()) / 2);
	}

	/**
	 * Uses the same three-band centring as paintStats: the first band is experience over its
	 * maximum, the second attack and defense, the third crit rate and turn order; the second value
	 * of each pair starts at half the width.
	 */
	private void paintAttributes(Graphics graphics, int x, int y, int width, int height) {
		UiRenderer.drawInnerFrame(graphics, x, y, width, height);
		graphics.drawImage(GameResources.ziImages[3], x + 4, y + height / 3 * 1
				- (height / 3 - GameResources.ziImages[3].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumberPair(graphics, GameResources.lsNumImages,
				members[selectedIndex].experience, members[selectedIndex].maxExperience,
				x + 4 + 4 + GameResources.ziImages[3].getWidth(),
				y + height / 3 * 1 - (height / 3 - GameResources.ziImages[3].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[4], x + 4, y + height / 3 * 2
				- (height / 3 - GameResources.ziImages[4].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumber(graphics, GameResources.lsNumImages, members[selectedIndex].attack,
				x + 4 + 4 + GameResources.ziImages[4].getWidth(),
				y + height / 3 * 2 - (height / 3 - GameResources.ziImages[4].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[6], x + 4 + width / 2, y + height / 3 * 2
				- (height / 3 - GameResources.ziImages[6].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumber(graphics, GameResources.lsNumImages, members[selectedIndex].defense,
				x + 4 + 4 + width / 2 + GameResources.ziImages[6].getWidth(),
				y + height / 3 * 2 - (height / 3 - GameResources.ziImages[6].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[5], x + 4, y + height / 3 * 3
				- (height / 3 - GameResources.ziImages[5].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumber(graphics, GameResources.lsNumImages, members[selectedIndex].critRate,
				x + 4 + 4 + GameResources.ziImages[5].getWidth(),
				y + height / 3 * 3 - (height / 3 - GameResources.ziImages[5].getHeight()) / 2);
		graphics.drawImage(GameResources.ziImages[7], x + 4 + width / 2, y + height / 3 * 3
				- (height / 3 - GameResources.ziImages[7].getHeight()) / 2,
				Graphics.BOTTOM | Graphics.LEFT);
		UiRenderer.drawNumber(graphics, GameResources.lsNumImages, members[selectedIndex].turnOrder,
				x + 4 + 4 + width / 2 + GameResources.ziImages[7].getWidth(),
				y + height / 3 * 3 - (height / 3 - GameResources.ziImages[7].getHeight()) / 2);
	}

	/**
	 * Places arrows on either side of a portrait, 30 px below its top: the left one is
	 * right-anchored and the right one is mirrored (transform 2) past the portrait's width. A
	 * larger offset pushes them further apart.
	 */
	public static void paintArrows(Graphics graphics, int x, int y, int offset) {
		ScreenTransition.drawTransformedImage(GameResources.arrowImage, graphics,
				x - offset, y + 30, Graphics.RIGHT | Graphics.VCENTER, 0);
		ScreenTransition.drawTransformedImage(GameResources.arrowImage, graphics,
				x + GameResources.bottomHeadImages[0].getWidth() + offset, y + 30,
				Graphics.LEFT | Graphics.VCENTER, 2);
	}

	/**
	 * Three passes build the layers: the left column (portrait, level, bonus frame) in modes 0 to
	 * 2, the right column or chooser by mode, and the member arrows last in mode 1 so they sit on
	 * top.
	 */
	private void paintPanels(Graphics graphics) {
		switch (mode) {
			case 0:
			case 1:
			case 2:
				paintPortrait(graphics);
				UiRenderer.drawIconText(graphics, GameResources.ziImages[0], members[selectedIndex].level,
						layout.offsetX + 13, layout.offsetY + 106, 52, 22);
				UiRenderer.drawInnerFrame(graphics, layout.offsetX + 13, layout.offsetY + 131, 52, 41);
				break;
		}
		switch (mode) {
			case 0:
				paintEquipSlots(graphics, layout.offsetX + 68, layout.offsetY + 30, 95, 26, 3);
				break;
			case 1:
				paintEquipSlots(graphics, layout.offsetX + 68, layout.offsetY + 30, 95, 26, 3);
				paintEquipBonus(graphics, layout.offsetX + 13, layout.offsetY + 131, 52, 41);
				break;
			case 2:
				paintEquipBonus(graphics, layout.offsetX + 13, layout.offsetY + 131, 52, 41);
				paintEquipSlots(graphics, layout.offsetX + 68, layout.offsetY + 30, 95, 26, 3);
				int flag1 = 0;
				int flag2 = 0;
				int color1 = UiRenderer.textNormal;
				int color2 = UiRenderer.textNormal;
				// subMode 0 draws the replace/remove pair and highlights the cursor button;
				// subMode 1 draws a single focused equip button in a shorter box.
				switch (subMode) {
					case 0:
						UiRenderer.drawFrame(graphics, layout.offsetX + 38, layout.offsetY + 56, 100, 91);
						switch (cursor) {
							case 0:
								flag1 = 1;
								color1 = UiRenderer.textFocus;
								break;
							case 1:
								flag2 = 1;
								color2 = UiRenderer.textFocus;
								break;
						}
						if (flag1 != 0) {
							UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 38 + 17,
									layout.offsetY + 56 + 10, 66, 30);
						} else {
							UiRenderer.drawInnerFrame(graphics, layout.offsetX + 38 + 17,
									layout.offsetY + 56 + 10, 66, 30);
						}
						if (flag2 != 0) {
							UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 38 + 17,
									layout.offsetY + 56 + 20 + 30, 66, 30);
						} else {
							UiRenderer.drawInnerFrame(graphics, layout.offsetX + 38 + 17,
									layout.offsetY + 56 + 20 + 30, 66, 30);
						}
						UiRenderer.drawCenteredText(graphics, "\u66ff\u6362", color1,
								layout.offsetX + 38 + 17, layout.offsetY + 56 + 10, 66, 30);
						UiRenderer.drawCenteredText(graphics, "\u5378\u4e0b", color2,
								layout.offsetX + 38 + 17, layout.offsetY + 56 + 20 + 30, 66, 30);
						break;
					case 1:
						UiRenderer.drawFrame(graphics, layout.offsetX + 38, layout.offsetY + 77, 100, 50);
						UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 38 + 17,
								layout.offsetY + 77 + 10, 66, 30);
						UiRenderer.drawCenteredText(graphics, "\u88c5\u5907", UiRenderer.textFocus,
								layout.offsetX + 38 + 17, layout.offsetY + 77 + 10, 66, 30);
						break;
				}
				break;
			case 3:
				// The candidate view shows the slot icon mirrored in place of the portrait, plus
				// the list and the stat comparison.
				Image image = GameResources.equipImages[category];
				ScreenTransition.drawTransformedImage(image, graphics, layout.offsetX + 13,
						layout.offsetY + 30, Graphics.TOP | Graphics.LEFT, 2);
				paintEquipChooser(graphics);
				break;
		}
		switch (mode) {
			case 1:
				paintArrows(graphics, layout.offsetX + 13, layout.offsetY + 30, frame);
				break;
		}
	}

	/**
	 * Five slot rows placed height + spacing apart; a row is highlighted once the tab strip has
	 * given up focus and the row is the current slot. Empty slots, with negative ids, show a fixed
	 * placeholder name.
	 */
	private void paintEquipSlots(Graphics graphics, int x, int y, int width,
			int height, int spacing) {
		byte index = 0;
		while (index < 5) {
			boolean flag = mode > 0 && category == index;
			short equipId = members[selectedIndex].equipment[index];
			if (equipId > -1) {
				UiRenderer.drawSelectedLabel(graphics, GameResources.equipImages[index],
						ItemTable.getName(equipId), flag, x, y + (height + spacing) * index, width, height);
			} else {
				UiRenderer.drawSelectedLabel(graphics, GameResources.equipImages[index],
						"\u65e0", flag, x, y + (height + spacing) * index, width, height);
			}
			index++;
		}
	}

	private void paintEquipBonus(Graphics graphics, int x, int y, int width, int height) {
		drawEquipBonusStats(graphics, x, y, width, height);
	}

	private void paintEquipChooser(Graphics graphics) {
		paintEquipCandidates(graphics, layout.offsetX + 42, layout.offsetY + 30, 120, 26, 3);
		paintEquipPreview(graphics, layout.offsetX + 42, layout.offsetY + 90, 120, 90);
	}

	/**
	 * Draws the two visible rows starting at scrollOffset, skipping rows past the end. Names come
	 * from the high 16 bits of the packed slot and counts from the low 16 bits. Then draws the
	 * scrollbar line down to the bottom of the description frame (offsetY + 180) with the thumb at
	 * scrollPixel.
	 */
	private void paintEquipCandidates(Graphics graphics, int x, int y, int width,
			int height, int spacing) {
		for (int row = 0; row < 2; row++) {
			if (row + scrollOffset < itemCount) {
				int selected;
				int color;
				if (row + scrollOffset == itemIndex) {
					selected = 1;
					color = UiRenderer.textFocus;
				} else {
					selected = 0;
					color = UiRenderer.textNormal;
				}
				if (selected != 0) {
					UiRenderer.drawFrameByStyle(false, graphics, x, y + (height + spacing) * row, width, height);
				} else {
					UiRenderer.drawInnerFrame(graphics, x, y + (height + spacing) * row, width, height);
				}
				UiRenderer.drawItemRow(graphics,
						ItemTable.getName(Inventory.getPackedSlot(category, row + scrollOffset) >>> 16), color,
						GameResources.lsNumImages, Inventory.getPackedSlot(category, row + scrollOffset) & 0xffff,
						x, y + (height + spacing) * row, width, height);
			}
		}
		graphics.setColor(UiRenderer.scrollLineColor);
		graphics.drawLine(x + width + 4, y, x + width + 4, layout.offsetY + 90 + 90);
		graphics.setColor(UiRenderer.scrollThumbColor);
		graphics.fillRect(x + width + 4 - 2, y + scrollPixel, 5, rowHeight + 1);
	}

	/**
	 * Compares the selected candidate's id against the member's current stats for this slot.
	 */
	private void paintEquipPreview(Graphics graphics, int x, int y, int width, int height) {
		paintEquipCompare(graphics, category, Inventory.getSlot(category, itemIndex).id, x, y, width, height);
	}

	private static void paintRowFrames(Graphics graphics, int x, int y, int width,
			int height, int spacing) {
		int index = 0;
		while (index < 2) {
			UiRenderer.drawInnerFrame(graphics, x, y + (height + spacing) * index, width, height);
			index++;
		}
	}

	private static void paintDescFrame(Graphics graphics, int x, int y, int width,
			int height) {
		UiRenderer.drawInnerFrame(graphics, x, y, width, height);
	}

	/**
	 * Draws the six category icons down the left side, size + inner px apart.
	 */
	private static void paintCategoryIcons(Graphics graphics, int x, int y, int size,
			int inner) {
		int row = 0;
		while (row < 6) {
			graphics.drawImage(GameResources.equipImages[row], x, y + (inner + size) * row,
					Graphics.TOP | Graphics.LEFT);
			row++;
		}
	}

	/**
	 * The focused category's icon moves 10 px right and is mirrored, with a 72 by 26 label frame
	 * beside it that is raised by spacing; the other icons stay plain at x.
	 */
	private void paintCategoryMenu(Graphics graphics, int x, int y, int labelOffset,
			int height, int spacing) {
		int index = 0;
		while (index < 6) {
			if (category == index) {
				ScreenTransition.drawTransformedImage(GameResources.equipImages[index], graphics,
						x + 10, y + (spacing + height) * index, Graphics.TOP | Graphics.LEFT, 2);
				UiRenderer.drawFrameByStyle(false, graphics, x + 10 + labelOffset,
						y + (spacing + height) * index - spacing, 72, 26);
				UiRenderer.drawCenteredText(graphics, categoryNames[index], UiRenderer.textFocus,
						x + 10 + labelOffset, y + (spacing + height) * index - spacing, 72, 26);
			} else {
				graphics.drawImage(GameResources.equipImages[index], x,
						y + (spacing + height) * index, Graphics.TOP | Graphics.LEFT);
			}
			index++;
		}
	}

	/**
	 * Draws the list view: the category icon, the two visible rows, and the details of the
	 * selected entry.
	 */
	private void paintItemList(Graphics graphics) {
		paintCategoryIcon(graphics, layout.offsetX + 13, layout.offsetY + 30);
		paintItemRows(graphics, layout.offsetX + 42, layout.offsetY + 30, 120, 26, 6);
		paintItemDetail(graphics, layout.offsetX + 42, layout.offsetY + 90, 120, 90);
	}

	private void paintCategoryIcon(Graphics graphics, int x, int y) {
		graphics.drawImage(GameResources.equipImages[category], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same windowing and scrollbar as paintEquipCandidates, but it reads ItemEntry objects and
	 * picks the name table by category (ItemInfo for 5, ItemTable otherwise).
	 */
	private void paintItemRows(Graphics graphics, int x, int y, int width,
			int height, int spacing) {
		for (int row = 0; row < 2; row++) {
			if (row + scrollOffset < itemCount) {
				int selected;
				int color;
				if (row + scrollOffset == itemIndex) {
					selected = 1;
					color = UiRenderer.textFocus;
				} else {
					selected = 0;
					color = UiRenderer.textNormal;
				}
				if (selected != 0) {
					UiRenderer.drawFrameByStyle(false, graphics, x, y + (height + spacing) * row, width, height);
				} else {
					UiRenderer.drawInnerFrame(graphics, x, y + (height + spacing) * row, width, height);
				}
				String name;
				switch (category) {
					case 5:
						name = ItemInfo.getName(Inventory.getSlot(category, row + scrollOffset).id);
						break;
					default:
						name = ItemTable.getName(Inventory.getSlot(category, row + scrollOffset).id);
						break;
				}
				UiRenderer.drawItemRow(graphics, name, color, GameResources.lsNumImages,
						Inventory.getSlot(category, row + scrollOffset).count,
						x, y + (height + spacing) * row, width, height);
			}
		}
		graphics.setColor(UiRenderer.scrollLineColor);
		graphics.drawLine(x + width + 4, y, x + width + 4, layout.offsetY + 90 + 90);
		graphics.setColor(UiRenderer.scrollThumbColor);
		graphics.fillRect(x + width + 4 - 2, y + scrollPixel, 5, rowHeight + 1);
	}

	/**
	 * Details are drawn only when the list has entries, so an emptied list does not look up index
	 * 0.
	 */
	private void paintItemDetail(Graphics graphics, int x, int y, int width, int height) {
		if (itemCount > 0) {
			paintItemInfoBox(graphics, category, Inventory.getSlot(category, itemIndex).id, x, y, width, height);
		}
	}

	/**
	 * Two stacked 50 by 26 buttons; the first label follows actionIndex and the second is always
	 * actionLabels[2]. The focused button gets the highlight style and colour.
	 */
	private void paintActionMenu(Graphics graphics) {
		UiRenderer.drawFrame(graphics, layout.offsetX + 38, layout.offsetY + 56, 100, 91);
		int flag1 = 0;
		int color1 = UiRenderer.textNormal;
		int flag2 = 0;
		int color2 = UiRenderer.textNormal;
		String label = null;
		switch (actionIndex) {
			case 0:
				label = actionLabels[1];
				break;
			case 1:
				label = actionLabels[0];
				break;
		}
		switch (buttonIndex) {
			case 0:
				flag1 = 1;
				color1 = UiRenderer.textFocus;
				break;
			case 1:
				flag2 = 1;
				color2 = UiRenderer.textFocus;
				break;
		}
		if (flag1 != 0) {
			UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 38 + 25,
					layout.offsetY + 56 + 13, 50, 26);
		} else {
			UiRenderer.drawInnerFrame(graphics, layout.offsetX + 38 + 25,
					layout.offsetY + 56 + 13, 50, 26);
		}
		if (flag2 != 0) {
			UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 38 + 25,
					layout.offsetY + 56 + 26 + 26, 50, 26);
		} else {
			UiRenderer.drawInnerFrame(graphics, layout.offsetX + 38 + 25,
					layout.offsetY + 56 + 26 + 26, 50, 26);
		}
		UiRenderer.drawCenteredText(graphics, label, color1, layout.offsetX + 38 + 25,
				layout.offsetY + 56 + 13, 50, 26);
		String title = actionLabels[2];
		UiRenderer.drawCenteredText(graphics, title, color2, layout.offsetX + 38 + 25,
				layout.offsetY + 56 + 26 + 26, 50, 26);
	}

	private void paintItemTarget(Graphics graphics) {
		paintTargetPanel(graphics, layout.offsetX + 31, layout.offsetY + 104, 120, 90);
	}

	/**
	 * buttonIndex 0 shows the target member's portrait with arrows plus the effect preview;
	 * buttonIndex 1 shows the list with the quantity popup over it.
	 */
	private void paintTargetPanel(Graphics graphics, int x, int y, int width,
			int height) {
		switch (buttonIndex) {
			case 0:
				paintTargetPortrait(graphics, layout.offsetX + 62, layout.offsetY + 30);
				paintUseEffect(graphics, category, Inventory.getSlot(category, itemIndex).id,
						x, y, width, height);
				return;
			case 1:
				paintItemList(graphics);
				paintQuantity(graphics, layout.offsetX + 42, layout.offsetY + 72, 92, 60);
				break;
		}
	}

	/**
	 * The confirm popup is drawn over the list, with its title in the top third and its own
	 * soft-key labels at the bottom edge.
	 */
	private void paintConfirm(Graphics graphics, int x, int y, int width,
			int height) {
		paintItemList(graphics);
		UiRenderer.drawFrame(graphics, x, y, width, height);
		UiRenderer.drawCenteredText(graphics, actionLabels[3], UiRenderer.textFrame, x, y, width, height / 3);
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 0, x + 4, x + width - 4, y + height - 4);
		ScreenTransition.drawButtonLabel(graphics, UiRenderer.textFrame, (byte) 1, x + 4, x + width - 4, y + height - 4);
	}

	/**
	 * The title fills the top half and the count, written as >n<, the bottom half.
	 */
	private void paintQuantity(Graphics graphics, int x, int y, int width,
			int height) {
		UiRenderer.drawFrame(graphics, x, y, width, height);
		UiRenderer.drawCenteredText(graphics, actionLabels[4], UiRenderer.textFrame, x, y, width, height / 2);
		UiRenderer.drawCenteredText(graphics, new StringBuffer(">").append(quantity).append("<").toString(),
				UiRenderer.textFrame, x, y + height / 2, width, height / 2);
	}

	private void paintTargetPortrait(Graphics graphics, int x, int y) {
		graphics.drawImage(GameResources.bottomHeadImages[members[selectedIndex].unitId],
				x, y, Graphics.TOP | Graphics.LEFT);
		paintArrows(graphics, x, y, frame);
	}

	/**
	 * Equipment categories reuse the equip comparison. For a consumable, type 0 shows nothing;
	 * types 1, 2, 5 and 6 show either old and new level, or old and new HP and MP. Example: HP 50,
	 * max 200, restore 30 and 10 percent give 50 + 30 + 20 = 100. A result above max is capped at
	 * the smaller of max and 9999.
	 */
	private void paintUseEffect(Graphics graphics, byte kind, short itemId, int x,
			int y, int width, int height) {
		switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				paintEquipCompare(graphics, kind, itemId, x, y, width, height);
				return;
			case 5: {
				UiRenderer.drawInnerFrame(graphics, x, y, width, height);
				short id = Inventory.getSlot(kind, itemIndex).id;
				switch (ItemInfo.getType(id)) {
					case 0:
						return;
					case 1:
					case 2:
					case 5:
					case 6: {
						byte levelGain = ItemInfo.getLevelGain(id);
						if (levelGain > 0) {
							curPrimary = members[selectedIndex].level;
							newPrimary = curPrimary + levelGain;
							UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[0], GameResources.lsNumImages,
									curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 3);
						} else {
							curPrimary = members[selectedIndex].hp;
							int maxHp = members[selectedIndex].hpMax;
							newPrimary = curPrimary + ItemInfo.getHpRestore(id) + maxHp * ItemInfo.getHpPercent(id) / 100;
							if (newPrimary > maxHp) {
								newPrimary = maxHp < 9999 ? maxHp : 9999;
							}
							UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[1], GameResources.lsNumImages,
									curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 3);
							curPrimary = members[selectedIndex].mp;
							int maxMp = members[selectedIndex].mpMax;
							newPrimary = curPrimary + ItemInfo.getMpRestore(id) + maxMp * ItemInfo.getMpPercent(id) / 100;
							if (newPrimary > maxMp) {
								newPrimary = maxMp < 9999 ? maxMp : 9999;
							}
							UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[2], GameResources.lsNumImages,
									curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 3 * 2);
						}
						return;
					}
					default:
						return;
				}
			}
			default:
				break;
		}
	}

	/**
	 * Only the low byte of the id indexes ItemTable. For equipment, the owner line appears only
	 * when the item is restricted (owner >= 0). The level requirement sits in the first quarter
	 * band and two stats in the next two, except category 4, which uses thirds. Consumables draw
	 * the wrapped TextPanel text instead.
	 */
	private void paintItemInfoBox(Graphics graphics, byte kind, short id,
			int x, int y, int width, int height) {
		short itemId = (short) (id & 0xff);
		UiRenderer.drawInnerFrame(graphics, x, y, width, height);
		graphics.setColor(UiRenderer.textNormal);
		graphics.setFont(Fonts.smallFont);
		switch (kind) {
			case 5:
				break;
			default: {
				byte owner = ItemTable.getOwnerRole(itemId);
				byte requiredLevel = ItemTable.getRequiredLevel(itemId);
				if (owner > -1) {
					graphics.drawString(ItemTable.getRoleName(owner), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
				}
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[0], requiredLevel, x + 8,
						y + 26 + (height - 12) / 4);
				// the description marquee starts scrolling after a short delay
				if (++marqueeDelay >= 15) {
					if (marqueeDelay > 100) {
						marqueeDelay = 15;
					}
					graphics.setColor(0);
					graphics.setClip(layout.offsetX + 4, layout.offsetY + 204 - 36, 168, 32);
					graphics.fillRect(layout.offsetX + 4, layout.offsetY + 204 - 36, 168, 32);
					TextPanel.drawMarquee(graphics);
				}
				break;
			}
		}
		switch (kind) {
			case 0:
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[4], ItemTable.getAttack(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[7], ItemTable.getMagic(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 3);
				return;
			case 1:
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[6], ItemTable.getDefense(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[5], ItemTable.getSpeed(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 3);
				return;
			case 2:
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[6], ItemTable.getDefense(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[1], ItemTable.getHp(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 3);
				return;
			case 3:
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[6], ItemTable.getDefense(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[2], ItemTable.getMp(itemId),
						x + 8, y + 26 + (height - 12) / 4 * 3);
				return;
			case 4:
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[1], ItemTable.getHp(itemId),
						x + 8, y + 26 + (height - 12) / 3);
				UiRenderer.drawIconValue(graphics, GameResources.ziImages[2], ItemTable.getMp(itemId),
						x + 8, y + 26 + (height - 12) / 3 * 2);
				return;
			case 5:
				TextPanel.drawText(graphics);
				break;
		}
	}

	/**
	 * Always draws two rows; an empty quest slot (negative id) shows a fixed placeholder name. The
	 * highlight and scrollbar appear only when focused is true, that is in mode 1.
	 */
	private void paintQuestList(Graphics graphics, int x, int y, int width,
			int height, int spacing, boolean focused) {
		graphics.setFont(Fonts.smallFont);
		for (int row = 0; row < 2; row++) {
			int color;
			int selected;
			if (focused && row + scrollOffset == itemIndex) {
				color = UiRenderer.textFocus;
				selected = 1;
			} else {
				selected = 0;
				color = UiRenderer.textNormal;
			}
			if (selected != 0) {
				UiRenderer.drawFrameByStyle(false, graphics, layout.offsetX + 13, layout.offsetY + 30 + row * 32, 150, 26);
			} else {
				UiRenderer.drawInnerFrame(graphics, layout.offsetX + 13, layout.offsetY + 30 + row * 32, 150, 26);
			}
			byte questId = Inventory.questAt(row + scrollOffset);
			String name;
			if (questId < 0) {
				name = "\u7a7a";
			} else {
				name = MissionData.getName(questId);
			}
			UiRenderer.drawCenteredText(graphics, name, color, x, y + row * (height + spacing), width, height);
		}
		if (focused) {
			graphics.setColor(UiRenderer.scrollLineColor);
			graphics.drawLine(x + width + 4, y, x + width + 4, layout.offsetY + 90 + 90);
			graphics.setColor(UiRenderer.scrollThumbColor);
			graphics.fillRect(x + width + 4 - 2, y + scrollPixel, 5, rowHeight + 1);
		}
	}

	/**
	 * lastKey returns to -1 so the next paintEquipCompare computes fresh values rather than
	 * reusing the cache.
	 */
	private void resetPreview() {
		curPrimary = 0;
		newPrimary = 0;
		curSecondary = 0;
		newSecondary = 0;
		lastKey = -1; // no key: member 0, slot 0, item 0 is the key 0
	}

	/**
	 * Recomputes only when member, slot or item changes. Example: member 1, slot 2, item 5 gives
	 * key 0x1205. Each case records the current stat, computes totals with the candidate in its
	 * slot and with the set-bonus flag re-evaluated, and then puts the worn id back. Without that
	 * restore, the candidate would stay in the preview array and affect later comparisons. The
	 * rows then show old against new for the slot's two stats.
	 */
	private void paintEquipCompare(Graphics graphics, byte kind, short id, int x,
			int y, int width, int height) {
		if (id < 0) {
			return;
		}
		byte itemId = (byte) (id & 0xff);
		byte owner = ItemTable.getOwnerRole(itemId);
		byte requiredLevel = ItemTable.getRequiredLevel(itemId);
		short key = (short) ((short) (selectedIndex << 12 | kind << 8) | itemId);
		if (key != lastKey) {
			// stats are computed with the candidate put into the preview set, then the preview is restored
			switch (kind) {
				case 0:
					curPrimary = members[selectedIndex].attack;
					members[selectedIndex].equipmentPreview[0] = itemId;
					newPrimary = EPlayer.totalAttack(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					curSecondary = members[selectedIndex].turnOrder;
					newSecondary = EPlayer.totalMagic(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					members[selectedIndex].equipmentPreview[0] = members[selectedIndex].equipment[0];
					break;
				case 1:
					curPrimary = members[selectedIndex].defense;
					members[selectedIndex].equipmentPreview[1] = itemId;
					newPrimary = EPlayer.totalDefense(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					curSecondary = members[selectedIndex].critRate;
					newSecondary = EPlayer.totalSpeed(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					members[selectedIndex].equipmentPreview[1] = members[selectedIndex].equipment[1];
					break;
				case 2:
					curPrimary = members[selectedIndex].defense;
					members[selectedIndex].equipmentPreview[2] = itemId;
					newPrimary = EPlayer.totalDefense(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					curSecondary = members[selectedIndex].hpMax;
					newSecondary = EPlayer.totalHp(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					members[selectedIndex].equipmentPreview[2] = members[selectedIndex].equipment[2];
					break;
				case 3:
					curPrimary = members[selectedIndex].defense;
					members[selectedIndex].equipmentPreview[3] = itemId;
					newPrimary = EPlayer.totalDefense(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					curSecondary = members[selectedIndex].mpMax;
					newSecondary = EPlayer.totalMp(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					members[selectedIndex].equipmentPreview[3] = members[selectedIndex].equipment[3];
					break;
				case 4:
					curPrimary = members[selectedIndex].hpMax;
					members[selectedIndex].equipmentPreview[4] = itemId;
					newPrimary = EPlayer.totalHp(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					curSecondary = members[selectedIndex].mpMax;
					newSecondary = EPlayer.totalMp(members[selectedIndex].unitId, members[selectedIndex].level,
							members[selectedIndex].equipmentPreview, EPlayer.hasSetBonus(members[selectedIndex].equipmentPreview));
					members[selectedIndex].equipmentPreview[4] = members[selectedIndex].equipment[4];
					break;
			}
			lastKey = key;
		}
		UiRenderer.drawInnerFrame(graphics, x, y, width, height);
		graphics.setColor(UiRenderer.textNormal);
		graphics.setFont(Fonts.smallFont);
		if (owner > -1) {
			graphics.drawString(ItemTable.getRoleName(owner), x + 8, y + 6, Graphics.TOP | Graphics.LEFT);
		}
		UiRenderer.drawIconValue(graphics, GameResources.ziImages[0], requiredLevel, x + 8, y + 26 + (height - 12) / 4);
		switch (kind) {
			case 0:
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[4], GameResources.lsNumImages,
						curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[7], GameResources.lsNumImages,
						curSecondary, newSecondary, x + 8, y + 26 + (height - 12) / 4 * 3);
				break;
			case 1:
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[6], GameResources.lsNumImages,
						curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[5], GameResources.lsNumImages,
						curSecondary, newSecondary, x + 8, y + 26 + (height - 12) / 4 * 3);
				break;
			case 2:
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[6], GameResources.lsNumImages,
						curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[1], GameResources.lsNumImages,
						curSecondary, newSecondary, x + 8, y + 26 + (height - 12) / 4 * 3);
				break;
			case 3:
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[6], GameResources.lsNumImages,
						curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[2], GameResources.lsNumImages,
						curSecondary, newSecondary, x + 8, y + 26 + (height - 12) / 4 * 3);
				break;
			case 4:
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[1], GameResources.lsNumImages,
						curPrimary, newPrimary, x + 8, y + 26 + (height - 12) / 4 * 2);
				UiRenderer.drawIconNumberPair(graphics, GameResources.ziImages[2], GameResources.lsNumImages,
						curSecondary, newSecondary, x + 8, y + 26 + (height - 12) / 4 * 3);
				break;
			default:
				return;
		}
	}

	/**
	 * Shows the two stats that the current slot's worn item contributes, adding ItemTable's bonus
	 * values only while the member's setBonus flag is set. Example: attack 12 with a bonus of 3
	 * shows 15. An empty slot draws nothing.
	 */
	private void drawEquipBonusStats(Graphics graphics, int x, int y, int width,
			int height) {
		short equipId = members[selectedIndex].equipment[category];
		if (equipId < 0) {
			return;
		}
		short itemId = (short) (equipId & 0xff);
		int primaryBonus = 0;
		int secondaryBonus = 0;
		switch (category) {
			case 0:
				if (itemId > -1) {
					if (members[selectedIndex].setBonus) {
						primaryBonus = ItemTable.getAttackBonus(itemId);
					}
					int primary = primaryBonus + ItemTable.getAttack(itemId);
					if (members[selectedIndex].setBonus) {
						secondaryBonus = ItemTable.getMagicBonus(itemId);
					}
					int secondary = secondaryBonus + ItemTable.getMagic(itemId);
					UiRenderer.drawStatPair(graphics, GameResources.ziImages[4], primary,
							GameResources.ziImages[7], secondary, x, y, height);
				}
				return;
			case 1:
				if (itemId > -1) {
					if (members[selectedIndex].setBonus) {
						primaryBonus = ItemTable.getDefenseBonus(itemId);
					}
					int primary = primaryBonus + ItemTable.getDefense(itemId);
					if (members[selectedIndex].setBonus) {
						secondaryBonus = ItemTable.getSpeedBonus(itemId);
					}
					int secondary = secondaryBonus + ItemTable.getSpeed(itemId);
					UiRenderer.drawStatPair(graphics, GameResources.ziImages[6], primary,
							GameResources.ziImages[5], secondary, x, y, height);
				}
				return;
			case 2:
				if (itemId > -1) {
					if (members[selectedIndex].setBonus) {
						primaryBonus = ItemTable.getDefenseBonus(itemId);
					}
					int primary = primaryBonus + ItemTable.getDefense(itemId);
					if (members[selectedIndex].setBonus) {
						secondaryBonus = ItemTable.getHpBonus(itemId);
					}
					int secondary = secondaryBonus + ItemTable.getHp(itemId);
					UiRenderer.drawStatPair(graphics, GameResources.ziImages[6], primary,
							GameResources.ziImages[1], secondary, x, y, height);
				}
				return;
			case 3:
				if (itemId > -1) {
					if (members[selectedIndex].setBonus) {
						primaryBonus = ItemTable.getDefenseBonus(itemId);
					}
					int primary = primaryBonus + ItemTable.getDefense(itemId);
					if (members[selectedIndex].setBonus) {
						secondaryBonus = ItemTable.getMpBonus(itemId);
					}
					int secondary = secondaryBonus + ItemTable.getMp(itemId);
					UiRenderer.drawStatPair(graphics, GameResources.ziImages[6], primary,
							GameResources.ziImages[2], secondary, x, y, height);
				}
				return;
			case 4:
				if (itemId > -1) {
					if (members[selectedIndex].setBonus) {
						primaryBonus = ItemTable.getHpBonus(itemId);
					}
					int primary = primaryBonus + ItemTable.getHp(itemId);
					if (members[selectedIndex].setBonus) {
						secondaryBonus = ItemTable.getMpBonus(itemId);
					}
					int secondary = secondaryBonus + ItemTable.getMp(itemId);
					UiRenderer.drawStatPair(graphics, GameResources.ziImages[1], primary,
							GameResources.ziImages[2], secondary, x, y, height);
				}
				return;
			default:
				return;
		}
	}

	/**
	 * Both branches check the owner restriction (a non-negative owner must match unitId) and the
	 * level requirement; a failure shows a message and leaves mode unchanged. An empty slot simply
	 * takes one item from the stack; an occupied slot swaps, returning the old id to the
	 * inventory. On success the member's level is re-applied, a message shown, and the cursor
	 * reset to slot 0 of the member menu.
	 */
	private void equipItem(byte slot, int index) {
		ItemEntry item = Inventory.getSlot(slot, index);
		byte owner = ItemTable.getOwnerRole(item.id);
		if (members[selectedIndex].equipment[slot] < 0) {
			if (owner > -1 && owner != members[selectedIndex].unitId) {
				Game.messageBox.addLine(" \u4e13\u7528\u4eba\u7269\u9650\u5236 ");
				Game.messageBox.setVisible(true);
				return;
			}
			if (ItemTable.getRequiredLevel(item.id) > members[selectedIndex].level) {
				Game.messageBox.addLine(" \u7b49\u7ea7\u9650\u5236 ");
				Game.messageBox.setVisible(true);
				return;
			}
			members[selectedIndex].equipment[slot] = (byte) item.id;
			Inventory.removeAt(slot, itemIndex, 1);
		} else {
			if (owner > -1 && owner != members[selectedIndex].unitId) {
				Game.messageBox.addLine(" \u4e13\u7528\u4eba\u7269\u9650\u5236 ");
				Game.messageBox.setVisible(true);
				return;
			}
			if (ItemTable.getRequiredLevel(item.id) > members[selectedIndex].level) {
				Game.messageBox.addLine(" \u7b49\u7ea7\u9650\u5236 ");
				Game.messageBox.setVisible(true);
				return;
			}
			short previous = members[selectedIndex].equipment[slot];
			members[selectedIndex].equipment[slot] = (byte) item.id;
			Inventory.removeAt(slot, index, 1);
			Inventory.addItem((int) slot, (int) previous, 1);
		}
		members[selectedIndex].setLevel((int) members[selectedIndex].level);
		Game.messageBox.addLine(" \u88c5\u5907\u6210\u529f ");
		Game.messageBox.setVisible(true);
		mode = 1;
		resetCursor();
	}

	/**
	 * Types 1 and 5 affect the chosen member; types 2 and 6 affect every member. Level gains are
	 * applied first, so the percentage restore reads hpMax and mpMax after any level change.
	 * Example: restore 30 plus 10 percent of a 200 max gives 50. Other types return without
	 * consuming anything. On success one item is removed and the list refreshed.
	 */
	private void useItem(int index) {
		short id = Inventory.getSlot((byte) 5, index).id;
		String message;
		switch (ItemInfo.getType(id)) {
			case 0:
				return;
			case 1:
			case 5: {
				byte levelGain = ItemInfo.getLevelGain(id);
				if (levelGain > 0) {
					members[selectedIndex].setLevel(members[selectedIndex].level + levelGain);
				}
				int hpGain = ItemInfo.getHpRestore(id) + members[selectedIndex].hpMax * ItemInfo.getHpPercent(id) / 100;
				int mpGain = ItemInfo.getMpRestore(id) + members[selectedIndex].mpMax * ItemInfo.getMpPercent(id) / 100;
				members[selectedIndex].setHp(members[selectedIndex].hp + hpGain);
				members[selectedIndex].setMp(members[selectedIndex].mp + mpGain);
				message = " \u5355\u4f53\u4f7f\u7528\u6210\u529f ";
				break;
			}
			case 2:
			case 6: {
				byte levelGain = ItemInfo.getLevelGain(id);
				if (levelGain > 0) {
					for (byte i = 0; i < members.length; i++) {
						members[i].setLevel(members[i].level + levelGain);
					}
				}
				for (byte i = 0; i < members.length; i++) {
					int hpGain = ItemInfo.getHpRestore(id) + ItemInfo.getHpPercent(id) * members[i].hpMax / 100;
					int mpGain = ItemInfo.getMpRestore(id) + ItemInfo.getMpPercent(id) * members[i].mpMax / 100;
					members[i].setHp(members[i].hp + hpGain);
					members[i].setMp(members[i].mp + mpGain);
				}
				message = " \u961f\u4f0d\u4f7f\u7528\u6210\u529f ";
				break;
			}
			default:
				return;
		}
		Game.messageBox.addLine(message);
		Game.messageBox.setVisible(true);
		Inventory.removeAt((byte) 5, index, 1);
		mode = 2;
		refreshDetail();
	}

	/**
	 * Releases menu resources and clears members before telling GameMap the menu is closed.
	 */
	private void close() {
		leave();
		GameMap.setMenuOpen(false);
	}
}
