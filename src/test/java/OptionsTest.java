/*
 * Toggles sound twice from the options and checks, through the phone's players, whether menu music
 * runs on return to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest
{
    /** The sound toggle of the options: the menu music plays with sound on and stops with it off. */
    @Test
    public void soundToggleTurnsTheMusicOnAndOff() throws Exception
    {
        // DCHOC-7 chooses the language: no language list
        Game game = new Game(new String[] {"DCHOC-7", "de"});
        game.toMainMenuInTheKnownLanguage();
        assertEquals("Optionen", ((String[]) Game.get(game.menu(), "texts"))[12]);
        assertFalse(playing());
        game.choose(12);
        game.await(4);
        assertEquals(0, ((int[]) Game.get(game.menu(), "values"))[0]);
        game.phone.key(Phone.FIRE);
        // Sound off (value 0) toggled on sets musicState to 3; the music starts once the main menu
        // is back.
        assertTrue(Phone.waitUntil(() -> music() == 3, 2000));
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        assertTrue(Phone.waitUntil(OptionsTest::playing, 3000));

        game.choose(12);
        game.await(4);
        assertEquals(1, ((int[]) Game.get(game.menu(), "values"))[0]);
        game.phone.key(Phone.FIRE);
        assertTrue(Phone.waitUntil(() -> music() == 0, 2000));
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        // The check is negative, so waiting for it could not stop early; a fixed pause gives the
        // stop time instead.
        Thread.sleep(500);
        assertFalse(playing());
    }

    static int music()
    {
        return RunTest.count("musicState");
    }

    static boolean playing()
    {
        try
        {
            // Any started player counts as music; an exception from the phone counts as silence.
            for (Player player : Phone.players())
                if (player.getState() == Player.STARTED)
                    return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
