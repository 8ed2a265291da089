/*
 * Walks the full-version main menu by slot number, checking its labels, which slots stay empty,
 * and the exit path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
    /** Splash, text, main menu, options, back, Exit and its confirmation. */
    @Test
    public void walksTheMenusAndExits() throws Exception
    {
        Game game = new Game();
        game.toMainMenu();
        String[] items = (String[]) Game.get(game.menu(), "texts");
        assertEquals("Play", items[2]);
        assertEquals("About", items[5]);
        assertEquals("High scores", items[9]);
        assertEquals("Options", items[12]);
        assertEquals("Exit", items[13]);
        // no more games without links, no buy item in the full version
        assertNull(items[0]);
        assertNull(items[1]);
        assertNull(items[10]);
        // The menu opens with slot 2, Play, selected.
        assertEquals(2, game.menu().getSelectedIndex());

        game.choose(12);
        game.await(4);
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        // Back from Options (state 4) returns to the main menu with slot 12 still selected.
        assertEquals(12, game.menu().getSelectedIndex());

        game.choose(13);
        game.await(2);
        assertEquals("No", ((String[]) Game.get(game.menu(), "texts"))[1]);
        // The confirmation (state 2) shows No as its second text; FIRE on the item selected as it
        // opens ends the MIDlet.
        game.phone.key(Phone.FIRE);
        assertTrue(Phone.waitUntil(game.phone::destroyed, 5000));
    }
}
