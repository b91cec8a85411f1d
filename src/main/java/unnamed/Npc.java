/*
 * Models one map character: its position box, facing, scripted walking, fade-in and fade-out,
 * sprite drawing, and tests of its next step against map tiles and other characters. Scripts set a
 * goal with startTimedMove, moveByDistance or startRevert. reachedTarget then steps the character
 * one axis at a time and reports true once both axes are done. Backup fields let the status,
 * facing and position be stored once and restored later through popMove, restoreStatus or resume.
 * The static game and gameMap references are shared by every instance and must be set by bind
 * before a focused character walks, because each step then calls gameMap.scrollView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc
  implements Animatable  
{
  /**
   * When false, the normal draw path returns right after the optional debug rectangle; each fade
   * sets it when it finishes.
   */
  public boolean visible = true;

  /**
   * 0 for normal drawing, 1 while fading out (hide) and -1 while fading in (show); draw sets it
   * back to 0 when the fade runs out.
   */
  private byte animState = (byte)0;

  /**
   * Index of the fade image drawn this tick; draw recomputes it from frameCursor after drawing.
   */
  private byte frameIndex = 0;

  /**
   * Number of images in the active fade set; the fade-out ends when frameCursor reaches it.
   */
  private byte frameCount;

  /**
   * Fade position that moves only on even GameCanvas.frameCounter ticks, so each image stays up
   * for about two ticks.
   */
  private byte frameCursor = 0;

  /**
   * Shared by all instances and changed only through bind and release.
   */
  public static Game game = null;

  /**
   * Used by moveTowardX and moveTowardY for a focused character; while it is null those steps
   * throw NullPointerException.
   */
  public static GameMap gameMap = null;

  /**
   * Selects the fade: 0 switches visible at once, 1 uses GameResources.shadowImages2 and 2 uses
   * shadowImages3.
   */
  public byte fadeStyle = (byte)0;

  /**
   * Key into RoleInfo for size, step length, render mode, frame delay and name.
   */
  public byte npcId = (byte)0;

  /**
   * Places the character at once, without walking and without touching the backup fields.
   */
  public final void setMotion(byte dir, int x, int y)
  {
    this.direction = dir;
    this.posX = x;
    this.posY = y;
  }

  /**
   * Only the low byte is kept, so values outside -128..127 wrap; the emotion icon is drawn this
   * many pixels higher.
   */
  public final void setLift(int heightOffset)
  {
    this.lift = ((byte)heightOffset);
  }

  /**
   * Reverses the facing by swapping 0 with 1 and 2 with 3; any other value is left unchanged.
   */
  public static final void turnAround(Npc npc)
  {
    switch (npc.direction) {
    case 0:
      npc.direction = 1;
      break;
    case 1:
      npc.direction = 0;
      break;
    case 2:
      npc.direction = 3;
      break;
    case 3:
      npc.direction = 2;
    }
  }

  /**
   * Moves one speed step along the facing: 0 adds to posY, 1 subtracts from it, 2 subtracts from
   * posX and 3 adds to it. No bounds or collision check is made here.
   */
  public final void advance()
  {
    switch (this.direction) {
    case 0:
      this.posY += this.speed;
      break;
    case 1:
      this.posY -= this.speed;
      break;
    case 2:
      this.posX -= this.speed;
      break;
    case 3:
      this.posX += this.speed;
    }
  }

  /**
   * Performs one step and reports whether both axes are at the target. Mode 4 settles Y first and
   * any other mode settles X first; the second axis moves only once the first reports done.
   * Between the axes the lock is cleared if it belonged to the finished axis, so the next axis can
   * lock its own direction. Example: mode 5 from (0,0) to (0,8) with step 4. X is already equal,
   * so Y steps to 4 and then to 8, and the third call returns true.
   */
  public final boolean reachedTarget()
  {
    boolean xDone = false;
    boolean yDone = false;
    switch (this.moveMode) {
    case 4:
      if ((yDone = moveTowardY()))
      {
        if (this.lockedDirection < 2) {
          this.lockedDirection = -1;
        }
        xDone = moveTowardX();
      }

      break;
    default:
      if ((xDone = moveTowardX()))
      {
        if (this.lockedDirection > 1) {
          this.lockedDirection = -1;
        }
        yDone = moveTowardY();
      }
      break;
    }
    return (xDone) && (yDone);
  }

  /**
   * Steps posX one RoleInfo step toward targetX and returns false, or returns true when it is
   * already equal. The first step stores its direction in lockedDirection. If a later call would
   * need the opposite direction, the axis counts as done, so the character may stop past the
   * target instead of swinging back. Example: posX 0, target 5 and step 4 go to 4, then to 8, and
   * the next call reports true with the direction now 2. The direction is set before the lock
   * check.
   */
  private boolean moveTowardX()
  {
    if (this.posX < this.targetX) {
      if (this.direction != 3) {
        this.direction = 3;
      }
    }
    else if (this.posX > this.targetX) {
      if (this.direction != 2) {
        this.direction = 2;
      }
    } else {
      return true;
    }

    if (this.lockedDirection < 0) {
      this.lockedDirection = this.direction;
    } else if (this.lockedDirection != this.direction) {
      return true;
    }

    byte s = RoleInfo.getStepLength(this.npcId);
    switch (this.direction) {
    case 2:
      if (this.focused) {
        // The view scroll is requested with the position from before the step.
        gameMap.scrollView((byte)2, this.posX, s);
      }
      this.posX -= s;
      break;
    case 3:
      if (this.focused) {
        gameMap.scrollView((byte)3, this.posX, s);
      }
      this.posX += s;
    }

    return false;
  }

  /**
   * Follows the same rules as moveTowardX on the Y axis, with direction 0 for increasing posY and
   * 1 for decreasing.
   */
  private boolean moveTowardY()
  {
    if (this.posY < this.targetY) {
      if (this.direction != 0) {
        this.direction = 0;
      }
    }
    else if (this.posY > this.targetY) {
      if (this.direction != 1) {
        this.direction = 1;
      }
    } else {
      return true;
    }

    if (this.lockedDirection < 0) {
      this.lockedDirection = this.direction;
    } else if (this.lockedDirection != this.direction) {
      return true;
    }

    byte s = RoleInfo.getStepLength(this.npcId);
    if (this.direction == 0) {
      if (this.focused) {
        gameMap.scrollView((byte)0, this.posY, s);
      }
      this.posY += s;
    }
    if (this.direction == 1) {
      if (this.focused) {
        gameMap.scrollView((byte)1, this.posY, s);
      }
      this.posY -= s;
    }
    return false;
  }

  /**
   * Starts a fade-out that draw plays forward from index 0 over the chosen image set, clearing
   * visible at the end. With fadeStyle 0 the character simply disappears.
   */
  public final void hide()
  {
    switch (this.fadeStyle) {
    case 1:
      this.frameCount = ((byte)GameResources.shadowImages2.length);
      break;
    case 2:
      this.frameCount = ((byte)GameResources.shadowImages3.length);
      break;
    case 0:
      this.visible = false;
      return;
    }

    this.animState = 1;
    this.frameCursor = (this.frameIndex = 0);
  }

  /**
   * Starts a fade-in that draw plays backward from the last image, setting visible once the cursor
   * passes index 0. visible itself is not changed here.
   */
  public final void show()
  {
    switch (this.fadeStyle) {
    case 1:
      this.frameCursor = (this.frameIndex = (byte)(GameResources.shadowImages2.length - 1));
      break;
    case 2:
      this.frameCursor = (this.frameIndex = (byte)(GameResources.shadowImages3.length - 1));
      break;
    case 0:
      this.visible = true;
      return;
    }

    this.animState = -1;
    this.frameCount = ((byte)(this.frameIndex + 1));
  }

  /**
   * Returns the baseline that draw anchors the sprite to, without yOffset.
   */
  public final int getSortY()
  {
    return this.posY + this.drawOffsetY;
  }

  public final boolean isVisible()
  {
    return this.visible;
  }

  /**
   * While focused, each step of moveTowardX or moveTowardY also asks gameMap to scroll the view.
   */
  public final void focus()
  {
    this.focused = true;
  }

  public final void unfocus()
  {
    this.focused = false;
  }

  /**
   * Jumps to a new place and facing. Only a call made while neither suspended nor backedUp is set
   * stores a backup, so repeated calls keep the first stored state, and popMove returns to where
   * that first call started.
   */
  public final void pushMove(byte moveDirection, int destX, int destY)
  {
    if ((!this.suspended) && (!this.backedUp)) {
      this.backedUp = true;
      this.savedStatus = this.status;
      this.savedDirection = this.direction;
      this.savedX = this.posX;
      this.savedY = this.posY;
    }
    setMotion(moveDirection, destX, destY);
  }

  /**
   * Restores only position and facing; backedUp stays set and status is untouched, so
   * restoreStatus is still needed for those.
   */
  public final void popMove()
  {
    setMotion(this.savedDirection, this.savedX, this.savedY);
  }

  private final void setMoveMode(byte mode, byte finalDirection)
  {
    this.moveMode = mode;
    this.finalDirection = finalDirection;
  }

  /**
   * Prepares a scripted walk. It backs up state the way pushMove does, sets status 4, resets the
   * animation frame and stores the target that reachedTarget walks toward.
   */
  public final void startTimedMove(byte mode, int targetX, int targetY, byte finalDirection, boolean waits)
  {
    this.scriptWaits = waits;

    if ((!this.suspended) && (!this.backedUp)) {
      this.backedUp = true;
      this.savedStatus = this.status;
      this.savedDirection = this.direction;
      this.savedX = this.posX;
      this.savedY = this.posY;
    }

    this.status = 4;
    this.picIndex = 0;

    setMoveMode(mode, finalDirection);

    this.targetX = targetX;
    this.targetY = targetY;
  }

  /**
   * Turns a direction and distance into a target on one axis. Vertical moves use mode 5 (X first,
   * already equal) and horizontal ones use mode 4 (Y first, already equal), so the first axis
   * reports done at once and the walk continues on the moving axis. Example: at (40,20), direction
   * 2 with distance 16 gives target (24,20) in mode 4. An unknown direction keeps mode 4 with
   * target (0,0).
   */
  public final void moveByDistance(byte moveDirection, byte distance, byte finalDirection, boolean waits)
  {
    int modeCode = 4;
    int destX = 0;
    int destY = 0;

    switch (moveDirection) {
    case 0:
      modeCode = 5;
      destX = this.posX;
      destY = this.posY + distance;
      break;
    case 1:
      modeCode = 5;
      destX = this.posX;
      destY = this.posY - distance;
      break;
    case 2:
      modeCode = 4;
      destX = this.posX - distance;
      destY = this.posY;
      break;
    case 3:
      modeCode = 4;
      destX = this.posX + distance;
      destY = this.posY;
    }

    startTimedMove((byte)modeCode, destX, destY, finalDirection, waits);
  }

  /**
   * Walks back to the saved position without taking a new backup, so savedX and savedY must have
   * been filled by an earlier pushMove, startTimedMove or turn.
   */
  public final void startRevert(byte mode, byte finalDirection)
  {
    this.status = 4;

    this.picIndex = 0;

    setMoveMode(mode, finalDirection);

    this.targetX = this.savedX;
    this.targetY = this.savedY;
  }

  /**
   * With backup set, stores status and facing but not position, and only if no backup is already
   * held. picIndex is reset so the new status starts at index 0.
   */
  public final void setStatus(byte newStatus, boolean backup)
  {
    if ((backup) && (!this.backedUp) && (!this.suspended)) {
      this.backedUp = true;
      this.savedStatus = this.status;
      this.savedDirection = this.direction;
    }

    this.picIndex = 0;

    this.status = newStatus;
  }

  /**
   * Undoes the backedUp backup of status and facing and clears the flag; without a backup it does
   * nothing. Position is not restored here.
   */
  public final void restoreStatus()
  {
    if (this.backedUp) {
      this.backedUp = false;
      this.status = this.savedStatus;

      this.direction = this.savedDirection;

      Log.log(" iam in back");
    }
  }

  /**
   * Drops both backups without restoring anything, so the next pushMove, startTimedMove, setStatus
   * or turn stores a fresh one.
   */
  public final void clearBackFlags() {
    this.backedUp = false;
    this.suspended = false;
  }

  /**
   * Faces the opposite of the given direction (0 gives 1, 2 gives 3, and so on) and sets status 6.
   * Its backup uses the suspended flag instead of backedUp and is skipped if either flag is
   * already set. Every backup in this class checks both flags, so these methods set at most one of
   * them.
   */
  public final void turn(byte facing)
  {
    if (this.picIndex != 0)
    {
      this.picIndex = 0;
    }
    if ((!this.suspended) && (!this.backedUp)) {
      this.suspended = true;
      this.savedStatus = this.status;
      this.savedDirection = this.direction;
      this.savedX = this.posX;
      this.savedY = this.posY;
    }

    switch (facing) {
    case 0:
      this.direction = 1;
      break;
    case 1:
      this.direction = 0;
      break;
    case 2:
      this.direction = 3;
      break;
    case 3:
      this.direction = 2;
    }

    this.status = 6;
  }

  /**
   * Undoes a turn: it restores the saved status, and restores the saved facing only when that
   * status is 1. It also hides any emotion icon. It does nothing unless suspended is set.
   */
  public final void resume()
  {
    if (this.suspended) {
      this.status = this.savedStatus;

      switch (this.status) {
      case 1:
        this.direction = this.savedDirection;
        break;
      }

      this.suspended = false;
      clearEmotion();
    }
  }

  /**
   * The icon comes from GameResources.emotionImages[index] and stays until clearEmotion or resume.
   */
  public final void showEmotion(byte index)
  {
    this.emotionId = index;
    this.emotionShown = true;
  }

  public final void clearEmotion()
  {
    if (this.emotionShown) {
      this.emotionShown = false;
      this.emotionId = 0;
    }
  }

  /**
   * Only stores the request; shakeStart is not set here.
   */
  public final void shake(byte mode, byte seconds)
  {
    this.shakeMode = mode;
    this.shakeSeconds = seconds;
  }

  /**
   * Copies size, step length, render mode and frame delay from RoleInfo for this id. The image
   * fields stay null here, so they must be filled before draw runs for the matching renderMode.
   */
  public Npc(byte id)
  {
    this.npcId = id;

    this.renderMode = RoleInfo.getRenderMode(id);

    this.width = RoleInfo.getWidth(id);

    this.height = RoleInfo.getHeight(id);

    this.speed = RoleInfo.getStepLength(id);

    this.frameDelay = RoleInfo.getFrameDelay(id);
  }

  /**
   * Links every instance to the game and its map.
   */
  public static void bind(Game game) {
    Npc.game = game;
    gameMap = game.gameMap;
  }

  /**
   * Clears the shared links; a focused character that walks afterwards throws on gameMap.
   */
  public static void release() {
    game = null;
    gameMap = null;
  }

  /**
   * Fills a dark grey (0x333333) ellipse as wide as the box and 9 pixels high, starting 5 pixels
   * above the sprite baseline; renderMode 0 gets none.
   */
  private void drawShadow(Graphics g, int offsetX, int offsetY)
  {
    switch (this.renderMode) {
    case 0:
      return;
    }

    g.setColor(3355443);
    g.fillArc(this.posX + offsetX, this.posY + this.drawOffsetY + this.yOffset + offsetY - 5, this.width, 9, 0, 360);
  }

  /**
   * Paints one tick. The fade states draw only the fade image, centred on the box's horizontal
   * middle, and then advance the fade. The normal state draws the shadow, the sprite chosen by
   * renderMode and direction, and any emotion icon. The offsets shift world coordinates to the
   * screen. An ArrayIndexOutOfBoundsException from a missing frame is caught and logged with the
   * id, name, status and picIndex, leaving that tick partly drawn.
   */
  public void draw(Graphics g, int offsetX, int offsetY)
  {
    try {
      switch (this.animState) {
      case -1:
        // The upper bound is checked because on odd ticks frameIndex is frameCursor + 1.
        if (((this.fadeStyle == 1) && (this.frameIndex < GameResources.shadowImages2.length)) || ((this.fadeStyle == 2) && (this.frameIndex < GameResources.shadowImages3.length)))
        {
          Image image;
          switch (this.fadeStyle) {
          case 1:
            image = GameResources.shadowImages2[this.frameIndex];
            break;
          default:
          case 2:
            image = GameResources.shadowImages3[this.frameIndex];
          }

          ScreenTransition.drawTransformedImage(image, g, this.posX + offsetX + this.xOffset + this.width / 2, this.posY + offsetY + this.yOffset + this.drawOffsetY, 33, 0);
        }

        // Trace with three images, starting on an even tick: the cursor begins at 2, the ticks
        // draw images 2, 2, 2, 1 and 1, and the fifth tick drops the cursor to -1 and ends the
        // fade.
        this.frameIndex = ((GameCanvas.frameCounter % 2 == 0) ? this.frameCursor : (byte)(this.frameCursor + 1));

        if (GameCanvas.frameCounter % 2 != 0) break;
        this.frameCursor = ((byte)(--this.frameCursor > -1 ? this.frameCursor : -1));
        if (this.frameCursor == -1) {
          this.animState = 0;
          this.visible = true;
        }
        break;
      case 1:
        // The lower bound is checked because on odd ticks frameIndex is frameCursor - 1, which is
        // -1 when the fade starts on an odd tick.
        if (((this.fadeStyle == 1) && (this.frameIndex > -1)) || ((this.fadeStyle == 2) && (this.frameIndex > -1)))
        {
          Image image;
          switch (this.fadeStyle) {
          case 1:
            image = GameResources.shadowImages2[this.frameIndex];
            break;
          default:
          case 2:
            image = GameResources.shadowImages3[this.frameIndex];
          }

          ScreenTransition.drawTransformedImage(image, g, this.posX + offsetX + this.xOffset + this.width / 2, this.posY + offsetY + this.yOffset + this.drawOffsetY, 33, 0);
        }

        // Trace with three images, starting on an even tick: the ticks draw images 0, 0, 0, 1 and
        // 1, and the fifth tick raises the cursor to 3 and ends the fade.
        this.frameIndex = ((GameCanvas.frameCounter % 2 == 0) ? this.frameCursor : (byte)(this.frameCursor - 1));

        if (GameCanvas.frameCounter % 2 != 0) break;
        this.frameCursor = ((byte)(++this.frameCursor < this.frameCount ? this.frameCursor : this.frameCount));

        if (this.frameCursor == this.frameCount) {
          this.animState = 0;
          this.visible = false;
        }
        break;
      default:
        // Outlines the collision box in red, from posY - height down to posY; it is drawn even
        // when the character is hidden.
        if (GameConfig.screenMode) {
          g.setColor(16711680);
          g.drawRect(this.posX + offsetX, this.posY + offsetY - this.height, this.width, this.height);
        }

        if (!this.visible) {
          return;
        }

        drawShadow(g, offsetX, offsetY);

        Image image = null;
        // set once a frame has been chosen for the current render mode and direction
        boolean hasImage = false;
        int xOff = 0;
        int yOff = 0;
        int mirror = 0;
        // renderMode 0 draws singleFrame without xOffset or yOffset. Mode 1 uses frames[picIndex]
        // for every facing, mode 2 keeps one still image per facing, and mode 3 animates through
        // frameMap. In several cases direction 3 reuses the direction-2 image with mirror value 2.
        switch (this.renderMode) {
        case 0:
          image = this.singleFrame;
          hasImage = true;
          break;
        case 1:
          switch (this.direction) {
          case 0:
          case 1:
            image = this.frames[this.picIndex];
            hasImage = true;
            break;
          case 3:
            mirror = 2;
          case 2:
            image = this.frames[this.picIndex];
            hasImage = true;
          }
          xOff = this.xOffset;
          yOff = this.yOffset;
          break;
        // Example with two images: directions 0 and 1 use their own images, 2 falls back to
        // frames[0], and 3 also gets frames[0] without mirroring.
        case 2:
          switch (this.direction) {
          case 0:
          case 1:
            image = this.frames[this.direction];
            hasImage = true;
            break;
          case 2:
            if (2 < this.frames.length)
            {
              image = this.frames[2];
            }
            else image = this.frames[0];
            hasImage = true;
            break;
          case 3:
            if (3 < this.frames.length)
            {
              image = this.frames[3];
            }
            else if (2 < this.frames.length) {
              image = this.frames[2];
              mirror = 2;
            } else {
              image = this.frames[0];
            }
            hasImage = true;
          }
          xOff = this.xOffset;
          yOff = this.yOffset;
          break;
        case 3:
          // frameMap turns picIndex 0..3 into 0, 1, 0, 2. A 0 picks a still image from frames,
          // while 1 and 2 pick column 0 or 1 of frameGrid, so a picIndex running 0..3 alternates
          // the still pose with two stepping poses. A picIndex past 3 throws and is caught below.
          switch (this.frameMap[this.picIndex]) {
          case 0:
            // With three images they are indexed by directions 0, 1 and 2, and direction 3 mirrors
            // image 2. With two, directions 0 and 2 use image 0 and directions 1 and 3 use image
            // 1. Any other length leaves hasImage false, so nothing is drawn.
            switch (this.frames.length) {
            case 3:
              switch (this.direction) {
              case 0:
              case 1:
              case 2:
                image = this.frames[this.direction];
                hasImage = true;
                break;
              case 3:
                image = this.frames[2];
                mirror = 2;
                hasImage = true;
              }
              break;
            case 2:
              int facing = 0;
              switch (this.direction) {
              case 1:
              case 3:
                facing = 1;
              }
              image = this.frames[facing];
              hasImage = true;
            }

            break;
          case 1:
          case 2:
            // frameGrid rows follow the same three-row or two-row layout as frames above.
            switch (this.frameGrid.length) {
            case 3:
              switch (this.direction) {
              case 0:
              case 1:
              case 2:
                image = this.frameGrid[this.direction][(this.frameMap[this.picIndex] - 1)];
                hasImage = true;
                break;
              case 3:
                image = this.frameGrid[2][(this.frameMap[this.picIndex] - 1)];
                mirror = 2;
                hasImage = true;
              }
              break;
            case 2:
              int facing = 0;
              switch (this.direction) {
              case 1:
              case 3:
                facing = 1;
              }
              image = this.frameGrid[facing][(this.frameMap[this.picIndex] - 1)];
              hasImage = true;
            }
          }

          xOff = this.xOffset;
          yOff = this.yOffset;
          break;
        }

        if (hasImage)
        {
          // xOff and yOff stay 0 for renderMode 0 and for unknown modes.
          ScreenTransition.drawTransformedImage(image, g, this.posX + offsetX + xOff, this.posY + offsetY + yOff + this.drawOffsetY, 36, mirror);
        }

        if (this.emotionShown)
        {
          // emotionFrame toggles between 0 and 1 on every fourth tick, so each emotionImages row
          // needs two images. The icon is centred on the box and raised lift pixels above the
          // baseline.
          if (GameCanvas.frameCounter % 4 == 0) {
            this.emotionFrame = ((byte)(++this.emotionFrame < 2 ? this.emotionFrame : 0));
          }

          ScreenTransition.drawTransformedImage(GameResources.emotionImages[this.emotionId][this.emotionFrame], g, this.posX + offsetX + this.width / 2, this.posY + offsetY + this.drawOffsetY - this.lift, 33, 0);
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException err)
    {
      Log.logObject(err);
      err.printStackTrace();
      Log.log("NPC ID=" + this.npcId);
      Log.log("NPC name=" + RoleInfo.getName(this.npcId));
      Log.log("status=" + this.status);

      Log.log("currentPicIndex=" + this.picIndex);
    }
  }

  // Checks the next step against the world bounds and, unless mapKind is -1 or -2, the blocking tiles.
  // Returns -1 when free, 4-7 when blocked closer than one step, 9 when blocked, or a sidestep direction.
  public final byte probeTile(byte mapKind, int worldWidth, int worldHeight, short[][] tileMap)
  {
    int conflictType = -1;
    int col = 0;
    int row = 0;

    int mapRight = worldWidth;

    int mapBottom = worldHeight;

    int adjacent = 0;

    // Kinds -1 and -2 test only the world edges and never return a sidestep.
    switch (mapKind) {
    case -2:
    case -1:
      switch (this.direction)
      {
      case 0:
        // Example: posY 95, speed 4 and worldHeight 97 give row 99 and margin 2, which is less
        // than the step, so the result is 4. From posY 97 the margin equals the step and the
        // result is 9.
        if ((row = this.posY + this.speed) > mapBottom) {
          int margin = row - mapBottom;
          conflictType = margin < this.speed ? 4 : 9;
        } else if (row == mapBottom)
        {
          conflictType = -1;
        }
        break;
      case 1:
        if ((row = this.posY - this.height - this.speed) < 0) {
          int margin = 0 - row;
          conflictType = margin < this.speed ? 5 : 9;
        } else if (row - this.height == 0)
        {
          return -1;
        }
        break;
      case 2:
        if ((col = this.posX - this.speed) < 0) {
          int margin = 0 - col;
          conflictType = margin < this.speed ? 6 : 9;
        } else if (col == 0)
        {
          return -1;
        }
        break;
      case 3:
        if ((col = this.posX + this.width + this.speed) > mapRight) {
          int margin = col - mapRight;
          conflictType = margin < this.speed ? 7 : 9;
        } else if (col == mapRight)
        {
          return -1;
        }
      }break;
    default:
      switch (this.direction)
      {
      case 0: {
        if ((row = this.posY + this.speed) > mapBottom) {
          int margin = row - mapBottom;
          conflictType = margin < this.speed ? 4 : 9;
          return (byte)conflictType;
        }if (row == mapBottom) {
          return -1;
        }
        // row1 is the tile row holding the last pixel row the box would cover, that is (row - 1) /
        // 16 for a positive row. col1, col3 and col4 are the 16-pixel columns under the left edge,
        // the right edge (clamped to the world) and the middle.
        int row1 = row % 16 == 0 ? row / 16 - 1 : row / 16;
        int col1 = this.posX / 16;
        int col2 = this.posX + this.width < mapRight ? this.posX + this.width : mapRight;

        int col3 = col2 % 16 == 0 ? col2 / 16 - 1 : col2 / 16;
        int col4 = (this.posX + this.width / 2) % 16 == 0 ? (this.posX + this.width / 2) / 16 - 1 : (this.posX + this.width / 2) / 16;

        // A tile blocks when its value under GameResources.decodeMask equals 1. The left corner
        // adds 10 and the right 20; the middle adds 30, counted only when it is a third distinct
        // column.
        if ((tileMap[row1][col1] & GameResources.decodeMask) - 1 == 0) adjacent = 10;
        if ((tileMap[row1][col3] & GameResources.decodeMask) - 1 == 0) adjacent += 20;
        if ((col4 != col3) && (col4 != col1)) {
          int mask = (tileMap[row1][col4] & GameResources.decodeMask) - 1;
          if (mask == 0) adjacent += 30;
        }

        // row - row1 * 16 is how far the new bottom edge would reach into the tested row; below
        // one step the result is 4. Example: posY 30 and speed 4 give row 34, row1 2 and a depth
        // of 2, so the result is 4.
        if ((adjacent > 0) && (row - row1 * 16 < this.speed)) {
          return 4;
        }

        // Only the left corner blocked gives 3 (sidestep toward +x), and only the right corner
        // gives 2 (toward -x). Both corners or a blocked middle give 9, and nothing blocked leaves
        // -1.
        switch (adjacent) {
        case 10:
          conflictType = 3;
          break;
        case 20:
          conflictType = 2;
          break;
        case 30:
        case 40:
        case 50:
        case 60: conflictType = 9;
        }

        break;
      }
      case 1: {
        if ((row = this.posY - this.height - this.speed) < 0) {
          int margin = 0 - row;
          conflictType = margin < this.speed ? 5 : 9;
          return (byte)conflictType;
        }if (row == 0) {
          return -1;
        }
        // Moving toward smaller y, the row under the new top edge is tested, and (row1 + 1) * 16 -
        // row is how deep that edge enters it.
        int row1 = row / 16;
        int col5 = this.posX / 16;
        int col6 = this.posX + this.width < mapRight ? this.posX + this.width : mapRight;

        int col7 = col6 % 16 == 0 ? col6 / 16 - 1 : col6 / 16;
        int col8 = (this.posX + this.width / 2) % 16 == 0 ? (this.posX + this.width / 2) / 16 - 1 : (this.posX + this.width / 2) / 16;

        if ((tileMap[row1][col5] & GameResources.decodeMask) - 1 == 0) adjacent = 10;
        if ((tileMap[row1][col7] & GameResources.decodeMask) - 1 == 0) adjacent += 20;
        if ((col8 != col7) && (col8 != col5)) {
          int mask = (tileMap[row1][col8] & GameResources.decodeMask) - 1;
          if (mask == 0) adjacent += 30;
        }

        if ((adjacent > 0) && ((row1 + 1) * 16 - row < this.speed)) {
          return 5;
        }

        switch (adjacent) {
        case 10:
          conflictType = 3;
          break;
        case 20:
          conflictType = 2;
          break;
        case 30:
        case 40:
        case 50:
        case 60: conflictType = 9;
        }

        break;
      }
      case 2: {
        if ((col = this.posX - this.speed) < 0) {
          int margin = 0 - col;
          conflictType = margin < this.speed ? 6 : 9;
          return (byte)conflictType;
        }if (col == 0) {
          return -1;
        }
        int col2 = col / 16;
        // Sideways moves test the column at the new edge against the rows at the box bottom
        // (row1), top (row2) and middle (row3). A blocked bottom alone gives 1 and a blocked top
        // alone gives 0.
        int row1 = this.posY % 16 == 0 ? this.posY / 16 - 1 : this.posY / 16;

        int row2 = (this.posY - this.height) / 16;
        int row3 = (this.posY - this.height / 2) / 16;

        if ((tileMap[row1][col2] & GameResources.decodeMask) - 1 == 0) adjacent = 10;
        if ((tileMap[row2][col2] & GameResources.decodeMask) - 1 == 0) adjacent += 20;
        if ((row3 != row2) && (row3 != row1)) {
          int mask = (tileMap[row3][col2] & GameResources.decodeMask) - 1;
          if (mask == 0) adjacent += 30;
        }

        // (col2 + 1) * 16 - col is how far the new left edge enters the tested column.
        if ((adjacent > 0) && ((col2 + 1) * 16 - col < this.speed)) {
          return 6;
        }

        switch (adjacent) {
        case 10:
          conflictType = 1;
          break;
        case 20:
          conflictType = 0;
          break;
        case 30:
        case 40:
        case 50:
        case 60: conflictType = 9;
        }

        break;
      }
      case 3: {
        if ((col = this.posX + this.width + this.speed) > mapRight) {
          int margin = col - mapRight;
          conflictType = margin < this.speed ? 7 : 9;
          return (byte)conflictType;
        }if (col == mapRight) {
          return -1;
        }
        int row1 = this.posY % 16 == 0 ? this.posY / 16 - 1 : this.posY / 16;

        int row2 = (this.posY - this.height) / 16;
        int row3 = (this.posY - this.height / 2) / 16;

        // col2 is the column holding the pixel just left of the new right edge, and col - col2 *
        // 16 below is the depth into it.
        int col2 = col % 16 == 0 ? col / 16 - 1 : col / 16;

        if ((tileMap[row1][col2] & GameResources.decodeMask) - 1 == 0) adjacent = 10;
        if ((tileMap[row2][col2] & GameResources.decodeMask) - 1 == 0) adjacent += 20;
        if ((row3 != row2) && (row3 != row1)) {
          int mask = (tileMap[row3][col2] & GameResources.decodeMask) - 1;
          if (mask == 0) adjacent += 30;
        }

        if ((adjacent > 0) && (col - col2 * 16 < this.speed)) {
          return 7;
        }

        switch (adjacent) {
        case 10:
          conflictType = 1;
          break;
        case 20:
          conflictType = 0;
          break;
        case 30:
        case 40:
        case 50:
        case 60: conflictType = 9;
        }
      }

      }

      break;
    }

    return (byte)conflictType;
  }

  // Same result codes as probeTile, checked against another NPC's bounding box.
  public final byte collideWith(Npc other)
  {
    int conflictDirection = -1;
    int nextX = 0;
    int nextY = 0;
    int targetWidth = other.width;
    int targetHeight = other.height;
    int horizontalDist = 0;
    int verticalDist = 0;
    int playerCenterX = 0;
    int playerCenterY = 0;
    int enemyCenterX = 0;
    int enemyCenterY = 0;
    // Each case moves this box one speed step, compares the centres with the other box, and counts
    // a hit only when the centre distances are below the summed half sizes on both axes. Example
    // for direction 0: this box at (0,32), 16x16, speed 4; other box at (4,50), 16x16. The centres
    // are (8,28) and (12,42), with distances 4 and 14. The vertical depth 16 - 14 = 2 is under one
    // step, so 4 is returned.
    switch (this.direction) {
    case 0:
      nextY = this.posY + this.speed;
      nextX = this.posX;
      playerCenterX = nextX + this.width / 2;
      playerCenterY = nextY - this.height / 2;
      enemyCenterX = other.posX + targetWidth / 2;
      enemyCenterY = other.posY - targetHeight / 2;
      horizontalDist = Math.abs(playerCenterX - enemyCenterX);
      verticalDist = Math.abs(playerCenterY - enemyCenterY);
      // Only a box whose bottom is at or past the new bottom edge and that shares some x range is
      // considered.
      if ((other.posY >= nextY) && (other.posX + targetWidth > nextX) && (other.posX < nextX + this.width))
      {
        if ((horizontalDist >= this.width / 2 + targetWidth / 2) || (verticalDist >= this.height / 2 + targetHeight / 2))
        {
          break;
        }
        conflictDirection = 9;
        // A deeper overlap becomes a sidestep: 3 when the other box lies wholly left of this box's
        // centre, 2 when it lies wholly right, and 9 otherwise.
        if (this.height / 2 + targetHeight / 2 - verticalDist < this.speed)
        {
          return 4;
        }if (other.posX + targetWidth <= playerCenterX)
        conflictDirection = 3;
      else if (other.posX >= playerCenterX) {
        conflictDirection = 2;
      }
      }

      break;
    case 1:
      nextY = this.posY - this.speed;
      nextX = this.posX;
      playerCenterX = nextX + this.width / 2;
      playerCenterY = nextY - this.height / 2;
      enemyCenterX = other.posX + targetWidth / 2;
      enemyCenterY = other.posY - targetHeight / 2;

      horizontalDist = Math.abs(playerCenterX - enemyCenterX);

      verticalDist = Math.abs(playerCenterY - enemyCenterY);

      // Moving toward smaller y, only a box whose top is at or above this box's new top and that
      // shares some x range is considered.
      if ((other.posY - targetHeight <= nextY - this.height) && (other.posX + targetWidth > nextX) && (other.posX < nextX + this.width))
      {
        if ((horizontalDist >= this.width / 2 + targetWidth / 2) || (verticalDist >= this.height / 2 + targetHeight / 2))
        {
          break;
        }
        conflictDirection = 9;

        if (this.height / 2 + targetHeight / 2 - verticalDist < this.speed)
        {
          return 5;
        }if (other.posX + targetWidth <= playerCenterX)
        conflictDirection = 3;
      else if (other.posX >= playerCenterX) {
        conflictDirection = 2;
      }
      }

      break;
    case 2:
      nextX = this.posX - this.speed;
      nextY = this.posY;
      playerCenterX = nextX + this.width / 2;
      playerCenterY = nextY - this.height / 2;
      enemyCenterX = other.posX + targetWidth / 2;
      enemyCenterY = other.posY - targetHeight / 2;
      horizontalDist = Math.abs(playerCenterX - enemyCenterX);
      verticalDist = Math.abs(playerCenterY - enemyCenterY);

      // Moving left, a box whose left edge is right of the new left edge, or that has no vertical
      // overlap, is skipped.
      if ((other.posX > nextX) || (other.posY <= nextY - this.height) || (other.posY - targetHeight >= nextY))
      {
        break;
      }

      if ((horizontalDist >= this.width / 2 + targetWidth / 2) || (verticalDist >= this.height / 2 + targetHeight / 2))
      {
        break;
      }
      conflictDirection = 9;
      // For id 0 the values of the overlap test are written to the log.
      if (this.npcId == 0)
      {
        Log.log("************************************************************");
        Log.log("XP=" + nextX + " YP=" + this.posY);

        Log.log(" ownwidth=" + this.width + " : ownheight=" + this.height);

        Log.log("center_H=" + playerCenterX + "  : center_V=" + playerCenterY);

        Log.log(" 敌人XP=" + other.posX + " D YP=" + other.posY);

        Log.log(" D WID=" + targetWidth + " D HEI=" + targetHeight);

        Log.log(" chuizhicha=" + verticalDist);

        Log.log(" shuipingcha=" + horizontalDist);

        Log.log("  steplength=" + this.speed);

        Log.log(" (owncheckWidth / 2 + othercheckWidth / 2) - shuipingcha=" + (this.width / 2 + targetWidth / 2 - horizontalDist));
      }

      // A horizontal depth under one step gives 6. Otherwise a box lying wholly at larger y than
      // this box's centre gives 1, one wholly at smaller y gives 0, and anything else stays 9.
      if (this.width / 2 + targetWidth / 2 - horizontalDist < this.speed)
      {
        return 6;
      }if (other.posY - targetHeight >= playerCenterY)
      conflictDirection = 1;
    else if (other.posY <= playerCenterY) {
      conflictDirection = 0;
    }
    break;
    case 3:
      nextX = this.posX + this.speed;
      nextY = this.posY;
      playerCenterX = nextX + this.width / 2;
      playerCenterY = nextY - this.height / 2;
      enemyCenterX = other.posX + targetWidth / 2;
      enemyCenterY = other.posY - targetHeight / 2;
      horizontalDist = Math.abs(playerCenterX - enemyCenterX);
      verticalDist = Math.abs(playerCenterY - enemyCenterY);

      // Moving right, only a box whose right edge lies past the new right edge and that overlaps
      // vertically is considered.
      if ((other.posX + targetWidth > nextX + this.width) && (other.posY > nextY - this.height) && (other.posY - targetHeight < nextY))
      {
        if ((horizontalDist >= this.width / 2 + targetWidth / 2) || (verticalDist >= this.height / 2 + targetHeight / 2))
        {
          break;
        }
        conflictDirection = 9;

        if (this.width / 2 + targetWidth / 2 - horizontalDist < this.speed)
        {
          return 7;
        }if (other.posY - targetHeight >= playerCenterY)
        conflictDirection = 1;
      else if (other.posY <= playerCenterY) {
        conflictDirection = 0;
      }
      }

    }

    return (byte)conflictDirection;
  }

  public byte frameWait;
  public byte blockedWait = 0;
  public int stepsLeft;
  /**
   * Set to 4 for a scripted walk and to 6 by turn; picIndex is reset whenever it changes here.
   */
  public byte status = 0;
  /**
   * 4 settles Y before X in reachedTarget; any other value settles X first.
   */
  public byte moveMode = 5;

  public byte finalDirection = 0;
  /**
   * -1 means unlocked; otherwise it holds the direction of the first step on the axis being
   * walked.
   */
  public byte lockedDirection = -1;
  public int targetX;
  public int targetY;
  public boolean scriptWaits = false;

  /**
   * Backup slots filled by pushMove, startTimedMove and turn, and in part by setStatus, only while
   * neither suspended nor backedUp is set.
   */
  public int savedX;

  public int savedY;

  public byte savedStatus;

  public byte savedDirection;

  /**
   * Set by turn's backup and cleared by resume or clearBackFlags; while it is set no other backup
   * is taken.
   */
  public boolean suspended = false;

  /**
   * Set by the backups in pushMove, startTimedMove and setStatus, and cleared by restoreStatus or
   * clearBackFlags.
   */
  public boolean backedUp = false;

  public boolean focused = false;

  /**
   * Added to sprite positions in render modes 1 to 3 and to fade images; yOffset also moves the
   * shadow.
   */
  public byte xOffset = 0;

  public byte yOffset = -4;

  /**
   * 0 is +y, 1 is -y, 2 is -x and 3 is +x, as used by advance.
   */
  public byte direction = 0;

  /**
   * posX is the box's left edge and posY its bottom edge; the box spans posY - height to posY.
   */
  public int posX = 0;

  public int posY = 0;

  /**
   * Shifts drawing and getSortY but not the collision box.
   */
  public int drawOffsetY = 0;

  /**
   * Pixels per step for advance, probeTile and collideWith. The walk methods read
   * RoleInfo.getStepLength again on every step instead.
   */
  public byte speed = 0;

  public byte renderMode = 0;

  public byte frameDelay = 0;

  public byte width = 0;

  public byte height = 0;

  public byte lift = 0;

  /**
   * Index into frames for renderMode 1 and into frameMap for renderMode 3, so it must stay below
   * that array's length.
   */
  public byte picIndex;

  /**
   * Shared by all instances; maps picIndex to 0 for the still pose, or to 1 or 2 for a frameGrid
   * column.
   */
  public static byte[] frameMap = { 
    0, 1, 0, 2 };

  /**
   * One row per facing and one column per stepping pose, used only in renderMode 3.
   */
  public Image[][] frameGrid;

  /**
   * Images per facing in renderMode 2, still poses in renderMode 3, and the animation strip in
   * renderMode 1.
   */
  public Image[] frames;

  public Image singleFrame;

  public boolean emotionShown = false;

  public byte emotionId = 0;

  /**
   * Alternates between 0 and 1 while an emotion is shown.
   */
  public byte emotionFrame = 0;

  /**
   * -1 until shake is called.
   */
  public byte shakeMode = -1;

  public long shakeStart = -1L;

  public byte shakeSeconds = -1;
}
