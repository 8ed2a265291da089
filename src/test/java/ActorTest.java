import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ActorTest
{
    /**
     * Slots: 0 "Play" (event 10), 1 static text (event -1), 2 never filled, 3 "Options" (13), 4
     * the "Sound" choice (40).
     */
    static Actor list()
    {
        Actor list = new Actor();
        list.addItemAt(0, 5, 1);
        list.addText(0, 0, "Play", 10);
        list.addText(1, 1, "static", -1);
        list.addText(3, 0, "Options", 13);
        list.addChoice(4, "Sound", new String[] {"Off", "On"}, 40);
        return list;
    }

    /** Up and down move over the selectable items only, wrapping; an empty slot is never selected. */
    @Test
    public void selectionSkipsStaticAndEmptySlots()
    {
        Actor list = list();
        // Selecting the empty slot 2 ends on slot 3, the next selectable one.
        list.select(2);
        assertEquals(3, list.getSelectedIndex());
        list.handleKey('8', 0);
        assertEquals(4, list.getSelectedIndex());
        // Down from the last selectable slot wraps to slot 0, past the static slot 1.
        list.handleKey('8', 2);
        assertEquals(0, list.getSelectedIndex());
        // Up from slot 0 wraps back to slot 4.
        list.handleKey('2', 0);
        assertEquals(4, list.getSelectedIndex());
        list.handleKey('8', 1);
        assertEquals(4, list.getSelectedIndex());
    }

    /** On a list, fire and the SELECT soft key choose the item; other soft keys are commands; one event each. */
    @Test
    public void eventsOfListsAndTextScreens()
    {
        Actor list = list();
        list.select(0);
        // Fire only queues the event; handleKey(16) hands it out once, and the next read is null.
        list.handleKey('5', 0);
        assertArrayEquals(new int[] {1, 10}, list.handleKey(16));
        assertNull(list.handleKey(16));
        // The soft key with id 0 gives the same item event as fire; id 5 gives the command event
        // {0, 5}.
        list.handleKey(0, 3);
        assertArrayEquals(new int[] {1, 10}, list.handleKey(16));
        list.handleKey(5, 3);
        assertArrayEquals(new int[] {0, 5}, list.handleKey(16));

        // a choice: right changes it and reports its event; setToggle shows a value
        list.select(4);
        list.handleKey('6', 0);
        assertArrayEquals(new int[] {1, 40}, list.handleKey(16));
        assertEquals(1, ((int[]) get(list, "values"))[4]);
        list.setToggle(4, 0);
        assertEquals(0, ((int[]) get(list, "values"))[4]);

        // On a text screen fire gives no event; only the soft key does.
        Actor text = new Actor();
        text.addItemAt(1, 2, 0);
        text.addText(1, 1, "Thank you", 0);
        text.handleKey('5', 0);
        assertNull(text.handleKey(16));
        text.handleKey(0, 3);
        assertArrayEquals(new int[] {0, 0}, text.handleKey(16));
    }

    /**
     * Reflection failures become an AssertionError, so callers need no throws clause.
     */
    static Object get(Object owner, String name)
    {
        try
        {
            return Game.get(owner, name);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
