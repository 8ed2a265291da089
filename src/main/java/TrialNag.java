/*
 * Shows a trial reminder and may close the app. The constructor reads configured strings and, when
 * string 12 gives a nonzero play cap, adds one to a launch counter stored in record "pc". tick
 * builds three text screens on first use, shows the one picked by state, and acts on the command
 * the shown screen returns. Commands 1 and 5 give result 4 and reset everything; commands 24 and 6
 * destroy the midlet, and 24 first passes the link to Engine.checkLink. handleCommand changes
 * state between ticks. Without string 10 the whole class is off, and tick and getType return 2.
 */
import javax.microedition.lcdui.Image;

public final class TrialNag implements Runnable
{

    /**
     * Compared by identity with screens[state] to tell whether the shown screen still matches
     * state.
     */
    Actor         current;
    private Actor screens[];
    private String        link;
    /**
     * Screen index, 0 to 2; the constructor, handleCommand and tick each set it.
     */
    int           state;
    int           count;
    int           limit;
    boolean       done;
    boolean       enabled;
    boolean       exited;
    private int maxPlays;

    private boolean hasLink2;
    /**
     * Launch counter loaded from record "pc" and compared against maxPlays.
     */
    private int             hasLink;

    public TrialNag()
    {
        state = 0;
        link = GameScreen.getStringById(10);
        enabled = link != null;
        hasLink2 = !"nolink".equals(link);
        String text;
        if ((text = GameScreen.getStringById(11)) != null)
            limit = Integer.parseInt(text) * 1000;
        if ((text = GameScreen.getStringById(12)) != null)
        {
            maxPlays = Integer.parseInt(text);
            if (maxPlays != 0)
            {
                byte record[];
                // With no record the count starts at zero in a new one-byte buffer. With maxPlays
                // 3, the fourth launch reads 3, stores 4 and sets state 1.
                if ((record = GameScreen.readRecord("pc")) != null)
                    hasLink = record[0];
                else
                    record = new byte[1];
                hasLink++;
                record[0] = (byte)hasLink;
                GameScreen.saveRecord("pc", record);
                if (hasLink > maxPlays)
                    state = 1;
            }
        }
    }

    public final boolean handleCommand(int id)
    {
        if (!enabled)
            return false;
        if (id == 2)
        {
            GameScreen.requestExit();
            // Same test as the constructor, so the next screen matches whether the cap has been
            // passed.
            if (hasLink > maxPlays)
                state = 1;
            else
                state = 0;
            return true;
        }
        if (id == 4)
        {
            done = false;
            state = 2;
            return true;
        } else
        {
            return false;
        }
    }

    public final int tick(int ticks)
    {
        if (!enabled)
            return 2;
        if (exited)
            return 0;
        int result = 0;
        if (screens == null)
            buildScreens();
        // The key is polled only while the current screen matches state. Otherwise the else branch
        // switches to screens[state] and shows it, so a new state appears one tick later.
        if (current != null && current == screens[state])
        {
            int res[];
            if ((res = current.handleKey(ticks)) != null)
                if (res[1] == 1)
                {
                    done = true;
                    result = 4;
                } else
                if (res[1] == 24)
                {
                    Engine.checkLink(link);
                    exited = true;
                } else
                if (res[1] == 5)
                {
                    done = true;
                    result = 4;
                } else
                if (res[1] == 6)
                    exited = true;
        } else
        {
            current = screens[state];
            current.show();
        }
        if (result != 0)
        {
            // Clearing screens makes the next tick call buildScreens again, so the text uses the
            // current counter.
            state = 0;
            GameScreen.clearFocus();
            current = null;
            screens = null;
        }
        if (exited)
            try
            {
                // Any exception is ignored and result is still returned.
                Engine.midlet.destroyApp(false);
            }
            catch (Exception ignored) { }
        return result;
    }

    public final void run()
    {
    }

    public final void buildScreens()
    {
        String scoreText = GameScreen.readString(81);
        String introText;
        if (maxPlays > 0)
        {
            // Appends the plays left, counting this launch. With maxPlays 5 and counter 2 the
            // number shown is 4. The separator is a literal backslash followed by n.
            scoreText = (new StringBuffer()).append(scoreText).append("\\n").append(GameScreen.formatMessage(GameScreen.readString(82), new String[] {
                (new StringBuffer()).append("").append(maxPlays - hasLink + 1).toString()
            })).toString();
            if (hasLink > maxPlays)
                introText = GameScreen.readString(83);
            else
                introText = GameScreen.readString(84);
        } else
        {
            introText = GameScreen.readString(84);
        }
        String continueText;
        String finalText;
        if (hasLink2)
        {
            // Runs only when the link is not "nolink"; in that case screens 1 and 2 also get
            // command 24.
            GameScreen.cacheResource(24, 85, null, 0);
            continueText = (new StringBuffer()).append(introText).append("\\n").append(GameScreen.readString(86)).toString();
            finalText = GameScreen.readString(87);
        } else
        {
            finalText = GameScreen.readString(88);
            continueText = (new StringBuffer()).append(introText).append("\\n").append(finalText).toString();
        }
        screens = new Actor[3];
        String title = GameScreen.readString(89);
        screens[0] = new Actor();
        screens[0].addItemAt(1, 2, 0);
        screens[0].setTitle(title, (Image)null, 1);
        screens[0].addText(1, 1, scoreText, 0);
        screens[0].addCommand(1, 0);
        screens[0].setSize(GameScreen.screenWidth(), GameScreen.screenHeight());
        screens[1] = new Actor();
        screens[1].addItemAt(1, 2, 0);
        screens[1].setTitle(title, (Image)null, 1);
        screens[1].addText(1, 1, continueText, 0);
        if (hasLink2)
            screens[1].addCommand(24, 0);
        screens[1].addCommand(6, 1);
        screens[1].setSize(GameScreen.screenWidth(), GameScreen.screenHeight());
        screens[2] = new Actor();
        screens[2].addItemAt(1, 2, 0);
        screens[2].setTitle(title, (Image)null, 1);
        screens[2].addText(1, 1, finalText, 0);
        if (hasLink2)
            screens[2].addCommand(24, 0);
        // Past the cap, screen 2 offers 6, which exits. Otherwise it offers 5, which tick treats
        // like command 1.
        if (hasLink > maxPlays)
            screens[2].addCommand(6, 1);
        else
            screens[2].addCommand(5, 1);
        screens[2].setSize(GameScreen.screenWidth(), GameScreen.screenHeight());
    }

    public final String getUrl()
    {
        if (!enabled)
            return null;
        else
            return GameScreen.readString(52);
    }

    /**
     * Returns 2 when disabled, the same value tick returns in that case.
     */
    public final int getType()
    {
        if (enabled)
            return 4;
        else
            return 2;
    }

}
