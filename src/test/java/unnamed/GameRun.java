package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import com.synolix.engine._main.TheInnOfJustice;

/** Runs the MIDlet in MicroEmulator in this JVM, as the start command does, and drives it by key codes. */
final class GameRun {

	/**
	 * Key codes as the canvas receives them, in the negative MIDP style for soft keys, fire and
	 * arrows.
	 */
	static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private GameRun() {
	}

	/** Starts the MIDlet, answers the sound question with the given soft key and waits for the title menu. */
	static void startToTitle(int soundKey) {
		// --rms memory keeps the record store in memory for this JVM, so saves never touch a disk
		// file.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", TheInnOfJustice.class.getName()});
		waitFor("intro", () -> TheInnOfJustice.currentScreen instanceof LogoCanvas);
		waitFor("sound question", () -> (Boolean) get(TheInnOfJustice.currentScreen, "askingSound"));
		((LogoCanvas) TheInnOfJustice.currentScreen).keyPressed(soundKey);
		waitFor("title menu", () -> screen() instanceof SettingsMenu && !switching());
	}

	/** From the title menu, starts a new game and waits until the party stands on the first map. */
	static Game newGame() {
		key(FIRE);
		waitFor("the first map", () -> screen() instanceof Game && standsOn(0));
		// Gives the first map time to settle before a test sends keys.
		pause(300);
		Game.getInstance().gameMap.encounterEnabled = false; // random encounters only where a test asks for them
		return Game.getInstance();
	}

	/** Whether the party stands on this map, its loading done. */
	static boolean standsOn(int mapId) {
		Game game = Game.getInstance();
		return game != null && screen() == game && game.gameMap != null && game.gameMap.mapId == mapId
				&& game.actors[0] != null && !switching();
	}

	/** Holds a key down for some frames, as a held key on the host does. */
	static void hold(int code, long ms) {
		GameCanvas.getInstance().keyPressed(code);
		pause(ms);
		GameCanvas.getInstance().keyReleased(code);
		pause(100);
	}

	/** Puts the party at a spot of the map, as loading a saved game does. */
	static void place(int x, int y, int direction) {
		// Fills the saved position and marks it ready, then has the game place its actors from it,
		// as a load does.
		TeamData.savedDirection = (byte) direction;
		TeamData.savedX = x;
		TeamData.savedY = y;
		TeamData.ready = true;
		Game.getInstance().setActorsPos();
		pause(100);
	}

	/** Holds an arrow until the leader faces that way: a new direction only turns the leader. */
	static void turn(int code, int direction) {
		GameCanvas.getInstance().keyPressed(code);
		waitFor("turn", () -> Game.getInstance().actors[0].direction == direction);
		GameCanvas.getInstance().keyReleased(code);
		pause(100);
	}

	/** Reads the dialogs as a player does, pressing fire on each one shown, until the condition holds. */
	static void fireUntil(String what, BooleanSupplier condition) {
		// Fails after 30 s of reading.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("reading dialogs did not lead to " + what, System.currentTimeMillis() < end);
			GameOption box = Game.getInstance() == null ? null : Game.getInstance().textBox;
			// Fires only for an open dialog (active 1) in mode 0. Choices (active 2) are left for
			// the caller to answer.
			if (box != null && (Byte) get(box, "active") == 1 && (Byte) get(get(box, "dialog"), "mode") == 0) {
				key(FIRE);
			}
			pause(100);
		}
	}

	/** Talks to the elder on the first map and takes his first option: the letter, quest 0 and talk_elder. */
	static void helpTheElder() {
		// Stands beside the elder facing direction 3, so that fire talks to him.
		place(144, 96, 3);
		key(FIRE);
		fireUntil("the choice", () -> (Byte) get(Game.getInstance().textBox, "active") == 2);
		key(FIRE);
		fireUntilScriptEnds();
	}

	/** Presses fire until the running script has ended. */
	static void fireUntilScriptEnds() {
		fireUntil("the end of the script", () -> !Game.getInstance().eventRunning);
	}

	/** The lines of the notice box, one string. */
	static String notice() {
		return String.valueOf(get(Game.messageBox, "lines"));
	}

	/** The character with this role id on the current map. */
	static Npc npc(int id) {
		// Characters are keyed by their id as a string.
		return (Npc) ((java.util.Hashtable<?, ?>) get(Game.getInstance(), "npcTable")).get(String.valueOf(id));
	}

	static boolean switching() {
		return (Boolean) get(GameCanvas.getInstance(), "switching");
	}

	static BaseScene screen() {
		return (BaseScene) get(GameCanvas.getInstance(), "currentScreen");
	}

	/** Presses and releases a key on the game canvas, as the host does. */
	static void key(int code) {
		GameCanvas.getInstance().keyPressed(code);
		GameCanvas.getInstance().keyReleased(code);
		// Gives the game time to handle the key before the next one is sent.
		pause(60);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted wait fails the test.
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(30);
		}
	}

	/** Reads a field of an object (or of a class, for a static field), private ones included. */
	static Object get(Object target, String name) {
		try {
			// A Class target reads a static field. Otherwise the instance field is searched from
			// the object's class up through its superclasses.
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target instanceof Class ? null : target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						// No class in the chain declares the field, so the lookup fails as an
						// assertion.
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
