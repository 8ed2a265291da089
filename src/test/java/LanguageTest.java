import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        game.phone.key(Phone.DOWN);
        game.phone.key(Phone.FIRE);
        game.await(21);
        game.phone.key('5');
        game.await(0);
        assertEquals("Spielen", ((String[]) Game.get(game.menu(), "texts"))[2]);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertArrayEquals(new byte[] {1, 0}, store.getRecord(1));
        store.closeRecordStore();

        game.phone.stop();
        game.phone.restart();
        game.await(20);
        game.phone.key('5');
        game.await(21);
        game.phone.key('5');
        game.await(0);
        assertEquals("Spielen", ((String[]) Game.get(game.menu(), "texts"))[2]);
    }
}
