/*
 * Loads the images, sprites and MIDI players the game draws and plays, and holds the positions,
 * timers and flags that other classes in the package read and write between frames. loadResources
 * must run before playSound or stopAllSounds, because it creates the players array that both
 * methods index. Every image goes through loadImage, which returns null for a resource that cannot
 * be read instead of throwing. gameState, level and counter are static, so one value of each is
 * shared by the whole program; the MIDlet's pauseApp reads gameState. There are three sound slots,
 * indexed 0 to 2, each with one player, and playSound replaces a slot's player whenever it is not
 * currently playing.
 */
package BrineZa;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every field except players is package-private, so other classes in the package read and set them
 * directly. Inside this class, only loadResources and loadBullSprites assign fields, and they
 * assign only image, sprite and player fields; playSound also replaces players slots. Every other
 * field keeps its initializer until code elsewhere changes it.
 */
public final class GameEngine {

    /**
     * This value is shared with BrineZa_2, whose pauseApp changes it to 7 only when it is 6 and
     * leaves every other value alone.
     */
    static int gameState = 0;
    static int level = 0;
    int baseX = 0;
    int laneWidth = 0;
    int baseY = 0;
    int groundY = 0;
    int roadOffset = 0;
    int roadSpeed = 0;
    int frameDelay = 0;
    int slideHeight;
    int jumpHeight;
    int jumpStep = 0;
    boolean showTouchControls = false;
    /**
     * This starts as true, and playSound does nothing while it is false. A player that was already
     * started is not stopped by clearing this flag.
     */
    boolean soundEnabled = true;
    boolean isGameOver = false;
    /**
     * These are four frames, filled from "/player/player (1).png" through "/player/player
     * (4).png".
     */
    Image[] playerFrames;
    Image[] backgrounds;
    Image fontImage;
    Image[] gButtons;
    Image scoreImage;
    Placement playerRect;
    Placement[] obstacleRects;
    Sprite[] energySprites;

    // Sound
    private Player[] players;

    static int counter = 0;
    Image[] backButtons;
    Image[] menuButtons;
    Image[] playButtons;
    Image[] playPressedButtons;
    Image[] pauseButtons;
    Image[] tryButtons;
    Image[] helpButtons;
    Image[] exitButtons;
    Image[] soundOnButtons;
    Image[] soundOffButtons;
    Image splashImage;
    Image tapImage;
    Image[] powerImages;
    int powerTimer = 0;
    int powerX = 0;
    int powerY = 0;
    int powerLane = 0;
    int speed = 0;
    int distance = 0;
    boolean hasShield = false;
    boolean hasSpeedBoost = false;
    boolean isDead = false;
    int splashTick = 0;
    int shieldTimer = 0;
    Sprite[] blackBullSprites;
    Sprite[] brownBullSprites;
    Sprite[] redBullSprites;
    Sprite[] blackBullSpritesAlt;
    Sprite[] brownBullSpritesAlt;
    Sprite[] redBullSpritesAlt;
    int blackBullX;
    int blackBullY;
    int brownBullX;
    int brownBullY;
    int redBullX;
    int redBullY;
    int blackBullLane;
    int brownBullLane;
    int redBullLane;
    int blackBullFrame;
    int brownBullFrame;
    int redBullFrame;
    int blackBullSpeed;
    int brownBullSpeed;
    int redBullSpeed;
    int bullSpawnTimer;
    int bullCount;
    int bullDelay;
    int leftLane = -laneWidth;
    int doubleLeftLane = -laneWidth << 1;
    int tripleLeftLane = -laneWidth * 3;
    Sprite[] chachaSprites;
    Sprite[] cowBoySprites;
    Sprite[] kaliyaSprites;
    Sprite[] chachaSpritesAlt;
    Sprite[] cowBoySpritesAlt;
    Sprite[] kaliyaSpritesAlt;
    int playerX;
    int playerY;
    int playerLane;
    int targetLane;
    int playerFrame;
    int frameTimer;
    int jumpTimer;
    int duckTimer;
    int dieFrame;
    int dieTimer;
    int coinCount;
    int coinX;
    int coinY;
    int coinLane;
    int energyX;
    int energyY;
    int energyLane;
    int energyFrame;
    int obstacleX;
    int obstacleY;
    int obstacleLane;
    int obstacleType;
    int spawnTimer;
    int spawnDelay;
    boolean isCoinVisible;
    boolean isEnergyVisible;
    boolean isObstacleVisible;
    boolean isBullVisible;
    boolean isMovingLeft;
    boolean isMovingRight;
    Sprite[] dieSprites;
    int scoreStep;
    int score;
    int currentScore;
    int displayScore;
    int bullRunScore;
    int lifeCount;
    int gameOverTimer;
    int restartTimer;
    int gateFrame;
    int gateTimer;
    int countdownTimer;
    int countdownFrame;
    boolean isGateOpen;
    boolean isCountdown;
    boolean isOver;
    boolean isRestarting;
    boolean isRunning;
    boolean isHit;
    boolean isPowered;
    boolean isFlashing;
    boolean isScoreShown;
    Image[] brickRoadImages;
    int roadFrame;
    int roadY;
    Image[] gateImages;
    Image[] numberImages;
    int countdown = 3;
    boolean isRunStarted;
    int pageCount;
    int pageIndex;
    boolean isInvulnerable;
    boolean isTouchReleased;
    boolean isDragging;
    boolean isSwipeLeft;
    boolean isSwipeRight;
    int dragStartX;
    Image highScoreImage;
    Image gameOverImage;
    boolean showHighScore;
    Sprite shadowSprite;
    int crashFrames = 0;
    Image settingsButtonImage;
    Image highScoreButtonImage;
    Image aboutButtonImage;
    int logoTimer;
    int logoY;
    int logoSize;
    int buttonY;
    int buttonH;
    int introY;
    int buttonX;
    int buttonW;
    int buttonGap;
    int menuIndex;
    int menuCount;
    boolean isMenuSelected;
    int selectedX;
    int selectedY;
    boolean isSettingsOpen;
    int settingsIndex;
    Image[] selectionImages;
    Image[] gButton2Images;
    int helpPage;
    int aboutPage;
    int scrollY;
    int scrollSpeed;
    int blinkTimer;
    int loadProgress;
    Image logoImage;
    // Positions, timers and flags that GameCanvas keeps for the menus and the run
    int accel;
    int ammo;
    int blackBullAltSpeed;
    int bonusScore;
    int boostTimer;
    int brickRoadY1;
    int brickRoadY2;
    int brickRoadY3;
    int brownBullAltSpeed;
    int bullIndex;
    int buttonHeight;
    int buttonWidth;
    int coinsCollected;
    int comboCount;
    int comboTimer;
    int distanceMeter;
    int distanceTravelled;
    int dragDeltaX;
    int dragDeltaY;
    int dragStartY;
    int endX;
    int endY;
    int energy;
    int energyRegen;
    int gateTicks;
    int gateOpenFrame;
    int fallSpeed;
    int flyTimer;
    int menuItem;
    int gravity;
    int highestCombo;
    int hitCount;
    int hitD;
    int hitW;
    int hitX;
    int hitY;
    int powerUpTurn;
    int invincibleTimer;
    int jumpFrames;
    int jumpVelocity;
    int speedBoostTimer;
    int levelNumber;
    int logoFrames;
    int maxEnergy;
    int maxLives;
    int multiplier;
    int obstacleCount;
    int offsetX;
    int posX;
    int posY;
    int pressedIndex;
    int controlsHidden;
    int reloadTimer;
    int playerAngle;
    int screenWidth;
    int scrollX;
    int secondX;
    int highScore;
    int shakeAmount;
    int crashFreeze;
    int slideTimer;
    int slowTimer;
    int sparkX;
    int sparkY;
    int speedU;
    int speedV;
    int speedW;
    int speedX;
    int speedY;
    int speedZ;
    int startX;
    int startY;
    int targetX;
    int targetY;
    int tickCount;
    int timer;
    int touchY;
    int velX;
    int velY;
    int volumeX;
    int volumeY;
    int wave;
    boolean isRunningBack;
    boolean isBoosted;
    boolean isFinished;
    boolean isFlying;
    boolean isHover;
    boolean isPlayerHit;
    boolean isLoaded;
    boolean isMagnet;
    boolean isMenu;
    boolean isPlaying;
    boolean isSelected;
    boolean isShield;
    boolean isSlowed;
    boolean isOptionsOpen;
    boolean isTouchMoved;
    boolean isVelocityX;
    boolean isWon;
    boolean soundMuted;
    boolean vibrateEnabled;

    /**
     * Loads everything in one pass, so it must finish before any of these fields is drawn. A
     * missing image leaves a null entry and loading goes on. Calling it again builds new arrays
     * and new players, and the old player objects are not closed.
     */
    public final void loadResources() {
        // GAME LOGO FILE
        logoImage = loadImage("logo.jpg");
        selectionImages = new Image[2];
        // The selection highlight uses two images, selection.png and selection1.png.
        selectionImages[0] = loadImage("/buttons/selection.png");
        selectionImages[1] = loadImage("/buttons/selection1.png");
        gButton2Images = new Image[4];
        // This base image must load. Its width and height are read by the next three calls, so a
        // null from loadImage would throw a NullPointerException there.
        gButton2Images[0] = loadImage("/gbutton2.png");
        // The three copies rotate the base button by 270, 90 and 180 degrees. This gives one arrow
        // per direction from a single image.
        gButton2Images[1] = Image.createImage(
                gButton2Images[0],
                0,
                0,
                gButton2Images[0].getWidth(),
                gButton2Images[0].getHeight(),
                Sprite.TRANS_ROT270);
        gButton2Images[2] = Image.createImage(
                gButton2Images[0],
                0,
                0,
                gButton2Images[0].getWidth(),
                gButton2Images[0].getHeight(),
                Sprite.TRANS_ROT90);
        gButton2Images[3] = Image.createImage(
                gButton2Images[0],
                0,
                0,
                gButton2Images[0].getWidth(),
                gButton2Images[0].getHeight(),
                Sprite.TRANS_ROT180);
        // The shadow is a single-image Sprite, so it has just one frame.
        shadowSprite = new Sprite(loadImage("/player/shadow.png"));
        settingsButtonImage = loadImage("/buttons/setting_btn.png");
        highScoreButtonImage = loadImage("/buttons/highscore.png");
        aboutButtonImage = loadImage("/buttons/aboutus0.png");
        gameOverImage = loadImage("gameOverScore.png");
        highScoreImage = loadImage("high score.png");
        numberImages = new Image[3];

        // i runs from 0 to 2 and the file name is i + 1, so this loads "1.png", "2.png" and
        // "3.png"; loadImage turns each into "/1.png" and so on.
        for (int i = 0; i < numberImages.length; ++i) {
            numberImages[i] = loadImage((i + 1) + ".png");
        }

        // The gate animation has five frames, gate_open0.png to gate_open4.png, kept in this
        // order.
        gateImages = new Image[5];
        gateImages[0] = loadImage("gate_open0.png");
        gateImages[1] = loadImage("gate_open1.png");
        gateImages[2] = loadImage("gate_open2.png");
        gateImages[3] = loadImage("gate_open3.png");
        gateImages[4] = loadImage("gate_open4.png");
        // The file names contain a space, "Bricks Road1.png" to "Bricks Road3.png", and loadImage
        // passes them through as written apart from the leading slash.
        brickRoadImages = new Image[3];
        brickRoadImages[0] = loadImage("Bricks Road1.png");
        brickRoadImages[1] = loadImage("Bricks Road2.png");
        brickRoadImages[2] = loadImage("Bricks Road3.png");
        // Each Sprite is built from one image and so holds one frame. The array index, not the
        // Sprite's own frame sequence, chooses which picture is shown.
        chachaSprites = new Sprite[4];

        for (int i = 0; i < chachaSprites.length; ++i) {
            chachaSprites[i] = new Sprite(loadImage("/player/Chacha" + (i + 1) + ".png"));
        }

        cowBoySprites = new Sprite[4];

        for (int i = 0; i < cowBoySprites.length; ++i) {
            cowBoySprites[i] = new Sprite(loadImage("/player/Cow boy" + (i + 1) + ".png"));
        }

        kaliyaSprites = new Sprite[4];

        for (int i = 0; i < kaliyaSprites.length; ++i) {
            kaliyaSprites[i] = new Sprite(loadImage("/player/Kaliya" + (i + 1) + ".png"));
        }

        // These use the same four files as chachaSprites but are separate Sprite objects, so each
        // set keeps its own position and transform. The other Alt arrays, here and in
        // loadBullSprites, follow the same scheme.
        chachaSpritesAlt = new Sprite[4];

        for (int i = 0; i < chachaSpritesAlt.length; ++i) {
            chachaSpritesAlt[i] = new Sprite(loadImage("/player/Chacha" + (i + 1) + ".png"));
        }

        cowBoySpritesAlt = new Sprite[4];

        for (int i = 0; i < cowBoySpritesAlt.length; ++i) {
            cowBoySpritesAlt[i] = new Sprite(loadImage("/player/Cow boy" + (i + 1) + ".png"));
        }

        kaliyaSpritesAlt = new Sprite[4];

        for (int i = 0; i < kaliyaSpritesAlt.length; ++i) {
            kaliyaSpritesAlt[i] = new Sprite(loadImage("/player/Kaliya" + (i + 1) + ".png"));
        }

        // The four die frames are loaded one by one, from die0.png to die3.png.
        dieSprites = new Sprite[4];
        dieSprites[0] = new Sprite(loadImage("/player/die0.png"));
        dieSprites[1] = new Sprite(loadImage("/player/die1.png"));
        dieSprites[2] = new Sprite(loadImage("/player/die2.png"));
        dieSprites[3] = new Sprite(loadImage("/player/die3.png"));
        backgrounds = new Image[2];
        backgrounds[0] = loadImage("bg0.jpg");
        backgrounds[1] = loadImage("bg1.jpg");
        fontImage = loadImage("font1.png");
        playerFrames = new Image[4];

        // i + 1 gives names "player (1).png" to "player (4).png", including the space and the
        // parentheses.
        for (int i = 0; i < playerFrames.length; ++i) {
            playerFrames[i] = loadImage("/player/player (" + (i + 1) + ").png");
        }

        scoreImage = loadImage("score.png");
        splashImage = loadImage("/splash.jpg");
        tapImage = loadImage("/tap.png");
        // The seven power images are numbered from 0, power0.png to power6.png.
        powerImages = new Image[7];
        powerImages[0] = loadImage("/object/power0.png");
        powerImages[1] = loadImage("/object/power1.png");
        powerImages[2] = loadImage("/object/power2.png");
        powerImages[3] = loadImage("/object/power3.png");
        powerImages[4] = loadImage("/object/power4.png");
        powerImages[5] = loadImage("/object/power5.png");
        powerImages[6] = loadImage("/object/power6.png");

        gButtons = new Image[4];
        // The same rotation scheme as gButton2Images.
        gButtons[0] = loadImage("/gbutton.png");
        gButtons[1] = Image.createImage(
                gButtons[0],
                0,
                0,
                gButtons[0].getWidth(),
                gButtons[0].getHeight(),
                Sprite.TRANS_ROT270);
        gButtons[2] = Image.createImage(
                gButtons[0],
                0,
                0,
                gButtons[0].getWidth(),
                gButtons[0].getHeight(),
                Sprite.TRANS_ROT90);
        gButtons[3] = Image.createImage(
                gButtons[0],
                0,
                0,
                gButtons[0].getWidth(),
                gButtons[0].getHeight(),
                Sprite.TRANS_ROT180);
        // Each button array has exactly one slot, so only index 0 is valid.
        backButtons = new Image[1];
        menuButtons = new Image[1];
        helpButtons = new Image[1];
        exitButtons = new Image[1];
        tryButtons = new Image[1];
        playButtons = new Image[1];
        playPressedButtons = new Image[1];
        pauseButtons = new Image[1];
        soundOnButtons = new Image[1];
        soundOffButtons = new Image[1];

        // The loop runs once, with i = 0. The names become back0.png, help0.png, play0.png and so
        // on, while menu and playPressed add an extra 0 to give menu00.png and play00.png.
        for (int i = 0; i <= 0; ++i) {
            backButtons[i] = loadImage("/buttons/back" + i + ".png");
            menuButtons[i] = loadImage("/buttons/menu0" + i + ".png");
            helpButtons[i] = loadImage("/buttons/help" + i + ".png");
            exitButtons[i] = loadImage("/buttons/exit" + i + ".png");
            tryButtons[i] = loadImage("/buttons/try" + i + ".png");
            playButtons[i] = loadImage("/buttons/play" + i + ".png");
            playPressedButtons[i] = loadImage("/buttons/play0" + i + ".png");
            pauseButtons[i] = loadImage("/buttons/pause" + i + ".png");
            soundOnButtons[i] = loadImage("/buttons/soundon" + i + ".png");
            soundOffButtons[i] = loadImage("/buttons/soundoff" + i + ".png");
        }
        // This also fills energySprites, so that array is ready only after this call.
        loadBullSprites();

        // Sound
        // A failure while creating a player is swallowed. Any player that was not created stays
        // null; playSound tries to create it again, and stopAllSounds skips it.
        try {
            // The array is created before the first createPlayer call. If one creation throws, the
            // array already exists, and that slot and all later slots stay null. Slot 0 is bg.mid,
            // 1 is go.mid and 2 is Power.mid, the same mapping playSound uses when it rebuilds a
            // slot.
            players = new Player[3];
            players[0] = Manager.createPlayer(
                    getClass().getResourceAsStream("/sound/bg.mid"),
                    "audio/midi");
            players[1] = Manager.createPlayer(
                    getClass().getResourceAsStream("/sound/go.mid"),
                    "audio/midi");
            players[2] = Manager.createPlayer(
                    getClass().getResourceAsStream("/sound/Power.mid"),
                    "audio/midi");
        } catch (IOException e) {
        } catch (MediaException e) {
        }
    }

    /**
     * Builds each of the three bull colours twice, four single-image Sprites per set, then the two
     * energy frames Energy0.png and Energy1.png. It is private and called only from loadResources.
     */
    private void loadBullSprites() {
        int i;

        blackBullSprites = new Sprite[4];
        for (i = 0; i < blackBullSprites.length; ++i) {
            blackBullSprites[i] = new Sprite(loadImage("/bull/blackbull (" + (i + 1) + ").png"));
        }

        blackBullSpritesAlt = new Sprite[4];
        for (i = 0; i < blackBullSpritesAlt.length; ++i) {
            blackBullSpritesAlt[i] = new Sprite(loadImage("/bull/blackbull (" + (i + 1) + ").png"));
        }

        brownBullSprites = new Sprite[4];
        for (i = 0; i < brownBullSprites.length; ++i) {
            brownBullSprites[i] = new Sprite(loadImage("/bull/brownbull (" + (i + 1) + ").png"));
        }

        brownBullSpritesAlt = new Sprite[4];
        for (i = 0; i < brownBullSpritesAlt.length; ++i) {
            brownBullSpritesAlt[i] = new Sprite(loadImage("/bull/brownbull (" + (i + 1) + ").png"));
        }

        redBullSprites = new Sprite[4];
        for (i = 0; i < redBullSprites.length; ++i) {
            redBullSprites[i] = new Sprite(loadImage("/bull/redbull (" + (i + 1) + ").png"));
        }

        redBullSpritesAlt = new Sprite[4];
        for (i = 0; i < redBullSpritesAlt.length; ++i) {
            redBullSpritesAlt[i] = new Sprite(loadImage("/bull/redbull (" + (i + 1) + ").png"));
        }
        energySprites = new Sprite[2];

        for (int j = 0; j < energySprites.length; ++j) {
            energySprites[j] = new Sprite(loadImage("/object/Energy" + j + ".png"));
        }
    }

    /**
     * Plays slot index (0 bg.mid, 1 go.mid, 2 Power.mid) only while soundEnabled is true. index
     * must be 0 to 2: any other value goes through the empty default and then throws
     * ArrayIndexOutOfBoundsException at players[index], which the catch does not handle. If the
     * slot's player is still STARTED, it is kept, and start on a started player has no effect, so
     * a sound that is already playing is not restarted.
     */
    public final void playSound(int index) {
        try {
            if (soundEnabled) {
                // In cases 0 and 1, break reload leaves the labeled block so control goes straight
                // to the start call. Case 2 has no break and falls into the empty default, which
                // has the same effect.
                reload:
                {
                    // a player that is not running is recreated before it is started
                    switch (index) {
                        case 0:
                            // A player in any state but STARTED, including one
                            // that has finished or been deallocated by stopAllSounds, is replaced
                            // with a fresh one so that start plays from the beginning, and the
                            // old one is closed to free its audio resources.
                            if (players[0] == null || players[0].getState() != Player.STARTED) {
                                // If recreation fails, the old player stays in the slot and start
                                // is tried on it anyway; an empty slot is skipped.
                                try {
                                    Player oldPlayer = players[0];
                                    players[0] =
                                            Manager.createPlayer(
                                                    this.getClass().getResourceAsStream("/sound/bg.mid"),
                                                    "audio/midi");
                                    if (oldPlayer != null) {
                                        oldPlayer.close();
                                    }
                                } catch (IOException e) {
                                } catch (MediaException e) {
                                }
                            }
                            break reload;
                        case 1:
                            // This is the same rule as slot 0, applied to go.mid: a player that is
                            // null or not STARTED is swapped for a new one.
                            if (players[1] == null || players[1].getState() != Player.STARTED) {
                                try {
                                    Player oldPlayer = players[1];
                                    players[1] =
                                            Manager.createPlayer(
                                                    this.getClass().getResourceAsStream("/sound/go.mid"),
                                                    "audio/midi");
                                    if (oldPlayer != null) {
                                        oldPlayer.close();
                                    }
                                } catch (IOException e) {
                                } catch (MediaException e) {
                                }
                            }
                            break reload;
                        case 2:
                            // This is the same rule again, for Power.mid.
                            if (players[2] == null || players[2].getState() != Player.STARTED) {
                                try {
                                    Player oldPlayer = players[2];
                                    players[2] =
                                            Manager.createPlayer(
                                                    this.getClass().getResourceAsStream("/sound/Power.mid"),
                                                    "audio/midi");
                                    if (oldPlayer != null) {
                                        oldPlayer.close();
                                    }
                                } catch (IOException e) {
                                } catch (MediaException e) {
                                }
                            }
                        // Reached by falling through from case 2, or by an index other than 0, 1
                        // or 2; it does nothing.
                        default:
                    }
                }
                // A slot is still null here only when both its load in loadResources and the
                // rebuild above failed. In that case no sound plays and no exception is raised.
                if (players[index] != null) {
                    players[index].start();
                }
            }

        } catch (MediaException e) {
        }
    }

    /**
     * Every player is stopped before any is deallocated, and an empty slot is skipped. If any call
     * throws, the rest of the sequence is skipped.
     */
    public final void stopAllSounds() {
        try {
            if (players[0] != null) {
                players[0].stop();
            }
            if (players[1] != null) {
                players[1].stop();
            }
            if (players[2] != null) {
                players[2].stop();
            }
            // After this sequence no player is STARTED. The next playSound for any slot therefore
            // builds a new player, and that sound plays from its beginning instead of resuming.
            if (players[0] != null) {
                players[0].deallocate();
            }
            if (players[1] != null) {
                players[1].deallocate();
            }
            if (players[2] != null) {
                players[2].deallocate();
            }
        } catch (MediaException e) {
        }
    }

    /**
     * Adds a leading slash when one is missing, so "logo.jpg" and "/logo.jpg" load the same
     * resource from the root of the application's resources. An IOException, such as from a
     * missing file, becomes a null return. path must be non-empty, because its first character is
     * read. The method is static, so it can be called without a GameEngine.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path.charAt(0) != '/' ? "/" + path : path);
        } catch (IOException e) {
            return null;
        }
    }
}
