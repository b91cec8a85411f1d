/*
 * Tests the shop of NPC 12 and the sell screen of NPC 13 on one shared game, in name order, so
 * money and bag contents carry from buying to selling. visit stands the leader 16 px below an NPC
 * and presses FIRE until the game's current state is the shop singleton. dialogType asserts that a
 * result dialog is up, reads its type and closes it with FIRE. Money goes from 100 after buying to
 * 150 after selling one item, and the last test sells the whole stack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shopkeeper's shop and the pawnbroker's sell screen on the first map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	private static Game game;
	private static ShopScreen shop;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
		shop = ShopScreen.getInstance();
	}

	/** Stands below the NPC, faces it, talks and reads its line until its shop opens. */
	private static void visit(int roleId) {
		place(npc(roleId).posX, npc(roleId).posY + 16, 1);
		key(FIRE);
		// currentState is compared by identity with the singleton held in shop.
		fireUntil("the shop", () -> get(game, "currentState") == shop);
	}

	private static byte category() {
		return (Byte) get(shop, "category");
	}

	private static byte dialogType() {
		assertTrue((Boolean) get(shop, "dialogShown"));
		byte type = (Byte) get(shop, "dialogType");
		key(FIRE);
		return type;
	}

	private static int count(int type, int id) {
		return Inventory.countOf((byte) type, id) & 0xFFFF;
	}

	@Test
	public void d1BuyWhatTheMoneyPays() {
		visit(12);
		for (byte[] tab : (byte[][]) get(shop, "items")) {
			// Every tab of the shop's item table must hold at least one item.
			assertTrue(tab.length > 0);
		}
		while (category() != 5) {
			key(RIGHT);
		}
		int pills = count(5, 0);
		key(FIRE);
		// One RIGHT raises the quantity to 2 before the purchase is confirmed.
		key(RIGHT);
		assertEquals(2, (byte) (Byte) get(shop, "quantity"));
		key(FIRE);
		key(FIRE);
		// Type 0 reports a done purchase, after which 100 money remains.
		assertEquals(0, dialogType());
		assertEquals(100, TeamData.getMoney());
		assertEquals(pills + 2, count(5, 0));

		key(DOWN);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		// The second row ends in dialog type 1 with the money left at 100.
		assertEquals(1, dialogType());
		assertEquals(100, TeamData.getMoney());
		assertEquals(2, count(5, 1));
	}

	@Test
	public void d2LeavingReturnsToTheMapAndEndsTheScript() {
		// SOFT_R leaves the shop; control returns to the map and the script that opened the shop
		// ends.
		key(SOFT_R);
		waitFor("the map", () -> get(game, "currentState") == game.gameMap);
		waitFor("the script end", () -> !game.eventRunning);
	}

	@Test
	public void d3SellAtHalfPriceButNotAKeyItemNorFromAnEmptyTab() {
		visit(13);
		// The sell screen opens on tab 5, where FIRE three times sells one item of id 0.
		assertEquals(5, category());
		int pills = count(5, 0);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		assertEquals(2, dialogType());
		// Half price: one item of id 0 adds 50, taking the money from 100 to 150.
		assertEquals(150, TeamData.getMoney());
		assertEquals(pills - 1, count(5, 0));

		key(DOWN);
		key(DOWN);
		key(FIRE);
		// The third row holds a key item: type 3 refuses the sale and its count stays 1.
		assertEquals(3, dialogType());
		assertEquals(1, count(5, 2));

		while (category() != 2) {
			key(RIGHT);
		}
		// On an empty tab FIRE opens no dialog and leaves subState at 0.
		assertEquals(0, (int) (Integer) get(shop, "itemCount"));
		key(FIRE);
		assertEquals(0, (byte) (Byte) get(shop, "subState"));
		assertFalse((Boolean) get(shop, "dialogShown"));
		key(SOFT_R);
		waitFor("the map", () -> get(game, "currentState") == game.gameMap);
	}

	@Test
	public void d4SellNoMoreThanTheBagHoldsOnTheRowSelectedWhenTheTabOpens() {
		visit(13);
		int pills = count(5, 0);
		int money = TeamData.getMoney();
		key(FIRE);
		// One LEFT sets the quantity to the whole stack held, so the sale empties it.
		key(LEFT);
		assertEquals(pills, (byte) (Byte) get(shop, "quantity"));
		key(FIRE);
		key(FIRE);
		assertEquals(2, dialogType());
		assertEquals(0, count(5, 0));
		// For example, 3 items of cost 100 add 3 * 100 / 2 = 150, with integer division.
		assertEquals(money + pills * ItemInfo.getCost(0) / 2, TeamData.getMoney());
		key(SOFT_R);
		waitFor("the map", () -> get(game, "currentState") == game.gameMap);
	}
}
