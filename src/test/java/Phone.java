import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A headless MicroEmulator phone in the test JVM, set up as org.microemu.app.Headless does, with
 * hooks. The MIDlet is loaded from the test class path: tests share its classes and statics.
 * Record stores are in memory, one set per Phone.
 */
public class Phone
{
    /** Key codes of MicroEmulator's default device; digits are '0'..'9' (no game action on 2, 4, 5, 6, 8). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -21, SOFT2 = -22;

    /**
     * JAD attributes; keys not here fall back to the emulator's own properties.
     */
    private final Map<String, String> props = new HashMap<String, String>();
    private final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private final String midletClass;
    private final Common common;
    private volatile boolean destroyed;
    private volatile String lastUrl;
    private Displayable hidden;
    /** The running MIDlet (a new instance after restart()). */
    public MIDlet midlet;

    /** Starts the MIDlet class with these JAD attributes ({name, value} pairs) and empty record stores. */
    public static Phone start(String midletClass, String[][] jad) throws Exception { return new Phone(midletClass, jad, new Object[0][]); }

    /** Starts it with these record stores already there: {name, byte[] record 1}. */
    public static Phone start(String midletClass, String[][] jad, Object[][] stores) throws Exception
    {
        return new Phone(midletClass, jad, stores);
    }

    private Phone(String midletClass, String[][] jad, Object[][] stores) throws Exception
    {
        this.midletClass = midletClass;
        for (String[] a : jad)
            props.put(a[0], a[1]);
        EmulatorContext context = new EmulatorContext()
        {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources come through the MIDlet's class, that is from the test class path.
            public InputStream getResourceAsStream(String name) { return midlet.getClass().getResourceAsStream(name); }
            // MIDP: false means the MIDlet need not exit for the request; the URL is only
            // recorded.
            public boolean platformRequest(String url) { lastUrl = url; return false; }
        };
        common = new Common(context)
        {
            public String getAppProperty(String key)
            {
                String value = props.get(key);
                return value != null ? value : super.getAppProperty(key);
            }

            public void notifyDestroyed(MIDletContext c)
            {
                destroyed = true;
                super.notifyDestroyed(c); // ends the MIDlet's display and starts the (unseen) launcher
            }
        };
        // A new in-memory manager per Phone, so each Phone starts with its own empty stores.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        common.setRecordStoreManager(records);
        // The first record added to a new store gets id 1, which the tests read back with
        // getRecord(1).
        for (Object[] store : stores)
            records.openRecordStore((String) store[0], true).addRecord((byte[]) store[1], 0, ((byte[]) store[1]).length);
        // --device: a new device each time, else the device of an earlier Phone (and its screen) stays
        List<String> args = Arrays.asList("--device", "org/microemu/device/default/device.xml", "--usesystemclassloader", midletClass);
        // --usesystemclassloader loads the MIDlet from the test class path, which is why tests
        // share its statics.
        common.initParams(new ArrayList<String>(args), null, J2SEDevice.class);
        restart();
    }

    /** Starts a new instance of the MIDlet (startApp), keeping the record stores; stop() it first. */
    public void restart()
    {
        destroyed = false;
        // The class name check catches a start that failed and left the launcher or nothing as the
        // MIDlet.
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass))
            throw new IllegalStateException(midletClass + " did not start (see the log)");
    }

    /** Ends the MIDlet as the phone does (destroyApp(true)), unless it has ended. */
    public void stop() throws Exception { if (access() != null) access().destroyApp(true); }

    /** True once the MIDlet has called notifyDestroyed(). */
    public boolean destroyed() { return destroyed; }

    /** The last URL the MIDlet passed to platformRequest (which answers false), or null. */
    public String lastUrl() { return lastUrl; }

    /** Presses and releases a key; returns when the canvas has had both. */
    public void key(int code) { hold(code); release(code); }

    /** Presses a key (keyPressed); returns when the canvas has had it. */
    public void hold(int code) { send(code, true); }

    /** Releases a key (keyReleased); returns when the canvas has had it. */
    public void release(int code) { send(code, false); }

    /** Another screen comes up (an incoming call): the canvas gets hideNotify(). */
    public void hide() { hidden = current(); show(new Form("Call")); }

    /** The screen hidden by hide() comes back: it gets showNotify(). */
    public void show() { show(hidden); }

    /** The current screen, or null once the MIDlet has ended. */
    public Displayable current() { return access() == null ? null : access().getDisplayAccess().getCurrent(); }

    /** The last frame painted (176 x 220), or null before the first. */
    public BufferedImage screen()
    {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    /** The media players created and not closed; getState() is Player.STARTED while one plays. */
    @SuppressWarnings("unchecked")
    public static List<Player> players() throws Exception
    {
        Field f = MIDletBridge.class.getDeclaredField("players");
        f.setAccessible(true);
        // Copied, so callers iterate without racing changes made by the emulator's threads.
        return new ArrayList<Player>((List<Player>) f.get(null));
    }

    /** Polls the condition every 10 ms until it holds (true) or ms have passed (false). */
    public static boolean waitUntil(BooleanSupplier condition, long ms) throws InterruptedException
    {
        // The condition is checked before any sleep, so one already true returns at once; a false
        // result can come up to one poll after ms.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                return false;
        return true;
    }

    private void show(Displayable d)
    {
        access().getDisplayAccess().setCurrent(d);
        sync(access().getDisplayAccess().getDisplay());
    }

    /** Queues a key event on the event thread, then waits until it is handled (or the MIDlet ended). */
    private void send(int code, boolean press)
    {
        MIDletAccess a = access();
        DisplayAccess d = a == null ? null : a.getDisplayAccess();
        // Keys sent after the MIDlet has ended are ignored.
        if (d == null)
            return;
        if (press) d.keyPressed(code); else d.keyReleased(code);
        sync(d.getDisplay());
    }

    private void sync(Display display)
    {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch counts down only once
        // they are handled.
        display.callSerially(done::countDown);
        try
        {
            // At most 500 waits of 10 ms, about 5 s, and none once the MIDlet has ended.
            for (int i = 0; i < 500 && access() != null && !done.await(10, TimeUnit.MILLISECONDS); i++)
                ;
        }
        catch (InterruptedException e)
        {
            // Keeps the interrupt for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private MIDletAccess access()
    {
        // No context once the MIDlet has ended; callers take null as "ended".
        MIDletContext c = MIDletBridge.getMIDletContext(midlet);
        return c == null ? null : c.getMIDletAccess();
    }
}
