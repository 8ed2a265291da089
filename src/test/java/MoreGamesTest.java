/*
 * Checks the more-games flow when the JAD lists game links: the menu item, paging between games,
 * opening a link, and the menu afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest
{
    /** With links in the JAD: the blinking item, one page per game with a link, Get it, then the plain item. */
    @Test
    public void browsesTheGamesAndOpensALink() throws Exception
    {
        // The link list holds three entries split by !.!; the middle one is none, which leaves two
        // pages.
        Game game = new Game(new String[] {"DCHOC-5", "http://a.example/g1!.!none!.!http://c.example/g3"},
            new String[] {"DCHOC-2", "acme"});
        game.toMainMenu();
        assertEquals("More games", ((String[]) Game.get(game.menu(), "texts"))[1]);
        assertNotNull(((int[][]) Game.get(game.menu(), "times"))[1]);
        assertNull(((String[]) Game.get(game.menu(), "texts"))[10]);

        game.choose(1);
        game.await(23);
        assertEquals(2, LinkMenu.levelCount);
        assertTrue(Phone.waitUntil(() -> LinkMenu.currentNode == LinkMenu.nodes[0], 2000));
        game.phone.key(Phone.RIGHT);
        assertTrue(Phone.waitUntil(() -> LinkMenu.currentNode == LinkMenu.nodes[1], 2000));
        assertEquals("Star Pilot", Game.get(LinkMenu.currentNode, "title"));

        game.soft(Phone.SOFT1, 34);
        game.await(0);
        // Get it opens the second page's link with aid, clk, car and lng parameters appended, car
        // taken from DCHOC-2.
        assertEquals("http://c.example/g3&aid=4&clk=0&car=acme&lng=en", game.phone.lastUrl());
        assertNull(((String[]) Game.get(game.menu(), "texts"))[1]);
        assertEquals("More games", ((String[]) Game.get(game.menu(), "texts"))[10]);
        // Once a link is opened, the item moves from slot 1 to slot 10 and session flag 3 is set.
        assertTrue(((boolean[]) game.session()[12])[3]);
    }
}
