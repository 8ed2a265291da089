/*
 * Models a horizontally scrolling game object whose kind is stats[1]. Its per-frame state machine
 * uses nextState as a request that the next update applies: -1 means removed, 0 stopped and 2
 * placed on screen. The constructor picks animations and a value by kind, place puts the object on
 * screen, update advances its animation or removes it once it leaves the left edge or stays idle
 * too long, and paint draws it. A separate sequence API (setAnimation, setPhaseIndex, animate,
 * drawAnimation) plays multi-part sequences from the public parts and timings arrays, which
 * callers fill, and raises flags on GameScreen. All instances share the static scroll speed, which
 * accelerate raises over time.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite
{

    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int pivotX;
    public int pivotY;
    /**
     * Changed while idle for kinds 3, 11 and 12 by (-15*dt)>>7 per update, and reset by place.
     */
    private int timer;
    /**
     * Animation slots. The constructor fills slot 2, which is drawn while moving, and slot 0,
     * which may be null and is drawn for kind 9 when stopped.
     */
    public Sprite2 sprites[];
    public int state;
    public int nextState;
    /**
     * Lengths of the animations in the matching sprites slots; slot 0 gets 0 when its animation is
     * null.
     */
    public int spriteSizes[];
    /**
     * Elapsed dt used to seek the animation for kinds 4 and 9; stopFall and resetTimer reset it.
     */
    private int tick;
    /**
     * Accumulated dt since speed last rose, shared by all instances.
     */
    public static int speedCounter = 0;
    /**
     * stats[0] is the id, stats[1] the kind, and stats[2] a per-kind value set by the constructor.
     */
    public int stats[];
    public int width;
    public int height;
    /**
     * Frame record of slot 2's frame 0; indexes 2 and 3 give the width and height.
     */
    public int frames[];
    /**
     * Scroll speed shared by all instances, in pixels per 128 dt; it starts at 15 and accelerate
     * raises it.
     */
    public static int speed = 15;
    /**
     * Sign of horizontal motion in moveBy; it is -1 by default, so objects move left.
     */
    public int direction;
    /**
     * Sequence parts indexed by phase. Callers fill this array; this class only clears it in
     * release.
     */
    public Sprite2 parts[];
    /**
     * Frame record chosen by setParts. Indexes 0 and 1 give the pivot offset for kind 10, and
     * indexes 2 and 3 feed animEnd and animStart.
     */
    public int bounds[];
    /**
     * Time spent in the current sequence phase, which animate compares with timings.
     */
    private int phase;
    /**
     * Duration of each sequence phase, indexed like parts.
     */
    public int timings[];
    public boolean dying;
    public int animStart;
    public int animEnd;
    /**
     * Phase that animate and drawAnimation use this frame, copied from animPhase at the start of
     * animate.
     */
    public int animState;
    /**
     * Requested phase, written by setAnimation, setPhaseIndex and animate; it takes effect at the
     * next animate call.
     */
    private int animPhase;
    /**
     * Idle time for kinds 3, 11 and 12; once it exceeds 1000, the object is removed.
     */
    private int stuckTime;

    public Sprite()
    {
        x = 0;
        y = 0;
        targetX = 0;
        targetY = 0;
        pivotX = 0;
        pivotY = 0;
        timer = 0;
        state = 0;
        nextState = state;
        width = 0;
        height = 0;
        direction = -1;
    }

    /**
     * Builds an object of the given kind. stats[2] gets 5, 100, 15 or 10 for kinds 3, 4, 11 and
     * 12, and 0 otherwise. Any kind other than 0 also loads its animations and size.
     */
    public Sprite(int id, int type)
    {
        x = 0;
        y = 0;
        targetX = 0;
        targetY = 0;
        pivotX = 0;
        pivotY = 0;
        timer = 0;
        state = 0;
        nextState = state;
        width = 0;
        height = 0;
        direction = -1;
        stats = new int[3];
        sprites = new Sprite2[4];
        spriteSizes = new int[4];
        stats[0] = id;
        stats[1] = type;
        switch (type)
        {
            default:
                stats[2] = 0;
                break;

            case 1: // '\001'
                stats[2] = 0;
                break;

            case 2: // '\002'
                stats[2] = 0;
                break;

            case 3: // '\003'
                stats[2] = 5;
                break;

            case 4: // '\004'
                stats[2] = 100;
                break;

            case 11: // '\013'
                stats[2] = 15;
                break;

            case 12: // '\f'
                stats[2] = 10;
                break;
        }
        if (type != 0)
        {
            // Unset ids stay 0. Kinds 1, 4 and 9 set slot 0 to -1, and kinds 9, 11 and 12 set slot
            // 2 to -1, while kinds 5 to 8 and 10 leave both at 0.
            int ids[] = null;
            int i = type;
            ids = new int[4];
            switch (i)
            {
                case 1: // '\001'
                    ids[2] = 0x40017;
                    ids[0] = -1;
                    break;

                case 2: // '\002'
                    ids[2] = 0x40016;
                    break;

                case 3: // '\003'
                    ids[2] = 0x50004;
                    break;

                case 4: // '\004'
                    ids[2] = 0x40019;
                    ids[0] = -1;
                    break;

                case 9: // '\t'
                    ids[2] = -1;
                    ids[0] = -1;
                    break;

                case 11: // '\013'
                    ids[2] = -1;
                    break;

                case 12: // '\f'
                    ids[2] = -1;
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 10: // '\n'
            }
            sprites[2] = GameScreen.getAnimation(ids[2]);
            sprites[0] = GameScreen.createAnimation(ids[0]);
            spriteSizes[2] = sprites[2].getLength();
            // Slot 0 may come back null, which spriteSizes[0] records as length 0.
            if (sprites[0] != null)
                spriteSizes[0] = sprites[0].getLength();
            else
                spriteSizes[0] = 0;
            // Width and height come from frame 0 of the slot-2 animation, read through setFrames.
            setFrames(sprites[2]);
            width = frames[2];
            height = frames[3];
            tick = 0;
            stuckTime = 0;
        }
    }

    /**
     * Puts the object at (x, y) and sets both state and nextState to 2 at once, so it counts as
     * moving even before the next update.
     */
    public void place(int x, int y)
    {
        nextState = 2;
        state = nextState;
        targetX = x;
        targetY = y;
        this.x = targetX;
        this.y = targetY;
        timer = 0;
    }

    public void update(int dt)
    {
        // Applies the state requested since the last update, so a state change made during a frame
        // takes effect here.
        if (state != nextState)
            state = nextState;
        switch (stats[1])
        {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 11: // '\013'
            case 12: // '\f'
            {
                if (state != nextState)
                    state = nextState;
                switch (state)
                {
                    case 2: // '\002'
                        // Kinds 1 and 2 animate while on screen; kinds 3, 11 and 12 hold their
                        // frame.
                        if (stats[1] != 3 && stats[1] != 11 && stats[1] != 12)
                            sprites[2].advance(dt);
                        break;

                    case 0: // '\0'
                        // Kind 1 is removed only once fully past the left edge: with a width of
                        // 40, x must drop below -40.
                        if (stats[1] == 1 && x < -width)
                            nextState = -1;
                        if (stats[1] == 3 || stats[1] == 11 || stats[1] == 12)
                        {
                            stuckTime += dt;
                            // The shift rounds toward negative infinity: dt 128 gives -15, and dt
                            // 10 gives -150>>7 = -2.
                            timer += (-15 * dt) >> 7;
                            // Kinds 3, 11 and 12 are removed once accumulated idle dt exceeds
                            // 1000, and the counter restarts.
                            if (stuckTime > 1000)
                            {
                                nextState = -1;
                                stuckTime = 0;
                            }
                        }
                        break;
                }
                break;
            }

            case 4: // '\004'
            case 9: // '\t'
                switch (state)
                {
                    case 2: // '\002'
                        // Kinds 4 and 9 seek to the total elapsed time rather than stepping
                        // frames.
                        tick += dt;
                        sprites[2].seek(tick);
                        break;

                    case 0: // '\0'
                        if (x < -width)
                            nextState = -1;
                        break;
                }
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            default:
                break;
        }
    }

    public final void moveBy(int dt)
    {
        // Moves by (speed + bonus) pixels per 128 dt in the direction's sign. With speed 15, bonus
        // 0, dt 128 and direction -1, the object moves 15 pixels left; dt 50 gives -750>>7 = -6.
        x += (direction * (speed + Config.speedBonus) * dt) >> 7;
    }

    public final void setFrames(Sprite2 anim)
    {
        frames = anim.findFrame(0);
    }

    /**
     * Only records the request; update applies it on its next call.
     */
    public final void setNextState(int nextState)
    {
        this.nextState = nextState;
    }

    public final int getState()
    {
        return state;
    }

    public boolean isAlive()
    {
        if (state != -1)
            return true;
        else
            return false;
    }

    public boolean isMoving()
    {
        if (state != 0 && state != -1)
            return true;
        else
            return false;
    }

    /**
     * Restarts the elapsed time and requests state 0, which stops drawing once update applies it,
     * because isMoving is then false; resetTimer does the same.
     */
    public void stopFall()
    {
        tick = 0;
        nextState = 0;
    }

    public final void resetTimer()
    {
        tick = 0;
        nextState = 0;
    }

    public final boolean isVisibleX()
    {
        // True when any part of the object overlaps the screen horizontally: the left edge is at
        // most screenWidth and the right edge lies past 0.
        if (x <= GameScreen.screenWidth() && x + width > 0)
            return true;
        else
            return false;
    }

    public final boolean coversScreen()
    {
        // True only when the object spans the whole screen width.
        if (x <= 0 && x + width > GameScreen.screenWidth())
            return true;
        else
            return false;
    }

    /**
     * Starts a multi-part sequence of the given kind; only kinds 5, 6, 7 and 10 set anything. Each
     * of these records bounds from a frame record, takes animStart and animEnd from bounds[3] and
     * bounds[2], resets phase, and writes its first phase into animPhase.
     */
    public final void setAnimation(int type)
    {
        switch (type)
        {
            default:
                break;

            case 5: // '\005'
                setParts(parts[0], 0);
                animPhase = 0;
                // Kind 5 starts from parts[0] with the pivot 5/8 of the way across: a width of 80
                // gives 50. animate recomputes pivotX on its first call.
                pivotX = (width * 5) / 8;
                pivotY = 0;
                phase = 0;
                animStart = bounds[3];
                animEnd = bounds[2];
                break;

            case 6: // '\006'
                setParts(sprites[2], 1);
                // Kinds 6 and 7 start in their idle phases, 8 and 3, with the pivot on the object.
                animPhase = 8;
                pivotX = x;
                pivotY = y;
                phase = 0;
                animStart = bounds[3];
                animEnd = bounds[2];
                break;

            case 7: // '\007'
                setParts(sprites[2], 1);
                animPhase = 3;
                pivotX = x;
                pivotY = y;
                phase = 0;
                animStart = bounds[3];
                animEnd = bounds[2];
                break;

            case 8: // '\b'
            case 9: // '\t'
                break;

            case 10: // '\n'
                // Kind 10 marks the object as dying and starts in phase 13. Its pivot is an offset
                // taken from the frame record, because drawAnimation adds x and y to it.
                dying = true;
                setParts(sprites[2], 1);
                animPhase = 13;
                pivotX = bounds[0];
                pivotY = bounds[1];
                phase = 0;
                animStart = bounds[3];
                animEnd = bounds[2];
                break;
        }
    }

    public final void animate(int type, int dt)
    {
        // The phase written by the previous call or by setPhaseIndex takes effect here, so a
        // change made below shows from the next call on.
        if (animState != animPhase)
            animState = animPhase;
        switch (type)
        {
            case 9: // '\t'
            case 11: // '\013'
            default:
                break;

            case 5: // '\005'
                phase += dt;
                // The pivot sits 11/16 of the way across the object, less 40: x 100 and width 64
                // give 100 + 44 - 40 = 104.
                pivotX = (x + (11 * width) / 16) - 40;
                switch (animState)
                {
                    case 0: // '\0'
                        // Phase 0 drops the pivot with elapsed time until it reaches targetY -
                        // animStart. With screenHeight 208, height 40 and phase 50, this gives
                        // (416-40)*50/100 = 188 before the clamp.
                        if (pivotY < targetY - animStart)
                        {
                            pivotY = ((GameScreen.screenHeight() << 1) - height) * phase / 100;
                            if (pivotY > targetY - animStart)
                                pivotY = targetY - animStart;
                            parts[0].advance(dt);
                            setParts(parts[0], 0);
                        } else
                        {
                            phase = 0;
                            animPhase = 1;
                        }
                        break;

                    case 1: // '\001'
                        // Phase 1 plays parts[1] for timings[1] and refreshes bounds each frame.
                        // It then rewinds the part and moves to phase 2, which loops parts[2] with
                        // no end.
                        if (phase < timings[1])
                        {
                            parts[1].advance(dt);
                            setParts(parts[1], 0);
                            animStart = bounds[3];
                            animEnd = bounds[2];
                        } else
                        {
                            phase = 0;
                            parts[1].reset(0);
                            animPhase = 2;
                        }
                        break;

                    case 2: // '\002'
                        parts[2].advance(dt);
                        setParts(parts[2], 0);
                        animStart = bounds[3];
                        animEnd = bounds[2];
                        break;
                }
                break;

            case 6: // '\006'
                phase += dt;
                switch (animState)
                {
                    case 8: // '\b'
                        // The idle phase clears blockedByEnemy, pins the pivot to the object and
                        // zeroes phase, so a phase started with setPhaseIndex is timed from zero.
                        GameScreen.blockedByEnemy = false;
                        pivotX = x;
                        pivotY = y;
                        phase = 0;
                        break;

                    case 9: // '\t'
                        // Phases 9 and 10 hold the pivot a quarter of the part's height above
                        // targetY: a 48-pixel part gives targetY - 12.
                        pivotY = targetY - (parts[9].getHeight() >> 2);
                        if (phase < timings[9])
                        {
                            parts[9].advance(dt);
                            // Frame 3 of the part sets GameScreen.caught. When timings[9] runs
                            // out, lifeLost is set and the sequence returns to idle.
                            if (parts[9].getFrameIndex() == 3)
                                GameScreen.caught = true;
                        } else
                        {
                            animPhase = 8;
                            GameScreen.lifeLost = true;
                        }
                        break;

                    case 10: // '\n'
                        pivotY = targetY - (parts[10].getHeight() >> 2);
                        if (phase < timings[10])
                        {
                            parts[10].advance(dt);
                            if (parts[10].getFrameIndex() == 3)
                                GameScreen.caught = true;
                        } else
                        {
                            animPhase = 8;
                            GameScreen.lifeLost = true;
                        }
                        break;
                }
                break;

            case 7: // '\007'
                phase += dt;
                switch (animState)
                {
                    case 3: // '\003'
                        // Kind 7 repeats kind 6's pattern, with idle phase 3 and active phases 4
                        // and 6.
                        GameScreen.blockedByEnemy = false;
                        pivotX = x;
                        pivotY = y;
                        phase = 0;
                        break;

                    case 4: // '\004'
                        pivotY = targetY - (parts[4].getHeight() >> 2);
                        if (phase < timings[4])
                        {
                            parts[4].advance(dt);
                            if (parts[4].getFrameIndex() == 3)
                                GameScreen.caught = true;
                        } else
                        {
                            animPhase = 3;
                            GameScreen.lifeLost = true;
                        }
                        break;

                    case 6: // '\006'
                        pivotY = targetY - (parts[6].getHeight() >> 2);
                        if (phase < timings[6])
                        {
                            parts[6].advance(dt);
                            if (parts[6].getFrameIndex() == 3)
                                GameScreen.caught = true;
                        } else
                        {
                            animPhase = 3;
                            GameScreen.lifeLost = true;
                        }
                        break;
                }
                break;

            case 8: // '\b'
                break;

            case 10: // '\n'
                switch (animState)
                {
                    case 11: // '\013'
                        // phase advances only in phase 11. parts[11] stops advancing after
                        // timings[11], while parts[12] keeps advancing.
                        phase += dt;
                        if (phase < timings[11])
                            parts[11].advance(dt);
                        parts[12].advance(dt);
                        break;

                    case 13: // '\r'
                        // Phase 13 holds parts[11] at frame 0 and plays parts[14] over it.
                        parts[11].reset(0);
                        parts[14].advance(dt);
                        break;

                    case 12: // '\f'
                    default:
                        break;
                }
                break;
        }
    }

    public final void drawAnimation(int type, int yOffset)
    {
        // Draws the part for the phase that animate last used, at the pivot moved down by yOffset;
        // idle phases draw nothing.
        switch (type)
        {
            default:
                break;

            case 5: // '\005'
                switch (animState)
                {
                    case 0: // '\0'
                        parts[0].drawFrame(pivotX, pivotY + yOffset);
                        break;

                    case 1: // '\001'
                        parts[1].drawFrame(pivotX, pivotY + yOffset);
                        break;

                    case 2: // '\002'
                        parts[2].drawFrame(pivotX, pivotY + yOffset);
                        break;
                }
                break;

            case 6: // '\006'
                switch (animState)
                {
                    case 8: // '\b'
                        break;

                    case 9: // '\t'
                        parts[9].drawFrame(pivotX, pivotY + yOffset);
                        break;

                    case 10: // '\n'
                        parts[10].drawFrame(pivotX, pivotY + yOffset);
                        break;
                }
                break;

            case 7: // '\007'
                switch (animState)
                {
                    case 3: // '\003'
                        break;

                    case 4: // '\004'
                        parts[4].drawFrame(pivotX, pivotY + yOffset);
                        break;

                    case 6: // '\006'
                        parts[6].drawFrame(pivotX, pivotY + yOffset);
                        break;
                }
                break;

            case 8: // '\b'
            case 9: // '\t'
                break;

            case 10: // '\n'
                switch (animState)
                {
                    case 13: // '\r'
                        // Kind 10 pivots are offsets, so the object's position is added to them.
                        parts[11].drawFrame(pivotX + x, pivotY + y + yOffset);
                        parts[14].drawFrame(pivotX + x, pivotY + y + yOffset);
                        break;

                    case 11: // '\013'
                        parts[11].drawFrame(pivotX + x, pivotY + y + yOffset);
                        break;
                }
                break;

            case 11: // '\013'
                break;
        }
    }

    public final void setPhaseIndex(int animPhase)
    {
        // Takes effect at the next animate call, which copies it into animState.
        this.animPhase = animPhase;
    }

    private void setParts(Sprite2 anim, int partType)
    {
        // Puts frame record partType of anim into bounds, which setAnimation and animate then
        // read.
        bounds = anim.findFrame(partType);
    }

    public final void setAnchorX(int pivotX)
    {
        this.pivotX = pivotX;
    }

    /**
     * Releases every non-null animation in sprites and parts, then drops all the arrays. The
     * object cannot be updated or painted afterwards, because stats is gone.
     */
    public void release()
    {
        if (sprites != null)
        {
            for (int i = 0; i < sprites.length; i++)
                if (sprites[i] != null)
                    sprites[i].release();

        }
        if (parts != null)
        {
            for (int i = 0; i < parts.length; i++)
                if (parts[i] != null)
                    parts[i].release();

        }
        sprites = null;
        spriteSizes = null;
        stats = null;
        frames = null;
        parts = null;
        bounds = null;
        timings = null;
    }

    public static void resetSpeed()
    {
        // Restores the starting speed for all instances; speedCounter is left unchanged.
        speed = 15;
    }

    public static void accelerate(int dt)
    {
        // Each time more than 7000 dt builds up, speed rises by 2 and the counter restarts.
        // Starting from 15, it stops at 285 after 135 rises, and the counter keeps growing once
        // speed is capped.
        speedCounter += dt;
        if (speedCounter > 7000 && speed < 285)
        {
            speedCounter = 0;
            speed += 2;
        }
    }

    public void paint(Graphics g, int yOffset)
    {
        // Kinds 1, 2, 3, 11 and 12 draw slot 2 only while moving. Kinds 4 and 9 draw slot 2 while
        // moving, and kind 9 alone draws slot 0 when stopped. Other kinds draw nothing here.
        switch (stats[1])
        {
            default:
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 11: // '\013'
            case 12: // '\f'
                if (isAlive() && isMoving())
                    sprites[2].drawFrame(x, yOffset + y);
                break;

            case 4: // '\004'
            case 9: // '\t'
                if (isAlive())
                    if (isMoving())
                    {
                        sprites[2].drawFrame(x, yOffset + y);
                    } else
                    {
                        if (stats[1] != 4)
                            sprites[0].drawFrame(x, yOffset + y);
                    }
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 10: // '\n'
                break;
        }
    }

    public static void resetSpeedLimit()
    {
        // Same effect as resetSpeed.
        speed = 15;
    }

}
