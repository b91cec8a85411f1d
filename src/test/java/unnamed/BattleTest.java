/*
 * Plays battles in the emulated game: a random encounter and an escape from it, then the guard's
 * scripted fight carried across several tests. Tests run in name order and share one Game and the
 * Battle singleton, so each starts from the state the previous one left. b3 restores the enemies'
 * stats so the same fight goes on through b7, and b8 starts a second guard fight. Helpers read
 * private fields by reflection and press keys through GameRun.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A random encounter and the guard's scripted fight on the first map, played through the battle screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	private static Game game;
	private static Battle battle;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
		battle = Battle.getInstance();
	}

	private static boolean inBattle() {
		return get(game, "currentState") == battle && (Byte) get(battle, "scriptState") == 1;
	}

	private static boolean onMap() {
		return get(game, "currentState") == game.gameMap && !switching();
	}

	private static EPlayer unit(String side, int i) {
		return ((EPlayer[]) get(battle, side))[i];
	}

	/**
	 * Sums hp over the three team slots, empty slots counting 0, so a test can compare party
	 * totals before and after a round.
	 */
	private static int partyHp() {
		int hp = 0;
		for (int i = 0; i < 3; i++) {
			hp += unit("teamMembers", i) == null ? 0 : unit("teamMembers", i).hp;
		}
		return hp;
	}

	private static int enemyHp() {
		int hp = 0;
		for (int i = 0; i < 3; i++) {
			hp += unit("enemyMembers", i) == null ? 0 : unit("enemyMembers", i).hp;
		}
		return hp;
	}

	/** Waits until a party member may act, or the battle has ended. */
	private static void waitForTurn() {
		// processType 3 or more means the battle is over; otherwise a turn is open once
		// processType and menuState are both 0 and no battle script line is running.
		fireUntil("the party's turn", () -> battle.processType >= 3
				|| battle.processType == 0 && battle.menuState == 0 && !(Boolean) get(battle, "scriptRunning"));
		// Gives the game a moment after the condition holds before the next key is pressed.
		pause(100);
	}

	/** Chooses the current member and turns the command wheel to an icon. */
	private static void wheel(int icon) {
		key(FIRE);
		waitFor("the wheel", () -> battle.menuState == 1);
		// The wheel is turned right one icon at a time, each turn waited out until isLeft and
		// isRight are both false, within ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while ((Byte) get(battle, "index") != icon) {
			assertTrue("the wheel does not turn", System.currentTimeMillis() < end);
			key(RIGHT);
			waitFor("the wheel", () -> !(Boolean) get(battle, "isLeft") && !(Boolean) get(battle, "isRight"));
		}
	}

	/** The current member uses the skill at this place of its skill list on the first target. */
	private static void skill(int place) {
		wheel(0);
		key(FIRE);
		// Icon 0 opens the skill list; the cursor is moved up or down to the place, then two fire
		// presses pick the skill and the first target.
		while ((Byte) get(battle, "swipeIndex") > place) {
			key(UP);
		}
		while ((Byte) get(battle, "swipeIndex") < place) {
			key(DOWN);
		}
		key(FIRE);
		key(FIRE);
	}

	/** Every member attacks until the battle ends. */
	private static void fightToTheEnd() {
		long end = System.currentTimeMillis() + 60000;
		// Each pass waits for an open turn and uses the first skill; the loop ends when
		// processType reaches 3 or more, within one minute.
		for (waitForTurn(); battle.processType < 3; waitForTurn()) {
			assertTrue("the fight did not end", System.currentTimeMillis() < end);
			skill(0);
		}
	}

	/** Reads the result lines until the party stands on the map again. */
	private static void readResults() {
		fireUntil("the map", () -> {
			// Fire is pressed here only while the ended battle shows its results; dialogs on the
			// map are pressed through by fireUntil itself.
			if (get(game, "currentState") == battle && battle.processType >= 3) {
				key(FIRE);
			}
			return onMap();
		});
	}

	private static void fightTheGuard() {
		// The party is put 16 pixels above the guard, role 11, with direction 0; fire starts the
		// talk and the first option at the choice starts the scripted battle.
		Npc guard = npc(11);
		guard.setStatus((byte) 0, false);
		place(guard.posX, guard.posY - 16, 0);
		key(FIRE);
		fireUntil("the choice", () -> (Byte) get(game.textBox, "active") == 2);
		key(FIRE);
		waitFor("the scripted battle", BattleTest::inBattle);
		waitFor("its first line", () -> (Boolean) get(battle, "scriptRunning"));
	}

	@Test
	public void b1WalkingRollsARandomEncounter() {
		// Encounters are enabled only for this test; stepping up and down repeats until a battle
		// starts, within a minute.
		game.gameMap.encounterEnabled = true;
		place(176, 320, 1);
		long end = System.currentTimeMillis() + 60000;
		while (get(game, "currentState") != battle) {
			assertTrue("no encounter", System.currentTimeMillis() < end);
			hold(UP, 300);
			hold(DOWN, 300);
		}
		game.gameMap.encounterEnabled = false;
		waitFor("the battle", BattleTest::inBattle);
		// Slots 0 and 2 of the team must both be filled.
		assertNotNull(unit("teamMembers", 0));
		assertNotNull(unit("teamMembers", 2));
		assertTrue(enemyHp() > 0);
	}

	@Test
	public void b2EscapeSucceedsSometimesInARandomBattle() {
		long end = System.currentTimeMillis() + 60000;
		// Icon 3 of the wheel is escape; it can fail, so it is tried on every turn until the party
		// is back on the map.
		for (waitForTurn(); !onMap(); waitForTurn()) {
			assertTrue("no escape", System.currentTimeMillis() < end);
			wheel(3);
			key(FIRE);
			pause(200);
		}
	}

	@Test
	public void b3AttackAndSkillHurtTheEnemyAndCostMp() {
		fightTheGuard();
		waitForTurn();
		int enemies = enemyHp();
		// currentRole indexes both the team array and slotCoords, so the attacker's screenX must
		// return to slotCoords[attacker][0] after its move.
		byte attacker = (Byte) get(battle, "currentRole");
		skill(0);
		waitFor("damage", () -> enemyHp() < enemies);
		waitForTurn();
		assertEquals("back at its place", ((short[][]) get(battle, "slotCoords"))[attacker][0], unit("teamMembers", attacker).screenX);

		waitForTurn();
		EPlayer member = unit("teamMembers", (Byte) get(battle, "currentRole"));
		int mp = member.mp;
		// Place 2 of the skill list is a skill that costs mp.
		skill(2);
		waitFor("mp", () -> member.mp < mp);

		waitForTurn();
		EPlayer next = unit("teamMembers", (Byte) get(battle, "currentRole"));
		// With mp set to 0 the chosen skill is refused with message 5, and three right soft keys
		// back out of the message and the menus.
		next.setMp(0);
		wheel(0);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertTrue((Boolean) get(battle, "showMessage"));
		assertEquals(5, (byte) (Byte) get(battle, "messageId"));
		key(SOFT_R);
		key(SOFT_R);
		key(SOFT_R);

		byte[] levels = next.skillLevels;
		next.skillLevels = new byte[] {0, 0, 1, 0, 0}; // a member who has learned a single skill
		wheel(0);
		key(FIRE);
		// strInfo must show the description of the only learned skill, slot 2 at level 1, instead
		// of slot 0's.
		assertEquals(SkillData.buildDescription(next.skillIds[2], (byte) 1, false), get(battle, "strInfo"));
		key(SOFT_R);
		key(SOFT_R);
		next.skillLevels = levels;
		for (int i = 0; i < 3; i++) {
			if (unit("enemyMembers", i) != null) {
				unit("enemyMembers", i).resetStats(); // the fight goes on for the next tests
			}
		}
	}

	@Test
	public void b4NoEscapeFromAScriptedFightAndTheEnemiesHurtTheParty() {
		int hp = partyHp();
		long end = System.currentTimeMillis() + 60000;
		// Escape attempts end each party turn quickly; message 3 is the refusal, and the loop ends
		// once the enemies have cut the party's total hp.
		for (waitForTurn(); partyHp() >= hp; waitForTurn()) {
			assertTrue("no enemy attack", System.currentTimeMillis() < end);
			wheel(3);
			key(FIRE);
			assertEquals(3, (byte) (Byte) get(battle, "messageId"));
		}
		assertTrue(inBattle());
	}

	@Test
	public void b5ItemHealsTheChosenAllyAndLeavesTheBag() {
		waitForTurn();
		// Counts are read as unsigned 16 bits; bag 5, id 0 is the item this test uses.
		int pills = Inventory.countOf((byte) 5, 0) & 0xFFFF;
		byte user = (Byte) get(battle, "currentRole");
		for (int i = 0; i < 3; i++) {
			if (i != user && unit("teamMembers", i) != null) {
				unit("teamMembers", i).enabled = false; // the others have acted: the enemies come next
			}
		}
		wheel(1);
		key(FIRE);
		key(FIRE);
		// selectedIndex is the ally under the cursor after two fire presses; its hp is set to 1 so
		// any heal shows.
		EPlayer member = unit("teamMembers", (Byte) get(battle, "selectedIndex"));
		member.setHp(1);
		key(FIRE);
		waitFor("healed", () -> member.hp > 1);
		assertEquals(pills - 1, Inventory.countOf((byte) 5, 0) & 0xFFFF);
		assertFalse("the user has acted", unit("teamMembers", user).enabled);
		// For two seconds after the item, the status panel focus must stay on a party slot, below
		// index 3.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			assertTrue("the panel shows a party member", battle.focusIndex < 3);
			pause(20);
		}
	}

	@Test
	public void b6TheWheelOpensShopZeroAndF2ReturnsToTheFight() {
		waitForTurn();
		// Wheel icon 2 opens a ShopScreen from the battle; the right soft key returns, and one
		// more is pressed once back in the fight.
		wheel(2);
		key(FIRE);
		waitFor("the shop", () -> get(game, "currentState") instanceof ShopScreen);
		key(SOFT_R);
		waitFor("back to the fight", () -> get(game, "currentState") == battle);
		key(SOFT_R);
	}

	@Test
	public void b7VictoryGivesExperienceMoneyAndTheWonBranch() {
		int money = TeamData.getMoney();
		EPlayer leader = TeamData.actors[0];
		// Level and experience are folded into one number so a level-up that resets experience
		// still compares greater, e.g. level 2 with 30 experience gives 2030.
		int progress = leader.level * 1000 + leader.experience;
		fightToTheEnd();
		assertEquals(3, battle.processType);
		readResults();
		assertTrue(TeamData.getMoney() > money);
		assertTrue(leader.level * 1000 + leader.experience > progress);
		waitFor("the won branch", () -> (Byte) get(game.textBox, "active") == 1);
		// This line comes only from the won branch of the guard's script.
		assertEquals("好身手,请过!", get(get(game.textBox, "dialog"), "text"));
		fireUntilScriptEnds();
	}

	@Test
	public void b8DefeatLeavesThePartyAtOneHpAndTakesTheLostBranch() {
		fightTheGuard();
		long end = System.currentTimeMillis() + 60000;
		for (waitForTurn(); battle.processType < 3; waitForTurn()) {
			assertTrue("the party did not fall", System.currentTimeMillis() < end);
			// Every living member is set to 1 hp each turn and only tries to escape, so the
			// enemies finish the party; processType 4 marks the defeat.
			for (int i = 0; i < 3; i++) {
				if (unit("teamMembers", i) != null && unit("teamMembers", i).hp > 1) {
					unit("teamMembers", i).setHp(1);
				}
			}
			wheel(3);
			key(FIRE);
			assertEquals(3, (byte) (Byte) get(battle, "messageId"));
		}
		assertEquals(4, battle.processType);
		readResults();
		// After the defeat the party stands on the map again with the leader at 1 hp, and the lost
		// branch's line must show.
		assertFalse(game.actors[0] == null);
		assertEquals(1, TeamData.actors[0].hp);
		waitFor("the lost branch", () -> (Byte) get(game.textBox, "active") == 1);
		assertEquals("回去再练练吧.", get(get(game.textBox, "dialog"), "text"));
		fireUntilScriptEnds();
	}
}
