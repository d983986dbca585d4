/*
 * Runs the game as a MIDP MIDlet: the constructor sets up the canvas, entity lists, splash images
 * and saved state, and startApp launches one background thread. That thread's run loop calls the
 * canvas update method for the current numeric state until quitting is set or the state becomes
 * 10. Resource names come from a static string table built by XOR-transforming literals at class
 * load. loadImages must run before loadLevel, because it creates the off-screen buffer that
 * loadLevel draws into. loadLevel then swaps the per-level images, restarts music, cuts one slice
 * out of a packed sprite file and reads the level's byte data and grid, while two static helpers
 * draw single frames of strip or grid images through a clip window.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point: loads the game resources and drives the game loop.
 */

public class UwanFighter extends MIDlet implements Runnable {

    public static final int MAX_LEVEL_TIME = 65;

    public static final boolean DEBUG_FLAG_ONE = false;
    public static final boolean DEBUG_FLAG_TWO = false;
    public static final boolean DEBUG_FLAG_THREE = false;
    public static final boolean DEBUG_FLAG_FOUR = false;
    public static final boolean DEBUG_FLAG_FIVE = false;
    public static final boolean DEBUG_FLAG_SIX = false;
    public static final boolean DEBUG_FLAG_SEVEN = false;

    public static final int STATE_TITLE = 100;
    public static final int STATE_MENU = 101;
    public static final int STATE_HELP = 102;
    public static final int STATE_OPTIONS = 103;
    public static final int STATE_PLAYING = 106;
    public static final int STATE_PAUSED = 107;
    public static final int STATE_LEVEL_CLEAR = 108;
    public static final int STATE_GAME_OVER = 109;
    public static final int STATE_SCORES = 110;
    public static final int STATE_LOADING = 111;
    public static final int STATE_EXIT = 112;

    // ========== GAME CONSTANTS ==========
    public static final int PLAYER_SPEED = 25;
    public static final int ENEMY_LIMIT = 10;
    public static final int SCORE_LIMIT = 120;
    public static final int BONUS_LIMIT = 250;
    public static final int MAX_ENTITIES = 3000;
    public static final int TILE_COUNT = 10;
    public static final int TILE_SIZE = 25;
    public static final int FRAME_LIMIT = 300;

    public static final int KEY_LEFT = 1;
    public static final int KEY_RIGHT = 2;
    public static final int KEY_UP = 3;
    public static final int KEY_DOWN = 6;
    public static final int KEY_FIRE = 4;
    public static final int KEY_JUMP = 5;
    public static final int KEY_PAUSE = 7;
    public static final int KEY_SELECT = 11;

    public static final int SOUND_HIT = 8;
    public static final int SOUND_JUMP = 9;
    public static final int SOUND_COIN = 10;
    public static final int SOUND_BOSS = 12;
    public static final int SOUND_MENU = 13;

    // ========== USER STATE ==========
    public static int state = 0;
    public static Random random = new Random();
    /**
     * Three lists, each replaced by a fresh empty Vector in the constructor, so they are non-null
     * only after a UwanFighter has been built.
     */
    public static Vector entityLists[] = new Vector[3];
    public static int ticks = 0;
    public static int score = 0;

    // ========== MIDP HANDLES ==========
    private static GameCanvas canvas;
    public static Display display;
    public static Player player;

    // ========== SPRITE DATA ==========
    public static Image imgLogo;
    public static Image imgTitle;
    public static Image imgEnemyFrames[] = new Image[3];
    public static Image imgBullet;
    public static Image imgCoin;
    public static Image imgShield;
    public static Image imgBoss;
    public static Image imgPlatform;
    public static Image imgSplash;
    public static Image imgSplashAlt;
    public static Image imgCloud;
    public static Image imgPlayerFrames[] = new Image[5];
    public static Image imgGround;
    public static Image imgTree;
    public static Image imgRock;
    public static Image imgHeart;
    public static Image imgBtnLeft;
    public static Image imgBtnRight;
    public static Image imgBtnFire;
    public static Image imgBtnPause;
    public static Image imgExplosionFrames[] = new Image[2];
    public static Image imgKey;
    public static Image imgMenuBg;
    public static Image imgGameOver;
    public static Image imgLevelBg;
    public static Image imgScoreBar;
    public static Image imgLifeIcon;
    public static Image imgCellTiles;
    public static Image imgFont;
    public static Image[] imgDigits = new Image[2];
    public static Image imgTileSheet;
    public static Image imgWin;
    public static Image imgBuffer;
    public static Image[] imgTrails;
    public static Image imgPowerUp;
    public static Image imgProjectile;
    public static Image imgItem;
    public static Image imgArrow;
    public static Image imgStar;
    public static Image imgWave;
    public static Image[] imgFrames = new Image[5];
    public static Image imgEnemy;
    public static Image imgRadar;
    public static Image imgIcon;
    public static Image imgBarrel;
    public static Image imgGem;
    public static Image imgCoinSmall;
    public static Image imgChar;
    public static Image imgSelectBar;
    public static Image imgCrate;
    public static Image imgWall;
    public static Image imgNumbers;
    public static Image imgTimer;
    public static Image imgMap;
    public static Image imgStatusBar;
    public static Image imgCursor;
    public static Image imgSelect;
    public static Image imgStatus;
    public static Image imgPanel;
    public static Image[] imgCharFrames = new Image[3];
    public static Image imgMenuTop;
    public static Image imgMenuMid;
    public static Image imgMenuBottom;
    public static Image imgSmoke;
    public static Image imgSpark;
    public static Image imgFlash;
    public static Image imgLongBar;

    // ========== FLAGS ==========
    public static boolean quitting = false;
    /**
     * Counts running game threads; startApp starts a thread only when this is zero and run
     * decrements it on exit, so resuming the MIDlet never spawns a second loop.
     */
    private static int threadCount = 0;
    /**
     * Lookup table of resource names and other text, each entry built at class load by passing a
     * literal through toXorChars and then xorToString; code below refers to entries by index up to
     * 93, so entries must keep their positions.
     */
    private static String[] strings = {xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    // ========== GAME STATE ==========
    public boolean resourcesLoaded = false;
    /**
     * Raw bytes of the current level's first data file; loadLevel overwrites it from index 0, so a
     * shorter file leaves the tail of the previous contents in place.
     */
    public byte[] levelBuffer = new byte[3600];
    /**
     * Grid of 300 rows by 25 columns, filled row by row by loadLevel from 7500 bytes (300 × 25 =
     * 7500).
     */
    public byte[][] levelGrid = new byte[300][25];

    public UwanFighter() {
        // Static canvas setup comes first so that it precedes construction of the canvas instance
        // below.
        GameCanvas.initCanvas();

        // The array is static, so building another UwanFighter would replace these lists with new
        // empty ones.
        for (int i = 0; i < entityLists.length; i++) {
            entityLists[i] = new Vector();
        }

        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);

        // The two splash images load here rather than in loadImages; an IOException leaves them
        // null and construction continues.
        try {
            imgSplashAlt = Image.createImage(strings[81]);
            imgSplash = Image.createImage(strings[80]);
        } catch (IOException e) {
        }

        // Saved state is initialised and then reset before the platform probe; destroyApp later
        // calls saveState and clearState on the same class.
        GameState.init();
        GameState.reset();
        checkLibraries();
        initExtra();

        quitting = false;
        resourcesLoaded = false;
        // Numeric state 8 makes the first pass of the run loop call updateState8; resourcesLoaded
        // is false, so the first loadImages call does its work.
        setState(8);
    }

    private void initExtra() {
    }

    /**
     * Picks a branch by comparing GameCanvas.platform to table entries and probes for classes with
     * Class.forName. The outer catch swallows every exception, including ClassNotFoundException
     * and a NullPointerException from a missing system property, so the method never throws and
     * changes no fields; its only visible effect is the println when no branch matches.
     */
    private void checkLibraries() {
        try {
            if (GameCanvas.platform.equals(strings[4]) ||
                    GameCanvas.platform.equals(strings[3]) ||
                    GameCanvas.platform.equals(strings[7])) {
                if (System.getProperty(strings[1]).equals(strings[14])) return;
                Class.forName(strings[12]);
                return;
            }

            if (GameCanvas.platform.equals(strings[2])) {
                boolean has = false;
                try {
                    Class.forName(strings[12]);
                    has = true;
                } catch (Exception ex) {
                }
                // Finding the first class makes this throw, which jumps to the outer catch and
                // skips the second probe.
                if (has) throw new IllegalAccessException();
                Class.forName(strings[10]);
                return;
            }

            if (GameCanvas.platform.equals(strings[13])) {
                Class.forName(strings[9]);
                Class.forName(strings[8]);
                return;
            }

            if (GameCanvas.platform.equals(strings[11])) {
                Class.forName(strings[0]);
                Class.forName(strings[5]);
                return;
            }

            System.out.println(strings[6]);
        } catch (Exception ex) {
        }
    }

    // ========== MIDLET LIFECYCLE ==========

    public void startApp() {
        // Shows the canvas on every start or resume, while the thread guard below keeps a single
        // game loop.
        display.setCurrent(canvas);
        if (threadCount == 0) {
            threadCount++;
            Thread t = new Thread(this);
            t.start();
        }
    }

    public void pauseApp() {
        // Only numeric state 5 marks the canvas paused; other states are left as they are.
        if (state == 5) {
            canvas.paused = true;
        }
        // The catch also covers a null player when playMusic has not run yet.
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        // Saves before clearing, so the save sees the live values.
        GameState.saveState();
        GameState.clearState();
        quitting = true;
        // quitting and state 10 each end the run loop's while condition once its current update
        // returns.
        state = 10;
        if (canvas != null) {
            canvas.running = false;
        }
        notifyDestroyed();
    }

    public void quit() {
        quitting = true;
        state = 10;
        if (canvas != null) {
            canvas.running = false;
        }
        // Sets the same flags that destroyApp sets, then lets destroyApp save state and notify the
        // platform.
        destroyApp(true);
    }

    // ========== GAME THREAD ==========

    public void run() {
        // Each pass dispatches one update for the current state and re-reads state afterwards, so
        // a setState from any thread switches the handler on the next pass; 10 never reaches the
        // switch because the while condition stops first.
        while (!quitting && state != 10) {
            try {
                switch (state) {
                    case 1:
                        canvas.updateState1();
                        break;
                    case 2:
                        canvas.updateState2();
                        break;
                    case 3:
                        canvas.updateState3();
                        break;
                    case 4:
                        canvas.updateState4();
                        break;
                    case 5:
                        canvas.updateState5();
                        break;
                    case 6:
                        canvas.updateState6();
                        break;
                    case 7:
                        canvas.updateState7();
                        break;
                    case 8:
                        canvas.updateState8();
                        break;
                    case 9:
                        canvas.updateState9();
                        break;
                    case 11:
                        canvas.updateState11();
                        break;
                    case 12:
                        canvas.updateState12();
                        break;
                    case 13:
                        canvas.updateState13();
                        break;
                    default:
                        // states without a handler just idle
                        GameCanvas.waitFrame(100);
                        break;
                }
            } catch (Exception ex) {
            }
        }
        // Reached only when the loop ends; exceptions from update methods are swallowed above, so
        // the loop ends only through quitting or state 10, and this decrement lets a later
        // startApp start a fresh thread.
        threadCount--;
    }

    public void setState(int newState) {
        // Plain field write with no validation; any int is accepted, and values without a case
        // fall into the run loop's idle branch.
        state = newState;
    }

    // ========== RESOURCE LOADING ==========

    public void loadImages() {
        // Makes loading one-shot: resourcesLoaded is set at the end even when an exception cut
        // loading short, so images after the failing one stay null and are not retried.
        if (resourcesLoaded) return;

        try {
            for (int i = 0; i < 5; i++) {
                // Each frame name is a table prefix, the frame index and the shared suffix
                // strings[68]; indices 0 to 4 fill all five slots.
                imgPlayerFrames[i] = Image.createImage(strings[37] + i + strings[68]);
            }
            imgLevelBg = Image.createImage(strings[16]);
            imgMenuBg = Image.createImage(strings[65]);
            imgScoreBar = Image.createImage(strings[69]);
            imgLogo = Image.createImage(strings[24]);
            imgTitle = Image.createImage(strings[43]);
            imgBoss = Image.createImage(strings[62]);
            imgPlatform = Image.createImage(strings[15]);
            imgTree = Image.createImage(strings[39]);
            imgKey = Image.createImage(strings[29]);
            imgChar = Image.createImage(strings[42]);
            imgItem = Image.createImage(strings[19]);
            imgPowerUp = Image.createImage(strings[61]);
            imgArrow = Image.createImage(strings[51]);
            imgBtnLeft = Image.createImage(strings[22]);
            imgBtnRight = Image.createImage(strings[21]);
            imgBtnFire = Image.createImage(strings[17]);
            imgBtnPause = Image.createImage(strings[18]);
            imgExplosionFrames[0] = Image.createImage(strings[64]);
            imgExplosionFrames[1] = Image.createImage(strings[31]);
            imgCloud = Image.createImage(strings[35]);
            imgShield = Image.createImage(strings[20]);
            imgSelectBar = Image.createImage(strings[50]);
            for (int i = 0; i < 3; i++) {
                imgEnemyFrames[i] = Image.createImage(strings[44] + i + strings[68]);
            }
            imgCellTiles = Image.createImage(strings[59]);
            imgWin = Image.createImage(strings[33]);
            imgCoinSmall = Image.createImage(strings[52]);
            imgRock = Image.createImage(strings[47]);
            imgGem = Image.createImage(strings[41]);
            imgHeart = Image.createImage(strings[25]);
            imgBarrel = Image.createImage(strings[23]);
            imgCrate = Image.createImage(strings[53]);
            imgWall = Image.createImage(strings[55]);
            imgNumbers = Image.createImage(strings[38]);
            imgTimer = Image.createImage(strings[34]);
            imgLifeIcon = Image.createImage(strings[27]);
            imgGameOver = Image.createImage(strings[49]);
            imgProjectile = Image.createImage(strings[48]);
            imgGround = Image.createImage(strings[60]);
            imgCoin = Image.createImage(strings[40]);
            imgStar = Image.createImage(strings[30]);
            imgWave = Image.createImage(strings[46]);
            imgTrails = new Image[2];
            for (int i = 0; i < imgTrails.length; i++) {
                imgTrails[i] = Image.createImage(strings[36] + i + strings[68]);
            }
            imgFont = Image.createImage(strings[70]);
            imgMap = Image.createImage(strings[28]);
            imgStatusBar = Image.createImage(strings[56]);
            imgDigits[0] = Image.createImage(strings[32]);
            imgDigits[1] = Image.createImage(strings[54]);
            imgCursor = Image.createImage(strings[45]);

            // Five decimal sizes from the string table describe the packed sprite file as
            // consecutive segments, and their sum sizes the buffer that holds the whole file.
            String[] sprHeader = {strings[57], strings[67], strings[58], strings[26], strings[66]};
            InputStream is = getClass().getResourceAsStream(strings[63]);
            DataInputStream dis = new DataInputStream(is);
            int totalSize = 0;
            for (int i = 0; i < sprHeader.length; i++) {
                totalSize += Integer.parseInt(sprHeader[i]);
            }
            byte[] imgData = new byte[totalSize];
            int offset = 0;
            // Keeps reading until the buffer is full or the stream ends, since a single read call
            // may return fewer bytes than asked for.
            while (true) {
                int read = dis.read(imgData, offset, imgData.length - offset);
                offset += read;
                if (read == -1) break;
                if (offset < imgData.length) continue;
                break;
            }
            dis.close();
            // The tile sheet is the second segment: it starts after the first segment's length
            // sprHeader[0] and is sprHeader[1] bytes long, so sizes 100, 200, 300, 400 and 500
            // would decode bytes 100 to 299.
            imgTileSheet = Image.createImage(imgData, Integer.parseInt(sprHeader[0]), Integer.parseInt(sprHeader[1]));
            // 128×128 scratch image that loadLevel draws the rotated level tiles into; it exists
            // only once this method has run.
            imgBuffer = Image.createImage(128, 128);
        } catch (IOException ioe) {
        } catch (ArrayIndexOutOfBoundsException aioobe) {
        }
        resourcesLoaded = true;
    }

    /**
     * Frees the per-level image group first, then loads five single images and three frames; all
     * of them share one try, so a failure skips the remaining loads and leaves those fields as
     * they were.
     */
    public void loadExtraImages() {
        try {
            releaseImages();
            imgSelect = Image.createImage(strings[75]);
            imgRadar = Image.createImage(strings[79]);
            imgIcon = Image.createImage(strings[74]);
            imgStatus = Image.createImage(strings[77]);
            imgPanel = Image.createImage(strings[78]);
            for (int i = 0; i < 3; i++) {
                imgCharFrames[i] = Image.createImage(strings[76] + i + strings[68]);
            }
        } catch (Exception ex) {
        }
    }

    public void loadLevel(int level) {
        // Drops the images that loadExtraImages set, so the gc call in releaseImages can reclaim
        // them along with the previous level group.
        imgSelect = null;
        imgIcon = null;
        imgStatus = null;
        imgPanel = null;
        imgRadar = null;

        for (int i = 0; i < 3; i++) {
            imgCharFrames[i] = null;
        }

        releaseImages();
        // Recreates the music player for every level; playMusic prefetches it and sets it to loop
        // but does not start it.
        playMusic();

        // Levels 0, 1 and 2 each load their own image group and any other value loads none; the
        // same level number picks the sprite segment and data files below.
        switch (level) {
            case 0:
                loadEffects();
                break;
            case 1:
                loadHudImages();
                break;
            case 2:
                loadMenuImages();
        }

        try {
            // Same packed-file read as in loadImages, repeated so that each call works from a
            // fresh stream.
            String[] sprHeader = {strings[57], strings[67], strings[58], strings[26], strings[66]};
            InputStream is = getClass().getResourceAsStream(strings[63]);
            DataInputStream dis = new DataInputStream(is);
            int totalSize = 0;
            for (int i = 0; i < sprHeader.length; i++) {
                totalSize += Integer.parseInt(sprHeader[i]);
            }
            byte[] imgData = new byte[totalSize];
            int offset = 0;
            while (true) {
                int read = dis.read(imgData, offset, imgData.length - offset);
                offset += read;
                if (read == -1) break;
                if (offset < imgData.length) continue;
                break;
            }
            dis.close();

            Image spriteSheet = null;
            // Segment chosen by level: level 0 takes the third segment (offset h0+h1, length h2),
            // level 1 the fourth and level 2 the fifth; with sizes 100, 200, 300, 400 and 500,
            // level 1 decodes 400 bytes starting at byte 600.
            switch (level) {
                case 0:
                    spriteSheet = Image.createImage(imgData, Integer.parseInt(sprHeader[0]) + Integer.parseInt(sprHeader[1]), Integer.parseInt(sprHeader[2]));
                    break;
                case 1:
                    spriteSheet = Image.createImage(imgData, Integer.parseInt(sprHeader[0]) + Integer.parseInt(sprHeader[1]) + Integer.parseInt(sprHeader[2]), Integer.parseInt(sprHeader[3]));
                    break;
                case 2:
                    spriteSheet = Image.createImage(imgData, Integer.parseInt(sprHeader[0]) + Integer.parseInt(sprHeader[1]) + Integer.parseInt(sprHeader[2]) + Integer.parseInt(sprHeader[3]), Integer.parseInt(sprHeader[4]));
                    break;
            }
            // one 64x64 quarter, rotated into the four quarters of the buffer
            Graphics g = imgBuffer.getGraphics();
            // Needs imgBuffer from loadImages and a level from 0 to 2; otherwise a null image
            // throws here and the catch leaves the buffer unchanged.
            g.drawRegion(spriteSheet, 0, 0, 64, 64, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(spriteSheet, 0, 0, 64, 64, Sprite.TRANS_ROT90, 64, 0, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(spriteSheet, 0, 0, 64, 64, Sprite.TRANS_ROT180, 0, 64, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(spriteSheet, 0, 0, 64, 64, Sprite.TRANS_ROT270, 64, 64, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }

        try {
            // The level data file name is a table prefix, the level number and a suffix; up to
            // 3600 bytes go into levelBuffer.
            InputStream is = getClass().getResourceAsStream(strings[88] + level + strings[89]);
            DataInputStream dis = new DataInputStream(is);
            int offset = 0;
            while (true) {
                int read = dis.read(levelBuffer, offset, levelBuffer.length - offset);
                offset += read;
                if (read == -1) break;
                if (offset < levelBuffer.length) continue;
                break;
            }
            dis.close();
        } catch (IOException ioe) {
        }

        try {
            // The second file of the same level uses a different suffix and supplies the grid
            // bytes.
            InputStream is = getClass().getResourceAsStream(strings[88] + level + strings[90]);
            DataInputStream dis = new DataInputStream(is);
            // 7500 bytes is exactly 300 rows × 25 columns, the size of levelGrid.
            byte[] gridData = new byte[7500];
            int offset = 0;
            while (true) {
                int read = dis.read(gridData, offset, gridData.length - offset);
                offset += read;
                if (read == -1) break;
                if (offset < gridData.length) continue;
                break;
            }
            int idx = 0;
            // Copies row-major: byte 25*row + col goes to levelGrid[row][col], so byte 27 lands at
            // row 1, column 2.
            for (int row = 0; row < 300; row++) {
                for (int col = 0; col < 25; col++) {
                    levelGrid[row][col] = gridData[idx];
                    idx++;
                }
            }
            dis.close();
        } catch (IOException ioe) {
        }
        // Requests collection once the old images and this load's temporary buffers are no longer
        // referenced.
        System.gc();
    }

    public void playMusic() {
        try {
            // Closes the previous player; on the first call player is null and the exception is
            // ignored.
            player.close();
        } catch (Exception e) {
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(strings[83]), strings[82]);
            player.prefetch();
            // A loop count of -1 makes the player repeat indefinitely once it is started.
            player.setLoopCount(-1);
        } catch (Exception ex) {
        }
    }

    /**
     * Image group for level 0, nulled again by releaseImages; a failed load skips the rest of this
     * group.
     */
    public static void loadEffects() {
        try {
            imgMenuTop = Image.createImage(strings[85]);
            imgMenuMid = Image.createImage(strings[84]);
            imgMenuBottom = Image.createImage(strings[87]);
            for (int i = 0; i < 5; i++) {
                imgFrames[i] = Image.createImage(strings[86] + i + strings[68]);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Image group for level 1; releaseImages nulls these same three fields.
     */
    public static void loadHudImages() {
        try {
            imgSmoke = Image.createImage(strings[91]);
            imgSpark = Image.createImage(strings[92]);
            imgFlash = Image.createImage(strings[93]);
        } catch (Exception ex) {
        }
    }

    /**
     * Image group for level 2, also cleared by releaseImages.
     */
    public static void loadMenuImages() {
        try {
            imgBullet = Image.createImage(strings[73]);
            imgEnemy = Image.createImage(strings[72]);
            imgLongBar = Image.createImage(strings[71]);
        } catch (Exception ex) {
        }
    }

    /**
     * Nulls the fields filled by the three level image groups, then asks for collection, so at
     * most one group stays referenced at a time.
     */
    private static void releaseImages() {
        imgMenuTop = null;
        imgMenuMid = null;
        imgMenuBottom = null;
        for (int i = 0; i < 5; i++) {
            imgFrames[i] = null;
        }
        imgBullet = null;
        imgEnemy = null;
        imgSmoke = null;
        imgSpark = null;
        imgFlash = null;
        imgLongBar = null;
        System.gc();
    }

    // ========== SPRITE DRAWING ==========

    public static void drawLives(Graphics g, int entityX, int entityY, int cameraX, int cameraY, int lives) {
        // lives/2 selects one 40-pixel-wide frame of imgLifeIcon; integer division accepts lives
        // from -1 to 9, giving frames 0 to 4, and any other value draws nothing.
        if ((lives / 2 <= 4) && (lives / 2 >= 0)) {
            // The clip is a 40×40 window centred on the entity's screen position: world position
            // minus camera, plus the view's left edge.
            g.setClip(GameCanvas.viewX + entityX - cameraX - 20, entityY - cameraY - 20, 40, 40);
            // The strip is shifted left by frame × 40 so that only that frame shows through the
            // clip; lives 5 gives frame 2 and an 80-pixel shift.
            g.drawImage(imgLifeIcon, GameCanvas.viewX + entityX - cameraX - 20 - (lives / 2) * 40, entityY - cameraY - 20, Graphics.TOP | Graphics.LEFT);
            // Restores the clip to the full view rectangle for later drawing.
            g.setClip(GameCanvas.viewX, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
    }

    public static void drawGridCell(Graphics g, int centerX, int centerY, int cameraX, int cameraY, int cell) {
        // cell/2 picks one of six 50×51 tiles laid out three per row; cell values -1 to 11 are
        // accepted.
        if ((cell / 2 <= 5) && (cell / 2 >= 0)) {
            g.setClip(GameCanvas.viewX + centerX - cameraX - 25, centerY - cameraY - 25, 50, 51);
            // The column is (cell/2) % 3 and the row is (cell/2) / 3; cell 9 gives tile 4, column
            // 1, row 1, so the sheet shifts 50 left and 51 up.
            g.drawImage(imgCellTiles, GameCanvas.viewX + centerX - cameraX - 25 - ((cell / 2) % 3) * 50, centerY - cameraY - 25 - (cell / 2 / 3) * 51, Graphics.TOP | Graphics.LEFT);
            g.setClip(GameCanvas.viewX, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
        }
    }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Only one-character strings get an extra XOR with 0x60 on their single char; longer and
        // empty strings pass through unchanged.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x60);
        }
        return c;
    }

    private static String xorToString(char[] c) {
        int len = c.length;
        char[] out = c;
        // XORs each char in place with one of five keys chosen by i % 5, so the key pattern
        // repeats every five characters; the array from toXorChars is modified and then copied
        // into the new String.
        for (int i = 0; i < (len = len); i++) {
            int xorChar;
            switch (i % 5) {
                case 0:
                    xorChar = 124;
                    break;
                case 1:
                    xorChar = 51;
                    break;
                case 2:
                    xorChar = 39;
                    break;
                case 3:
                    xorChar = 32;
                    break;
                default:
                    xorChar = 96;
                    break;
            }
            out[i] = (char) (out[i] ^ xorChar);
        }
        return new String(out);
    }
}
