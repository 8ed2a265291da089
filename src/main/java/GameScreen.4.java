import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements PlayerListener {
    public static final int MAX_ANIMATIONS_TO_LOAD = 300;
    public static int screenHeight;
    private static GameScreen gameCanvas;
    private static char[] charBuffer;
    private static AudioPlayer audioSystem;
    public static Object[] bufferA;
    public static Object[] bufferC;
    public static int currentScreen;
    public static boolean needsRedraw;
    public static boolean exitRequested;
    public static boolean inMenu;
    private static boolean firstRun;
    private static Object[] emptyArgs;
    private static Player currentPlayer;
    private static int actionDelay;
    private static int currentLoopCount;
    private static int musicState;
    private static TrialNag dialog;
    private static String[][] itemData;
    private static String statusText;
    private static Object[] cachedData;
    private static int[][] animationIds;
    private static Hashtable animationCache;
    private static int frameCounter;
    private static int[] cursorSlots;

    private static void fillBackground() {
        AudioPlayer gfx = getOptions();
        gfx.setColor(5163774);
        gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
    }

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
        screen.setAlignment(0);
        screen.setPosition(gameCanvas.getWidth(), gameCanvas.getHeight());
        if (firstRun) {
            firstRun = false;
        }
    }

    private static boolean isActiveState(int state, int id) {
        return id == 1 || state == 1;
    }

    private static void setPausedState(Object[] screen, boolean isPaused) {
        if (isPaused) {
            releasePlayer();
            ((int[]) screen[9])[2] = -1;
        } else {
            GameMidlet.midlet.exit();
        }
    }

    private static void handleCommand(Object[] screen, int command, int param) {
        switch (command) {
            case 22:
                if (param == 1) {
                    setMenuSelection((Object[]) screen[4], 0);
                    initMenu((Object[]) screen[4]);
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
                        byte count = dis.readByte();
                        LevelData.levels = new int[4][count];
                        for (int i = 0; i < count; i++) {
                            for (int j = 0; j < 4; j++) {
                                LevelData.levels[j][i] = dis.readInt();
                            }
                        }
                        dis.close();
                        bais.close();
                    } catch (IOException e) {
                    }
                    openScreen(34, 77, null, 0);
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
                            String key = "DCHOC-GMG-" + i;
                            String appProperty = GameMidlet.midlet.getAppProperty(key);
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
                        linkArray = new String[]{"none"};
                    }
                    String[] linkArray2 = linkArray;
                    LevelData.build(LevelData.levels[1], LevelData.levels[3], LevelData.levels[0], LevelData.levels[2], linkArray2, 34, 5);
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

    private static void setMusicPlaying(boolean enable) {
        int c = enable ? 3 : 0;
        musicState = c;
        if (musicState == 0) {
            releasePlayer();
        } else {
            closePlayer(currentPlayer);
            if (musicState != 0 && currentPlayer != null) {
                try {
                    if (currentPlayer.getState() == 0) {
                        currentPlayer = createPlayer(actionDelay, currentLoopCount);
                    } else {
                        currentPlayer.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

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

    private static boolean isMenuKind(Actor actor) {
        return actor.getKind() == 4 || actor.getKind() == 5;
    }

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
                    if (itemData.length > 1) {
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

    private static void addItems(Object[] screen, int listType, Actor actor, int count, int method, int style) {
        if (listType == 8 || listType == 9) {
            String[][] str = itemData;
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

    private static int getFrameCount(int method) {
        return 1 + (animationIds[method].length / MAX_ANIMATIONS_TO_LOAD);
    }

    private static void cacheAnimation(int height, int value) {
        for (int i = value * MAX_ANIMATIONS_TO_LOAD; i < (value + 1) * MAX_ANIMATIONS_TO_LOAD && i < animationIds[height].length; i++) {
            if (i < animationIds[height].length && animationIds[height][i] != -1) {
                Integer c = new Integer(animationIds[height][i]);
                Sprite2 sprite2 = (Sprite2) animationCache.get(c);
                if (sprite2 == null) {
                    byte[] result = Sprite2.loadAnimation(animationIds[height][i]);
                    sprite2 = new Sprite2(result, true);
                    animationCache.put(c, sprite2);
                }
            }
        }
    }

    private static void releaseAnimations(int height) {
        for (int i = 0; i < animationIds[height].length; i++) {
            int c = animationIds[height][i];
            if (c != -1) {
                Integer c2 = new Integer(c);
                Sprite2 sprite2 = (Sprite2) animationCache.remove(c2);
                if (sprite2 != null) {
                    sprite2.release();
                }
            }
        }
        System.gc();
    }

    public static Sprite2 getAnimation(int height) {
        if (height == -1) {
            return null;
        }
        Sprite2 sprite2 = (Sprite2) animationCache.get(new Integer(height));
        if (sprite2 == null) {
            new StringBuffer().append("Warning: Animation ").append(height).append(" has not been loaded").toString();
        }
        return sprite2;
    }

    public static Sprite2 createAnimation(int height) {
        if (height > 0) {
            return new Sprite2(Sprite2.loadAnimation(height));
        }
        return null;
    }

    private static void buildLayerSprites(Object[] screen, int layer) {
        int animCount = 0;
        for (int length = 0; length < MapData.tiles[layer].length; length++) {
            int spriteCount = 0;
            byte[] rowData = spriteDataFor(MapData.tiles[layer][length]);
            int column = 0;
            for (int i = 0; i < rowData.length; i++) {
                if (rowData[i] != 0 && column != 0 && rowData[i] != -1) {
                    spriteCount++;
                }
                column++;
                if (getTileKind(MapData.tiles[layer][length]) == 8) {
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
                if (getTileKind(MapData.tiles[layer][length2]) == 8) {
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
                if (getTileKind(MapData.tiles[layer][length3]) == 8) {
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
        int[][] animsToLoadOf3 = animsToLoadOf2;
        for (int i8 = 0; i8 < ((Sprite[]) screen[2]).length; i8++) {
            Sprite sprite = new Sprite(animsToLoad[i8][0], animsToLoad[i8][1]);
            ((Sprite[]) screen[2])[i8] = sprite;
            ((Sprite[]) screen[2])[i8].place(animsToLoadOf3[i8][0] + ((((int[]) screen[10])[7] - sprite.width) >> 1), animsToLoadOf3[i8][1] + ((int[]) screen[10])[8] - sprite.height);
        }
    }
}
