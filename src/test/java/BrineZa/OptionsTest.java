/*
 * Opens the menu's options row by keys or taps and checks each item in turn: the sound toggle,
 * which decides whether the run's music starts; screens 5 and 4; and the high-score screen (state
 * 9). Each is left by a soft key or a tap, back to the menu (state 3). Touch targets slide in, so
 * the taps wait until the canvas's animated positions settle.
 */
package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The options row: sound on and off, help, about and the high-score screen. */
public class OptionsTest extends GameTestSupport {

  @Test
  public void soundTurnsOffAndOnAndTheRunFollowsIt() throws Exception {
    startGame();
    toMenu(false);
    openOptionsByKeys();
    // The splash key left the sound item selected.
    action(Canvas.FIRE);
    assertFalse(canvas.state.soundEnabled);
    // Up from the options row selects Play; with sound off, the run's music player stays out of
    // STARTED through three updates.
    action(Canvas.UP);
    action(Canvas.FIRE);
    skipCountdown();
    waitUpdates(3);
    assertFalse(musicPlaying());

    // From pause the left soft key returns to the menu, where a tap at y 225 turns the sound back
    // on.
    pause();
    key(LEFT_SOFT);
    openOptionsByTouch();
    tap(120, 225);
    assertTrue(canvas.state.soundEnabled);
    play(true);
    waitForMusic();
  }

  @Test
  public void helpAndAboutOpenFromTheOptionsRowAndGoBack() throws Exception {
    startGame();
    toMenu(false);
    openOptionsByKeys();
    // Two steps right from the sound item open state 5; paintScreen draws that screen once before
    // it is left.
    action(Canvas.RIGHT);
    action(Canvas.RIGHT);
    action(Canvas.FIRE);
    assertEquals(5, GameEngine.gameState);
    paintScreen();
    key(RIGHT_SOFT);
    assertEquals(3, GameEngine.gameState);

    openOptionsByTouch();
    // The about button slides out to the left before it can be tapped there.
    waitFor("the about button in place", () -> canvas.state.buttonX <= canvas.state.buttonY);
    // 18 past the button's left x lands inside it on the bottom row.
    tap(canvas.state.buttonX + 18, 297);
    assertEquals(4, GameEngine.gameState);
    paintScreen();
    tap(217, 297);
    assertEquals(3, GameEngine.gameState);
  }

  @Test
  public void highScoreScreenShowsTheBestScore() throws Exception {
    startGame();
    toMenu(false);
    onHost(() -> canvas.state.highScore = 123);
    openOptionsByKeys();
    action(Canvas.RIGHT);
    action(Canvas.FIRE);
    assertEquals(9, GameEngine.gameState);
    // Three digits from the font strip, from x 75 (centre less 45) on the middle row.
    Image screen = paintScreen();
    int digit = pixel(canvas.state.fontImage, 0, 0);
    assertEquals(digit, pixel(screen, 75, 170));
    // Column 134 still shows a digit and column 135 does not, which bounds the drawn number on the
    // right.
    assertEquals(digit, pixel(screen, 134, 170));
    assertTrue(pixel(screen, 135, 170) != digit);
    key(LEFT_SOFT);
    assertEquals(3, GameEngine.gameState);

    openOptionsByTouch();
    // The button has settled once dragStartY has come down to dragDeltaX; the tap then aims 18
    // below its top.
    waitFor("the high-score button in place",
        () -> canvas.state.dragStartY <= canvas.state.dragDeltaX);
    tap(120, canvas.state.dragStartY + 18);
    assertEquals(9, GameEngine.gameState);
    tap(18, 297);
    assertEquals(3, GameEngine.gameState);
  }

  /**
   * getRGB copies one 0xAARRGGBB pixel into rgb[0].
   */
  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }
}
