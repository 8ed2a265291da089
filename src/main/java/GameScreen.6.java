import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements PlayerListener {
    private static String fallbackText;
    private static Image frameImage;
    private static int frameCounter;
    private static String focusedText;
    private static Image focusedImage;
    private static Hashtable cache;
    private static Font font;
    private static GameScreen gameCanvas;
    private static Object[] cachedData;
    private static int[] gameKeyBuffer;
    private static int tickCount;
    private static int[] keyReleaseCount;
    private static int[] gameKeyTime;
    private static int stepCounter;
    private static int[] counters;
    private static int bottomMargin;
    private static String statusText;
    public static Object[] bufferA;
    public static Object[] bufferC;
    public static int activeDepth;
    private static boolean firstRun;
    private static int[][] animationIds;
    public static Config controls;
    private static int screenWidth;
    public static int screenHeight;
    private static int cursorX;
    public static int currentScreen;
    public static int ceilingLimit;
    public static int bonus;
    public static boolean dirty;
    public static boolean blockedByEnemy;
    public static boolean isMuted;
    private static int lastObjectId;
    private static Sprite2 ambientSprite;
    private static boolean bonusActive;
    private static int bonusTimerA;
    private static int bonusTimerB;
    private static Sprite2 overlayScreen;
    // ---- Script runner ----

    public static final void runScript(Object[] appData, int frameCtr) {
        int[] state = (int[]) appData[14];
        if (state[13] != 0) {
            Engine.busy = true;
            if (state[13] == 3) {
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
                                        if (!((boolean[]) layers[12])[11]) {
                                            layers[2] = bufferC;
                                            try {
                                                if (false) {
                                                    throw new IOException();
                                                }
                                                Image[] images = Sprite2.loadFrames(0x40007);
                                                Object[] entry = new Object[10];
                                                Actor.setup(entry, images, readResourceSegment(0x20000), null, 0xff0000, 0);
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
                                    if (step < getFrameCount(2)) {
                                        cacheAnimation(2, step);
                                    } else if (step < 8 + getFrameCount(2)) {
                                        int levelStep = step - getFrameCount(2);
                                        Object[] level = (Object[]) layers[5];
                                        switch (levelStep) {
                                            case 1:
                                                ((int[]) level[10])[3] = 1;
                                                new StringBuffer().append(readString(61)).append(" ").toString();
                                                new StringBuffer().append(readString(60)).append(" ").toString();
                                                screenWidth = gameCanvas.getWidth();
                                                screenHeight = gameCanvas.getHeight();
                                                currentScreen = 3;
                                                cursorX = 0;
                                                ((int[]) level[10])[6] = gameCanvas.getHeight() >> 1 << 7;
                                                ceilingLimit = 0;
                                                bonus = 0;
                                                ((int[]) level[10])[12] = 0;
                                                lastObjectId = -1;
                                                dirty = false;
                                                blockedByEnemy = false;
                                                isMuted = false;
                                                ((int[]) level[10])[8] = getAnimation(262167).getHeight();
                                                Sprite2 sizeSprite = getAnimation(262167);
                                                ((int[]) level[10])[7] = sizeSprite.getWidth();
                                                ((int[]) level[10])[9] = 1;
                                                LevelClock.limit = 15;
                                                LevelClock.ticks = 0;
                                                break;
                                            case 2:
                                                loadLevelLayers(level, ((int[]) level[10])[9]);
                                                System.gc();
                                                break;
                                            case 3:
                                                buildLevel(level, ((int[]) level[10])[9]);
                                                System.gc();
                                                break;
                                            case 4:
                                                controls = new Config();
                                                ceilingLimit = ((Sprite3[]) level[0])[0].groundY;
                                                controls.setPosition(-controls.sprites[6].getWidth(), ((Sprite3[]) level[0])[0].groundY - controls.height - MapData.groundOffset);
                                                break;
                                            case 5:
                                                level[5] = getAnimation(327685);
                                                level[6] = getAnimation(327687);
                                                level[7] = getAnimation(327686);
                                                break;
                                            case 6:
                                                level[9] = new int[3];
                                                ((int[]) level[10])[13] = 0;
                                                ((int[]) level[10])[14] = 0;
                                                bonusTimerA = 0;
                                                bonusTimerB = 0;
                                                overlayScreen = getAnimation(327683);
                                                ambientSprite = getAnimation(327688);
                                                System.gc();
                                                break;
                                        }
                                    }
                                    break;
                                case 3:
                                    if (step == 0 && ((boolean[]) layers[12])[8])
                                        ((TrialNag) layers[1]).buildScreens();
                                    if (step == 1 && ((boolean[]) layers[12])[9])
                                        initMenu((Object[]) layers[4]);
                                    break;
                                case 4:
                                    if (step == 0)
                                        layers[7] = new Sprite2(262152);
                                    else if (step == 1)
                                        cacheAnimation(0, step - 1);
                                    else if (step != 2)
                                        layers[6] = Actor.wrapText(readString(57), bufferA, gameCanvas.getWidth() - 6);
                                    break;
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
                                updateMenuItem((Object[]) appData[16], mState, newActor, 0);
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
                                byte leftKey = mData.readByte();
                                int leftTarget;
                                if ((leftTarget = mData.readUnsignedByte()) != 255) {
                                    vec.addElement(new Integer(leftKey));
                                    vec.addElement(new Integer(leftTarget));
                                }
                                newActor.setSoftKey(leftKey, 0);
                                byte rightKey = mData.readByte();
                                int rightTarget;
                                if ((rightTarget = mData.readUnsignedByte()) != 255) {
                                    vec.addElement(new Integer(rightKey));
                                    vec.addElement(new Integer(rightTarget));
                                }
                                newActor.setSoftKey(rightKey, 1);

                                for (int posValue = 0; posValue < itemCount; ++posValue) {
                                    int type = mData.readUnsignedByte();
                                    switch (type) {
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
                                updateMenuItem((Object[]) appData[16], mState, newActor, 1);
                                int n7 = gameCanvas.getWidth();
                                int n8 = gameCanvas.getHeight();
                                int n9 = 0;
                                int n10 = 0;
                                if (isMenuKind(newActor)) {
                                    int availWidth = gameCanvas.getWidth();
                                    int availHeight = gameCanvas.getHeight() - bottomMargin;
                                    n7 = newActor.preferredWidth(availWidth);
                                    n8 = newActor.preferredHeight(n7, availHeight);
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
                        ++state[9];
                    } while (state[9] < state[8] && (int) (System.currentTimeMillis() - tickStart) < 50);
                    return;
                }
                int pendingCount;
                if (!((boolean[]) appData[17])[2] && (pendingCount = Sprite2.getPendingCount()) > 0) {
                    // Start preloading frames
                    state[9] = 0;
                    state[8] = pendingCount;
                    ((boolean[]) appData[17])[2] = true;
                    return;
                }
                long now = System.currentTimeMillis();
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
            Engine.busy = true;
            computeActions(appData);
            return;
        }
        dispatchAction(appData, resolveAction((Object[]) appData[16], state[0], frameCtr));
        if ((Actor) appData[18] == null)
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
}
