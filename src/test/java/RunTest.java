/*
 * Plays one full run through the headless phone and checks its progress by polling static game
 * state with time limits, not by reading the screen. Each step waits for the state the one before
 * it leads to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunTest
{
    /** Play: the start message, a jump, a pick-up that scores, pause and resume, lives lost, the end. */
    @Test
    public void playsARun() throws Exception
    {
        Game game = new Game();
        game.toMainMenu();
        game.play();
        assertEquals(3, GameScreen.lives);
        // The jump key is sent only after mode 2 holds.
        assertTrue(Phone.waitUntil(() -> GameScreen.controls.getMode() == 2, 10000));

        // The y before the key is saved here. A y more than 20 below it counts as a jump. The
        // later wait for mode 2 then lets the jump finish.
        int ground = GameScreen.controls.y;
        game.phone.key('5');
        assertTrue(Phone.waitUntil(() -> GameScreen.controls.y < ground - 20, 2000));
        assertTrue(Phone.waitUntil(() -> GameScreen.controls.getMode() == 2, 5000));

        // the first segment has pick-ups on the ground
        assertTrue(Phone.waitUntil(() -> count("mainEventCount") > 0, 10000));
        // Element 0 of the int[] at index 9 of run() must be at least 5 after a pick-up.
        assertTrue(((int[]) game.run()[9])[0] >= 5);

        game.soft(Phone.SOFT2, 9);
        game.await(10);
        assertEquals("Resume", ((String[]) Game.get(game.menu(), "texts"))[0]);
        game.phone.key(Phone.FIRE);
        game.await(28);
        assertTrue(GameScreen.controls != null);

        assertTrue(Phone.waitUntil(() -> GameScreen.lives < 3, 30000));
        game.await(39);
        assertEquals(0, GameScreen.lives);
    }

    /**
     * Returns -1 instead of throwing when the field can't be read, so a waitUntil condition that
     * uses it stays false until time runs out.
     */
    static int count(String name)
    {
        try
        {
            return (Integer) Game.get(GameScreen.class, name);
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
