/*
 * Runs the whole game on one Canvas. run() requests a repaint every 50 ms, and paint both draws
 * the current screen and, during play, advances the game by calling updateGame and checkCollisions
 * once per frame. Every screen, position, speed, timer and flag lives in the shared GameEngine
 * held in state. Key and pointer callbacks only change those fields (gameState, counter, level,
 * menu selections), and the next paint acts on them. resetGame reads image sizes, so it must
 * follow state.loadResources; it runs before each new run and on several returns to the menu. The
 * best score is kept as decimal text in a RecordStore and rewritten whenever the running score
 * passes it.
 */
package BrineZa;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  /**
   * The MIDlet that owns this canvas; the exit item of the main menu, chosen by key or by touch,
   * calls notifyDestroyed on it.
   */
  private MIDlet midlet;

  /**
   * Store named "Bull Champ" holding the best raw timer as decimal text. The constructor opens it,
   * and saveHighScore closes, deletes and reopens it, replacing this reference. If opening fails
   * it stays null.
   */
  private RecordStore recordStore = null;

  /**
   * Shared game model: every screen, position, speed, timer and flag used here lives in this
   * object, so the input callbacks and paint communicate only through its fields.
   */
  GameEngine state;

  private String message = null;

  private int animFrame = 0;

  private int spawnTimer = 0;

  /**
   * Why play ended: set to 1 when the crash animation finishes and cleared to 0 by resetGame. The
   * game-over screen draws the same image for 1 and 2.
   */
  private int gameOverReason = 0;

  /**
   * Set by any pointer event on the splash screen. handleMainPointer ignores drags and releases
   * while it is true and clears it at the end of its first call, so the release of the tap that
   * left the splash cannot trigger a menu button.
   */
  private boolean pointerHeld = false;

  // The on-screen control held since its press: 1 when a vertical control, 2 when a horizontal one
  private int heldControl = 0;

  // Frames counted within one step of the start countdown
  private int frameTimer;
  /**
   * Top-left corner of the gate image. gateX is fixed per run. gateY starts with the gate's bottom
   * on the screen's bottom edge, and updateGame adds 2 to it each update, so the gate slides down
   * and off the screen whatever the road speed.
   */
  private int gateX;
  private int gateY;

  /**
   * Builds the model, loads its images, records the canvas size and leaves the game on the logo
   * screen. The order matters: resetGame and the gate position read image sizes, so
   * state.loadResources must run before them, and the high score is read only after the store has
   * been opened.
   */
  public GameCanvas(MIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    this.state = new GameEngine();
    state.loadResources();
    pointerHeld = false;
    // tickCount holds the canvas width and laneWidth its height, captured once here after
    // full-screen mode is requested. Layout code reads these two fields; the background wrap and
    // the screen fills call getHeight and getWidth directly.
    state.tickCount = getWidth();
    state.laneWidth = getHeight();
    // Calculate sprite center positions based on canvas dimensions
    state.playerLane = state.tickCount / 2;
    state.playerY = state.laneWidth / 2;
    message = "  Sound Off  ";

    // Estimate sizes using font metrics
    state.gravity = (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)).charWidth('A');
    state.jumpVelocity = (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)).getHeight();

    message = null;
    // State 1 is the logo screen; paint moves on to the splash after 80 frames.
    state.gameState = 1;

    // Runs here so that the Placement objects, menu layout and sprite positions exist before the
    // first paint reads them.
    resetGame();

    try {
      // Opens the store and creates it when absent. The exception is swallowed, so a failure
      // leaves recordStore null and the loaded best is 0.
      recordStore = RecordStore.openRecordStore("Bull Champ", true);
    } catch(Exception exception) {}

    // The store keeps the raw timer; highScore holds the shown score, timer / 10. With no
    // stored record the loaded value is 0.
    state.highScore = loadHighScore() / 10;

    // The gate sits at one twelfth of the width minus a bull frame's width. On a 240 px wide
    // screen with 30 px bull frames that is 20 - 30 = -10, partly past the left edge. pageCount %
    // 4 picks the frame, so the black bull sprites need at least four entries.
    gateX = (state.tickCount / 12 - state.blackBullSprites[state.pageCount % 4].getWidth());
    gateY = (state.laneWidth - state.gateImages[0].getHeight());
  }

  /**
   * Called by the platform when the canvas leaves the screen. During play it switches to the pause
   * screen and silences sounds; because paint only advances the game in state 6, the run then
   * stops. On any other screen nothing changes.
   */
  protected final void hideNotify() {
    if(state.gameState == 6) {
      state.gameState = 7;
      state.stopAllSounds();
    }
  }

  /**
   * Puts every field the gameplay and menu read back to its start value: clears run flags and
   * counters, lays out the menu buttons in their closed positions, creates fresh Placement objects
   * for the player and the two power-ups, stacks the background and road tiles, and repositions
   * all bulls and walkers. It reads image sizes from state, so it must follow loadResources. It
   * also zeroes menuItem and pressedIndex and closes the options row, so any menu selection is
   * dropped.
   */
  private void resetGame() {
    System.gc();

    state.powerUpTurn = 0;
    state.crashFreeze = 0;
    state.menuItem = 0;
    state.pageIndex = 0;
    state.gateOpenFrame = 0;
    state.crashFrames = 0;
    state.playerRect = null;
    state.isRunningBack = false;
    state.obstacleRects = null;
    state.pressedIndex = 0;
    state.dragDeltaY = 0;
    state.isOptionsOpen = false;

    // Menu layout. volumeX and volumeY put the settings button centred horizontally, 5 px above
    // the bottom. The four option buttons start stacked on it, and drawMainMenu slides them 5 px
    // per frame toward targets set here. With a 240x320 screen and 40x40 buttons, volumeX = 100
    // and volumeY = 275.
    state.volumeX = state.playerLane - state.soundOnButtons[0].getWidth() / 2;
    state.volumeY = state.laneWidth - state.soundOnButtons[0].getHeight() - 5;
    // buttonX (about button x) and buttonWidth (help button x) start at volumeX. buttonY and
    // buttonHeight are their open positions, left and right of centre. With 40 px help buttons on
    // a 240 px screen, buttonHeight = 120 + 20 = 140 and buttonY = 120 - (40 + 20) = 60.
    state.buttonX = state.volumeX;
    state.buttonWidth = state.volumeX;
    state.buttonHeight = state.playerLane + state.helpButtons[0].getWidth() / 2;
    state.buttonY = state.playerLane - (state.helpButtons[0].getWidth() + state.helpButtons[0].getWidth() / 2);
    // dragDeltaX and dragStartX are the open y positions of the high-score and sound buttons, two
    // and three button heights above the bottom. dragStartY and touchY are their current y and
    // start closed at volumeY. For a 320 px screen and 40 px buttons the targets are 235 and 195.
    // When a distance is not a multiple of 5 the slide stops on the first value past the target,
    // up to 4 px beyond it.
    state.dragDeltaX = state.laneWidth - 2 * state.soundOnButtons[0].getHeight() - 5;
    state.dragStartY = state.volumeY;
    state.dragStartX = state.laneWidth - 3 * state.soundOnButtons[0].getHeight() - 5;
    state.touchY = state.volumeY;
    // New Placement objects on each reset, so no position or scale from the last run survives.
    // obstacleRects holds the two falling power-ups; slot i carries type i, which placePowerUp
    // stores in its height field.
    state.playerRect = new Placement();
    state.obstacleRects = new Placement[2];
    for(int i=0;i<state.obstacleRects.length;i++) {
      state.obstacleRects[i]=new Placement();
    }
    state.spawnTimer = 0;

    state.speed=0;
    state.distance=0;
    // The two background tiles stack: tile 0 at y 0 (speed) and tile 1 directly above it (wave).
    // Scrolling both by the same step keeps them touching.
    state.wave = -state.backgrounds[0].getHeight();

    state.hasShield = false;
    state.hasSpeedBoost = false;
    state.isDead = false;

    state.shieldTimer = 0;
    state.speedBoostTimer = 0;
    // obstacleCount is the base scroll step per update, one pixel per 100 px of screen height.
    // That gives 3 for a 320 px screen and 0 below 100 px, in which case the road does not move.
    // powerTimer, the step actually applied, starts equal to it.
    state.obstacleCount = state.laneWidth / 100;

    state.powerTimer = state.obstacleCount;
    spawnTimer = 0;
    gameOverReason = 0;

    // The player starts at the centre x with a y one frame height above mid-screen. paint draws it
    // anchored TOP | HCENTER, so playerRect.x is its centre and playerRect.y its top edge.
    state.playerRect.place(
            state.playerLane,
            state.playerY - state.playerFrames[0].getHeight(),
            state.tickCount/90, 0,0,0,
            true,1.0f);
    // The position arguments put power-up 0 half a screen above the top and power-up 1 a full
    // screen above.
    placePowerUp(0);
    placePowerUp(1);
    state.isPlayerHit = false;
    System.out.println(" -------- game reset --------");
    state.flyTimer = 0;
    state.slowTimer = 0;
    state.boostTimer = 0;
    state.distanceMeter = 0;
    state.coinsCollected = 0;
    state.highestCombo = 0;
    state.gateOpenFrame = 0;
    state.soundMuted = false;
    state.vibrateEnabled = false;
    state.isFinished = false;
    state.isWon = false;
    state.isLoaded = false;
    state.isMenu = false;
    state.isInvulnerable = false;
    // Y positions of the six walkers: bullIndex, coinCount, score, hitCount and fallSpeed are
    // mid-screen minus multiples of a cowboy frame's height or width, and slideTimer starts at 0,
    // so the walkers start staggered rather than in a row.
    state.bullIndex = state.laneWidth / 2 - state.cowBoySprites[0].getHeight();
    state.slideTimer = 0;
    state.coinCount = state.laneWidth / 2 - 2 * state.cowBoySprites[0].getHeight();
    state.score = state.laneWidth / 2 - 5 * state.cowBoySprites[0].getWidth();
    state.hitCount = state.laneWidth / 2 - state.cowBoySprites[0].getWidth();
    state.fallSpeed = state.laneWidth / 2 - 3 * state.cowBoySprites[0].getWidth();
    gateX = (state.tickCount / 12 - state.blackBullSprites[state.pageCount % 4].getWidth());
    gateY = (state.laneWidth - state.gateImages[0].getHeight());
    // The run starts in the countdown, with isRunStarted false and countdown 3. The road tiles are
    // stacked one, two and three screen heights above the top and scroll down onto it.
    state.isRunStarted = false;
    state.countdown = 3;
    state.brickRoadY1 = -state.laneWidth;
    state.brickRoadY2 = -state.laneWidth << 1;
    state.brickRoadY3 = -state.laneWidth * 3;

    // All six walker direction flags start true, which in updateGame means walking up toward
    // -laneWidth / 2.
    state.isMagnet = true;
    state.isBoosted = true;
    state.isHit = true;
    state.isFlying = true;
    state.isShield = true;
    state.isSlowed = true;
    // resetBull and resetPlayerSprite give each bull and walker its column and a random speed, put
    // the bulls below the screen, and make every animation frame visible again after a knock-down
    // hid one.
    resetBull(1);
    resetBull(2);
    resetBull(3);
    resetBull(4);
    resetBull(5);
    resetBull(6);
    resetPlayerSprite(1);
    resetPlayerSprite(3);
    resetPlayerSprite(2);
    resetPlayerSprite(4);
    resetPlayerSprite(6);
    resetPlayerSprite(5);

    // timer is the raw score, shown as timer / 10. counter and level hold the current forward/back
    // and left/right input and are cleared so no move carries into the new run.
    state.timer=0;
    state.screenWidth=0;
    state.level=0;
    state.counter=0;
  }

  /**
   * Respawns power-up index above the screen at a random x from a quarter up to three quarters of
   * the width, and shows its sprite again after a pickup hid it. Index 0 is placed at -laneWidth /
   * 2 and index 1 at -laneWidth: y -160 and -320 on a 320 px screen.
   */
  private void placePowerUp(int index){
    // The height field holds the power-up type. It is passed back into place, and afterwards it
    // selects the energySprites entry for drawing and the effect on pickup.
    state.obstacleRects[index].height = index;
    state.obstacleRects[index].place(
            GameCanvas.randomBetween(
                    state.tickCount / 4,
                    state.tickCount - state.tickCount / 4),
            -(state.laneWidth / 2 * (index + 1)),
            0,
            0,
            1,
            state.obstacleRects[index].height,
            true, 1.0f);
    state.energySprites[state.obstacleRects[index].height].setVisible(true);
  }

  // Render different game states
  public final void paint(Graphics graphics) {
    // gameState selects the screen: 1 logo, 2 splash, 3 main menu, 4 about, 5 help, 6 play, 7
    // pause, 8 game over, 9 high score. run() repaints every 50 ms and gameplay advances only from
    // here, so each paint in state 6 is one game update; input handlers only change fields. States
    // 7 and 9 fall through to drawOverlay after the switch; the others return.
    switch(state.gameState) {
      case 1:
        // The logo stays for 80 paints, about four seconds at the 50 ms repaint interval. Nothing
        // else in this class sets state 1, so the logo shows once per canvas.
        if(state.logoFrames < 80) {
          graphics.drawImage(state.logoImage, state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
          state.logoFrames++;
          return;
        }
        // The frame that switches to the splash draws nothing new; the splash appears on the next
        // paint.
        state.gameState = 2;
        return;

      case 2:
        graphics.drawImage(state.splashImage, state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        // The tap prompt is centred at its own height plus 5 px above the bottom edge.
        graphics.drawImage(state.tapImage, state.playerLane, state.laneWidth - state.tapImage.getHeight() - 5, Graphics.VCENTER | Graphics.HCENTER);
        return;

      case 3:
        // Main menu rendering
        state.tapImage = null;
        drawMainMenu(graphics);
        return;

      case 4:
        // About screen
        graphics.drawImage(state.loadImage("/aboutus.jpg"), state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        drawBackButton(graphics);
        return;

      case 5:
        // Help screen
        graphics.drawImage(state.loadImage("/help.jpg"), state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        drawBackButton(graphics);
        return;

      case 6:
        // Gameplay rendering
        if(animFrame > 30) {
          animFrame = 0;
        } else {
          animFrame++;
        }
        // Two background tiles at y speed and wave. updateGame moves them by the scroll step and
        // wraps whichever passes an edge to the far side of the other.
        graphics.drawImage(state.backgrounds[0], 0, state.speed, 0);
        graphics.drawImage(state.backgrounds[1], 0, state.wave, 0);
        // Three road tiles share one column, a quarter of the width in less 10 px, and are stacked
        // vertically at brickRoadY1 to brickRoadY3.
        graphics.drawImage(state.brickRoadImages[0], (state.tickCount / 4 - 10), state.brickRoadY1, 0);
        graphics.drawImage(state.brickRoadImages[1], (state.tickCount / 4 - 10), state.brickRoadY2, 0);
        graphics.drawImage(state.brickRoadImages[2], (state.tickCount / 4 - 10), state.brickRoadY3, 0);

        // Start countdown
        frameTimer++;
        // At the run loop's 50 ms interval, 30 frames is about one and a half seconds per
        // countdown step. countdown counts 3, 2, 1, and play starts when it reaches 0. frameTimer
        // keeps counting afterwards, so countdown keeps falling below zero; only the > 0 test
        // below reads it.
        if(frameTimer % 30 == 0) {
          state.countdown--;
          frameTimer = 0;
        }
        // While countdown is positive nothing is updated. The closed gate, the player, the six
        // bulls waiting at the bottom edge, and the walkers with their shadows are drawn where
        // resetGame put them, with the shrinking countdown digit on top.
        if(state.countdown != 0 && state.countdown > 0) {
          graphics.drawImage(state.gateImages[0], gateX, gateY, 0);
          graphics.drawImage(rotateImage(state.playerFrames[state.playerRect.height], state.playerAngle), state.playerRect.x, state.playerRect.y, Graphics.TOP | Graphics.HCENTER);

          // y = height - frame height / 4 leaves only the top quarter of each bull on screen. The
          // x fields (posX, posY, velX, endX, endY, offsetX) are the bull columns that resetBull
          // set.
          state.blackBullSprites[state.flyTimer % 4].setPosition(state.posX, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.blackBullSprites[state.flyTimer % 4].paint(graphics);

          state.brownBullSprites[state.flyTimer % 4].setPosition(state.posY, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.brownBullSprites[state.flyTimer % 4].paint(graphics);

          state.redBullSprites[state.flyTimer % 4].setPosition(state.velX, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.redBullSprites[state.flyTimer % 4].paint(graphics);

          state.blackBullSpritesAlt[state.flyTimer % 4].setPosition(state.endX, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.blackBullSpritesAlt[state.flyTimer % 4].paint(graphics);

          state.brownBullSpritesAlt[state.flyTimer % 4].setPosition(state.endY, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.brownBullSpritesAlt[state.flyTimer % 4].paint(graphics);

          state.redBullSpritesAlt[state.flyTimer % 4].setPosition(state.offsetX, state.laneWidth - state.blackBullSprites[0].getHeight() / 4);
          state.redBullSpritesAlt[state.flyTimer % 4].paint(graphics);

          state.cowBoySprites[state.flyTimer % 4].setPosition(state.scrollX, state.bullIndex);
          state.cowBoySprites[state.flyTimer % 4].paint(graphics);

          state.kaliyaSprites[state.slowTimer % 4].setPosition(state.secondX, state.hitCount);
          state.kaliyaSprites[state.slowTimer % 4].paint(graphics);

          state.chachaSprites[state.boostTimer % 4].setPosition(state.bullCount, state.coinCount);
          state.chachaSprites[state.boostTimer % 4].paint(graphics);

          state.cowBoySpritesAlt[state.distanceMeter % 4].setPosition(state.maxLives, state.slideTimer);
          state.cowBoySpritesAlt[state.distanceMeter % 4].paint(graphics);

          state.kaliyaSpritesAlt[state.coinsCollected % 4].setPosition(state.invincibleTimer, state.fallSpeed);
          state.kaliyaSpritesAlt[state.coinsCollected % 4].paint(graphics);

          state.chachaSpritesAlt[state.highestCombo % 4].setPosition(state.jumpTimer, state.score);
          state.chachaSpritesAlt[state.highestCombo % 4].paint(graphics);

          state.shadowSprite.setPosition(state.scrollX, state.bullIndex);
          state.shadowSprite.paint(graphics);
          state.shadowSprite.setPosition(state.secondX, state.hitCount);
          state.shadowSprite.paint(graphics);
          state.shadowSprite.setPosition(state.bullCount, state.coinCount);
          state.shadowSprite.paint(graphics);
          state.shadowSprite.setPosition(state.maxLives, state.slideTimer);
          state.shadowSprite.paint(graphics);
          state.shadowSprite.setPosition(state.invincibleTimer, state.fallSpeed);
          state.shadowSprite.paint(graphics);
          state.shadowSprite.setPosition(state.jumpTimer, state.score);
          state.shadowSprite.paint(graphics);

          // The countdown digit shrinks as frameTimer rises. At frameTimer 1 the scale is 49/60,
          // about 0.82; at 29 it is 21/60, 0.35. A 60 px wide digit therefore goes from 49 px to
          // 21 px within one step. numberImages needs at least three entries, because countdown
          // shows index 2, then 1, then 0.
          graphics.drawImage(
                  scaleImage(
                          state.numberImages[state.countdown - 1],
                          (50 - frameTimer) / 60.0f,
                          (50 - frameTimer) / 60.0f),
                  state.tickCount / 2,
                  state.laneWidth / 2,
                  Graphics.VCENTER | Graphics.HCENTER);
        } else {
          // Once this is set, the countdown branch stops running, since countdown stays at or
          // below zero until resetGame.
          state.isRunStarted = true;
        }

        // isRunStarted marks the end of the countdown and the start of play; resetGame clears
        // it.
        if(state.isRunStarted) {
          state.playSound(0);
          // crashFreeze is 1 during the crash animation, which freezes the world while
          // dieSprites[0] plays.
          if(state.crashFreeze == 0) {
            updateGame();
          }
          // The gate opens one frame every five updates: gateTicks climbs to 5, the frame advances
          // and gateTicks restarts at 1. gateOpenFrame stops at the last gate image or at 5,
          // whichever is lower, so going from frame 0 to 5 takes about 25 updates, 1.25 s.
          if(state.gateTicks > 4) {
            if(state.gateOpenFrame < state.gateImages.length - 1 && state.gateOpenFrame < 5) {
              state.gateOpenFrame++;
            }
            state.gateTicks = 0;
          }
          state.gateTicks++;
          graphics.drawImage(state.gateImages[state.gateOpenFrame], gateX, gateY, 0);

          if(state.hasShield) {
            // While hasShield, the power effect is drawn behind the player, cycling through seven
            // frames as pageIndex advances once per update.
            graphics.drawImage(state.powerImages[state.pageIndex % 7],
                               state.playerRect.x,
                               state.playerRect.y + state.playerFrames[state.playerRect.height].getHeight() / 2,
                               Graphics.VCENTER | Graphics.HCENTER);
          }
          // Each walker has a knocked-down flag set by checkCollisions. While the flag is false
          // the walker and its shadow are drawn at its position. Once it is true, the current
          // frame is hidden and a dieSprites image is drawn at the spot recorded on the hit, which
          // updateGame slides down until the walker respawns. soundMuted belongs to the
          // cowBoySprites walker at (scrollX, bullIndex), whose fallen image is drawn at
          // (multiplier, bonusScore).
          if(state.soundMuted == false) {
            state.shadowSprite.setPosition(state.scrollX, state.bullIndex);
            state.shadowSprite.paint(graphics);
            state.cowBoySprites[state.flyTimer % 4].setPosition(state.scrollX, state.bullIndex);
            state.cowBoySprites[state.flyTimer % 4].paint(graphics);
          } else if(state.soundMuted == true) {
            state.cowBoySprites[state.flyTimer % 4].setVisible(false);
            state.dieSprites[2].setPosition(state.multiplier, state.bonusScore);
            state.dieSprites[2].paint(graphics);
          }
          // isLoaded: kaliyaSprites walker at (secondX, hitCount), fallen image at (energyRegen,
          // ammo).
          if(state.isLoaded == false) {
            state.shadowSprite.setPosition(state.secondX, state.hitCount);
            state.shadowSprite.paint(graphics);
            state.kaliyaSprites[state.slowTimer % 4].setPosition(state.secondX, state.hitCount);
            state.kaliyaSprites[state.slowTimer % 4].paint(graphics);
          } else if(state.isLoaded == true) {
            state.kaliyaSprites[state.slowTimer % 4].setVisible(false);
            state.dieSprites[1].setPosition(state.energyRegen, state.ammo);
            state.dieSprites[1].paint(graphics);
          }
          // isFinished: chachaSprites walker at (bullCount, coinCount), fallen image at (sparkX,
          // sparkY).
          if(state.isFinished == false) {
            state.shadowSprite.setPosition(state.bullCount, state.coinCount);
            state.shadowSprite.paint(graphics);
            state.chachaSprites[state.boostTimer % 4].setPosition(state.bullCount, state.coinCount);
            state.chachaSprites[state.boostTimer % 4].paint(graphics);
          } else if(state.isFinished == true) {
            state.chachaSprites[state.boostTimer % 4].setVisible(false);
            state.dieSprites[3].setPosition(state.sparkX, state.sparkY);
            state.dieSprites[3].paint(graphics);
          }
          // vibrateEnabled: cowBoySpritesAlt walker at (maxLives, slideTimer), fallen image at
          // (energy, maxEnergy).
          if(state.vibrateEnabled == false) {
            state.shadowSprite.setPosition(state.maxLives, state.slideTimer);
            state.shadowSprite.paint(graphics);
            state.cowBoySpritesAlt[state.distanceMeter % 4].setPosition(state.maxLives, state.slideTimer);
            state.cowBoySpritesAlt[state.distanceMeter % 4].paint(graphics);
          } else if(state.vibrateEnabled == true) {
            state.cowBoySpritesAlt[state.distanceMeter % 4].setVisible(false);
            state.dieSprites[2].setPosition(state.energy, state.maxEnergy);
            state.dieSprites[2].paint(graphics);
          }
          // isMenu: kaliyaSpritesAlt walker at (invincibleTimer, fallSpeed), fallen image at
          // (reloadTimer, shakeAmount).
          if(state.isMenu == false) {
            state.shadowSprite.setPosition(state.invincibleTimer, state.fallSpeed);
            state.shadowSprite.paint(graphics);
            state.kaliyaSpritesAlt[state.coinsCollected % 4].setPosition(state.invincibleTimer, state.fallSpeed);
            state.kaliyaSpritesAlt[state.coinsCollected % 4].paint(graphics);
          } else if(state.isMenu == true) {
            state.kaliyaSpritesAlt[state.coinsCollected % 4].setVisible(false);
            state.dieSprites[1].setPosition(state.reloadTimer, state.shakeAmount);
            state.dieSprites[1].paint(graphics);
          }
          // isWon: chachaSpritesAlt walker at (jumpTimer, score), fallen image at (comboCount,
          // comboTimer).
          if(state.isWon == false) {
            state.shadowSprite.setPosition(state.jumpTimer, state.score);
            state.shadowSprite.paint(graphics);
            state.chachaSpritesAlt[state.highestCombo % 4].setPosition(state.jumpTimer, state.score);
            state.chachaSpritesAlt[state.highestCombo % 4].paint(graphics);
          } else if(state.isWon == true) {
            state.chachaSpritesAlt[state.highestCombo % 4].setVisible(false);
            state.dieSprites[3].setPosition(state.comboCount, state.comboTimer);
            state.dieSprites[3].paint(graphics);
          }

          // Draw the player, or the crash animation once a bull hit it
          if (state.isPlayerHit == false) {
            // A scale of exactly 1.0 skips scaleImage. Both branches rotate the current frame by
            // playerAngle and draw the shadow sprite 15 px left of the player's centre.
            if(state.playerRect.scale == 1.0f) {
              state.shadowSprite.setPosition(state.playerRect.x - 15, state.playerRect.y);
              state.shadowSprite.paint(graphics);
              graphics.drawImage(
                      rotateImage(
                              state.playerFrames[state.playerRect.height],
                              state.playerAngle),
                      state.playerRect.x,
                      state.playerRect.y,
                      Graphics.TOP | Graphics.HCENTER);
            } else {
              state.shadowSprite.setPosition(state.playerRect.x - 15, state.playerRect.y);
              state.shadowSprite.paint(graphics);
              graphics.drawImage(
                      rotateImage(
                              scaleImage(
                                      state.playerFrames[state.playerRect.height],
                                      state.playerRect.scale,
                                      state.playerRect.scale),
                              state.playerAngle),
                      state.playerRect.x,
                      state.playerRect.y,
                      Graphics.TOP | Graphics.HCENTER);
            }
          }
          else if(state.isPlayerHit == true) {
            // The crash plays for five frames, about 250 ms. crashFreeze 1 stops updateGame while
            // dieSprites[0] is drawn 20 px left of where the hit happened. On the sixth frame the
            // game-over screen takes over with reason 1, and the game-over sound starts after all
            // other sounds stop.
            if(state.crashFrames < 5) {
              state.crashFreeze = 1;
              state.dieSprites[0].setPosition(state.distanceTravelled - 20, state.jumpFrames);
              state.dieSprites[0].paint(graphics);
              state.crashFrames++;
            } else {
              gameOverReason = 1;
              state.gameState = 8;
              state.stopAllSounds();
              state.playSound(1);
            }
          }

          // Draw obstacles
          for(int i=0;i<state.obstacleRects.length;i++) {
            // Each power-up draws the energySprites entry for its type at its Placement position.
            // A picked-up sprite stays hidden until placePowerUp shows it again.
            state.energySprites[state.obstacleRects[i].height].setPosition(state.obstacleRects[i].x, state.obstacleRects[i].y);
            state.energySprites[state.obstacleRects[i].height].paint(graphics);
          }
          // Bulls are drawn after the player and walkers, so they appear on top. Their y fields
          // (velY, accel, targetX, hitX, hitY, hitW) are the heights that updateGame moves up the
          // screen.
          state.blackBullSprites[state.flyTimer % 4].setPosition(state.posX, state.velY);
          state.blackBullSprites[state.flyTimer % 4].paint(graphics);
          state.brownBullSprites[state.flyTimer % 4].setPosition(state.posY, state.accel);
          state.brownBullSprites[state.flyTimer % 4].paint(graphics);
          state.redBullSprites[state.flyTimer % 4].setPosition(state.velX, state.targetX);
          state.redBullSprites[state.flyTimer % 4].paint(graphics);

          state.blackBullSpritesAlt[state.flyTimer % 4].setPosition(state.endX, state.hitX);
          state.blackBullSpritesAlt[state.flyTimer % 4].paint(graphics);
          state.brownBullSpritesAlt[state.flyTimer % 4].setPosition(state.endY, state.hitY);
          state.brownBullSpritesAlt[state.flyTimer % 4].paint(graphics);
          state.redBullSpritesAlt[state.flyTimer % 4].setPosition(state.offsetX, state.hitW);
          state.redBullSpritesAlt[state.flyTimer % 4].paint(graphics);

          // Draw score
          graphics.drawImage(state.scoreImage, (state.tickCount / 2), state.scoreImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
          // The label is right-anchored at the centre, one label height down. The digits start
          // half a label height right of centre and 10 px above the label's top. The shown score
          // is timer / 10, so it rises once per ten units of timer.
          drawNumber(graphics, (state.timer / 10), state.tickCount / 2 + state.scoreImage.getHeight() / 2, state.scoreImage.getHeight() - 10, 0);

          drawOverlay(graphics);
          // Collisions run after drawing because the hit tests use sprite positions, and those
          // positions are set by the setPosition calls above: the same sprite objects are used for
          // drawing and for testing.
          checkCollisions();
        }
        return;

      case 7:
        // Pause screen
        graphics.drawImage(state.loadImage("/pausetext.png"), state.playerLane, state.playerY, Graphics.TOP | Graphics.HCENTER);
        // Breaks instead of returning, so drawOverlay adds the menu and resume buttons.
        break;

      case 8:
        // Game over screen
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // Both reasons draw the same background. Reason 0 draws none, over the black fill.
        if(gameOverReason == 1){
          graphics.drawImage(state.loadImage("/gameover.jpg"), state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        }else if(gameOverReason == 2){
          graphics.drawImage(state.loadImage("/gameover.jpg"), state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        }
        graphics.drawImage(state.gameOverImage, state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        // The score is centred by digit count: 3 digits start 45 px left of centre, 4 digits 35 x
        // 2 = 70 px left, and any other length one font height left. For a 240 px screen and a
        // score of 250, the digits start at x 75.
        String str = new StringBuffer().append((state.timer/10)).toString();
        if(str.length() == 3){
          drawNumber(graphics, (state.timer/10), state.playerLane - ((45) * (str.length()/2)), state.playerY, 0);
        }else if(str.length() == 4){
          drawNumber(graphics, (state.timer/10), state.playerLane - ((35) * (str.length()/2)), state.playerY, 0);
        }else{
          drawNumber(graphics, (state.timer/10), state.playerLane - ((state.fontImage.getHeight())), state.playerY, 0);
        }
        // updateGame already raises highScore during play, so this usually finds the two equal. It
        // catches a score reached on the last update, because the crash freezes updates before
        // they can check it.
        if(state.highScore < state.timer/10) {
          state.highScore = state.timer/10;
          saveHighScore();
        }

        drawOverlay(graphics);
        return;

      case 9:
        // High score screen
        graphics.setColor(87, 255, 102);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // The best score is centred by digit count with the same offsets as on the game-over
        // screen.
        graphics.drawImage(state.highScoreImage, state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
        String str9 = new StringBuffer().append(state.highScore).toString();
        if(str9.length() == 3){
          drawNumber(graphics, state.highScore, state.playerLane - ((45) * (str9.length()/2)), state.playerY, 0);
        }else if(str9.length() == 4){
          drawNumber(graphics, state.highScore, state.playerLane - ((35) * (str9.length()/2)), state.playerY, 0);
        }else{
          drawNumber(graphics, state.highScore, state.playerLane - ((state.fontImage.getHeight())), state.playerY, 0);
        }
        break;

      default:
        return;
    }
    drawOverlay(graphics);
  }

  /**
   * Draws the menu over the splash and animates the options row. The highlighted item is drawn
   * bare and each other item gets a selectionImages layer on top, so menuItem and slideHeight name
   * the one button without the layer. With menuItem 0, its value after resetGame, play, exit and
   * settings are all layered.
   */
  private void drawMainMenu(Graphics graphics) {
    message = null;
    graphics.drawImage(state.splashImage, state.playerLane, state.playerY, Graphics.VCENTER | Graphics.HCENTER);
    if (state.menuItem == 1) {
      graphics.drawImage(state.playButtons[0], state.playerLane - state.playButtons[0].getWidth() / 2, state.playerY, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.playButtons[0], state.playerLane - state.playButtons[0].getWidth() / 2, state.playerY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[1], state.playerLane - state.playButtons[0].getWidth() / 2, state.playerY, Graphics.TOP | Graphics.LEFT);
    }
    // Slide the option buttons out while the options menu is open, back in otherwise
    if (state.isOptionsOpen) {
      // Each frame moves each option button 5 px toward its open position: help right to
      // buttonHeight, about left to buttonY, sound up to dragStartX, high score up to dragDeltaX.
      // Closing runs the same steps back to the settings position at volumeX and volumeY.
      if (state.buttonWidth < state.buttonHeight) {
        state.buttonWidth += 5;
      }
      if (state.buttonX > state.buttonY) {
        state.buttonX -= 5;
      }
      if (state.touchY > state.dragStartX) {
        state.touchY -= 5;
      }
      if (state.dragStartY > state.dragDeltaX) {
        state.dragStartY -= 5;
      }
    }
    if (!state.isOptionsOpen) {
      if (state.buttonWidth > state.volumeX) {
        state.buttonWidth -= 5;
      }
      if (state.buttonX < state.volumeX) {
        state.buttonX += 5;
      }
      if (state.touchY < state.volumeY) {
        state.touchY += 5;
      }
      if (state.dragStartY < state.volumeY) {
        state.dragStartY += 5;
      }
    }
    // About and help sit on the bottom row at the help button's height; high score and sound are
    // stacked above the settings button at volumeX.
    if (state.slideHeight == 4) {
      graphics.drawImage(state.aboutButtonImage, state.buttonX, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.aboutButtonImage, state.buttonX, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], state.buttonX, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    }
    if (state.slideHeight == 2) {
      graphics.drawImage(state.highScoreButtonImage, state.volumeX, state.dragStartY, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.highScoreButtonImage, state.volumeX, state.dragStartY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], state.volumeX, state.dragStartY, Graphics.TOP | Graphics.LEFT);
    }
    // The sound button shows its on or off image according to soundEnabled.
    if (state.slideHeight == 1) {
      if (state.soundEnabled) {
        graphics.drawImage(state.soundOnButtons[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.soundOffButtons[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
      }
    } else if (state.soundEnabled) {
      graphics.drawImage(state.soundOnButtons[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.soundOffButtons[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], state.volumeX, state.touchY, Graphics.TOP | Graphics.LEFT);
    }
    if (state.slideHeight == 3) {
      graphics.drawImage(state.helpButtons[0], state.buttonWidth, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.helpButtons[0], state.buttonWidth, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], state.buttonWidth, state.laneWidth - state.helpButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    }
    // The exit button sits two of its widths right of centre (w/2 + w + w/2 = 2w), with its top a
    // quarter of its height minus 10 px from the screen top. For a 240 px screen and a 40x40
    // button that is x 200, y 0. handleMainPointer tests the same rectangle.
    int exitX = state.playerLane + state.exitButtons[0].getWidth() / 2 + state.exitButtons[0].getWidth() + state.exitButtons[0].getWidth() / 2;
    int exitY = state.exitButtons[0].getHeight() / 4 - 10;
    if (state.menuItem == 3) {
      graphics.drawImage(state.exitButtons[0], exitX, exitY, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(state.exitButtons[0], exitX, exitY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(state.selectionImages[0], exitX, exitY, Graphics.TOP | Graphics.LEFT);
    }
    // While the options row is open (dragDeltaY 1), the settings button is drawn bare even when
    // not selected.
    if (state.menuItem == 2) {
      graphics.drawImage(state.settingsButtonImage, state.volumeX, state.volumeY, Graphics.TOP | Graphics.LEFT);
      return;
    }
    graphics.drawImage(state.settingsButtonImage, state.volumeX, state.volumeY, Graphics.TOP | Graphics.LEFT);
    if (state.dragDeltaY == 0) {
      graphics.drawImage(state.selectionImages[0], state.volumeX, state.volumeY, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Advances the run by one update. In order, it saves a new best, moves the gate and the
   * animation counters, counts down the power-up timers, drifts walkers and bulls sideways, slides
   * knocked-down walkers, steers the fastest bull, walks the walkers up and down, moves the bulls
   * up and respawns them, drops the power-ups, scrolls the world by input and finally checks
   * pickups. paint calls it once per frame in state 6 after the countdown and skips it during the
   * crash animation.
   */
  private void updateGame() {
    // highScore holds the best shown score, timer / 10, not the raw timer.
    if(state.highScore < state.timer/10) {
      state.highScore = state.timer/10;
      saveHighScore();
    }
    gateY += 2;
    state.pageCount++;
    state.pageIndex++;
    // playerRect.height is the player's animation frame index, cycling from 0 to
    // playerFrames.length - 1 and back to 0.
    if(state.playerRect.height < state.playerFrames.length - 1) {
      state.playerRect.height++;
    } else {
      state.playerRect.height = 0;
    }

    // Update power-up timers
    if(state.hasShield) {
      if(state.shieldTimer > 0) {
        state.shieldTimer--;
      } else {
        state.hasShield = false;
        state.isInvulnerable = false;
        state.shieldTimer = 0;
      }
    }

    if(state.hasSpeedBoost) {
      if(state.speedBoostTimer > 0) {
        state.speedBoostTimer--;
      } else {
        state.hasSpeedBoost = false;
        state.speedBoostTimer = 0;
      }
    }

    // Reset background positions
    if(state.brickRoadY1 >= state.laneWidth << 2) {
      state.brickRoadY1 = -state.laneWidth;
      state.brickRoadY2 = -state.laneWidth << 1;
      state.brickRoadY3 = -state.laneWidth * 3;
    }

    // Sideways movement of players and bulls
    if (state.isHover == false && state.scrollX > state.tickCount / 4 &&
        state.scrollX < state.tickCount - state.tickCount / 4) {
      state.scrollX += 1;
    } else {
      if (state.isHover == true && state.scrollX > state.tickCount / 4 &&
          state.scrollX < state.tickCount - state.tickCount / 4) {
        state.scrollX -= 1;
      }
    }

    if (state.isSelected == false && state.secondX > state.tickCount / 4 &&
        state.secondX < state.tickCount - state.tickCount / 4) {
      state.secondX += 1;
    } else {
      if (state.isSelected == true && state.secondX > state.tickCount / 4 &&
          state.secondX < state.tickCount - state.tickCount / 4) {
        state.secondX -= 1;
      }
    }

    if (state.isPlaying == false && state.bullCount > state.tickCount / 4 &&
        state.bullCount < state.tickCount - state.tickCount / 4) {
      state.bullCount += 1;
    } else {
      if (state.isPlaying == true && state.bullCount > state.tickCount / 4 &&
          state.bullCount < state.tickCount - state.tickCount / 4) {
        state.bullCount -= 1;
      }
    }
    // isDragging is one flag shared by all walkers and set by their contact with the player. Its
    // blocks run after the individual ones, so a walker such as the chachaSprites one at bullCount
    // can move 2 px when both flags agree, or cancel out when they disagree.
    if (state.isDragging == false && state.bullCount > state.tickCount / 4 &&
        state.bullCount < state.tickCount - state.tickCount / 4) {
      state.bullCount += 1;
    } else {
      if (state.isDragging == true && state.bullCount > state.tickCount / 4 &&
          state.bullCount < state.tickCount - state.tickCount / 4) {
        state.bullCount -= 1;
      }
    }
    if (state.isDragging == false && state.jumpTimer > state.tickCount / 4 &&
        state.jumpTimer < state.tickCount - state.tickCount / 4) {
      state.jumpTimer += 1;
    } else {
      if (state.isDragging == true && state.jumpTimer > state.tickCount / 4 &&
          state.jumpTimer < state.tickCount - state.tickCount / 4) {
        state.jumpTimer -= 1;
      }
    }

    if (state.isDragging == false && state.secondX > state.tickCount / 4 &&
        state.secondX < state.tickCount - state.tickCount / 4) {
      state.secondX += 1;
    } else {
      if (state.isDragging == true && state.secondX > state.tickCount / 4 &&
          state.secondX < state.tickCount - state.tickCount / 4) {
        state.secondX -= 1;
      }
    }

    if (state.isDragging == false && state.invincibleTimer > state.tickCount / 4 &&
        state.invincibleTimer < state.tickCount - state.tickCount / 4) {
      state.invincibleTimer += 1;
    } else {
      if (state.isDragging == true && state.invincibleTimer > state.tickCount / 4 &&
          state.invincibleTimer < state.tickCount - state.tickCount / 4) {
        state.invincibleTimer -= 1;
      }
    }

    if (state.isDragging == false && state.scrollX > state.tickCount / 4 &&
        state.scrollX < state.tickCount - state.tickCount / 4) {
      state.scrollX += 1;
    } else {
      if (state.isDragging == true && state.scrollX > state.tickCount / 4 &&
          state.scrollX < state.tickCount - state.tickCount / 4) {
        state.scrollX -= 1;
      }
    }

    if (state.isDragging == false && state.maxLives > state.tickCount / 4 &&
        state.maxLives < state.tickCount - state.tickCount / 4) {
      state.maxLives += 1;
    } else {
      if (state.isDragging == true && state.maxLives > state.tickCount / 4 &&
          state.maxLives < state.tickCount - state.tickCount / 4) {
        state.maxLives -= 1;
      }
    }
    // Three bulls drift: the red one at velX by isVelocityX, the alternate black one at endX by
    // isTouchMoved, and the alternate brown one at endY by isRestarting.
    if (state.isVelocityX == false &&
            state.velX > state.tickCount / 4 &&
        state.velX < state.tickCount - state.tickCount / 4) {
      state.velX += 1;
    } else {
      if (state.isVelocityX == true &&
              state.velX > state.tickCount / 4 &&
        state.velX < state.tickCount - state.tickCount / 4) {
        state.velX -= 1;
      }
    }
    if (state.isTouchMoved == false && state.endX > state.tickCount / 4 &&
        state.endX < state.tickCount - state.tickCount / 4) {
      state.endX += 1;
    } else {
      if (state.isTouchMoved == true && state.endX > state.tickCount / 4 &&
          state.endX < state.tickCount - state.tickCount / 4) {
        state.endX -= 1;
      }
    }

    if (state.isRestarting == false && state.endY > state.tickCount / 4 &&
        state.endY < state.tickCount - state.tickCount / 4) {
      state.endY += 1;
    } else {
      if (state.isRestarting == true && state.endY > state.tickCount / 4 &&
          state.endY < state.tickCount - state.tickCount / 4) {
        state.endY -= 1;
      }
    }

    // These six counters pick each walker's animation frame. resetGame zeroes them together and
    // they rise together here, so they hold the same value. That lets checkCollisions index every
    // walker with flyTimer % 4 and test the frame that is drawn.
    state.flyTimer++;
    state.slowTimer++;
    state.boostTimer++;
    state.distanceMeter++;
    state.coinsCollected++;
    state.highestCombo++;

    // Move the knocked-down players with the road
    if(state.isRunningBack == false) {
      state.ammo += 5;
      state.shakeAmount += 5;
      state.sparkY += 5;
      state.comboTimer += 5;
      state.bonusScore += 5;
      state.maxEnergy += 5;
    } else {
      for(int i=0;i<state.obstacleRects.length;i++) {
        state.obstacleRects[i].y -= 5;
      }
      state.ammo -= 5;
      state.shakeAmount -= 5;
      state.sparkY -= 5;
      state.comboTimer -= 5;
      state.bonusScore -= 5;
      state.maxEnergy -= 5;
    }

    // Reset players when they fall off-screen
    if(state.ammo > state.laneWidth && state.isLoaded == true) {
      state.isLoaded = false;
      state.hitCount = -state.laneWidth / 2;
      resetPlayerSprite(2);
    }

    if(state.shakeAmount > state.laneWidth && state.isMenu == true) {
      state.isMenu = false;
      state.fallSpeed = -state.laneWidth / 2;
      resetPlayerSprite(5);
    }

    if(state.sparkY > state.laneWidth && state.isFinished == true) {
      state.isFinished = false;
      state.coinCount = -state.laneWidth / 2;
      resetPlayerSprite(3);
    }

    if(state.comboTimer > state.laneWidth && state.isWon == true) {
      state.isWon = false;
      state.score = -state.laneWidth / 2;
      resetPlayerSprite(6);
    }

    if(state.bonusScore > state.laneWidth && state.soundMuted == true) {
      state.soundMuted = false;
      state.bullIndex = -state.laneWidth / 2;
      resetPlayerSprite(1);
    }

    if(state.maxEnergy > state.laneWidth && state.vibrateEnabled == true) {
      state.vibrateEnabled = false;
      state.slideTimer = -state.laneWidth / 2;
      resetPlayerSprite(4);
    }

    // The fastest bull steers towards the player
    if (state.targetY > state.blackBullAltSpeed &&
            state.targetY > state.startX &&
            state.targetY > state.brownBullAltSpeed &&
            state.targetY > state.startY &&
            state.targetY > state.hitD &&
        state.playerRect.x >= state.tickCount / 6) {
      // Each step moves the bull 1 px toward the player's x. When the two are equal the else
      // branch steps left, so the bull jitters by a pixel around the target. All five speed
      // comparisons are strict, so on a tie for the top speed no bull steers. No bull steers
      // either while the player is left of a sixth of the width.
      if (state.posX < state.playerRect.x) {
        state.posX += 1;
      } else {
        state.posX -= 1;
      }
    }

    if (
            state.blackBullAltSpeed > state.targetY &&
            state.blackBullAltSpeed > state.startX &&
            state.blackBullAltSpeed > state.brownBullAltSpeed &&
            state.blackBullAltSpeed > state.startY &&
            state.blackBullAltSpeed > state.hitD &&
            state.playerRect.x >= state.tickCount / 6) {
      if (state.endX < state.playerRect.x) {
        state.endX += 1;
      } else {
        state.endX -= 1;
      }
    }

    if (
            state.startX > state.targetY &&
            state.startX > state.blackBullAltSpeed &&
            state.startX > state.brownBullAltSpeed &&
            state.startX > state.startY &&
            state.startX > state.hitD &&
        state.playerRect.x >= state.tickCount / 6) {
      if (state.posY < state.playerRect.x) {
        state.posY += 1;
      } else {
        state.posY -= 1;
      }
    }

    if (state.brownBullAltSpeed > state.targetY &&
            state.brownBullAltSpeed > state.blackBullAltSpeed &&
            state.brownBullAltSpeed > state.startX &&
            state.brownBullAltSpeed > state.startY &&
            state.brownBullAltSpeed > state.hitD &&
            state.playerRect.x >= state.tickCount / 6) {
      if (state.endY < state.playerRect.x) {
        state.endY++;
      } else {
        state.endY--;
      }
    }
    if (state.startY > state.targetY &&
            state.startY > state.blackBullAltSpeed &&
            state.startY > state.startX &&
            state.startY > state.brownBullAltSpeed &&
            state.startY > state.hitD &&
            state.playerRect.x >= state.tickCount / 6) {
      if (state.velX < state.playerRect.x) {
        state.velX++;
      } else {
        state.velX--;
      }
    }

    if (
            state.hitD > state.targetY &&
            state.hitD > state.blackBullAltSpeed &&
            state.hitD > state.startX &&
            state.hitD > state.brownBullAltSpeed &&
            state.hitD > state.startY &&
        state.playerRect.x >= state.tickCount / 6) {
      if (state.offsetX < state.playerRect.x) {
        state.offsetX++;
      } else {
        state.offsetX--;
      }
    }

    // Players walk up and down the screen; the last step stops at the turning point
    if (state.isHit == false) {
      // Walk cycle. With the flag false, the walker moves down by its speed until it is clamped to
      // laneWidth / 2, and the next update sets the flag. With the flag true, it climbs to
      // -laneWidth / 2, then clears the flag and gets a new random column in the middle band. The
      // clamps make each end land exactly on the value the != test checks. On a 320 px screen with
      // speedX 3, bullIndex 155 becomes 158, then 160, then the flag flips.
      if (state.bullIndex >= -(state.laneWidth / 2)) {
        if (state.bullIndex != state.laneWidth / 2) {
          state.bullIndex = Math.min(state.bullIndex + state.speedX, state.laneWidth / 2);
        } else {
          state.isHit = true;
        }
      }
    }
    else if (state.isHit == true && state.bullIndex <= state.laneWidth / 2) {
      if (state.bullIndex != -state.laneWidth / 2) {
        state.bullIndex = Math.max(state.bullIndex - state.speedX, -state.laneWidth / 2);
      } else {
        state.isHit = false;
        state.scrollX = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }

    // The same cycle runs for the other walkers: isMagnet moves coinCount by speedY and reassigns
    // bullCount, isShield moves hitCount by speedZ and reassigns secondX, isFlying moves
    // slideTimer by speedW and reassigns maxLives, isBoosted moves score by speedU and reassigns
    // jumpTimer, and isSlowed moves fallSpeed by speedV and reassigns invincibleTimer.
    if (state.isMagnet == false) {
      if (state.coinCount >= -(state.laneWidth / 2)) {
        if (state.coinCount != state.laneWidth / 2) {
          state.coinCount = Math.min(state.coinCount + state.speedY, state.laneWidth / 2);
        } else {
          state.isMagnet = true;
        }
      }
    }
    else if (state.isMagnet == true && state.coinCount <= state.laneWidth / 2) {
      if (state.coinCount != -state.laneWidth / 2) {
        state.coinCount = Math.max(state.coinCount - state.speedY, -state.laneWidth / 2);
      } else {
        state.isMagnet = false;
        state.bullCount = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }

    if (state.isShield == false) {
      if (state.hitCount >= -(state.laneWidth / 2)) {
        if (state.hitCount != state.laneWidth / 2) {
          state.hitCount = Math.min(state.hitCount + state.speedZ, state.laneWidth / 2);
        } else {
          state.isShield = true;
        }
      }
    }
    else if (state.isShield == true && state.hitCount <= state.laneWidth / 2) {
      if (state.hitCount != -state.laneWidth / 2) {
        state.hitCount = Math.max(state.hitCount - state.speedZ, -state.laneWidth / 2);
      } else {
        state.isShield = false;
        state.secondX = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }

    if (state.isFlying == false) {
      if (state.slideTimer >= -(state.laneWidth / 2)) {
        if (state.slideTimer != state.laneWidth / 2) {
          state.slideTimer = Math.min(state.slideTimer + state.speedW, state.laneWidth / 2);
        } else {
          state.isFlying = true;
        }
      }
    }
    else if (state.isFlying == true && state.slideTimer <= state.laneWidth / 2) {
      if (state.slideTimer != -state.laneWidth / 2) {
        state.slideTimer = Math.max(state.slideTimer - state.speedW, -state.laneWidth / 2);
      } else {
        state.isFlying = false;
        state.maxLives = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }

    if (state.isBoosted == false) {
      if (state.score >= -(state.laneWidth / 2)) {
        if (state.score != state.laneWidth / 2) {
          state.score = Math.min(state.score + state.speedU, state.laneWidth / 2);
        } else {
          state.isBoosted = true;
        }
      }
    }
    else if (state.isBoosted == true && state.score <= state.laneWidth / 2) {
      if (state.score != -state.laneWidth / 2) {
        state.score = Math.max(state.score - state.speedU, -state.laneWidth / 2);
      } else {
        state.isBoosted = false;
        state.jumpTimer = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }

    if (state.isSlowed == false) {
      if (state.fallSpeed >= -(state.laneWidth / 2)) {
        if (state.fallSpeed != state.laneWidth / 2) {
          state.fallSpeed = Math.min(state.fallSpeed + state.speedV, state.laneWidth / 2);
        } else {
          state.isSlowed = true;
        }
      }
    }
    else if (state.isSlowed == true && state.fallSpeed <= state.laneWidth / 2) {
      if (state.fallSpeed != -state.laneWidth / 2) {
        state.fallSpeed = Math.max(state.fallSpeed - state.speedV, -state.laneWidth / 2);
      } else {
        state.isSlowed = false;
        state.invincibleTimer = randomBetween(state.tickCount / 4, state.tickCount - state.tickCount / 4);
      }
    }
    // Running back shifts every bull and walker 10 px up per update, on top of their own motion.
    if (state.isRunningBack == true) {
      state.velY -= 10;
      state.hitX -= 10;
      state.targetX -= 10;
      state.hitW -= 10;
      state.accel -= 10;
      state.hitY -= 10;
      state.bullIndex -= 10;
      state.slideTimer -= 10;
      state.coinCount -= 10;
      state.score -= 10;
      state.hitCount -= 10;
      state.fallSpeed -= 10;
    }

    // Bulls run up the screen and respawn below it
    if (state.velY > -(state.laneWidth / 2)) {
      // Bulls climb by their speed each update and are recycled once their y drops to -laneWidth /
      // 2 or less. The black bull, starting at 320 on a 320 px screen with speed 2, needs 240
      // updates, about 12 s.
      state.velY -= state.targetY;
    } else {
      for(int i=0;i<state.blackBullSprites.length;i++) {
        state.blackBullSprites[i].setVisible(false);
      }
      // resetBull puts the bull back below the bottom edge with a new random speed and all its
      // frames visible.
      resetBull(1);
    }
    if (state.hitX > -(state.laneWidth / 2)) {
      state.hitX -= state.blackBullAltSpeed;
    } else {
      for(int i=0;i<state.blackBullSpritesAlt.length;i++) {
        state.blackBullSpritesAlt[i].setVisible(false);
      }
      resetBull(4);
    }
    if (state.accel > -(state.laneWidth / 2)) {
      state.accel -= state.startX;
    } else {
      for(int i=0;i<state.brownBullSprites.length;i++) {
        state.brownBullSprites[i].setVisible(false);
      }
      resetBull(2);
    }
    if (state.hitY > -(state.laneWidth / 2)) {
      state.hitY -= state.brownBullAltSpeed;
    } else {
      for(int i=0;i<state.brownBullSpritesAlt.length;i++) {
        state.brownBullSpritesAlt[i].setVisible(false);
      }
      resetBull(5);
    }
    if (state.targetX > -(state.laneWidth / 2)) {
      state.targetX -= state.startY;
    } else {
      for(int i=0;i<state.redBullSprites.length;i++) {
        state.redBullSprites[i].setVisible(false);
      }
      resetBull(3);
    }
    if (state.hitW > -(state.laneWidth / 2)) {
      state.hitW -= state.hitD;
    } else {
      for(int i=0;i<state.redBullSpritesAlt.length;i++) {
        state.redBullSpritesAlt[i].setVisible(false);
      }
      resetBull(6);
    }
    // Power-ups fall in turn once the score is high enough
    for(int i=0;i<state.obstacleRects.length;i++) {
      // The two power-ups fall one at a time: powerUpTurn picks which, and each waits until the
      // other is off screen (at or above -50, or at or below the bottom). Type 0 appears once the
      // shown score passes 25, type 1 once it passes 50. Each falls with the road until 1.5 screen
      // heights (480 px on a 320 px screen) and then respawns.
      if(state.powerUpTurn == 0 && i == 0 &&
              state.timer/10 > 25 &&
              ((state.obstacleRects[1].y <= -50) ||
              (state.obstacleRects[1].y >= state.laneWidth)) &&
              state.hasShield == false && state.hasSpeedBoost == false) {

        if(state.obstacleRects[i].y < state.laneWidth / 2 * 3) {
          state.obstacleRects[i].y += state.powerTimer;
        } else {
          placePowerUp(i);
          // Handing powerUpTurn to 1 passes the turn to obstacle 1 when obstacle 0 leaves the
          // screen uncollected; 1113 hands it back.
          state.powerUpTurn = 1;
        }
      }
      if(state.powerUpTurn == 1 && i == 1 &&
         state.timer/10 > 50 &&
         ((state.obstacleRects[0].y <= -50) ||
         (state.obstacleRects[0].y >= state.laneWidth)) &&
         state.hasSpeedBoost == false && state.hasShield == false) {

        if(state.obstacleRects[i].y < state.laneWidth / 2 * 3) {
          state.obstacleRects[i].y += state.powerTimer;
        } else {
          placePowerUp(i);
          state.powerUpTurn = 0;
        }
      }
    }

    // counter is the forward/back input: 0 none, 3 forward, 4 back. It is read through the class
    // name and written through state, so it is a static field. Only the forward cases add to
    // timer; moving back does not score.
    switch(GameEngine.counter) {
      case 0:
        {
          // With no input the run still moves forward: one timer unit and one scroll step per
          // update, using the last powerTimer.
          state.timer++;

          // Update background positions
          state.brickRoadY1 += state.powerTimer;
          state.brickRoadY2 += state.powerTimer;
          state.brickRoadY3 += state.powerTimer;

          state.speed += state.powerTimer;
          state.wave += state.powerTimer;

          // A tile past the bottom is placed directly above the other. With speed 330, wave 10 and
          // a 320 px tile, speed becomes 10 - 320 = -310.
          if(state.speed > getHeight()) {
            state.speed = state.wave - state.backgrounds[1].getHeight();
          }

          if(state.wave > getHeight()) {
            state.wave = state.speed - state.backgrounds[0].getHeight();
          }
          break;
        }

      case 3:
        {
          // Move the player up when accelerating
          if(state.playerRect.y < 21) {
            state.playerRect.y = 20;
          } else {
            state.playerRect.y -= 2;
          }

          // The power-up held by hasSpeedBoost adds 2 px per update to the scroll and counts the
          // timer by 5 instead of 1. With obstacleCount 3 the road moves 5 px per update, and the
          // shown score (timer / 10) rises every two updates instead of every ten.
          state.powerTimer = state.hasSpeedBoost ? (state.obstacleCount + 2) : state.obstacleCount;
          state.timer += state.hasSpeedBoost ? 5 : 1;

          state.brickRoadY1 += state.powerTimer;
          state.brickRoadY2 += state.powerTimer;
          state.brickRoadY3 += state.powerTimer;

          state.speed += state.powerTimer;
          state.wave += state.powerTimer;

          if(state.speed > getHeight()) {
            state.speed = state.wave - state.backgrounds[1].getHeight();
          }

          if(state.wave > getHeight()) {
            state.wave = state.speed - state.backgrounds[0].getHeight();
          }

          break;
        }

      case 4:
        {
          // Move the player down when decelerating
          if(state.playerRect.y > 201) {
            state.playerRect.y = 200;
          } else {
            state.playerRect.y += 2;
          }

          // While running back, the boost lowers the step by 2 instead of adding 2: with
          // obstacleCount 3 it becomes 1. The power-ups are pulled up with the road.
          state.powerTimer = state.hasSpeedBoost ? (state.obstacleCount - 2) : state.obstacleCount;
          for(int i=0;i<state.energySprites.length;i++) {
            state.obstacleRects[i].y -= state.powerTimer;
          }

          // Update background positions
          state.brickRoadY1 -= state.powerTimer;
          state.brickRoadY2 -= state.powerTimer;
          state.brickRoadY3 -= state.powerTimer;

          state.speed -= state.powerTimer;
          state.wave -= state.powerTimer;

          // Scrolling up, a tile that passes above -getHeight() is placed directly below the
          // other.
          if(state.speed < -getHeight()) {
            state.speed = state.wave + state.backgrounds[1].getHeight();
          }

          if(state.wave < -getHeight()) {
            state.wave = state.speed + state.backgrounds[0].getHeight();
          }

          break;
        }

      default:
        break;
    }
    // level is the left/right input: 0 none, 1 left, 2 right. A side move also scrolls forward and
    // scores, on top of whatever the counter case did. With counter 0 or 3 the road therefore
    // moves two steps in one update; with counter 4 and no boost the two steps cancel. With no
    // side input only the wrap checks run.
    switch(GameEngine.level) {
      case 0:
        {
          if(state.speed > getHeight()) {
            state.speed = state.wave - state.backgrounds[1].getHeight();
          }

          if(state.wave > getHeight()) {
            state.wave = state.speed - state.backgrounds[0].getHeight();
          }

          break;
        }

      case 1:
        {
          // Move player left if possible
          if(state.playerRect.x > state.tickCount / 4) {
            state.playerRect.x -= state.playerRect.width;
          }

          state.powerTimer = state.hasSpeedBoost ? (state.obstacleCount + 2) : state.obstacleCount;
          state.timer += state.hasSpeedBoost ? 5 : 1;

          // Update background positions
          state.brickRoadY1 += state.powerTimer;
          state.brickRoadY2 += state.powerTimer;
          state.brickRoadY3 += state.powerTimer;

          state.speed += state.powerTimer;
          state.wave += state.powerTimer;

          if(state.speed > getHeight()) {
            state.speed = state.wave - state.backgrounds[1].getHeight();
          }

          if(state.wave > getHeight()) {
            state.wave = state.speed - state.backgrounds[0].getHeight();
          }

          break;
        }

      case 2:
        {
          // Move player right if possible
          if(state.playerRect.x < state.tickCount - state.tickCount / 4) {
            state.playerRect.x += state.playerRect.width;
          }

          // Update background positions
          state.powerTimer = state.hasSpeedBoost ? (state.obstacleCount + 2) : state.obstacleCount;
          state.timer += state.hasSpeedBoost ? 5 : 1;
          state.brickRoadY1 += state.powerTimer;
          state.brickRoadY2 += state.powerTimer;
          state.brickRoadY3 += state.powerTimer;

          state.speed += state.powerTimer;
          state.wave += state.powerTimer;

          if(state.speed > getHeight()) {
            state.speed = state.wave - state.backgrounds[1].getHeight();
          }

          if(state.wave > getHeight()) {
            state.wave = state.speed - state.backgrounds[0].getHeight();
          }

          break;
        }

      default:
        break;
    }
    // playerAngle is the player's rotation in degrees and moves 5 toward zero per update. A value
    // not divisible by 5 never reaches zero: 7 becomes 2, then alternates between -3 and 2.
    if(state.playerAngle < 0) {
      state.playerAngle += 5;
    } else if (state.playerAngle > 0) {
      state.playerAngle -= 5;
    }

    // Check for the player picking up power-ups
    for(int i=0;i<state.obstacleRects.length;i++) {
      for(int j=0;j<state.playerFrames.length;j++) {
        // Pixel-level test of each power-up against every player frame, with the frame's left edge
        // at x minus half its width because playerRect.x is the centre. In MIDP a hidden sprite
        // does not collide, so a power-up counts once until placePowerUp shows it again.
        if(state.energySprites[state.obstacleRects[i].height].collidesWith(
                state.playerFrames[j],
                state.playerRect.x - state.playerFrames[j].getWidth() / 2,
                state.playerRect.y,
                true)) {
          state.energySprites[state.obstacleRects[i].height].setVisible(false);
          // Type 0 sets hasShield for 100 updates, with isInvulnerable blocking bull hits. Type 1
          // sets hasSpeedBoost for 30 updates. powerUpTurn is switched so that the
          // other type falls next.
          switch(state.obstacleRects[i].height) {
            case 0:
              state.hasShield = true;
              state.shieldTimer = 100;
              state.isInvulnerable = true;
              state.powerUpTurn = 1;
              state.stopAllSounds();
              state.playSound(2);
              break;
            case 1:
              state.hasSpeedBoost = true;
              state.speedBoostTimer = 30;
              state.powerUpTurn = 0;
              state.stopAllSounds();
              state.playSound(2);
              break;
            default:
              break;
          }
          placePowerUp(i);
          // Leaves the frame loop after a pickup; the outer loop still checks the other power-up.
          break;
        }
      }
    }
  }

  /**
   * Sends walker 1 to 6 back to its column and draws a new walking speed; setting y is left to the
   * caller. The columns are a sixth of the width plus 0 to 5 bull widths: on a 240 px screen with
   * 30 px bulls, 40, 70, 100, 130, 160 and 190. Speeds come from randomBetween with the upper
   * bound excluded, so case 1 gives 1 or 2 and case 4 gives 4 to 7. Other numbers do nothing.
   */
  private void resetPlayerSprite(int player)  {
    System.out.println(" --- reset player ----");
    switch(player) {
      case 1:
        state.scrollX = state.tickCount / 6;
        state.speedX = randomBetween(1, 3);
        for (int i = 0; i<state.cowBoySprites.length; i++) {
          state.cowBoySprites[i].setVisible(true);
        }
        break;

      case 2:
        state.secondX = (state.tickCount / 6 + state.blackBullSprites[0].getWidth());
        state.speedZ = randomBetween(1, 6);
        for (int i = 0; i<state.kaliyaSprites.length; i++) {
          state.kaliyaSprites[i].setVisible(true);
        }
        break;

      case 3:
        state.bullCount = (state.tickCount / 6 + 2 * state.blackBullSprites[0].getWidth());
        state.speedY = randomBetween(1, 9);
        for (int i = 0; i<state.chachaSprites.length; i++) {
          state.chachaSprites[i].setVisible(true);
        }
        break;

      case 4:
        state.maxLives = (state.tickCount / 6 + 3 * state.blackBullSprites[0].getWidth());
        state.speedW = randomBetween(4, 8);
        for (int i = 0; i<state.cowBoySpritesAlt.length; i++) {
          state.cowBoySpritesAlt[i].setVisible(true);
        }
        break;

      case 5:
        state.invincibleTimer = (state.tickCount / 6 + 4 * state.blackBullSprites[0].getWidth());
        state.speedV = randomBetween(2, 5);
        for (int i = 0; i<state.kaliyaSpritesAlt.length; i++) {
          state.kaliyaSpritesAlt[i].setVisible(true);
        }
        break;

      case 6:
        state.jumpTimer = (state.tickCount / 6 + 5 * state.blackBullSprites[0].getWidth());
        state.speedU = randomBetween(1, 4);
        for (int i = 0; i<state.chachaSpritesAlt.length; i++) {
          state.chachaSpritesAlt[i].setVisible(true);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Puts bull 1 to 6 back in its column below the screen, with a new random climbing speed and all
   * frames visible. The columns match the walkers'. Start heights are one screen height, one and a
   * sixth, or that plus a bull frame's height, so the bulls enter staggered: 320, 373 and 373 plus
   * a frame on a 320 px screen. Speeds: black 1–2, brown 4–5, red 7–8, alternate black 6–7,
   * alternate brown 2–3, alternate red 1–3.
   */
  private void resetBull(int bull) {
    System.out.println(" --- reset bull----");
    switch(bull) {
      case 1:
        state.posX = state.tickCount / 6;
        state.velY = state.laneWidth;
        state.targetY = randomBetween(1, 3);
        for (int i = 0; i<state.blackBullSprites.length; i++) {
          state.blackBullSprites[i].setVisible(true);
        }
        break;

      case 2:
        state.posY = (state.tickCount / 6 + state.blackBullSprites[0].getWidth());
        state.accel = state.laneWidth + state.laneWidth / 6;
        state.startX = randomBetween(4, 6);
        for (int i = 0; i<state.brownBullSprites.length; i++) {
          state.brownBullSprites[i].setVisible(true);
        }
        break;

      case 3:
        state.velX = (state.tickCount / 6 + 2 * state.blackBullSprites[0].getWidth());
        state.targetX = state.laneWidth + state.laneWidth / 6 + state.blackBullSprites[0].getHeight();
        state.startY = randomBetween(7, 9);
        for (int i = 0; i<state.redBullSprites.length; i++) {
          state.redBullSprites[i].setVisible(true);
        }
        break;

      case 4:
        state.blackBullAltSpeed = randomBetween(6, 8);
        state.endX = (state.tickCount / 6 + 3 * state.blackBullSprites[0].getWidth());
        state.hitX = state.laneWidth + state.laneWidth / 6 + state.blackBullSprites[0].getHeight();
        for (int i = 0; i<state.blackBullSpritesAlt.length; i++) {
          state.blackBullSpritesAlt[i].setVisible(true);
        }
        break;

      case 5:
        state.brownBullAltSpeed = randomBetween(2, 4);
        state.endY = (state.tickCount / 6 + 4 * state.blackBullSprites[0].getWidth());
        state.hitY = state.laneWidth + state.laneWidth / 6;
        for (int i = 0; i<state.brownBullSpritesAlt.length; i++) {
          state.brownBullSpritesAlt[i].setVisible(true);
        }
        break;

      case 6:
        state.hitD = randomBetween(1, 4);
        state.offsetX = (state.tickCount / 6 + 5 * state.blackBullSprites[0].getWidth());
        state.hitW = state.laneWidth;
        for (int i = 0; i<state.redBullSpritesAlt.length; i++) {
          state.redBullSpritesAlt[i].setVisible(true);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Runs every pixel-level sprite test after paint has positioned the sprites for this frame.
   * Bulls hitting walkers knock them down; bulls hitting the player end the run unless
   * isInvulnerable is set. Bulls or walkers touching each other, and walkers touching the player,
   * flip the direction flags that the sideways drift in updateGame reads. Hidden sprites do not
   * collide in MIDP, so a hidden walker frame drops out of these tests.
   */
  private void checkCollisions() {
    // Bulls knocking down the other players
    if (state.blackBullSprites[state.flyTimer % 4].collidesWith(
            state.chachaSprites[state.flyTimer % 4], true)) {
      // A walker is knocked down only when its y exceeds 10, so walkers still in the top strip or
      // above the screen pass through bulls. The knock-down spot is copied so that the fallen
      // image starts where the walker was.
      if (state.coinCount > 10) {
        state.isFinished = true;
        state.sparkX = state.bullCount;
        state.sparkY = state.coinCount;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.score > 10) {
        state.isWon = true;
        state.comboCount = state.jumpTimer;
        state.comboTimer = state.score;
      }
    }
    if (state.blackBullSprites[state.flyTimer % 4].collidesWith(
            state.cowBoySprites[state.flyTimer % 4], true)) {
      if (state.bullIndex > 10) {
        state.soundMuted = true;
        state.multiplier = state.scrollX;
        state.bonusScore = state.bullIndex;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.slideTimer > 10) {
        state.vibrateEnabled = true;
        state.energy = state.maxLives;
        state.maxEnergy = state.slideTimer;
      }
    }
    if (state.blackBullSprites[state.flyTimer % 4].collidesWith(
            state.kaliyaSprites[state.flyTimer % 4], true)) {
      if (state.hitCount > 10) {
        state.isLoaded = true;
        state.energyRegen = state.secondX;
        state.ammo = state.hitCount;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.fallSpeed > 10) {
        state.isMenu = true;
        state.reloadTimer = state.invincibleTimer;
        state.shakeAmount = state.fallSpeed;
      }
    }
    if (state.brownBullSprites[state.flyTimer % 4].collidesWith(
            state.chachaSprites[state.flyTimer % 4], true)) {
      if (state.coinCount > 10) {
        state.isFinished = true;
        state.sparkX = state.bullCount;
        state.sparkY = state.coinCount;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.score > 10) {
        state.isWon = true;
        state.comboCount = state.jumpTimer;
        state.comboTimer = state.score;
      }
    }
    if (state.brownBullSprites[state.flyTimer % 4].collidesWith(
            state.cowBoySprites[state.flyTimer % 4], true)) {
      if (state.bullIndex > 10) {
        state.soundMuted = true;
        state.multiplier = state.scrollX;
        state.bonusScore = state.bullIndex;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.slideTimer > 10) {
        state.vibrateEnabled = true;
        state.energy = state.maxLives;
        state.maxEnergy = state.slideTimer;
      }
    }
    if (state.brownBullSprites[state.flyTimer % 4].collidesWith(
            state.kaliyaSprites[state.flyTimer % 4], true)) {
      if (state.hitCount > 10) {
        state.isLoaded = true;
        state.energyRegen = state.secondX;
        state.ammo = state.hitCount;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.fallSpeed > 10) {
        state.isMenu = true;
        state.reloadTimer = state.invincibleTimer;
        state.shakeAmount = state.fallSpeed;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(
            state.chachaSprites[state.flyTimer % 4], true)) {
      if (state.coinCount > 10) {
        state.isFinished = true;
        state.sparkX = state.bullCount;
        state.sparkY = state.coinCount;
      }
    }
    if (state.redBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.score > 10) {
        state.isWon = true;
        state.comboCount = state.jumpTimer;
        state.comboTimer = state.score;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(
            state.cowBoySprites[state.flyTimer % 4], true)) {
      if (state.bullIndex > 10) {
        state.soundMuted = true;
        state.multiplier = state.scrollX;
        state.bonusScore = state.bullIndex;
      }
    }
    if (state.redBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.slideTimer > 10) {
        state.vibrateEnabled = true;
        state.energy = state.maxLives;
        state.maxEnergy = state.slideTimer;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(
            state.kaliyaSprites[state.flyTimer % 4], true)) {
      if (state.hitCount > 10) {
        state.isLoaded = true;
        state.energyRegen = state.secondX;
        state.ammo = state.hitCount;
      }
    }
    if (state.redBullSpritesAlt[state.flyTimer % 4].collidesWith(
            state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.fallSpeed > 10) {
        state.isMenu = true;
        state.reloadTimer = state.invincibleTimer;
        state.shakeAmount = state.fallSpeed;
      }
    }

    // Bulls hitting the player, unless the power-up protects it
    if (state.isInvulnerable == false) {
      // The player test uses frame flyTimer % 4, so playerFrames needs at least four entries, and
      // places that frame's left edge half a frame left of playerRect.x. Any of the six bulls sets
      // isPlayerHit and records the spot, and paint then plays the crash.
      if (state.blackBullSprites[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
      if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
      if (state.brownBullSprites[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
      if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
      if (state.redBullSprites[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
      if (state.redBullSpritesAlt[state.flyTimer % 4].collidesWith(
              state.playerFrames[state.flyTimer % 4],
              state.playerRect.x - state.playerFrames[state.flyTimer % 4].getWidth() / 2,
              state.playerRect.y,
              true)) {
        state.isPlayerHit = true;
        state.distanceTravelled = state.playerRect.x;
        state.jumpFrames = state.playerRect.y;
      }
    }

    // Bulls bumping into each other change direction
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(state.brownBullSpritesAlt[state.flyTimer % 4], true)) {
      // A red bull touching another bull turns away from it. If it is left of the other (velX 100,
      // other at 120), it sets isVelocityX and drifts left; if it is right of the other, it clears
      // the flag and drifts right. Outside the middle band the flag is left as it was, since drift
      // stops there.
      if (state.velX < state.endY && state.velX > state.tickCount / 4) {
        state.isVelocityX = true;
      } else if (state.velX > state.endY && state.velX < state.tickCount - state.tickCount / 4) {
        state.isVelocityX = false;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(state.brownBullSprites[state.flyTimer % 4], true)) {
      if (state.velX < state.posY && state.velX > state.tickCount / 4) {
        state.isVelocityX = true;
      } else if (state.velX > state.posY && state.velX < state.tickCount - state.tickCount / 4) {
        state.isVelocityX = false;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(state.blackBullSprites[state.flyTimer % 4], true)) {
      if (state.velX < state.posX && state.velX > state.tickCount / 4) {
        state.isVelocityX = true;
      } else if (state.velX > state.posX && state.velX < state.tickCount - state.tickCount / 4) {
        state.isVelocityX = false;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(state.blackBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.velX < state.endX && state.velX > state.tickCount / 4) {
        state.isVelocityX = true;
      } else if (state.velX > state.endX && state.velX < state.tickCount - state.tickCount / 4) {
        state.isVelocityX = false;
      }
    }
    if (state.redBullSprites[state.flyTimer % 4].collidesWith(state.redBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.velX < state.offsetX && state.velX > state.tickCount / 4) {
        state.isVelocityX = true;
      } else if (state.velX > state.offsetX && state.velX < state.tickCount - state.tickCount / 4) {
        state.isVelocityX = false;
      }
    }

    // The same turn-away rule for the alternate black bull, through isTouchMoved.
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(state.redBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.endX < state.offsetX && state.endX > state.tickCount / 4) {
        state.isTouchMoved = true;
      } else if (state.endX > state.offsetX && state.endX < state.tickCount - state.tickCount / 4) {
        state.isTouchMoved = false;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(state.redBullSprites[state.flyTimer % 4], true)) {
      if (state.endX < state.velX && state.endX > state.tickCount / 4) {
        state.isTouchMoved = true;
      } else if (state.endX > state.velX && state.endX < state.tickCount - state.tickCount / 4) {
        state.isTouchMoved = false;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(state.blackBullSprites[state.flyTimer % 4], true)) {
      if (state.endX < state.posX && state.endX > state.tickCount / 4) {
        state.isTouchMoved = true;
      } else if (state.endX > state.posX && state.endX < state.tickCount - state.tickCount / 4) {
        state.isTouchMoved = false;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(state.brownBullSprites[state.flyTimer % 4], true)) {
      if (state.endX < state.posY && state.endX > state.tickCount / 4) {
        state.isTouchMoved = true;
      } else if (state.endX > state.posY && state.endX < state.tickCount - state.tickCount / 4) {
        state.isTouchMoved = false;
      }
    }
    if (state.blackBullSpritesAlt[state.flyTimer % 4].collidesWith(state.brownBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.endX < state.endY && state.endX > state.tickCount / 4) {
        state.isTouchMoved = true;
      } else if (state.endX > state.endY && state.endX < state.tickCount - state.tickCount / 4) {
        state.isTouchMoved = false;
      }
    }

    // The same turn-away rule for the alternate brown bull, through isRestarting.
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(state.brownBullSprites[state.flyTimer % 4], true)) {
      if (state.endY < state.posY && state.endY > state.tickCount / 4) {
        state.isRestarting = true;
      } else if (state.endY > state.posY && state.endY < state.tickCount - state.tickCount / 4) {
        state.isRestarting = false;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(state.blackBullSprites[state.flyTimer % 4], true)) {
      if (state.endY < state.posX && state.endY > state.tickCount / 4) {
        state.isRestarting = true;
      } else if (state.endY > state.posX && state.endY < state.tickCount - state.tickCount / 4) {
        state.isRestarting = false;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(state.blackBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.endY < state.endX && state.endY > state.tickCount / 4) {
        state.isRestarting = true;
      } else if (state.endY > state.endX && state.endY < state.tickCount - state.tickCount / 4) {
        state.isRestarting = false;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(state.redBullSprites[state.flyTimer % 4], true)) {
      if (state.endY < state.velX && state.endY > state.tickCount / 4) {
        state.isRestarting = true;
      } else if (state.endY > state.velX && state.endY < state.tickCount - state.tickCount / 4) {
        state.isRestarting = false;
      }
    }
    if (state.brownBullSpritesAlt[state.flyTimer % 4].collidesWith(state.redBullSpritesAlt[state.flyTimer % 4], true)) {
      if (state.endY < state.offsetX && state.endY > state.tickCount / 4) {
        state.isRestarting = true;
      } else if (state.endY > state.offsetX && state.endY < state.tickCount - state.tickCount / 4) {
        state.isRestarting = false;
      }
    }

    // Players bumping into each other change direction
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      // Walkers follow the same turn-away rule: the chachaSprites walker through isPlaying,
      // kaliyaSprites through isSelected and cowBoySprites through isHover. The alternate walkers
      // have no flag of their own and are moved only by isDragging.
      if (state.bullCount < state.jumpTimer && state.bullCount > state.tickCount / 4) {
        state.isPlaying = true;
      } else if (state.bullCount > state.jumpTimer && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isPlaying = false;
      }
    }
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(state.kaliyaSprites[state.flyTimer % 4], true)) {
      if (state.bullCount < state.secondX && state.bullCount > state.tickCount / 4) {
        state.isPlaying = true;
      } else if (state.bullCount > state.secondX && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isPlaying = false;
      }
    }
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.bullCount < state.invincibleTimer && state.bullCount > state.tickCount / 4) {
        state.isPlaying = true;
      } else if (state.bullCount > state.invincibleTimer && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isPlaying = false;
      }
    }
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(state.cowBoySprites[state.flyTimer % 4], true)) {
      if (state.bullCount < state.scrollX && state.bullCount > state.tickCount / 4) {
        state.isPlaying = true;
      } else if (state.bullCount > state.scrollX && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isPlaying = false;
      }
    }
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.bullCount < state.maxLives && state.bullCount > state.tickCount / 4) {
        state.isPlaying = true;
      } else if (state.bullCount > state.maxLives && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isPlaying = false;
      }
    }

    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.secondX < state.jumpTimer && state.secondX > state.tickCount / 4) {
        state.isSelected = true;
      } else if (state.secondX > state.jumpTimer && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isSelected = false;
      }
    }
    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(state.chachaSprites[state.flyTimer % 4], true)) {
      if (state.secondX < state.bullCount && state.secondX > state.tickCount / 4) {
        state.isSelected = true;
      } else if (state.secondX > state.bullCount && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isSelected = false;
      }
    }
    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.secondX < state.invincibleTimer && state.secondX > state.tickCount / 4) {
        state.isSelected = true;
      } else if (state.secondX > state.invincibleTimer && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isSelected = false;
      }
    }
    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(state.cowBoySprites[state.flyTimer % 4], true)) {
      if (state.secondX < state.scrollX && state.secondX > state.tickCount / 4) {
        state.isSelected = true;
      } else if (state.secondX > state.scrollX && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isSelected = false;
      }
    }
    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.secondX < state.maxLives && state.secondX > state.tickCount / 4) {
        state.isSelected = true;
      } else if (state.secondX > state.maxLives && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isSelected = false;
      }
    }

    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(state.cowBoySpritesAlt[state.flyTimer % 4], true)) {
      if (state.scrollX < state.maxLives && state.scrollX > state.tickCount / 4) {
        state.isHover = true;
      } else if (state.scrollX > state.maxLives && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isHover = false;
      }
    }
    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(state.kaliyaSprites[state.flyTimer % 4], true)) {
      if (state.scrollX < state.secondX && state.scrollX > state.tickCount / 4) {
        state.isHover = true;
      } else if (state.scrollX > state.secondX && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isHover = false;
      }
    }
    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(state.kaliyaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.scrollX < state.invincibleTimer && state.scrollX > state.tickCount / 4) {
        state.isHover = true;
      } else if (state.scrollX > state.invincibleTimer && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isHover = false;
      }
    }
    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(state.chachaSprites[state.flyTimer % 4], true)) {
      if (state.scrollX < state.bullCount && state.scrollX > state.tickCount / 4) {
        state.isHover = true;
      } else if (state.scrollX > state.bullCount && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isHover = false;
      }
    }
    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(state.chachaSpritesAlt[state.flyTimer % 4], true)) {
      if (state.scrollX < state.jumpTimer && state.scrollX > state.tickCount / 4) {
        state.isHover = true;
      } else if (state.scrollX > state.jumpTimer && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isHover = false;
      }
    }

    // Players step aside from the runner
    if (state.chachaSprites[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      // Any walker touching the player sets the shared isDragging flag from its own side: a walker
      // left of the player sets it, so every walker in the band drifts left. The last matching
      // test in this list wins.
      if (state.bullCount < state.playerRect.x && state.bullCount > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.bullCount > state.playerRect.x && state.bullCount < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
    if (state.chachaSpritesAlt[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      if (state.jumpTimer < state.playerRect.x && state.jumpTimer > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.jumpTimer > state.playerRect.x && state.jumpTimer < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
    if (state.cowBoySprites[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      if (state.scrollX < state.playerRect.x && state.scrollX > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.scrollX > state.playerRect.x && state.scrollX < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
    if (state.cowBoySpritesAlt[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      if (state.maxLives < state.playerRect.x && state.maxLives > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.maxLives > state.playerRect.x && state.maxLives < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
    if (state.kaliyaSprites[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      if (state.secondX < state.playerRect.x && state.secondX > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.secondX > state.playerRect.x && state.secondX < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
    if (state.kaliyaSpritesAlt[state.flyTimer % 4].collidesWith(
            state.playerFrames[state.flyTimer % 4], state.playerRect.x, state.playerRect.y, true)) {
      if (state.invincibleTimer < state.playerRect.x && state.invincibleTimer > state.tickCount / 4) {
        state.isDragging = true;
      } else if (state.invincibleTimer > state.playerRect.x && state.invincibleTimer < state.tickCount - state.tickCount / 4) {
        state.isDragging = false;
      }
    }
  }

  /**
   * Translates letter key codes to keypad codes, then hands the press to the current screen's
   * handler as event 0. Releases go through the same table as event 2, so a released letter is
   * seen as the keypad key that was pressed.
   */
  protected final void keyPressed(int keyCode) {
    // Map QWERTY letters to the keypad layout
    if (keyCode == 114) {
      // The targets are MIDP keypad codes: 48 to 57 are KEY_NUM0 to KEY_NUM9, 42 is KEY_STAR and
      // 35 is KEY_POUND.
      keyCode = 49;
    }
    if (keyCode == 116) {
      keyCode = 50;
    }
    if (keyCode == 121) {
      keyCode = 51;
    }
    if (keyCode == 102) {
      keyCode = 52;
    }
    if (keyCode == 103) {
      keyCode = 53;
    }
    if (keyCode == 104) {
      keyCode = 54;
    }
    if (keyCode == 118) {
      keyCode = 55;
    }
    if (keyCode == 98) {
      keyCode = 56;
    }
    if (keyCode == 110) {
      keyCode = 57;
    }
    if (keyCode == 117) {
      keyCode = 42;
    }
    if (keyCode == 106) {
      keyCode = 35;
    }
    if (keyCode == 109) {
      keyCode = 48;
    }
    // Presses on the logo screen are ignored; on the splash any key opens the menu.
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        handleStartKey(0);
        return;
      case 3:
        handleMainKey(0, keyCode);
        return;
      case 4:
        handleAboutKey(0, keyCode);
        return;
      case 5:
        handleHelpKey(0, keyCode);
        return;
      case 6:
        handleGameKey(0, keyCode);
        return;
      case 7:
        handlePauseKey(0, keyCode);
        return;
      case 8:
        handleGameOverKey(0, keyCode);
        return;
      case 9:
        handleHighScoreKey(keyCode);
        break;
      default:
        break;
    }
  }

  /**
   * Release counterpart of keyPressed, with the same mapping and event 2. During play a release
   * stops the move its key started. The other screen handlers act on presses only, though
   * handleMainKey clears showTouchControls on any key event and handleHighScoreKey ignores the
   * event type.
   */
  protected final void keyReleased(int keyCode) {
    // Map QWERTY letters to the keypad layout
    if (keyCode == 114) {
      keyCode = 49;
    }
    if (keyCode == 116) {
      keyCode = 50;
    }
    if (keyCode == 121) {
      keyCode = 51;
    }
    if (keyCode == 102) {
      keyCode = 52;
    }
    if (keyCode == 103) {
      keyCode = 53;
    }
    if (keyCode == 104) {
      keyCode = 54;
    }
    if (keyCode == 118) {
      keyCode = 55;
    }
    if (keyCode == 98) {
      keyCode = 56;
    }
    if (keyCode == 110) {
      keyCode = 57;
    }
    if (keyCode == 117) {
      keyCode = 42;
    }
    if (keyCode == 106) {
      keyCode = 35;
    }
    if (keyCode == 109) {
      keyCode = 48;
    }
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        handleStartKey(2);
        return;
      case 3:
        handleMainKey(2, keyCode);
        return;
      case 4:
        handleAboutKey(2, keyCode);
        return;
      case 5:
        handleHelpKey(2, keyCode);
        return;
      case 6:
        handleGameKey(2, keyCode);
        return;
      case 7:
        handlePauseKey(2, keyCode);
        return;
      case 8:
        handleGameOverKey(2, keyCode);
        return;
      case 9:
        handleHighScoreKey(keyCode);
        break;
      default:
        break;
    }
  }

  /**
   * Repeats reach only the gameplay handler, as event 1.
   */
  protected final void keyRepeated(int keyCode) {
    // Map QWERTY letters to the keypad layout
    if (keyCode == 114) {
      keyCode = 49;
    }
    if (keyCode == 116) {
      keyCode = 50;
    }
    if (keyCode == 121) {
      keyCode = 51;
    }
    if (keyCode == 102) {
      keyCode = 52;
    }
    if (keyCode == 103) {
      keyCode = 53;
    }
    if (keyCode == 104) {
      keyCode = 54;
    }
    if (keyCode == 118) {
      keyCode = 55;
    }
    if (keyCode == 98) {
      keyCode = 56;
    }
    if (keyCode == 110) {
      keyCode = 57;
    }
    if (keyCode == 117) {
      keyCode = 42;
    }
    if (keyCode == 106) {
      keyCode = 35;
    }
    if (keyCode == 109) {
      keyCode = 48;
    }
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        return;
      case 3:
        return;
      case 6:
        handleGameKey(1, keyCode);
        break;
      default:
        break;
    }
  }

  /**
   * Routes drags to the current screen's pointer handler as event 4. pointerPressed uses 3 and
   * pointerReleased 5, and state 1 ignores all three.
   */
  protected final void pointerDragged(int x, int y) {
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        handleIntroPointer(4, x, y);
        return;
      case 3:
        handleMainPointer(4, x, y);
        return;
      case 4:
        handleAboutPointer(4, x, y);
        return;
      case 5:
        handleHelpPointer(4, x, y);
        return;
      case 6:
        handleGamePointer(4, x, y);
        return;
      case 7:
        handlePausePointer(4, x, y);
        return;
      case 8:
        handleGameOverPointer(4, x, y);
        return;
      case 9:
        handleHighScorePointer(4, x, y);
        break;
      default:
        break;
    }
  }

  /**
   * Press counterpart of pointerDragged, passed on as event 3.
   */
  protected final void pointerPressed(int x, int y) {
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        handleIntroPointer(3, x, y);
        return;
      case 3:
        handleMainPointer(3, x, y);
        return;
      case 4:
        handleAboutPointer(3, x, y);
        return;
      case 5:
        handleHelpPointer(3, x, y);
        return;
      case 6:
        handleGamePointer(3, x, y);
        return;
      case 7:
        handlePausePointer(3, x, y);
        return;
      case 8:
        handleGameOverPointer(3, x, y);
        return;
      case 9:
        handleHighScorePointer(3, x, y);
        break;
      default:
        break;
    }
  }

  /**
   * Release counterpart of pointerDragged, passed on as event 5.
   */
  protected final void pointerReleased(int x, int y) {
    switch (state.gameState) {
      case 1:
        return;
      case 2:
        handleIntroPointer(5, x, y);
        return;
      case 3:
        handleMainPointer(5, x, y);
        return;
      case 4:
        handleAboutPointer(5, x, y);
        return;
      case 5:
        handleHelpPointer(5, x, y);
        return;
      case 6:
        handleGamePointer(5, x, y);
        return;
      case 7:
        handlePausePointer(5, x, y);
        return;
      case 8:
        handleGameOverPointer(5, x, y);
        return;
      case 9:
        handleHighScorePointer(5, x, y);
        break;
      default:
        break;
    }
  }

  /**
   * Paces the game: it sleeps 50 ms and requests a repaint, forever. An interrupt prints its trace
   * and the outer loop starts the inner one again, so the thread does not end on its own.
   */
  public final void run() {
    while(true) {
      try {
        while(true) {
          // The 50 ms sleep sets the update rate of about 20 frames a second, which the countdown,
          // crash and power-up timers count in.
          Thread.sleep(50);
          repaint();
        }
      } catch(InterruptedException interruptedException) {
        interruptedException.printStackTrace();
      }
    }
  }

  // Image manipulation methods
  private static Image rotateImage(Image image, float angle) {
    // Rotates the image about its centre by angle degrees into a new image of the same size, using
    // nearest-neighbour sampling: for each destination pixel it rotates the offset from the centre
    // and copies the source pixel found there. Samples that fall outside are clamped to the
    // nearest edge pixel, so corners repeat border colours rather than turning transparent. Each
    // call allocates two pixel arrays and a new image.
    int width = image.getWidth();
    int height = image.getHeight();
    int[] originalPixels = new int[width * height];
    image.getRGB(originalPixels, 0, width, 0, 0, width, height);
    int[] rotatedPixels = new int[width * height];
    float sinAngle = (float) Math.sin(angle * Math.PI / 180.0);
    float cosAngle = (float) Math.cos(angle * Math.PI / 180.0);
    // Sine and cosine as 8.8 fixed point: multiplied by 256 here and shifted right by 8 after each
    // product. At angle 0, cos256 is 256 and sin256 is 0, so every pixel maps to itself; at 90,
    // the pixel at offset (x, y) samples (y, -x).
    int sin256 = (int) (256.0f * sinAngle);
    int cos256 = (int) (256.0f * cosAngle);
    // centerX and centerY are the destination pixel's offset from the centre, rising by 1 per
    // column and per row. >> 1 halves the size, so a 31 px side runs from -15 to 15.
    int centerY = -(height >> 1);
    for(int y = 0; y < height; y++) {
      int centerX = -(width >> 1);
      for(int x = 0; x < width; x++) {
        // >> 8 on a negative product rounds toward negative infinity, so a product of -1 gives -1,
        // not 0.
        int rotatedX = (centerX * cos256 + centerY * sin256) >> 8;
        int rotatedY = (-centerX * sin256 + centerY * cos256) >> 8;
        rotatedX += width >> 1;
        rotatedY += height >> 1;
        if(rotatedX < 0) {
          rotatedX = 0;
        }
        if(rotatedY < 0) {
          rotatedY = 0;
        }
        if(rotatedX > width - 1) {
          rotatedX = width - 1;
        }
        if(rotatedY > height - 1) {
          rotatedY = height - 1;
        }
        rotatedPixels[x + y * width] = originalPixels[rotatedX + rotatedY * width];
        centerX++;
      }
      centerY++;
    }
    // true keeps the alpha channel, so transparent pixels stay transparent.
    return Image.createRGBImage(rotatedPixels, width, height, true);
  }

  /**
   * Resizes by nearest-neighbour sampling using integer stepping only. Each output column advances
   * the source index by the whole ratio oldWidth / newWidth and carries the remainder in xError,
   * so after a row exactly oldWidth pixels, one source row, have been passed. scaleX and scaleY
   * must each give at least one pixel, since a newWidth or newHeight of 0 makes the divisions
   * throw.
   */
  private static Image scaleImage(Image image, double scaleX, double scaleY) {
    int oldWidth = image.getWidth();
    int oldHeight = image.getHeight();
    int newWidth = (int) (scaleX * oldWidth);
    int newHeight = (int) (scaleY * oldHeight);
    int[] originalPixels = new int[oldHeight * oldWidth];
    image.getRGB(originalPixels, 0, oldWidth, 0, 0, oldWidth, oldHeight);
    int[] scaledPixels = new int[newWidth * newHeight];
    // After the inner loop the index has already moved one source row, so yStep adds the rest of
    // the whole row ratio. Scaling 60x60 to 30x30 gives xStep 2 and yStep 2 x 60 - 60 = 60, 120
    // per output row, which is two source rows. When enlarging, yStep is -oldWidth and cancels the
    // row just passed, and yError adds rows as it accumulates.
    int yStep = oldHeight / newHeight * oldWidth - oldWidth;
    int yRemainder = oldHeight % newHeight;
    int xStep = oldWidth / newWidth;
    int xRemainder = oldWidth % newWidth;
    int destIndex = 0;
    int sourceIndex = 0;
    int yError = 0;
    for(int y = newHeight; y > 0; y--) {
      int xError = 0;
      for(int x = newWidth; x > 0; x--) {
        scaledPixels[destIndex++] = originalPixels[sourceIndex];
        sourceIndex += xStep;
        xError += xRemainder;
        // Carry for the remainder: when the accumulated remainder reaches the output width, the
        // source moves one extra pixel. Scaling 50 px to 30 gives xStep 1 and remainder 20; xError
        // runs 20, 40 to 10 with a carry, 30 to 0 with a carry, and repeats, so 30 steps plus 20
        // carries pass exactly 50 source pixels.
        if(xError >= newWidth) {
          xError -= newWidth;
          sourceIndex++;
        }
      }
      sourceIndex += yStep;
      yError += yRemainder;
      if(yError >= newHeight) {
        yError -= newHeight;
        sourceIndex += oldWidth;
      }
    }
    return Image.createRGBImage(scaledPixels, newWidth, newHeight, true);
  }

  /**
   * Draws a non-negative integer left to right from fontImage, a strip of ten equal cells for the
   * digits 0 to 9. digit - 48 is the digit's value, and digit d is copied from x = d x width / 10:
   * with a 200 px strip, 7 comes from x 140 and each digit advances 20 px. A minus sign would give
   * a negative source x, which drawRegion rejects, so number must not be negative.
   */
  private void drawNumber(Graphics graphics, int number, int x, int y, int anchor) {
    String numberString = new StringBuffer().append(number).toString();
    for(int i = 0; i < numberString.length(); i++) {
      char digit = numberString.charAt(i);
      // The source cell is one tenth of the strip wide and the full strip high; anchor 0 places
      // each digit by its top-left corner.
      graphics.drawRegion(state.fontImage,
              ((digit - 48) * state.fontImage.getWidth()) / 10, 0,
              state.fontImage.getWidth() / 10, state.fontImage.getHeight(),
              0, x + (i * state.fontImage.getWidth() / 10), y, 0);
    }
  }

  /**
   * Returns a random int from a1 up to but not including a2 when a1 < a2, otherwise from a1 down
   * to just above a2. randomBetween(1, 3) gives 1 or 2, and (7, 9) gives 7 or 8. Equal bounds pass
   * 0 to nextInt, which throws IllegalArgumentException. A new Random is created on each call.
   */
  private static int randomBetween(int a1,int a2){
    if(a1 < a2){
      return a1 + (new Random()).nextInt(Math.abs(a2 - a1));
    }else{
      return a1 - (new Random()).nextInt(Math.abs(a2 - a1));
    }
  }

  /**
   * Turns touches on the on-screen controls into the same counter and level fields the keys set.
   * The left column is at x 5 and the right one 5 px in from the right edge. The lower pair sits
   * at laneWidth / 2 plus a button height and the upper pair three half-heights above centre: y
   * 200 and 100 for a 320 px screen with 40 px buttons. In the left column the lower control runs
   * forward and the upper steers left; in the right column the upper steers right and the lower
   * runs back.
   */
  private void handleGamePointer(int eventType, int x, int y) {
    // A press also lights the control through levelNumber, which drawOverlay reads; drags move the
    // player but do not change the light.
    if (eventType == 3) {
      if (isInside(5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), state.gButtons[0].getWidth(), state.gButtons[0].getHeight(), x, y)) {
        state.levelNumber = 1;
      }
      if (isInside(5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), state.gButtons[1].getWidth(), state.gButtons[1].getHeight(), x, y)) {
        state.levelNumber = 2;
      }
      if (isInside(state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), state.gButtons[2].getWidth(), state.gButtons[2].getHeight(), x, y)) {
        state.levelNumber = 3;
      }
      if (isInside(state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), state.gButtons[2].getWidth(), state.gButtons[2].getHeight(), x, y)) {
        state.levelNumber = 4;
      }
    }
    // Press and drag both set movement, so sliding a finger onto a control starts it. Tapping
    // pause moves to state 7 and sets controlsHidden, which hides the controls.
    if (eventType == 4 || eventType == 3) {
      if (isInside(state.tickCount / 2 - state.pauseButtons[0].getWidth() / 2, state.laneWidth - state.pauseButtons[0].getHeight(), state.pauseButtons[0].getWidth(), state.pauseButtons[0].getHeight(), x, y)) {
        state.gameState = 7;
        state.controlsHidden = 1;
        state.stopAllSounds();
      }
      if (isInside(5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), state.gButtons[0].getWidth(), state.gButtons[0].getHeight(), x, y)) {
        state.counter = 3;
        heldControl = 1;
      }
      if (isInside(5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), state.gButtons[1].getWidth(), state.gButtons[1].getHeight(), x, y)) {
        state.level = 1;
        heldControl = 2;
      }
      if (isInside(state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), state.gButtons[2].getWidth(), state.gButtons[2].getHeight(), x, y)) {
        state.level = 2;
        heldControl = 2;
      }
      if (isInside(state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), state.gButtons[2].getWidth(), state.gButtons[2].getHeight(), x, y)) {
        state.counter = 4;
        heldControl = 1;
        state.isRunningBack = true;
      }
    }
    // A release stops only the axis of the last control pressed: heldControl 1 clears counter and
    // running back, 2 clears level, and 0, before any control has been pressed on this canvas,
    // clears both. heldControl is not cleared on release or by resetGame, so the next release acts
    // on the same axis.
    if (eventType == 5) {
      if (heldControl == 0) {
        state.counter = 0;
        state.level = 0;
        state.levelNumber = 0;
      }
      if (heldControl == 1) {
        state.counter = 0;
        state.levelNumber = 0;
        state.isRunningBack = false;
      }
      if (heldControl == 2) {
        state.level = 0;
        state.levelNumber = 0;
      }
      if (isInside(state.tickCount / 2 - state.pauseButtons[0].getWidth() / 2, state.laneWidth - state.pauseButtons[0].getHeight(), state.pauseButtons[0].getWidth(), state.pauseButtons[0].getHeight(), x, y)) {
        state.level = 0;
        state.counter = 0;
      }
    }
  }

  /**
   * Up runs forward (counter 3), down runs backward (counter 4 with isRunningBack), left and right
   * steer (level), and fire pauses. levelNumber records which control is lit.
   */
  private void handleGameKey(int keyEvent, int keyCode) {
    // getGameAction maps the key to UP, DOWN, LEFT, RIGHT or FIRE according to the device's own
    // layout; the keyCode switch below catches the keypad digits directly.
    int action = getGameAction(keyCode);
    if (keyEvent == 0) {
      switch(action) {
        case UP:
          state.counter = 3;
          state.levelNumber = 1;
          break;
        case LEFT:
          state.level = 1;
          state.levelNumber = 2;
          break;
        case RIGHT:
          state.level = 2;
          state.levelNumber = 3;
          break;
        case DOWN:
          state.counter = 4;
          state.levelNumber = 4;
          state.isRunningBack = true;
          break;
        case FIRE:
          state.gameState = 7;
          state.stopAllSounds();
          break;
        default:
          break;
      }
      // Keypad 2, 4, 6 and 8 move and 5 pauses. Keypad 8 sets counter 4 without isRunningBack. On
      // devices where these keys also report game actions, both switches run and set the same
      // values.
      switch(keyCode) {
        case KEY_NUM2:
          state.counter = 3;
          state.levelNumber = 1;
          break;
        case KEY_NUM4:
          state.level = 1;
          state.levelNumber = 2;
          break;
        case KEY_NUM5:
          state.gameState = 7;
          state.stopAllSounds();
          break;
        case KEY_NUM6:
          state.level = 2;
          state.levelNumber = 3;
          break;
        case KEY_NUM8:
          state.counter = 4;
          state.levelNumber = 4;
          break;
        default:
          break;
      }
    }
    // Releases clear only the axis that the key drives. Keypad releases leave levelNumber and
    // isRunningBack untouched; where the key also reports a game action, the first switch has
    // already cleared them.
    if (keyEvent == 2) {
      switch(action) {
        case UP:
          state.counter = 0;
          state.levelNumber = 0;
          break;
        case LEFT:
          state.level = 0;
          state.levelNumber = 0;
          break;
        case RIGHT:
          state.level = 0;
          state.levelNumber = 0;
          break;
        case DOWN:
          state.counter = 0;
          state.levelNumber = 0;
          state.isRunningBack = false;
          break;
        default:
          break;
      }
      switch(keyCode) {
        case KEY_NUM2:
          state.counter = 0;
          return;
        case KEY_NUM4:
          state.level = 0;
          return;
        case KEY_NUM6:
          state.level = 0;
          return;
        case KEY_NUM8:
          state.counter = 0;
          break;
        default:
          break;
      }
    }
  }

  /**
   * Any key press on the splash opens the main menu with the sound option as the highlighted
   * option item; releases are ignored.
   */
  private void handleStartKey(int keyEvent) {
    if(keyEvent == 0) {
      state.gameState = 3;
      state.slideHeight = 1;
    }
  }

  /**
   * Keyboard menu navigation, acting on presses only; releases still pass through here and clear
   * showTouchControls.
   */
  private void handleMainKey(int keyEvent, int keyCode) {
    // showTouchControls false hides the on-screen game controls (see drawOverlay), so a game
    // started from the keys shows none.
    state.showTouchControls = false;
    int action = getGameAction(keyCode);
    switch(keyEvent) {
      case 0:
        // Up and down move menuItem through play (1), options (2) and exit (3). Left and right
        // move slideHeight through sound (1), high score (2), help (3) and about (4).
        switch(action) {
          case UP:
            // menuItem is 0 after resetGame, meaning no item is chosen. UP cannot return to 0, and
            // DOWN from 0 selects play.
            if(state.menuItem > 1) {
              state.menuItem--;
              return;
            }
            break;

          case LEFT:
            if(state.slideHeight != 1) {
              state.slideHeight--;
              return;
            }
            break;

          case RIGHT:
            if(state.slideHeight != 4) {
              state.slideHeight++;
              return;
            }
            break;

          case DOWN:
            if(state.menuItem != 3) {
              state.menuItem++;
              return;
            }
            break;

          case FIRE:
            // With the options row open, fire acts on the selected option item first and then on
            // the selected menuItem.
            if(state.dragDeltaY == 1) {
              switch(state.slideHeight) {
                case 1:
                  state.soundEnabled = !state.soundEnabled;
                  state.slideHeight = 0;
                  break;

                // High score is opened without a reset, so the menuItem switch below still runs:
                // with menuItem 1 it replaces state 9 with 6 and starts a run.
                case 2:
                  state.gameState = 9;
                  state.slideHeight = 0;
                  break;

                // Help and about call resetGame, which zeroes menuItem and pressedIndex, so the
                // menuItem switch below does nothing on this press.
                case 3:
                  state.gameState = 5;
                  resetGame();
                  break;

                case 4:
                  state.gameState = 4;
                  resetGame();
                  break;

                default:
                  break;
              }
            }
            switch(state.menuItem) {
              case 1:
                state.gameState = 6;
                state.slideHeight = 0;
                resetGame();
                return;

              case 2:
                // pressedIndex toggles the options row. dragDeltaY mirrors it, and isOptionsOpen
                // drives the slide animation in drawMainMenu.
                if(state.pressedIndex == 0) {
                  state.isOptionsOpen = true;
                  state.dragDeltaY = 1;
                  state.pressedIndex = 1;
                  return;
                }
                if(state.pressedIndex == 1) {
                  state.isOptionsOpen = false;
                  state.dragDeltaY = 0;
                  state.pressedIndex = 0;
                  return;
                }
                break;

              // Ends the application through the owning MIDlet.
              case 3:
                midlet.notifyDestroyed();
                break;

              default:
                break;
            }
            break;

          default:
            break;
        }
        break;

      default:
        break;
    }
  }

  /**
   * Key -6 on the high score screen returns to the menu with a reset. This handler is called for
   * both presses and releases, so the press acts, and the release then reaches handleMainKey,
   * which only clears showTouchControls.
   */
  private void handleHighScoreKey(int keyCode) {
    if(keyCode == -6) {
      state.gameState = 3;
      state.stopAllSounds();
      resetGame();
    }
  }

  /**
   * Draws the back button in the bottom-right corner, 5 px in from both edges. slideHeight 101,
   * set while the button is pressed, draws it bare; otherwise the selection layer covers it.
   */
  private void drawBackButton(Graphics graphics) {
    message = null;
    if (state.slideHeight == 101){
      graphics.drawImage(state.backButtons[0], state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, Graphics.TOP | Graphics.LEFT);
      return;
    }
    graphics.drawImage(state.backButtons[0], state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(state.selectionImages[0], state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * On press, key -7 returns to the menu with the sound option highlighted, without a reset.
   */
  private void handleAboutKey(int keyEvent, int keyCode) {
    if(keyEvent == 0 && keyCode == -7) {
      state.gameState = 3;
      state.slideHeight = 1;
    }
  }

  /**
   * Same as handleAboutKey, for the help screen.
   */
  private void handleHelpKey(int keyEvent, int keyCode) {
    if(keyEvent == 0 && keyCode == -7) {
      state.gameState = 3;
      state.slideHeight = 1;
    }
  }

  /**
   * On pause, -7 resumes the run where it stopped and -6 abandons it for the menu with a reset.
   * Neither key clears controlsHidden; only the pause screen's touch buttons do.
   */
  private void handlePauseKey(int keyEvent, int keyCode) {
    if(keyEvent == 0) {
      if(keyCode == -7) {
        state.gameState = 6;
        state.slideHeight = 0;
      }

      if(keyCode == -6) {
        state.gameState = 3;
        state.slideHeight = 0;
        resetGame();
      }
    }
  }

  /**
   * After game over, -7 starts a new run straight away, countdown included, and -6 returns to the
   * menu. Both set the state and then reset.
   */
  private void handleGameOverKey(int keyEvent, int keyCode) {
    if(keyEvent == 0) {
      if(keyCode == -7) {
        state.gameState = 6;
        state.stopAllSounds();
        resetGame();
      }

      if(keyCode == -6) {
        state.gameState = 3;
        resetGame();
      }
    }
  }

  /**
   * Draws the bottom buttons of the pause, game-over and high-score screens, and the touch
   * controls during play. Pause and game over have a menu button at the bottom left and a resume
   * or retry button at the bottom right. slideHeight 1 or 2, set while one of them is pressed,
   * draws that button bare and the other under the selection layer.
   */
  private void drawOverlay(Graphics graphics) {
    message = null;
    if (state.gameState == 9) {
      if (state.slideHeight == 1) {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(state.selectionImages[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (state.gameState == 8) {
      if (state.slideHeight == 1) {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(state.selectionImages[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      }
      if (state.slideHeight == 2) {
        graphics.drawImage(state.tryButtons[0], state.tickCount - state.tryButtons[0].getWidth() - 5, state.laneWidth - state.tryButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.tryButtons[0], state.tickCount - state.tryButtons[0].getWidth() - 5, state.laneWidth - state.tryButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(state.selectionImages[0], state.tickCount - state.tryButtons[0].getWidth() - 5, state.laneWidth - state.tryButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (state.gameState == 7) {
      if (state.slideHeight == 1) {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.menuButtons[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(state.selectionImages[0], 0, state.laneWidth - state.menuButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      }
      if (state.slideHeight == 2) {
        graphics.drawImage(state.playPressedButtons[0], state.tickCount - state.playPressedButtons[0].getWidth() - 5, state.laneWidth - state.playPressedButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(state.playPressedButtons[0], state.tickCount - state.playPressedButtons[0].getWidth() - 5, state.laneWidth - state.playPressedButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(state.selectionImages[0], state.tickCount - state.playPressedButtons[0].getWidth() - 5, state.laneWidth - state.playPressedButtons[0].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (state.gameState == 6) {
      // The on-screen controls appear only when showTouchControls is true (the menu was last used
      // by touch) and controlsHidden is 0. Tapping pause sets it to 1, and the pause-screen
      // buttons clear it.
      if (state.showTouchControls) {
        if (state.controlsHidden == 0) {
          graphics.drawImage(state.pauseButtons[0], state.tickCount / 2 - state.pauseButtons[0].getWidth() / 2, state.laneWidth - state.pauseButtons[0].getHeight(), Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(state.selectionImages[0], state.tickCount / 2 - state.pauseButtons[0].getWidth() / 2, state.laneWidth - state.pauseButtons[0].getHeight(), Graphics.TOP | Graphics.LEFT);
          // levelNumber 1 to 4 names the lit control, and gButton2Images draws its pressed layer
          // over it. The right column uses the width of gButtons[2] for both of its controls,
          // matching the hit boxes in handleGamePointer.
          if (state.levelNumber == 1) {
            graphics.drawImage(state.gButtons[0], 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(state.gButton2Images[0], 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          } else {
            graphics.drawImage(state.gButtons[0], 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          }
          if (state.levelNumber == 2) {
            graphics.drawImage(state.gButtons[1], 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(state.gButton2Images[1], 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          } else {
            graphics.drawImage(state.gButtons[1], 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          }
          if (state.levelNumber == 4) {
            graphics.drawImage(state.gButtons[3], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(state.gButton2Images[3], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          } else {
            graphics.drawImage(state.gButtons[3], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 + 2 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          }
          if (state.levelNumber == 3) {
            graphics.drawImage(state.gButtons[2], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(state.gButton2Images[2], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          } else {
            graphics.drawImage(state.gButtons[2], state.tickCount - state.gButtons[2].getWidth() - 5, state.laneWidth / 2 - 3 * (state.gButtons[0].getHeight() / 2), Graphics.TOP | Graphics.LEFT);
          }
        }
      } else {
        graphics.setColor(0, 0, 0);
        message = "Pause";
      }
    }
    message = null;
  }

  /**
   * Any press strictly inside the screen leaves the splash for the menu. Every event, drags and
   * releases included, sets pointerHeld first.
   */
  private void handleIntroPointer(int eventType, int x, int y) {
    pointerHeld = true;
    if(eventType == 3) {
      if(isInside(0, 0, state.tickCount, state.laneWidth, x, y)) {
        state.gameState = 3;
      }
    }
  }

  private void handleMainPointer(int eventType, int x, int y) {
    // showTouchControls true makes gameplay show its on-screen controls.
    state.showTouchControls = true;
    // Presses, and drags once pointerHeld is clear, select a menu item by position. The settings
    // hit box uses the help button's size at volumeX and volumeY.
    if(eventType == 3 || (eventType == 4 && (!pointerHeld))) {
      if(isInside(state.volumeX, state.volumeY, state.helpButtons[0].getWidth(), state.helpButtons[0].getHeight(), x, y)) {
        state.menuItem = 2;
      } else
      if(isInside(state.playerLane - state.playButtons[0].getWidth() / 2, state.playerY, state.playButtons[0].getWidth(), state.playButtons[0].getHeight(), x, y)) {
        state.menuItem = 1;
      } else
      if(isInside(state.playerLane + state.exitButtons[0].getWidth() / 2 + state.exitButtons[0].getWidth() + state.exitButtons[0].getWidth() / 2, state.exitButtons[0].getHeight() / 4 - 10, state.exitButtons[0].getWidth(), state.exitButtons[0].getHeight(), x, y)) {
        state.menuItem = 3;
      }
      // With the options row open, the same touch also selects an option item. Sound and help are
      // tested at their open positions, at the y of dragStartX and the x of buttonHeight; high
      // score and about are tested at their current animated positions. A touch on none of them
      // clears slideHeight.
      if(state.dragDeltaY == 1) {
        System.out.println("11111111111111111");
        if(isInside(state.volumeX, state.laneWidth - 3 * state.soundOnButtons[0].getHeight() - 5, state.soundOnButtons[0].getWidth(), state.soundOnButtons[0].getHeight(), x, y)) {
          state.slideHeight = 1;
        } else
        if(isInside(state.volumeX, state.dragStartY, state.aboutButtonImage.getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.slideHeight = 2;
        } else
        if(isInside(state.playerLane + state.helpButtons[0].getWidth() / 2, state.laneWidth - state.helpButtons[0].getHeight() - 5, state.helpButtons[0].getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.slideHeight = 3;
        } else
        if(isInside(state.buttonX, state.laneWidth - state.helpButtons[0].getHeight() - 5, state.aboutButtonImage.getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.slideHeight = 4;
        } else {
          state.slideHeight = 0;
        }
      }
    }
    // A release acts on the button under it, not on the one pressed: play starts a run, the open
    // option items toggle sound or open help, about or high score, settings toggles the options
    // row, and exit ends the app. Where hit boxes overlap several can fire, and the last state set
    // wins.
    if(eventType == 5 && (!pointerHeld)) {
      state.slideHeight = 0;
      if(isInside(state.playerLane - state.playButtons[0].getWidth() / 2, state.playerY, state.playButtons[0].getWidth(), state.playButtons[0].getHeight(), x, y)) {
        state.gameState = 6;
        resetGame();
      }
      if(state.dragDeltaY == 1) {
        if(isInside(state.volumeX, state.laneWidth - 3 * state.soundOnButtons[0].getHeight() - 5, state.soundOnButtons[0].getWidth(), state.soundOnButtons[0].getHeight(), x, y)) {
          state.soundEnabled = (!state.soundEnabled);
        }
        if(isInside(state.playerLane + state.helpButtons[0].getWidth() / 2, state.laneWidth - state.helpButtons[0].getHeight() - 5, state.helpButtons[0].getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.gameState = 5;
          resetGame();
        }
        if(isInside(state.buttonX, state.laneWidth - state.helpButtons[0].getHeight() - 5, state.aboutButtonImage.getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.gameState = 4;
          resetGame();
        }
        if(isInside(state.volumeX, state.dragStartY, state.aboutButtonImage.getWidth(), state.helpButtons[0].getHeight(), x, y)) {
          state.gameState = 9;
        }
      }
      if(isInside(state.volumeX, state.volumeY, state.helpButtons[0].getWidth(), state.helpButtons[0].getHeight(), x, y)) {
        if(state.pressedIndex == 0) {
          state.isOptionsOpen = true;
          state.dragDeltaY = 1;
          state.pressedIndex = 1;
        } else
        if(state.pressedIndex == 1) {
          state.isOptionsOpen = false;
          state.dragDeltaY = 0;
          state.pressedIndex = 0;
        }
      }
      if(isInside(state.playerLane + state.exitButtons[0].getWidth() / 2 + state.exitButtons[0].getWidth() + state.exitButtons[0].getWidth() / 2, state.exitButtons[0].getHeight() / 4 - 10, state.exitButtons[0].getWidth(), state.exitButtons[0].getHeight(), x, y)) {
        midlet.notifyDestroyed();
      }
    }
    // Clears the guard after the first menu event that follows the splash.
    if(pointerHeld) {
      pointerHeld = !pointerHeld;
    }
  }

  /**
   * slideHeight 101 marks the back button as held, so drawBackButton draws it without the overlay.
   * A release over the button returns to the menu.
   */
  private void handleAboutPointer(int eventType, int x, int y) {
    // The press only marks the button as held; leaving happens on release.
    if(eventType == 3 && isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
      state.slideHeight=101;
    }
    if(eventType == 5) {
      state.slideHeight=0;
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 3;
        state.slideHeight=1;
      }
    }
  }

  /**
   * Same touch rules as handleAboutPointer, for the help screen.
   */
  private void handleHelpPointer(int eventType, int x, int y) {
    if(eventType == 3 && isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
      state.slideHeight=101;
    }
    if(eventType == 5) {
      state.slideHeight=0;
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 3;
        state.slideHeight=1;
      }
    }
  }

  /**
   * On the pause screen the left button returns to the menu with a reset. The right button resumes
   * without one, and controlsHidden 0 brings the on-screen controls back.
   */
  private void handlePausePointer(int eventType, int x, int y) {
    if(eventType == 3) {
      // A press highlights a button: slideHeight 1 for the menu button at the bottom left, 2 for
      // the one at the right. Both hit boxes use the size of backButtons[0].
      if(isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.slideHeight=1;
      }
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.slideHeight=2;
      }
    }
    if(eventType == 5) {
      state.slideHeight=0;
      if(isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 3;
        resetGame();
        state.slideHeight=1;
        state.controlsHidden=0;
      }
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 6;
        state.controlsHidden=0;
      }
    }
  }

  /**
   * The left button returns to the menu and the right one starts a new run at once; both reset. A
   * press highlights them with slideHeight 1 and 2, as on the pause screen.
   */
  private void handleGameOverPointer(int eventType, int x, int y) {
    if(eventType == 3) {
      if(isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.slideHeight=1;
      }
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.slideHeight=2;
      }
    }
    if(eventType == 5) {
      state.slideHeight=0;
      if(isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 3;
        resetGame();
        state.slideHeight=1;
      }
      if(isInside(state.tickCount-state.backButtons[0].getWidth()-5, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 6;
        state.stopAllSounds();
        resetGame();
      }
    }
  }

  /**
   * On the high score screen only the bottom-left menu button responds; a release over it returns
   * to the menu with a reset and slideHeight 1.
   */
  private void handleHighScorePointer(int eventType, int x, int y) {
    if(eventType == 3 && isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
      state.slideHeight=1;
    }
    if(eventType == 5) {
      state.slideHeight=0;
      if(isInside(0, state.laneWidth-state.backButtons[0].getHeight()-5, state.backButtons[0].getWidth(), state.backButtons[0].getHeight(), x, y)) {
        state.gameState = 3;
        state.stopAllSounds();
        resetGame();
        state.slideHeight=1;
      }
    }
  }

  /**
   * Point-in-rectangle test with strict bounds on all four edges: for left 10 and width 40, x 11
   * to 49 hit while 10 and 50 miss. A width or height of 1 or less never hits.
   */
  private static boolean isInside(int left, int top, int width, int height, int x, int y) {
    if(x > left && x < left + width) {
      if(y > top && y < top + height) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the stored best as a raw timer value; callers divide by 10 to show it. It reads every
   * record from first to last and keeps the last value parsed.
   */
  private int loadHighScore() {
    int highScore = 0;
    try {
      // Starts with a 5-byte buffer and grows it for any longer record, so records of any length
      // fit.
      byte[] recordData = new byte[5];
      // Record IDs are read from 1 upward. A missing ID, text that is not a number, or a null
      // store (when opening failed) throws, and the exception is swallowed, leaving the value read
      // before it.
      for(int recordId = 1; recordId <= recordStore.getNumRecords(); recordId++) {
        if(recordStore.getRecordSize(recordId) > recordData.length) {
          recordData = new byte[recordStore.getRecordSize(recordId)];
        }
        int recordSize = recordStore.getRecord(recordId, recordData, 0);
        // The record is the decimal text that saveHighScore wrote, converted with the platform's
        // default encoding on both sides.
        int scoreValue = Integer.parseInt(new String(recordData, 0, recordSize));
        // Each better score replaces the store's record; where deleting the store failed, it is
        // added after the old ones, so the last readable record wins.
        highScore = scoreValue;
      }
    } catch(Exception exception) {
    }
    return highScore;
  }

  /**
   * Replaces the stored best with the current raw timer when the timer is larger. The store is
   * read again on each call, so the comparison is against what was last written, not against
   * highScore.
   */
  private void saveHighScore() {
    if (state.timer > loadHighScore()) {
      // listRecordStores returns null when this MIDlet owns no record store, so deletion is
      // attempted only when one exists. An open store cannot be deleted, so it is closed first and
      // opened again, empty, for the new record. Failures are ignored.
      if(RecordStore.listRecordStores() != null) {
        try {
          recordStore.closeRecordStore();
          RecordStore.deleteRecordStore("Bull Champ");
        } catch(Exception exception) {
        }
      }
      // Stored as the raw timer, ten times the shown score.
      String score = new StringBuffer().append(state.timer).toString();
      byte[] scoreRecord = score.getBytes();
      try {
        // Opening with create set to true gives a fresh store after the delete and updates the
        // field, so later loads read the new store. If opening or adding fails, the score is not
        // saved and the field keeps its previous value.
        recordStore = RecordStore.openRecordStore("Bull Champ", true);
        recordStore.addRecord(scoreRecord, 0, scoreRecord.length);
      } catch(Exception exception) {
      }
    }
  }
}
