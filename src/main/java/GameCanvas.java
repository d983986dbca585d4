/*
 * Runs the game's screens as a state machine. The game thread calls one updateStateN per frame for
 * the current state; each reads at most one pending key through takeKey, changes fields or asks
 * the midlet for a new state, and ends with nextFrame. Key callbacks run on the UI thread and only
 * set flags that the update methods read later. During play, shots and enemies are int[]{x, y}
 * entries in UwanFighter.entityLists[0] and [1], and enemies are spawned from midlet.levelGrid.
 * paint draws whatever UwanFighter.state holds from the same fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screens: the update of each state that UwanFighter's game thread calls, the keys and the drawing.
 */

public class GameCanvas extends Canvas {

    // ========== SHARED VIEW ==========
    public static String platform;
    /**
     * Horizontal offset added to every x drawn and to the clip. The view sizes below are read
     * once, in the constructor.
     */
    public static int viewX = 0;
    public static int viewWidth;
    public static int viewHeight;

    // ========== CANVAS STATE ==========
    public boolean paused = false;
    public boolean running = true;
    private UwanFighter midlet;

    // ========== INPUT ==========
    private boolean keyWaiting = false;
    /**
     * Pending key for takeKey. A second press before the next frame overwrites the first.
     */
    private int keyAction = 0;
    /**
     * Held flags move the ship every frame, independently of takeKey. When both are held, the two
     * moves cancel out.
     */
    private boolean leftHeld = false;
    private boolean rightHeld = false;

    // ========== SCREENS ==========
    private static final String[] MENU_ITEMS = {"Play", "Options", "Help", "Scores", "Exit"};
    private static final String[] HELP_LINES = {"LEFT/RIGHT: move", "FIRE: shoot", "#: pause", "Any key: back"};
    private int menuIndex = 0;
    private int stage = 0;

    // ========== PLAY ==========
    private int shipX;

    public GameCanvas(UwanFighter midlet) {
        this.midlet = midlet;
        viewWidth = getWidth();
        viewHeight = getHeight();
        shipX = viewWidth / 2;
    }

    public static void initCanvas() {
        platform = System.getProperty("microedition.platform");
    }

    public static void waitFrame(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private void nextFrame() {
        repaint();
        // repaint only requests a paint. The sleep paces the loop at about 20 updates a second, so
        // a tick is roughly 50 ms.
        waitFrame(50);
    }

    // ========== STATES ==========

    // splash: loads the images
    public void updateState8() {
        midlet.loadImages();
        midlet.setState(1);
        nextFrame();
    }

    // title
    public void updateState1() {
        onAnyKey(2);
    }

    // menu
    public void updateState2() {
        int action = takeKey();
        if (action == UP) {
            // Adding the length before the remainder keeps the value non-negative. From 0, (0 + 5
            // - 1) % 5 = 4, so UP on Play wraps to Exit.
            menuIndex = (menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
        } else if (action == DOWN) {
            menuIndex = (menuIndex + 1) % MENU_ITEMS.length;
        } else if (action == FIRE) {
            switch (menuIndex) {
                case 0:
                    midlet.loadExtraImages();
                    midlet.setState(13);
                    break;
                case 1:
                    midlet.setState(4);
                    break;
                case 2:
                    midlet.setState(3);
                    break;
                case 3:
                    midlet.setState(11);
                    break;
                default:
                    midlet.quit();
                    break;
            }
        }
        nextFrame();
    }

    // stage select
    public void updateState13() {
        int action = takeKey();
        if (action == LEFT && stage > 0) {
            stage--;
        } else if (action == RIGHT && stage < 2) {
            stage++;
        } else if (action == FIRE) {
            // reset sets level to 0, so the chosen stage is assigned after it.
            GameState.reset();
            GameState.level = stage;
            midlet.setState(12);
        }
        nextFrame();
    }

    // loading a level
    public void updateState12() {
        // The lists and ticks are cleared after the level loads, so nothing from an earlier stage
        // reaches play.
        midlet.loadLevel(GameState.level);
        for (int i = 0; i < UwanFighter.entityLists.length; i++) {
            UwanFighter.entityLists[i].removeAllElements();
        }
        UwanFighter.ticks = 0;
        shipX = viewWidth / 2;
        startMusic();
        midlet.setState(5);
        nextFrame();
    }

    // playing
    public void updateState5() {
        // paused is set by the key callback and acted on only here, so the state change happens on
        // the game thread.
        if (paused) {
            midlet.setState(6);
            nextFrame();
            return;
        }
        Vector shots = UwanFighter.entityLists[0];
        Vector enemies = UwanFighter.entityLists[1];
        // Clamped 6 px from each edge, which is the half width of the ship drawn in drawPlay.
        if (leftHeld) {
            shipX = Math.max(6, shipX - 4);
        }
        if (rightHeld) {
            shipX = Math.min(viewWidth - 6, shipX + 4);
        }
        // Other pending keys are taken and dropped here, since movement comes from the held flags.
        if (takeKey() == FIRE) {
            shots.addElement(new int[]{shipX, shipY()});
        }

        // One grid row is spawned every fourth tick; for example, tick 8 spawns row 2. Once row
        // passes levelGrid.length, no more enemies appear.
        int row = UwanFighter.ticks / 4;
        if (UwanFighter.ticks % 4 == 0 && row < midlet.levelGrid.length) {
            for (int col = 0; col < midlet.levelGrid[row].length; col++) {
                if (midlet.levelGrid[row][col] != 0) {
                    // Centres the enemy in one of 25 equal columns, multiplying before dividing.
                    // With width 240, column 3 gives 720 / 25 = 28, plus 4, so x = 32.
                    enemies.addElement(new int[]{col * viewWidth / 25 + viewWidth / 50, 0});
                }
            }
        }

        // Enemies fall 2 px a tick, and one reaching the ship's row costs a life. Walking from the
        // end keeps removeElementAt from shifting unvisited entries.
        for (int j = enemies.size() - 1; j >= 0; j--) {
            int[] enemy = (int[]) enemies.elementAt(j);
            enemy[1] += 2;
            if (enemy[1] >= shipY()) {
                enemies.removeElementAt(j);
                GameState.lives--;
            }
        }
        // Shots rise 8 px a tick, and one above the top is dropped untested. Otherwise a shot
        // removes the first enemy within 5 px across and 7 px down, scores 10 and is removed
        // itself, so it kills at most one enemy.
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) shots.elementAt(i);
            shot[1] -= 8;
            boolean gone = shot[1] < 0;
            for (int j = enemies.size() - 1; j >= 0 && !gone; j--) {
                int[] enemy = (int[]) enemies.elementAt(j);
                if (Math.abs(shot[0] - enemy[0]) < 6 && Math.abs(shot[1] - enemy[1]) < 8) {
                    enemies.removeElementAt(j);
                    UwanFighter.score += 10;
                    gone = true;
                }
            }
            if (gone) {
                shots.removeElementAt(i);
            }
        }

        // Lives are checked before time, so losing the last life on the final tick ends in game
        // over. The limit is MAX_LEVEL_TIME * 20 ticks.
        UwanFighter.ticks++;
        if (GameState.lives <= 0) {
            midlet.setState(9);
        } else if (UwanFighter.ticks >= UwanFighter.MAX_LEVEL_TIME * 20) {
            midlet.setState(7);
        }
        nextFrame();
    }

    // paused
    public void updateState6() {
        // takeKey gives -1 only when nothing is pending, so any key resumes, even one whose game
        // action is 0.
        if (takeKey() >= 0) {
            paused = false;
            startMusic();
            midlet.setState(5);
        }
        nextFrame();
    }

    // level clear
    public void updateState7() {
        if (takeKey() == FIRE) {
            // level runs from 0 to 2. Clearing the third level leads to game over instead of
            // another load.
            if (GameState.level < 2) {
                GameState.level++;
                midlet.setState(12);
            } else {
                midlet.setState(9);
            }
        }
        nextFrame();
    }

    // game over
    public void updateState9() {
        // After one save, score equals bestScore, so later frames in this state do not save again.
        if (UwanFighter.score > GameState.bestScore) {
            GameState.bestScore = UwanFighter.score;
            GameState.saveState();
        }
        onAnyKey(11);
    }

    // scores
    public void updateState11() {
        onAnyKey(2);
    }

    // help
    public void updateState3() {
        onAnyKey(2);
    }

    // options
    public void updateState4() {
        int action = takeKey();
        // FIRE toggles sound only in memory, and it is stored when saveState next runs. Any other
        // key returns to the menu.
        if (action == FIRE) {
            GameState.sound = !GameState.sound;
        } else if (action >= 0) {
            midlet.setState(2);
        }
        nextFrame();
    }

    private void onAnyKey(int next) {
        if (takeKey() >= 0) {
            midlet.setState(next);
        }
        nextFrame();
    }

    private void startMusic() {
        if (GameState.sound) {
            try {
                UwanFighter.player.start();
            } catch (Exception e) {
            }
        }
    }

    private int shipY() {
        return viewHeight - 16;
    }

    // ========== INPUT ==========

    protected synchronized void keyPressed(int keyCode) {
        // Pound pauses only during play. It returns before the key is set pending, so takeKey
        // never sees it.
        if (keyCode == KEY_POUND && UwanFighter.state == 5) {
            paused = true;
            return;
        }
        keyAction = getGameAction(keyCode);
        keyWaiting = true;
        if (keyAction == LEFT) {
            leftHeld = true;
        }
        if (keyAction == RIGHT) {
            rightHeld = true;
        }
    }

    /**
     * A release clears only the held flags. An instant press and release still leaves the key
     * pending.
     */
    protected synchronized void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == LEFT) {
            leftHeld = false;
        }
        if (action == RIGHT) {
            rightHeld = false;
        }
    }

    // the game action of the key pressed since the last call, or -1 for none
    private synchronized int takeKey() {
        // Reading and clearing happen under keyPressed's lock, so a press cannot slip in between
        // and be lost.
        int action = keyWaiting ? keyAction : -1;
        keyWaiting = false;
        return action;
    }

    // ========== DRAWING ==========

    protected void paint(Graphics g) {
        g.setClip(viewX, 0, viewWidth, viewHeight);
        g.setColor(0x000000);
        g.fillRect(viewX, 0, viewWidth, viewHeight);
        switch (UwanFighter.state) {
            case 8:
                drawLines(g, new String[]{"Loading..."}, -1);
                break;
            case 1:
                drawLines(g, new String[]{"Press any key"}, -1);
                break;
            case 2:
                drawLines(g, MENU_ITEMS, menuIndex);
                break;
            case 13:
                drawLines(g, new String[]{"Select stage", "< " + (stage + 1) + " >", "FIRE: start"}, -1);
                break;
            case 12:
                drawLines(g, new String[]{"Stage " + (GameState.level + 1), "Loading..."}, -1);
                break;
            case 5:
                drawPlay(g);
                break;
            case 6:
                drawPlay(g);
                drawLines(g, new String[]{"Paused", "Any key: resume"}, -1);
                break;
            case 7:
                drawPlay(g);
                drawLines(g, new String[]{"Stage clear", "FIRE: go on"}, -1);
                break;
            case 9:
                drawLines(g, new String[]{"Game over", "Score " + UwanFighter.score}, -1);
                break;
            case 11:
                drawLines(g, new String[]{"Best " + GameState.bestScore, "Last " + UwanFighter.score}, -1);
                break;
            case 3:
                drawLines(g, HELP_LINES, -1);
                break;
            case 4:
                drawLines(g, new String[]{"Sound: " + (GameState.sound ? "on" : "off"), "FIRE: toggle", "Other key: back"}, -1);
                break;
        }
    }

    private void drawLines(Graphics g, String[] lines, int selected) {
        g.setColor(0xFFFFFF);
        // Lines are spaced by font height plus 4 and centred as a block. For a 320 px view, a 16
        // px font and five items, y starts at (320 - 100) / 2 = 110. A selected value of -1 marks
        // no line.
        int lineHeight = g.getFont().getHeight() + 4;
        int y = (viewHeight - lines.length * lineHeight) / 2;
        for (int i = 0; i < lines.length; i++) {
            String text = i == selected ? "> " + lines[i] + " <" : lines[i];
            g.drawString(text, viewX + viewWidth / 2, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawPlay(Graphics g) {
        int y = shipY();
        g.setColor(0x00FF00);
        // The tip is 8 px above shipY, and the base is 12 px wide, 6 px below it.
        g.fillTriangle(viewX + shipX, y - 8, viewX + shipX - 6, y + 6, viewX + shipX + 6, y + 6);
        g.setColor(0xFFFF00);
        drawEntities(g, UwanFighter.entityLists[0], 2, 6);
        g.setColor(0xFF0000);
        drawEntities(g, UwanFighter.entityLists[1], 8, 8);
        g.setColor(0xFFFFFF);
        g.drawString("Score " + UwanFighter.score, viewX + 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("Lives " + GameState.lives, viewX + viewWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawEntities(Graphics g, Vector entities, int width, int height) {
        // The Vector's own lock, used by its synchronized methods, stops the game thread from
        // changing entries mid-loop.
        synchronized (entities) {
            for (int i = 0; i < entities.size(); i++) {
                int[] entity = (int[]) entities.elementAt(i);
                g.fillRect(viewX + entity[0] - width / 2, entity[1] - height / 2, width, height);
            }
        }
    }
}
