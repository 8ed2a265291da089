import javax.microedition.lcdui.Graphics;

/**
 * The player of the run. States: 6 running in from the left, 2 running on the ground, 3 jumping
 * (rising; held fire keeps it rising for a while), 4 in the air, 8 caught by an enemy, -1 run over.
 * verticalSpeed is in pixels per 32 ms, positive downwards.
 */
public class Config extends Sprite
{

    /**
     * JUMP, BOUNCE and MAX_FALL are in pixels per 32 ms; HOLD is in ms.
     */
    private static final int JUMP = -13;
    private static final int BOUNCE = -10;
    private static final int MAX_FALL = 16;
    private static final int HOLD = 120;
    public static int speedBonus;
    public int defaultState;
    public int defaultFrame;
    public int steps;
    public boolean canFire;
    public boolean pendingFire;
    public boolean isFalling;
    public boolean fell;
    public boolean landed;
    /** Set to 0 by the caller after a stomp: the player bounces off. */
    public int resetSpeed;
    /** The floor level (feet) the player last stood on. */
    public int standY;
    public int verticalSpeed;
    /** Long jump: ready on the ground, selected by key 6, confirmed by the next fire. */
    public boolean ready;
    public boolean selected;
    public boolean confirmed;
    private int startX;
    private int startY;
    private int fixedY;
    private int gravity;
    private int airTime;
    private boolean hit;

    public Config()
    {
        sprites = new Sprite2[9];
        sprites[2] = sprites[6] = GameScreen.getAnimation(0x50000);
        sprites[3] = sprites[4] = GameScreen.getAnimation(0x50001);
        width = sprites[2].getWidth();
        height = sprites[2].getHeight();
        bounds = new int[] {0, 0, width, height};
        defaultState = 6;
        speedBonus = 0;
    }

    public void setPosition(int x, int y)
    {
        startX = x;
        startY = y;
        setAnimation(defaultState, defaultFrame);
    }

    /** Puts the player back at its start, running in. */
    public void setAnimation(int state, int frame)
    {
        x = startX;
        y = startY;
        // fixedY holds y with five fraction bits. Every change of y must reset it, or the next
        // fall starts from the old height.
        fixedY = y << 5;
        standY = y + height;
        this.state = nextState = state;
        sprites[state].reset(frame);
        verticalSpeed = 0;
        steps = 0;
        resetSpeed = 1;
        canFire = pendingFire = isFalling = hit = false;
        ready = selected = confirmed = false;
        // speedBonus is static and shared, and any reset of the player clears it.
        speedBonus = 0;
    }

    public int getMode()
    {
        return state;
    }

    public void setMode(int mode)
    {
        state = nextState = mode;
        if (mode == 3)
        {
            verticalSpeed = JUMP;
            airTime = 0;
            gravity = 0;
            isFalling = false;
            ready = false;
        }
    }

    public boolean canAdvance()
    {
        return state == 2;
    }

    /** Hit something that is not the floor: the obstacle pushes the player back. */
    public void stopFall()
    {
        if (state != 6)
            hit = true;
    }

    public void confirm()
    {
        confirmed = true;
        // This is half the speed: a speed of 6 gives 3.
        speedBonus = speed >> 1;
    }

    public void tick(int ms)
    {
        // A nextState set since the last tick takes effect here.
        state = nextState;
        if (state < 0 || sprites[state] == null)
            return;
        sprites[state].advance(ms);
        int standX = GameScreen.screenWidth() >> 2;
        if (state == 6)
        {
            // run in, then start once there is ground below
            pendingFire = false;
            // The player runs in at one pixel per 8 ms, so a 40 ms tick moves 5 pixels.
            x += ms >> 3;
            if (x >= standX)
            {
                x = standX;
                // The feet must be exactly on floorY to start.
                if (y + height == GameScreen.floorY)
                {
                    state = nextState = 2;
                    steps = 0;
                    ready = true;
                }
            }
            return;
        }
        // hit lasts one tick only, so stopFall has to be called again on every tick the obstacle
        // is touched.
        if (hit)
            moveBy(ms);
        else if (x < standX)
            x = Math.min(x + (ms >> 4), standX);
        hit = false;
        // Fire is handled before the bounce, so a stomp in the same tick wins over a jump.
        if (pendingFire)
        {
            pendingFire = false;
            setMode(3);
        }
        if (resetSpeed == 0)
        {
            resetSpeed = 1;
            setMode(4);
            verticalSpeed = BOUNCE;
            steps = 1;
            canFire = true;
        }
        if (state == 2 && y + height < GameScreen.floorY)
        {
            // ran off an edge: one jump is left
            setMode(4);
            steps = 1;
            canFire = true;
        }
        if (state != 2)
        {
            airTime += ms;
            if (state == 3 && (airTime > HOLD || verticalSpeed >= 0))
                state = nextState = 4;
            // Gravity adds 1 per 16 ms, up to MAX_FALL. From JUMP, the rise ends after 13 * 16 =
            // 208 ms, later than HOLD.
            for (gravity += ms; gravity >= 16; gravity -= 16)
                if (verticalSpeed < MAX_FALL)
                    verticalSpeed++;
            // The player moves verticalSpeed * ms / 32 pixels: -13 over 32 ms rises 13 pixels.
            fixedY += verticalSpeed * ms;
            y = fixedY >> 5;
            isFalling = verticalSpeed > 0;
            if (y < GameScreen.ceilingY)
            {
                y = GameScreen.ceilingY;
                fixedY = y << 5;
                verticalSpeed = 0;
                state = nextState = 4;
            }
            // A fall below the screen ends the tick before any landing.
            if (y >= GameScreen.screenHeight)
            {
                GameScreen.lifeLost = true;
                return;
            }
            // Only a player who is not rising lands, so a jump starting at the floor is not caught
            // at once.
            if (verticalSpeed >= 0 && y + height >= GameScreen.floorY)
                land();
        }
        if (x + width < 0)
            GameScreen.lifeLost = true;
    }

    private void land()
    {
        y = GameScreen.floorY - height;
        fixedY = y << 5;
        standY = GameScreen.floorY;
        verticalSpeed = 0;
        state = nextState = 2;
        isFalling = false;
        steps = 0;
        canFire = false;
        ready = true;
        if (confirmed)
        {
            confirmed = selected = false;
            speedBonus = 0;
        }
    }

    public void paint(Graphics g, int yOff)
    {
        if (state >= 0 && sprites[state] != null)
            sprites[state].paint(g, x, y + yOff);
    }

}
