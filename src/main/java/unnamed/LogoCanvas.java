/*
 * Runs the startup intro on a full-screen canvas: a logo for two seconds, a sound on/off question
 * answered with the soft keys, then a scripted logo animation, before handing the display to the
 * next screen. The constructor loads images and prepares a MIDI player, then starts a thread whose
 * run method steps through those phases. paint picks what to draw from the static flags
 * showingLogo, askingSound and animating, which run and keyPressed change. When the thread ends,
 * for any reason, the chosen sound setting goes to MusicPlayer and the images and player are
 * released.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class LogoCanvas extends Canvas implements Runnable {
  public MIDlet midlet;
  public Displayable nextDisplayable;
  public static boolean soundEnabled = false;
  /**
   * The phase flags are static, so their values outlast this canvas. askingSound starts true, so a
   * soft key pressed during the first logo already answers the question.
   */
  public static boolean animating = true;
  public static boolean showingLogo = true;
  public static boolean askingSound = true;
  public Image gameLogo;
  public Image soundAsk;
  public Image yesImage;
  public Image noImage;
  private volatile Thread thread;
  public long lastFrameTime = 0;
  public static int frameDelay = 40;
  public Image bigLogo1 = null;
  public Image bigLogo2 = null;
  public Player midiPlayer;
  public Image background = null;
  public Image[] logos;
  public static int frameIndex = 0;
  /**
   * Horizontal centres of the three logo slots within the 176-pixel-wide layout that drawFrame
   * centres on screen.
   */
  public int[] slotX = {35, 88, 140};
  /**
   * Vertical offsets added to y = 100 when a slot shows an ordinary logo image; e.g. offsets[0] =
   * 16 draws it centred at y = 116.
   */
  public int[] offsets = {16, 14, 5, 1, -3, -2, 2};
  /**
   * Markers read by drawFrame when a slot's image value is 5: 18 draws bigLogo1, 15 draws
   * logos[5], -2 draws bigLogo2, and 0 matches none, so the slot stays blank that frame. offsets
   * and codes must be declared above frames, since instance initializers run in textual order and
   * frames reads them while being built.
   */
  public int[] codes = {18, 15, -2, 0};
  // Each frame: three (image, offset) pairs for the slots, then the delay in ms.
  public int[][] frames = {
    {2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
    {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
    {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
    {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
    {-1, codes[0], -1, codes[0], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[0], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[1], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[2], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[3], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[0], -1, codes[0], frameDelay},
    {-1, codes[0], 5, codes[1], 5, codes[0], frameDelay, 1},
    {-1, codes[0], 5, codes[2], 5, codes[1], frameDelay},
    {5, codes[0], 5, codes[3], 5, codes[2], frameDelay},
    {5, codes[1], 5, codes[0], 5, codes[3], frameDelay},
    {5, codes[2], 5, codes[1], 5, codes[0], frameDelay},
    {5, codes[3], 5, codes[2], 5, codes[1], frameDelay},
    {5, codes[0], 5, codes[3], 5, codes[2], frameDelay},
    {5, codes[1], 5, codes[0], 5, codes[3], frameDelay},
    {5, codes[2], 2, offsets[0], 5, codes[0], frameDelay},
    {5, codes[3], 2, offsets[1], 5, codes[1], frameDelay},
    {5, codes[0], 2, offsets[2], 5, codes[2], frameDelay},
    {5, codes[1], 2, offsets[3], 5, codes[3], frameDelay},
    {5, codes[2], 2, offsets[4], 5, codes[0], frameDelay},
    {5, codes[3], 2, offsets[5], 5, codes[1], frameDelay},
    {3, offsets[0], 2, offsets[6], 5, codes[2], frameDelay},
    {3, offsets[1], 2, offsets[6], 5, codes[3], frameDelay},
    {3, offsets[2], 2, offsets[6], 5, codes[0], frameDelay},
    {3, offsets[3], 2, offsets[6], 5, codes[1], frameDelay},
    {3, offsets[4], 2, offsets[6], 5, codes[2], frameDelay},
    {3, offsets[5], 2, offsets[6], 5, codes[3], frameDelay},
    {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay},
    {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
    {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay},
    {4, offsets[6], 2, offsets[6], 3, offsets[6], 2000}
  };

  /**
   * Images and the player exist before the canvas is shown, and the thread starts last, so run
   * never paints before loadImages has finished. The player is only realized here; it starts at
   * the first animation frame if sound was enabled.
   */
  public LogoCanvas(MIDlet midlet, Displayable nextDisplayable) {
    setFullScreenMode(true);
    this.midlet = midlet;
    this.nextDisplayable = nextDisplayable;
    loadImages();
    startMusic();
    Display.getDisplay(this.midlet).setCurrent(this);
    thread = new Thread(this);
    thread.start();
  }

  public final void keyPressed(int keyCode) {
    // Soft keys may arrive as negative codes, so the sign is dropped before comparing with the
    // GameConfig soft key values.
    if (keyCode < 0) keyCode = -keyCode;
    if (askingSound) {
      if (keyCode == GameConfig.softLeftKey) {
        soundEnabled = true;
      } else if (keyCode == GameConfig.softRightKey) {
        soundEnabled = false;
      } else {
        // Any other key leaves the question open.
        return;
      }
      // Once answered, the run loop sees askingSound false on its next 200 ms poll and enters the
      // animation.
      animating = true;
      askingSound = false;
    }
  }

  public final void keyReleased(int keyCode) {
  }

  /**
   * The branches are checked in priority order: the logo while showingLogo is set, then the
   * question, then the animation, and plain black once the animation has finished.
   */
  public final void paint(Graphics g) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (showingLogo) {
      g.setColor(0x000000);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(gameLogo, GameConfig.centerX, GameConfig.centerY, Graphics.VCENTER | Graphics.HCENTER);
    } else if (askingSound) {
      g.setColor(0x000000);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(gameLogo, GameConfig.centerX, GameConfig.centerY, Graphics.VCENTER | Graphics.HCENTER);
      g.drawImage(soundAsk, GameConfig.centerX, GameConfig.screenHeight - 26, Graphics.BOTTOM | Graphics.HCENTER);
      // With leftHanded set, the yes and no labels swap sides of the screen.
      if (GameConfig.leftHanded) {
        g.drawImage(noImage, 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(yesImage, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
      } else {
        g.drawImage(yesImage, 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(noImage, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
      }
    } else if (animating) {
      drawFrame(g);
    } else {
      g.setColor(0x000000);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
  }

  /**
   * Clears the thread reference under the canvas lock once the intro ends.
   */
  private synchronized void stopThread() {
    if (thread != null) {
      thread = null;
    }
  }

  public final void run() {
    try {
      if (showingLogo) {
        repaint();
        serviceRepaints();
        Thread.sleep(2000);
        showingLogo = false;
      }
      while (true) {
        // Polls every 200 ms until the question is answered, then plays the animation once and
        // leaves the loop.
        if (!askingSound) {
          while (animating) {
            // updateMusic runs only on the first frame: it starts the player if sound was enabled,
            // otherwise closes it.
            if (frameIndex == 0) updateMusic();
            repaint();
            serviceRepaints();
            // Column 6 is that row's delay: 500 ms for the first frame, 2000 ms for the last and
            // frameDelay (40) for the 32 in between, so the scripted sleeps total 3780 ms.
            Thread.sleep(frames[frameIndex][6]);
            // the index stays on the last frame, so that a repaint never reads past it
            if (frameIndex + 1 < frames.length) {
              frameIndex++;
            } else {
              animating = false;
            }
            // Pads an iteration to at least frameDelay ms since the previous one; skipped on the
            // first pass, when lastFrameTime is still 0.
            if (lastFrameTime != 0) {
              long elapsed = System.currentTimeMillis() - lastFrameTime;
              if (elapsed < frameDelay) {
                Thread.sleep(frameDelay - elapsed);
              }
            }
            lastFrameTime = System.currentTimeMillis();
          }
          break;
        }
        // Wait for the sound question to be answered.
        repaint();
        serviceRepaints();
        Thread.sleep(200);
      }
    } catch (Exception e) {
      // Any failure just ends the intro.
    } finally {
      // The finally block also runs after an exception, so the next screen is shown even if the
      // intro fails part way.
      stopThread();
      if (nextDisplayable != null) {
        // The answer to the sound question becomes MusicPlayer's paused state.
        MusicPlayer.paused = !soundEnabled;
        Display.getDisplay(midlet).setCurrent(nextDisplayable);
        // Resources are dropped only after the display has been switched to the next screen.
        releaseResources();
      }
    }
  }

  /**
   * Images load in sequence; if one fails, the log entry is written and every image after it stays
   * null.
   */
  private void loadImages() {
    try {
      gameLogo = Image.createImage("/g/gameLogo.png");
      soundAsk = Image.createImage("/g/soundAsk.png");
      yesImage = Image.createImage("/g/yes.png");
      noImage = Image.createImage("/g/no.png");
      background = Image.createImage("/g/bg.png");
      logos = new Image[6];
      for (int i = 0; i < 6; i++) {
        logos[i] = Image.createImage("/g/logo" + i + ".png");
      }
      bigLogo1 = Image.createImage("/g/logo51.png");
      bigLogo2 = Image.createImage("/g/logo52.png");
    } catch (Exception e) {
      Log.log("there is a error when init");
    }
  }

  private void startMusic() {
    try {
      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/g/sound1.mid"), "audio/midi");
      midiPlayer.realize();
      // A player need not offer a volume control, so a null result just leaves its default level.
      VolumeControl volume = (VolumeControl) ((Controllable) midiPlayer).getControl("VolumeControl");
      if (volume != null) {
        volume.setLevel(100);
      }
    } catch (IOException | MediaException e) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
      e.printStackTrace();
      Log.newLine();
    }
  }

  private void updateMusic() {
    try {
      if (soundEnabled) {
        if (midiPlayer != null) {
          midiPlayer.start();
        }
      } else {
        // With sound off the player is closed and dropped here, so releaseResources later has
        // nothing to close.
        midiPlayer.close();
        midiPlayer = null;
      }
    } catch (Exception e) {
      // Music is optional; ignore player errors.
    }
  }

  private void releaseResources() {
    gameLogo = null;
    soundAsk = null;
    background = null;
    logos = null;
    bigLogo1 = null;
    bigLogo2 = null;
    if (midiPlayer != null) {
      midiPlayer.close();
    }
    midiPlayer = null;
    yesImage = null;
    noImage = null;
    // Records nextDisplayable as the game's current screen once the intro is gone.
    TheInnOfJustice.currentScreen = nextDisplayable;
  }

  private void drawFrame(Graphics g) {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    // Centres a 176 x 208 layout on the screen; e.g. a 240 x 320 screen shifts drawing by (32,
    // 56), and a smaller screen gives negative shifts.
    g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
    g.drawImage(background, 0, 0, 0);
    for (int i = 0; i < 3; i++) {
      if (frames[frameIndex][i * 2] != -1) {
        int x = slotX[i];
        // Image values 3 and 4 are drawn in the left and right slots respectively, whichever slot
        // the pair sits in.
        if (frames[frameIndex][i * 2] == 3) {
          x = slotX[0];
        } else if (frames[frameIndex][i * 2] == 4) {
          x = slotX[2];
        }
        // Value 5 treats the second entry as a marker from codes rather than an offset. The two
        // big logos are top-aligned at a fixed y and nudged left by one pixel in the middle and
        // right slots.
        if (frames[frameIndex][i * 2] == 5) {
          int[] slotOffsets = {0, -1, -1};
          if (frames[frameIndex][i * 2 + 1] == codes[0]) {
            g.drawImage(bigLogo1, x + slotOffsets[i], 73, Graphics.TOP | Graphics.HCENTER);
          } else if (frames[frameIndex][i * 2 + 1] == codes[1]) {
            g.drawImage(logos[frames[frameIndex][i * 2]], x, 100, Graphics.VCENTER | Graphics.HCENTER);
          } else if (frames[frameIndex][i * 2 + 1] == codes[2]) {
            g.drawImage(bigLogo2, x + slotOffsets[i], 72, Graphics.TOP | Graphics.HCENTER);
          }
        } else {
          // Ordinary images 0 to 4 are centred at y = 100 plus the offset; e.g. row 2 uses
          // offsets[2] = 5, centring at y = 105.
          g.drawImage(logos[frames[frameIndex][i * 2]], x, 100 + frames[frameIndex][i * 2 + 1], Graphics.VCENTER | Graphics.HCENTER);
        }
      }
    }
  }
}
