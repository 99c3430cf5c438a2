package BrineZa;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BrineZa_2 extends MIDlet {

    private GameCanvas gameCanvas;

    /**
     * startApp can run again after a pause, and each call builds a new canvas and starts another
     * game-loop thread.
     */
    public void startApp() {
        System.gc();
        gameCanvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
        Thread gameLoop = new Thread(gameCanvas);
        gameLoop.start();

    }

    /**
     * Only a running game is moved to the paused state, so pausing again or pausing from a menu
     * leaves gameState unchanged.
     */
    public void pauseApp() {
        // a running game (state 6) is switched to the paused state (7)
        if (GameEngine.gameState == 6) {
            GameEngine.gameState = 7;
            // Stopping and deallocating the players frees the audio while the application is in
            // the background.
            gameCanvas.state.stopAllSounds();
            System.gc();
        }
    }

    /**
     * The flag is ignored and the application always reports itself destroyed.
     */
    public void destroyApp(boolean unconditional) {
        System.gc();
        this.notifyDestroyed();
    }
}
