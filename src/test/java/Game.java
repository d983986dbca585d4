/*
 * Starts the midlet in headless MicroEmulator and keeps its instance and game thread in statics,
 * so the next start can quit the previous run. The game is driven by calling the canvas key
 * handlers directly and polling UwanFighter.state.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts UwanFighter in MicroEmulator without a window, as the host does, and drives it with keys.
 */
class Game {

    static UwanFighter midlet;
    static Thread thread;

    // quits the game left by the last test, then starts a new one and waits for its title screen
    static UwanFighter start() throws Exception {
        if (thread != null && thread.isAlive()) {
            midlet.quit();
            thread.join(5000);
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "UwanFighter"});
        midlet = (UwanFighter) MIDletBridge.getCurrentMIDlet();
        waitFor(1);
        // Finds the game thread by a stack frame in UwanFighter.run. The search runs after the
        // title appears, so that thread is already running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("UwanFighter") && e.getMethodName().equals("run")) {
                    thread = t;
                }
            }
        }
        return midlet;
    }

    static void toMenu() throws Exception {
        press(Canvas.FIRE);
        waitFor(2);
    }

    // from the title, through the menu's Play and the stage select, to the play of stage (1 to 3)
    static void play(int stage) throws Exception {
        toMenu();
        // FIRE on the first item, Play, opens the stage select. Each RIGHT then moves on one
        // stage.
        press(Canvas.FIRE);
        waitFor(13);
        for (int i = 1; i < stage; i++) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        waitFor(5);
    }

    static GameCanvas canvas() {
        return (GameCanvas) UwanFighter.display.getCurrent();
    }

    static void press(int gameAction) throws Exception {
        GameCanvas canvas = canvas();
        int keyCode = canvas.getKeyCode(gameAction);
        // Pressing and releasing together leaves a pending key but no held direction. The 150 ms
        // sleep spans about three frames.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void waitFor(int state) throws Exception {
        // Polls for up to 200 × 25 ms = 5 s before asserting.
        for (int i = 0; i < 200 && UwanFighter.state != state; i++) {
            Thread.sleep(25);
        }
        assertEquals(state, UwanFighter.state);
    }
}
