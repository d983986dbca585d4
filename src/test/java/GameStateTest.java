/*
 * Turns sound off on the options screen and sets a best score. It then destroys the midlet, resets
 * the statics and expects init to read both values back from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameStateTest {

    @Test
    public void theSoundSettingAndBestScoreSavedOnDestroyComeBackThroughInit() throws Exception {
        Game.start();
        Game.toMenu();
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitFor(4);
        Game.press(Canvas.FIRE);
        assertFalse(GameState.sound);
        Game.press(Canvas.UP);
        Game.waitFor(2);
        GameState.bestScore = 120;

        MIDletBridge.getMIDletAccess().destroyApp(true);
        GameState.sound = true;
        GameState.bestScore = 0;
        GameState.init();
        assertFalse(GameState.sound);
        assertEquals(120, GameState.bestScore);
    }
}
