/*
 * Lays out, draws and drives a boxed menu or text panel whose content lives in parallel per-slot
 * arrays, and holds static text helpers shared across the game. The setup calls fill those arrays
 * and set laidWidth to -1, so the next layout call re-wraps every slot for the current width.
 * paint sizes the box, runs layout, clamps the scroll so the selection stays in view and draws
 * each slot inside a clip. The key handler queues an event in pending, and the per-frame
 * handleKey(ms) advances blink timers and arrow sprites and returns that event once.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu, text screen or dialog: a title and a number of item slots, drawn in a
 * box and driven by keys. Also holds the game's text helpers; a font is an
 * Object[] whose slot 0 is the Font and slot 1 the int[] {colour, outline}.
 */
public final class Actor
{

    /**
     * Box background for styles 4 and 5 and the selection bar colour, as 0xRRGGBB values for
     * Graphics.setColor.
     */
    private static final int BOX_FILL = 0xd7af56;
    private static final int BAR = 0xffd040;

    /**
     * Fallback fonts for every Actor whose own title, text or selection font is null; set by
     * setFonts.
     */
    private static Object[] defaultTitle;
    private static Object[] defaultText;
    private static Object[] defaultSelection;
    /**
     * Offset added to every paint position, shared by all Actors.
     */
    private static int viewX;
    private static int viewY;
    /**
     * Shared scroll arrows (up/down) and choice arrows (left/right), advanced by handleKey(ms); a
     * null sprite is skipped.
     */
    private static Sprite2 upArrow;
    private static Sprite2 downArrow;
    private static Sprite2 leftArrow;
    private static Sprite2 rightArrow;

    /**
     * Kind 0 is an interactive menu: only then can a slot be selected, rows get 3 px spacing,
     * selectable rows wrap in the selection font and a short list is centred vertically.
     */
    private int kind;
    /**
     * Styles 4 and 5 draw a filled, outlined box and use 4 px padding instead of 2.
     */
    private int style;
    private int align;
    // per slot; type -1 empty, 0 selectable, 1 static text, 2 choice
    private int types[];
    private String texts[];
    private int events[];
    private String options[][];
    private int values[];
    private int aligns[];
    /**
     * Per-slot blink pattern of durations in ms, cycled by handleKey(ms); the item's text is
     * hidden while the phase index is odd.
     */
    private int times[][];
    /**
     * Current phase of each slot's pattern and the ms already spent in it.
     */
    private int blinkIndex[];
    private int blinkTime[];
    /**
     * Per-slot font override; null means the text font.
     */
    private Object fonts[][];
    /**
     * Wrapped lines of each slot, built by layout; null for empty slots.
     */
    private String lines[][];
    private String titleLines[];
    /**
     * Outer width the cached lines were wrapped for; -1 forces a re-wrap on the next layout.
     */
    private int laidWidth;

    private String title;
    private Image titleImage;
    private int titleAlign;
    private Object titleFont[];
    private Object textFont[];
    private Object selectionFont[];
    /**
     * Soft-key command ids, [0] registered at focus position 1 and [1] at position 2 by show; -1
     * means none.
     */
    private int commands[] = { -1, -1 };
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Extra pixels added after every text line.
     */
    private int gap;
    /**
     * Index of the highlighted slot, or -1; it stays -1 unless kind is 0, since only select sets
     * it from -1.
     */
    private int selected;
    /**
     * Pixels the content is shifted up; paint clamps it to the content.
     */
    private int scroll;
    /**
     * Queued event, {0, command} for a soft key or {1, event} for an item; handed out by
     * handleKey(ms).
     */
    private int pending[];
    private boolean centred;
    /**
     * Painted after this Actor at its own stored position.
     */
    private Actor child;

    public Actor()
    {
        // Starts as kind 1 with no slots, so every per-slot array exists before any other call.
        addItemAt(1, 0, 0);
    }

    public void addItemAt(int kind, int slots, int align)
    {
        // Reallocates every per-slot array, empties all slots (-1), drops the selection and
        // invalidates layout; title, fonts, style and commands are kept. Slots must be filled
        // after this call, since earlier contents are lost.
        this.kind = kind;
        this.align = align;
        types = new int[slots];
        texts = new String[slots];
        events = new int[slots];
        options = new String[slots][];
        values = new int[slots];
        aligns = new int[slots];
        times = new int[slots][];
        blinkIndex = new int[slots];
        blinkTime = new int[slots];
        fonts = new Object[slots][];
        lines = new String[slots][];
        for (int i = 0; i < slots; i++)
            types[i] = -1;
        selected = -1;
        laidWidth = -1;
    }

    public void addText(int slot, int type, String text, int event)
    {
        if (slot < 0 || slot >= types.length)
            return;
        // A null text empties the slot; any type other than 0 becomes static text 1, so this call
        // never makes a choice slot.
        types[slot] = text == null ? -1 : type == 0 ? 0 : 1;
        texts[slot] = text;
        events[slot] = event;
        // Clearing the option list makes setToggle ignore this slot from now on.
        options[slot] = null;
        laidWidth = -1;
    }

    public void addChoice(int slot, String label, String choices[], int event)
    {
        if (slot < 0 || slot >= types.length)
            return;
        // choices must be non-null, because preferredWidth, change and paintItem read its length.
        types[slot] = 2;
        texts[slot] = label;
        events[slot] = event;
        options[slot] = choices;
        // A new choice starts on its first option.
        values[slot] = 0;
        laidWidth = -1;
    }

    public void setToggle(int slot, int value)
    {
        // Ignored unless the slot has an option list and value indexes into it.
        if (slot >= 0 && slot < types.length && options[slot] != null && value >= 0 && value < options[slot].length)
            values[slot] = value;
    }

    public void addCommand(int id, int position)
    {
        // Position 0 fills the first entry, any other position the second; id -1 is ignored and
        // cannot clear an entry.
        if (id != -1)
            commands[position == 0 ? 0 : 1] = id;
    }

    public void setTitle(String text, Image image, int align)
    {
        title = text;
        titleImage = image;
        titleAlign = align;
        laidWidth = -1;
    }

    public void setStyle(int style)
    {
        this.style = style;
        laidWidth = -1;
    }

    public int getKind()
    {
        return style;
    }

    public void setAlignment(int slot, int align, int unused)
    {
        // The third argument is not read; an alignment of 0 makes the slot fall back to the
        // Actor-wide alignment.
        if (slot >= 0 && slot < types.length)
            aligns[slot] = align;
    }

    public void setTimes(int slot, int ms[])
    {
        if (slot >= 0 && slot < types.length)
        {
            // Restarts the slot's blink cycle at phase 0 with no elapsed time.
            times[slot] = ms;
            blinkIndex[slot] = blinkTime[slot] = 0;
        }
    }

    public void setItems(int slot, Object font[])
    {
        if (slot >= 0 && slot < types.length)
        {
            fonts[slot] = font;
            // A new font changes wrapping and line heights, so the layout is invalidated.
            laidWidth = -1;
        }
    }

    public void setContents(Object title[], Object text[], Object selection[])
    {
        // A null argument keeps the current font of that role.
        if (title != null)
            titleFont = title;
        if (text != null)
            textFont = text;
        if (selection != null)
            selectionFont = selection;
        laidWidth = -1;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        setPosition(x, y);
        setSize(w, h);
    }

    public void setSize(int w, int h)
    {
        // A width of 0 or less makes paint size the box from preferredWidth and fitHeight on every
        // call.
        width = w;
        height = h;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setGap(int pixels)
    {
        gap = pixels;
    }

    /** Only key 2 has a meaning: non-zero = the position is the Actor's centre. */
    public void setAttribute(int key, int value)
    {
        if (key == 2)
            centred = value != 0;
    }

    public void addChild(Actor child)
    {
        this.child = child;
    }

    public int preferredWidth(int availableWidth)
    {
        int w = 0;
        if (titleImage != null)
            w = titleImage.getWidth();
        w = Math.max(w, widest(title, titleFont()));
        for (int i = 0; i < types.length; i++)
        {
            if (types[i] == -1)
                continue;
            w = Math.max(w, widest(texts[i], wrapFont(i)));
            if (types[i] == 2)
            {
                int arrows = 4 + (leftArrow == null ? 0 : leftArrow.getWidth()) + (rightArrow == null ? 0 : rightArrow.getWidth());
                for (int j = 0; j < options[i].length; j++)
                    w = Math.max(w, textWidth(selectionFont(), options[i][j]) + arrows);
            }
        }
        return Math.min(availableWidth, w + 2 * padding());
    }

    public int fitHeight(int width, int availableHeight)
    {
        // Wraps at this width first because titleHeight and itemTop read the wrapped lines; the
        // result is padding, title and all slots, capped at availableHeight.
        layout(width);
        return Math.min(availableHeight, 2 * padding() + titleHeight() + itemTop(types.length));
    }

    public void select(int index)
    {
        // Picks the first selectable (0) or choice (2) slot at or after index, wrapping round; an
        // out-of-range index starts from 0. Example: types {1,0,1,2} and index 2 select slot 3.
        // Stays -1 outside kind 0 or when no slot qualifies.
        selected = -1;
        int n = types.length;
        if (kind != 0 || n == 0)
            return;
        if (index < 0 || index >= n)
            index = 0;
        for (int i = 0; i < n && selected == -1; i++)
            if (types[(index + i) % n] == 0 || types[(index + i) % n] == 2)
                selected = (index + i) % n;
    }

    public int getSelectedIndex()
    {
        return selected;
    }

    /** Per-frame update; returns the pending event once, then null. */
    public int[] handleKey(int ms)
    {
        // Each slot with a pattern adds ms and steps through phases while the elapsed time covers
        // the current duration, carrying the remainder; a duration of 0 or less holds its phase.
        // Example: pattern {300, 200}, 350 ms in phase 0 gives phase 1 with 50 ms elapsed.
        for (int i = 0; i < types.length; i++)
        {
            int t[] = times[i];
            if (t == null || t.length == 0)
                continue;
            blinkTime[i] += ms;
            while (t[blinkIndex[i]] > 0 && blinkTime[i] >= t[blinkIndex[i]])
            {
                blinkTime[i] -= t[blinkIndex[i]];
                blinkIndex[i] = (blinkIndex[i] + 1) % t.length;
            }
        }
        advance(upArrow, ms);
        advance(downArrow, ms);
        advance(leftArrow, ms);
        advance(rightArrow, ms);
        // Taking and clearing pending delivers each event once.
        int event[] = pending;
        pending = null;
        return event;
    }

    /** Key input: type 0 pressed, 1 released, 2 repeated, 3 soft key (key = command id). */
    public void handleKey(int key, int type)
    {
        if (type == 3)
        {
            // In a menu, soft-key command 0 acts like fire on the selection; other soft keys are
            // queued as {0, id}.
            if (kind == 0 && key == 0)
                choose();
            else
                pending = new int[] { 0, key };
            return;
        }
        // Releases are ignored and repeats count as presses, so holding a direction keeps moving.
        if (type != 0 && type != 2)
            return;
        int k = GameScreen.mapGameKey(key);
        if (k == '2' || k == '8')
        {
            int step = k == '2' ? -1 : 1;
            if (selected >= 0)
            {
                int n = types.length;
                // Searches the other n-1 slots in the step direction, wrapping round; the double
                // modulo keeps the index non-negative. Example: n = 4, selected 0, step -1 checks
                // ((0-1)%4+4)%4 = 3 first. If no slot qualifies, the selection stays.
                for (int i = 1; i < n; i++)
                {
                    int s = ((selected + step * i) % n + n) % n;
                    if (types[s] == 0 || types[s] == 2)
                    {
                        selected = s;
                        break;
                    }
                }
            }
            else
                scroll += step * (lineHeight(textFont()) + gap);
        }
        else if ((k == '4' || k == '6') && selected >= 0 && types[selected] == 2)
            change(k == '4' ? -1 : 1);
        else if (k == '5' && type == 0 && kind == 0)
            choose();
    }

    private void choose()
    {
        // A choice slot advances to its next option; another slot queues {1, event} unless its
        // event is -1.
        if (selected < 0)
            return;
        if (types[selected] == 2)
            change(1);
        else if (events[selected] != -1)
            pending = new int[] { 1, events[selected] };
    }

    private void change(int step)
    {
        int n = options[selected].length;
        // An empty option list is left alone, which also avoids a modulo by zero.
        if (n == 0)
            return;
        // Wraps in both directions: with 3 options, value 0 and step -1 give 2.
        values[selected] = ((values[selected] + step) % n + n) % n;
        if (events[selected] != -1)
            pending = new int[] { 1, events[selected] };
    }

    /** Becomes current: shows its soft keys and restarts its timers. */
    public void show()
    {
        // Registers this Actor's soft keys after GameScreen.clearFocus, then restarts blink phases
        // and drops any stale event and scroll.
        GameScreen.clearFocus();
        if (commands[0] != -1)
            GameScreen.setFocusedItem(commands[0], 1);
        if (commands[1] != -1)
            GameScreen.setFocusedItem(commands[1], 2);
        for (int i = 0; i < types.length; i++)
            blinkIndex[i] = blinkTime[i] = 0;
        pending = null;
        scroll = 0;
    }

    public void release()
    {
        // Empties all slots and content but keeps kind, alignment, style, commands, position,
        // size, gap and centring, so the Actor can be refilled.
        addItemAt(kind, 0, align);
        title = null;
        titleImage = null;
        titleLines = null;
        titleFont = textFont = selectionFont = null;
        pending = null;
        child = null;
    }

    public void paint(Graphics g)
    {
        paint(g, x, y);
    }

    public void paint(Graphics g, int px, int py)
    {
        // The shared view offset shifts every Actor drawn.
        px += viewX;
        py += viewY;
        int w = width;
        int h = height;
        // Auto-size: width from preferredWidth against the screen, height from fitHeight; the
        // stored width and height stay unchanged.
        if (w <= 0)
        {
            w = preferredWidth(GameScreen.screenWidth());
            h = fitHeight(w, GameScreen.screenHeight());
        }
        if (centred)
        {
            // A centred Actor treats (px, py) as its midpoint: a 100x60 box at (120, 160) is drawn
            // from (70, 130).
            px -= w >> 1;
            py -= h >> 1;
        }
        if (style == 4 || style == 5)
        {
            g.setColor(BOX_FILL);
            g.fillRect(px, py, w, h);
            g.setColor(0);
            g.drawRect(px, py, w - 1, h - 1);
        }
        // layout must run before titleLines and lines are read below.
        layout(w);
        int pad = padding();
        int left = px + pad;
        int inner = w - 2 * pad;
        int top = py + pad;
        // The bottom edge is the smaller of the box bottom and the screen bottom less GameScreen's
        // bottom margin, minus padding.
        int bottom = Math.min(py + h, GameScreen.screenHeight() - GameScreen.getBottomMargin()) - pad;

        if (titleImage != null)
        {
            g.drawImage(titleImage, alignX(titleAlign, left, inner), top, anchor(titleAlign) | Graphics.TOP);
            top += titleImage.getHeight();
        }
        for (int i = 0; i < titleLines.length; i++)
        {
            drawText(titleFont(), g, titleLines[i], alignX(titleAlign, left, inner), top, anchor(titleAlign) | Graphics.TOP);
            top += lineHeight(titleFont()) + gap;
        }
        // The 4 px separator matches the 4 px that titleHeight adds.
        if (titleImage != null || titleLines.length > 0)
            top += 4;

        // scroll: keep the selection in view, stay inside the content
        int view = bottom - top;
        int content = itemTop(types.length);
        if (selected >= 0)
        {
            int t = itemTop(selected);
            // Scrolls up just enough to show the selected item's top, or down just enough to show
            // its bottom. Example: item at 100, height 20, view 80, scroll 0 gives max(min(0,
            // 100), 120 - 80) = 40.
            scroll = Math.max(Math.min(scroll, t), t + itemHeight(selected) - view);
        }
        // Then limits scroll to 0..content-view; when the content fits, the result is 0.
        scroll = Math.max(0, Math.min(scroll, content - view));

        // The caller's clip is saved and restored; clipRect intersects it so scrolled items stay
        // between the title and the bottom edge.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(px, top, w, Math.max(0, view));
        // a short list is centred in its view
        int yy = top - scroll + (kind == 0 && content < view ? (view - content) / 2 : 0);
        for (int i = 0; i < types.length; i++)
        {
            if (types[i] != -1)
                paintItem(g, i, left, inner, yy);
            // Empty slots add itemHeight 0 and space 0, so positions match itemTop.
            yy += itemHeight(i) + space(i);
        }
        g.setClip(cx, cy, cw, ch);

        // The up arrow shows while content is scrolled off the top, the down arrow while more lies
        // below.
        if (view > 0 && scroll > 0 && upArrow != null)
            upArrow.paint(g, px + (w - upArrow.getWidth()) / 2, top);
        if (view > 0 && scroll < content - view && downArrow != null)
            downArrow.paint(g, px + (w - downArrow.getWidth()) / 2, bottom - downArrow.getHeight());
        if (child != null)
            child.paint(g);
    }

    private void paintItem(Graphics g, int slot, int left, int inner, int top)
    {
        // Draws the wrapped lines from top, then for a choice the current option centred on the
        // line after, with arrows beside it when selected.
        boolean chosen = slot == selected;
        Object font[] = chosen ? selectionFont() : itemFont(slot);
        int step = itemLineHeight(slot) + gap;
        if (chosen)
        {
            g.setColor(BAR);
            // The bar covers the item's height less its trailing gap, one pixel beyond it on every
            // side.
            g.fillRect(left - 1, top - 1, inner + 2, itemHeight(slot) - gap + 2);
        }
        // In odd blink phases the text is hidden but the selection bar is still drawn.
        if (times[slot] != null && (blinkIndex[slot] & 1) != 0)
            return;
        int a = aligns[slot] != 0 ? aligns[slot] : align;
        String ls[] = lines[slot];
        for (int i = 0; i < ls.length; i++, top += step)
            drawText(font, g, ls[i], alignX(a, left, inner), top, anchor(a) | Graphics.TOP);
        // top is now past the last wrapped line, on the extra line that itemHeight reserves for a
        // choice.
        if (types[slot] == 2 && options[slot].length > 0)
        {
            String value = options[slot][values[slot]];
            int vw = textWidth(font, value);
            int vx = left + (inner - vw) / 2;
            drawText(font, g, value, vx, top, Graphics.LEFT | Graphics.TOP);
            if (chosen && leftArrow != null)
                leftArrow.paint(g, vx - 2 - leftArrow.getWidth(), top + (step - gap - leftArrow.getHeight()) / 2);
            if (chosen && rightArrow != null)
                rightArrow.paint(g, vx + vw + 2, top + (step - gap - rightArrow.getHeight()) / 2);
        }
    }

    /** Wraps the title and the items for this outer width (cached). */
    private void layout(int w)
    {
        // Re-wraps only when the width differs from the cached one; setters reset laidWidth to -1
        // to force it.
        if (w == laidWidth)
            return;
        int inner = w - 2 * padding();
        titleLines = wrapText(title, titleFont(), inner);
        for (int i = 0; i < types.length; i++)
            lines[i] = types[i] == -1 ? null : wrapText(texts[i], wrapFont(i), inner);
        laidWidth = w;
    }

    private int titleHeight()
    {
        // Image height plus one line and gap per title line, plus the 4 px separator, or 0 with no
        // title at all; needs layout to have filled titleLines.
        int h = titleImage == null ? 0 : titleImage.getHeight();
        h += titleLines.length * (lineHeight(titleFont()) + gap);
        return h > 0 ? h + 4 : 0;
    }

    /** Top of a slot relative to the content; itemTop(slots) = content height. */
    private int itemTop(int slot)
    {
        // Example: two 2-line items, line height 12, gap 2, kind 0: each is 2 * 14 = 28 high plus
        // 3 spacing, so itemTop(2) = 62.
        int t = 0;
        for (int i = 0; i < slot; i++)
            t += itemHeight(i) + space(i);
        return t;
    }

    private int itemHeight(int slot)
    {
        if (types[slot] == -1)
            return 0;
        // Each wrapped line, plus one for a choice's option line, takes itemLineHeight plus gap.
        return (lines[slot].length + (types[slot] == 2 ? 1 : 0)) * (itemLineHeight(slot) + gap);
    }

    private int space(int slot)
    {
        // Menu rows are separated by 3 px; text screens and empty slots get none.
        return types[slot] != -1 && kind == 0 ? 3 : 0;
    }

    private int itemLineHeight(int slot)
    {
        int h = lineHeight(itemFont(slot));
        // Selectable and choice rows use the taller of their font and the selection font, so
        // highlighting does not change row height.
        return types[slot] == 1 ? h : Math.max(h, lineHeight(selectionFont()));
    }

    private int padding()
    {
        return style == 4 || style == 5 ? 4 : 2;
    }

    private Object[] titleFont()
    {
        return titleFont != null ? titleFont : defaultTitle;
    }

    private Object[] textFont()
    {
        return textFont != null ? textFont : defaultText;
    }

    private Object[] selectionFont()
    {
        return selectionFont != null ? selectionFont : defaultSelection;
    }

    private Object[] itemFont(int slot)
    {
        return fonts[slot] != null ? fonts[slot] : textFont();
    }

    /** Selectable items are wrapped in the selection font so the layout does not change with the selection. */
    private Object[] wrapFont(int slot)
    {
        return types[slot] == 1 || kind != 0 ? itemFont(slot) : selectionFont();
    }

    private static int widest(String text, Object font[])
    {
        // The width limit Integer.MAX_VALUE means lines split only at explicit breaks.
        String parts[] = wrapText(text, font, Integer.MAX_VALUE);
        int w = 0;
        for (int i = 0; i < parts.length; i++)
            w = Math.max(w, textWidth(font, parts[i]));
        return w;
    }

    private static int alignX(int align, int left, int inner)
    {
        // Anchor x for a Graphics alignment: the left edge, the right edge, or the middle when
        // neither LEFT nor RIGHT is set; anchor returns the matching flag.
        if ((align & Graphics.LEFT) != 0)
            return left;
        if ((align & Graphics.RIGHT) != 0)
            return left + inner;
        return left + inner / 2;
    }

    private static int anchor(int align)
    {
        if ((align & Graphics.LEFT) != 0)
            return Graphics.LEFT;
        if ((align & Graphics.RIGHT) != 0)
            return Graphics.RIGHT;
        return Graphics.HCENTER;
    }

    private static void advance(Sprite2 sprite, int ms)
    {
        if (sprite != null)
            sprite.advance(ms);
    }

    // ---- fonts and text ----

    /** Fills a font descriptor; only system fonts are used (glyphs and metrics are ignored). */
    public static void initFont(Object font[], Image glyphs[], DataReader metrics, Font system, int colour, int outline) throws IOException
    {
        // A null system font falls back to the default font; outline -1 makes drawText skip the
        // outline.
        font[0] = system != null ? system : Font.getDefaultFont();
        font[1] = new int[] { colour, outline };
    }

    public static void setFonts(Object title[], Object text[], Object selection[])
    {
        defaultTitle = title;
        defaultText = text;
        defaultSelection = selection;
    }

    private static Font fontOf(Object font[])
    {
        // A null descriptor or empty Font slot gives the default font, so the text helpers accept
        // null fonts.
        return font != null && font[0] != null ? (Font)font[0] : Font.getDefaultFont();
    }

    public static void drawText(Object font[], Graphics g, String s, int x, int y, int anchor)
    {
        if (s == null)
            return;
        // Without a colour pair the text is black with no outline.
        int colours[] = font != null && font[1] != null ? (int[])font[1] : new int[] { 0, -1 };
        g.setFont(fontOf(font));
        // The outline is the string drawn in the outline colour one pixel left, right, up and
        // down, then the main colour on top.
        if (colours[1] != -1)
        {
            g.setColor(colours[1]);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(colours[0]);
        g.drawString(s, x, y, anchor);
    }

    public static int textWidth(Object font[], String s)
    {
        return s == null ? 0 : fontOf(font).stringWidth(s);
    }

    public static int lineHeight(Object font[])
    {
        return fontOf(font).getHeight();
    }

    /** Breaks at "\\n" (backslash + n) and at newlines, then word-wraps each part to maxWidth. */
    public static String[] wrapText(String text, Object font[], int maxWidth)
    {
        Vector out = new Vector();
        if (text != null)
        {
            Font f = fontOf(font);
            int n = text.length();
            int start = 0;
            int i = 0;
            // Scans for the next break; each segment between breaks goes to wrapLine, and the last
            // one is flushed when i reaches n. Null text gives an empty array, empty text one
            // empty line, and a trailing break an extra empty line.
            while (true)
            {
                int skip = 0;
                if (i < n && text.charAt(i) == '\n')
                    skip = 1;
                else if (i + 1 < n && text.charAt(i) == '\\' && text.charAt(i + 1) == 'n')
                    skip = 2;
                if (i < n && skip == 0)
                {
                    i++;
                    continue;
                }
                wrapLine(text.substring(start, i), f, maxWidth, out);
                if (i >= n)
                    break;
                i += skip;
                start = i;
            }
        }
        String result[] = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    private static void wrapLine(String text, Font f, int maxWidth, Vector out)
    {
        // Greedy wrap on single spaces: a word joins the line while the joined width fits;
        // otherwise the line is emitted and the word retried on a fresh one. Empty words from
        // repeated spaces are always accepted, and the last line is emitted even if empty.
        String line = "";
        int n = text.length();
        int i = 0;
        while (i < n)
        {
            int end = text.indexOf(' ', i);
            if (end < 0)
                end = n;
            String word = text.substring(i, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (f.stringWidth(joined) <= maxWidth || word.length() == 0)
            {
                line = joined;
                i = end + 1;
            }
            else if (line.length() > 0)
            {
                out.addElement(line);
                line = "";
            }
            else
            {
                // a word wider than the line is cut
                int cut = 1;
                // Keeps the longest prefix that fits, but at least one character, so the loop
                // advances even when one character is wider than maxWidth.
                while (cut < word.length() && f.stringWidth(word.substring(0, cut + 1)) <= maxWidth)
                    cut++;
                out.addElement(word.substring(0, cut));
                i += cut;
            }
        }
        out.addElement(line);
    }

    public static void setViewOffset(int dx, int dy)
    {
        viewX = dx;
        viewY = dy;
    }

    public static void setPrimarySprites(Sprite2 up, Sprite2 down)
    {
        upArrow = up;
        downArrow = down;
    }

    public static void setSecondarySprites(Sprite2 left, Sprite2 right)
    {
        leftArrow = left;
        rightArrow = right;
    }
}
