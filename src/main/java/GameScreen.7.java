import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements PlayerListener {
    private static GameScreen       gameCanvas;
    private static int[]            gameKeyBuffer;
    private static String           labelText;
    public  static Object[]         bufferA;
    public  static Config           controls;
    private static TrialNag         dialog;
    private static int[]            cheatSequence;
    private static Hashtable        cache;
    private static Object[]         activeDialog;
    private static String           focusedText;
    private static int              focusedItem;
    private static String           statusText;
    private static int              tickCount;
    private static int              cursorSlots;
    private static Image            frameImage;
    private static int              screenWidth;
    public  static int              screenHeight;
    private static int              bottomMargin;
    private static int              frameCounter;

    private static int[]            itemOrder;
    private static String[][]       itemData;
    public  static int              activeDepth;
    private static boolean          firstRun;
    private static Object[]         stateCache;
    private static boolean          bonusActive;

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

    private static boolean isTransitioning(Object aState[]) {
        return (((int[])aState[14])[13] >= 2 && ((int[])aState[14])[13] <= 4);
    }

    public static final void paintScreen(Object aState[], Graphics clientArea) {
        if(isTransitioning(aState)) {
            int percent = getProgressPercent(aState);
            Image loadImg = null;
            int clientWidth  = gameCanvas.getWidth();
            int clientHeight = gameCanvas.getHeight();
            AudioPlayer gfx = getOptions();
            gfx.setColor(0xD7AE56);
            gfx.fillRect(0, 0, clientWidth, clientHeight);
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
        AudioPlayer clientArea_op = getOptions();
        clientArea_op.graphics = clientArea;
        switch (state) {
            case 20:
                clientArea_op.setColor(0xFFFFFF);
                clientArea_op.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                ((Sprite2)gs[7]).drawFrame(gameCanvas.getWidth() >> 1, gameCanvas.getHeight() >> 1);
                break;
            case 21: {
                AudioPlayer gfx = getOptions();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                int fontHeight = Actor.lineHeight(bufferA);
                for(int k = 0; k < ((String[])gs[6]).length; k++) {
                    Actor.drawText(bufferA, clientArea, ((String[])gs[6])[k], gameCanvas.getWidth() >> 1, (gameCanvas.getHeight() - ((String[])gs[6]).length * fontHeight >> 1) + k * (fontHeight + 1), 17);
                }
                break;
            }
            case 22:
            case 29:
            case 32:
                clearBackground();
                if((Actor)((Object[])gs[4])[2] != null) {
                    ((Actor)((Object[])gs[4])[2]).paint(clientArea, 0, 0);
                }
                break;
            case 23:
            case 24:
                clearBackground();
                if(LevelData.levelState < 0) {
                    if(LevelData.levelState == -1) {
                        LevelData.introPanel.paint(clientArea, 0, 0);
                    }
                    if(LevelData.levelState == -2) {
                        LevelData.outroPanel.paint(clientArea, 0, 0);
                    }
                    break;
                }
                if(LevelData.hud != null) {
                    int innerGap = 0;
                    if(LevelData.levelCount > 1) {
                        innerGap = LevelData.rightArrow.getWidth() + 5;
                    }
                    LevelData.hud.paint(clientArea, innerGap, 0);
                    if(LevelData.levelState > -1 && LevelData.levelCount > 1) {
                        int pulse = LevelData.animTick / 120 % 5;
                        clientArea.drawImage(LevelData.leftArrow, 5 - pulse, gameCanvas.getHeight() / 2, 6);
                        clientArea.drawImage(LevelData.rightArrow, gameCanvas.getWidth() - 5 + pulse, gameCanvas.getHeight() / 2, 10);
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
                clearBackground();
                if(((TrialNag)gs[1]).enabled && ((TrialNag)gs[1]).current != null) {
                    ((TrialNag)gs[1]).current.paint(clientArea, 0, 0);
                }
                break;
            case 28: {
                Object hudState[] = (Object[])gs[5];
                int width = gameCanvas.getWidth();
                int height = gameCanvas.getHeight();
                AudioPlayer gfx = getOptions();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, width, height);
                if(((boolean[])hudState[11])[0] || activeDialog == null) {
                    int yOff = (gameCanvas.getHeight() >> 1) - (((int[])hudState[10])[6] >> 7);
                    clientArea.setColor(0x4ECAFE);
                    clientArea.fillRect(0, 0, screenWidth, screenHeight);
                    for(int count = 0; count < ((SceneObject[])hudState[0]).length; count++) {
                        if(((SceneObject[])hudState[0])[count].kind == 2) {
                            ((SceneObject[])hudState[0])[count].paint(clientArea, yOff);
                        }
                    }
                    controls.paint(clientArea, yOff);
                    ((int[])hudState[10])[15] = screenWidth - ((Sprite2)hudState[5]).getOriginX();
                    ((Sprite2)hudState[5]).drawFrame(((int[])hudState[10])[15], 0);
                    for(int k = 0; k < 3; k++) {
                        if(activeDepth <= 3 - (k + 1)) {
                            ((Sprite2)hudState[6]).reset(1);
                        } else {
                            ((Sprite2)hudState[6]).reset(0);
                        }
                        ((Sprite2)hudState[6]).drawFrame(((int[])hudState[10])[15] + ((Sprite2)hudState[5]).findFrame(k)[0], ((Sprite2)hudState[5]).findFrame(k)[1]);
                    }
                    if(activeDepth > 0) {
                        int h = ((int[])hudState[9])[3 - activeDepth];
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
                if(bonusActive) {
                    drawScore(hudState, clientArea);
                    drawTimer(hudState, clientArea);
                }
                if(activeDialog != null) {
                    Sprite2.drawProgress(activeDialog, clientArea);
                }
                break;
            }
            case 33:
            case 34:
            case 35:
            case 36:
                clientArea_op.setColor(0);
                clientArea_op.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                break;
            case 39:
                if(Menu.items != null) {
                    Sprite2.drawProgress(Menu.items, clientArea);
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
        if((Actor)aState[18] != null) {
            Object iGS[] = (Object[])aState[16];
            int iState = ((int[])aState[14])[0];
            Actor overlay = (Actor)aState[18];
            if(isMenuKind(overlay)) {
                AudioPlayer gfx = getOptions();
                gfx.setColor(0xFFFFFF);
                gfx.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
            } else {
                clearBackground();
            }
            overlay.paint(clientArea);
            if(iState == 0 && (Actor)iGS[11] != null) {
                ((Actor)iGS[11]).paint(clientArea);
            }
        }
    }

    public static final void handleKey(Object aState[], int i, int j) {
        if(((int[])aState[14])[1] != -1 || ((int[])aState[14])[13] != 0 && ((int[])aState[14])[13] != 5) {
            return;
        }
        if((Actor)aState[18] != null) {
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
        if((Object[])aState[16] == null) {
            return;
        }
        Object gs[] = (Object[])aState[16];
        int state        = ((int[])aState[14])[0];
        int mappedKey    = mapGameKey(i);
        int boolState2   = j == 0 && mappedKey == 53 || j == 3 && getItemType(i) == 0 ? 1 : 0;
        switch (state) {
            case 0:
                if(j == 0 && lookupText(16) != null) {
                    if((int[])gs[8] == null) {
                        gs[8] = new int[cheatSequence.length];
                    }
                    ((int[])gs[8])[((int[])gs[9])[5] % cheatSequence.length] = mappedKey;
                    // compare the most recent keys with the cheat sequence
                    boolean flag1 = false;
                    for(int k = 0; k < cheatSequence.length && !flag1; k++) {
                        if(((int[])gs[8])[(((int[])gs[9])[5] + k + 1) % cheatSequence.length] != cheatSequence[k]) {
                            flag1 = true;
                        }
                    }
                    if(!flag1) {
                        ((boolean[])gs[12])[4] = true;
                        int w = gameCanvas.getWidth() - (gameCanvas.getWidth() >> 2);
                        int h = gameCanvas.getHeight() - (gameCanvas.getHeight() >> 2) - bottomMargin;
                        int x = gameCanvas.getWidth() - w >> 1;
                        int y = gameCanvas.getHeight() - h >> 1;
                        ((int[])gs[9])[6] = 2000;
                        gs[11] = new Actor();
                        ((Actor)gs[11]).init(1, 1, 3);
                        ((Actor)gs[11]).addItem(0, 1, readString(23), -1);
                        ((Actor)gs[11]).setSelected(1, 0);
                        ((Actor)gs[11]).setAlignment(4);
                        ((Actor)gs[11]).setBounds(x, y, w, h);
                    }
                    ((int[])gs[9])[5] = ((int[])gs[9])[5] + 1;
                }
                break;
            case 8:
                if(j == 0 && (mappedKey == 50 || mappedKey == 56)) {
                    int itemIndex = ((Actor)gs[10]).getSelected();
                    String s = itemData[itemIndex][1];
                    cache.put(new Integer(0x1000000), s);
                    if(focusedItem == 0) {
                        focusedText = s;
                    }
                    if(tickCount == 0) {
                        statusText = s;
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
                if((Actor)((Object[])gs[4])[2] != null) {
                    ((Actor)((Object[])gs[4])[2]).handleKey(i, j);
                }
                return;
            case 23:
            case 24:
                if(LevelData.hud != null) {
                    if(LevelData.levelNames != null) {
                        mappedKey = 0;
                        if(j == 0) {
                            mappedKey = mapGameKey(i);
                        }
                        if(LevelData.levelState >= 0) {
                            if(mappedKey == 52) {
                                if(--LevelData.selectedLevel < 0) {
                                    LevelData.selectedLevel = LevelData.levelNames.length - 1;
                                }
                            } else if(mappedKey == 54 && ++LevelData.selectedLevel > LevelData.levelNames.length - 1) {
                                LevelData.selectedLevel = 0;
                            }
                        }
                    }
                    LevelData.hud.handleKey(i, j);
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
                    if(j == 1) {
                        if(controls.steps < 2) {
                            controls.canFire = true;
                        } else {
                            controls.canFire = false;
                        }
                        ((int[])hudState[10])[0] &= ~((int[])hudState[10])[0];
                        return;
                    }
                    if(j == 3) {
                        ((int[])hudState[10])[1] = i;
                    }
                }
                return;
            }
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
                        menu.flags |= f;
                    } else {
                        menu.flags &= ~f;
                        menu.flags = 0;
                    }
                }
                if(j == 1 || j == 2) {
                    menu.flags &= ~f;
                    menu.flags = 0;
                } else if(j == 3) {
                    menu.cursor = i;
                }
                if(f != 16 && Menu.items != null) {
                    boolean flag = j == 0 && mapGameKey(i) == 53 || j == 3 && i == 1;
                    if(flag) {
                        Sprite2.setPhase(Menu.items, 0);
                    }
                    Sprite2.handleKey(Menu.items, i, j);
                }
                return;
            }
            case 40:
                return;
            default:
                break;
        }
    }

    public static final void requestRedraw(Object aState[]) {
        ((boolean[])((Object[])aState[16])[12])[10] = true;
    }

    public static final void finishState(Object aState[]) {
        if(!isTransitioning(aState)) {
            if((Actor)aState[18] != null) {
                ((Actor)aState[18]).reset();
            }
            Object iGS[] = (Object[])aState[16];
            ((boolean[])iGS[12])[1] = true;
            ((int[])iGS[9])[2] = -1;
        }
    }
}
