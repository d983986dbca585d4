/*
 * Checks that start reaches the title screen, state 1, with the images loaded on the way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UwanFighterTest {

    @Test
    public void startsInMicroEmulatorAndLoadsItsImagesOnTheWayToTheTitle() throws Exception {
        UwanFighter midlet = Game.start();
        assertTrue(midlet.resourcesLoaded);
        assertEquals(1, UwanFighter.state);
    }
}
