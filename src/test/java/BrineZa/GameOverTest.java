package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Crash and game over, pause and resume, and the best score in the record store. */
public class GameOverTest extends GameTestSupport {

  private void crash() {
    bullOnPlayer();
    waitFor("the crash", new Condition() {
      public boolean holds() {
        return canvas.state.isLevelComplete;
      }
    });
    waitForState(8);
  }

  @Test
  public void aBullCrashesThePlayerThenRetryOrMenu() throws Exception {
    startGame();
    toMenu(true);
    play(true);
    canvas.state.timer = 1234;
    crash();
    assertEquals(123, canvas.state.timer / 10);

    key(RIGHT_SOFT);
    assertEquals(6, GameEngine.gameState);
    assertEquals(0, canvas.state.timer);
    skipCountdown();
    crash();
    tap(217, 297);
    assertEquals(6, GameEngine.gameState);
    assertEquals(3, canvas.state.startLives);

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
    canvas.state.isTouchDown = true;
    for (int way = 0; way < 5; way++) {
      waitForMusic();
      int timer = canvas.state.timer;
      switch (way) {
        case 0: action(Canvas.FIRE); break;
        case 1: key(Canvas.KEY_NUM5); break;
        case 2: tap(120, 302); break;
        case 3: canvas.hideNotify(); break;
        default: MIDletBridge.getMIDletAccess(midlet).pauseApp(); break;
      }
      assertEquals(7, GameEngine.gameState);
      assertFalse(musicPlaying());
      if (way % 2 == 0) {
        key(RIGHT_SOFT);
      } else {
        tap(217, 297);
      }
      assertEquals(6, GameEngine.gameState);
      assertTrue(canvas.state.isNewHighScore && canvas.state.timer >= timer);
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
    assertEquals(0, canvas.state.selectedIndex);
    toMenu(false);
    play(false);
    canvas.state.isTouchDown = true;
    waitForBest(123, 1234);
    restartApp();
    assertEquals(123, canvas.state.selectedIndex);

    toMenu(false);
    play(false);
    canvas.state.isTouchDown = true;
    waitForBest(200, 2000);
    restartApp();
    assertEquals(200, canvas.state.selectedIndex);
  }

  /** Holds the run's timer at a score; the run saves it as the best, and keeps its own score. */
  private void waitForBest(final int best, int timer) {
    canvas.state.timer = timer;
    waitFor("best score " + best, new Condition() {
      public boolean holds() {
        return canvas.state.selectedIndex == best;
      }
    });
    waitUpdates(2);
    assertTrue(canvas.state.timer >= timer);
  }
}
