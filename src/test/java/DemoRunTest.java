/*
 * Drives a demo build from the splash to the end-of-demo state and checks that a run ends on its
 * own within eight seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoRunTest
{
    /** A demo: plays left after the splash, the buy item, a run limited in time, then the end-of-demo screen. */
    @Test
    public void demoRunEndsAfterItsTimeLimit() throws Exception
    {
        Game game = new Game(new String[] {"DCHOC-10", "nolink"}, new String[] {"DCHOC-12", "5"},
            new String[] {"DCHOC-11", "3"});
        game.await(20);
        game.phone.key('5');
        game.await(25);
        game.soft(Phone.SOFT1, 1);
        // The language list (state 8) may come before the text screen; FIRE takes its first entry.
        Phone.waitUntil(() -> game.is(8) || game.is(21), 20000);
        if (game.is(8))
            game.phone.key(Phone.FIRE);
        game.await(21);
        game.phone.key('5');
        game.await(0);
        assertEquals("Buy the full game", ((String[]) Game.get(game.menu(), "texts"))[0]);

        game.play();
        long start = System.currentTimeMillis();
        game.await(39);
        // No key is pressed during the run; the results (39) must arrive within eight seconds of
        // its start.
        assertTrue(System.currentTimeMillis() - start < 8000);
        game.soft(Phone.SOFT1, 1);
        game.await(29);
        game.soft(Phone.SOFT2, 5);
        game.await(27);
    }
}
