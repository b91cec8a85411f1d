package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import com.synolix.engine._main.TheInnOfJustice;

/** Runs the MIDlet in MicroEmulator in this JVM, as the start command does, and drives it by key codes. */
final class GameRun {

	static final int SOFT_L = -6, SOFT_R = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private GameRun() {
	}

	/** Starts the MIDlet, answers the sound question with the given soft key and waits for the title menu. */
	static void startToTitle(int soundKey) {
		Headless.main(new String[] {"--usesystemclassloader", TheInnOfJustice.class.getName()});
		waitFor("intro", () -> TheInnOfJustice.currentScreen instanceof LogoCanvas);
		waitFor("sound question", () -> (Boolean) get(TheInnOfJustice.currentScreen, "askingSound"));
		((LogoCanvas) TheInnOfJustice.currentScreen).keyPressed(soundKey);
		waitFor("title menu", () -> screen() instanceof SettingsMenu && !switching());
	}

	/** From the title menu, starts a new game and waits until the party stands on the first map. */
	static Game newGame() {
		key(FIRE);
		waitFor("the first map", () -> screen() instanceof Game && Game.getInstance() != null
				&& Game.getInstance().camera.mapId == 0 && Game.getInstance().actors[0] != null && !switching());
		pause(300);
		return Game.getInstance();
	}

	/** Holds a key down for some frames, as a held key on the host does. */
	static void hold(int code, long ms) {
		GameCanvas.getInstance().keyPressed(code);
		pause(ms);
		GameCanvas.getInstance().keyReleased(code);
		pause(100);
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
		pause(60);
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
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
			Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(target instanceof Class ? null : target);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
