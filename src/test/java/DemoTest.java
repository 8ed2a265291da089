/*
 * Starts a demo with a preset play count and checks that the start raises it, shows the trial
 * screen, and that its right soft key quits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DemoTest
{
    /** A demo whose plays are used up: the start shows the expired screen, and Exit ends the game. */
    @Test
    public void expiredDemoOffersOnlyGetItAndExit() throws Exception
    {
        Phone phone = Phone.start("DCDash", new String[][] {{"DCHOC-10", "http://buy.example/dcdash"}, {"DCHOC-12", "3"}},
            new Object[][] {{"pc", new byte[] {3}}});
        Game game = new Game(phone);
        game.await(20);
        // The "pc" record began as {3}; by the splash it holds {4}, one more than the preset.
        RecordStore store = RecordStore.openRecordStore("pc", false);
        assertArrayEquals(new byte[] {4}, store.getRecord(1));
        store.closeRecordStore();
        phone.key('5');
        game.await(25);
        TrialNag nag = (TrialNag) game.session()[1];
        assertTrue(Phone.waitUntil(() -> nag.current != null, 2000));
        // The nag shows its second screen, whose commands are 24 and 6; command 6 is on the right
        // soft key.
        assertSame(((Object[]) Game.get(nag, "screens"))[1], nag.current);
        assertArrayEquals(new int[] {24, 6}, (int[]) Game.get(nag.current, "commands"));
        game.soft(Phone.SOFT2, 6);
        assertTrue(Phone.waitUntil(phone::destroyed, 5000));
    }
}
