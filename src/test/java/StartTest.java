import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    /** Loading bar, then the splash, which goes on by itself when its animation ends. */
    @Test
    public void startsWithTheSplash() throws Exception
    {
        Game game = new Game();
        // The first screen appears asynchronously, so wait up to five seconds before reading it.
        assertTrue(Phone.waitUntil(() -> game.phone.screen() != null, 5000));
        game.await(20);
        assertNotNull(game.session()[7]);
        // Masking with 0xffffff drops the alpha byte, so only the pixel's RGB is compared.
        assertTrue(Phone.waitUntil(() -> (game.phone.screen().getRGB(88, 110) & 0xffffff) == 0xe0a030, 2000));
        // no key: the splash animation (3 s) ends, then the flow's next state: the language list
        assertTrue(Phone.waitUntil(() -> game.is(8), 6000));
        assertEquals(2, ((Object[]) Game.get(GameScreen.class, "languageLabels")).length);
    }
}
