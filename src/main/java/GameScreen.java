import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements PlayerListener {
    private static Engine app;
    private static boolean gameActive;
    private static int focusedItem;
    private static String focusedText;
    private static Image focusedImage;
    private static int focusedValue;
    private static int tickCount;
    private static String statusText;
    private static Image frameImage;
    private static int pendingValue;
    private static Hashtable cache;
    private static Font font;
    private static boolean paused;
    private static GameScreen gameCanvas;
    private static Object[] cachedData;
    private static int[] gameKeyBuffer;
    private static int frameCounter;
    private static int[] cursorSlots;
    private static int keyPressCount;
    private static int[] flagSlots;
    private static int keyReleaseCount;
    private static int[] counters;
    private static int keyRepeatCount;
    private static boolean hasPressedKeys;
    private static boolean hasReleasedKeys;
    private static boolean hasRepeatedKeys;
    private static int bottomMargin;
    private static final String[] mimeTypes;
    private static Player currentPlayer;
    private static int actionDelay;
    private static int musicState;
    private static int currentLoopCount;
    private static String loadedName;
    private static byte[] gameData;
    private static int languageIndex;
    private static String[] itemNames;
    private static String[][] itemLabels;
    private static String[] stringTable;
    private static char[] charBuffer;
    private static String resourcePrefix;
    private static boolean loadingFlag;
    private static World world;
    private static Hud hud;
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
    public static LevelScreen currentLevelScreen;
    private static int timer;
    public static int activeDepth;
    private static int cursorX;
    private static int scrollY;
    public static int difficulty;
    public static int bonus;
    public static int score;
    public static boolean blockedByEnemy;
    public static boolean isMuted;
    public static boolean dirty;
    private static int offsetX;
    private static int offsetY;
    private static Animation overlayBackground;
    private static boolean overlayVisible;
    private static Object[] overlayText;
    private static int overlayX;
    private static int overlayY;
    private static Animation overlayDialog;
    private static String[][] textPages;
    private static int[][][] currentCombos;
    private static int[] comboProgress;
    private static int[] activeCombos = new int[0];

    static {
        cursorX = 0;
        scrollY = 0;
        difficulty = 3;
        blockedByEnemy = false;
        isMuted = false;
        dirty = false;
        overlayVisible = false;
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
        String[] extensions = {".mid", ".wav", ".amr", ".mp3"};
        char[] signs = {'#', '\u2212', '-'};
        resourcePrefix = "";
        int[] soundIds = {196608, 262144, 262145};
    }

    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        gameKeyBuffer = new int[5];
        cursorSlots = new int[5];
        flagSlots = new int[5];
        counters = new int[5];
        frameCounter = -1;
        keyPressCount = -1;
        keyReleaseCount = -1;
        keyRepeatCount = -1;
    }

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

        int count = 0;
        Vector entries = new Vector();

        do {
            setSelectedIndex(count);
            entries.addElement(readString(1));
            entries.addElement(readString(2));
            entries.addElement(readString(4));
            ++count;
        } while(loadResourceFile("l" + count + "_" + 0));

        itemLabels = new String[count][2];
        itemNames = new String[count];
        int position = 0;
        int selected = 0;

        for (int i = 0; i < count; ++i) {
            itemLabels[i][0] = (String)entries.elementAt(position++);
            itemNames[i] = (String)entries.elementAt(position++);
            if (itemNames[i].equals(stringTable[6])) {
                selected = i;
            }

            itemLabels[i][1] = (String)entries.elementAt(position++);
        }

        setSelectedIndex(selected);
        cache = new Hashtable();
        focusedItem = -1;
        tickCount = -1;
        bottomMargin = 2 + 2 + 2 + (font = Font.getFont(32, 1, 8)).getHeight();
    }

    private static void playSound(int soundId, int loopCount) {
        if (musicState != 0 && soundId != -1) {
            closePlayer((Player)null);
            releasePlayer();
            currentLoopCount = loopCount;
            currentPlayer = createPlayer(soundId, loopCount);
            actionDelay = soundId;
        }

    }

    public static void stopSound() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
            }
        }

    }

    private static Player createPlayer(int soundId, int loopCount) {
        Player player = null;

        try {
            if ((player = createSound(soundId)).getState() != 300) {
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

    public static void clearPlayer() {
        closePlayer((Player)null);
    }

    public static void releasePlayer() {
        closePlayer(currentPlayer);
        actionDelay = -1;
        currentPlayer = null;
    }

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

    private static int readIntAt(int position) {
        return (gameData[position] & 255) << 24 | (gameData[position + 1] & 255) << 16 | (gameData[position + 2] & 255) << 8 | gameData[position + 3] & 255;
    }

    public static byte[] readResourceBytes(int resourceId) {
        byte[] bytes = null;
        if (resourceId != -1) {
            int fileNumber = resourceId >>> 16;
            int entryIndex = resourceId & '\uffff';
            String fileName = "r" + fileNumber;
            Object resource = null;
            loadResourceFile(fileName);
            bytes = extractSegment(entryIndex);
        }

        return bytes;
    }

    public static DataReader readResourceSegment(int resourceId) {
        DataReader reader = null;
        if (resourceId != -1) {
            int fileNumber = resourceId >>> 16;
            int entryIndex = resourceId & '\uffff';
            String fileName = "r" + fileNumber;
            Object resource = null;
            loadResourceFile(fileName);
            int size = gameData.length;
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

    private static boolean loadResourceFile(String name) {
        boolean loaded = false;
        if (name.equals(loadedName)) {
            loaded = true;
        } else {
            Engine.busy = true;
            loadedName = null;
            gameData = null;

            try {
                gameData = new byte[4];
                InputStream input;
                if ((input = gameCanvas.getClass().getResourceAsStream(resourcePrefix + name)) != null) {
                    int total = 0;
                    int read = 0;
                    input.read(gameData, 0, 4);
                    total = readIntAt(0);
                    read = 4;

                    for(gameData = new byte[total]; read < total; read += input.read(gameData, read, total - read)) {
                    }

                    input.close();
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
                Object resource;
                if (charBuffer == null) {
                    byte firstIndex = 0;
                    byte firstFile = 0;
                    fileName = "l" + languageIndex + "_" + firstFile;
                    resource = null;
                    loadResourceFile(fileName);
                    byte[] headerBytes = extractSegment(firstIndex);
                    (header = new DataInputStream(new ByteArrayInputStream(headerBytes))).readByte();
                    header.readByte();
                    String characters = header.readUTF();
                    header.close();
                    charBuffer = characters.toCharArray();
                }

                int fileNumber = textId >>> 16;
                int entryIndex = textId & '\uffff';
                fileName = "l" + languageIndex + "_" + fileNumber;
                resource = null;
                loadResourceFile(fileName);
                byte[] encoded = extractSegment(entryIndex);
                StringBuffer buffer = new StringBuffer(encoded.length);

                // Each byte indexes the language's character table.
                for (int i = 0; i < encoded.length; ++i) {
                    buffer.append(charBuffer[encoded[i] & 255]);
                }

                result = buffer.toString();
            } catch (Exception e) {
            }

            return result;
        }
    }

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

    public static void setData(Object[] data) {
        cachedData = data;
        int height;
        if (cachedData != null && (height = Actor.measure(cachedData) + 2) + 2 > bottomMargin) {
            bottomMargin = height + 2;
        }

    }

    public static void showGameCanvas(boolean unused) {
        gameActive = true;
        Display.getDisplay(Engine.midlet).setCurrent(gameCanvas);
    }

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

                    if (allNone) {
                        break build;
                    }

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

    private static int getItemType(int itemId) {
        return (Integer)cache.get(new Integer(50331648 | itemId));
    }

    public static void setFocusedItem(int itemId, int mode) {
        String text = (String)cache.get(new Integer(16777216 | itemId));
        Image image = (Image)cache.get(new Integer(33554432 | itemId));
        int value = (Integer)cache.get(new Integer(50331648 | itemId));
        boolean primary = true;
        int displaced = -1;
        if (mode == 0) {
            if (value != 0 && value != 1) {
                if (tickCount == -1) {
                    primary = false;
                } else if (value > pendingValue) {
                    primary = false;
                    displaced = tickCount;
                }
            } else if (focusedItem != -1) {
                if (value < focusedValue) {
                    displaced = focusedItem;
                } else {
                    primary = false;
                }
            } else if (tickCount != -1) {
            }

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
            tickCount = itemId;
            frameImage = image;
            statusText = text;
            pendingValue = value;
        }

    }

    public static void clearFocus() {
        focusedItem = -1;
        focusedImage = null;
        focusedText = null;
        tickCount = -1;
        frameImage = null;
        statusText = null;
    }

    protected final void keyPressed(int keyCode)
    {
        if (++frameCounter >= gameKeyBuffer.length)
        {
            int[] previous = gameKeyBuffer;
            gameKeyBuffer = new int[gameKeyBuffer.length + 1];
            System.arraycopy(previous, 0, gameKeyBuffer, 0, previous.length);
        }

        gameKeyBuffer[frameCounter] = keyCode;
        if (keyPressCount < 4)
        {
            cursorSlots[++keyPressCount] = keyCode;
        }

        hasPressedKeys = true;
    }

    protected final void keyReleased(int keyCode)
    {
        int removed = 0;

        for (int i = 0; i <= frameCounter; ++i)
        {
            if (gameKeyBuffer[i] == keyCode)
            {
                ++removed;
            }

            if (i + removed <= frameCounter)
            {
                gameKeyBuffer[i] = gameKeyBuffer[i + removed];
            }
        }

        frameCounter -= removed;
        if (keyReleaseCount < 4)
        {
            flagSlots[++keyReleaseCount] = keyCode;
        }

        hasReleasedKeys = true;
    }

    protected final void keyRepeated(int keyCode)
    {
        if (keyCode != -21 && keyCode != -21 && keyCode != -22 && keyCode != -22)
        {
            if (keyRepeatCount < 4)
            {
                counters[++keyRepeatCount] = keyCode;
            }

            hasRepeatedKeys = true;
        }
    }

    protected final void hideNotify() {
        try {
            app.pauseApp();
        } catch (Throwable t) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    public static void flushKeys(int mode) {
        if (mode == 0) {
            for(int i = 0; i <= frameCounter; ++i) {
                app.handleKey(gameKeyBuffer[i], 1);
            }

            frameCounter = -1;
        }

    }

    public static void dispatchKeys() {
        int i;
        if (hasPressedKeys) {
            for(i = 0; i <= keyPressCount; ++i) {
                flushKeys(3);
                int keyCode = cursorSlots[i];
                // -21 and -22 are the soft keys; they trigger the focused items.
                if (keyCode == -21 || keyCode == -21) {
                    if (focusedItem != -1) {
                        app.handleKey(focusedItem, 3);
                    }
                } else if (keyCode == -22 || keyCode == -22) {
                    if (tickCount != -1) {
                        app.handleKey(tickCount, 3);
                    }
                } else {
                    app.handleKey(keyCode, 0);
                }
            }

            hasPressedKeys = false;
            keyPressCount = -1;
        }

        if (hasReleasedKeys) {
            for(i = 0; i <= keyReleaseCount; ++i) {
                int keyCode = flagSlots[i];
                int removed = 0;

                for(int k = 0; k <= frameCounter; ++k) {
                    if (gameKeyBuffer[k] == keyCode) {
                        ++removed;
                    }

                    if (k + removed <= frameCounter) {
                        gameKeyBuffer[k] = gameKeyBuffer[k + removed];
                    }
                }

                frameCounter -= removed;
                if (keyCode != -21 && keyCode != -21 && keyCode != -22 && keyCode != -22) {
                    app.handleKey(keyCode, 1);
                }
            }

            hasReleasedKeys = false;
            keyReleaseCount = -1;
        }

        if (hasRepeatedKeys) {
            for(i = 0; i <= keyRepeatCount; ++i) {
                int keyCode = counters[i];
                app.handleKey(keyCode, 2);
            }

            hasRepeatedKeys = false;
            keyRepeatCount = -1;
        }

    }

    public static int getBottomMargin() {
        return bottomMargin;
    }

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
}
