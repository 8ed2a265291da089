/*
 * Loads game resources in six stages, one stage per update call, so that paint can draw a progress
 * bar between stages. It then hands control to a script state object. The fields running, step and
 * stepCount describe the loading stage, and paint maps them onto the first half of the bar. Once
 * loading ends, the script's own progress percentage fills the second half until GameScreen
 * reports -1, after which the script screen is drawn instead. Key presses and events are forwarded
 * to GameScreen for the current script state, and both are ignored while loading runs.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCDash extends Engine
{

    /**
     * Script state built in stage 3; start passes it to GameScreen.prepareState on later starts.
     */
    private Object   items[];
    private Object   current[];
    /**
     * Next script state; update copies it into current at the start of a frame, so a switch takes
     * effect between frames rather than mid-update.
     */
    private Object   pending[];
    private boolean  initialized;
    private boolean  running;
    private int      stepCount;
    private int      step;
    /**
     * Script progress in percent, polled on every update; once it reads -1 it is no longer polled,
     * and paint draws the screen instead of the bar.
     */
    private int      progress;
    /**
     * Guards loadSoftKeys so its records are read only once; start clears it to force a reread.
     */
    private boolean  softKeysLoaded;
    /**
     * Glyph sets built in stage 1 from frame images or from a system font fallback; Actor.initFont
     * fills them in place, and they are shared with Actor and GameScreen.
     */
    private Object   labelImages[];
    private Object   valueImages[];
    private Object   iconImages[];

    /**
     * Bar position and height are computed on the first drawProgress call and kept for all later
     * calls; a barHeight of 0 means they are not yet computed.
     */
    private static int barY;
    private static int barHeight;

    public final void update(int delta)
    {
        if (!initialized)
        {
            // Loading runs one step per call so the progress bar can be drawn in between.
            if (!running)
            {
                // The first call only arms loading and stage 0 runs on the next call, so paint
                // shows an empty bar for one frame.
                stepCount = 6;
                step = 0;
                running = true;
                return;
            }
            if (step < stepCount)
            {
                switch (step)
                {
                    case 0: // '\0'
                        Sprite2.loadPalettes();
                        break;

                    case 1: // '\001'
                        try
                        {
                            Font font = null;
                            Font font1 = null;
                            Font font2 = null;
                            // A missing frame set (null) selects a system font instead: monospace
                            // small plain for labels, monospace small bold for values, and
                            // monospace medium bold for the third set.
                            Image frames[] = Sprite2.loadFrames(0x40006);
                            Image valueFrames[];
                            // The third set reuses the same frames as the value set and differs
                            // only in the colour passed to initFont.
                            Image animFrames[] = valueFrames = Sprite2.loadFrames(0x40005);
                            if (frames == null)
                                font = Font.getFont(32, 0, 8);
                            if (valueFrames == null)
                                font1 = Font.getFont(32, 1, 8);
                            if (animFrames == null)
                                font2 = Font.getFont(32, 1, 0);
                            Object labelObjs[] = new Object[10];
                            DataReader reader1 = null;
                            // The glyph data segment is read only when frames exist; with a font
                            // fallback, initFont receives a null reader.
                            if (frames != null)
                            {
                                DataReader reader = GameScreen.readResourceSegment(0x10002);
                                reader1 = reader;
                            }
                            Actor.initFont(labelObjs, frames, reader1, font, 0, -1);
                            labelImages = labelObjs;
                            Object valueObjs[] = new Object[10];
                            reader1 = null;
                            if (valueFrames != null)
                            {
                                DataReader reader = GameScreen.readResourceSegment(0x10001);
                                reader1 = reader;
                            }
                            Actor.initFont(valueObjs, valueFrames, reader1, font1, 0xffffff, 0);
                            valueImages = valueObjs;
                            Object animObjs[] = new Object[10];
                            reader1 = null;
                            if (animFrames != null)
                            {
                                DataReader reader = GameScreen.readResourceSegment(0x10001);
                                reader1 = reader;
                            }
                            Actor.initFont(animObjs, animFrames, reader1, font2, 0xffff00, 0);
                            iconImages = animObjs;
                            Actor.setFonts(iconImages, labelImages, valueImages);
                            GameScreen.setSoftKeyFont(valueImages);
                        }
                        catch (IOException ignored) { }
                        break;

                    case 2: // '\002'
                        Sprite2 sprA = new Sprite2(new int[] {
                            0x4000a, 0x4000c, 0x4000b
                        });
                        Sprite2 sprB = new Sprite2(new int[] {
                            0x4000d, 0x4000f, 0x4000e
                        });
                        Actor.setPrimarySprites(sprA, sprB);
                        sprA = new Sprite2(new int[] {
                            0x40010, 0x40011
                        });
                        sprB = new Sprite2(new int[] {
                            0x40012, 0x40013
                        });
                        Actor.setSecondarySprites(sprA, sprB);
                        break;

                    case 3: // '\003'
                        Object newItems[] = new Object[19];
                        Object session[] = new Object[13];
                        GameScreen.initState(session, this, iconImages, labelImages, valueImages);
                        GameScreen.loadScript(newItems, 0x10000, session);
                        items = newItems;
                        break;

                    case 4: // '\004'
                        loadSoftKeys();
                        break;

                    case 5: // '\005'
                        // The pending count is re-read on each pass, so the loop bound follows
                        // whatever processPendingLoad does to it.
                        for (int j = 0; j < Sprite2.getPendingCount(); j++)
                            Sprite2.processPendingLoad();
                        break;
                }
                step++;
                return;
            }
            // Reached on the call after the last stage, so paint has already drawn the bar at step
            // == stepCount, which is 6*50/6 = 50 percent.
            initialized = true;
            running = false;
            // Hands the script to the next update through pending; current is still null at this
            // point.
            pending = items;
            onLoaded();
            return;
        }
        if (pending != current)
            current = pending;
        if (current != null)
        {
            GameScreen.runScript(current, delta);
            if (progress != -1)
                progress = GameScreen.getProgressPercent(current);
        }
    }

    private void loadSoftKeys()
    {
        if (softKeysLoaded)
            return;
        DataReader reader = GameScreen.readResourceSegment(0x100001);
        int offset = 0;
        int total = reader.length();
        try
        {
            int resourceId;
            // Each record takes 11 bytes of the segment.
            for (; offset < total; offset += 11)
            {
                // The record layout is a key byte, an offset int, a flag byte, a frame key int and
                // a resource id byte: 1+4+1+4+1 = 11 bytes.
                int key = reader.readByte();
                int offset2 = reader.readInt();
                boolean flag = reader.readByte() == 1;
                int frameKey = reader.readInt();
                resourceId = reader.readByte();
                Image frames[] = null;
                // A frame key of -1 caches the record with no image. A flag of 1 loads a whole
                // frame set, and any other flag stores a single image. Only the first image is
                // cached.
                if (frameKey != -1)
                    if (flag)
                    {
                        frames = Sprite2.loadFrames(frameKey);
                    } 
                    else
                    {
                        frames = new Image[1];
                        storeImage(frames, frameKey);
                    }
                Image primary = null;
                if (frames != null)
                    primary = frames[0];
                GameScreen.cacheResource(key, offset2, primary, resourceId);
            }
        }
        catch (EOFException ignored) { }
        softKeysLoaded = true;
    }

    public final void paint(Graphics g)
    {
        GameScreen.getDrawContext().graphics = g;
        if (running)
        {
            // Loading fills the first half of the bar: at step 3 of 6 this gives 3*50/6 = 25
            // percent.
            int pct = (step * 50) / stepCount;
            drawProgress(pct);
            return;
        }
        // With loading over and no script state yet, nothing is drawn.
        if (current != null)
            if (progress != -1)
            {
                // Script progress fills the second half of the bar: a progress of 40 gives 50 + 20
                // = 70 percent.
                int pct = 50 + (progress >> 1);
                drawProgress(pct);
                return;
            } else
            {
                GameScreen.paintScreen(current, g);
                return;
            }
    }

    public final void onKey(int key, int type)
    {
        if (running)
            return;
        if (current != null)
        {
            GameScreen.handleKey(current, key, type);
            return;
        } else
        {
            return;
        }
    }

    public final void onEvent(int event)
    {
        if (running)
            return;
        if (current != null)
        {
            // Event 1 finishes the script state and event 5 asks it to redraw; other events are
            // dropped.
            if (event == 1)
                GameScreen.finishState(current);
            else if (event == 5)
                GameScreen.requestRedraw(current);
            return;
        } else
        {
            return;
        }
    }

    public final String[][] getMenuItems()
    {
        // A single menu holding one entry, the string GameScreen reads for index 58.
        return (new String[][] {
            new String[] {
            GameScreen.readString(58)
            }
        });
    }

    public final String formatNumber(int value)
    {
        // Plain decimal form with no grouping; for example, 1200 becomes "1200".
        return (new StringBuffer()).append("").append(value).toString();
    }

    public final void start(int language)
    {
        // Before loading has finished there is no script to prepare.
        if (initialized)
            GameScreen.prepareState(items);
        GameScreen.setLanguage(language);
        // Clearing the guard makes loadSoftKeys reread its records after the language is set.
        softKeysLoaded = false;
        loadSoftKeys();
    }

    private static void drawProgress(int pct)
    {
        AudioPlayer opt = GameScreen.getDrawContext();
        int width = GameScreen.screenWidth();
        int height = GameScreen.screenHeight();
        int x = 0;
        int y = 0;
        int dx = width;
        int dy = height;
        // The clip is reset to the full screen before the screen is cleared to white.
        opt.graphics.setClip(x, y, dx, dy);
        opt.setColor(0xffffff);
        opt.fillRect(0, 0, GameScreen.screenWidth(), GameScreen.screenHeight());
        // Bar geometry is computed once from the screen height.
        if (barHeight == 0)
        {
            // The bar height is 8/208 of the screen height, at least 5 pixels: a 208-pixel screen
            // gives 8, and a 100-pixel screen gives 800/208 = 3, which is raised to 5. Minus binds
            // tighter than the shift, so barY centres the bar vertically.
            barHeight = (GameScreen.screenHeight() << 3) / 208;
            if (barHeight < 5)
                barHeight = 5;
            barY = GameScreen.screenHeight() - barHeight >> 1;
        }
        // The bar is half the screen wide and centred: a width of 176 gives barW 88 and x =
        // (176-88)>>1 = 44.
        int barW = (88 * GameScreen.screenWidth()) / 176;
        x = GameScreen.screenWidth() - barW >> 1;
        y = barY;
        dx = barW;
        dy = barHeight;
        // The fill sits 2 pixels inside the outline, so it spans barW-4 at 100 percent. At 50
        // percent with barW 88, it is 84*50/100 = 42 pixels wide.
        int fillW = ((barW - 4) * pct) / 100;
        opt.setColor(0);
        // drawRect covers one pixel beyond its given width and height, hence the -1 that keeps the
        // outline at barW by barHeight.
        opt.drawRect(x, y, dx - 1, dy - 1);
        opt.fillRect(x + 2, y + 2, fillW, dy - 4);
    }

}
