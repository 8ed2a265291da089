import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: runs the game's main loop on its own thread and hands it the
 * phone's events. The game is the subclass; GameScreen is its canvas.
 */
public abstract class Engine extends MIDlet implements Runnable
{
    /** The running game. */
    public static Engine midlet;
    /** Set around slow work (resource and record reads): that time is not counted as frame time. */
    public static boolean busy;
    public static boolean recordBusy;
    public static boolean needsRepaint;

    private Thread loop;
    private volatile boolean exiting;
    private boolean ownExit;
    private volatile boolean resumed;
    private long lastTime;

    protected Engine()
    {
        midlet = this;
        GameScreen.attachMidlet(this);
    }

    /** One frame of the game; delta is the time since the last frame in ms. */
    public abstract void update(int delta);

    public abstract void paint(Graphics g);

    /** A key event: type 0 pressed, 1 released, 2 repeated, 3 soft key (key is the command id). */
    public abstract void onKey(int key, int type);

    /** An application event: 1 after an interruption, 5 redraw. */
    public abstract void onEvent(int event);

    public abstract String[][] getMenuItems();

    public abstract String formatNumber(int value);

    public abstract void start(int language);

    public final void handleKey(int key, int type)
    {
        onKey(key, type);
    }

    protected void startApp()
    {
        if (loop == null)
        {
            GameScreen.showGameCanvas(true);
            loop = new Thread(this);
            loop.start();
        }
        else
        {
            // The loop thread delivers the resume as onEvent(1), so the game sees it on its own
            // thread.
            resumed = true;
        }
    }

    protected void pauseApp()
    {
        GameScreen.flushKeys(0);
        GameScreen.releasePlayer();
    }

    /** Ends the main loop; when the game itself ends the MIDlet, the loop then tells the phone. */
    protected void destroyApp(boolean unconditional)
    {
        // Only a call on the loop thread, such as exit() from update, marks the exit as the
        // game's; the loop then calls notifyDestroyed itself. A call from the phone only stops the
        // loop.
        ownExit |= Thread.currentThread() == loop;
        exiting = true;
        GameScreen.releasePlayer();
    }

    public final void exit()
    {
        destroyApp(true);
    }

    /** Asks the phone to open a link; false when it refused. */
    public static boolean checkLink(String url)
    {
        try
        {
            // platformRequest throws when it cannot handle the link, and any exception gives
            // false.
            midlet.platformRequest(url);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** out[0] = the PNG resource resourceId. */
    public static void storeImage(Image[] out, int resourceId)
    {
        out[0] = GameScreen.loadImage(resourceId);
    }

    public static void storeImage(Image[] out, Image image)
    {
        out[0] = image;
    }

    /** Loading is over: its time is not counted as frame time. */
    protected final void onLoaded()
    {
        busy = true;
    }

    public final void run()
    {
        GameScreen.loadGameData();
        lastTime = System.currentTimeMillis();
        while (!exiting)
        {
            if (resumed)
            {
                resumed = false;
                onEvent(1);
            }
            GameScreen.dispatchKeys();
            long now = System.currentTimeMillis();
            update((int) (now - lastTime));
            lastTime = now;
            // An exit() during update ends the frame without drawing.
            if (exiting)
                break;
            GameScreen.refreshScreen();
            // After slow work this frame, the next delta starts after that work instead of
            // including it.
            if (busy || recordBusy)
            {
                busy = false;
                recordBusy = false;
                lastTime = System.currentTimeMillis();
            }
            long spent = System.currentTimeMillis() - now;
            try
            {
                // This aims at 40 ms frames: 10 ms of work sleeps 30. At 35 ms or more, it still
                // sleeps 5.
                Thread.sleep(spent < 35 ? 40 - spent : 5);
            }
            catch (InterruptedException e)
            {
            }
        }
        if (ownExit)
            notifyDestroyed();
    }
}
