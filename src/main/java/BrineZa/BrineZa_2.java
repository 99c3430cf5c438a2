package BrineZa;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BrineZa_2 extends MIDlet {

    private GameCanvas gameCanvas;

    /**
     * startApp runs again when the application resumes after a pause; only the first call builds
     * the canvas and starts the game-loop thread, so a paused game is shown again as it was.
     */
    public void startApp() {
        System.gc();
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas(this);
            Thread gameLoop = new Thread(gameCanvas);
            gameLoop.start();
        }
        Display.getDisplay(this).setCurrent(gameCanvas);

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
