/*
 * Plays the real game in the emulator, with each test starting a fresh run and walking the screens
 * by key presses. The tests then check the shared statics, entity lists and level grid, and some
 * edit them while the game thread runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest {

    @Test
    public void menuAndStageSelectPlayTheChosenStageFromItsLevelData() throws Exception {
        UwanFighter midlet = Game.start();
        Game.toMenu();
        Game.press(Canvas.DOWN);
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        Game.waitFor(13);
        // Three RIGHT presses stop at the last stage, and LEFT goes back one, so stage index 1 is
        // chosen.
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.LEFT);
        Game.press(Canvas.FIRE);
        Game.waitFor(5);
        assertEquals(1, GameState.level);
        assertEquals(3, GameState.lives);

        // The resource holds 300 rows of 25 bytes, compared row by row with the loaded grid. The
        // first non-zero byte gives the column of the first enemy spawned.
        byte[] data = new byte[7500];
        new DataInputStream(getClass().getResourceAsStream("/1")).readFully(data);
        int firstColumn = -1;
        for (int row = 0; row < 300; row++) {
            assertTrue(Arrays.equals(Arrays.copyOfRange(data, row * 25, row * 25 + 25), midlet.levelGrid[row]));
        }
        for (int i = 0; firstColumn < 0; i++) {
            firstColumn = data[i] != 0 ? i % 25 : -1;
        }
        Vector enemies = UwanFighter.entityLists[1];
        for (int i = 0; i < 100 && enemies.isEmpty(); i++) {
            Thread.sleep(20);
        }
        int width = GameCanvas.viewWidth;
        assertEquals(firstColumn * width / 25 + width / 50, ((int[]) enemies.firstElement())[0]);

        // the ship moves right while RIGHT is held, and FIRE shoots from where it is
        GameCanvas canvas = Game.canvas();
        // Holding RIGHT for 300 ms gives about six frames at 4 px each, so the ship moves some 24
        // px from the centre.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        Thread.sleep(300);
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        Vector shots = UwanFighter.entityLists[0];
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 200 && shots.isEmpty(); i++) {
            Thread.sleep(5);
        }
        assertTrue(((int[]) shots.firstElement())[0] > width / 2 + 10);
    }

    @Test
    public void aShotThatHitsScoresAndEnemiesReachingTheShipEndTheGame() throws Exception {
        UwanFighter midlet = Game.start();
        Game.play(1);
        for (int row = 0; row < 300; row++) {
            Arrays.fill(midlet.levelGrid[row], (byte) 0);
        }
        Vector enemies = UwanFighter.entityLists[1];
        enemies.removeAllElements();

        // an enemy in the ship's column is shot down
        midlet.levelGrid[UwanFighter.ticks / 4 + 2][12] = 1;
        for (int i = 0; i < 100 && enemies.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Game.press(Canvas.FIRE);
        for (int i = 0; i < 100 && UwanFighter.score == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(10, UwanFighter.score);
        assertTrue(enemies.isEmpty());
        assertTrue(UwanFighter.entityLists[0].isEmpty());

        // three that reach the ship take the three lives
        int row = UwanFighter.ticks / 4 + 2;
        midlet.levelGrid[row][1] = 1;
        midlet.levelGrid[row][2] = 1;
        midlet.levelGrid[row][23] = 1;
        Game.waitFor(9);
        assertEquals(0, GameState.lives);
        assertTrue(enemies.isEmpty());

        // the best score is kept and saved
        Thread.sleep(100);
        assertEquals(10, GameState.bestScore);
        GameState.clearState();
        GameState.bestScore = 0;
        GameState.init();
        assertEquals(10, GameState.bestScore);

        // scores, the menu, and a new run starts fresh
        Game.press(Canvas.FIRE);
        Game.waitFor(11);
        Game.play(1);
        assertEquals(3, GameState.lives);
        assertEquals(0, UwanFighter.score);
        assertEquals(0, GameState.level);
    }

    @Test
    public void pauseAppAndThePoundKeyPausePlayAndAKeyResumes() throws Exception {
        Game.start();
        Game.play(1);
        // The test expects pauseApp to lead to the paused state, where ticks stop advancing.
        MIDletBridge.getMIDletAccess().pauseApp();
        Game.waitFor(6);
        int ticks = UwanFighter.ticks;
        Thread.sleep(200);
        assertEquals(ticks, UwanFighter.ticks);
        Game.press(Canvas.FIRE);
        Game.waitFor(5);

        // KEY_POUND is a key code, passed straight to keyPressed.
        Game.canvas().keyPressed(Canvas.KEY_POUND);
        Game.waitFor(6);
        Game.press(Canvas.UP);
        Game.waitFor(5);
        assertFalse(Game.canvas().paused);
    }

    @Test
    public void aClearedLevelLeadsToTheNextAndTheThirdToGameOver() throws Exception {
        Game.start();
        Game.play(2);
        // Two ticks short of the limit reaches level clear within two frames. The next level's
        // load then sets ticks back to 0.
        UwanFighter.ticks = UwanFighter.MAX_LEVEL_TIME * 20 - 2;
        Game.waitFor(7);
        Game.press(Canvas.FIRE);
        Game.waitFor(5);
        assertEquals(2, GameState.level);
        assertTrue(UwanFighter.ticks < 100);

        UwanFighter.ticks = UwanFighter.MAX_LEVEL_TIME * 20 - 2;
        Game.waitFor(7);
        Game.press(Canvas.FIRE);
        Game.waitFor(9);
    }

    @Test
    public void exitInTheMenuEndsTheGameThread() throws Exception {
        Game.start();
        Game.toMenu();
        // UP from Play wraps to Exit. The test then expects the thread to end and the state to
        // read 10.
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        Game.thread.join(2000);
        assertFalse(Game.thread.isAlive());
        assertEquals(10, UwanFighter.state);
    }
}
