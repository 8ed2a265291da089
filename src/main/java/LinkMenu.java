import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The "more games" pages (states 23 and 24): one page per game that has a
 * link, browsed left and right, an error page and a "no link" page.
 */
public final class LinkMenu
{
    /** The games of resource 0x40004: [0] picture animation, [1] title text, [2] link slot, [3] text. */
    public static int[][] levels;
    /** The link of each page. */
    public static String[] links;
    public static Actor[] nodes;
    /** The page shown. */
    public static Actor currentNode;
    /** The page to show: a game, -1 the error page, -2 the "no link" page. */
    public static int currentIndex;
    /** The page shown, as currentIndex. */
    public static int linkIndex;
    /** The page shown when the phone refused a link. */
    public static Actor rootNode;
    /** The page shown for a game without a link. */
    public static Actor nodeAlt;
    /** Time in ms, for the arrows' pulse. */
    public static int progress;
    public static int levelCount;
    public static Image leftArrow;
    public static Image rightArrow;
    public static int savedIndex;
    public static String linkName;
    /** The "get it" command. */
    public static int targetId;
    public static Object pending;
    public static Object pendingB;

    /** Makes one page per game whose link slot holds a link (null = none). */
    public static void build(int[] titles, int[] texts, int[] pictures, int[] slots, String[] gameLinks, int command, int back)
    {
        targetId = command;
        leftArrow = Sprite2.loadFrames(0x40010)[0];
        rightArrow = Sprite2.loadFrames(0x40012)[0];
        Vector pages = new Vector();
        Vector pageLinks = new Vector();
        for (int i = 0; i < titles.length; i++)
        {
            if (slots[i] >= gameLinks.length || gameLinks[slots[i]] == null)
                continue;
            Actor page = new Actor();
            page.addItemAt(1, 1, 0);
            page.setTitle(GameScreen.readString(titles[i]), Sprite2.loadFrames(pictures[i])[0], 1);
            page.addText(0, 1, GameScreen.readString(texts[i]), -1);
            page.addCommand(command, 0);
            page.addCommand(back, 1);
            pages.addElement(page);
            pageLinks.addElement(gameLinks[slots[i]]);
        }
        levelCount = pages.size();
        nodes = new Actor[levelCount];
        links = new String[levelCount];
        pages.copyInto(nodes);
        pageLinks.copyInto(links);
        int gap = levelCount > 1 ? rightArrow.getWidth() + 5 : 0;
        for (int i = 0; i < levelCount; i++)
            nodes[i].setSize(GameScreen.screenWidth() - 2 * gap, GameScreen.screenHeight());
        rootNode = notice(79, back);
        nodeAlt = notice(80, back);
        currentIndex = 0;
        linkIndex = 0;
        currentNode = null;
        progress = 0;
    }

    private static Actor notice(int text, int back)
    {
        Actor page = new Actor();
        page.addItemAt(1, 1, 0);
        page.addText(0, 1, GameScreen.readString(text), -1);
        page.addCommand(back, 1);
        page.setSize(GameScreen.screenWidth(), GameScreen.screenHeight());
        return page;
    }
}
