import javax.microedition.lcdui.Graphics;

/**
 * A level segment: a stretch of ground with its children (blocks, platforms, pick-ups, stomp items)
 * and, for types 5, 6, 7 and 10, an obstacle or enemy run by Sprite.animate. Type 8 is plain ground.
 * It stays placed (state 2); the grab and stomp phases asked for through setNextState go to the animation.
 */
public class Sprite3 extends Sprite
{

    public Sprite[] children;
    public int groundY;
    /** Enemy trigger box offset from the pivot (types 5, 6, 7). */
    public int offsets[];

    public Sprite3(int id, int type, Sprite[] children)
    {
        stats = new int[3];
        stats[0] = id;
        stats[1] = type;
        this.children = children;
        sprites = new Sprite2[3];
        // the ground tile; its marker 1 is the ground box of a segment, marker 2 that of a segment
        // with a gap (type 9), which ends before the segment does
        sprites[2] = GameScreen.getAnimation(0x40014);
        // The width comes from marker 1 for every type, so type 9 segments keep the spacing of
        // full ones.
        width = sprites[2].findFrame(1)[2];
        frames = sprites[2].findFrame(type == 9 ? 2 : 1);
        bounds = frames;
        height = frames[3];
        // The ground sits at four fifths of the screen height: a height of 320 gives 256.
        groundY = y = targetY = GameScreen.screenHeight - GameScreen.screenHeight / 5;
        targetX = width;
        state = nextState = 2;
        offsets = new int[2];
        if (children != null)
            for (int i = 0; i < children.length; i++)
                children[i].bounds = children[i].frames;
        if (type != 8 && type != 9)
        {
            // the falling obstacle of type 5 is not preloaded: it gets its own copy
            Sprite2 foe = type == 5 ? GameScreen.createAnimation(0x50002) : GameScreen.getAnimation(0x40015);
            Sprite2 grab = GameScreen.getAnimation(0x40018);
            // indices as Sprite.animate reads them: 0-2 type 5, 4/6 type 7, 9/10 type 6, 11/12/14 type 10;
            // 0 is also the standing enemy of types 6 and 7
            parts = new Sprite2[] {foe, foe, foe, null, grab, null, grab, null, null, grab, grab, foe, foe, null, foe};
            timings = new int[parts.length];
            // Every phase is timed by the grab's length.
            for (int i = 0; i < timings.length; i++)
                timings[i] = grab.getLength();
            if (type == 6 || type == 7)
            {
                // the enemy stands where the segment still fills the screen as it reaches the player
                offsets[0] = width - GameScreen.screenWidth() + foe.getWidth();
                offsets[1] = -foe.getHeight();
            }
            setAnimation(type);
        }
    }

    public void setDepth(int n)
    {
        // Segments are laid side by side, one width apart.
        x = n * width;
        moveChildren();
    }

    public void setState(int type)
    {
        setAnimation(type);
    }

    /** Brings back a collected child (the segment is recycled). */
    public void reviveChild(int i)
    {
        Sprite c = children[i];
        c.place(c.targetX, c.targetY);
        // x is set from the segment's current x after place.
        c.x = x + c.targetX;
    }

    public void update(int ms)
    {
        if (nextState != state)
        {
            // a grab (4, 6, 9, 10) or a stomp (11)
            if (animState != nextState)
            {
                setPhaseIndex(nextState);
                parts[nextState].reset(0);
                // Type 10 keeps its pivot where it is.
                if (stats[1] != 10)
                    pivotX = x + offsets[0];
            }
            // This consumes the request, and state stays 2. A phase already running is not
            // restarted.
            nextState = state;
        }
        // Children are moved after the segment, so they use this tick's x.
        moveBy(ms);
        moveChildren();
        if (children != null)
            for (int i = 0; i < children.length; i++)
            {
                Sprite c = children[i];
                c.update(ms);
                if (!c.isMoving())
                {
                    // collected or broken: out of the floor and ceiling searches, gone once off the screen
                    c.y = GameScreen.screenHeight << 1;
                    // A child is removed only once it is wholly off the left edge.
                    if (c.x < -c.width)
                        c.state = c.nextState = -1;
                }
            }
        animate(stats[1], ms);
    }

    private void moveChildren()
    {
        if (children != null)
            for (int i = 0; i < children.length; i++)
                children[i].x = x + children[i].targetX;
    }

    public void paint(Graphics g, int yOff)
    {
        int w = sprites[2].getWidth();
        // Ground tiles repeat across the box width, and only those on screen are drawn.
        for (int gx = x + frames[0]; gx < x + frames[0] + frames[2]; gx += w)
            if (gx + w > 0 && gx < GameScreen.screenWidth())
                sprites[2].drawFrame(gx, y + frames[1] + yOff);
        // The standing enemy shows only in phase 3 of type 7 and phase 8 of type 6.
        if (stats[1] == 7 && animState == 3 || stats[1] == 6 && animState == 8)
            parts[0].drawFrame(x + offsets[0], y + offsets[1] + yOff);
        if (children != null)
            for (int i = 0; i < children.length; i++)
                children[i].paint(g, yOff);
        drawAnimation(stats[1], yOff);
    }

}
