/*
 * Plays a run to its end and sums the three scores in its results. It checks that total in the
 * menu text, in the high-score table and in record 1 of the "hs" store. It then restarts the
 * MIDlet and checks the table again. restart() keeps the in-memory record stores, so the score
 * outlives the instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest
{
    /** A run's results, its score in the table, kept in "hs" and shown again after a restart. */
    @Test
    public void keepsTheScoreOfARun() throws Exception
    {
        Game game = new Game();
        game.toMainMenu();
        game.play();
        game.await(39);
        int[] scores = (int[]) game.run()[9];
        // For example, scores of 5, 10 and 0 give 15, so the menu must show " 15".
        int total = scores[0] + scores[1] + scores[2];
        assertTrue(total > 0);
        assertTrue(Phone.waitUntil(() -> (" " + total).equals(Menu.totalText), 2000));
        assertEquals(" " + scores[1], Menu.scoreText2);

        game.soft(Phone.SOFT1, 1);
        game.await(29);
        // The "\\n" is a backslash and an n in the text, not a line break.
        assertTrue(table(game).startsWith("1. " + total + " \\n2. 0 "));
        RecordStore store = RecordStore.openRecordStore("hs", false);
        // The first four bytes of record 1 must hold the total as a big-endian int, as
        // DataInputStream reads it.
        assertEquals(total, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
        game.soft(Phone.SOFT2, 5);
        game.await(0);

        // The new instance shares only the record stores, so the table has to come from "hs".
        game.phone.stop();
        game.phone.restart();
        game.toMainMenuInTheKnownLanguage();
        game.choose(9);
        game.await(22);
        assertTrue(table(game).startsWith("1. " + total + " "));
    }

    /** The lines of the high-score page shown (the page is set before its lines are added). */
    static String table(Game game) throws Exception
    {
        Object[] menus = (Object[]) game.session()[4];
        // Polls because lines() gives null until the page's texts can be read.
        assertTrue(Phone.waitUntil(() -> lines(menus[2]) != null, 2000));
        return lines(menus[2]);
    }

    static String lines(Object page)
    {
        try
        {
            return ((String[]) Game.get(page, "texts"))[0];
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
