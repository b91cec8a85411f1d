/*
 * Acts as the MIDlet entry point: the constructor loads the game configuration and data tables and
 * records the instance that every static helper here reads. startApp obtains the Display only on
 * its first call, creates the logo screen wrapping the game canvas, and on every call shows
 * whatever currentScreen holds. quit clears the shared running flag, then destroys the MIDlet and
 * notifies the platform, logging and optionally alerting on failure. The running and paused flags
 * are static, so any code polling isRunning or isPaused sees the same state.
 */
package com.synolix.engine._main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameDataTable;
import unnamed.Log;
import unnamed.LogoCanvas;

public class TheInnOfJustice extends MIDlet {

	private static boolean running = true;
	private static boolean paused = false;
	private Display display;
	private static TheInnOfJustice instance;
	public static Displayable currentScreen;
	
	public TheInnOfJustice() {
		GameConfig.loadConfig();
		GameDataTable.load();
		// getInstance, getDisplay and quit all go through this field, so they are usable only once
		// construction has finished.
		instance = this;
	}
	
	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	public final void pauseApp() {
	}

	public final void startApp() throws MIDletStateChangeException {
		// Display is null only on the first start, so resuming after a pause re-shows the existing
		// currentScreen instead of creating a new logo screen.
		if (display == null) {
			display = Display.getDisplay(instance);
			currentScreen = new LogoCanvas(instance, GameCanvas.getInstance());
		}
		// currentScreen is public and static, so whatever screen another class last stored there
		// is the one restored here.
		display.setCurrent(currentScreen);
	}

	public static final void quit() {
		// Cleared before destroyApp so isRunning reports false even when the destroy call throws.
		running = false;
		try {
			instance.destroyApp(true);
			instance.notifyDestroyed();
		} catch (MIDletStateChangeException e) {
			Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.log("@<com.synolix.engine._main.TheNewLegendOfPeachBlossom.exit> destroyApp");
			e.printStackTrace();
			Log.newLine();
			// The error alert is skipped only when screenMode and consoleMode are both true.
			if (!GameConfig.screenMode || !GameConfig.consoleMode) {
				Alert alert = new Alert(e.toString(),
						"@<com.synolix.engine._main.TheNewLegendOfPeachBlossom.exit> destroyApp 出现异常!",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				getDisplay().setCurrent(alert);
			}
		}
	}
	
	public static final Display getDisplay(){
		return instance.display;
	}
	
	public static final boolean isRunning(){
		return running;
	}
	
	public static final boolean isPaused(){
	    return paused;
	}
	
	public static final void setPaused(boolean pause){
	    paused = pause;
	}

	public static final TheInnOfJustice getInstance() {
		return instance;
	}

    public static final String getGameName(){
        return "SpicyRedCliff_II";
    }
}
