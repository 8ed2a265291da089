import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The drawing context of the game: the current Graphics and an origin that drawing is offset by. */
public final class AudioPlayer
{
    public Graphics graphics;
    public int originX;
    public int originY;

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    public void setColor(int color)
    {
        graphics.setColor(color);
    }

    public void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(originX + x, originY + y, width, height);
    }

    public void drawRect(int x, int y, int width, int height)
    {
        graphics.drawRect(originX + x, originY + y, width, height);
    }

    /** Draws images[0]; an image still queued for loading is null and is skipped. */
    public void drawImage(Image[] images, int x, int y, int anchor)
    {
        if (images != null && images[0] != null)
            graphics.drawImage(images[0], originX + x, originY + y, anchor);
    }
}
