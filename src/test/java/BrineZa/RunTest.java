/*
 * Plays runs in the emulator and checks the rules under them: the countdown, the road and score
 * moving, the steering limits, running forward and back, the power-ups, the two backgrounds
 * swapping places, a walking cowboy's turns and knock-down, and the random helper's bounds. Each
 * test sets GameEngine fields on the host's event thread, then waits for the update loop to react.
 * Updates are counted through pageCount rather than timed. press and release send single key
 * events, so a key stays held over the updates between them.
 */
package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The run: countdown, scrolling, steering, power-ups, and the rules under them. */
public class RunTest extends GameTestSupport {

  /**
   * Polls until playerRect sits at exactly x with y inside minY to maxY, which takes as many
   * updates as the move needs.
   */
  private void waitForPlayer(String where, int x, int minY, int maxY) {
    waitFor("the player " + where, () -> {
      Placement player = canvas.state.playerRect;
      return player.x == x && player.y >= minY && player.y <= maxY;
    });
  }

  /**
   * Unlike key, this sends only the press, so the key stays down until release.
   */
  private void press(int gameAction) {
    onHost(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
  }

  private void release(int gameAction) {
    onHost(() -> canvas.keyReleased(canvas.getKeyCode(gameAction)));
  }

  @Test
  public void countdownThenTheRoadScrollsAndThePlayerSteers() throws Exception {
    startGame();
    toMenu(true);
    tap(120, 178);
    // The countdown starts at 3 and steps down by itself; invulnerability then keeps a bull from
    // ending the run while the score builds.
    assertEquals(3, canvas.state.countdown);
    waitFor("countdown 2", () -> canvas.state.countdown == 2);
    waitFor("countdown 1", () -> canvas.state.countdown == 1);
    onHost(() -> canvas.state.isInvulnerable = true);
    int roadY = canvas.state.brickRoadY1;
    // timer / 10 is the shown score, so this waits for a score of 2 and a lower brickRoadY1 than
    // before.
    waitFor("the road to scroll and the score to rise",
        () -> canvas.state.timer / 10 >= 2 && canvas.state.brickRoadY1 > roadY);

    // Left and right stop at a quarter of the width from each edge.
    press(Canvas.LEFT);
    // 60 is a quarter of the 240 width and 180 is 240 less 60; y stays at 130 while only steering.
    waitForPlayer("at the left edge", 60, 130, 130);
    // Three more updates with the key still down leave x at the limit.
    waitUpdates(3);
    assertEquals(60, canvas.state.playerRect.x);
    release(Canvas.LEFT);
    // A held touch on the right of the screen at y 120 steers right like the key.
    onHost(() -> canvas.pointerPressed(215, 120));
    waitForPlayer("at the right edge", 180, 130, 130);
    waitUpdates(3);
    assertEquals(180, canvas.state.playerRect.x);
    onHost(() -> canvas.pointerReleased(215, 120));
    assertEquals(0, GameEngine.level);

    // Up runs forward, up the screen; the on-screen down control runs back, the road with it.
    press(Canvas.UP);
    // Forward allows y from 0 to 110, while the on-screen back control at y 220 allows y from 140
    // down.
    waitForPlayer("forward", 180, 0, 110);
    release(Canvas.UP);
    onHost(() -> canvas.pointerPressed(215, 220));
    waitForPlayer("back", 180, 140, 320);
    int backY = canvas.state.brickRoadY1;
    waitUpdates(2);
    // Running back makes brickRoadY1 fall, the opposite of its rise in the normal scroll.
    assertTrue(canvas.state.brickRoadY1 < backY);
    onHost(() -> canvas.pointerReleased(215, 220));
    // Releasing the back control leaves counter at 0 and isRunningBack false.
    assertEquals(0, GameEngine.counter);
    assertFalse(canvas.state.isRunningBack);
  }

  @Test
  public void powerUpsFallPastScore25ThenShieldAndSpeedUpTheRun() throws Exception {
    startGame();
    toMenu(false);
    play(false);
    // At a score of 25 (timer 250) obstacleRects[0] stays parked at y −160; at 26 it starts to
    // fall.
    Placement first = canvas.state.obstacleRects[0];
    onHost(() -> canvas.state.timer = 250);
    waitUpdates(3);
    assertEquals(-160, first.y);
    onHost(() -> canvas.state.timer = 260);
    waitFor("the power-up to fall", () -> first.y > -160);

    // Type 0 on the player: bulls no longer hit it.
    powerUpOnPlayer(0);
    waitFor("the shield", () -> canvas.state.hasShield);
    bullOnPlayer();
    // Five updates with a bull on the player and no crash show that the shield holds.
    int later = canvas.state.pageCount + 5;
    waitFor("5 updates or a crash",
        () -> canvas.state.pageCount >= later || canvas.state.isPlayerHit);
    assertFalse(canvas.state.isPlayerHit);

    // Type 1: running forward, the score rises by 5 an update instead of 1.
    powerUpOnPlayer(1);
    waitFor("the speed-up", () -> canvas.state.hasSpeedBoost);
    press(Canvas.UP);
    int timer = canvas.state.timer;
    waitUpdates(4);
    // A gain of at least 15 over four updates is more than the normal rate of 1 an update could
    // give.
    assertTrue(canvas.state.timer - timer >= 15);
    release(Canvas.UP);

    // When the shield runs out, a bull hits again.
    onHost(() -> canvas.state.shieldTimer = 1);
    waitFor("the shield to end", () -> !canvas.state.isInvulnerable);
    bullOnPlayer();
    waitFor("the crash", () -> canvas.state.isPlayerHit);
  }

  private void powerUpOnPlayer(int type) {
    onHost(() -> {
      // The type indexes obstacleRects; x 10 left of the player and the same y put it over the
      // player.
      Placement powerUp = canvas.state.obstacleRects[type];
      powerUp.x = canvas.state.playerRect.x - 10;
      powerUp.y = canvas.state.playerRect.y;
    });
  }

  @Test
  public void theBackgroundsLeapfrogWithoutAGap() throws Exception {
    startGame();
    toMenu(false);
    play(false);
    onHost(() -> {
      canvas.state.isInvulnerable = true;
      // speed and wave hold the two backgrounds' y; 318 and −2 are 320 apart, so a downward scroll
      // soon carries the lower one past the screen and back on top.
      canvas.state.speed = 318;
      canvas.state.wave = -2;
    });
    waitFor("the lower background to move on top", () -> canvas.state.speed < 0);
    assertEquals(320, canvas.state.wave - canvas.state.speed);

    // Running back scrolls the other way, so the upper one wraps below, again 320 apart.
    press(Canvas.DOWN);
    waitFor("the upper background to move below",
        () -> canvas.state.speed > canvas.state.wave);
    assertEquals(320, canvas.state.speed - canvas.state.wave);
    release(Canvas.DOWN);
  }

  @Test
  public void aWalkerTurnsAtEachEndAndComesBackFromTheTopWhenKnockedDown() throws Exception {
    startGame();
    toMenu(false);
    play(false);
    // The cowboy and a black bull at the same place, well away from the player
    onHost(() -> {
      canvas.state.isInvulnerable = true;
      canvas.state.scrollX = 60;
      canvas.state.bullIndex = 200;
      canvas.state.posX = 60;
      canvas.state.velY = 200;
    });
    waitFor("the cowboy knocked down", () -> canvas.state.soundMuted);
    // multiplier ends equal to the 60 set as scrollX.
    assertEquals(60, canvas.state.multiplier);
    waitFor("the cowboy back", () -> !canvas.state.soundMuted);
    waitUpdates(1);
    // The cowboy comes back from above with a negative bullIndex, and all four of its sprites show
    // again.
    assertTrue(canvas.state.bullIndex < 0);
    for (int i = 0; i < 4; i++) {
      assertTrue(canvas.state.cowBoySprites[i].isVisible());
    }

    // A step that does not divide the way to a turning point still turns there.
    onHost(() -> {
      // From 157 a step of 2 reaches only odd values, so the turn must come on passing the turning
      // point, not only on landing there.
      canvas.state.speedX = 2;
      canvas.state.isHit = false;
      canvas.state.bullIndex = 157;
    });
    waitFor("the cowboy to turn at the bottom", () -> canvas.state.isHit);
    onHost(() -> canvas.state.bullIndex = -157);
    waitFor("the cowboy to turn at the top", () -> !canvas.state.isHit);
    // The top turn keeps bullIndex from going past −160.
    assertTrue(canvas.state.bullIndex >= -160);
  }

  @Test
  public void randomBetweenStaysWithinItsBounds() throws Exception {
    // randomBetween is private and static, so it is found by reflection and invoked with a null
    // target.
    Method randomBetween = GameCanvas.class.getDeclaredMethod("randomBetween", int.class, int.class);
    randomBetween.setAccessible(true);
    boolean[] seen = new boolean[4];
    for (int i = 0; i < 200; i++) {
      // Bounds 1 and 3 give 1 or 2, and 3 and 1 give 3 or 2: the first bound is included and the
      // second left out, in either order.
      int up = ((Integer) randomBetween.invoke(null, 1, 3)).intValue();
      int down = ((Integer) randomBetween.invoke(null, 3, 1)).intValue();
      assertTrue(up == 1 || up == 2);
      assertTrue(down == 3 || down == 2);
      seen[up] = true;
      seen[down] = true;
    }
    // Over 200 draws of each kind, every value from 1 to 3 must appear at least once.
    assertTrue(seen[1] && seen[2] && seen[3]);
  }
}
