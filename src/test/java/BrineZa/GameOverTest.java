package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Crash and game over, pause and resume, and the best score in the record store. */
public class GameOverTest extends GameTestSupport {

  /**
   * A crash here means the hit flag, then state 8; later keys and taps assume the game has reached
   * state 8.
   */
  private void crash() {
    bullOnPlayer();
    waitFor("the crash", () -> canvas.state.isPlayerHit);
    waitForState(8);
  }

  /** A black bull put beside the player's x; one paint moves it and checks the hit. */
  private boolean bullHitsAt(int offset) {
    // Each paint is drawn off screen into a 240 x 320 image, the size the emulator is started
    // with.
    Image screen = Image.createImage(240, 320);
    // Array so the lambda on the host thread can hand the result back.
    boolean[] hit = new boolean[1];
    onHost(() -> {
      // Both bull coordinates are set in one host call, so no paint sees only one of them moved.
      canvas.state.posX = canvas.state.playerRect.x + offset;
      canvas.state.velY = canvas.state.playerRect.y;
      canvas.paint(screen.getGraphics());
      hit[0] = canvas.state.isPlayerHit;
    });
    return hit[0];
  }

  @Test
  public void aBullCrashesThePlayerThenRetryOrMenu() throws Exception {
    startGame();
    toMenu(true);
    play(true);
    // A timer of 1234 gives a score of 1234 / 10 = 123, which is checked after the crash.
    onHost(() -> canvas.state.timer = 1234);
    // The player is drawn centred on its x: a bull just right of it misses, one over its left
    // half hits.
    assertFalse(bullHitsAt(11));
    assertTrue(bullHitsAt(-29));
    waitForState(8);
    assertEquals(123, canvas.state.timer / 10);

    // Right soft after a crash retries: the run state again, with the timer back at 0.
    key(RIGHT_SOFT);
    assertEquals(6, GameEngine.gameState);
    assertEquals(0, canvas.state.timer);
    skipCountdown();
    crash();
    // The same retry by touch restarts the countdown from 3.
    tap(217, 297);
    assertEquals(6, GameEngine.gameState);
    assertEquals(3, canvas.state.countdown);

    skipCountdown();
    crash();
    key(LEFT_SOFT);
    assertEquals(3, GameEngine.gameState);
    play(true);
    crash();
    tap(18, 297);
    assertEquals(3, GameEngine.gameState);
  }

  @Test
  public void everyPauseStopsTheSoundAndResumesWithoutAReset() throws Exception {
    startGame();
    toMenu(true);
    play(true);
    // No bull may end the run while the five pauses are tried.
    onHost(() -> canvas.state.isInvulnerable = true);
    Runnable[] pauses = {
      () -> action(Canvas.FIRE),
      () -> key(Canvas.KEY_NUM5),
      () -> tap(120, 302),
      () -> onHost(() -> canvas.hideNotify()),
      // The host pauses the MIDlet and starts it again; the show and hide notices that this
      // queues on its event thread run before the next key.
      () -> {
        onHost(() -> MIDletBridge.getMIDletAccess(midlet).pauseApp());
        try {
          MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        // Each empty call returns only after everything queued before it has run.
        onHost(() -> { });
        onHost(() -> { });
      },
    };
    // Even ways resume by right soft and odd ones by a tap, so both resumes are covered.
    for (int way = 0; way < pauses.length; way++) {
      waitForMusic();
      Player music = music();
      // A timer no lower after the resume shows the run went on rather than restarting.
      int timer = canvas.state.timer;
      pauses[way].run();
      assertSame(canvas, Display.getDisplay(midlet).getCurrent());
      assertEquals(7, GameEngine.gameState);
      assertFalse(musicPlaying());
      if (way % 2 == 0) {
        key(RIGHT_SOFT);
      } else {
        tap(217, 297);
      }
      assertEquals(6, GameEngine.gameState);
      assertTrue(canvas.state.isRunStarted && canvas.state.timer >= timer);
      // The stopped player is closed when a new one takes its place.
      waitForMusic();
      assertEquals(Player.CLOSED, music.getState());
    }

    pause();
    key(LEFT_SOFT);
    assertEquals(3, GameEngine.gameState);
    play(true);
    pause();
    tap(18, 297);
    assertEquals(3, GameEngine.gameState);
  }

  @Test
  public void theBestScoreIsKeptAndLoadedByANewCanvas() throws Exception {
    startGame();
    assertEquals(0, canvas.state.highScore);
    toMenu(false);
    play(false);
    // 1234 / 10 = 123 becomes the first best. 2000 / 10 = 200 then replaces it.
    waitForBest(123, 1234);
    // The in-memory record store outlives the MIDlet, so the new canvas can only have the score by
    // loading it.
    restartApp();
    assertEquals(123, canvas.state.highScore);

    toMenu(false);
    play(false);
    waitForBest(200, 2000);
    restartApp();
    assertEquals(200, canvas.state.highScore);
  }

  /** Holds the run's timer at a score; the run saves it as the best, and keeps its own score. */
  private void waitForBest(int best, int timer) {
    onHost(() -> {
      canvas.state.isInvulnerable = true;
      canvas.state.timer = timer;
    });
    waitFor("best score " + best, () -> canvas.state.highScore == best);
    // One more update after the save must leave the run's own timer in place.
    waitUpdates(1);
    assertTrue(canvas.state.timer >= timer);
  }
}
