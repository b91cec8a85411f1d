/*
 * Drives one started game through tests that run in name order and share the static game, so each
 * test begins where the last one left the leader, the bag, the party and the event counters.
 * GameRun helpers press keys, place and turn the leader, and poll conditions, and get reads
 * private fields by reflection. The a tests play the first maps by key presses. The b tests hand
 * script rows straight to the event loader through run. After a map change the game reference is
 * read again from Game.getInstance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** NPCs, dialogs, choices, events, the treasure box and the story script on the first maps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

	/**
	 * Reassigned after each map change, because later tests read the actors and the map through
	 * it.
	 */
	private static Game game;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
	}

	private static Object dialog() {
		return get(game.textBox, "dialog");
	}

	/** Runs script rows as an event of the map, until the script ends. */
	private static void run(String rows) {
		// Waiting first keeps the new rows from replacing a script still running from the previous
		// test.
		waitFor("no script running", () -> !game.eventRunning);
		// In the row text '|' ends a row and '=' splits its cells, so "0=离开队伍=2|" is a single row
		// of three cells.
		game.loadEvent("test", ResourceUtil.parseTable(rows, '=', '|'), -1, (byte) 2, null);
		// Raising the flag here makes the following wait block until the game clears it when the
		// script ends.
		game.eventRunning = true;
		waitFor("the end of the script", () -> !game.eventRunning);
	}

	@Test
	public void a1TalkingTurnsTheNpcAndTypesTheDialogWithItsPortrait() {
		assertEquals(0, npc(10).direction);
		// Holding right for 1.5 s walks the leader to x 144, facing NPC 10, which starts out
		// facing direction 0.
		hold(RIGHT, 1500);
		assertEquals(144, game.actors[0].posX);
		key(FIRE);
		waitFor("dialog", () -> (Boolean) get(game, "textBoxActive"));
		assertEquals(2, npc(10).direction);
		assertNotNull(get(dialog(), "head"));
		// _curr is the count of characters typed so far; it must have grown after 300 ms.
		int typed = (Integer) get(dialog(), "_curr");
		pause(300);
		assertTrue((Integer) get(dialog(), "_curr") > typed);
		// Each FIRE advances a line until the text box switches to mode 2, the choice.
		fireUntil("choice", () -> (Byte) get(game.textBox, "active") == 2);
	}

	@Test
	public void a2TheChosenOptionPicksTheBranch() {
		// Counts are masked with 0xFFFF so they are read as unsigned 16-bit values.
		int letters = Inventory.countOf((byte) 5, 2) & 0xFFFF;
		// DOWN then FIRE takes the second option, which changes neither the item count nor
		// talk_elder; the later FIRE alone takes the first, which adds one item, puts quest 0
		// first and counts talk_elder once.
		key(DOWN);
		key(FIRE);
		fireUntilScriptEnds();
		assertEquals(letters, Inventory.countOf((byte) 5, 2) & 0xFFFF);
		assertEquals(0, EventCounter.getCount("talk_elder"));

		key(FIRE);
		fireUntil("choice", () -> (Byte) get(game.textBox, "active") == 2);
		key(FIRE);
		fireUntilScriptEnds();
		assertEquals(letters + 1, Inventory.countOf((byte) 5, 2) & 0xFFFF);
		assertEquals(0, Inventory.questAt(0));
		assertEquals(1, EventCounter.getCount("talk_elder"));
	}

	@Test
	public void a3TreasureBoxGivesItsItemOnceAndStaysOpened() {
		int before = Inventory.countOf((byte) 5, 0) & 0xFFFF;
		place(128, 64, 1);
		turn(DOWN, 0);
		key(FIRE);
		// Mode 3 is the box tip; the item is counted only after the box script ends.
		waitFor("box tip", () -> (Byte) get(game.textBox, "active") == 3);
		waitFor("box script", () -> !game.eventRunning);
		assertEquals(before + 2, Inventory.countOf((byte) 5, 0) & 0xFFFF);
		assertTrue(EventCounter.isOpened(0, (byte) 0));
		assertFalse(game.gameMap.chests[0].enabled);
		// Turning away and back then pressing FIRE must not start the box script a second time.
		turn(UP, 1);
		turn(DOWN, 0);
		key(FIRE);
		assertFalse(game.eventRunning);
	}

	@Test
	public void a4PartyJoinAfterTheConditionWithItsCutSceneSkipped() {
		place(116, 288, 2);
		key(FIRE);
		waitFor("dialog", () -> (Byte) get(game.textBox, "active") == 1);
		fireUntil("character intro", () -> (Boolean) get(game, "portraitActive"));
		// SOFT_R during the intro skips the cut scene, yet the join still happens, giving 3 active
		// members with slot 2 filled.
		key(SOFT_R);
		waitFor("join", () -> !game.eventRunning);
		assertFalse((Boolean) get(game, "portraitActive"));
		assertEquals(3, TeamData.activeCount);
		assertTrue(TeamData.present[2]);
		assertNotNull(game.actors[2]);
	}

	@Test
	public void a5TouchEventsFireOnceAndFireEventsWaitForTheKey() {
		// Only facing the spot starts this touch event, with no key press; facing it again
		// afterwards starts nothing.
		place(40, 160, 1);
		turn(DOWN, 0);
		waitFor("tip", () -> game.eventRunning);
		waitFor("tip closes", () -> !game.eventRunning);
		turn(UP, 1);
		turn(DOWN, 0);
		assertFalse(game.eventRunning);

		place(100, 110, 0);
		// This event waits for FIRE: facing it alone starts nothing for 200 ms, then FIRE opens
		// the save menu and SOFT_R leaves it.
		turn(UP, 1);
		pause(200);
		assertFalse(game.eventRunning);
		key(FIRE);
		waitFor("save menu", () -> (Boolean) get(game, "saveScreenActive"));
		key(SOFT_R);
		waitFor("script end", () -> !game.eventRunning);
	}

	@Test
	public void a6StoryScriptPlaysToTheSecondMap() {
		place(184, 412, 1);
		turn(DOWN, 0);
		waitFor("story dialog", () -> (Byte) get(game.textBox, "active") == 1);
		// The story script moves NPC 11 to (240, 400) and turns the leader to direction 3.
		assertEquals(240, npc(11).posX);
		assertEquals(400, npc(11).posY);
		assertEquals(3, game.actors[0].direction);
		fireUntil("second map", () -> standsOn(1));
		game = Game.getInstance();
		// The second map sets the leader at (160, 80) once its start script has run.
		waitFor("actorpos 0 of the second map", () -> game.actors[0].posX == 160 && game.actors[0].posY == 80);
		assertEquals(1, EventCounter.getCount("story1"));
		assertTrue(Inventory.indexOfQuest(1) >= 0);
	}

	@Test
	public void a7AJoinedMemberIsNotPlacedOnTheTownAgain() {
		place(160, 56, 0);
		turn(UP, 1);
		fireUntil("the town", () -> standsOn(0));
		game = Game.getInstance();
		// The member who joined in slot 2 must not reappear among the town's NPCs.
		for (Walker character : game.gameMap.npcs) {
			assertTrue(character.npcId != 2);
		}
		assertEquals(3, TeamData.activeCount);
	}

	@Test
	public void a8AChoiceListStartsAtItsTopAfterAScrolledOne() {
		ScrollMenu menu = new ScrollMenu();
		menu.setItems(new String[] {"1", "2", "3", "4", "5", "6"}, Fonts.smallFont);
		for (int i = 0; i < 5; i++) {
			// Five presses of key code 56, Canvas.KEY_NUM8, act on the six-item list; the shorter
			// list set next must again show from item 0.
			menu.handleKey(56);
		}
		menu.setItems(new String[] {"1", "2"}, Fonts.smallFont);
		assertEquals(0, (byte) (Byte) get(menu, "firstItem"));
	}

	@Test
	public void a9AClosingWipeEndsOnAScreenThatIsNot240Wide() {
		short width = GameConfig.screenWidth;
		// screenWidth is shared static state, so it is restored in finally for every later test.
		GameConfig.screenWidth = 176;
		try {
			ScreenTransition.fillGrid(false);
			Graphics g = Image.createImage(176, GameConfig.screenHeight).getGraphics();
			int frames = 0;
			// drawWipeStep returns true on its last frame; the 500-frame bound turns a wipe that
			// never ends into a failure.
			while (!ScreenTransition.drawWipeStep((byte) 0, false, g)) {
				assertTrue("the wipe does not end", ++frames < 500);
			}
		} finally {
			GameConfig.screenWidth = width;
		}
	}

	@Test
	public void b1LackOfEquipmentAndTheShakeOfAnAbsentNpcLetTheScriptGoOn() {
		// The two equipment rows differ only in their fifth cell, 1 or 2, and the counter they
		// record; the shake row names NPC 99, and the last row shows the script went on past it.
		run("0=装备不足=0=0=1=记录事件=lacks_one_sword=1|1=装备不足=0=0=2=记录事件=lacks_two_swords=1|"
				+ "2=人物抖动=99=1=1|3=记录事件=after_the_shake=1|");
		assertEquals(0, EventCounter.getCount("lacks_one_sword")); // the leader wears the sword
		assertEquals(1, EventCounter.getCount("lacks_two_swords"));
		assertEquals(1, EventCounter.getCount("after_the_shake"));
	}

	@Test
	public void b2AJoiningCharacterFightsAsTheMemberOfItsSlot() {
		// Slot 2 leaves and then rejoins with a second value of 12, yet keeps unitId 2 and the
		// count of 3.
		run("0=离开队伍=2|1=加入队伍=2=12|");
		assertEquals(2, TeamData.actors[2].unitId);
		assertEquals(3, TeamData.activeCount);
	}
}
