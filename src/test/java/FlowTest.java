import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class FlowTest
{
    /**
     * The runner: -1 and codes without a route change nothing, a code during a switch is dropped,
     * routes come from the flow data's pairs, back (-3) from its back list, and a menu keeps its
     * selection when it comes back.
     */
    @Test
    public void dispatchFollowsTheFlowData() throws Exception
    {
        Game game = new Game();
        game.toMainMenu();
        // s[1] is the pending target state, -1 when no switch is running.
        int[] s = (int[]) game.flow()[14];
        game.choose(9);
        game.await(22);
        game.soft(Phone.SOFT2, 5);
        game.await(0);
        // Leaving the high scores brings back the main menu with slot 9 still selected.
        assertEquals(9, game.menu().getSelectedIndex());

        dispatch(game, -1);
        dispatch(game, 99);
        assertEquals(-1, s[1]);
        // 16 starts the switch to state 4; 22, sent during it, is dropped, so s[1] stays 4.
        dispatch(game, 16);
        dispatch(game, 22);
        assertEquals(4, s[1]);
        game.await(4);
        dispatch(game, -3);
        game.await(0);
        assertEquals(4, ((int[]) game.session()[9])[3]);
        // The menu of state 4 stays kept in flow()[5] after going back.
        assertTrue(((Actor[]) game.flow()[5])[4] != null);
    }

    static void dispatch(Game game, int code) throws Exception
    {
        // dispatchAction is private and static: made accessible and invoked with a null receiver.
        Method dispatch = GameScreen.class.getDeclaredMethod("dispatchAction", Object[].class, int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(null, game.flow(), code);
    }
}
