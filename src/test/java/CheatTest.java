import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class CheatTest
{
    /**
     * With DCHOC-16, 3274 on the main menu turns the cheat on; hidden and shown again, a run pauses;
     * its end leads to the high scores, without its score, after they were shown and left before.
     */
    @Test
    public void cheatCodeAndInterruption() throws Exception
    {
        Game game = new Game(new String[] {"DCHOC-16", "1"});
        game.toMainMenu();
        // The high scores are shown and left here, so the end of the run finds them seen before.
        game.choose(9);
        game.await(22);
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        // Read once: the later waits see this array changed in place.
        boolean[] flags = (boolean[]) game.session()[12];
        // Three digits of the code are not enough; the flag is set only by the fourth.
        game.keys('3', '2', '7');
        Thread.sleep(300);
        assertFalse(flags[4]);
        game.phone.key('4');
        assertTrue(Phone.waitUntil(() -> flags[4], 2000));
        assertTrue(game.session()[11] instanceof Actor);
        assertTrue(Phone.waitUntil(() -> popup(game) == null, 4000));

        game.play();
        Thread.sleep(500);
        // Another screen over the canvas and back again must leave the run on the pause menu
        // (state 10).
        game.phone.hide();
        game.phone.show();
        game.await(10);

        // with the cheat on, the run's score is not entered
        game.phone.key(Phone.FIRE);
        game.await(39);
        game.soft(Phone.SOFT1, 1);
        game.await(29);
        assertTrue(ScoresTest.table(game).startsWith("1. 0 "));
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        try
        {
            // With false, openRecordStore throws when "hs" does not exist, which proves no score
            // was written.
            RecordStore.openRecordStore("hs", false);
            fail("a score was entered");
        }
        catch (RecordStoreNotFoundException e)
        {
        }
    }

    /**
     * "" rather than null while the session cannot be read, so a wait for null does not pass too
     * early.
     */
    static Object popup(Game game)
    {
        try
        {
            return game.session()[11];
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
