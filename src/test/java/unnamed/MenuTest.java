/*
 * Walks through the six tabs of the in-game menu with a new game's party and bag, tests in name
 * order sharing whatever state the last one left. tab opens the menu if needed, backs out to mode
 * 0 and presses right until the wanted tab; most steps then press keys and read the notice box
 * through readNotice, which also closes it. c7 quits to the title and c8 starts a new game, so the
 * tests after it run on a fresh party.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The six tabs of the in-game menu, with the new game's party and bag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static Game game;
	private static InventoryScreen menu;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
		menu = InventoryScreen.getInstance();
	}

	private static byte mode() {
		return (Byte) get(menu, "mode");
	}

	private static EPlayer member(int i) {
		return ((EPlayer[]) get(menu, "members"))[i];
	}

	/** Opens the menu if it is closed and turns to a tab. */
	private static void tab(int tab) {
		if (!(Boolean) get(game.gameMap, "menuOpen")) {
			key(SOFT_L);
		}
		// The right soft key is pressed until mode reads 0, the level where right moves between
		// tabs.
		while (mode() != 0) {
			key(SOFT_R);
		}
		do {
			key(RIGHT); // entering a tab resets it
		} while ((Byte) get(menu, "state") != tab);
	}

	/** Reads the notice the last key showed, and closes it. */
	private static String readNotice() {
		assertTrue(Game.messageBox.visible);
		String text = notice();
		key(SOFT_R);
		return text;
	}

	@Test
	public void c1StatusPagesThroughTheMembers() {
		tab(0);
		key(FIRE);
		assertEquals(1, mode());
		key(RIGHT);
		assertEquals(1, (byte) (Byte) get(menu, "selectedIndex"));
		key(RIGHT);
		assertEquals(0, (byte) (Byte) get(menu, "selectedIndex"));
		key(LEFT);
		assertEquals(1, (byte) (Byte) get(menu, "selectedIndex"));
	}

	@Test
	public void c2EquipUnequipAndTheRefusals() {
		EPlayer hero = member(0);
		int attack = hero.attack;
		tab(1);
		key(FIRE);
		key(RIGHT);
		key(FIRE);
		key(FIRE);
		// The item picked in the second column is refused with the member-only notice, so nothing
		// is equipped yet.
		assertTrue(readNotice().contains("专用人物限制"));

		key(SOFT_R);
		key(LEFT);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		assertTrue(readNotice().contains("装备成功"));
		// Equipment slot 0 now holds id 1, attack rose, and one of item 0 in bag 0 is left.
		assertEquals(1, hero.equipment[0]);
		assertTrue(hero.attack > attack);
		assertEquals(1, Inventory.countOf((byte) 0, 0) & 0xFFFF);

		key(DOWN);
		key(FIRE);
		key(FIRE);
		// The next item is refused for its level, leaving equipment slot 1 empty at -1.
		assertTrue(readNotice().contains("等级限制"));
		assertEquals(-1, hero.equipment[1]);

		key(SOFT_R);
		key(RIGHT);
		key(DOWN);
		key(DOWN);
		int defense = member(1).defense;
		key(FIRE);
		key(DOWN);
		key(FIRE);
		// Unequipping member 1's slot 2 must lower its defence and put one of item 2 into bag 2.
		assertTrue(readNotice().contains("卸载成功"));
		assertEquals(-1, member(1).equipment[2]);
		assertTrue(member(1).defense < defense);
		assertEquals(1, Inventory.countOf((byte) 2, 2) & 0xFFFF);
	}

	@Test
	public void c3UseAConsumableButNotAKeyItem() {
		tab(2);
		key(FIRE);
		key(UP);
		key(FIRE);
		// The count is read once the item is chosen; hp set to 1 makes any heal show.
		int pills = Inventory.countOf((byte) 5, 0) & 0xFFFF;
		member(0).setHp(1);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		assertTrue(readNotice().contains("单体使用成功"));
		assertTrue(member(0).hp > 1);
		assertEquals(pills - 1, Inventory.countOf((byte) 5, 0) & 0xFFFF);

		key(DOWN);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		// Two rows down is a key item, which must be refused.
		assertTrue(readNotice().contains("特殊物品不能使用"));
	}

	@Test
	public void c4DiscardACount() {
		tab(2);
		key(FIRE);
		key(UP);
		key(FIRE);
		int pills = Inventory.countOf((byte) 5, 0) & 0xFFFF;
		key(FIRE);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		assertTrue(readNotice().contains("丢弃成功"));
		// The discard must lower the count by exactly one.
		assertEquals(pills - 1, Inventory.countOf((byte) 5, 0) & 0xFFFF);
	}

	@Test
	public void c5MartialTrainingLearnsFromABookInOrder() {
		tab(3);
		key(FIRE);
		key(RIGHT);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		// Learning from the second book first is refused because levels are learnt in order; the
		// first book then raises the hero's skill slot 2 to level 2.
		assertTrue(readNotice().contains("武艺不可越级修炼"));

		key(SOFT_R);
		key(LEFT);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		assertTrue(readNotice().contains("学习成功"));
		assertEquals(2, member(0).skillLevels[2]);
		assertEquals(0, Inventory.getList((byte) 6).size());
		assertEquals(2, mode()); // the last book is used: back to the skill list, not an empty book list

		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertEquals(4, mode());
		// Mode 4 shows the TextPanel, whose static text must hold a detail line with a colon.
		assertTrue(String.valueOf(get(TextPanel.class, "text")).contains(":"));
	}

	@Test
	public void c6AnOpenedQuestShowsItsDetails() {
		key(SOFT_R);
		while ((Boolean) get(game.gameMap, "menuOpen")) {
			key(SOFT_R);
		}
		// The elder's quest is taken first so the quest tab has an entry to open.
		helpTheElder();
		tab(4);
		key(FIRE);
		assertEquals(1, mode());
		String text = String.valueOf(get(TextPanel.class, "text"));
		assertTrue(text, text.startsWith("送信:\n把村长的信物交给东边的游侠"));
		assertTrue(text, text.contains("村长信物") && text.contains("一百两"));
	}

	@Test
	public void c7SystemSoundHelpAndQuitToTheTitle() {
		tab(5);
		key(FIRE);
		key(FIRE);
		// The sound switch must flip MusicPlayer.paused whatever it was before.
		boolean paused = MusicPlayer.paused;
		key(RIGHT);
		key(FIRE);
		assertEquals(!paused, MusicPlayer.paused);
		key(SOFT_R);

		key(DOWN);
		key(FIRE);
		assertEquals(2, mode());
		key(SOFT_R);

		key(DOWN);
		key(FIRE);
		key(FIRE);
		waitFor("the title menu", () -> screen() instanceof SettingsMenu && !switching());
		// Quitting must reset the bag, the quests and the event counters to a new game's values.
		assertEquals(0, Inventory.getQuestList().size());
		assertEquals(1, Inventory.countOf((byte) 5, 2) & 0xFFFF);
		assertEquals(0, EventCounter.getCount("talk_elder"));
	}

	@Test
	public void c8ANewGameAfterQuittingStartsFromTheTablesSkillLevels() {
		game = newGame();
		// The new game must take skill levels from the table, not the level 2 learnt in c5.
		assertEquals(1, TeamData.actors[0].skillLevels[2]);
	}

	@Test
	public void c9TheEquipPreviewFollowsTheChosenMember() {
		tab(2);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		pause(100);
		// curPrimary is the attack shown in the equip preview; the pauses let it follow the chosen
		// member before it is read.
		assertEquals(member(0).attack, (int) (Integer) get(menu, "curPrimary"));
		key(RIGHT);
		pause(100);
		assertEquals(member(1).attack, (int) (Integer) get(menu, "curPrimary"));
	}

	@Test
	public void d1ViewingAnEmptySkillListShowsNoDetails() {
		byte[] levels = member(1).skillLevels;
		member(1).skillLevels = new byte[] {1, 1, 0, 0, 0}; // no skill from slot 2 on
		tab(3);
		key(FIRE);
		key(RIGHT);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		// Confirming details on the empty list must leave mode at 3 instead of opening a detail
		// view.
		assertEquals(3, mode());
		member(1).skillLevels = levels;
	}

	@Test
	public void d2ConsumingTakesTheCountOnceFromTwoStacks() {
		int held = held(1);
		Inventory.addItem(5, 1, 150); // a full stack of 99 and the rest
		// 99 plus 51 added and 10 consumed must leave 140 more than before, the 10 taken only once
		// across both stacks.
		Inventory.consume((byte) 5, 1, 10);
		assertEquals(held + 140, held(1));
	}

	private static int held(int id) {
		int count = 0;
		// Sums every entry with this id in bag 5, since one id can span several stacks.
		for (Object entry : Inventory.getList((byte) 5)) {
			count += ((ItemEntry) entry).id == id ? ((ItemEntry) entry).count : 0;
		}
		return count;
	}
}
