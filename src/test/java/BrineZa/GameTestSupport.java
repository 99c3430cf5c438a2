package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts BrineZa_2 in MicroEmulator's Headless host, as the phone does, and drives the GameCanvas
 * that startApp put on the display. Keys, touches and set positions go through the host's event
 * thread, between two of its paints; the tests wait for what the game shows, never a fixed time.
 */
abstract class GameTestSupport {
  /**
   * Upper bound for every wait, 20 s; the tests poll for what they need, so only a hang reaches
   * it.
   */
  static final int WAIT_MS = 20000;
  // Soft keys as the code reads them
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;

  MIDlet midlet;
  GameCanvas canvas;

  interface Condition {
    boolean holds() throws Exception;
  }

  /** A new emulator with an empty record store in memory, on the logo screen. */
  GameCanvas startGame() throws Exception {
    // With the system class loader, the game's classes are the ones the tests load. Otherwise the
    // GameCanvas cast and the reads of GameEngine statics would see other classes. A memory record
    // store starts empty each time.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
        "--resizableDevice", "240", "320", "BrineZa.BrineZa_2"});
    midlet = MIDletBridge.getCurrentMIDlet();
    // With no old canvas, any GameCanvas on the display will do.
    return shownCanvas(null);
  }

  /** The host ends a MIDlet still running, so its canvas is no longer shown and painted. */
  @After
  public void destroyMidlet() throws Exception {
    // Skipped when a test already ended the game from the menu and the host runs another MIDlet.
    if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
      MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }
  }

  /** The host ends the MIDlet and starts a new one, which puts a new canvas on the display. */
  GameCanvas restartApp() throws Exception {
    GameCanvas old = canvas;
    MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    midlet = MIDletBridge.getCurrentMIDlet();
    // Waits for a canvas other than the old one, which may still be current for a moment.
    return shownCanvas(old);
  }

  private GameCanvas shownCanvas(GameCanvas old) {
    waitFor("the game's canvas on the display", () -> {
      Object shown = Display.getDisplay(midlet).getCurrent();
      // instanceof is false for null, so an empty display keeps waiting.
      return shown instanceof GameCanvas && shown != old;
    });
    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    return canvas;
  }

  /** Runs on the host's event thread, where it paints, and waits until done. */
  void onHost(Runnable action) {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially queues the action on the host's event thread, so it never overlaps a paint.
    Display.getDisplay(midlet).callSerially(() -> {
      try {
        action.run();
      } finally {
        // Counted down even if the action throws, so the test thread is not held for WAIT_MS.
        done.countDown();
      }
    });
    try {
      if (!done.await(WAIT_MS, TimeUnit.MILLISECONDS)) {
        fail("the host's event thread did not answer");
      }
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void waitFor(String what, Condition condition) {
    long end = System.currentTimeMillis() + WAIT_MS;
    try {
      while (!condition.holds()) {
        // The deadline is checked only after a failed condition, so one that holds at once never
        // times out.
        if (System.currentTimeMillis() > end) {
          fail("timed out waiting for " + what);
        }
        Thread.sleep(5);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void waitForState(int gameState) {
    waitFor("gameState " + gameState, () -> GameEngine.gameState == gameState);
  }

  /** Waits until updateGame has run n more times. */
  void waitUpdates(int n) {
    // The target is fixed from the count now; >= accepts overshoot between polls.
    int target = canvas.state.pageCount + n;
    waitFor(n + " updates", () -> canvas.state.pageCount >= target);
  }

  Image paintScreen() {
    Image screen = Image.createImage(240, 320);
    onHost(() -> canvas.paint(screen.getGraphics()));
    return screen;
  }

  void key(int keyCode) {
    onHost(() -> {
      // Press and release run in one host call, so no paint sees the key held.
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
    });
  }

  void action(int gameAction) {
    // The device's key code for the game action, as a phone would send it.
    key(canvas.getKeyCode(gameAction));
  }

  void tap(int x, int y) {
    onHost(() -> {
      canvas.pointerPressed(x, y);
      canvas.pointerReleased(x, y);
    });
  }

  /** From the logo to the main menu: the logo's paints, then a key (or, with touch, a tap). */
  void toMenu(boolean touch) {
    Image screen = Image.createImage(240, 320);
    onHost(() -> {
      // Paints until the logo's state 1 ends, instead of waiting on the host's own paints.
      while (GameEngine.gameState == 1) {
        canvas.paint(screen.getGraphics());
      }
    });
    if (touch) {
      tap(120, 160);
    } else {
      action(Canvas.FIRE);
    }
    // The key or tap ran on the host thread before this check, so the menu is reached at once.
    assertEquals(3, GameEngine.gameState);
  }

  /** Options, from a menu with nothing selected, opens the options row. */
  void openOptionsByKeys() {
    // From nothing selected, the first Down selects Play and the second selects Options.
    action(Canvas.DOWN);
    action(Canvas.DOWN);
    action(Canvas.FIRE);
    assertTrue(canvas.state.isOptionsOpen);
  }

  void openOptionsByTouch() {
    tap(120, 297);
    assertTrue(canvas.state.isOptionsOpen);
  }

  /** Starts a run from the menu by Play, with a key or a tap, and skips its countdown. */
  void play(boolean touch) {
    if (touch) {
      // Inside Play's box, x 80 to 160 and y 160 to 196.
      tap(120, 178);
    } else {
      action(Canvas.DOWN);
      action(Canvas.FIRE);
    }
    assertEquals(6, GameEngine.gameState);
    skipCountdown();
  }

  void skipCountdown() {
    // A countdown of 0 lets the run start without waiting out the three steps.
    onHost(() -> canvas.state.countdown = 0);
    waitFor("the run to start", () -> canvas.state.isRunStarted);
  }

  /** Fire pauses a run. */
  void pause() {
    action(Canvas.FIRE);
    assertEquals(7, GameEngine.gameState);
  }

  /** A black bull put on the player; the next paint checks the hit. */
  void bullOnPlayer() {
    onHost(() -> {
      canvas.state.posX = canvas.state.playerRect.x;
      canvas.state.velY = canvas.state.playerRect.y;
    });
  }

  void waitForMusic() {
    waitFor("the music", this::musicPlaying);
  }

  boolean musicPlaying() throws Exception {
    return music().getState() == Player.STARTED;
  }

  Player music() throws Exception {
    // The music is slot 0 of the engine's private players array.
    Field players = GameEngine.class.getDeclaredField("players");
    players.setAccessible(true);
    return ((Player[]) players.get(canvas.state))[0];
  }
}
