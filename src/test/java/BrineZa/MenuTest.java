/*
 * Drives a fresh emulator through the logo (state 1), the splash (state 2) and the main menu
 * (state 3). It then checks that the menu's Play, pause, Options and last item answer both
 * game-action keys and taps at fixed screen points.
 */
package BrineZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Logo, splash and the main menu, by keys and by touch. */
public class MenuTest extends GameTestSupport {

  @Test
  public void logoThenSplashThenAKeyOrATapOpensTheMenu() throws Exception {
    startGame();
    assertEquals(1, GameEngine.gameState);
    waitForState(2);
    // The logo runs for 80 frames before the splash shows, so the counter is read once state 2 is
    // reached.
    assertEquals(80, canvas.state.logoFrames);
    // Any key leaves the splash, even a digit.
    key(Canvas.KEY_NUM0);
    assertEquals(3, GameEngine.gameState);

    // A second, new MIDlet shows the tap path from the logo as well.
    restartApp();
    toMenu(true);
  }

  @Test
  public void menuByKeys() throws Exception {
    startGame();
    toMenu(false);
    action(Canvas.DOWN);
    action(Canvas.FIRE);
    assertEquals(6, GameEngine.gameState);
    pause();
    key(LEFT_SOFT);
    assertEquals(3, GameEngine.gameState);

    openOptionsByKeys();
    action(Canvas.FIRE);
    assertFalse(canvas.state.isOptionsOpen);

    // Down then Fire picks the item after Options; it ends the MIDlet, so the host's current
    // MIDlet is no longer this one.
    action(Canvas.DOWN);
    action(Canvas.FIRE);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void menuByTouch() throws Exception {
    startGame();
    toMenu(true);
    tap(120, 178);
    assertEquals(6, GameEngine.gameState);
    tap(120, 302);
    assertEquals(7, GameEngine.gameState);
    tap(18, 297);
    assertEquals(3, GameEngine.gameState);

    openOptionsByTouch();

    // A tap near the top-right corner of the options row also ends the MIDlet.
    tap(210, 17);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void aTapOnAButtonsEdgeMissesIt() throws Exception {
    startGame();
    toMenu(true);
    // Play spans x 80 to 160 and y 160 to 196; its edges are outside.
    tap(80, 178);
    tap(160, 178);
    tap(120, 160);
    tap(120, 196);
    assertEquals(3, GameEngine.gameState);
    // One pixel inside the corner starts a run, so the bounds are strict on every side.
    tap(81, 161);
    assertEquals(6, GameEngine.gameState);
  }
}
