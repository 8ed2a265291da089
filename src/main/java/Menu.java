/** The results of a run (state 39): the scores of its three lives and the panel that shows them. */
public final class Menu
{
    /** The results panel (Sprite2 panel data) while it is open. */
    public static Object[] activeData;
    public static String firstItemLabel;
    public static String secondItemLabel;
    public static String thirdItemLabel;
    public static String fourthItemLabel;
    public static String scoreText1;
    public static String scoreText2;
    public static String scoreText3;
    public static String totalText;

    public int[] scores = new int[3];
    public int totalScore;
    public int elapsed;
    /** Keys held, as flags (16 = fire). */
    public int keyState;
    /** Soft key pressed, -1 none. */
    public int command = -1;
    /** Set when new scores are to be shown. */
    public int pendingUpdate;
    public int panelWidth;
    public int panelHeight;
    public int anchorX;
    public int anchorY;
}
