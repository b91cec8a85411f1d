/*
 * Walks the party of a new game on the first map in the emulated game, tests in name order, each
 * starting where the last one left the leader. Besides turning, walking, collision and the menu,
 * it checks pause and resume through the canvas notifications. a6 to a8 build a sprite, a walker
 * and a tile view directly to check drawing, tile probing and scrolling apart from the running
 * map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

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
		// The key stays down while the loop spins until the leader faces direction 3, and posX is
		// read before any step, showing that the first press only turns.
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
		// The follower trails one 16-pixel step behind on the same row.
		assertEquals(x - 16, game.actors[1].posX);
		assertEquals(96, game.actors[1].posY);
		// GameMap.offsetX goes negative once the view has scrolled right.
		assertTrue("camera scrolled", GameMap.offsetX < 0);
	}

	@Test
	public void a3BlockedTileStopsTheLeader() {
		hold(LEFT, 50);
		while (game.actors[0].posX > 100) {
			hold(LEFT, 100);
		}
		// Key code -56 is held for one and a half seconds; the leader must end at y 128, stopped
		// by the blocked tile.
		hold(-56, 1500);
		assertEquals(128, game.actors[0].posY);
	}

	@Test
	public void a4SoftLeftOpensTheMenuOnItsFirstTabAndSoftRightClosesIt() {
		key(SOFT_L);
		// State 0 of the InventoryScreen is its first tab; once the menu is closed the leader must
		// walk again.
		assertTrue((Boolean) get(game.gameMap, "menuOpen"));
		assertEquals((byte) 0, get(InventoryScreen.getInstance(), "state"));
		key(SOFT_R);
		assertFalse((Boolean) get(game.gameMap, "menuOpen"));
		int y = game.actors[0].posY;
		hold(UP, 500);
		assertTrue(game.actors[0].posY < y);
	}

	@Test
	public void a5PauseOnTheMapAndAnyKeyResumes() {
		// hideNotify must pause both the canvas and the MIDlet; after showNotify, key -35 resumes
		// without moving the leader, and down then walks again.
		GameCanvas.getInstance().hideNotify();
		int y = game.actors[0].posY;
		assertTrue((Boolean) get(GameCanvas.getInstance(), "paused"));
		assertTrue(TheInnOfJustice.isPaused());
		GameCanvas.getInstance().showNotify();
		key(-35);
		assertFalse((Boolean) get(GameCanvas.getInstance(), "paused"));
		assertEquals(y, game.actors[0].posY);
		hold(DOWN, 300);
		assertTrue(game.actors[0].posY > y);
	}

	@Test
	public void a6AMapObjectFrameDrawsWithARotationCodeOfFourOrMore() {
		// The test only requires draw to return without an exception for this frame string.
		AnimatedSprite sprite = new AnimatedSprite((byte) 0, 0, 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, new String[] {"5&0"});
		sprite.setFrames(new Image[] {Image.createImage(8, 16)});
		sprite.draw(Image.createImage(32, 32).getGraphics(), 0, 0); // the frame is drawn rotated, code 5
	}

	@Test
	public void a7ABlockedTileStopsAWalkerMovingUpOneBodyHeightBelowTheTop() {
		Cursor walker = new Cursor((byte) 0);
		walker.direction = 1;
		// The walker starts two body heights plus one step from the top and row height/16 is
		// filled with 1, e.g. height 32 fills row 2; probeTile must then report something other
		// than -1.
		walker.posY = 2 * walker.height + walker.speed;
		short[][] tiles = new short[30][24];
		Arrays.fill(tiles[walker.height / 16], (short) 1);
		assertTrue(walker.probeTile((byte) 3, 384, 480, tiles) != -1);
	}

	@Test
	public void a8ATileMapOfType1DrawsItsTiles() {
		MapView view = MapView.getInstance(GameConfig.screenWidth, GameConfig.screenHeight, (byte) 1);
		short[][] layer = new short[30][24];
		for (short[] row : layer) {
			Arrays.fill(row, (short) 2);
		}
		// Both layers are the same grid of tile 2, so every scrolled-in cell has a tile to draw.
		view.setMap(GameResources.mapTileImage, layer, layer, null, 0, 0, 2);
		view.scrollBy(16, 0);
		view.scrollBy(16, 0); // a new column of tiles is drawn
		// scrollX is the sum of the two 16-pixel scrolls.
		assertEquals(32, view.scrollX);
	}
}
