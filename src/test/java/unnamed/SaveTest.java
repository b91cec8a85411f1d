/*
 * Saves at the first map's save point and restores that save by Continue after quitting to the
 * title. e1 changes quest state, money, experience and hp before saving, and e2 changes money and
 * position after it, so loading can be told apart from the changes made later. Both tests share
 * the game and the SaveMenu singleton and run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving at the save point of the first map, then Continue from the title menu after quitting the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	private static Game game;
	private static SaveMenu save;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
		save = SaveMenu.getInstance();
	}

	private static String slot(int i) {
		return ((String[]) get(save, "saveSlots"))[i];
	}

	private static byte step() {
		return (Byte) get(save, "step");
	}

	@Test
	public void e1SaveToAnEmptySlotThenAskBeforeOverwriting() {
		helpTheElder();
		TeamData.addMoney(55);
		TeamData.actors[0].experience = 7;
		TeamData.actors[1].setHp(5);

		place(100, 110, 0);
		// The save point is reached by standing at (100,110) and turning to direction 1; fire then
		// starts its script.
		turn(UP, 1);
		key(FIRE);
		fireUntil("the save menu", () -> (Boolean) get(game, "saveScreenActive"));
		// An empty slot reads 空; once saved, slot 0 must start with 青石镇 and contain a 1.
		assertEquals("空", slot(0));
		key(FIRE);
		waitFor("the save", () -> !slot(0).equals("空") && step() == 3); // 存储成功
		assertTrue(slot(0), slot(0).startsWith("青石镇") && slot(0).contains("1"));
		key(FIRE);
		assertEquals(0, step());

		// Fire on the filled slot asks before overwriting, step 1; the right soft key cancels back
		// to step 0.
		key(FIRE);
		assertEquals(1, step());
		key(SOFT_R);
		assertEquals(0, step());
		key(SOFT_R);
		waitFor("the script end", () -> !game.eventRunning);
	}

	@Test
	public void e2ContinueLoadsTheSavedGameAfterQuitting() {
		// This money and position change after the save must not survive the load.
		TeamData.addMoney(1000);
		place(200, 300, 0);
		key(SOFT_L);
		while ((Byte) get(InventoryScreen.getInstance(), "state") != 5) {
			key(LEFT);
		}
		key(FIRE);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		waitFor("the title menu", () -> screen() instanceof SettingsMenu && !switching());
		assertEquals(0, EventCounter.getCount("talk_elder"));

		key(RIGHT);
		key(FIRE);
		waitFor("the load menu", () -> (Byte) get(screen(), "state") == 1);
		key(DOWN);
		key(FIRE);
		assertEquals(1, step());
		assertTrue(!(Boolean) get(save, "waiting"));
		key(FIRE);
		key(UP);
		key(FIRE);
		waitFor("the saved map", () -> screen() instanceof Game && Game.getInstance().actors[0] != null && !switching());
		game = Game.getInstance();
		pause(300);
		assertEquals(0, game.gameMap.mapId);
		assertEquals(100, game.actors[0].posX);
		assertEquals(110, game.actors[0].posY);
		assertEquals(1, game.actors[0].direction);
		// 355 must equal the money saved in e1, which held the 55 added there but not the 1000
		// added after.
		assertEquals(355, TeamData.getMoney());
		assertEquals(7, TeamData.actors[0].experience);
		assertEquals(5, TeamData.actors[1].hp);
		assertEquals(2, Inventory.countOf((byte) 5, 2) & 0xFFFF);
		// Quest 0 and talk_elder at 1 come back from the save, though quitting had cleared them.
		assertEquals(0, Inventory.questAt(0));
		assertEquals(1, EventCounter.getCount("talk_elder"));
	}
}
