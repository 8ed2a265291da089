import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/** DCDash running in a Phone, and the state of its flow (GameScreen's runner data, DCDash.items). */
class Game
{
    final Phone phone;

    /** Starts the game with these JAD attributes ({name, value}). */
    Game(String[]... jad) throws Exception
    {
        this(Phone.start("DCDash", jad));
    }

    Game(Phone phone)
    {
        this.phone = phone;
    }

    static Object get(Object owner, String name) throws Exception
    {
        // A Class as owner reads a static field (null receiver); getDeclaredField sees only fields
        // declared in that class itself.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /** The flow data (null while loading). */
    Object[] flow() throws Exception
    {
        return (Object[]) get(phone.midlet, "items");
    }

    /** The session: GameScreen.initState's Object[13]. */
    Object[] session() throws Exception
    {
        return (Object[]) flow()[16];
    }

    /** The run: the session's Object[12]. */
    Object[] run() throws Exception
    {
        return (Object[]) session()[5];
    }

    /** The current state once a switch is over, else -1. */
    int state() throws Exception
    {
        int[] s = flow() == null ? null : (int[]) flow()[14];
        // -1 while a switch is pending (s[1]) or s[13] is not 0, so await() succeeds only once the
        // switch is over.
        return s == null || s[1] != -1 || s[13] != 0 ? -1 : s[0];
    }

    /** The menu of the current state. */
    Actor menu() throws Exception
    {
        return (Actor) flow()[18];
    }

    int selected()
    {
        // -1 while the menu cannot be read, so the wait in choose() keeps polling.
        try
        {
            return menu().getSelectedIndex();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    void await(int state) throws Exception
    {
        // Generous limit: loading and switches run on the MIDlet's own threads.
        assertTrue("state " + state, Phone.waitUntil(() -> is(state), 40000));
    }

    boolean is(int state)
    {
        try
        {
            return state() == state;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** Presses the left (SOFT1) or right (SOFT2) soft key once it shows the command id. */
    void soft(int key, int id) throws Exception
    {
        String side = key == Phone.SOFT1 ? "focusedItem" : "rightItem";
        // The soft key's command id is a GameScreen static; pressing before it shows the id would
        // press the previous screen's command.
        assertTrue("soft key " + id, Phone.waitUntil(() -> RunTest.count(side) == id, 5000));
        phone.key(key);
    }

    void keys(int... codes)
    {
        for (int code : codes)
            phone.key(code);
    }

    /** Moves the selection of the current menu to this slot and chooses it. */
    void choose(int slot) throws Exception
    {
        // At most 20 DOWN presses; if the slot is never reached, FIRE still chooses whatever is
        // selected.
        for (int i = 0; i < 20 && menu().getSelectedIndex() != slot; i++)
        {
            int before = menu().getSelectedIndex();
            phone.key(Phone.DOWN);
            Phone.waitUntil(() -> selected() != before, 2000);
        }
        phone.key(Phone.FIRE);
    }

    /** From the main menu into a run, past its start message (5 closes it once it is open). */
    void play() throws Exception
    {
        choose(2);
        await(28);
        // Phase 2 is the open message; a 5 pressed before that does not close it.
        assertTrue(Phone.waitUntil(() -> dialog() != null && Sprite2.getPhase(dialog()) == 2, 3000));
        phone.key('5');
    }

    /** The message shown over the run, or null. */
    static Object[] dialog()
    {
        try
        {
            return (Object[]) get(GameScreen.class, "activeDialog");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** From the start to the main menu when the language is known: splash, text, no language list. */
    void toMainMenuInTheKnownLanguage() throws Exception
    {
        await(20);
        phone.key('5');
        await(21);
        phone.key('5');
        await(0);
    }

    /** From the start to the main menu: splash, language list (the first one), text. */
    void toMainMenu() throws Exception
    {
        await(20);
        phone.key('5');
        // The wait's result is not checked: await(21) below fails if neither state came.
        Phone.waitUntil(() -> is(8) || is(21), 20000);
        if (is(8))
            phone.key(Phone.FIRE);
        await(21);
        phone.key('5');
        await(0);
    }
}
