import java.util.Hashtable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements PlayerListener {
    private static int tickCount;
    private static String statusText;
    private static Hashtable cache;
    private static GameScreen gameCanvas;
    private static int frameCounter;
    private static int keyReleaseCount;
    private static int[] counters;
    private static int actionDelay;
    private static String lastMessage;
    private static boolean loadingFlag;
    public static Config controls;
    private static int screenWidth;
    public static int screenHeight;
    private static int cursorX;
    private static int scrollY;
    public static int activeDepth;
    public static int ceilingLimit;
    public static int bonus;
    public static boolean blockedByEnemy;
    public static boolean isMuted;
    public static boolean dirty;
    private static int lastObjectId;
    private static int distance;
    private static Sprite2 ambientSprite;
    private static boolean bonusActive;
    private static Object[] activeDialog;
    private static int bonusTimerA;
    private static int bonusTimerB;
    private static int[][][] highScores;
    private static int[] gridSizes;

    private static int processCommand(Object[] session, int command, int direction) {
        int result;

        if (loadingFlag) {
            updateFlags(session, ((int[]) session[9])[1]);

            loadingFlag = false;
        }

        if (!((boolean[]) session[12])[7]) {
            Engine.needsRepaint = true;
        }

        if (((boolean[]) session[12])[10]) {
            ((boolean[]) session[12])[10] = false;
            return 0;
        }

        if (((boolean[]) session[12])[1]) {
            ((boolean[]) session[12])[1] = false;

            if (command != 28) {
                updateFlags(session, command);
            } else return 8;
        }

        if (command == 0) {
            Actor.setViewOffset(-((gameCanvas.getWidth() >> 2) - 40), (gameCanvas.getWidth() >> 3) - 20);
        } else {
            Actor.setViewOffset(0, 0);
        }

        switch (command) {
            case 20:
                if (((boolean[]) session[12])[0] || ((Sprite2) session[7]).isFinished()) {
                    ((boolean[]) session[12])[0] = false;

                    return -2;
                }

                ((Sprite2) session[7]).seek(direction);

                break;
            case 21:

                if (((boolean[]) session[12])[0]) {
                    return -2;
                }

                ((int[]) session[9])[0] = ((int[]) session[9])[0] - direction;
                if (((int[]) session[9])[0] < 0) {
                    return -2;
                }

                break;
            case 22:
                if (updateMenu((Object[]) session[4], direction) != 0) {
                    return -3;
                }

                break;
            case 23:
            case 24: {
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

                        LinkMenu.currentNode.reset();
                    } else {
                        int[] isLinkValid;
                        if ((isLinkValid = LinkMenu.currentNode.findLink(amount)) != null) {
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
                if ((result = ((TrialNag) session[1]).tick(direction)) != 0) {
                    ((boolean[]) session[12])[6] = result == 4;
                    return command == 27 ? -3 : -2;
                }

                break;
            case 28: {

                Object[] gameState = (Object[]) session[5];

                update:
                {
                    if (((int[]) gameState[10])[3] != -1) {
                        switch (((int[]) gameState[10])[3]) {
                            case 1: {
                                Object[] dialog = new Object[2];
                                Sprite2.init(dialog, gameCanvas.getWidth() * 7 / 10, gameCanvas.getHeight() * 45 / 100, 1);
                                activeDialog = dialog;

                                Sprite2.hide(activeDialog);

                                break;
                            }
                            default:
                                break;
                        }

                        ((int[]) gameState[10])[2] = ((int[]) gameState[10])[3];

                        ((int[]) gameState[10])[3] = -1;

                        resetCounters(gameState);

                        flushStore(gameState);

                        result = 0;

                        break update;
                    }

                    if (((boolean[]) gameState[11])[1]) {
                        flushStore(gameState);

                        ((boolean[]) gameState[11])[1] = false;
                    }

                    if (((int[]) gameState[10])[1] != -1) {
                        int letter = ((int[]) gameState[10])[1];

                        resetCounters(gameState);

                        if (letter == 9) {
                            result = 1;

                            break update;
                        }
                    }

                    if (isDepthClear()) {
                        result = 4;
                        break update;
                    }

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
                        if (dirty) {
                            isMuted = false;

                            blockedByEnemy = false;

                            dirty = false;

                            if (activeDepth > 0) {
                                --activeDepth;

                                bonusActive = false;
                            }

                            if (isDepthClear()) {
                                controls.setNextState(-1);
                            } else
                                controls.setAnimation(controls.defaultState, controls.defaultFrame);
                        }

                        if ((!blockedByEnemy) || isMuted) {
                            if (isMuted) {
                                if (controls.state != 8) {
                                    controls.setNextState(8);
                                }
                            }

                            controls.tick(amount);
                        }

                        if (controls.isMoving() || isMuted) {
                            Obstacle.accelerate(amount);
                            distance += amount;

                            for (int i = 0; i < ((Sprite3[]) gameState[0]).length; i++) {
                                if (((Sprite3[]) gameState[0])[i].isAlive()) {
                                    if (((Sprite3[]) gameState[0])[i].isVisibleX()) {
                                        lastObjectId = ((Sprite3[]) gameState[0])[i].stats[0];
                                    }
                                    ((Sprite3[]) gameState[0])[i].update(amount);

                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width) {
                                        if (lastObjectId == ((int[]) gameState[10])[5]) {
                                            ((int[]) gameState[10])[5]++;
                                        }
                                        if (((int[]) gameState[10])[5] == ((Sprite3[]) gameState[1]).length) {
                                            // shuffle the spawn order
                                            int[] order = (int[]) gameState[8];
                                            int j = order.length;
                                            for (int k = 0; k < j; k++) {
                                                if (!Rng.seeded) {
                                                    Rng.seed = (System.currentTimeMillis() ^ 0x5deece66dL) & 0xffffffffffffL;
                                                    Rng.seeded = true;
                                                }
                                                int l = k + ((int) ((Rng.seed = Rng.seed * 25214903917L + 11L & 0xffffffffffffL) >>> 16) & 0xffffff) % (j - k);

                                                int k1 = order[k];

                                                order[k] = order[l];

                                                order[l] = k1;
                                            }

                                            ((int[]) gameState[10])[5] = 0;
                                        }

                                        sprites2 = ((Sprite3[]) gameState[0]);

                                        sprites1 = ((Sprite3[]) gameState[1]);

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

                                        sprites2[i].state = -1;

                                        for (int idx = 0; idx < sprites2[i].children.length - 1; idx++) {
                                            if (!sprites2[i].children[idx].isAlive()) {
                                                sprites2[i].accelerateChild(idx);
                                            }
                                        }

                                        if (sprites2[i].stats[1] == 5 || sprites2[i].stats[1] == 7 || sprites2[i].stats[1] == 6 || sprites2[i].stats[1] == 10) {
                                            sprites2[i].setState(sprites2[i].stats[1]);
                                        }

                                        ((int[]) gameState[10])[5]++;

                                        if (i == 0) {
                                            ((Sprite3[]) gameState[0])[i].x = ((Sprite3[]) gameState[0])[((Sprite3[]) gameState[0]).length - 1].x + ((Sprite3[]) gameState[0])[((Sprite3[]) gameState[0]).length - 1].width;
                                        } else {
                                            ((Sprite3[]) gameState[0])[i].x = ((Sprite3[]) gameState[0])[i - 1].x + ((Sprite3[]) gameState[0])[i - 1].width;
                                        }
                                    }
                                }
                            }

                            if (!isMuted) {
                                ((int[]) gameState[10])[14] += amount;

                                if (((int[]) gameState[10])[14] > 100) {
                                    ((int[]) gameState[10])[14] = 0;

                                    int[] data = ((int[]) gameState[9]);

                                    int i = 3 - activeDepth;
                                    data[i]++;
                                }

                                ((int[]) gameState[10])[13] = ((int[]) gameState[9])[0] + ((int[]) gameState[9])[1] + ((int[]) gameState[9])[2];

                                for (int i = 0; i < ((Sprite3[]) gameState[0]).length; i++) {
                                    if (((Sprite3[]) gameState[0])[i].x < screenWidth && controls.x > ((Sprite3[]) gameState[0])[i].x && controls.isMoving()) {
                                        if ((intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].x + ((Sprite3[]) gameState[0])[i].bounds[0], ((Sprite3[]) gameState[0])[i].y + ((Sprite3[]) gameState[0])[i].bounds[1], ((Sprite3[]) gameState[0])[i].bounds[2], ((Sprite3[]) gameState[0])[i].bounds[3])) && controls.x + controls.width > ((Sprite3[]) gameState[0])[i].x && controls.y + controls.height > ((Sprite3[]) gameState[0])[i].y)
                                        {
                                            controls.stopFall();
                                        }

                                        if (((Sprite3[]) gameState[0])[i].stats[1] == 5) {
                                            if (((Sprite3[]) gameState[0])[i].isVisibleY()) {
                                                if ((intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    controls.stopFall();
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 7) {
                                            if (((Sprite3[]) gameState[0])[i].isVisibleY()) {
                                                if ((intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    blockedByEnemy = true;

                                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width >> 2) {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x - ((Sprite3[]) gameState[0])[i].parts[6].height() >> 1);

                                                        if (((Sprite3[]) gameState[0])[i].state != 6) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(6);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[6].getRect(0);
                                                    } else {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x);

                                                        if (((Sprite3[]) gameState[0])[i].state != 4) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(4);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[4].getRect(0);
                                                    }
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 6) {
                                            if (((Sprite3[]) gameState[0])[i].isVisibleY()) {
                                                if ((intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotX + ((Sprite3[]) gameState[0])[i].offsets[0], ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotY + ((Sprite3[]) gameState[0])[i].offsets[1], ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    blockedByEnemy = true;

                                                    if (((Sprite3[]) gameState[0])[i].x < -((Sprite3[]) gameState[0])[i].width >> 2) {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x - ((Sprite3[]) gameState[0])[i].parts[10].height());

                                                        if (((Sprite3[]) gameState[0])[i].state != 10) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(10);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[10].getRect(0);
                                                    } else {
                                                        ((Sprite3[]) gameState[0])[i].moveBy(controls.x);

                                                        if (((Sprite3[]) gameState[0])[i].state != 9) {
                                                            ((Sprite3[]) gameState[0])[i].setNextState(9);
                                                        }

                                                        gameState[3] = ((Sprite3[]) gameState[0])[i].parts[9].getRect(0);
                                                    }
                                                }
                                            }
                                        } else if (((Sprite3[]) gameState[0])[i].stats[1] == 10) {
                                            if (((Sprite3[]) gameState[0])[i].isVisibleY()) {
                                                if ((intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotX + ((Sprite3[]) gameState[0])[i].x, ((Obstacle) ((Sprite3[]) gameState[0])[i]).pivotY + ((Sprite3[]) gameState[0])[i].y, ((Sprite3[]) gameState[0])[i].targetX, ((Sprite3[]) gameState[0])[i].targetY))) {
                                                    if (controls.isFalling && ((Sprite3[]) gameState[0])[i].state != 11 && ((Sprite3[]) gameState[0])[i].state != 11) {
                                                        ((Sprite3[]) gameState[0])[i].setNextState(11);

                                                        ((int[]) gameState[10])[10] = 1000; // score

                                                        addToScore(gameState, ((int[]) gameState[10])[10]);
                                                    }
                                                }
                                            }
                                        }

                                        if (((Sprite3[]) gameState[0])[i].stats[0] != -1) {
                                            for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                                if (controls.isMoving() && ((Sprite3[]) gameState[0])[i].children[j].isAlive() && ((Sprite3[]) gameState[0])[i].children[j].isMoving() && (intersects(controls.x + controls.bounds[0], controls.y + controls.bounds[1], controls.width, controls.height, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height))) {
                                                    if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11) {
                                                        if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 9) {
                                                            ((Sprite3[]) gameState[0])[i].children[j].stopFall();

                                                            controls.landed = true;

                                                            Obstacle.stopSound();
                                                        } else {
                                                            if (controls.isFalling) {
                                                                controls.fell = true;

                                                                if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 4) {
                                                                    recordEvent(4);

                                                                    ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxCount(); // score

                                                                    addToScore(gameState, ((int[]) gameState[10])[10]);

                                                                    bonusActive = true;

                                                                    ((int[]) gameState[10])[11] = 0;

                                                                    ((Sprite3[]) gameState[0])[i].children[j].resetTimer();

                                                                    controls.resetSpeed = 0;
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].stats[1] == 1) {
                                                                    ((Sprite3[]) gameState[0])[i].children[j].stopFall();

                                                                    controls.resetSpeed = 0;
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2) {
                                                                    controls.stopFall();
                                                                } else if (((Sprite3[]) gameState[0])[i].children[j].y != ceilingLimit && controls.standY != ((Sprite3[]) gameState[0])[i].children[j].y && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height != bonus) {
                                                                    controls.stopFall();
                                                                }
                                                            } else if ((((Sprite3[]) gameState[0])[i].children[j].stats[1] != 1 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2) || (((Sprite3[]) gameState[0])[i].children[j].y != ceilingLimit && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height != bonus)) {
                                                                controls.stopFall();
                                                            }
                                                        }

                                                    } else {
                                                        bonusActive = true;

                                                        ((int[]) gameState[10])[11] = 0;

                                                        switch (((Sprite3[]) gameState[0])[i].children[j].stats[1]) {
                                                            case 3:

                                                                recordEvent(3);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxCount(); // score

                                                                addToScore(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            case 11:

                                                                recordEvent(11);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxCount(); // score

                                                                addToScore(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            case 12:

                                                                recordEvent(12);

                                                                ((int[]) gameState[10])[10] = ((Sprite3[]) gameState[0])[i].children[j].stats[2] * maxCount(); // score

                                                                addToScore(gameState, ((int[]) gameState[10])[10]);

                                                                break;

                                                            default:
                                                                break;
                                                        }

                                                        ((Sprite3[]) gameState[0])[i].children[j].resetTimer();
                                                    }
                                                }

                                                if (blockedByEnemy && intersects(((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height, ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height, 0, ((int[]) gameState[3])[1] + ((Sprite3[]) gameState[0])[0].y - ((int[]) gameState[3])[3], ((int[]) gameState[3])[2], ((int[]) gameState[3])[3])) {
                                                    ((Sprite3[]) gameState[0])[i].children[j].stopFall();
                                                }
                                            }

                                            // whether a solid child is just ahead of the player
                                            boolean nearby = false;
                                            if (((Sprite3[]) gameState[0])[i].stats[0] != -1) {
                                                for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                                    if (((Sprite3[]) gameState[0])[i].children[j].isMoving() && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 2 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 9 && intersects(controls.x, controls.y, controls.bounds[2] << 1, controls.bounds[3], ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].bounds[2], ((Sprite3[]) gameState[0])[i].children[j].bounds[3])) {
                                                        nearby = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            controls.fell = nearby;
                                        }
                                    }
                                }

                                int pitLimit = screenHeight + controls.height;

                                sprites2 = ((Sprite3[]) gameState[0]);

                                for (int i = 0; i < sprites2.length; i++) {
                                    if (sprites2[i].stats[0] != -1) {
                                        for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                            if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 4 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 0) {
                                                pitLimit = intersects(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].bounds[2], ((Sprite3[]) gameState[0])[i].children[j].bounds[3]) && controls.y + controls.height <= ((Sprite3[]) gameState[0])[i].children[j].y && ((Sprite3[]) gameState[0])[i].children[j].y < pitLimit ? ((Sprite3[]) gameState[0])[i].children[j].y : pitLimit;
                                            }
                                        }
                                    }

                                    pitLimit = intersects(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].x + ((Sprite3[]) gameState[0])[i].bounds[0], ((Sprite3[]) gameState[0])[i].y + ((Sprite3[]) gameState[0])[i].bounds[1], ((Sprite3[]) gameState[0])[i].bounds[2], ((Sprite3[]) gameState[0])[i].bounds[3]) && controls.y < ((Sprite3[]) gameState[0])[i].y && ((Sprite3[]) gameState[0])[i].y < pitLimit ? ((Sprite3[]) gameState[0])[i].y : pitLimit;
                                }

                                ceilingLimit = pitLimit;

                                pitLimit = -screenHeight << 1;

                                sprites2 = ((Sprite3[]) gameState[0]);

                                for (int i = 0; i < sprites2.length; i++) {
                                    if (sprites2[i].stats[0] != -1) {
                                        for (int j = 0; j < ((Sprite3[]) gameState[0])[i].children.length; j++) {
                                            if (((Sprite3[]) gameState[0])[i].children[j].stats[1] != 4 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 3 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 11 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 12 && ((Sprite3[]) gameState[0])[i].children[j].stats[1] != 0) {
                                                pitLimit = intersects(controls.x, 0, controls.width, screenHeight, ((Sprite3[]) gameState[0])[i].children[j].x + ((Sprite3[]) gameState[0])[i].children[j].bounds[0], ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].bounds[1], ((Sprite3[]) gameState[0])[i].children[j].width, ((Sprite3[]) gameState[0])[i].children[j].height) && controls.y >= ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height && ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height > pitLimit ? ((Sprite3[]) gameState[0])[i].children[j].y + ((Sprite3[]) gameState[0])[i].children[j].height : pitLimit;
                                            }
                                        }
                                    }
                                }

                                bonus = pitLimit;
                            }
                        }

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

                        if (((int[]) gameState[10])[0] == 16 && controls.state == 3 && controls.isVisibleX()) {
                            controls.verticalSpeed = -13;
                        }

                        if (bonusActive) {
                            ((int[]) gameState[10])[11] += amount;
                        }

                        if (((int[]) gameState[10])[11] > 1000) {
                            bonusActive = false;

                            bonusTimerB = 0;

                            bonusTimerA = 0;

                            ((int[]) gameState[10])[11] = 0;
                        }

                    } else {
                        ((int[]) gameState[10])[12] += amount;
                        if ((((int[]) gameState[10])[0] & 0x10) != 0 || ((int[]) gameState[10])[12] > 300) {
                            ((int[]) gameState[10])[12] = 300;
                        }

                        if (activeDialog != null) {
                            Sprite2.update(activeDialog, amount);

                            if (Sprite2.getPhase(activeDialog) == 0) {
                                activeDialog = null;
                            }

                            flushStore(gameState);
                        }
                    }
                }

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

                if (!((boolean[]) session[12])[4]) {
                    int[] entry = {((int[]) gameState[10])[13]};
                    gridSizes[2] = 0;
                    int rank = 6;
                    int[] copy = new int[1];
                    for (int i = 0; i < entry.length; i++) {
                        copy[i] = entry[i];
                    }

                    int place;
                    if (copy[0] > highScores[0][4][0]) {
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

                        savePrefs();
                        place = rank;
                    } else {
                        place = -1;
                    }

                    gridSizes[4] = place;

                    if (checkMenuItem((Object[]) session[4], 1)) {
                        return 9;
                    }
                }

                return 10;
            }

            case 29:
            case 32:
                if (updateMenu((Object[]) session[4], direction) != 0) {
                    return -2;
                }

                break;

            case 39: {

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
                        Sprite2.init(data, width, height);
                        Menu.activeData = data;
                    }

                    menu.pendingUpdate = 0;
                }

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
                        openScreen(1, 0);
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

                openScreen(5, 0);

                break;
            }

            default:
                break;
        }

        if (((int[]) session[9])[6] > 0) {
            ((int[]) session[9])[6] -= direction;

            if (((int[]) session[9])[6] <= 0 && (Actor) session[11] != null) {
                ((Actor) session[11]).release();

                session[11] = null;
            }
        }

        return -1;
    }

}
