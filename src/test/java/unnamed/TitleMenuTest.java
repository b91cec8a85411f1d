/*
 * Checks the start and the title menu on one MIDlet run, started once in start, with tests in name
 * order so the cursor, the settings and the sound state carry from one to the next. a8 quits the
 * MIDlet and has to stay last. States are read by reflection: 0 is the menu, 8 help, 4 about, 2
 * sound and 16 exit. select walks the cursor with RIGHT and then presses FIRE.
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

import com.synolix.engine._main.TheInnOfJustice;

/** The start and the title menu, from the intro on; the jobs run in name order on one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	@BeforeClass
	public static void start() {
		// The key given answers the start's sound question; a1 expects the music player to be
		// paused after it.
		startToTitle(SOFT_R);
	}

	@Test
	public void a1SoundQuestionReachesTheMusicPlayerAndHandsOverToTheGameCanvas() {
		assertTrue(MusicPlayer.paused);
		assertEquals(GameCanvas.getInstance(), TheInnOfJustice.getDisplay().getCurrent());
	}

	@Test
	public void a2LogosAndLoadingScreenLeadToTheTitleMenuWithTheTipsLoaded() {
		assertTrue(ResourceLoader.isInitialized());
		assertTrue((Byte) get(LoadingScreen.getInstance(), "tipIndex") >= 1);
		assertEquals((byte) 0, get(screen(), "state"));
	}

	@Test
	public void a3LeftAndRightCycleTheItems() {
		// The seven items wrap: LEFT from 0 goes to 6 and RIGHT from 6 returns to 0.
		key(LEFT);
		assertEquals((byte) 6, get(screen(), "cursor"));
		key(RIGHT);
		// Raw key code -54 also moves the cursor one step, here from 0 to 1.
		key(-54);
		assertEquals((byte) 1, get(screen(), "cursor"));
		key(LEFT);
		assertEquals((byte) 0, get(screen(), "cursor"));
	}

	@Test
	public void a4HelpAndAboutShowTheirLinesScrollAndReturn() {
		select(4);
		assertEquals((byte) 8, get(screen(), "state"));
		assertEquals("方向键或2/4/6/8: 行走", GameResources.helpTexts[0]);
		key(DOWN);
		// scrollY is static on SettingsMenu; each DOWN shifts the help lines by 22 pixels, and UP
		// undoes it.
		assertEquals((short) -22, get(SettingsMenu.class, "scrollY"));
		key(UP);
		assertEquals((short) 0, get(SettingsMenu.class, "scrollY"));
		key(SOFT_R);
		assertEquals((byte) 0, get(screen(), "state"));
		select(5);
		assertEquals((byte) 4, get(screen(), "state"));
		assertEquals("侠义客栈", GameResources.aboutTexts[0]);
		key(SOFT_R);
		assertEquals((byte) 0, get(screen(), "state"));
	}

	@Test
	public void a5SoundSettingTogglesAppliesAndCancels() {
		select(3);
		assertEquals((byte) 2, get(screen(), "state"));
		key(LEFT);
		assertFalse((Boolean) get(screen(), "soundOn"));
		// SOFT_R cancels, so the sound-off choice is not applied and the player stays paused;
		// RIGHT then FIRE applies sound on and resumes it.
		key(SOFT_R);
		assertTrue(MusicPlayer.paused);
		select(3);
		key(RIGHT);
		key(FIRE);
		assertFalse(MusicPlayer.paused);
		assertEquals((byte) 0, get(screen(), "state"));
	}

	@Test
	public void a6MoreGamesAsksTheHostAndStaysWhenItDeclines() {
		select(2);
		// The host declines the request, so requested stays false and the MIDlet keeps running.
		assertFalse(SettingsMenu.requested);
		assertTrue(TheInnOfJustice.isRunning());
	}

	@Test
	public void a7PauseShowsThePromptAndAnyKeyResumes() {
		// hideNotify and showNotify stand for the canvas being hidden and shown again; the next
		// key clears the pause.
		GameCanvas.getInstance().hideNotify();
		assertTrue((Boolean) get(GameCanvas.getInstance(), "paused"));
		GameCanvas.getInstance().showNotify();
		key(-50);
		assertFalse((Boolean) get(GameCanvas.getInstance(), "paused"));
		assertFalse(TheInnOfJustice.isPaused());
	}

	@Test
	public void a8ExitAsksGoesBackThenShowsTheLastScreenAndQuits() {
		select(6);
		assertEquals((byte) 16, get(screen(), "state"));
		key(SOFT_R);
		assertEquals((byte) 0, get(screen(), "state"));
		select(6);
		// SOFT_L confirms the exit and shows the last screen in subState 1; SOFT_R there stops the
		// MIDlet.
		key(SOFT_L);
		assertEquals((byte) 1, get(screen(), "subState"));
		key(SOFT_R);
		assertFalse(TheInnOfJustice.isRunning());
	}

	/** Moves the title cursor to a position and presses fire. */
	private static void select(int position) {
		// Seven presses cover every position, which bounds the loop if the cursor never reaches
		// the one asked for.
		for (int i = 0; i < 7 && (Byte) get(screen(), "cursor") != position; i++) {
			key(RIGHT);
		}
		key(FIRE);
	}
}
