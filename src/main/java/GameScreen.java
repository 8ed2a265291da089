import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Only one instance exists: attachMidlet creates it and keeps it in gameCanvas. Every other member
 * is static and reaches the canvas through that field, so the class acts as a global service for
 * input, drawing, sound, resources and storage.
 */
public final class GameScreen extends GameCanvas implements PlayerListener {
    /**
     * Receives key events from dispatchKeys and flushKeys, draws first in paint, and is paused by
     * hideNotify and resumed by showNotify; set by attachMidlet.
     */
    private static Engine app;
    /**
     * Set by showGameCanvas, so the showNotify caused by making the canvas current only clears it
     * instead of calling startApp on the engine.
     */
    private static boolean gameActive;
    /**
     * Item id shown at the left soft key, or -1 for none; the three fields below cache its text,
     * image and type value from the item cache, so paint needs no lookups.
     */
    private static int focusedItem;
    private static String focusedText;
    private static Image focusedImage;
    private static int focusedValue;
    /**
     * The same as the left-side fields, for the item shown at the right soft key; -1 means the
     * right label is empty.
     */
    private static int rightItem;
    private static String rightText;
    private static Image rightImage;
    private static int rightValue;
    /**
     * Item cache filled by cacheResource. Each item id is stored under four keys that differ only
     * in the top byte: 0 for its text index, 0x1000000 for its text, 0x2000000 for its image and
     * 0x3000000 for its type value.
     */
    private static Hashtable cache;
    /**
     * Font of the soft-key labels; its height plus six pixels of padding sets the initial
     * bottomMargin.
     */
    private static Font font;
    /**
     * True only while refreshScreen runs, so paint draws nothing for repaints the system requests
     * on its own.
     */
    private static boolean paused;
    private static GameScreen gameCanvas;
    /**
     * Optional bitmap font for the soft-key labels; when it is null, paint uses the system font
     * with a black outline.
     */
    private static Object[] softKeyFont;
    /**
     * Keys currently held down, oldest first. heldKeyCount is the index of the last one and -1
     * when the list is empty; the array grows by one slot when a sixth key is held.
     */
    private static int[] gameKeyBuffer;
    private static int heldKeyCount;
    /**
     * Queue of presses since the last dispatchKeys, at most five; keyPressCount is the index of
     * the last one and -1 when the queue is empty. The release and repeat queues below follow the
     * same rule.
     */
    private static int[] pressedKeys;
    private static int keyPressCount;
    private static int[] releasedKeys;
    private static int keyReleaseCount;
    private static int[] repeatedKeys;
    private static int keyRepeatCount;
    /**
     * Set by the key callbacks and cleared by dispatchKeys, so a queue is only walked when it has
     * entries.
     */
    private static boolean hasPressedKeys;
    private static boolean hasReleasedKeys;
    private static boolean hasRepeatedKeys;
    /**
     * Height in pixels kept free at the bottom of the screen for the soft-key labels; menus of
     * kinds 4 and 5 are centred in the area above it.
     */
    private static int bottomMargin;
    /**
     * createSound only uses the first entry, so every sound resource is played as MIDI.
     */
    private static final String[] mimeTypes;
    /**
     * The single sound player in use; playSound and releasePlayer close it before it is replaced.
     */
    private static Player currentPlayer;
    /**
     * Resource id of the sound in currentPlayer, or -1. setMusicPlaying uses it with
     * currentLoopCount to create the player again after closing it.
     */
    private static int actionDelay;
    /**
     * 0 while music is off and 3 while it is on; playSound does nothing at 0.
     */
    private static int musicState;
    private static int currentLoopCount;
    /**
     * Name of the resource file whose bytes are in gameData, or null after a failed load;
     * loadResourceFile skips reading when it is asked for the same name again.
     */
    private static String loadedName;
    /**
     * The single buffer for the last loaded resource file. extractSegment, readResourceSegment and
     * readString all read from it, so loading another file replaces what they see.
     */
    private static byte[] gameData;
    private static int languageIndex;
    private static String[] languageCodes;
    /**
     * For each language: [0] is its name in the language list, and [1] is the label that state 8
     * puts on item 0 while that language is highlighted.
     */
    private static String[][] languageLabels;
    /**
     * Twenty-five configuration strings; getStringById(n) reads entry n - 1.
     */
    private static String[] stringTable;
    /**
     * Character table of the current language; each encoded text byte is an index into it. Setting
     * it to null makes readString load it again.
     */
    private static char[] charBuffer;
    private static String resourcePrefix;
    /**
     * Set when a state switch finishes; the next processCommand call picks the new state's music
     * and clears the flag.
     */
    private static boolean loadingFlag;
    /**
     * Key codes that state 0 compares with the most recent key presses; a match turns off high
     * score saving.
     */
    private static int[] keySequence;
    private static Object[] extraData;
    public static Object[] primaryObjects;
    public static Object[] secondaryObjects;
    public static Object[] tertiaryObjects;
    private static boolean pendingReset;
    public static int currentScreen;
    public static boolean needsRedraw;
    public static boolean exitRequested;
    public static boolean inMenu;
    private static int comboCount;
    private static boolean firstRun;
    private static Hashtable resourceCache;
    private static int[][] resourceIds;
    private static int timer;
    /**
     * Lives left in the current run. A life's score slot is 3 - lives, so this must stay between 1
     * and 3 while scores are added.
     */
    public static int lives;
    private static int cursorX;
    private static int scrollY;
    /**
     * Copied into lives by dispatchAction when a new run starts.
     */
    public static int startLives;
    /**
     * Bottom edge of the lowest solid piece above the player, recomputed on each run update; -2 *
     * screenHeight when there is none.
     */
    public static int ceilingY;
    public static int score;
    /**
     * Set when an enemy segment of type 6 or 7 overlaps the player; while it is set and caught is
     * not, the player is not updated.
     */
    public static boolean blockedByEnemy;
    public static boolean caught;
    /**
     * When set, the next run update takes a life and resets blockedByEnemy and caught.
     */
    public static boolean lifeLost;
    private static int offsetX;
    private static int offsetY;
    private static boolean overlayVisible;
    private static Object[] overlayText;
    private static int overlayX;
    private static int overlayY;
    private static String[][] textPages;
    private static int[][][] currentCombos;
    private static int[] comboProgress;
    private static int[] activeCombos = new int[0];
	private static boolean exitPending;
	/**
	 * Created on first use by getSettings and stored in session slot 1 by initState.
	 */
	private static TrialNag dialog;
	private static AudioPlayer drawContext;
	/**
	 * Font object that initState builds from the system font; handleState gives it to the menus of
	 * states 7 and 8.
	 */
	private static Object[] emptyArgs;
	/**
	 * Fonts passed in by initState. bufferA draws the text screens and wrapped lines; bufferC is
	 * the fallback font of session slot 2 and the font of buildMenu's item.
	 */
	public static Object[] bufferA;
	public static Object[] bufferB;
	public static Object[] bufferC;
	/**
	 * High scores as [category][rank][field]. Ranks 0 to 4 are stored and shown; rank 5 only
	 * receives the row pushed out when a new score is inserted.
	 */
	private static int[][][] highScores;
	/**
	 * Score menu values: [0] category count, [1] fields per entry, [2] selected category, [3]
	 * current page (0 category list, 1 scores, -7 closed), [4] place of the last run's score or
	 * -1.
	 */
	private static int[] gridSizes;
    private static String lastMessage;
    /**
     * The player character of the run, created at level step 4 and placed on the first segment's
     * ground.
     */
    public static Config controls;
    /**
     * Screen size captured when a level is prepared; the run's collision and camera code use these
     * instead of the live canvas size.
     */
    private static int screenWidth;
    public static int screenHeight;
    /**
     * Top of the highest solid piece below the player, or screenHeight plus the player height when
     * there is none; recomputed on each run update.
     */
    public static int floorY;
    /**
     * stats[0] of the last visible segment seen while scrolling; compared with the next spawn
     * index when a segment is recycled.
     */
    private static int lastObjectId;
    private static int distance;
    /**
     * While true, the HUD shows the bonus score and best count. Pickups set it, and it is cleared
     * once run slot 11 passes 1000.
     */
    private static boolean bonusActive;
    /**
     * Message shown over the run; while it is non-null the world does not scroll and only the
     * message is updated.
     */
    private static Object[] activeDialog;
    private static int bonusTimerA;
    private static int bonusTimerB;
    /**
     * Batch size for loading animations: cacheAnimation loads at most this many ids of a group per
     * loading step.
     */
    public static final int MAX_ANIMATIONS_TO_LOAD = 300;
	private static int status;
	private static String text;
	private static Hashtable table;
	private static Object[] objects;
	private static int counter;
	private static int[] values;
	private static int step;
	private static int[] buffer;
	/**
	 * When true, saveHighScores builds the data but leaves the record store alone.
	 */
	private static boolean saveDisabled;
	public static boolean active;
	private static Sprite2 bestLabel;
	/**
	 * When non-null, leaveGame puts it into phase 2 instead of setting the soft key, once the
	 * message timer has reached 300.
	 */
	private static Object[] savedState;
	/**
	 * Pickup counts of the run: type 4 adds to sideEventCount, and types 3, 11 and 12 add to
	 * mainEventCount. The larger of the two multiplies pickup scores.
	 */
	private static int sideEventCount;
	private static int mainEventCount;
	/**
	 * Digit sprite: reset(d) selects the frame for digit d before painting.
	 */
	private static Sprite2 digitFont;
	/**
	 * Menu items from the engine; [i][0] is the title of high score category i.
	 */
	private static String[][] dialogText;
	/**
	 * Shared empty list given to script value lists that hold no values.
	 */
	private static int[] emptyInts = new int[0];
    private static String fallbackText;
    private static int[] gameKeyTime;
    private static int stepCounter;
    private static String           labelText;

    private static int[]            itemOrder;
    private static Object[]         stateCache;
    // the flow runner: the loaded module and animation group, the time of a demo run
    private static int              loadedModule = -1;
    private static int              loadedGroup = -1;
    /**
     * Time gathered in the current run and compared with the TrialNag limit; reset when a new run
     * starts.
     */
    private static int              runTime;

    static {
        // Defaults for the run flags; lives themselves are set from startLives when a run starts.
        cursorX = 0;
        scrollY = 0;
        startLives = 3;
        blockedByEnemy = false;
        caught = false;
        lifeLost = false;
        overlayVisible = false;
        // Maps an animation resource id to its loaded Sprite2. cacheAnimation fills it and
        // releaseAnimations empties one group; each row of resourceIds below is one group, and its
        // -1 entries are skipped.
        resourceCache = new Hashtable();
        // Resource ids pack the file number in the high 16 bits and the entry index in the low 16 bits.
        resourceIds = new int[][]{{-1, 327682}, {-1, -1, -1},
                {262168, -1, -1, -1, 327680, -1, -1, -1, -1, 262164, -1, -1, 262169, -1, -1, 262167, 262166, 262165, -1,
                327681, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 327684, -1, -1, -1, -1, -1, 327683,
                327688, 327685, 327687, 327686},
                {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 327683, 327682}};
        keySequence = new int[]{51, 50, 55, 52};
        currentScreen = 0;
        needsRedraw = false;
        exitRequested = false;
        inMenu = false;
        comboCount = 0;
        firstRun = false;
        hasPressedKeys = false;
        hasReleasedKeys = false;
        hasRepeatedKeys = false;
        mimeTypes = new String[]{"audio/midi", "audio/wav", "audio/amr", "audio/mpeg"};
        // Prefix put before every packaged resource name. It is empty, so names resolve against
        // the class's default package, the root of the archive.
        resourcePrefix = "";
    }

    /**
     * Created once by attachMidlet. Passing false keeps key events flowing to keyPressed,
     * keyReleased and keyRepeated, which fill the queues that dispatchKeys reads.
     */
    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        gameKeyBuffer = new int[5];
        pressedKeys = new int[5];
        releasedKeys = new int[5];
        repeatedKeys = new int[5];
        // -1 marks each list as empty; the callbacks pre-increment the count before storing.
        heldKeyCount = -1;
        keyPressCount = -1;
        keyReleaseCount = -1;
        keyRepeatCount = -1;
    }

    /**
     * Must run after attachMidlet, since resources are looked up through gameCanvas. Fills
     * stringTable from the packaged file p and the DCHOC-<n> application properties, then counts
     * the languages from l0 upward until a file l<n>_0 is missing. Picks the language whose code
     * equals configuration string 7, then creates the item cache and the soft-key font.
     */
    public static void loadGameData() {
        Engine.busy = true;
        stringTable = new String[25];
        if ("null" != null && !"null".equals("null")) {
            resourcePrefix = "null";
        }

        try {
            InputStream input = gameCanvas.getClass().getResourceAsStream(resourcePrefix + "p");
            if (input != null) {
                DataInputStream stream = new DataInputStream(input);

                try {
                    while(true) {
                        // Records are a one-byte id from 1 to 25 followed by a UTF string, and the
                        // loop ends at EOFException. An id outside that range throws an exception
                        // that the outer catch absorbs, so the remaining records are not read.
                        int index = stream.readByte();
                        stringTable[index - 1] = stream.readUTF();
                    }
                } catch (EOFException eof) {
                    stream.close();
                }
            }
        } catch (Exception e) {
        }

        // Application properties override the packaged strings.
        for(int i = 1; i <= 25; ++i) {
            String property;
            if ((property = Engine.midlet.getAppProperty("DCHOC-" + i)) != null) {
                stringTable[i - 1] = property;
            }
        }

        // Reads texts 1, 2 and 4 of each language, which are entries 1, 2 and 4 of its file
        // l<n>_0: name, code and label. The loop continues while l<count>_0 exists, so with l0_0
        // and l1_0 present and l2_0 missing, count ends at 2.
        int count = 0;
        Vector entries = new Vector();

        do {
            setLanguage(count);
            entries.addElement(readString(1));
            entries.addElement(readString(2));
            entries.addElement(readString(4));
            ++count;
        } while(loadResourceFile("l" + count + "_" + 0));

        languageLabels = new String[count][2];
        languageCodes = new String[count];
        int position = 0;
        int selected = 0;

        // Entries come back three per language, in the order they were added. A language whose
        // code matches configuration string 7 becomes the selection, the last match winning;
        // language 0 is used when none matches.
        for (int i = 0; i < count; ++i) {
            languageLabels[i][0] = (String)entries.elementAt(position++);
            languageCodes[i] = (String)entries.elementAt(position++);
            if (languageCodes[i].equals(stringTable[6])) {
                selected = i;
            }

            languageLabels[i][1] = (String)entries.elementAt(position++);
        }

        // setLanguage clears the character table, so the first readString afterwards loads the
        // chosen language's table.
        setLanguage(selected);
        cache = new Hashtable();
        focusedItem = -1;
        rightItem = -1;
        // Font.getFont(32, 1, 8) is the monospace, bold, small system font; the margin adds 2 + 2
        // + 2 pixels to its height. setSoftKeyFont may raise it later.
        bottomMargin = 2 + 2 + 2 + (font = Font.getFont(32, 1, 8)).getHeight();
    }

    /**
     * Replaces the current sound with soundId looped loopCount times, unless music is off or the
     * id is -1. The id and loop count are kept so setMusicPlaying can recreate the player; a
     * loopCount of -1 loops without end, as the Player interface defines.
     */
    private static void playSound(int soundId, int loopCount) {
        if (musicState != 0 && soundId != -1) {
            closePlayer(null);
            releasePlayer();
            currentLoopCount = loopCount;
            currentPlayer = createPlayer(soundId, loopCount);
            actionDelay = soundId;
        }

    }

    /**
     * Stops the current player without closing it, so it can be started again; errors are ignored.
     */
    public static void stopSound() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Builds and starts a player for soundId at volume 50 out of 100. If createSound fails it
     * returns null, and the call on it throws inside the try, so the result is null; a player that
     * fails at a later step is still returned.
     */
    private static Player createPlayer(int soundId, int loopCount) {
        Player player = null;

        try {
            if ((player = createSound(soundId)).getState() != Player.PREFETCHED) {
                player.prefetch();
            }

            player.setLoopCount(loopCount);
            VolumeControl volume;
            if ((volume = (VolumeControl)player.getControl("VolumeControl")) != null) {
                volume.setLevel(50);
            }

            player.start();
        } catch (Exception e) {
        }

        return player;
    }

    /**
     * Passes null to closePlayer, which returns without touching any player.
     */
    public static void clearPlayer() {
        closePlayer(null);
    }

    /**
     * Closes the current player and forgets its id, so setMusicPlaying has nothing to restart.
     */
    public static void releasePlayer() {
        closePlayer(currentPlayer);
        actionDelay = -1;
        currentPlayer = null;
    }

    /**
     * Stores what a DataReader holds under the record store name. A reader over a byte range gives
     * a copy of that range, or the whole buffer uncopied when the range covers all of it; a
     * writing reader gives the bytes of its output stream. A null reader only deletes the store.
     */
    private static void saveSegment(String name, DataReader reader, int unused)
    {
        byte[] data = null;
        if (reader != null)
        {
            if (reader.direct)
            {
                if (reader.offset == 0 && reader.length == reader.buffer.length)
                {
                    data = reader.buffer;
                }
                else
                {
                    byte[] copy = new byte[reader.length];
                    System.arraycopy(reader.buffer, reader.offset, copy, 0, reader.length);
                    data = copy;
                }
            }
            else
            {
                data = reader.output.toByteArray();
            }
        }

        saveRecord(name, data);
    }

    /**
     * Replaces the store name with one holding data as its only record, which readRecord finds as
     * record 1 of the new store. The old store is deleted first, and with null data it stays
     * deleted; errors are ignored.
     */
    public static void saveRecord(String name, byte[] data) {
        Engine.busy = true;

        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }

        if (data != null) {
            try {
                RecordStore store;
                (store = RecordStore.openRecordStore(name, true)).addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Reads a big-endian int at position in gameData; the bytes 00 00 01 02 give 258.
     */
    private static int readIntAt(int position) {
        return (gameData[position] & 255) << 24 | (gameData[position + 1] & 255) << 16 | (gameData[position + 2] & 255) << 8 | gameData[position + 3] & 255;
    }

    public static byte[] readResourceBytes(int resourceId) {
        byte[] bytes = null;
        if (resourceId != -1) {
            int fileNumber = resourceId >>> 16;
            int entryIndex = resourceId & '\uffff';
            String fileName = "r" + fileNumber;
            loadResourceFile(fileName);
            bytes = extractSegment(entryIndex);
        }

        return bytes;
    }

    /**
     * Like readResourceBytes, but wraps the entry in a DataReader over gameData instead of copying
     * it.
     */
    public static DataReader readResourceSegment(int resourceId) {
        DataReader reader = null;
        if (resourceId != -1) {
            int fileNumber = resourceId >>> 16;
            int entryIndex = resourceId & '\uffff';
            String fileName = "r" + fileNumber;
            loadResourceFile(fileName);
            int size = gameData.length;
            // After the first four bytes come the entry count at offset 4 and a table of one
            // absolute offset per entry at offset 8. With 3 entries at offsets 20, 50 and 90 in a
            // 120-byte file, entry 1 spans 50 to 90 (40 bytes) and entry 2 runs to the end (30
            // bytes).
            int entryCount = readIntAt(4);
            int start = readIntAt(8 + entryIndex * 4);
            // The last entry runs to the end of the file; others end where the next begins.
            if (entryIndex == entryCount - 1) {
                size -= start;
            } else {
                size = readIntAt(8 + entryIndex * 4 + 4) - start;
            }

            reader = DataReader.create(gameData, start, size);
        }

        return reader;
    }

    /**
     * Loads the packaged file name into gameData unless it is already there, and returns whether
     * it is available. The first four bytes of the file give its total length, including those
     * four bytes.
     */
    private static boolean loadResourceFile(String name) {
        boolean loaded = false;
        if (name.equals(loadedName)) {
            loaded = true;
        } else {
            Engine.busy = true;
            loadedName = null;
            gameData = null;

            try {
                // Only the length header is read into this 4-byte array.
                gameData = new byte[4];
                InputStream input;
                if ((input = gameCanvas.getClass().getResourceAsStream(resourcePrefix + name)) != null) {
                    int total = 0;
                    int read = 0;
                    input.read(gameData, 0, 4);
                    total = readIntAt(0);
                    read = 4;

                    // The new array has the full file length and reading starts at 4. Bytes 0 to 3
                    // stay zero and every other byte sits at its file offset, which lets the
                    // offset table index gameData directly. The loop repeats until input.read has
                    // filled the rest.
                    for(gameData = new byte[total]; read < total; read += input.read(gameData, read, total - read)) {
                    }

                    input.close();
                    // The name is recorded only after a complete read, so a failure leaves
                    // loadedName null and the next call tries again.
                    loadedName = name;
                    loaded = true;
                }
            } catch (Exception e) {
            }
        }

        return loaded;
    }

    public static String readString(int textId) {
        String result = null;
        if (textId == -1) {
            return null;
        } else if (textId == -2) {
            return "";
        } else {
            try {
                DataInputStream header;
                String fileName;
                // The character table is entry 0 of file l<language>_0: two bytes that are
                // skipped, then a UTF string whose characters form the table. It is loaded once
                // per language.
                if (charBuffer == null) {
                    byte firstIndex = 0;
                    byte firstFile = 0;
                    fileName = "l" + languageIndex + "_" + firstFile;
                    loadResourceFile(fileName);
                    byte[] headerBytes = extractSegment(firstIndex);
                    (header = new DataInputStream(new ByteArrayInputStream(headerBytes))).readByte();
                    header.readByte();
                    String characters = header.readUTF();
                    header.close();
                    charBuffer = characters.toCharArray();
                }

                // Loading the text's file replaces gameData, which is why the table has to be read
                // before this point.
                int fileNumber = textId >>> 16;
                int entryIndex = textId & '\uffff';
                fileName = "l" + languageIndex + "_" + fileNumber;
                loadResourceFile(fileName);
                byte[] encoded = extractSegment(entryIndex);
                StringBuffer buffer = new StringBuffer(encoded.length);

                // Each byte indexes the language's character table.
                for (int i = 0; i < encoded.length; ++i) {
                    // Bytes are read as 0 to 255; encoded bytes 3 and 0 give charBuffer[3]
                    // followed by charBuffer[0].
                    buffer.append(charBuffer[encoded[i] & 255]);
                }

                result = buffer.toString();
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Uses configuration string 22 as an index into the third row of the table and returns that
     * text, or the empty string. Index 0 gives -1 and so nothing, index 2 gives -2 and so the
     * empty string, and a one-character text is dropped. The setting must be a number from 0 to 4.
     */
    public static String getLocalizedText(int unused) {
        String text = null;
        short[][] textIds = new short[][]{{-1, -2, -2, -2, -2}, {-1, -2, -2, -2, -1}, {-1, 72, -2, 73, 74}};
        String setting;
        int index;
        if ((setting = getStringById(22)) != null) {
            index = Integer.parseInt(setting);
            if ((text = readString(textIds[2][index])) != null && text.length() == 1) {
                text = null;
            }
        }

        return text != null ? text : "";
    }

    /**
     * Sets the bitmap font for the soft-key labels and raises bottomMargin to its line height plus
     * 4 when that is larger; the margin never shrinks here. A line height of 14 gives 16 + 2 = 18,
     * so a margin of 17 becomes 18.
     */
    public static void setSoftKeyFont(Object[] font) {
        softKeyFont = font;
        int height;
        if (softKeyFont != null && (height = Actor.lineHeight(softKeyFont) + 2) + 2 > bottomMargin) {
            bottomMargin = height + 2;
        }

    }

    /**
     * Makes the canvas current; gameActive makes the showNotify that follows skip startApp.
     */
    public static void showGameCanvas(boolean unused) {
        gameActive = true;
        Display.getDisplay(Engine.midlet).setCurrent(gameCanvas);
    }

    /**
     * Fills placeholders in message. With one value the first %U is replaced; with more, value i
     * replaces the first %iU, so "Level %0U of %1U" with {"2", "5"} gives "Level 2 of 5". Any
     * exception, such as from a null values array, returns the message unchanged.
     */
    public static String formatMessage(String message, String[] values)
    {
        String result = message;

        try
        {
            if (values.length == 1)
            {
                result = replaceFirst(message, "%U", values[0]);
            }
            else
            {
                for (int i = 0; i < values.length; ++i)
                {
                    result = replaceFirst(result, "%" + i + "U", values[i]);
                }
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Returns configuration string id (1 to 25), or null when it is unset. Id 5 is a list of parts
     * separated by "!.!" and gets special handling.
     */
    public static String getStringById(int id) {
        String result = stringTable[id - 1];
        if (id == 5) {
            String joined;
            build: {
                String source = result;
                result = null;
                if (source != null) {
                    String disabledValue = stringTable[24];
                    boolean allNone = true;
                    int count = 0;

                    String[] parts;
                    int end;
                    // Counts the parts, each pass jumping past the next separator or to the end.
                    // "a!.!b" gives 2 and "a!.!" gives 1; an empty string gives 0, so the method
                    // returns null.
                    for(end = 0; end < source.length(); ++count) {
                        end = source.indexOf("!.!", end) == -1 ? source.length() : source.indexOf("!.!", end);
                        end += "!.!".length();
                    }

                    parts = new String[count];
                    int start = 0;

                    // Each part may be replaced by a "DCHOC-GMG-<n>" application property.
                    for(int i = 0; i < parts.length; ++i) {
                        end = source.indexOf("!.!", start) == -1 ? source.length() : source.indexOf("!.!", start);
                        String part = source.substring(start, end);
                        String key = "DCHOC-GMG-" + i;
                        String property;
                        // An application property replaces the part, and a property equal to
                        // configuration string 25 marks the part as "none".
                        if ((property = Engine.midlet.getAppProperty(key)) != null && !property.equals("")) {
                            if (property.equals(disabledValue)) {
                                property = "none";
                            }

                            part = property;
                        }

                        if (!part.equals("none") && allNone) {
                            allNone = false;
                        }

                        parts[i] = part;
                        start = end + "!.!".length();
                    }

                    // When every part is "none" the result stays null, so callers treat id 5 as
                    // absent.
                    if (allNone) {
                        break build;
                    }

                    // Rebuilds the list from the replaced parts; "a!.!none" without properties
                    // comes back unchanged.
                    joined = parts[0];

                    for(int i = 1; i < parts.length; ++i) {
                        joined = joined + "!.!" + parts[i];
                    }

                    result = joined;
                }
            }
        }

        return result;
    }

    /**
     * Returns the type value cacheResource stored for itemId. The item must have been cached,
     * because unboxing a missing entry throws.
     */
    private static int getItemType(int itemId) {
        return (Integer)cache.get(new Integer(50331648 | itemId));
    }

    /**
     * Puts itemId on a soft key using its cached text, image and type. Mode 1 forces the left key,
     * and modes other than 0 and 1 force the right key. Mode 0 decides by type: types 0 and 1
     * prefer the left key, others the right, and a conflicting item can be moved to the other
     * side.
     */
    public static void setFocusedItem(int itemId, int mode) {
        String text = (String)cache.get(new Integer(16777216 | itemId));
        Image image = (Image)cache.get(new Integer(33554432 | itemId));
        int value = (Integer)cache.get(new Integer(50331648 | itemId));
        boolean primary = true;
        int displaced = -1;
        // With mode 0, type 2 goes right when the right key is free, and also when the right item
        // has a lower type, which moves that item left through mode 1. Against a right item of
        // equal or higher type it goes left. Type 0 against a left item of type 1 takes the left
        // and moves the old item right; against an equal or lower type it goes right.
        if (mode == 0) {
            if (value != 0 && value != 1) {
                if (rightItem == -1) {
                    primary = false;
                } else if (value > rightValue) {
                    primary = false;
                    displaced = rightItem;
                }
            } else if (focusedItem != -1) {
                if (value < focusedValue) {
                    displaced = focusedItem;
                } else {
                    primary = false;
                }
            } else if (rightItem != -1) {
            }

            // clearFocus empties both keys before the displaced item is placed again, so the item
            // on the other side is dropped as well.
            if (displaced != -1) {
                clearFocus();
                if (primary) {
                    setFocusedItem(displaced, 3);
                } else {
                    setFocusedItem(displaced, 1);
                }
            }
        } else if (mode != 1) {
            primary = false;
        }

        if (primary) {
            focusedItem = itemId;
            focusedImage = image;
            focusedText = text;
            focusedValue = value;
        } else {
            rightItem = itemId;
            rightImage = image;
            rightText = text;
            rightValue = value;
        }

    }

    public static void clearFocus() {
        focusedItem = -1;
        focusedImage = null;
        focusedText = null;
        rightItem = -1;
        rightImage = null;
        rightText = null;
    }

    /**
     * Adds keyCode to the held list, growing the list when it is full, and queues the press for
     * dispatchKeys. A sixth press before the next dispatch is held but not queued.
     */
    protected final void keyPressed(int keyCode)
    {
        if (++heldKeyCount >= gameKeyBuffer.length)
        {
            int[] previous = gameKeyBuffer;
            gameKeyBuffer = new int[gameKeyBuffer.length + 1];
            System.arraycopy(previous, 0, gameKeyBuffer, 0, previous.length);
        }

        gameKeyBuffer[heldKeyCount] = keyCode;
        if (keyPressCount < 4)
        {
            pressedKeys[++keyPressCount] = keyCode;
        }

        hasPressedKeys = true;
    }

    /**
     * Removes keyCode from the held list by shifting later entries down, then queues the release.
     * With held [A, B, C], releasing B copies C into slot 1 and the count drops to 1, leaving [A,
     * C].
     */
    protected final void keyReleased(int keyCode)
    {
        int removed = 0;

        for (int i = 0; i <= heldKeyCount; ++i)
        {
            if (gameKeyBuffer[i] == keyCode)
            {
                ++removed;
            }

            if (i + removed <= heldKeyCount)
            {
                gameKeyBuffer[i] = gameKeyBuffer[i + removed];
            }
        }

        heldKeyCount -= removed;
        if (keyReleaseCount < 4)
        {
            releasedKeys[++keyReleaseCount] = keyCode;
        }

        hasReleasedKeys = true;
    }

    /**
     * Queues a repeat unless the key is one of the soft keys, -21 or -22, which dispatchKeys
     * treats as item triggers.
     */
    protected final void keyRepeated(int keyCode)
    {
        if (keyCode != -21 && keyCode != -22)
        {
            if (keyRepeatCount < 4)
            {
                repeatedKeys[++keyRepeatCount] = keyCode;
            }

            hasRepeatedKeys = true;
        }
    }

    /**
     * Pauses the engine whenever the canvas is hidden; any error from the engine is ignored.
     */
    protected final void hideNotify() {
        try {
            app.pauseApp();
        } catch (Throwable t) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    /**
     * With mode 0, sends a release (type 1) for each held key and empties the list. Other modes do
     * nothing, so the call with 3 in dispatchKeys has no effect.
     */
    public static void flushKeys(int mode) {
        if (mode == 0) {
            for(int i = 0; i <= heldKeyCount; ++i) {
                app.handleKey(gameKeyBuffer[i], 1);
            }

            heldKeyCount = -1;
        }

    }

    /**
     * Hands queued events to the engine in the order presses, releases, repeats, as handleKey
     * types 0, 1 and 2. A soft key press instead sends the item id of that side with type 3, and
     * does nothing when that side is empty.
     */
    public static void dispatchKeys() {
        int i;
        if (hasPressedKeys) {
            for(i = 0; i <= keyPressCount; ++i) {
                flushKeys(3);
                int keyCode = pressedKeys[i];
                // -21 and -22 are the soft keys; they trigger the focused items.
                if (keyCode == -21) {
                    if (focusedItem != -1) {
                        app.handleKey(focusedItem, 3);
                    }
                } else if (keyCode == -22) {
                    if (rightItem != -1) {
                        app.handleKey(rightItem, 3);
                    }
                } else {
                    app.handleKey(keyCode, 0);
                }
            }

            hasPressedKeys = false;
            keyPressCount = -1;
        }

        // Removes each released key from the held list again, in case it is still there. Releases
        // of the soft keys are not forwarded, matching how their presses are handled.
        if (hasReleasedKeys) {
            for(i = 0; i <= keyReleaseCount; ++i) {
                int keyCode = releasedKeys[i];
                int removed = 0;

                for(int k = 0; k <= heldKeyCount; ++k) {
                    if (gameKeyBuffer[k] == keyCode) {
                        ++removed;
                    }

                    if (k + removed <= heldKeyCount) {
                        gameKeyBuffer[k] = gameKeyBuffer[k + removed];
                    }
                }

                heldKeyCount -= removed;
                if (keyCode != -21 && keyCode != -22) {
                    app.handleKey(keyCode, 1);
                }
            }

            hasReleasedKeys = false;
            keyReleaseCount = -1;
        }

        // Repeats are forwarded as they are; keyRepeated has already left out the soft keys.
        if (hasRepeatedKeys) {
            for(i = 0; i <= keyRepeatCount; ++i) {
                int keyCode = repeatedKeys[i];
                app.handleKey(keyCode, 2);
            }

            hasRepeatedKeys = false;
            keyRepeatCount = -1;
        }

    }

    public static int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Must be the first call: it creates the single canvas once and records the engine. Later
     * calls only replace the engine.
     */
    public static void attachMidlet(Engine engine) {
        if (gameCanvas == null) {
            gameCanvas = new GameScreen();
        }

        app = engine;
    }

    public static int screenWidth() {
        return gameCanvas.getWidth();
    }

    public static int screenHeight() {
        return gameCanvas.getHeight();
    }


	/** Maps a key code to game key code. */
	public static int mapGameKey(final int keyCode)
	{
		// Keys 0 to 9, star and pound come back unchanged. Other keys go through getGameAction to
		// the digit codes '2', '8', '4', '6' and '5' (50, 56, 52, 54 and 53) for up, down, left,
		// right and fire, or 0 when there is no action. The rest of the class compares keys
		// against those numbers.
		if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND)
		{
			return keyCode;
		}
		else
		{
			int mapped = 0;
			int action = 0;

			try
			{
				// The code -11111 skips getGameAction and maps to 0. If getGameAction throws for
				// an invalid code, the result is also 0.
				if (keyCode != -11111)
				{
					action = gameCanvas.getGameAction(keyCode);
				}
			}
			catch (final Exception e)
			{}

			if (action != 0)
			{
				switch(action)
				{
				case UP:
					mapped = '2';
					break;
				case DOWN:
					mapped = '8';
					break;
				case LEFT:
					mapped = '4';
					break;
				case RIGHT:
					mapped = '6';
					break;
				case FIRE:
					mapped = '5';
					break;
				}
			}

			return mapped;
		}
	}


	/** Creates a player for resource. */
	static private Player createSound(final int id)
	{
		try
		{
			// Wraps the resource bytes in a stream and plays them as MIDI. Any failure, including
			// an id whose bytes are null, returns null.
			final Player player = Manager.createPlayer(new ByteArrayInputStream(readResourceBytes(id)), mimeTypes[0]);
			player.addPlayerListener(gameCanvas);
			return player;
		}
		catch (final Exception ex)
		{
			return null;
		}
	}


	/** Redraws the screen. */
	public static void refreshScreen()
	{
		// Draws one frame synchronously: paint only draws while paused is true, and
		// serviceRepaints returns after the pending paint has run, so the flag covers exactly that
		// paint.
		paused = true;
		gameCanvas.repaint();
		gameCanvas.serviceRepaints();
		paused = false;
	}


	public static void requestExit()
	{
		exitPending = true;
	}


	/**
	 * Returns record 1 of the store, the record saveRecord writes into a new store, or null when
	 * the store or record is missing. Sets Engine.recordBusy.
	 */
	public static byte[] readRecord(final String name)
	{
		Engine.recordBusy = true;
		byte[] data = null;

		try
		{
			final RecordStore store = RecordStore.openRecordStore(name, false);
			data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch (final Exception ex)
		{}

		return data;
	}



	/**
	 * Caches an item: its text index under id, its decoded text under 0x1000000 | id, its image
	 * (only when given) under 0x2000000 | id and its type under 0x3000000 | id. For id 34 the text
	 * key is 0x1000022. The cache must already exist, which loadGameData ensures.
	 */
	public static void cacheResource(final int id, final int index, final Image image, final int flags)
	{
		cache.put(new Integer(0 | id), new Integer(index));
		cache.put(new Integer(0x1000000 | id), readString(index));

		if (image != null)
			cache.put(new Integer(0x2000000 | id), image);

		cache.put(new Integer(0x3000000 | id), new Integer(flags));
	}


	/** Extracts one item from data. */
	private static byte[] extractSegment(final int id)
	{
		final int totalLength = gameData.length;
		final int slotCount = readIntAt(4);
		final int position = readIntAt(8 + (id << 2));
		final int length = id == slotCount - 1 ? totalLength - position : readIntAt(8 + (id << 2) + 4) - position;
		final byte[] result = new byte[length];
		System.arraycopy(gameData, position, result, 0, length);
		return result;
	}


	/**
	 * Draws only inside refreshScreen: the engine's frame first, then the labels of both soft keys
	 * in the bottom corners, two pixels from the edges.
	 */
	public final void paint(final Graphics graphics)
	{
		if (!paused)
			return;

		app.paint(graphics);
		final Graphics g = graphics;
		g.setClip(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
		final int canvasWidth = gameCanvas.getWidth();
		final int bottomY = gameCanvas.getHeight() - 2;
		g.setFont(font);

		if (focusedItem != -1)
		{
			if (focusedImage != null)
			{
				// An image label is drawn with its bottom at bottomY.
				g.drawImage(focusedImage, 2, bottomY - focusedImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			else if (softKeyFont == null)
			{
				final int x = 0;
				final int y = bottomY - 1;
				// Without a bitmap font, the text is drawn in black one pixel up, down, left and
				// right of its spot, then in white on the spot, giving an outline. Anchor 36 is
				// BOTTOM | LEFT.
				g.setColor(0);
				g.drawString(focusedText, x + 2, y, 36);
				g.drawString(focusedText, x + 3, y - 1, 36);
				g.drawString(focusedText, x + 4, y, 36);
				g.drawString(focusedText, x + 3, y + 1, 36);
				g.setColor(0xFFFFFF);
				g.drawString(focusedText, x + 3, y, 36);
			}
			else
			{
				Actor.drawText(softKeyFont, g, focusedText, 2, bottomY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		if (rightItem != -1)
		{
			if (rightImage != null)
			{
				g.drawImage(rightImage, canvasWidth - 2 - rightImage.getWidth(), bottomY - rightImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
			else if (softKeyFont == null)
			{
				final int x = canvasWidth - 2;
				final int y = bottomY - 1;
				g.setColor(0);
				// Anchor 40 is BOTTOM | RIGHT, so the right label ends two pixels from the edge.
				g.drawString(rightText, x - 1, y, 40);
				g.drawString(rightText, x, y - 1, 40);
				g.drawString(rightText, x + 1, y, 40);
				g.drawString(rightText, x, y + 1, 40);
				g.setColor(0xFFFFFF);
				g.drawString(rightText, x, y, 40);
			}
			else
			{
				// drawText is anchored left, so x is moved left by the text width to right-align
				// the label.
				Actor.drawText(softKeyFont, g, rightText, canvasWidth - 2 - Actor.textWidth(softKeyFont, rightText), bottomY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}


	/**
	 * Decodes resource id as an image; -1 gives null.
	 */
	public static Image loadImage(final int id)
	{
		Image image = null;

		if (id != -1)
		{
			final byte[] data = readResourceBytes(id);
			image = Image.createImage(data, 0, data.length);
		}

		return image;
	}


	/**
	 * Wraps the record of store name in a DataReader over the whole record, or returns null when
	 * there is no record.
	 */
	private static DataReader openStream(String name)
	{
		byte[] data;

		if ((data = readRecord(name)) != null)
		{
			return DataReader.create(data, 0, data.length);
		}
		else
		{
			return null;
		}
	}


	/**
	 * Dropping the character table makes the next readString load the new language's table.
	 */
	public static void setLanguage(final int value)
	{
		languageIndex = value;
		GameScreen.charBuffer = null;
	}


	/** Replaces the first occurrence of old string to new string. */
	private static String replaceFirst(final String source, final String from, final String to)
	{
		final int start;

		if ((start = source.indexOf(from)) >= 0)
		{
			return new StringBuffer().append(source.substring(0, start)).append(to).append(source.substring(start + from.length()))
					.toString();
		}
		else
		{
			return source;
		}
	}


	/**
	 * Stops, deallocates and closes player; null is ignored and errors are swallowed. A closed
	 * player cannot start again and has to be recreated.
	 */
	static private void closePlayer(final Player player)
	{

		if (player != null)
		{
			try
			{
				player.stop();
				player.deallocate();
				player.close();
			}
			catch (final Exception ex)
			{}
		}
	}


	/**
	 * Called when the canvas becomes visible. The first time after showGameCanvas it only clears
	 * gameActive; otherwise it resumes the engine through startApp.
	 */
	protected final void showNotify()
	{
		if (gameActive)
			gameActive = false;
		else
			try
			{
				app.startApp();
			}
			catch (final Throwable ex)
			{}
	}


	/**
	 * Creates the TrialNag on first use and returns the same one afterwards.
	 */
	public static TrialNag getSettings()
	{
		if (dialog == null)
		{
			dialog = new TrialNag();
		}

		return dialog;
	}


	/**
	 * Creates the drawing helper on first use; paintScreen sets its graphics before drawing
	 * through it.
	 */
	public static AudioPlayer getDrawContext()
	{
		if (drawContext == null)
		{
			drawContext = new AudioPlayer();
		}

		return drawContext;
	}


	/**
	 * Builds the session array shared by processCommand, paintScreen and the flow runner. Slots:
	 * [0] results menu, [1] TrialNag, [3] DCDash, [4] score menu state, [5] run state, [9] int
	 * values, [12] flags. It also stores the three fonts, loads the high scores and restores the
	 * saved language.
	 */
	public static void initState(final Object[] state, final DCDash dash, final Object[] bufA, final Object[] bufB, final Object[] bufC)
	{
		// Slot 9 holds [0] the text screen timer starting at 5000, [2] the id of the playing
		// sound, [4] the chosen language or -1, [5] the keys counted for the code check and [6]
		// the message timer.
		state[9] = new int[8];
		state[12] = new boolean[12];

		((int[]) state[9])[0] = 5000;
		((int[]) state[9])[2] = -1;
		((int[]) state[9])[4] = -1;
		((boolean[]) state[12])[6] = false;
		((int[]) state[9])[7] = -1;
		state[3] = dash;
		// Run state: [10] holds 25 int values of the run (key bits, pending soft key, end kind,
		// camera, timers, HUD scratch values) and [11] two flags. The other slots are filled when
		// a level is built.
		final Object[] isr = {null, null, null, null, null, null, null, null, null, null, new int[25], new boolean[2]};
		((int[]) isr[10])[1] = -1;
		((int[]) isr[10])[6] = 0;
		((int[]) isr[10])[15] = 0;
		((int[]) isr[10])[16] = 0;
		((int[]) isr[10])[17] = 0;
		isr[4] = "";
		((int[]) isr[10])[18] = 0;
		((int[]) isr[10])[19] = 0;
		((int[]) isr[10])[20] = 0;
		((int[]) isr[10])[21] = 0;
		((int[]) isr[10])[22] = 0;
		((int[]) isr[10])[23] = 0;
		((int[]) isr[10])[24] = 0;
		state[5] = isr;
		state[0] = new Menu();
		// Stores the three fonts. Flag 5, set next, records whether configuration string 5 yields
		// any link, which decides whether the main menu shows its link entries.
		GameScreen.bufferC = bufC;
		GameScreen.bufferA = bufA;
		GameScreen.bufferB = bufB;
		((boolean[]) state[12])[5] = getStringById(5) != null;
		final Object[] bestTime = new Object[4];
		bestTime[3] = new boolean[1];
		gridSizes = new int[5];
		// One high score category per engine menu item, with one int per entry. highScores needs
		// these sizes before loadHighScores reads into it.
		final String[][] levels = Engine.midlet.getMenuItems();
		gridSizes[0] = levels.length;
		gridSizes[1] = 1;
		highScores = new int[gridSizes[0]][6][gridSizes[1]];
		loadHighScores();
		// prepareMenu with mode 2 returns false, so flag 9 starts false and the score menus are
		// built later by handleCommand.
		state[4] = bestTime;
		((boolean[]) state[12])[9] = prepareMenu((Object[]) state[4], 2);
		// Flag 6 marks a TrialNag of type 4, and flag 8 whether its screens are built in the
		// loading steps.
		state[1] = getSettings();
		((boolean[]) state[12])[6] = ((TrialNag) state[1]).getType() == 4;
		((boolean[]) state[12])[8] = ((TrialNag) state[1]).handleCommand(2);

		try
		{
			// Font for the item lists of states 7 and 8, built from the monospace, plain, small
			// system font; if building fails, emptyArgs stays unset.
			final Object[] closer = new Object[10];
			Actor.initFont(closer, null, null, Font.getFont(32, 0, 8), 0, -1);
			emptyArgs = closer;
		}
		catch (final IOException ex)
		{}

		openStream("gamedata");
		((int[]) state[9])[2] = -1;

		// A preset language code in configuration string 7 fixes the language, and with only one
		// language the index is 0. Otherwise it stays -1, and dispatchAction shows the language
		// list.
		if (getStringById(7) != null)
		{
			((int[]) state[9])[4] = languageIndex;
		}
		else if (languageLabels.length == 1)
		{
			((int[]) state[9])[4] = 0;
		}

		DataReader reader;

		// The settings record holds the language byte and then flag 3, the order saveSettings
		// writes. An index outside the language list falls back to 0, and a short record keeps
		// whatever was read before the end.
		if ((reader = openStream("settings")) != null)
		{
			try
			{
				((int[]) state[9])[4] = reader.readByte();

				if (((int[]) state[9])[4] < 0 || ((int[]) state[9])[4] >= languageLabels.length)
				{
					((int[]) state[9])[4] = 0;
				}

				((DCDash) state[3]).start(((int[]) state[9])[4]);
				((boolean[]) state[12])[3] = reader.readBoolean();
			}
			catch (final EOFException ex)
			{}
		}

		// Cleared so the first processCommand call does not change the music before a state switch
		// has finished.
		loadingFlag = false;
	}


    /**
     * Runs one update of state command with the elapsed amount passed as direction, and returns a
     * code for dispatchAction. The code is -1 for nothing, -2 for the state's next state, -3 for
     * its back state, or a code looked up in the flow pairs (8, 9, 10 or 22 here).
     */
    private static int processCommand(Object[] session, int command, int direction) {
        int result;

        if (loadingFlag) {
            // The music follows the state that has just become current, which is stored at index 1
            // of slot 9.
            updateFlags(session, ((int[]) session[9])[1]);

            loadingFlag = false;
        }

        // Unless flag 7 is set, the engine repaints after every update.
        if (!((boolean[]) session[12])[7]) {
            Engine.needsRepaint = true;
        }

        // requestRedraw sets flag 10: this update is skipped and 0 is returned once.
        if (((boolean[]) session[12])[10]) {
            ((boolean[]) session[12])[10] = false;
            return 0;
        }

        // Flag 1 comes from finishState. For the run it makes the update return 8; for other
        // states it picks the music again.
        if (((boolean[]) session[12])[1]) {
            ((boolean[]) session[12])[1] = false;

            if (command != 28) {
                updateFlags(session, command);
            } else return 8;
        }

        // The main state shifts the view: with a width of 240 the offset is (-20, 10). Every other
        // state uses no offset.
        if (command == 0) {
            Actor.setViewOffset(-((gameCanvas.getWidth() >> 2) - 40), (gameCanvas.getWidth() >> 3) - 20);
        } else {
            Actor.setViewOffset(0, 0);
        }

        switch (command) {
            case 20:
                // Splash: ends when a key has set flag 0 or the sprite has finished; otherwise the
                // sprite advances by the elapsed amount.
                if (((boolean[]) session[12])[0] || ((Sprite2) session[7]).isFinished()) {
                    ((boolean[]) session[12])[0] = false;

                    return -2;
                }

                ((Sprite2) session[7]).advance(direction);

                break;
            case 21:

                // Text screen: ends on a key, or when the counter, which starts at 5000 in
                // initState, drops below 0 as elapsed time is taken off it.
                if (((boolean[]) session[12])[0]) {
                    return -2;
                }

                ((int[]) session[9])[0] = ((int[]) session[9])[0] - direction;
                if (((int[]) session[9])[0] < 0) {
                    return -2;
                }

                break;
            case 22:
                // Score menus: updateMenu returns nonzero once they are closed, which goes back.
                if (updateMenu((Object[]) session[4], direction) != 0) {
                    return -3;
                }

                break;
            case 23:
            case 24: {
                // Link menu. LinkMenu.currentIndex selects the page: -1 is the root page and -2
                // the alternative page. A page that differs from the one shown is shown first;
                // later updates pass the elapsed amount to it and react to its selection. A result
                // of 1 means a link was opened, and 2 that the menu is left.
                int amount = direction;
                Engine.needsRepaint = true;

                LinkMenu.progress += amount;

                result = 0;
                if (LinkMenu.links.length == 0) {
                    result = 2;
                } else {
                    Actor n = null;

                    if (LinkMenu.currentIndex >= 0) {
                        n = LinkMenu.nodes[LinkMenu.currentIndex];
                    } else if (LinkMenu.currentIndex == -1) {
                        n = LinkMenu.rootNode;
                    } else if (LinkMenu.currentIndex == -2) {
                        n = LinkMenu.nodeAlt;
                    }

                    if (LinkMenu.currentNode == null || LinkMenu.currentNode != n) {
                        LinkMenu.linkIndex = LinkMenu.currentIndex;

                        LinkMenu.currentNode = n;

                        LinkMenu.currentNode.show();
                    } else {
                        int[] isLinkValid;
                        // A selection on the alternative page returns to the saved page, and one
                        // on the root page leaves. On a link page, choosing the target item opens
                        // the link: "nolink" switches to the alternative page, a link the engine
                        // accepts ends with result 1, and a refused link switches to the root
                        // page. Any other item leaves.
                        if ((isLinkValid = LinkMenu.currentNode.handleKey(amount)) != null) {
                            if (LinkMenu.linkIndex < 0) {
                                if (LinkMenu.linkIndex == -2) {
                                    LinkMenu.currentIndex = LinkMenu.savedIndex;
                                } else {
                                    result = 2;
                                }

                            } else if (isLinkValid[1] == LinkMenu.targetId) {
                                LinkMenu.linkName = LinkMenu.links[LinkMenu.linkIndex];

                                if (LinkMenu.linkName.equals("nolink")) {
                                    LinkMenu.savedIndex = LinkMenu.linkIndex;

                                    LinkMenu.currentIndex = -2;

                                } else if (Engine.checkLink(LinkMenu.linkName)) {
                                    result = 1;
                                } else {
                                    LinkMenu.currentIndex = -1;
                                }
                            } else {
                                result = 2;
                            }
                        }
                    }

                    // Leaving resets the indexes, drops the soft keys and releases every page, so
                    // the next visit builds them again.
                    if (result != 0) {
                        LinkMenu.linkIndex = 0;
                        LinkMenu.currentIndex = 0;

                        clearFocus();
                        LinkMenu.currentNode = null;
                        LinkMenu.nodes = null;
                        LinkMenu.rootNode = null;
                        LinkMenu.nodeAlt = null;
                        LinkMenu.pending = LinkMenu.pendingB = null;
                    }
                }

                // Flag 2 records whether a link was opened; updateFlags keeps the music unchanged
                // while it is set.
                if (result != 0) {
                    ((boolean[]) session[12])[2] = result == 1;

                    return -3;
                }

                break;
            }
            case 30:
            case 31:
            case 25:
            case 26:
            case 27:
                // TrialNag screens: a nonzero tick result ends the state, and result 4 also sets
                // flag 6. State 27 goes back and the others go forward.
                if ((result = ((TrialNag) session[1]).tick(direction)) != 0) {
                    ((boolean[]) session[12])[6] = result == 4;
                    return command == 27 ? -3 : -2;
                }

                break;
            case 28: {

                // The run. gameState is session slot 5: [0] the two displayed segments, [1] all
                // segments of the level, [8] their spawn order, [9] the score of each life, [10]
                // int values and [11] flags.
                Object[] gameState = (Object[]) session[5];
                // a demo run ends when its time limit is up
                if (((TrialNag) session[1]).enabled && ((TrialNag) session[1]).limit > 0 && (runTime += direction) >= ((TrialNag) session[1]).limit) {
                    lives = 0;
                }

                update:
                {
                    // [10][3] holds a pending end kind; kind 1 opens a message sized 70% by 45% of
                    // the screen. Every kind is moved to [10][2], the key state is cleared and
                    // leaveGame sets the soft key.
                    if (((int[]) gameState[10])[3] != -1) {
                        switch (((int[]) gameState[10])[3]) {
                            case 1: {
                                Object[] dialog = new Object[2];
                                Sprite2.initMessage(dialog, gameCanvas.getWidth() * 7 / 10, gameCanvas.getHeight() * 45 / 100, 1);
                                activeDialog = dialog;

                                Sprite2.hide(activeDialog);

                                break;
                            }
                            default:
                                break;
                        }

                        ((int[]) gameState[10])[2] = ((int[]) gameState[10])[3];

                        ((int[]) gameState[10])[3] = -1;

                        resetTimerCounters(gameState);

                        leaveGame(gameState);

                        result = 0;

                        break update;
                    }

                    // runStateMachine sets this flag on entering the run, so the soft key is put
                    // back.
                    if (((boolean[]) gameState[11])[1]) {
                        leaveGame(gameState);

                        ((boolean[]) gameState[11])[1] = false;
                    }

                    // [10][1] is the item of a soft key pressed during the run; item 9 ends the
                    // run with result 1, which returns code 8.
                    if (((int[]) gameState[10])[1] != -1) {
                        int letter = ((int[]) gameState[10])[1];

                        resetTimerCounters(gameState);

                        if (letter == 9) {
                            result = 1;

                            break update;
                        }
                    }

                    // No lives left: result 4 leads to the high score check below.
                    if (isOutOfLives()) {
                        result = 4;
                        break update;
                    }

                    // Elapsed time gathers in [10][4], and the world only moves once 16 have built
                    // up; each batch is capped at 333. Two calls of 10 make one step of 20.
                    result = 0;

                    ((int[]) gameState[10])[4] += direction;
                    if (((int[]) gameState[10])[4] < 16) {
                        break update;
                    }

                    int amount = ((int[]) gameState[10])[4];

                    if (amount > 333) {
                        amount = 333;
                    }

                    ((int[]) gameState[10])[4] = 0;
                    if (activeDialog == null) {
                        Sprite3[] sprites1;
                        Sprite3[] sprites2;
                        cursorX += amount;

                        scrollY += amount;
                        // A life lost in the previous step is taken now. With no lives left the
                        // player's next state is -1; otherwise it gets its default animation.
                        if (lifeLost) {
                            caught = false;

                            blockedByEnemy = false;

                            lifeLost = false;

                            if (lives > 0) {
                                --lives;

                                bonusActive = false;
                            }

                            if (isOutOfLives()) {
                                controls.setNextState(-1);
                            } else
                                controls.setAnimation(controls.defaultState, controls.defaultFrame);
                        }

                        // The player updates unless it is blocked without being caught, and a
                        // caught player is put into state 8.
                        if ((!blockedByEnemy) || caught) {
                            if (caught) {
                                if (controls.state != 8) {
                                    controls.setNextState(8);
                                }
                            }

                            controls.tick(amount);
                        }

                        // The world scrolls by the same amount while the player moves or is
                        // caught.
                        if (controls.isMoving() || caught) {
                            Sprite.accelerate(amount);
                            distance += amount;

                            for (int i = 0; i < ((Sprite3[]) gameState[0]).length; i++) {
                                if (((Sprite3[]) gameState[0])[i].isAlive()) {
                                    if (((Sprite3[]) gameState[0])[i].isVisibleX()) {
                                        lastObjectId = ((Sprite3[]) gameState[0])[i].stats[0];
                                    }
                                    ((Sprite3[]) gameState[0])[i].update(amount);

                                    // A segment that has left the screen on the left is refilled
                                    // from the next segment in the spawn order.
                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width) {
                                        if (lastObjectId == ((int[]) gameState[10])[5]) {
                                            ((int[]) gameState[10])[5]++;
                                        }
                                        // After the last segment of the order, the order is
                                        // shuffled and restarts at 0.
                                        if (((int[]) gameState[10])[5] == ((Sprite3[]) gameState[1]).length) {
                                            // shuffle the spawn order
                                            int[] order = (int[]) gameState[8];
                                            int j = order.length;
                                            for (int k = 0; k < j; k++) {
                                                if (!Rng.seeded) {
                                                    Rng.seed = (System.currentTimeMillis() ^ 0x5deece66dL) & 0xffffffffffffL;
                                                    Rng.seeded = true;
                                                }
                                                // The seed step is the 48-bit linear congruential
                                                // step that java.util.Random uses, seeded once from
                                                // the clock. Taking 24 bits modulo j - k picks l
                                                // between k and j - 1, a Fisher-Yates swap.
                                                int l = k + ((int) ((Rng.seed = Rng.seed * 25214903917L + 11L & 0xffffffffffffL) >>> 16) & 0xffffff) % (j - k);

                                                int k1 = order[k];

                                                order[k] = order[l];

                                                order[l] = k1;
                                            }

                                            ((int[]) gameState[10])[5] = 0;
                                        }

                                        sprites2 = ((Sprite3[]) gameState[0]);

                                        sprites1 = ((Sprite3[]) gameState[1]);

                                        // The slot takes over the template's data, so the two
                                        // displayed segment objects are reused.
                                        sprites2[i].stats = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].stats;
                                        sprites2[i].frames = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].frames;
                                        sprites2[i].parts = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].parts;
                                        sprites2[i].timings = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].timings;
                                        sprites2[i].children = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].children;
                                        sprites2[i].dying = false;
                                        sprites2[i].bounds = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].bounds;
                                        sprites2[i].width = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].width;
                                        sprites2[i].height = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].height;
                                        sprites2[i].offsets = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].offsets;
                                        sprites2[i].y = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].y;
                                        sprites2[i].pivotX = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].pivotX;
                                        sprites2[i].pivotY = sprites1[((int[]) gameState[8])[((int[]) gameState[10])[5]]].pivotY;

                                        // State 2 is the state that paintScreen draws.
                                        sprites2[i].state = 2;

                                        for (int idx = 0; idx < sprites2[i].children.length; idx++) {
                                            if (!sprites2[i].children[idx].isAlive()) {
                                                sprites2[i].reviveChild(idx);
                                            }
                                        }

                                        // Segment types 5, 6, 7 and 10 start in the state equal to
                                        // their type.
                                        if (sprites2[i].stats[1] == 5 || sprites2[i].stats[1] == 7 || sprites2[i].stats[1] == 6 || sprites2[i].stats[1] == 10) {
                                            sprites2[i].setState(sprites2[i].stats[1]);
                                        }

                                        ((int[]) gameState[10])[5]++;

                                        // The refilled slot is placed right after the other slot.
                                        if (i == 0) {
                                            ((Sprite3[]) gameState[0])[i].x = ((Sprite3[]) gameState[0])[((Sprite3[]) gameState[0]).length - 1].x + ((Sprite3[]) gameState[0])[((Sprite3[]) gameState[0]).length - 1].width;
                                            // the last segment has not scrolled yet in this frame
                                            ((Sprite3[]) gameState[0])[i].moveBy(amount);
                                        } else {
                                            ((Sprite3[]) gameState[0])[i].x = ((Sprite3[]) gameState[0])[i - 1].x + ((Sprite3[]) gameState[0])[i - 1].width;
                                        }
                                    }
                                }
                            }

                            // While not caught, every 100 units of progress add a point to the
                            // current life's slot at index 3 - lives (0 with 3 lives, 2 with 1).
                            // [10][13] holds the sum of the three slots.
                            if (!caught) {
                                ((int[]) gameState[10])[14] += amount;

                                if (((int[]) gameState[10])[14] > 100) {
                                    ((int[]) gameState[10])[14] = 0;

                                    int[] data = ((int[]) gameState[9]);

                                    int i = 3 - lives;
                                    if (lives > 0) {
                                        data[i]++;
                                    }
                                }

                                ((int[]) gameState[10])[13] = ((int[]) gameState[9])[0] + ((int[]) gameState[9])[1] + ((int[]) gameState[9])[2];

                                for (int i = 0; i < ((Sprite3[]) gameState[0]).length; i++) {
                                    // Checks segments whose left edge is on screen and left of the
                                    // player, while the player moves; an overlap with a segment's
                                    // bounds stops a fall.
                                    if (((Sprite3[]) gameState[0])[i].x < screenWidth && controls.x > ((Sprite3[]) gameState[0])[i].x && controls.isMoving()) {
                                        if ((rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].x + ((Sprite3[]) gameState[0])[i].bounds[0], ((Sprite3[]) gameState[0])[i].y + ((Sprite3[]) gameState[0])[i].bounds[1], ((Sprite3[]) gameState[0])[i].bounds[2], ((Sprite3[]) gameState[0])[i].bounds[3])) && controls.x + controls.width > ((Sprite3[]) gameState[0])[i].x && controls.y + controls.height > ((Sprite3[]) gameState[0])[i].y)
                                        {
                                            controls.stopFall();
                                        }

                                        // Type 5 also has an area at its pivot plus offsets,
                                        // targetX by targetY in size, that stops a fall.
                                        if (((Sprite3[]) gameState[0])[i].stats[1] == 5) {
                                            if (((Sprite3[]) gameState[0])[i].coversScreen()) {
                                                if ((rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Sprite3[]) gameState[0])[i].pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    controls.stopFall();
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 7) {
                                            // Types 7 and 6 catch the player inside that area. The
                                            // segment is moved by an amount based on the player's
                                            // x and switched to a catching state, and that state's
                                            // frame rectangle goes to gameState[3] for the check
                                            // below. Which state is used depends on whether the
                                            // segment is more than a quarter of its width past the
                                            // left edge.
                                            if (((Sprite3[]) gameState[0])[i].coversScreen()) {
                                                if ((rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Sprite3[]) gameState[0])[i].pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    blockedByEnemy = true;

                                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width >> 2) {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x - ((Sprite3[]) gameState[0])[i].parts[6].getHeight() >> 1);

                                                        if (((Sprite3[]) gameState[0])[i].state != 6) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(6);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[6].findFrame(0);
                                                    } else {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x);

                                                        if (((Sprite3[]) gameState[0])[i].state != 4) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(4);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[4].findFrame(0);
                                                    }
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 6) {
                                            if (((Sprite3[]) gameState[0])[i].coversScreen()) {
                                                if ((rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Sprite3[]) gameState[0])[i].pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    blockedByEnemy = true;

                                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width >> 2) {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x - ((Sprite3[]) gameState[0])[i].parts[10].getHeight());

                                                        if (((Sprite3[]) gameState[0])[i].state != 10) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(10);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[10].findFrame(0);
                                                    } else {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x);

                                                        if (((Sprite3[]) gameState[0])[i].state != 9) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(9);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[9].findFrame(0);
                                                    }
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 10) {
                                            if (((Sprite3[]) gameState[0])[i].coversScreen()) {
                                                if ((rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].pivotX + ((Sprite3[]) gameState[0])[i].x, ((Sprite3[]) gameState[0])[i].pivotY + ((Sprite3[]) gameState[0])[i].y, ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    // Type 10 scores when the player falls onto it: it
                                                    // switches to state 11 once and gives 1000 points to
                                                    // the current life.
                                                    if (controls.isFalling && ((Sprite3[]) gameState[0])[i].state != 11) {
                                                        ((Sprite3[]) gameState[0])[i].setNextState(11);

                                                        ((int[]) gameState[10])[10] = 1000; // score

                                                        addToActiveEntry(gameState, ((int[]) gameState[10])[10]);
                                                    }
                                                }
                                            }
                                        }

                                        // Segments other than the empty one (id -1) check their
                                        // child pieces against the moving player.
                                        if (((Sprite3[]) gameState[0])[i].stats[0] != -1) {
                                            for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                                if (controls.isMoving() && ((Sprite3[]) gameState[0])[i].children[j].isAlive() && ((Sprite3[]) gameState[0])[i].children[j].isMoving() && (rectsOverlap(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height))) {
                                                    // Solid pieces: type 9 stops its own fall, marks the
                                                    // player as landed and stops the sound. While the
                                                    // player falls, type 4 is a pickup worth stats[2]
                                                    // times the larger event count and type 1 stops its
                                                    // own fall. Type 2 stops the player unless it sits
                                                    // at the floor, the stand height or the ceiling, and
                                                    // other types stop it. When not falling, types 1 and
                                                    // 2 stop the player only away from the floor and
                                                    // ceiling, and other types always do.
                                                    if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11) {
                                                        if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 9) {
                                                            ((Sprite3[]) gameState[0])[i].children[j].stopFall();

                                                            controls.landed = true;

                                                            stopSound();
                                                        } else {
                                                            if (controls.isFalling) {
                                                                controls.fell = true;

                                                                if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 4) {
                                                                    countEvent(4);

                                                                    ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxEventCount(); // score

                                                                    addToActiveEntry(gameState, ((int[]) gameState[10])[10]);

                                                                    bonusActive = true;

                                                                    ((int[]) gameState[10])[11] = 0;

                                                                    ((Sprite3[]) gameState[0])[i].children[j].resetTimer();

                                                                    controls.resetSpeed = 0;
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 1) {
                                                                    ((Sprite3[]) gameState[0])[i].children[j].stopFall();

                                                                    controls.resetSpeed = 0;
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2) {
                                                                    controls.stopFall();
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].y != floorY && controls.standY != ((Sprite3[]) gameState[0])[i].children[j].y && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height != ceilingY) {
                                                                    controls.stopFall();
                                                                }
                                                            } else if ((((Sprite3[]) gameState[0])[i].children[j].stats[1] != 1 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2) || (((Sprite3[]) gameState[0])[i].children[j].y != floorY && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height != ceilingY)) {
                                                                controls.stopFall();
                                                            }
                                                        }

                                                    } else {
                                                        // Types 3, 11 and 12 are pickups. The count rises
                                                        // first, so with no other pickups and stats[2] of 50
                                                        // the first scores 50 and the second 100; the bonus
                                                        // display restarts.
                                                        bonusActive = true;

                                                        ((int[]) gameState[10])[11] = 0;

                                                        switch (((Sprite3[]) gameState[0])[i].children[j].stats[1]) {
                                                            case 3:

                                                                countEvent(3);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxEventCount(); // score

                                                                addToActiveEntry(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            case 11:

                                                                countEvent(11);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxEventCount(); // score

                                                                addToActiveEntry(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            case 12:

                                                                countEvent(12);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxEventCount(); // score

                                                                addToActiveEntry(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            default:
                                                                break;
                                                        }

                                                        ((Sprite3[]) gameState[0])[i].children[j].resetTimer();
                                                    }
                                                }

                                                // While the player is held, pieces that overlap the
                                                // catching frame stored in gameState[3] stop
                                                // falling.
                                                if (blockedByEnemy && rectsOverlap(((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height, ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height, 0, ((int[]) gameState[3])[1] + ((Sprite3[]) gameState[0])[0].y - ((int[]) gameState[3])[3], ((int[]) gameState[3])[2], ((int[]) gameState[3])[3])) {
                                                    ((Sprite3[]) gameState[0])[i].children[j].stopFall();
                                                }
                                            }

                                            // whether a solid child is just ahead of the player
                                            boolean nearby = false;
                                            if (((Sprite3[]) gameState[0])[i].stats[0] != -1) {
                                                for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                                    if (((Sprite3[]) gameState[0])[i].children[j].isMoving() && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 9 && rectsOverlap(controls.x, controls.y, controls.bounds[2] << 1, controls.bounds[3], ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].bounds[2], ((Sprite3[]) gameState[0])[i].children[j].bounds[3])) {
                                                        nearby = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            controls.fell = nearby;
                                        }
                                    }
                                }

                                // floorY is the highest top of a solid piece or segment below the
                                // player within the player's column. It starts at screenHeight
                                // plus the player height, so having no support means falling off
                                // the screen. Pieces of types 0, 3, 4, 11 and 12 are ignored.
                                int pitLimit = screenHeight + controls.height;

                                sprites2 = ((Sprite3[]) gameState[0]);

                                for (int i = 0; i < sprites2.length; i++) {
                                    if (sprites2[i].stats[0] != -1) {
                                        for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                            if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 4 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 0) {
                                                pitLimit = rectsOverlap(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].bounds[2], ((Sprite3[]) gameState[0])[i].children[j].bounds[3]) && controls.y + controls.height <= ((Sprite3[]) gameState[0])[i].children[j].y && ((Sprite3[]) gameState[0])[i].children[j].y < pitLimit ? ((Sprite3[]) gameState[0])[i].children[j].y : pitLimit;
                                            }
                                        }
                                    }

                                    pitLimit = rectsOverlap(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].x + ((Sprite3[]) gameState[0])[i].bounds[0], ((Sprite3[]) gameState[0])[i].y + ((Sprite3[]) gameState[0])[i].bounds[1], ((Sprite3[]) gameState[0])[i].bounds[2], ((Sprite3[]) gameState[0])[i].bounds[3]) && controls.y < ((Sprite3[]) gameState[0])[i].y && ((Sprite3[]) gameState[0])[i].y < pitLimit ? ((Sprite3[]) gameState[0])[i].y : pitLimit;
                                }

                                floorY = pitLimit;

                                // ceilingY is the lowest bottom edge of a solid piece above the
                                // player, starting at -2 * screenHeight when there is none.
                                pitLimit = -screenHeight << 1;

                                sprites2 = ((Sprite3[]) gameState[0]);

                                for (int i = 0; i < sprites2.length; i++) {
                                    if (sprites2[i].stats[0] != -1) {
                                        for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                            if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 4 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 0) {
                                                pitLimit = rectsOverlap(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height) && controls.y >= ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height > pitLimit ? ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height : pitLimit;
                                            }
                                        }
                                    }
                                }

                                ceilingY = pitLimit;
                            }
                        }

                        // Camera target: half the height normally, a quarter when the player is
                        // more than 50 pixels above the middle. [10][6] holds the camera in 1/128
                        // pixels and moves 50 per unit of time toward the target without passing
                        // it. With a height of 320 the target 160 is stored as 20480, and a step
                        // of 20 moves the camera by 1000.
                        int bonusLimit = gameCanvas.getHeight() >> 1;

                        if (controls.y > gameCanvas.getHeight() >> 1) {
                            bonusLimit = gameCanvas.getHeight() >> 1;
                        } else if (controls.y < (gameCanvas.getHeight() >> 1) - 50) {
                            bonusLimit = gameCanvas.getHeight() >> 2;
                        }

                        int index;
                        if ((index = bonusLimit << 7) < ((int[]) gameState[10])[6]) {
                            ((int[]) gameState[10])[6] -= amount * 50;

                            if (index >= ((int[]) gameState[10])[6]) {
                                ((int[]) gameState[10])[6] = index;
                            }

                        } else if (index > ((int[]) gameState[10])[6]) {
                            ((int[]) gameState[10])[6] += amount * 50;

                            if (index <= ((int[]) gameState[10])[6]) {
                                ((int[]) gameState[10])[6] = index;
                            }
                        }

                        // Fire (bit 16) held alone, while the player is in state 3 and visible,
                        // gives an upward speed of 13.
                        if (((int[]) gameState[10])[0] == 16 && controls.state == 3 && controls.isVisibleX()) {
                            controls.verticalSpeed = -13;
                        }

                        // The bonus display times out after more than 1000 units, which also
                        // resets both event counts and so the pickup multiplier.
                        if (bonusActive) {
                            ((int[]) gameState[10])[11] += amount;
                        }

                        if (((int[]) gameState[10])[11] > 1000) {
                            bonusActive = false;

                            sideEventCount = 0;

                            mainEventCount = 0;

                            ((int[]) gameState[10])[11] = 0;
                        }

                    } else {
                        ((int[]) gameState[10])[12] += amount;
                        // While a message is shown, the timer in [10][12] counts up to 300 and
                        // jumps there when fire is held. The message updates and is dropped once
                        // its phase reaches 0.
                        if ((((int[]) gameState[10])[0] & 0x10) != 0 || ((int[]) gameState[10])[12] > 300) {
                            ((int[]) gameState[10])[12] = 300;
                        }

                        if (activeDialog != null) {
                            Sprite2.update(activeDialog, amount);

                            if (Sprite2.getPhase(activeDialog) == 0) {
                                activeDialog = null;
                            }

                            leaveGame(gameState);
                        }
                    }
                }

                // Result 1 maps to code 8, 3 to 22 and 2 to -2; results other than 4 go on to the
                // common end of the update.
                if (result == 1) return 8;

                if (result == 3) {
                    return 22;
                }

                if (result == 2) {
                    return -2;
                }

                if (result != 4) {
                    break;
                }

                // Game over: the total score is inserted into the first category's table if the
                // code check has not turned saving off and the score beats rank 4. With [90, 70,
                // 50, 30, 10] and a score of 60, ranks 4, 3 and 2 shift down and 60 lands at index
                // 2, so the place is 3. Rows are moved as references, and row 5 takes the last row
                // pushed out.
                int[] entry = {((int[]) gameState[10])[13]};
                gridSizes[2] = 0;
                int rank = 6;
                int[] copy = new int[1];
                for (int i = 0; i < entry.length; i++) {
                    copy[i] = entry[i];
                }

                int place;
                if (!((boolean[]) session[12])[4] && copy[0] > highScores[0][4][0]) {
                    for (int j = 4; j >= 0; j--) {
                        if (copy[0] > highScores[0][j][0]) {
                            highScores[0][j + 1] = highScores[0][j];

                            rank--;

                            if (j == 0) {
                                highScores[0][j] = copy;

                                break;
                            }
                        }

                        if (copy[0] <= highScores[0][j][0]) {
                            highScores[0][j + 1] = copy;

                            break;
                        }
                    }

                    saveHighScores();
                    place = rank;
                } else {
                    place = -1;
                }

                gridSizes[4] = place;

                // prepareMenu with mode 1 selects the score page and returns false, so code 10 is
                // returned.
                if (prepareMenu((Object[]) session[4], 1)) {
                    return 9;
                }

                return 10;
            }

            case 29:
            case 32:
                // Score menus reached from the menus go forward once they are closed.
                if (updateMenu((Object[]) session[4], direction) != 0) {
                    return -2;
                }

                break;

            case 39: {

                // Results panel: while it shows, its timer runs up to 300, jumping to 300 when
                // fire is held, and the panel is dropped when its phase reaches 0.
                Menu menu = (Menu) session[0];

                if (Menu.activeData != null) {
                    menu.elapsed += direction;

                    if ((menu.keyState & 0x10) != 0 || menu.elapsed > 300) {
                        menu.elapsed = 300;
                    }

                    if (Menu.activeData != null) {
                        Sprite2.update(Menu.activeData, direction);

                        if (Sprite2.getPhase(Menu.activeData) == 0) {
                            Menu.activeData = null;
                        }
                    }
                }

                // A pending update copies the three life scores and their total into the panel
                // texts, and creates the panel if none exists.
                if (menu.pendingUpdate != 0) {
                    menu.totalScore = menu.scores[0] + menu.scores[1] + menu.scores[2];

                    Menu.scoreText1 = " " + menu.scores[0];

                    Menu.scoreText2 = " " + menu.scores[1];

                    Menu.scoreText3 = " " + menu.scores[2];

                    Menu.totalText = " " + menu.totalScore;

                    if (Menu.activeData == null) {
                        int width = menu.panelWidth;

                        int height = menu.panelHeight;

                        Object[] data = new Object[2];
                        Sprite2.initPanel(data, width, height);
                        Menu.activeData = data;
                    }

                    menu.pendingUpdate = 0;
                }

                // A soft key command of 1, or fire held alone, moves on to the next state;
                // otherwise item 1 is placed on the soft keys.
                if (menu.command != -1) {
                    int cmdId = menu.command;
                    menu.command = -1;
                    menu.keyState = 0;

                    if (cmdId == 1) {
                        return -2;
                    }
                }

                if (menu.keyState == 16) {
                    menu.keyState = 0;

                    return -2;
                }

                clearFocus();

                switch (menu.pendingUpdate) {
                    case 0:
                        setFocusedItem(1, 0);
                        break;
                    default:
                        break;
                }

                break;
            }

            case 40: {
                if (((OptionsScreen) null).selection != -1) {
                    int selection = ((OptionsScreen) null).selection;

                    ((OptionsScreen) null).selection = -1;

                    if (selection == 5) {
                        return 22;
                    }
                }

                clearFocus();

                setFocusedItem(5, 0);

                break;
            }

            default:
                break;
        }

        // The message timer counts down by the elapsed amount and releases the message actor in
        // slot 11 when it runs out.
        if (((int[]) session[9])[6] > 0) {
            ((int[]) session[9])[6] -= direction;

            if (((int[]) session[9])[6] <= 0 && session[11] != null) {
                ((Actor) session[11]).release();

                session[11] = null;
            }
        }

        return -1;
    }


    /**
     * Clears the screen to the background colour of the menus.
     */
    private static void fillBackground() {
        AudioPlayer gfx = getDrawContext();
        gfx.setColor(5163774);
        gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
    }


    /**
     * Returns the label for position type of state id from text textId, or null for an empty text
     * so no label is shown. The TrialNag URL labels item 0 of state 0 and text 50 labels its item
     * 5; item 0 of state 3 uses text 22 while flag 6 is set.
     */
    private static String getLabel(Object[] screen, int id, int textId, int type) {
        if (id == 3) {
            if (type == 0 && ((boolean[]) screen[12])[6]) {
                textId = 22;
            }
        } else if (id == 0) {
            if (type == 0) {
                return ((TrialNag) screen[1]).getUrl();
            }
            if (type == 5) {
                return readString(50);
            }
        }
        String str = readString(textId);
        if (str != null && str.length() == 0) {
            return null;
        }
        return str;
    }


    /**
     * Type 1 runs after a menu's items are added and gives the menus of states 7 and 8 their font.
     * Type 2 runs when a state becomes current: the music toggles of states 4 and 10 show the
     * current setting, and state 15 gets buildMenu's extra item.
     */
    private static void handleState(Object[] screen, int id, Actor menu, int type) {
        if (type == 1) {
            switch (id) {
                case 7:
                    menu.setContents(null, emptyArgs, emptyArgs);
                    break;
                case 8:
                    menu.setContents(null, emptyArgs, emptyArgs);
                    break;
                default:
                    break;
            }
            return;
        }
        if (type == 2) {
            int c = musicState == 0 ? 0 : 1;
            switch (id) {
                case 4:
                    menu.setToggle(0, c);
                    return;
                case 10:
                    menu.setToggle(1, c);
                    return;
                case 15:
                    buildMenu(menu);
                    return;
                case 16:
                    return;
                default:
                    return;
            }
        }
    }


    /**
     * Adds one text item with text 68 as a child at three quarters of the width and half the
     * height, and moves screen to the bottom right corner.
     */
    private static void buildMenu(Actor screen) {
        Actor[] actors = new Actor[1];
        actors[0] = new Actor();
        actors[0].addItemAt(1, 4, 3);
        actors[0].setContents(bufferC, bufferC, bufferC);
        actors[0].addText(3, 1, readString(68), -1);
        actors[0].setAttribute(2, 1);
        actors[0].setAttribute(7, 0);
        actors[0].setPosition(gameCanvas.getWidth() - (gameCanvas.getWidth() >> 2), gameCanvas.getHeight() / 2);
        screen.addChild(actors[0]);
        screen.setStyle(0);
        screen.setPosition(gameCanvas.getWidth(), gameCanvas.getHeight());
        if (firstRun) {
            firstRun = false;
        }
    }


    private static boolean isActiveState(int state, int id) {
        return id == 1 || state == 1;
    }


    /**
     * true stops the music and clears the sound id; false exits the application.
     */
    private static void setPausedState(Object[] screen, boolean isPaused) {
        if (isPaused) {
            releasePlayer();
            ((int[]) screen[9])[2] = -1;
        } else {
            Engine.midlet.exit();
        }
    }


    /**
     * Runs one of the three build steps of the state being entered, where param is the step from 0
     * to 2. At step 1, state 22 builds the score menus, states 23 and 24 build the link pages and
     * state 27 builds the TrialNag screens; at step 2, states 23 and 24 save the settings.
     */
    private static void handleCommand(Object[] screen, int command, int param) {
        switch (command) {
            case 22:
                if (param == 1) {
                    prepareMenu((Object[]) screen[4], 0);
                    createMenus((Object[]) screen[4]);
                    return;
                }
                return;
            case 23:
            case 24:
                if (param == 1) {
                    byte[] data2 = readResourceBytes(262148);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data2);
                    DataInputStream dis = new DataInputStream(bais);
                    try {
                        // The resource holds a count byte and then four ints per level, stored
                        // transposed as levels[field][level].
                        byte count = dis.readByte();
                        LinkMenu.levels = new int[4][count];
                        for (int i = 0; i < count; i++) {
                            for (int j = 0; j < 4; j++) {
                                LinkMenu.levels[j][i] = dis.readInt();
                            }
                        }
                        dis.close();
                        bais.close();
                    } catch (IOException e) {
                    }
                    cacheResource(34, 77, null, 0);
                    String linkString = getStringById(5);
                    String[] linkArray;
                    if (linkString != null) {
                        // Links are separated by "!.!"; JAD properties DCHOC-GMG-<n> override them
                        int linkCount = 0;
                        int separator;
                        for (int pos = 0; pos < linkString.length(); pos = separator + "!.!".length()) {
                            linkCount++;
                            if ((separator = linkString.indexOf("!.!", pos)) == -1) {
                                break;
                            }
                        }
                        String[] links = new String[linkCount];
                        int start = 0;
                        String language = readString(78);
                        for (int i = 0; i < linkCount; i++) {
                            int end = linkString.indexOf("!.!", start);
                            if (end == -1) {
                                end = linkString.length();
                            }
                            // An empty part becomes "nolink", and "none" becomes null. Other links
                            // get the parameters aid, clk, car (configuration string 2) and lng
                            // (text 78) when they are missing, so "p=1" becomes
                            // "p=1&aid=4&clk=0&car=<string 2>&lng=<text 78>".
                            if (start < end) {
                                String link = linkString.substring(start, end);
                                if ("none".equals(link)) {
                                    links[i] = null;
                                } else if (!"nolink".equals(link)) {
                                    if (link.indexOf("aid=") == -1) {
                                        link = link + "&aid=4";
                                    }
                                    if (link.indexOf("clk=") == -1) {
                                        link = link + "&clk=0";
                                    }
                                    if (link.indexOf("car=") == -1) {
                                        link = link + "&car=" + getStringById(2);
                                    }
                                    if (link.indexOf("lng") == -1) {
                                        link = link + "&lng=" + language;
                                    }
                                    links[i] = link;
                                } else {
                                    links[i] = "nolink";
                                }
                            } else {
                                links[i] = "nolink";
                            }
                            // An application property replaces the link, and "none" or
                            // configuration string 25 clears it.
                            String key = "DCHOC-GMG-" + i;
                            String appProperty = Engine.midlet.getAppProperty(key);
                            if (appProperty != null && !appProperty.equals("")) {
                                String value = appProperty.trim();
                                if (value.equals("none") || value.equals(getStringById(25))) {
                                    value = null;
                                }
                                links[i] = value;
                            }
                            start = end + "!.!".length();
                        }
                        linkArray = links;
                    } else {
                        // Without configuration string 5 there is a single "none" link.
                        linkArray = new String[]{"none"};
                    }
                    LinkMenu.build(LinkMenu.levels[1], LinkMenu.levels[3], LinkMenu.levels[0], LinkMenu.levels[2], linkArray, 34, 5);
                    return;
                }
                if (param == 2) {
                    saveSettings(screen);
                    return;
                }
                return;
            case 27:
                if (param == 1) {
                    ((TrialNag) screen[1]).handleCommand(4);
                    ((TrialNag) screen[1]).buildScreens();
                    return;
                }
                return;
            default:
                return;
        }
    }


    /**
     * Turns music on (3) or off (0). Turning it on closes the current player, which leaves it
     * CLOSED, so it is recreated from the stored id and loop count and starts from the beginning.
     */
    private static void setMusicPlaying(boolean enable) {
        int c = enable ? 3 : 0;
        musicState = c;
        if (musicState == 0) {
            releasePlayer();
        } else {
            closePlayer(currentPlayer);
            if (musicState != 0 && currentPlayer != null) {
                try {
                    if (currentPlayer.getState() == Player.CLOSED) {
                        currentPlayer = createPlayer(actionDelay, currentLoopCount);
                    } else {
                        currentPlayer.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Chooses the music of a state: the listed menu states share one looped sound, the run has
     * another, and other states are silent. The same sound is not restarted. Nothing changes while
     * a link was opened and the new or previous state is 24.
     */
    private static void updateFlags(Object[] screen, int state) {
        if (((boolean[]) screen[12])[2] && (state == 24 || ((int[]) screen[9])[3] == 24)) {
            return;
        }
        int c2 = -1;
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 29:
            case 32:
            case 39:
            case 40:
                c2 = 196608;
                break;
            case 28:
                c2 = 262145;
                break;
        }
        if (c2 == -1) {
            releasePlayer();
        } else if (c2 != ((int[]) screen[9])[2]) {
            playSound(c2, -1);
        }
        ((int[]) screen[9])[2] = c2;
    }


    /**
     * Writes the language byte and flag 3 to the store settings, in the layout initState reads
     * back.
     */
    private static void saveSettings(Object[] screen) {
        DataReader diff = DataReader.open();
        int c2 = ((int[]) screen[9])[4];
        if (!diff.closed) {
            try {
                diff.output.writeByte(c2);
            } catch (IOException e) {
            }
        }
        boolean c3 = ((boolean[]) screen[12])[3];
        if (!diff.closed) {
            try {
                diff.output.writeBoolean(c3);
            } catch (IOException e2) {
            }
        }
        saveSegment("settings", diff, 1);
    }


    private static void openStorageIfIdle(Object[] screen) {
        if (getSettings().getType() == 4) {
            return;
        }
        if (((boolean[]) screen[12])[4]) {
            return;
        }
        DataReader.open();
    }


    /**
     * Kinds 4 and 5 are the menus that are sized to their content and centred.
     */
    private static boolean isMenuKind(Actor actor) {
        return actor.getKind() == 4 || actor.getKind() == 5;
    }


    /**
     * Decides whether item index of the menu of state listType is shown. In state 0, item 1 needs
     * links with flag 3 unset and item 10 links with flag 3 set, so at most one of them shows.
     * Item 5 needs text 50, item 0 needs a TrialNag URL, and items 3, 4, 6, 7, 8, 11 and 14 are
     * hidden. State 4 shows item 4 only when there is more than one language.
     */
    private static boolean isItemEnabled(Object[] screen, int listType, int index) {
        boolean b = false;
        switch (listType) {
            case 0:
                if (index == 11) {
                    return false;
                }
                if (index == 1) {
                    if (((boolean[]) screen[12])[5] && !((boolean[]) screen[12])[3]) {
                        b = true;
                    }
                    return b;
                }
                if (index == 10) {
                    if (((boolean[]) screen[12])[5] && ((boolean[]) screen[12])[3]) {
                        b = true;
                    }
                    return b;
                }
                if (index == 5) {
                    if (readString(50) != null) {
                        b = true;
                    }
                    return b;
                }
                if (index == 0) {
                    if (((TrialNag) screen[1]).getUrl() != null) {
                        b = true;
                    }
                    return b;
                }
                if (index == 14) {
                    return b;
                }
                if (index == 8) {
                    return b;
                }
                if (index == 6) {
                    return b;
                }
                if (index == 7) {
                    return b;
                }
                if (index == 3) {
                    return b;
                }
                if (index == 4) {
                    return b;
                }
                return true;
            case 2:
                if (index == 3) {
                    return false;
                }
                if (index == 4) {
                    return false;
                }
                return true;
            case 4:
                if (index == 0) {
                    return true;
                }
                if (index == 1) {
                    return false;
                }
                if (index == 2) {
                    return false;
                }
                if (index == 4) {
                    if (languageLabels.length > 1) {
                        b = true;
                    }
                    return b;
                }
                if (index == 3) {
                    return b;
                }
                return true;
            case 10:
                if (index == 1) {
                    return true;
                }
                if (index == 2) {
                    return false;
                }
                if (index == 3) {
                    return false;
                }
                if (index == 4) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }


    /**
     * States 8 and 9 list every language by name, with item style 31 or 27. States 15, 16 and 17
     * get fixed item counts, and all other states the counts from the flow data.
     */
    private static void addItems(Object[] screen, int listType, Actor actor, int count, int method, int style) {
        if (listType == 8 || listType == 9) {
            String[][] str = languageLabels;
            actor.addItemAt(count, str.length, style);
            int c = listType == 8 ? 31 : 27;
            for (int i = 0; i < str.length; i++) {
                actor.addText(i, 0, str[i][0], c);
            }
            return;
        }
        if (listType == 16) {
            actor.addItemAt(3, 10, style);
            return;
        }
        if (listType == 15) {
            actor.addItemAt(3, 1, style);
            return;
        }
        if (listType == 17) {
            actor.addItemAt(3, 1, style);
        } else {
            actor.addItemAt(count, method, style);
        }
    }


    /**
     * Adds an item when isItemEnabled allows it; item 1 of state 0 also gets frame times and the
     * frames in session slot 2.
     */
    private static void addTextItem(Object[] screen, int listType, Actor actor, int count, int method, String text, int style) {
        if (isItemEnabled(screen, listType, count)) {
            actor.addText(count, method, text, style);
            if (listType == 0) {
                boolean b = false;
                if (count == 1) {
                    b = true;
                }
                if (b) {
                    actor.setTimes(count, new int[]{300, 300, 300, 300, 1000, 300});
                    actor.setItems(count, (Object[]) screen[2]);
                }
            }
        }
    }


    private static boolean isVisibleItem(int count) {
        switch (count) {
            case 7:
            case 8:
            case 20:
            case 21:
                return false;
            default:
                return true;
        }
    }


    /**
     * Number of loading batches for animation group method: 1 + length / 300. A row of 72 ids
     * needs 1 batch, and one of 300 ids needs 2, the second of them empty.
     */
    private static int getFrameCount(int method) {
        return 1 + (resourceIds[method].length / MAX_ANIMATIONS_TO_LOAD);
    }


    /**
     * Loads batch value of animation group height into resourceCache, skipping -1 ids and ids
     * already loaded. Batch 1 covers indexes 300 to 599.
     */
    private static void cacheAnimation(int height, int value) {
        for (int i = value * MAX_ANIMATIONS_TO_LOAD; i < (value + 1) * MAX_ANIMATIONS_TO_LOAD && i < resourceIds[height].length; i++) {
            if (i < resourceIds[height].length && resourceIds[height][i] != -1) {
                Integer c = new Integer(resourceIds[height][i]);
                Sprite2 sprite2 = (Sprite2) resourceCache.get(c);
                if (sprite2 == null) {
                    Object[] result = Sprite2.loadAnimation(resourceIds[height][i]);
                    sprite2 = new Sprite2(result, true);
                    resourceCache.put(c, sprite2);
                }
            }
        }
    }


    /**
     * Removes and releases every animation of group height, then asks for garbage collection.
     */
    private static void releaseAnimations(int height) {
        for (int i = 0; i < resourceIds[height].length; i++) {
            int c = resourceIds[height][i];
            if (c != -1) {
                Integer c2 = new Integer(c);
                Sprite2 sprite2 = (Sprite2) resourceCache.remove(c2);
                if (sprite2 != null) {
                    sprite2.release();
                }
            }
        }
        System.gc();
    }


    /**
     * Returns a loaded animation by resource id, or null for -1 or an animation that has not been
     * loaded.
     */
    public static Sprite2 getAnimation(int height) {
        if (height == -1) {
            return null;
        }
        Sprite2 sprite2 = (Sprite2) resourceCache.get(new Integer(height));
        if (sprite2 == null) {
            new StringBuffer().append("Warning: Animation ").append(height).append(" has not been loaded").toString();
        }
        return sprite2;
    }


    /**
     * Loads a new animation that is not cached; ids of 0 or less give null.
     */
    public static Sprite2 createAnimation(int height) {
        if (height > 0) {
            return new Sprite2(Sprite2.loadAnimation(height));
        }
        return null;
    }


    /**
     * Creates one Sprite per piece in the tile data of every segment of layer and stores them in
     * screen slot 2. Each tile's bytes form rows of 24 cells (tile size 8) or 12, and a -1 ends a
     * row early. The first byte of a row gives its starting column, and each later nonzero byte is
     * a piece of that type.
     */
    private static void buildLayerSprites(Object[] screen, int layer) {
        int animCount = 0;
        for (int length = 0; length < MapData.tiles[layer].length; length++) {
            int spriteCount = 0;
            byte[] rowData = spriteDataFor(MapData.tiles[layer][length]);
            int column = 0;
            for (int i = 0; i < rowData.length; i++) {
                // First pass: counts the pieces so the array can be sized.
                if (rowData[i] != 0 && column != 0 && rowData[i] != -1) {
                    spriteCount++;
                }
                column++;
                if (tileSizeFor(MapData.tiles[layer][length]) == 8) {
                    if (column == 24 || rowData[i] == -1) {
                        column = 0;
                    }
                } else if (column == 12 || rowData[i] == -1) {
                    column = 0;
                }
            }
            animCount += spriteCount;
        }
        screen[2] = new Sprite[animCount];
        int[][] animsToLoad = new int[animCount][3];
        int iterator = 0;
        for (int length2 = 0; length2 < MapData.tiles[layer].length; length2++) {
            byte[] rowData = spriteDataFor(MapData.tiles[layer][length2]);
            int column = 0;
            for (int i = 0; i < rowData.length; i++) {
                if (rowData[i] != 0 && column != 0 && rowData[i] != -1) {
                    // Second pass: records each piece's segment index and type. Types 11 and 12
                    // are written back as 3 into the map data itself, so later builds see 3.
                    if (rowData[i] == 11 || rowData[i] == 12) {
                        rowData[i] = 3;
                    }
                    switch (rowData[i]) {
                        case 1:
                            animsToLoad[iterator][1] = 1;
                            break;
                        case 2:
                            animsToLoad[iterator][1] = 2;
                            break;
                        case 3:
                            animsToLoad[iterator][1] = 3;
                            break;
                        case 4:
                            animsToLoad[iterator][1] = 4;
                            break;
                        case 5:
                            animsToLoad[iterator][1] = 5;
                            break;
                        case 6:
                            animsToLoad[iterator][1] = 6;
                            break;
                        case 7:
                            animsToLoad[iterator][1] = 7;
                            break;
                        case 8:
                            animsToLoad[iterator][1] = 8;
                            break;
                        case 9:
                            animsToLoad[iterator][1] = 9;
                            break;
                        case 10:
                            animsToLoad[iterator][1] = 10;
                            break;
                        case 11:
                            animsToLoad[iterator][1] = 11;
                            break;
                        case 12:
                            animsToLoad[iterator][1] = 12;
                            break;
                        default:
                            break;
                    }
                    animsToLoad[iterator][0] = length2;
                    iterator++;
                }
                column++;
                if (tileSizeFor(MapData.tiles[layer][length2]) == 8) {
                    if (column == 24 || rowData[i] == -1) {
                        column = 0;
                    }
                } else if (column == 12 || rowData[i] == -1) {
                    column = 0;
                }
            }
        }
        int[][] animsToLoadOf2 = new int[animCount][2];
        int iterator2 = 0;
        // Third pass: positions. A piece in cell x of a row starting at column c sits (c + x) cell
        // widths from the left. The first row has yPos 7 and is the highest; each row is one cell
        // height above the next, over a line screenHeight / 5 + 8 from the bottom.
        for (int length3 = 0; length3 < MapData.tiles[layer].length; length3++) {
            int x = 0;
            byte defaultX = 0;
            int yPos = 7;
            byte[] rowData2 = spriteDataFor(MapData.tiles[layer][length3]);
            for (int i3 = 0; i3 < rowData2.length; i3++) {
                if (rowData2[i3] != 0 && rowData2[i3] != -1) {
                    if (x == 0) {
                        defaultX = rowData2[i3];
                    } else {
                        if (x == 1) {
                            int[] iArr = animsToLoadOf2[iterator2];
                            int i4 = defaultX + 1;
                            iArr[0] = ((int[]) screen[10])[7] * i4;
                        } else {
                            int[] iArr2 = animsToLoadOf2[iterator2];
                            int i5 = defaultX + x;
                            iArr2[0] = ((int[]) screen[10])[7] * i5;
                        }
                        animsToLoadOf2[iterator2][1] = screenHeight - screenHeight / 5 - ((int[]) screen[10])[8] * (yPos + 1) - 8;
                        iterator2++;
                    }
                }
                x++;
                if (tileSizeFor(MapData.tiles[layer][length3]) == 8) {
                    if (x == 24 || rowData2[i3] == -1) {
                        yPos--;
                        x = 0;
                    }
                } else if (x == 12 || rowData2[i3] == -1) {
                    yPos--;
                    x = 0;
                }
            }
        }
        // Each sprite is centred horizontally in its cell, with its bottom on the cell's bottom.
        // With cells 16 wide and a sprite 10 wide in column 3, x is 48 + 3 = 51.
        for (int i8 = 0; i8 < ((Sprite[]) screen[2]).length; i8++) {
            Sprite sprite = new Sprite(animsToLoad[i8][0], animsToLoad[i8][1]);
            ((Sprite[]) screen[2])[i8] = sprite;
            ((Sprite[]) screen[2])[i8].place(animsToLoadOf2[i8][0] + ((((int[]) screen[10])[7] - sprite.width) >> 1), animsToLoadOf2[i8][1] + ((int[]) screen[10])[8] - sprite.height);
        }
    }


	/**
	 * Creates one sprite per entry of the level's layout, attaches to each the
	 * sprites of slot 2 that belong to it and places it near the bottom of the
	 * screen. Slot 0 receives a two-entry display list.
	 *
	 * @param levelIdx index of the level whose map layout is used
	 */
	private static void buildLevel(Object[] actorData, int levelIdx) {
		actorData[1] = new Sprite3[MapData.levelLayouts[levelIdx].length];
		// The spawn order starts as 0, 1, 2 and so on, and is shuffled once every segment has been
		// used.
		actorData[8] = new int[((Sprite3[]) actorData[1]).length];
		((int[]) actorData[10])[5] = 0;

		for (int ctxId = 0; ctxId < ((Sprite3[]) actorData[1]).length; ctxId++) {
			((int[]) actorData[8])[ctxId] = ctxId;
			// the cell size comes from the layout map
			int tw = tileSizeFor(MapData.levelLayouts[levelIdx][ctxId]);

			// gather the tile's child parts: the sprites whose stats[0] equals this tile's index
			int count = 0;
			for (int i = 0; i < ((Sprite[]) actorData[2]).length; i++) {
				if (((Sprite[]) actorData[2])[i].stats[0] == ctxId) count++;
			}
			Sprite[] children = new Sprite[count];
			int ci = 0;
			for (int i = 0; i < ((Sprite[]) actorData[2]).length; i++) {
				if (((Sprite[]) actorData[2])[i].stats[0] == ctxId) {
					children[ci] = ((Sprite[]) actorData[2])[i];
					ci++;
				}
			}

			Sprite3 gs = new Sprite3(ctxId, tw, children);
			((Sprite3[]) actorData[1])[ctxId] = gs;

			Sprite ga2 = ((Sprite3[]) actorData[1])[ctxId];
			// State 2 makes the segment drawn.
			ga2.nextState = 2;
			ga2.state = ga2.nextState;
			ga2.targetX = ga2.width;
			// type 10 sits a third of the screen above the bottom, all others a fifth
			if (ga2.stats[1] == 10) {
				ga2.targetY = gameCanvas.getHeight()
						- gameCanvas.getHeight()
						/ 3;
			} else {
				ga2.targetY = gameCanvas.getHeight()
						- gameCanvas.getHeight()
						/ 5;
			}
			ga2.x = ga2.targetX;
			ga2.y = ga2.targetY;

			Sprite.speed = 15;
		}

		// The first displayed slot is an empty segment (id -1) and the second is level segment 0,
		// which is why the spawn index moves on to 1.
		actorData[0] = new Sprite3[2];
		((Sprite3[]) actorData[0])[0] = new Sprite3(-1, 8, null);
		((Sprite3[]) actorData[0])[0].setDepth(0);
		((Sprite3[]) actorData[0])[1] = ((Sprite3[]) actorData[1])[0];
		((Sprite3[]) actorData[0])[1].setDepth(1);
		((int[]) actorData[10])[5]++;
	}


	/**
	 * Returns the cell size for a layout code; most codes use 8, a few take
	 * their size from the map data.
	 */
	private static int tileSizeFor(int tw2) {
		switch (tw2) {
		case 0:
			return 8;
		case 1:
			return 8;
		case 2:
			return 8;
		case 3:
			return 8;
		case 4:
			return 8;
		case 5:
			return MapData.tileSize5;
		case 6:
			return MapData.tileSize6;
		case 7:
			return MapData.tileSize7;
		case 100:
			return 8;
		case 101:
			return 8;
		case 102:
			return 8;
		case 103:
			return 8;
		case 104:
			return 8;
		case 105:
			return 8;
		case 106:
			return 8;
		case 107:
			return 8;
		case 108:
			return 8;
		case 109:
			return 8;
		case 110:
			return 8;
		case 111:
			return 8;
		case 112:
			return 8;
		case 113:
			return 8;
		case 114:
			return 8;
		case 115:
			return 8;
		case 116:
			return 8;
		case 117:
			return 8;
		case 118:
			return 8;
		case 119:
			return 8;
		case 120:
			return 8;
		case 121:
			return 8;
		case 122:
			return 8;
		case 123:
			return 8;
		case 124:
			return MapData.tileSize124;
		case 125:
			return MapData.tileSize125;
		case 126:
			return MapData.tileSize126;
		case 127:
			return MapData.tileSize127;
		case 128:
			return MapData.tileSize128;
		case 129:
			return MapData.tileSize129;
		case 130:
			return 8;
		case 131:
			return 8;
		case 132:
			return 8;
		case 133:
			return 8;
		case 134:
			return 8;
		default:
			return 8;
		}
	}


	/**
	 * Maps a tile id to its byte data. Unknown ids fall back to the data of id 100.
	 */
	private static byte[] spriteDataFor(int id) {
		switch (id) {
		case 0:
			return MapData.spriteData0;
		case 1:
			return MapData.spriteData1;
		case 2:
			return MapData.spriteData2;
		case 3:
			return MapData.spriteData3;
		case 4:
			return MapData.spriteData4;
		case 5:
			return MapData.spriteData5;
		case 6:
			return MapData.spriteData6;
		case 7:
			return MapData.spriteData7;
		case 100:
			return MapData.spriteData100;
		case 101:
			return MapData.spriteData101;
		case 102:
			return MapData.spriteData102;
		case 103:
			return MapData.spriteData103;
		case 104:
			return MapData.spriteData104;
		case 105:
			return MapData.spriteData105;
		case 106:
			return MapData.spriteData106;
		case 107:
			return MapData.spriteData107;
		case 108:
			return MapData.spriteData108;
		case 109:
			return MapData.spriteData109;
		case 110:
			return MapData.spriteData110;
		case 111:
			return MapData.spriteData111;
		case 112:
			return MapData.spriteData112;
		case 113:
			return MapData.spriteData113;
		case 114:
			return MapData.spriteData114;
		case 115:
			return MapData.spriteData115;
		case 116:
			return MapData.spriteData116;
		case 117:
			return MapData.spriteData117;
		case 118:
			return MapData.spriteData118;
		case 119:
			return MapData.spriteData119;
		case 120:
			return MapData.spriteData120;
		case 121:
			return MapData.spriteData121;
		case 122:
			return MapData.spriteData122;
		case 123:
			return MapData.spriteData123;
		case 124:
			return MapData.spriteData124;
		case 125:
			return MapData.spriteData125;
		case 126:
			return MapData.spriteData126;
		case 127:
			return MapData.spriteData127;
		case 128:
			return MapData.spriteData128;
		case 129:
			return MapData.spriteData129;
		case 130:
			return MapData.spriteData130;
		case 131:
			return MapData.spriteData131;
		case 132:
			return MapData.spriteData132;
		case 133:
			return MapData.spriteData133;
		case 134:
			return MapData.spriteData134;
		default:
			return MapData.spriteData100;
		}
	}


	/** True when no life is left. */
	public static boolean isOutOfLives() {
		if (lives <= 0) {
			return true;
		}
		return false;
	}


	/**
	 * True when the two axis-aligned rectangles overlap. Edges that touch exactly
	 * count as overlapping.
	 */
	private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// Rectangles (0, 0, 10, 10) and (10, 0, 5, 5) overlap, since 0 <= 15 and 10 >= 10.
		if (ax <= bx + bw && ax + aw >= bx) {
			if (ay <= by + bh && ay + ah >= by) {
				return true;
			}
			return false;
		}
		return false;
	}


	/**
	 * Clears the pending soft key and every key bit of the run.
	 */
	private static void resetTimerCounters(Object[] actorData) {
		((int[]) actorData[10])[1] = -1;
		((int[]) actorData[10])[0] = 0;
	}


	/** Leaves the running game: either resumes the saved state or switches to state 9. */
	private static void leaveGame(Object[] game) {
		// End kind 0 puts item 9 on the soft keys. Kinds 1 to 3 resume savedState once the message
		// timer has reached 300, and otherwise also show item 9. Setting flag 0 keeps the scene
		// drawn under a message.
		clearFocus();
		switch (((int[]) game[10])[2]) {
		case 0:
			setFocusedItem(9, 0);
			break;
		case 1:
		case 2:
		case 3:
			if (((int[]) game[10])[12] == 300 && savedState != null) {
				Sprite2.setPhase(savedState, 2);
				break;
			}
			setFocusedItem(9, 0);
			break;
		default:
			break;
		}
		((boolean[]) game[11])[0] = true;
	}


	/** Returns the larger of the two event counts. */
	private static int maxEventCount() {
		if (mainEventCount > sideEventCount) {
			return mainEventCount;
		}
		return sideEventCount;
	}


	public static void resetEventCounts() {
		mainEventCount = 0;
		sideEventCount = 0;
	}


	/** Adds an amount to the score of the current life (slot 9). */
	private static void addToActiveEntry(Object[] game, int amount) {
		// With 3 lives the amount goes to slot 0 and with 1 life to slot 2; nothing is added once
		// the lives have run out.
		if (lives > 0) {
			((int[]) game[9])[3 - lives] += amount;
		}
	}


	/** Counts an event: types 3, 11 and 12 go to the main count, type 4 to the side count. */
	private static void countEvent(int type) {
		switch (type) {
		case 3:
		case 11:
		case 12:
			mainEventCount++;
			break;
		case 4:
			sideEventCount++;
			return;
		default:
			break;
		}
	}


	/** Draws the score from slot 10 digit by digit in the top left corner. */
	private static void drawScore(Object[] game, Graphics graphics) {
		((int[]) game[10])[17] = ((int[]) game[10])[10];
		// Each digit is found by dividing by ten length - digit - 1 times. For 405, the first
		// digit divides twice to 4, the second once to 40 and so 0, and the last not at all,
		// giving 5. Digits step right by the font width from x = 3.
		game[4] = new StringBuffer().append("").append(((int[]) game[10])[17]).toString();
		((int[]) game[10])[18] = digitFont.getWidth();
		((int[]) game[10])[24] = ((String) game[4]).length();
		((int[]) game[10])[16] = 0;
		for (int digit = 0; digit != ((int[]) game[10])[24]; digit++) {
			if (digit == 0) {
				((int[]) game[10])[16] = 0;
			} else {
				((int[]) game[10])[16] = ((int[]) game[10])[16] + ((int[]) game[10])[18];
			}
			((int[]) game[10])[23] = ((int[]) game[10])[17];
			// shift the value right until the wanted digit is the last one
			for (int shift = 0; shift != ((int[]) game[10])[24] - digit - 1; shift++) {
				((int[]) game[10])[23] = ((int[]) game[10])[23] / 10;
			}
			digitFont.reset(((int[]) game[10])[23] % 10);
			digitFont.paint(graphics, ((int[]) game[10])[16] + 3, 3);
		}
	}


	/** Draws the highest event count next to its label, below the score. */
	private static void drawBest(Object[] game, Graphics graphics) {
		((int[]) game[10])[19] = maxEventCount();
		((int[]) game[10])[20] = maxEventCount();
		((int[]) game[10])[21] = ((int[]) game[10])[19] > ((int[]) game[10])[20] ? ((int[]) game[10])[19] : ((int[]) game[10])[20];
		// Both compared values come from maxEventCount, so the number shown is that count. Its
		// digits start after the label's width, on the line below the score.
		game[4] = new StringBuffer().append("").append(((int[]) game[10])[21]).toString();
		((int[]) game[10])[22] = bestLabel.getWidth();
		bestLabel.drawFrame(3, bestLabel.getHeight() + 3);
		((int[]) game[10])[24] = ((String) game[4]).length();
		((int[]) game[10])[16] = 0;
		for (int digit = 0; digit != ((int[]) game[10])[24]; digit++) {
			if (digit == 0) {
				((int[]) game[10])[16] = ((int[]) game[10])[22];
			} else {
				((int[]) game[10])[16] = ((int[]) game[10])[16] + ((int[]) game[10])[18];
			}
			((int[]) game[10])[23] = ((int[]) game[10])[21];
			for (int shift = 0; shift != ((int[]) game[10])[24] - digit - 1; shift++) {
				((int[]) game[10])[23] = ((int[]) game[10])[23] / 10;
			}
			digitFont.reset(((int[]) game[10])[23] % 10);
			digitFont.paint(graphics, ((int[]) game[10])[16] + 3, bestLabel.getHeight() + 3);
		}
	}


	/**
	 * Chooses the first menu page for the given mode. Returns false for modes 1 and 2.
	 */
	private static boolean prepareMenu(Object[] menu, int mode) {
		((boolean[]) menu[3])[0] = mode == 1;
		// The category page 0 is used when there are several categories, unless mode 1 asks for
		// the score page 1. With 3 categories mode 0 opens page 0; with one category every mode
		// opens page 1.
		if (gridSizes[0] != 1 && !((boolean[]) menu[3])[0]) {
			gridSizes[3] = 0;
		} else {
			gridSizes[3] = 1;
		}
		if (mode != 2 && mode != 1) {
			return true;
		}
		return false;
	}


	/**
	 * Shows the current menu page or passes the key to it. Returns 1 once the
	 * menus are closed, else 0.
	 */
	private static int updateMenu(Object[] menu, int key) {
		// On a page change it sets and shows the new page; the score page gets its back target and
		// five lines from formatScoreLine, joined by a backslash followed by n. Otherwise the key
		// goes to the page: command 5 follows the back target, and a category chosen on page 0
		// opens the score page for that category.
		Engine.busy = true;
		int result = 0;
		if (menu[0] == null) {
			createMenus(menu);
		}
		if (menu[2] != ((Actor[]) menu[0])[gridSizes[3]]) {
			menu[2] = ((Actor[]) menu[0])[gridSizes[3]];
			if (gridSizes[3] == 1) {
				// The score page leads back to the category list when there are several categories
				// and it was not opened after a run; otherwise back (-7) closes the menus.
				if (!((boolean[]) menu[3])[0] && gridSizes[0] > 1) {
					((int[]) menu[1])[1] = 0;
				} else {
					((int[]) menu[1])[1] = -7;
				}
				((Actor) menu[2]).setTitle(dialogText[gridSizes[2]][0], null, 1);
				String lines = "";
				for (int line = 1; line <= 5; line++) {
					lines = new StringBuffer().append(lines).append(formatScoreLine(gridSizes[2], line)).toString();
					if (line < 5) {
						lines = new StringBuffer().append(lines).append("\\n").toString();
					}
				}
				((Actor) menu[2]).addText(0, 1, lines, -1);
				((Actor) menu[2]).setSize(gameCanvas.getWidth(), gameCanvas.getHeight());
			}
			((Actor) menu[2]).show();
		} else {
			int[] selection;
			if ((selection = ((Actor) menu[2]).handleKey(key)) != null) {
				if (selection[0] == 0) {
					if (selection[1] == 5) {
						// go to the page the current one leads back to; -7 closes the menus
						gridSizes[3] = ((int[]) menu[1])[gridSizes[3]];
						if (gridSizes[3] == -7) {
							result = 1;
							menu[2] = null;
							menu[0] = null;
						}
					}
				} else if (selection[0] == 1 && gridSizes[3] == 0) {
					gridSizes[2] = selection[1];
					gridSizes[3] = 1;
				}
			}
		}
		return result;
	}


	/** Builds the line "rank. entry " of the high score table of the selected category. */
	private static String formatScoreLine(int category, int rank) {
		// Reads the category from gridSizes[2], not from category. Rank 1 reads row 0, giving "1.
		// " followed by the engine's formatted number and a space.
		String line = new StringBuffer().append(rank).append(". ").toString();
		for (int part = 0; part < 1; part++) {
			line = new StringBuffer().append(line).append(Engine.midlet.formatNumber(highScores[gridSizes[2]][rank - 1][0])).toString();
			if (rank != 0) {
				line = new StringBuffer().append(line).append(" ").toString();
			}
		}
		return line;
	}


	/** Writes the high score table to the record store "hs", replacing the old one. */
	private static void saveHighScores() {
		// Writes ranks 0 to 4 of every category as ints, category by category, in the order
		// loadHighScores reads; the spare row 5 is not saved.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			for (int i = 0; i < gridSizes[0]; i++) {
				for (int j = 0; j < 5; j++) {
					for (int k = 0; k < gridSizes[1]; k++) {
						out.writeInt(highScores[i][j][k]);
					}
				}
			}
			byte[] bs = stream.toByteArray();
			String storeName = "hs";
			Engine.busy = true;
			if (!saveDisabled) {
				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (Exception e) {}
				if (bs != null) {
					try {
						RecordStore store = RecordStore.openRecordStore(storeName, true);
						try {
							store.addRecord(bs, 0, bs.length);
						} finally {
							store.closeRecordStore();
						}
					} catch (Exception e) {}
				}
			}
			out.close();
			stream.close();
			return;
		} catch (Exception e) {
			return;
		}
	}


	/** Reads the high score table from the record store "hs", if present. */
	private static void loadHighScores() {
		// Reads the table in the order saveHighScores writes. A shorter record throws, leaving the
		// entries read so far and zeros after them.
		try {
			byte[] bs;
			if ((bs = readRecord("hs")) != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(bs);
				DataInputStream in = new DataInputStream(stream);
				for (int i = 0; i < gridSizes[0]; i++) {
					for (int j = 0; j < 5; j++) {
						for (int k = 0; k < gridSizes[1]; k++) {
							highScores[i][j][k] = in.readInt();
						}
					}
				}
				in.close();
				stream.close();
			}
			return;
		} catch (Exception e) {
			return;
		}
	}


	/** Creates the category menu (only with more than one category) and the score page. */
	private static void createMenus(Object[] menu) {
		// Page 0, the category list, exists only when there is more than one category; its back
		// target -7 closes the menus, and choosing item i selects category i. Page 1 shows the
		// scores and has back command 5.
		dialogText = Engine.midlet.getMenuItems();
		menu[0] = new Actor[2];
		menu[1] = new int[2];
		if (gridSizes[0] != 1) {
			((Actor[]) menu[0])[0] = new Actor();
			((int[]) menu[1])[0] = -7;
			((Actor[]) menu[0])[0].addItemAt(0, gridSizes[0], 0);
			((Actor[]) menu[0])[0].setTitle(readString(50), null, 1);
			for (int i = 0; i < gridSizes[0]; i++) {
				((Actor[]) menu[0])[0].addText(i, 0, dialogText[i][0], i);
			}
			((Actor[]) menu[0])[0].addCommand(0, 0);
			((Actor[]) menu[0])[0].addCommand(5, 1);
			((Actor[]) menu[0])[0].setSize(gameCanvas.getWidth(), gameCanvas.getHeight());
		}
		((Actor[]) menu[0])[1] = new Actor();
		((Actor[]) menu[0])[1].addItemAt(1, 1, 0);
		((Actor[]) menu[0])[1].addCommand(5, 1);
	}


	/**
	 * Reads the script with the given id into the slots of the script array:
	 * header counts, byte codes, offsets, value lists and value pairs.
	 */
	public static void loadScript(Object[] script, int scriptId, Object[] context) {
		// Slot 3 gets one byte per entry, and its first [14][2] bytes give each state's module.
		// Slot 8 holds the offsets by entry, slot 0 the next and back tables, slot 1 the code
		// pairs, and slots 5, 6 and 4 a menu actor, key map and selection per state. Slot 16 holds
		// the session; [14][0] and [14][1] start at -1.
		script[14] = new int[15];
		script[15] = new long[1];
		script[17] = new boolean[5];
		((int[]) script[14])[0] = -1;
		((int[]) script[14])[1] = -1;
		try {
			script[16] = context;
			script[2] = readResourceBytes(scriptId);
			DataReader reader = DataReader.create((byte[]) script[2], 0, ((byte[]) script[2]).length);
			// The header starts with a count of shorts for slot 7, followed by an int that is
			// skipped.
			int shortCount = reader.readInt();
			reader.readInt();
			script[7] = new short[shortCount];
			for (int n = 0; n < shortCount; n++) {
				((short[]) script[7])[n] = reader.readShort();
			}
			script[11] = new boolean[reader.readInt()];
			((int[]) script[14])[2] = reader.readInt();
			((int[]) script[14])[3] = ((int[]) script[14])[2];
			((int[]) script[14])[4] = reader.readInt();
			((int[]) script[14])[5] = ((int[]) script[14])[3] + ((int[]) script[14])[4];
			// [14][2] is the number of states, [14][4] the number of value lists and pairCount the
			// number of code pairs. Entries are numbered states first, then lists, then pairs, so
			// with 41 states and 2 lists the pairs start at entry 43.
			int pairCount = reader.readInt();
			int total = ((int[]) script[14])[2] + ((int[]) script[14])[4] + pairCount;
			script[3] = new byte[total];
			for (int n = 0; n < total; n++) {
				((byte[]) script[3])[n] = (byte) reader.readByte();
			}
			script[8] = new short[total];
			for (int n = 0; n < total; n++) {
				((short[]) script[8])[n] = reader.readShort();
			}
			((int[]) script[14])[1] = reader.readInt();
			// [14][1], read just before, is the first state to enter.
			script[5] = new Actor[((int[]) script[14])[2]];
			script[6] = new short[((int[]) script[14])[2]][];
			script[0] = new int[((int[]) script[14])[4]][];
			script[1] = new int[pairCount][];
			script[4] = new byte[((int[]) script[14])[2]];
			int entry = ((int[]) script[14])[2];
			// value lists follow the first block of entries
			for (int n = 0; n < ((int[]) script[14])[4]; n++) {
				int[] list = emptyInts;
				short offset = ((short[]) script[8])[((int[]) script[14])[2] + (entry - ((int[]) script[14])[3])];
				DataReader sub;
				int valueCount;
				// A value list is an int count followed by that many values; a count of 0 or less
				// keeps the shared empty list.
				if ((valueCount = (sub = DataReader.create((byte[]) script[2], offset, ((byte[]) script[2]).length - offset)).readInt()) > 0) {
					list = new int[valueCount];
					for (int k = 0; k < valueCount; k++) {
						list[k] = readValue(sub);
					}
				}
				((int[][]) script[0])[entry - ((int[]) script[14])[3]] = list;
				entry++;
			}
			// value pairs follow the value lists
			for (int n = 0; n < pairCount; n++) {
				short offset = ((short[]) script[8])[((int[]) script[14])[2] + ((int[]) script[14])[4] + (entry - ((int[]) script[14])[5])];
				DataReader sub = DataReader.create((byte[]) script[2], offset, ((byte[]) script[2]).length - offset);
				int[] pair;
				(pair = new int[2])[0] = readValue(sub);
				pair[1] = readValue(sub);
				((int[][]) script[1])[entry - ((int[]) script[14])[5]] = pair;
				entry++;
			}
			((int[]) script[14])[6] = pairCount;
			script[9] = new short[((int[]) script[14])[2] + pairCount + ((int[]) script[14])[4]];
			((int[]) script[14])[7] = 0;
			((boolean[]) script[17])[1] = false;
			return;
		} catch (EOFException e) {
			return;
		}
	}

    // ---- Script runner ----

    public static final void runScript(Object[] appData, int frameCtr) {
        // Runs one frame of the flow. [14][13] is the switch phase (0 none, 3 loading), [14][0]
        // the current state and [14][1] the pending state or -1. [8] counts all loading steps, [9]
        // those done, [10] the preload steps and [11] the build steps.
        int[] state = (int[]) appData[14];
        if (state[13] != 0) {
            Engine.busy = true;
            if (state[13] == 3) {
                // Loading runs steps until all are done or 50 ms have passed, so a long load is
                // spread over frames and the progress bar is drawn between them.
                if (state[9] < state[8]) {
                    long tickStart = System.currentTimeMillis();
                    do {
                        if (((boolean[]) appData[17])[2]) {
                            Sprite2.processPendingLoad();
                        } else if (state[9] < state[10]) {
                            // Preload frames phase
                            int step = state[9];
                            byte module = ((byte[]) appData[3])[state[1]];
                            Object[] layers = (Object[]) appData[16];
                            switch (module) {
                                case 0:
                                    if (step == 0) {
                                        // Module 0: step 0 builds the bitmap font for session slot
                                        // 2 once, keeping bufferC if that fails; later steps load
                                        // the batches of animation group 1.
                                        if (!((boolean[]) layers[12])[11]) {
                                            layers[2] = bufferC;
                                            try {
                                                if (false) {
                                                    throw new IOException();
                                                }
                                                Image[] images = Sprite2.loadFrames(0x40007);
                                                Object[] entry = new Object[10];
                                                Actor.initFont(entry, images, readResourceSegment(0x20000), null, 0xff0000, 0);
                                                layers[2] = entry;
                                            } catch (IOException ignored) {
                                            }
                                            ((boolean[]) layers[12])[11] = true;
                                        }
                                        break;
                                    }
                                    if (step - 1 < getFrameCount(1)) {
                                        cacheAnimation(1, step - 1);
                                    }
                                    break;
                                case 2:
                                case 5:
                                    // Modules 2 and 5 load animation group 2, then run level steps
                                    // 1 to 6; level steps 0 and 7 do nothing.
                                    if (step < getFrameCount(2)) {
                                        cacheAnimation(2, step);
                                    } else if (step < 8 + getFrameCount(2)) {
                                        int levelStep = step - getFrameCount(2);
                                        Object[] level = (Object[]) layers[5];
                                        switch (levelStep) {
                                            // Step 1 resets the run. End kind 1 in [10][3] makes
                                            // the first run update open the start message, the
                                            // camera starts at mid-height, and the cell size comes
                                            // from one animation's frame size.
                                            case 1:
                                                ((int[]) level[10])[3] = 1;
                                                new StringBuffer().append(readString(61)).append(" ").toString();
                                                new StringBuffer().append(readString(60)).append(" ").toString();
                                                screenWidth = gameCanvas.getWidth();
                                                screenHeight = gameCanvas.getHeight();
                                                currentScreen = 3;
                                                cursorX = 0;
                                                ((int[]) level[10])[6] = gameCanvas.getHeight() >> 1 << 7;
                                                floorY = 0;
                                                ceilingY = 0;
                                                ((int[]) level[10])[12] = 0;
                                                lastObjectId = -1;
                                                lifeLost = false;
                                                blockedByEnemy = false;
                                                caught = false;
                                                ((int[]) level[10])[8] = getAnimation(262167).getHeight();
                                                Sprite2 sizeSprite = getAnimation(262167);
                                                ((int[]) level[10])[7] = sizeSprite.getWidth();
                                                ((int[]) level[10])[9] = 1;
                                                Sprite.speed = 15;
                                                Sprite.speedCounter = 0;
                                                break;
                                            // Steps 2 and 3 build the pieces and segments of layer
                                            // 1, collecting garbage after each.
                                            case 2:
                                                buildLayerSprites(level, ((int[]) level[10])[9]);
                                                System.gc();
                                                break;
                                            case 3:
                                                buildLevel(level, ((int[]) level[10])[9]);
                                                System.gc();
                                                break;
                                            // Step 4 creates the player just off the left edge,
                                            // standing on the first segment's ground less
                                            // MapData.groundOffset.
                                            case 4:
                                                controls = new Config();
                                                floorY = ((Sprite3[]) level[0])[0].groundY;
                                                controls.setPosition(-controls.sprites[6].getWidth(), ((Sprite3[]) level[0])[0].groundY - controls.height - MapData.groundOffset);
                                                break;
                                            // Step 5 fetches the three HUD animations drawn by the
                                            // run: the life frame, the life icon and the digits.
                                            case 5:
                                                level[5] = getAnimation(327685);
                                                level[6] = getAnimation(327687);
                                                level[7] = getAnimation(327686);
                                                break;
                                            // Step 6 clears the scores and event counts and
                                            // fetches the bonus digits and label.
                                            case 6:
                                                level[9] = new int[3];
                                                ((int[]) level[10])[13] = 0;
                                                ((int[]) level[10])[14] = 0;
                                                mainEventCount = 0;
                                                sideEventCount = 0;
                                                digitFont = getAnimation(327683);
                                                bestLabel = getAnimation(327688);
                                                System.gc();
                                                break;
                                        }
                                    }
                                    break;
                                // Module 3 builds the TrialNag screens at step 0 and the score
                                // menus at step 1, when their flags are set.
                                case 3:
                                    if (step == 0 && ((boolean[]) layers[12])[8])
                                        ((TrialNag) layers[1]).buildScreens();
                                    if (step == 1 && ((boolean[]) layers[12])[9])
                                        createMenus((Object[]) layers[4]);
                                    break;
                                // Module 4: step 0 creates the splash sprite, step 1 loads group
                                // 0, and step 3 wraps text 57 to the screen width less 6 for the
                                // text screen.
                                case 4:
                                    if (step == 0)
                                        layers[7] = new Sprite2(262152);
                                    else if (step == 1)
                                        cacheAnimation(0, step - 1);
                                    else if (step != 2)
                                        layers[6] = Actor.wrapText(readString(57), bufferA, gameCanvas.getWidth() - 6);
                                    break;
                                // Module 6 loads group 3, then sets the results panel labels and
                                // its anchor.
                                case 6:
                                    if (step < getFrameCount(3)) {
                                        cacheAnimation(3, step);
                                    } else {
                                        int menuStep = step - getFrameCount(3);
                                        Menu menu = (Menu) layers[0];
                                        if (menuStep == 1) {
                                            Menu.firstItemLabel = new StringBuffer().append(" ").append(readString(66)).toString();
                                            Menu.secondItemLabel = new StringBuffer().append(" ").append(readString(62)).toString();
                                            Menu.thirdItemLabel = new StringBuffer().append(" ").append(readString(63)).toString();
                                            Menu.fourthItemLabel = new StringBuffer().append(" ").append(readString(64)).toString();
                                            getAnimation(327683);
                                            menu.anchorX = gameCanvas.getWidth() - gameCanvas.getHeight() / 5;
                                            menu.anchorY = gameCanvas.getHeight() - gameCanvas.getHeight() / 4;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (state[9] - state[10] < state[11]) {
                            // Build menus phase
                            handleCommand((Object[]) appData[16], state[1], state[9] - state[10]);
                        } else {
                            // Load menu items phase
                            short mState = ((short[]) appData[10])[state[9] - state[10] - state[11]];
                            // The menu record of the state holds the item count, two layout bytes,
                            // the style, the title text and title style, then each soft key as a
                            // key byte and a target byte (255 for no target), then the items, each
                            // led by a type byte. Fields not used here are skipped by their sizes.
                            try {
                                short mAddr = ((short[]) appData[8])[mState];
                                DataReader mData = DataReader.create((byte[]) appData[2], mAddr, ((byte[]) appData[2]).length - mAddr);
                                int itemCount = mData.readUnsignedByte();
                                // soft key mappings, stored as (key, target) pairs
                                Vector vec = new Vector();
                                Image[][] prev1 = new Image[1][];
                                Sprite2[] prev2 = new Sprite2[1];
                                int obj4 = mData.readUnsignedByte();
                                int obj5 = mData.readUnsignedByte();
                                Actor newActor = new Actor();
                                handleState((Object[]) appData[16], mState, newActor, 0);
                                addItems((Object[]) appData[16], mState, newActor, obj4, itemCount, obj5);
                                newActor.setStyle(mData.readUnsignedByte());
                                String title = getLabel((Object[]) appData[16], mState, mData.readUnsignedShort(), -1);
                                mData.skip(5);
                                Image titleImage = prev1[0] == null ? null : prev1[0][0];
                                Sprite2 titleSprite = prev2[0];
                                int titleStyle = mData.readUnsignedByte();
                                if (title != null || titleSprite != null || titleImage != null) {
                                    newActor.setTitle(titleImage == null ? title : null, titleImage, titleStyle);
                                }
                                // Soft key pairs with a target go into the key map; runScript
                                // dispatches the target when that key's command arrives.
                                byte leftKey = (byte) mData.readByte();
                                int leftTarget;
                                if ((leftTarget = mData.readUnsignedByte()) != 255) {
                                    vec.addElement(new Integer(leftKey));
                                    vec.addElement(new Integer(leftTarget));
                                }
                                newActor.addCommand(leftKey, 0);
                                byte rightKey = (byte) mData.readByte();
                                int rightTarget;
                                if ((rightTarget = mData.readUnsignedByte()) != 255) {
                                    vec.addElement(new Integer(rightKey));
                                    vec.addElement(new Integer(rightTarget));
                                }
                                newActor.addCommand(rightKey, 1);

                                for (int posValue = 0; posValue < itemCount; ++posValue) {
                                    int type = mData.readUnsignedByte();
                                    switch (type) {
                                        // Item type 0 is a text item with a value, 1 a choice with
                                        // its own option labels, and 4 a plain text added as type
                                        // 1; types 2 and 3 are skipped by size.
                                        case 0: {
                                            String string1 = getLabel((Object[]) appData[16], mState, mData.readUnsignedShort(), posValue);
                                            mData.skip(15);
                                            int clone = readValue(mData);
                                            addTextItem((Object[]) appData[16], mState, newActor, posValue, type, string1, clone);
                                            break;
                                        }
                                        case 1: {
                                            String string2 = getLabel((Object[]) appData[16], mState, mData.readUnsignedShort(), posValue);
                                            mData.skip(20);
                                            String[] array5 = new String[mData.readUnsignedByte()];
                                            for (int n5 = 0; n5 < array5.length; ++n5) {
                                                array5[n5] = getLabel((Object[]) appData[16], mState, mData.readUnsignedShort(), posValue);
                                            }
                                            mData.skip(array5.length * 5);
                                            int clone2 = readValue(mData);
                                            if (isItemEnabled((Object[]) appData[16], mState, posValue))
                                                newActor.addChoice(posValue, string2, array5, clone2);
                                            break;
                                        }
                                        case 2:
                                            mData.skip(27);
                                            break;
                                        case 3:
                                            mData.skip(26);
                                            break;
                                        case 4: {
                                            String string3 = getLabel((Object[]) appData[16], mState, mData.readUnsignedShort(), posValue);
                                            mData.skip(5);
                                            addTextItem((Object[]) appData[16], mState, newActor, posValue, 1, string3, -1);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                handleState((Object[]) appData[16], mState, newActor, 1);
                                int n7 = gameCanvas.getWidth();
                                int n8 = gameCanvas.getHeight();
                                int n9 = 0;
                                int n10 = 0;
                                // Menus of kinds 4 and 5 are sized to their content and centred
                                // above bottomMargin; others fill the screen. On a 240 by 320
                                // screen with a margin of 18, a 200 by 150 menu goes to (20, 76).
                                if (isMenuKind(newActor)) {
                                    int availWidth = gameCanvas.getWidth();
                                    int availHeight = gameCanvas.getHeight() - bottomMargin;
                                    n7 = newActor.preferredWidth(availWidth);
                                    n8 = newActor.fitHeight(n7, availHeight);
                                    n9 = availWidth - n7 >> 1;
                                    n10 = availHeight - n8 >> 1;
                                }
                                newActor.setBounds(n9, n10, n7, n8);
                                newActor.select(0);
                                ((Actor[]) appData[5])[mState] = newActor;
                                if (vec.size() > 0) {
                                    short[] array7 = new short[vec.size()];
                                    for (int n11 = 0; n11 < vec.size(); ++n11) {
                                        array7[n11] = (short) ((Integer) vec.elementAt(n11)).intValue();
                                    }
                                    ((short[][]) appData[6])[mState] = array7;
                                }
                            } catch (EOFException ignored) {
                            }
                        }
                        // Every kind of step counts toward the progress shown by paintScreen.
                        ++state[9];
                    } while (state[9] < state[8] && (int) (System.currentTimeMillis() - tickStart) < 50);
                    return;
                }
                int pendingCount;
                // When the steps are done but Sprite2 still has frames queued, they are loaded as
                // a second series of steps.
                if (!((boolean[]) appData[17])[2] && (pendingCount = Sprite2.getPendingCount()) > 0) {
                    // Start preloading frames
                    state[9] = 0;
                    state[8] = pendingCount;
                    ((boolean[]) appData[17])[2] = true;
                    return;
                }
                long now = System.currentTimeMillis();
                // The switch finishes at the first call at least 150 ms after loading ended, which
                // keeps the progress screen up for that long.
                if (!((boolean[]) appData[17])[3]) {
                    ((boolean[]) appData[17])[3] = true;
                    ((long[]) appData[15])[0] = now;
                }
                int d = (int) (now - ((long[]) appData[15])[0]);
                boolean doFrame = false;
                if (d >= 150) {
                    ((boolean[]) appData[17])[3] = false;
                    doFrame = true;
                }
                if (doFrame)
                    runStateMachine(appData);
                return;
            }
        } else if (state[1] != -1) {
            // A pending state starts loading here, on the frame after it was chosen.
            Engine.busy = true;
            computeActions(appData);
            return;
        }
        // Normal frame: the state's update result is dispatched, then the current menu gets the
        // same amount and its selection is remembered per state. An item selection ([0] 1)
        // dispatches the item's code. A command ([0] 0) dispatches every key map target of that
        // key, and state 15's command 2 also adds buildMenu's item. A command without a mapping
        // whose item has type 2 goes back.
        dispatchAction(appData, processCommand((Object[]) appData[16], state[0], frameCtr));
        if (appData[18] == null)
            return;
        int[] actionKey = ((Actor) appData[18]).handleKey(frameCtr);
        ((byte[]) appData[4])[state[0]] = (byte) ((Actor) appData[18]).getSelectedIndex();
        if (actionKey == null)
            return;
        if (actionKey[0] == 1) {
            dispatchAction(appData, actionKey[1]);
            return;
        }
        if (actionKey[0] != 0)
            return;
        boolean fired = false;
        short[] keyMap = ((short[][]) appData[6])[state[0]];
        if (keyMap != null) {
            for (int i = 0; i < keyMap.length; ) {
                short k1 = keyMap[i++];
                short k2 = keyMap[i++];
                if (k1 == actionKey[1]) {
                    if (state[0] == 15 && 2 == actionKey[1]) {
                        firstRun = true;
                        buildMenu((Actor) appData[18]);
                        bonusActive = false;
                    }
                    dispatchAction(appData, k2);
                    fired = true;
                }
            }
        }
        if (fired || actionKey[1] == -1 || getItemType(actionKey[1]) != 2)
            return;
        dispatchAction(appData, -3);
    }


    /**
     * Marks the flow as started and takes [14][0] as the state to enter when none is pending; if a
     * switch is running, its loading starts again.
     */
    public static final void prepareState(Object aState[]) {
        ((boolean[])aState[17])[4] = true;
        if(((int[])aState[14])[1] == -1) {
            ((int[])aState[14])[1] = ((int[])aState[14])[0];
        }
        if(((int[])aState[14])[13] != 0) {
            ((int[])aState[14])[13] = 1;
            computeActions(aState);
        }
    }


    /**
     * Phases 2 to 4 are drawn as loading; runScript uses 3.
     */
    private static boolean isTransitioning(Object aState[]) {
        return (((int[])aState[14])[13] >= 2 && ((int[])aState[14])[13] <= 4);
    }


    /**
     * Draws the progress bar while a switch loads; otherwise draws the current state's screen,
     * then the state's menu over everything.
     */
    public static final void paintScreen(Object aState[], Graphics clientArea) {
        if(isTransitioning(aState)) {
            int percent = getProgressPercent(aState);
            Image loadImg = null;
            int clientWidth  = gameCanvas.getWidth();
            int clientHeight = gameCanvas.getHeight();
            AudioPlayer gfx = getDrawContext();
            gfx.setColor(0xD7AE56);
            gfx.fillRect(0, 0, clientWidth, clientHeight);
            // The bar is half the width and h / 64 tall (at least 5), centred. The fill is (barW -
            // 4) * percent / 100 wide, so 50% of a 120-pixel bar fills 58 pixels.
            int barW = clientWidth >> 1;
            int barH = Math.max(clientHeight >> 6, 5);
            int barX = clientWidth - barW >> 1;
            int barY = clientHeight - barH >> 1;
            int progW = (barW - 4) * percent / 100;
            gfx.setColor(0);
            gfx.drawRect(barX, barY, barW - 1, barH - 1);
            gfx.setColor(0xE2D1B5);
            gfx.fillRect(barX + 2, barY + 2, progW, barH - 4);
            return;
        }
        Object gs[] = (Object[])aState[16];
        int state = ((int[])aState[14])[0];
        AudioPlayer clientArea_op = getDrawContext();
        clientArea_op.graphics = clientArea;
        switch (state) {
            case 20:
                clientArea_op.setColor(0xFFFFFF);
                clientArea_op.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                ((Sprite2)gs[7]).drawFrame(gameCanvas.getWidth() >> 1, gameCanvas.getHeight() >> 1);
                break;
            case 21: {
                AudioPlayer gfx = getDrawContext();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                // The lines of the text screen are centred as a block, one line height plus one
                // pixel apart.
                int fontHeight = Actor.lineHeight(bufferA);
                for(int k = 0; k < ((String[])gs[6]).length; k++) {
                    Actor.drawText(bufferA, clientArea, ((String[])gs[6])[k], gameCanvas.getWidth() >> 1, (gameCanvas.getHeight() - ((String[])gs[6]).length * fontHeight >> 1) + k * (fontHeight + 1), 17);
                }
                break;
            }
            case 22:
            case 29:
            case 32:
                fillBackground();
                if(((Object[])gs[4])[2] != null) {
                    ((Actor)((Object[])gs[4])[2]).paint(clientArea, 0, 0);
                }
                break;
            case 23:
            case 24:
                fillBackground();
                if(LinkMenu.linkIndex < 0) {
                    if(LinkMenu.linkIndex == -1) {
                        LinkMenu.rootNode.paint(clientArea, 0, 0);
                    }
                    if(LinkMenu.linkIndex == -2) {
                        LinkMenu.nodeAlt.paint(clientArea, 0, 0);
                    }
                    break;
                }
                if(LinkMenu.currentNode != null) {
                    int innerGap = 0;
                    // With several link pages the page moves right to make room for the arrows.
                    // The arrows move outward by progress / 120 % 5 pixels, a cycle of 600 time
                    // units; anchors 6 and 10 are VCENTER | LEFT and VCENTER | RIGHT.
                    if(LinkMenu.levelCount > 1) {
                        innerGap = LinkMenu.rightArrow.getWidth() + 5;
                    }
                    LinkMenu.currentNode.paint(clientArea, innerGap, 0);
                    if(LinkMenu.linkIndex > -1 && LinkMenu.levelCount > 1) {
                        int pulse = LinkMenu.progress / 120 % 5;
                        clientArea.drawImage(LinkMenu.leftArrow, 5 - pulse, gameCanvas.getHeight() / 2, 6);
                        clientArea.drawImage(LinkMenu.rightArrow, gameCanvas.getWidth() - 5 + pulse, gameCanvas.getHeight() / 2, 10);
                    }
                }
                break;
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
            case 37:
            case 38:
                fillBackground();
                if(((TrialNag)gs[1]).enabled && ((TrialNag)gs[1]).current != null) {
                    ((TrialNag)gs[1]).current.paint(clientArea, 0, 0);
                }
                break;
            case 28: {
                Object hudState[] = (Object[])gs[5];
                int width = gameCanvas.getWidth();
                int height = gameCanvas.getHeight();
                AudioPlayer gfx = getDrawContext();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, width, height);
                // The scene is drawn unless a message is shown and flag 0 is unset; yOff turns the
                // camera in 1/128 pixels into a vertical shift.
                if(((boolean[])hudState[11])[0] || activeDialog == null) {
                    int yOff = (gameCanvas.getHeight() >> 1) - (((int[])hudState[10])[6] >> 7);
                    clientArea.setColor(0x4ECAFE);
                    clientArea.fillRect(0, 0, screenWidth, screenHeight);
                    for(int count = 0; count < ((Sprite3[])hudState[0]).length; count++) {
                        if(((Sprite3[])hudState[0])[count].state == 2) {
                            ((Sprite3[])hudState[0])[count].paint(clientArea, yOff);
                        }
                    }
                    controls.paint(clientArea, yOff);
                    ((int[])hudState[10])[15] = screenWidth - ((Sprite2)hudState[5]).getOriginX();
                    ((Sprite2)hudState[5]).drawFrame(((int[])hudState[10])[15], 0);
                    // Life icon k shows frame 1 (lost) when lives <= 2 - k: with 2 lives the first
                    // icon is lost, and with 0 all three are.
                    for(int k = 0; k < 3; k++) {
                        if(lives <= 3 - (k + 1)) {
                            ((Sprite2)hudState[6]).reset(1);
                        } else {
                            ((Sprite2)hudState[6]).reset(0);
                        }
                        ((Sprite2)hudState[6]).drawFrame(((int[])hudState[10])[15] + ((Sprite2)hudState[5]).findFrame(k)[0], ((Sprite2)hudState[5]).findFrame(k)[1]);
                    }
                    // The current life's score is right-aligned to frame 3 of the HUD frame. The
                    // first digit starts (digits - 1) steps to the left, each step being the digit
                    // sprite's origin x.
                    if(lives > 0) {
                        int h = ((int[])hudState[9])[3 - lives];
                        hudState[4] = "" + h;
                        ((int[])hudState[10])[15] = screenWidth - ((Sprite2)hudState[5]).getOriginX();
                        ((int[])hudState[10])[24] = ((String)hudState[4]).length();
                        ((int[])hudState[10])[16] = 0;
                        // draw the number digit by digit, most significant first
                        for(int f = 0; f != ((int[])hudState[10])[24]; f++) {
                            if(f == 0) {
                                ((int[])hudState[10])[16] = ((int[])hudState[10])[15] + ((Sprite2)hudState[5]).findFrame(3)[0] - ((Sprite2)hudState[7]).getOriginX() * (((int[])hudState[10])[24] - 1);
                            } else {
                                ((int[])hudState[10])[16] = ((int[])hudState[10])[16] + ((Sprite2)hudState[7]).getOriginX();
                            }
                            int k3 = h;
                            for(int n = 0; n != ((int[])hudState[10])[24] - f - 1; n++) {
                                k3 = k3 / 10;
                            }
                            ((Sprite2)hudState[7]).reset(k3 % 10);
                            ((Sprite2)hudState[7]).paint(clientArea, ((int[])hudState[10])[16], ((Sprite2)hudState[5]).findFrame(3)[1]);
                        }
                    }
                }
                // The bonus score and best count are drawn on top while the bonus display lasts.
                if(bonusActive) {
                    drawScore(hudState, clientArea);
                    drawBest(hudState, clientArea);
                }
                if(activeDialog != null) {
                    Sprite2.paintProgress(activeDialog, clientArea);
                }
                break;
            }
            // States 33 to 36 only clear the screen to black.
            case 33:
            case 34:
            case 35:
            case 36:
                clientArea_op.setColor(0);
                clientArea_op.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                break;
            case 39:
                if(Menu.activeData != null) {
                    Sprite2.paintProgress(Menu.activeData, clientArea);
                }
                break;
            case 40:
                for(int h = -((Sprite2)null).getOriginX() / 3; h < gameCanvas.getWidth(); h += ((Sprite2)null).getOriginX()) {
                    for(int k = -((Sprite2)null).getOriginY() >> 1; k < gameCanvas.getHeight(); k += ((Sprite2)null).getOriginY()) {
                        ((Sprite2)null).drawFrame(h, k);
                    }
                }
                Actor.drawText(bufferA, clientArea, readString(-2), gameCanvas.getWidth() >> 1, 0, 17);
                ((Sprite2)null).drawFrame(((int[])null)[0], ((int[])null)[1]);
                break;
            default:
                break;
        }
        // A state with a menu repaints the whole screen before drawing the menu, white for centred
        // menus and the menu colour otherwise; in state 0 the code message goes on top.
        if(aState[18] != null) {
            Object iGS[] = (Object[])aState[16];
            int iState = ((int[])aState[14])[0];
            Actor overlay = (Actor)aState[18];
            if(isMenuKind(overlay)) {
                AudioPlayer gfx = getDrawContext();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
            } else {
                fillBackground();
            }
            overlay.paint(clientArea);
            if(iState == 0 && iGS[11] != null) {
                ((Actor)iGS[11]).paint(clientArea);
            }
        }
    }


    /**
     * Handles key i with type j (0 press, 1 release, 2 repeat, 3 soft key item). It is ignored
     * while a switch is pending, and while any phase other than 0 or 5 is running.
     */
    public static final void handleKey(Object aState[], int i, int j) {
        if(((int[])aState[14])[1] != -1 || ((int[])aState[14])[13] != 0 && ((int[])aState[14])[13] != 5) {
            return;
        }
        if(aState[18] != null) {
            // 53 is fire. In state 15 it adds the extra item and dispatches code 11, in state 17
            // it dispatches code 35, and the menu then gets the key as well.
            if(((int[])aState[14])[0] == 15 && mapGameKey(i) == 53) {
                firstRun = true;
                buildMenu((Actor)aState[18]);
                bonusActive = false;
                dispatchAction(aState, 11);
            } else if(((int[])aState[14])[0] == 17 && mapGameKey(i) == 53) {
                dispatchAction(aState, 35);
            }
            ((Actor)aState[18]).handleKey(i, j);
        }
        if(aState[16] == null) {
            return;
        }
        Object gs[] = (Object[])aState[16];
        int state        = ((int[])aState[14])[0];
        int mappedKey    = mapGameKey(i);
        // Skip key: a fire press, or a soft key whose item has type 0.
        int boolState2   = j == 0 && mappedKey == 53 || j == 3 && getItemType(i) == 0 ? 1 : 0;
        switch (state) {
            case 0:
                // Keeps the last keySequence.length keys in a ring indexed by the count in [9][5].
                // After writing at count % length, the oldest key sits at count + 1, so the
                // comparison starts there. With length 4 the sixth key is written at slot 1, and
                // slots 2, 3, 0 and 1 are compared.
                if(j == 0 && getStringById(16) != null) {
                    if(gs[8] == null) {
                        gs[8] = new int[keySequence.length];
                    }
                    ((int[])gs[8])[((int[])gs[9])[5] % keySequence.length] = mappedKey;
                    // compare the most recent keys with the cheat sequence
                    boolean flag1 = false;
                    for(int k = 0; k < keySequence.length && !flag1; k++) {
                        if(((int[])gs[8])[(((int[])gs[9])[5] + k + 1) % keySequence.length] != keySequence[k]) {
                            flag1 = true;
                        }
                    }
                    // A match sets flag 4, which stops high scores from being saved, and shows
                    // text 23 for 2000 time units in a box three quarters of the screen in size.
                    if(!flag1) {
                        ((boolean[])gs[12])[4] = true;
                        int w = gameCanvas.getWidth() - (gameCanvas.getWidth() >> 2);
                        int h = gameCanvas.getHeight() - (gameCanvas.getHeight() >> 2) - bottomMargin;
                        int x = gameCanvas.getWidth() - w >> 1;
                        int y = gameCanvas.getHeight() - h >> 1;
                        ((int[])gs[9])[6] = 2000;
                        gs[11] = new Actor();
                        ((Actor)gs[11]).addItemAt(1, 1, 3);
                        ((Actor)gs[11]).addText(0, 1, readString(23), -1);
                        ((Actor)gs[11]).addCommand(1, 0);
                        ((Actor)gs[11]).setStyle(4);
                        ((Actor)gs[11]).setBounds(x, y, w, h);
                    }
                    ((int[])gs[9])[5] = ((int[])gs[9])[5] + 1;
                }
                break;
            case 8:
                // Moving up or down the language list stores the highlighted language's label as
                // item 0's text and puts it on whichever soft key shows item 0.
                if(j == 0 && (mappedKey == 50 || mappedKey == 56)) {
                    int itemIndex = ((Actor)gs[10]).getSelectedIndex();
                    String s = languageLabels[itemIndex][1];
                    cache.put(new Integer(0x1000000), s);
                    if(focusedItem == 0) {
                        focusedText = s;
                    }
                    if(rightItem == 0) {
                        rightText = s;
                    }
                    return;
                }
                break;
            case 20:
            case 21:
                if(boolState2 != 0) {
                    ((boolean[])gs[12])[0] = true;
                    return;
                }
                break;
            case 22:
            case 29:
            case 32:
                if(((Object[])gs[4])[2] != null) {
                    ((Actor)((Object[])gs[4])[2]).handleKey(i, j);
                }
                return;
            // Left and right cycle through the link pages and wrap at both ends; with 3 links,
            // left from 0 gives 2.
            case 23:
            case 24:
                if(LinkMenu.currentNode != null) {
                    if(LinkMenu.links != null) {
                        mappedKey = 0;
                        if(j == 0) {
                            mappedKey = mapGameKey(i);
                        }
                        if(LinkMenu.linkIndex >= 0) {
                            if(mappedKey == 52) {
                                if(--LinkMenu.currentIndex < 0) {
                                    LinkMenu.currentIndex = LinkMenu.links.length - 1;
                                }
                            } else if(mappedKey == 54 && ++LinkMenu.currentIndex > LinkMenu.links.length - 1) {
                                LinkMenu.currentIndex = 0;
                            }
                        }
                    }
                    LinkMenu.currentNode.handleKey(i, j);
                }
                return;
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
                if(((TrialNag)gs[1]).enabled && !((TrialNag)gs[1]).exited) {
                    if(((TrialNag)gs[1]).current != null) {
                        ((TrialNag)gs[1]).current.handleKey(i, j);
                    }
                    return;
                }
                return;
            // Run keys: a press sets a bit in [10][0] (left 1, right 2, up 4, down 8, fire 16).
            // Fire also starts an advance or a shot, counts steps and confirms a selection; right
            // turns ready into selected.
            case 28:
            case 33:
            case 34:
            case 35: {
                Object hudState[] = (Object[])gs[5];
                boolean handled = false;
                if(activeDialog != null) {
                    if(j == 0) {
                        mappedKey = mapGameKey(i);
                    }
                    Sprite2.handleKey(activeDialog, i, j);
                    handled = true;
                }
                if(!handled) {
                    mappedKey = mapGameKey(i);
                    int f = 0;
                    if(j == 0) {
                        switch (mappedKey) {
                            case 50:
                                f = 4;
                                break;
                            case 52:
                                f = 1;
                                break;
                            case 53:
                                f = 16;
                                if(controls.getMode() != 3 && controls.canAdvance()) {
                                    controls.setMode(3);
                                    controls.steps++;
                                } else if(controls.canFire) {
                                    controls.pendingFire = true;
                                    controls.steps++;
                                }
                                if(controls.selected && !controls.confirmed) {
                                    controls.confirm();
                                }
                                break;
                            case 54:
                                f = 2;
                                if(controls.ready) {
                                    controls.ready = false;
                                    controls.selected = true;
                                }
                                break;
                            case 56:
                                f = 8;
                                break;
                            default:
                                break;
                        }
                        ((int[])hudState[10])[0] |= f;
                        return;
                    }
                    // Any release clears every key bit, since x & ~x is 0, and allows firing again
                    // only if fewer than 2 steps were taken.
                    if(j == 1) {
                        if(controls.steps < 2) {
                            controls.canFire = true;
                        } else {
                            controls.canFire = false;
                        }
                        ((int[])hudState[10])[0] &= ~((int[])hudState[10])[0];
                        return;
                    }
                    // A soft key item is kept in [10][1] for the next run update.
                    if(j == 3) {
                        ((int[])hudState[10])[1] = i;
                    }
                }
                return;
            }
            // Results panel: a press sets the same bits in menu.keyState, and any release or
            // repeat clears them; a soft key item goes to menu.command. Keys other than a fire
            // press reach the panel, and soft key item 1 first sets its phase to 0.
            case 39: {
                Menu menu = (Menu)gs[0];
                int f = 0;
                if(j == 0 || j == 1) {
                    switch (mapGameKey(i)) {
                        case 50:
                            f = 4;
                            break;
                        case 52:
                            f = 1;
                            break;
                        case 53:
                            f = 16;
                            break;
                        case 54:
                            f = 2;
                            break;
                        case 56:
                            f = 8;
                            break;
                        default:
                            break;
                    }
                    if(j == 0) {
                        menu.keyState |= f;
                    } else {
                        menu.keyState &= ~f;
                        menu.keyState = 0;
                    }
                }
                if(j == 1 || j == 2) {
                    menu.keyState &= ~f;
                    menu.keyState = 0;
                } else if(j == 3) {
                    menu.command = i;
                }
                if(f != 16 && Menu.activeData != null) {
                    boolean flag = j == 0 && mapGameKey(i) == 53 || j == 3 && i == 1;
                    if(flag) {
                        Sprite2.setPhase(Menu.activeData, 0);
                    }
                    Sprite2.handleKey(Menu.activeData, i, j);
                }
                return;
            }
            case 40:
                return;
            default:
                break;
        }
    }


    /**
     * Makes the next processCommand call skip its work once.
     */
    public static final void requestRedraw(Object aState[]) {
        ((boolean[])((Object[])aState[16])[12])[10] = true;
    }


    /**
     * Unless loading, shows the current menu again, sets flag 1 and clears the sound id, so the
     * music is chosen anew.
     */
    public static final void finishState(Object aState[]) {
        if(!isTransitioning(aState)) {
            if(aState[18] != null) {
                ((Actor)aState[18]).show();
            }
            Object iGS[] = (Object[])aState[16];
            ((boolean[])iGS[12])[1] = true;
            ((int[])iGS[9])[2] = -1;
        }
    }

    // ---- Flow runner ----

    /** Reads one value of the flow data: a kind byte (0 = none) and an int. */
    private static int readValue(DataReader reader) throws EOFException {
        // A kind byte 00 followed by 00 00 00 05 gives -1; 01 followed by the same bytes gives 5.
        int kind = reader.readByte();
        int value = reader.readInt();
        return kind == 0 ? -1 : value;
    }

    /**
     * Starts the switch to the pending state (state[1]): counts the preload steps of
     * its module, the build steps and the menu to build, and enters phase 3.
     */
    private static void computeActions(Object[] appData) {
        int[] state = (int[]) appData[14];
        int module = ((byte[]) appData[3])[state[1]];
        int preload = 0;
        int group = -1;
        // The preload count matches the step switch in runScript. Module 0 takes one font step
        // plus its batches, modules 2 and 5 their batches plus 8 level steps, module 3 two steps,
        // module 4 four and module 6 its batches plus 2.
        switch (module) {
            case 0:
                preload = 1 + getFrameCount(1);
                group = 1;
                break;
            case 2:
            case 5:
                // the game and its pause menu share the loaded level
                if (loadedModule != 2 && loadedModule != 5) {
                    preload = getFrameCount(2) + 8;
                }
                group = 2;
                break;
            case 3:
                preload = 2;
                break;
            case 4:
                preload = 4;
                group = 0;
                break;
            case 6:
                preload = getFrameCount(3) + 2;
                group = 3;
                break;
        }
        // Only a change of animation group releases the old group, so moving between modules that
        // share a group keeps its animations loaded.
        if (group != -1 && group != loadedGroup) {
            if (loadedGroup != -1) {
                releaseAnimations(loadedGroup);
            }
            loadedGroup = group;
        }
        loadedModule = module;
        // no soft keys while loading
        clearFocus();
        // Only states below 20 have a menu in the flow data, adding one step. A state below 20 of
        // module 6 with a group of fewer than 300 ids takes 3 + 3 + 1 = 7 steps.
        appData[10] = state[1] < 20 ? new short[]{(short) state[1]} : new short[0];
        state[10] = preload;
        state[11] = 3;
        state[8] = preload + state[11] + ((short[]) appData[10]).length;
        state[9] = 0;
        ((boolean[]) appData[17])[2] = false;
        ((boolean[]) appData[17])[3] = false;
        ((boolean[]) appData[17])[4] = false;
        state[13] = 3;
    }

    /** Finishes the switch: the pending state becomes current and its menu is shown. */
    private static void runStateMachine(Object[] appData) {
        int[] state = (int[]) appData[14];
        Object[] gs = (Object[]) appData[16];
        ((int[]) gs[9])[3] = state[0];
        // The previous state is saved at index 3 of slot 9, which updateFlags checks, and the
        // pending state becomes current.
        state[0] = state[1];
        state[1] = -1;
        state[13] = 0;
        // The state's menu becomes the overlay and session slot 10; it gets back its last
        // selection and is shown.
        Actor menu = ((Actor[]) appData[5])[state[0]];
        appData[18] = menu;
        gs[10] = menu;
        if (menu != null) {
            menu.select(((byte[]) appData[4])[state[0]]);
            handleState(gs, state[0], menu, 2);
            menu.show();
        }
        if (state[0] == 28) {
            // the run shows its own soft key again
            ((boolean[]) ((Object[]) gs[5])[11])[1] = true;
        }
        ((int[]) gs[9])[1] = state[0];
        // The next processCommand call picks the music for the new state.
        loadingFlag = true;
    }

    /**
     * Turns a code into the next state: -2 the state's next one, -3 its back
     * one, others through the pairs of the flow data; and performs the actions
     * that codes stand for. Does nothing for -1 or while a switch is pending.
     */
    private static void dispatchAction(Object[] appData, int code) {
        int[] state = (int[]) appData[14];
        if (code == -1 || state[1] != -1) {
            return;
        }
        Object[] gs = (Object[]) appData[16];
        int target = -1;
        // -2 and -3 read the next and back tables at the current state, so -2 in state 5 reads row
        // 0, column 5. Other codes use the last pair whose code matches; a code with no match
        // leaves no pending state.
        if (code == -2 || code == -3) {
            target = ((int[][]) appData[0])[code == -2 ? 0 : 1][state[0]];
        } else {
            for (int i = 0; i < ((int[][]) appData[1]).length; i++) {
                if (((int[][]) appData[1])[i][0] == code) {
                    target = ((int[][]) appData[1])[i][1];
                }
            }
        }
        // the language list at the start is only shown while no language is chosen
        if (target == 8 && ((int[]) gs[9])[4] != -1) {
            target = ((int[][]) appData[0])[0][8];
        }
        state[1] = target;
        switch (code) {
            case 27:
            case 31:
                // a language was chosen
                ((int[]) gs[9])[4] = ((byte[]) appData[4])[state[0]];
                ((DCDash) gs[3]).start(((int[]) gs[9])[4]);
                saveSettings(gs);
                break;
            case 40:
                setMusicPlaying(musicState == 0);
                break;
            case 41:
                setPausedState(gs, false);
                break;
        }
        // Entering the run from any state but 10 starts a new run. Entering 23 or 24 sets flag 3,
        // which saveSettings stores, and entering 39 prepares the results panel at 90% of the
        // width from the run's life scores.
        if (target == 28 && state[0] != 10) {
            // a new run
            resetEventCounts();
            lives = startLives;
            runTime = 0;
        } else if (target == 23 || target == 24) {
            ((boolean[]) gs[12])[3] = true;
        } else if (target == 39) {
            Menu menu = (Menu) gs[0];
            menu.scores = (int[]) ((Object[]) gs[5])[9];
            menu.pendingUpdate = 1;
            menu.panelWidth = gameCanvas.getWidth() * 9 / 10;
            menu.panelHeight = -1;
            Menu.activeData = null;
        }
    }

    /** The loading progress of a state switch, 0..100, or -1 when none is running. */
    public static int getProgressPercent(Object[] appData) {
        int[] state = (int[]) appData[14];
        if (state[13] == 0) {
            return -1;
        }
        // Steps done over all steps: 3 of 7 gives 42, and a switch with no steps counts as 100.
        return state[8] == 0 ? 100 : state[9] * 100 / state[8];
    }
}
