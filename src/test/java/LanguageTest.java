import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest
{
    /** The language chosen at the first start is kept in "settings" and used at the next start. */
    @Test
    public void keepsTheChosenLanguage() throws Exception
    {
        Game game = new Game();
        game.await(20);
        game.phone.key('5');
        game.await(8);
        // One DOWN moves to the second language in the list.
        game.phone.key(Phone.DOWN);
        // the Select soft key shows the highlighted language's own word
        assertTrue(Phone.waitUntil(() -> "Wählen".equals(text()), 2000));
        game.phone.key(Phone.FIRE);
        game.await(21);
        game.phone.key('5');
        game.await(0);
        assertEquals("Spielen", ((String[]) Game.get(game.menu(), "texts"))[2]);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        // Record 1 starts with 1, the second language picked with one DOWN.
        assertArrayEquals(new byte[] {1, 0}, store.getRecord(1));
        store.closeRecordStore();

        // A restart keeps the Phone's record stores, so the stored language skips the list.
        game.phone.stop();
        game.phone.restart();
        game.toMainMenuInTheKnownLanguage();
        assertEquals("Spielen", ((String[]) Game.get(game.menu(), "texts"))[2]);

        // Options, Language: back to English, at once
        game.choose(12);
        game.await(4);
        game.choose(4);
        game.await(9);
        game.choose(0);
        game.await(4);
        // The options menu shows English as soon as the language is chosen.
        assertEquals("Language", ((String[]) Game.get(game.menu(), "texts"))[4]);
    }

    static Object text()
    {
        try
        {
            return Game.get(GameScreen.class, "focusedText");
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
