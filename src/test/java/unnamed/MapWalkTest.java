package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.synolix.engine._main.TheInnOfJustice;

/** A new game on the first map: walking, the follower, blocked tiles, the in-game menu and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapWalkTest {

	private static Game game;

	@BeforeClass
	public static void start() {
		startToTitle(SOFT_R);
		game = newGame();
	}

	@Test
	public void a1NewGamePlacesThePartyAtTheStartPosition() {
		assertEquals(64, game.actors[0].posX);
		assertEquals(96, game.actors[0].posY);
		assertEquals(0, game.actors[0].direction);
		assertEquals(2, TeamData.activeCount);
	}

	@Test
	public void a2ArrowFirstTurnsThenMovesWithTheFollowerTrailing() {
		GameCanvas.getInstance().keyPressed(RIGHT);
		long end = System.currentTimeMillis() + 5000;
		while (game.actors[0].direction != 3 && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		int turnedAt = game.actors[0].posX;
		GameCanvas.getInstance().keyReleased(RIGHT);
		assertEquals(3, game.actors[0].direction);
		assertEquals(64, turnedAt);
		while (game.actors[0].posX <= 120) { // short of the elder, who would stop the leader
			hold(RIGHT, 100);
		}
		int x = game.actors[0].posX;
		assertEquals(x - 16, game.actors[1].posX);
		assertEquals(96, game.actors[1].posY);
		assertTrue("camera scrolled", GameMap.offsetX < 0);
	}

	@Test
	public void a3BlockedTileStopsTheLeader() {
		hold(LEFT, 50);
		while (game.actors[0].posX > 100) {
			hold(LEFT, 100);
		}
		hold(-56, 1500);
		assertEquals(128, game.actors[0].posY);
	}

	@Test
	public void a4SoftLeftOpensTheMenuOnItsFirstTabAndSoftRightClosesIt() {
		key(SOFT_L);
		assertTrue((Boolean) get(game.camera, "sceneMode"));
		assertEquals((byte) 0, get(InventoryScreen.getInstance(), "state"));
		key(SOFT_R);
		assertFalse((Boolean) get(game.camera, "sceneMode"));
		int y = game.actors[0].posY;
		hold(UP, 500);
		assertTrue(game.actors[0].posY < y);
	}

	@Test
	public void a5PauseOnTheMapAndAnyKeyResumes() {
		GameCanvas.getInstance().hideNotify();
		int y = game.actors[0].posY;
		assertTrue((Boolean) get(GameCanvas.getInstance(), "paused"));
		assertTrue(TheInnOfJustice.isDebug());
		GameCanvas.getInstance().showNotify();
		key(-35);
		assertFalse((Boolean) get(GameCanvas.getInstance(), "paused"));
		assertEquals(y, game.actors[0].posY);
		hold(DOWN, 300);
		assertTrue(game.actors[0].posY > y);
	}
}
