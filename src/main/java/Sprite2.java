/*
 * Loads animations from resource segments into nested Object arrays, tracks playback time in
 * fixed-point ticks, and draws the current frame through the shared draw context from
 * GameScreen.getDrawContext(). Frames point at images kept in a static, reference-counted cache:
 * frameCache plus the parallel key, format, flag and reference arrays. Images are built either at
 * once or queued, and then produced one per processPendingLoad call. buildPngImage turns raw
 * indexed, RGB or RGBA pixel data into an in-memory PNG, with optional scaling and flipping, for
 * Image.createImage to decode. Instances add references in setData and drop them in release, which
 * evicts unreferenced images. Static helpers at the end drive a panel held in an Object array
 * through opening, shown and closing phases.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance plays one state, or one of several, chosen by selectState. All image storage is
 * static and shared between instances through cache slots.
 */
public final class Sprite2 {
    /**
     * Number of fractional bits in tickAccum. The static block sets it to 10, so one time unit
     * equals 1024 ticks.
     */
    private static int timeShift;
    /**
     * One time unit in ticks, 1 << timeShift = 1024. It also serves as the normal playback speed.
     */
    private static int unitScale;
    /**
     * The state being played. Its layout is given in loadState: frames, durations, start times,
     * frame links, bounds with total length, and the loop flag.
     */
    private Object[] currentState;
    /**
     * All states of a multi-state sprite. It is null for a single-state sprite, whose references
     * are then held through currentState alone.
     */
    private Object[][] states;
    private int frameIndex;
    /**
     * -1 loops forever, a positive value counts the passes left, and 0 means finished, after which
     * advance does nothing.
     */
    private int remainingLoops;
    /**
     * When true, advance drops leftover ticks after each frame step, so one call moves at most one
     * frame. selectState sets it, and seek clears it only while seeking.
     */
    private boolean frozen;
    /**
     * -2 takes looping from the state's loop flag, -1 loops forever, and 1 plays once; reset turns
     * it into remainingLoops.
     */
    private int playMode;
    /**
     * Time spent in the current frame, in ticks (time units times 1024).
     */
    private int tickAccum;
    /**
     * Number of completed passes since the last reset.
     */
    private int cycles;
    /**
     * Speed multiplier in 1/1024 units. The static initializer has already run, so this starts at
     * 1024 (normal speed).
     */
    private int speed = unitScale;
    /**
     * CRC-32 lookup table, built on the first crc32 call.
     */
    private static int[] crcTable;
    /**
     * Number of requests in loadQueue; queueIndex is the next one processPendingLoad handles.
     */
    private static int queueSize;
    private static int queueIndex;
    /**
     * Five ints per request (slot, image id, format, transform, scale), kept in ascending image-id
     * order.
     */
    private static int[] loadQueue;
    /**
     * One Image[] per cache slot. It is null until the image is built, and again after eviction;
     * the slot number is the index shared with the parallel arrays below.
     */
    private static Vector frameCache;
    /**
     * Reference count per slot, changed by adjustUsage and clamped at zero; evictUnused frees
     * slots whose count is 0.
     */
    private static short[] cacheRefs;
    /**
     * Image id per slot. -1 marks a slot freed by evictUnused, which findCached(-1, 0, 0) can
     * reuse.
     */
    private static int[] cacheKeys;
    private static byte[] cacheFormats;
    /**
     * Per-slot key (scale - 1) << 8 | transform. Together with id and format, it tells apart
     * scaled or flipped variants of one image.
     */
    private static short[] cacheFlags;
    /**
     * Per palette, opaque ARGB colours with entry 0 cleared; filled by loadPalettes and read by
     * buildPngImage.
     */
    private static int[][] palettes;
    /**
     * Shared zero-length arrays that stand for frames with no markers or no entries, so empty
     * frames allocate nothing.
     */
    private static int[][] emptyFrames = new int[0][];
    private static int[][] emptyEntries = new int[0][];
    /**
     * Scratch pair filled while registering an image entry: [0] the cache slot and [1] a value
     * cleared to 0; both are copied into the entry.
     */
    private static int[] loadResult = new int[2];
    /**
     * Frames array shared by every state loaded with resource id -1: a single frame with no
     * entries or markers.
     */
    private static Object[][] defaultState;
    /**
     * A single 0, used as both start times and links of the default state.
     */
    private static int[] zeroIndex;
    /**
     * Duration of the default state's only frame. At Integer.MAX_VALUE, advance never moves past
     * it.
     */
    private static int[] infiniteDuration;

    /**
     * Cache arrays and the Vector start with the same capacity of 61, so a slot index is valid in
     * all of them until the arrays are doubled together in loadState.
     */
    static
    {
        zeroIndex = new int[1];
        infiniteDuration = new int[]
                {
                        Integer.MAX_VALUE
                };
        frameCache = new Vector(61, 61);
        cacheKeys = new int[61];
        cacheRefs = new short[61];
        cacheFormats = new byte[61];
        cacheFlags = new short[61];
        timeShift = 10;
        unitScale = 1 << timeShift;
    }

    /**
     * Loads one state; its images are queued for processPendingLoad rather than built now. It
     * plays according to the state's own loop flag.
     */
    public Sprite2(int resourceId) {
        this(loadState(resourceId, false));
    }

    /**
     * Loads one state per id. If the array holds a single id, the private constructor treats the
     * sprite as single-state.
     */
    public Sprite2(final int[] resourceIds) {
        this(loadStates(resourceIds));
    }

    /**
     * A single state goes into currentState with no states array, so getStateIndex returns 0
     * without searching.
     */
    private Sprite2(final Object[][] states) {
        if (states.length == 1) {
            this.setData(null, states[0], -2);
            return;
        }
        this.setData(states, null, -2);
    }

    public Sprite2(final Object[] state) {
        this.setData(null, state, -2);
    }

    /**
     * loop true maps to playMode -1 (endless); false maps to 1, a single pass.
     */
    private Sprite2(final Object[][] states, final boolean loop) {
        if (states.length == 1) {
            this.setData(null, states[0], loop ? -1 : 1);
            return;
        }
        this.setData(states, null, loop ? -1 : 1);
    }

    public Sprite2(final Object[] state, final boolean loop) {
        this.setData(null, state, loop ? -1 : 1);
    }

    /**
     * Leaves every state field null; getStateCount returns 0, and release only clears
     * currentState.
     */
    public Sprite2() {
    }

    /**
     * The new sprite shares the same state arrays and adds its own cache references. Playback
     * starts over at frame 0, because setData selects state 0. Example: playMode 1 gives loop
     * false, so the copy also plays once.
     */
    public final Sprite2 copy() {
        if (this.playMode == -2) {
            if (this.states == null) {
                return new Sprite2(this.currentState);
            }
            return new Sprite2(this.states);
        }
        else {
            if (this.states == null) {
                return new Sprite2(this.currentState, this.playMode == -1);
            }
            return new Sprite2(this.states, this.playMode == -1);
        }
    }

    /**
     * Drops the references held for the old content first, then counts one reference for each
     * image entry of each new state. A multi-state sprite leaves currentState for selectState to
     * pick as states[0].
     */
    private void setData(final Object[][] states, final Object[] currentState, final int playMode) {
        if (this.states != null) {
            this.release();
        }
        else if (this.currentState != null) {
            adjustUsage(this.currentState, -1);
        }
        this.states = states;
        if (states != null) {
            int index = states.length;
            while (--index >= 0) {
                adjustUsage(states[index], 1);
            }
        }
        else {
            adjustUsage(currentState, 1);
            this.currentState = currentState;
        }
        this.selectState(0, playMode);
    }

    /**
     * Counts frame slots, including those that share another frame's data.
     */
    public final int getFrameCount() {
        return ((Object[][])this.currentState[0]).length;
    }

    /**
     * Total duration in time units. It is Integer.MAX_VALUE when any frame has zero (endless)
     * duration in the resource.
     */
    public final int getLength() {
        return lengthOf(this.currentState);
    }

    /**
     * Searches the current frame's markers (frame[1]) from last to first, so with duplicate ids
     * the later marker wins. Returns {x, y, width, height, id}, or null when no marker matches.
     */
    public final int[] findFrame(final int id) {
        final Object[] state = getState(this.currentState, this.frameIndex);
        int index = ((int[][])state[1]).length;
        while (--index >= 0) {
            if (((int[][])state[1])[index][4] == id) {
                return ((int[][])state[1])[index];
            }
        }
        return null;
    }

    /**
     * Replays from frame 0 up to the target time at normal speed, with frozen cleared so surplus
     * ticks carry across frames. Example: length 300 and looping, seek(750) plays to 150 and sets
     * cycles to 2. Playing once, seek(400) stops at 300.
     */
    public final void seek(final int time) {
        int target = time;
        final int length = lengthOf(this.currentState);
        // A count of more than one pass left also wraps the target, since playback will pass the
        // end at least once.
        final boolean looping = this.remainingLoops == -1 || this.remainingLoops > 1;
        if (looping) {
            target %= length;
        }
        else if (target > length) {
            target = length;
        }
        // Clears frame, ticks and cycles, and restores remainingLoops from playMode before
        // replaying.
        this.reset(0);
        final boolean frozen = this.frozen;
        final int speed = this.speed;
        this.frozen = false;
        this.speed = unitScale;
        this.advance(target);
        this.speed = speed;
        this.frozen = frozen;
        // Set after advance, overwriting any increments advance made while replaying the shortened
        // target.
        if (looping) {
            this.cycles = time / length;
        }
    }

    /**
     * Positive deltas are multiplied by speed into ticks; zero or negative deltas are added as
     * they are. Frames are stepped while the accumulated whole units reach the current frame's
     * duration. Example: speed 1024 with delta 3 gives 3072 ticks; with duration 2, 3 >= 2, so
     * 2048 ticks are subtracted and the next frame starts with 1024.
     */
    public final void advance(int delta) {
        if (this.remainingLoops == 0) {
            return;
        }
        if (delta > 0) {
            delta *= this.speed;
            // Makes sure a positive speed and positive delta move at least one tick.
            if (delta == 0 && this.speed > 0) {
                delta = 1;
            }
        }
        int duration = frameDuration(this.currentState, this.frameIndex);
        this.tickAccum += delta;
        // A sum that went negative (overflow or a negative delta) gets 2^31 added modulo 2^32,
        // which clears the sign bit so the shift below stays non-negative.
        if (this.tickAccum < 0) {
            this.tickAccum -= Integer.MIN_VALUE;
        }
        // Can step several frames in one call unless frozen. An Integer.MAX_VALUE duration can
        // never be reached, because tickAccum >> 10 is at most about 2^21.
        while (this.tickAccum >> timeShift >= duration) {
            final int scaledDuration = duration << timeShift;
            this.tickAccum -= scaledDuration;
            if (this.frozen) {
                this.tickAccum = 0;
            }
            final int length = ((Object[][])this.currentState[0]).length;
            if (++this.frameIndex >= length) {
                if (this.remainingLoops > 0) {
                    --this.remainingLoops;
                }
                // After the last pass, parks on the final frame one tick short of its end, so
                // drawing shows the final frame and isFinished reports true.
                if (this.remainingLoops == 0) {
                    this.frameIndex = length - 1;
                    this.tickAccum = scaledDuration - 1;
                    return;
                }
                // Wraps to the first frame for another pass and counts the completed cycle.
                this.frameIndex = 0;
                ++this.cycles;
            }
            duration = frameDuration(this.currentState, this.frameIndex);
        }
    }

    /**
     * Two paths. A frame whose only entry is an image draws it straight from the cache. Any other
     * frame is picked by elapsed time and drawn entry by entry, as images or filled rectangles.
     * The context origin is moved to (x, y) and restored afterwards, so entry coordinates are
     * relative to the sprite's position.
     */
    public final void drawFrame(final int x, final int y) {
        final Object[] currentState = this.currentState;
        final Object[] state = getState(currentState, this.frameIndex);
        final int[][] entries = (int[][])state[0];
        final int entryCount = entries.length;
        if (entryCount == 0) {
            return;
        }
        final AudioPlayer context = GameScreen.getDrawContext();
        // Elapsed time in the current pass: the frame's start time plus the whole units already
        // spent in it.
        int time = ((int[])currentState[2])[this.frameIndex] + (this.tickAccum >> timeShift);
        boolean single = false;
        int offsetX = 0;
        int offsetY = 0;
        Image[] images = null;
        int[] first;
        // The assignment inside the condition keeps the first entry for the single-image path.
        if (entryCount == 1 && (first = entries[0])[0] == 1) {
            single = true;
            offsetX = -first[1];
            offsetY = -first[2];
            // Fetches the single entry's images by cache slot; the array is null while a queued
            // load is still pending.
            images = getCachedFrames(first[3]);
        }
        if (!single) {
            final int total = ((int[])currentState[4])[4];
            // Wraps the time into the animation length; an endless total of Integer.MAX_VALUE
            // never wraps.
            if (time >= total) {
                time %= total;
            }
            // the frame shown is the last one whose start time has passed
            int shown = -1;
            int index = ((int[])currentState[1]).length;
            while (--index >= 0) {
                if (time >= ((int[])currentState[2])[index]) {
                    shown = index;
                    break;
                }
            }
            // The first start time is 0 and time is not negative, so the search above finds a
            // frame.
            final Object[] frame = ((Object[][])currentState[0])[shown];
            final AudioPlayer frameContext = GameScreen.getDrawContext();
            final int originX = frameContext.originX;
            final int originY = frameContext.originY;
            frameContext.setOrigin(x, y);
            final int length = ((int[][])frame[0]).length;
            for (int i = 0; i < length; ++i) {
                final int[] entry = ((int[][])frame[0])[i];
                // Type 1 entries are images {type, x, y, slot, 0}; any other type is a rectangle
                // {type, colour, x, y, width, height}.
                if (entry[0] == 1) {
                    frameContext.drawImage(getCachedFrames(entry[3]), entry[1], entry[2], 0);
                }
                else {
                    frameContext.graphics.setColor(entry[1]);
                    frameContext.fillRect(entry[2], entry[3], entry[4], entry[5]);
                }
            }
            // Restores the caller's origin, so later drawing through the shared context is not
            // shifted.
            frameContext.setOrigin(originX, originY);
            return;
        }
        final int originX = context.originX;
        final int originY = context.originY;
        context.setOrigin(x, y);
        // offsetX and offsetY hold the negated entry position, so the image lands at the entry's
        // own (x, y).
        context.drawImage(images, -offsetX, -offsetY, 0);
        context.setOrigin(originX, originY);
    }

    /**
     * Points the shared draw context at the given Graphics for one drawFrame call, then puts back
     * the previous one.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        final AudioPlayer context = GameScreen.getDrawContext();
        final Graphics previous = context.graphics;
        context.graphics = graphics;
        this.drawFrame(x, y);
        context.graphics = previous;
    }

    /**
     * index is used only for multi-state sprites. Changing state always restarts playback at frame
     * 0, with frozen set.
     */
    public final void selectState(final int index, final int playMode) {
        if (this.states != null) {
            this.currentState = this.states[index];
        }
        this.playMode = playMode;
        this.frozen = true;
        this.reset(0);
    }

    /**
     * Compares references, not contents. currentState must be one of the states entries, or the
     * loop runs past the array.
     */
    public final int getStateIndex() {
        if (this.states == null) {
            return 0;
        }
        int index = 0;
        while (this.currentState != this.states[index]) {
            ++index;
        }
        return index;
    }

    public final int getStateCount() {
        if (this.states == null) {
            return (this.currentState != null) ? 1 : 0;
        }
        return this.states.length;
    }

    /**
     * Takes the loop count from the state's flag when playMode is -2, otherwise from playMode
     * itself (-1 or 1).
     */
    public final void reset(final int frameIndex) {
        this.frameIndex = frameIndex;
        this.cycles = 0;
        if (this.playMode == -2) {
            // The loop flag read from the resource gives endless looping (-1) or a single pass
            // (1).
            this.remainingLoops = (((boolean[])this.currentState[5])[0] ? -1 : 1);
        }
        else {
            this.remainingLoops = this.playMode;
        }
        this.tickAccum = 0;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final boolean isFinished() {
        return this.remainingLoops == 0;
    }

    /**
     * state[4] holds width, height, origin x, origin y and total length, in that order.
     */
    public final int getWidth() {
        return ((int[])this.currentState[4])[0];
    }

    public final int getHeight() {
        return ((int[])this.currentState[4])[1];
    }

    public final int getOriginX() {
        return ((int[])this.currentState[4])[2];
    }

    public final int getOriginY() {
        return ((int[])this.currentState[4])[3];
    }

    /**
     * Drops this sprite's references and evicts every cached image left with zero references.
     * Afterwards both state fields are null, so a second call does nothing.
     */
    public final void release() {
        if (this.states != null) {
            int index = this.states.length;
            while (--index >= 0) {
                adjustUsage(this.states[index], -1);
            }
            evictUnused();
            this.states = null;
        }
        else if (this.currentState != null) {
            adjustUsage(this.currentState, -1);
            evictUnused();
        }
        this.currentState = null;
    }

    /**
     * The index segment lists palette segment ids, four bytes each. Each palette segment holds RGB
     * triples that become opaque ARGB. Must run before buildPngImage handles indexed formats,
     * which read palettes[format]. A read failure is ignored and can leave a palette short or
     * partly filled.
     */
    public static void loadPalettes() {
        final DataReader index = GameScreen.readResourceSegment(983067);
        final int count = index.length() >> 2;
        palettes = new int[count][];
        for (int i = 0; i < count; ++i) {
            try {
                final DataReader reader = GameScreen.readResourceSegment(index.readInt());
                final int colorCount = reader.length() / 3;
                palettes[i] = new int[colorCount];
                for (int k = 0; k < colorCount; ++k) {
                    final int red = reader.readByte();
                    final int green = reader.readByte();
                    final int blue = reader.readByte();
                    // Example: bytes 0x12, 0x34, 0x56 give 0xFF123456.
                    palettes[i][k] = red << 16 | green << 8 | blue | 0xFF000000;
                }
                // colour 0 is the transparent one
                palettes[i][0] = 0;
            }
            catch (IOException ex) {}
        }
    }

    /**
     * Reads the state layout described below. Images are registered in the cache and either built
     * now (loadNow) or queued. Any IOException makes it return null, which adjustUsage ignores.
     */
    private static Object[] loadState(final int resourceId, final boolean loadNow) {
        if (!loadNow) {
            queueIndex = 0;
        }
        Object[] result = null;
        try {
            // [0] frames, [1] durations, [2] start times, [3] frame links, [4] bounds and total length, [5] loop flag
            final Object[] state = new Object[6];
            state[4] = new int[5];
            state[5] = new boolean[1];
            ((int[])state[4])[4] = Integer.MAX_VALUE;
            // Id -1 gives an empty one-frame state with infinite duration and the loop flag false.
            if (resourceId == -1) {
                if (defaultState == null) {
                    final Object[][] frames = defaultState = new Object[1][];
                    final Object[] frame = new Object[2];
                    initEmpty(frame, true);
                    frames[0] = frame;
                }
                state[0] = defaultState;
                state[1] = infiniteDuration;
                state[3] = zeroIndex;
                state[2] = zeroIndex;
            }
            else {
                if (!loadNow) {
                    queueIndex = 0;
                }
                final DataReader reader = GameScreen.readResourceSegment(resourceId);
                final int header = reader.readByte();
                // Header bit 0 clear selects byte-sized bounds and coordinates; bit 1 clear
                // selects byte-sized durations instead of 16-bit ones.
                final boolean compact = (header & 1) == 0;
                final boolean byteDurations = (header & 2) == 0;
                final int frameCount = reader.readByte();
                state[1] = new int[frameCount];
                state[2] = new int[frameCount];
                // Frame links exist only for multi-frame states; isShared checks the frame count
                // first, so a missing links array is never read.
                if (frameCount > 1) {
                    state[3] = new int[frameCount];
                }
                state[0] = new Object[frameCount][];
                ((boolean[])state[5])[0] = reader.readBoolean();
                reader.readBoolean();
                if (compact) {
                    ((int[])state[4])[0] = reader.readSignedByte();
                    ((int[])state[4])[1] = reader.readSignedByte();
                    ((int[])state[4])[2] = reader.readByte();
                    ((int[])state[4])[3] = reader.readByte();
                }
                else {
                    ((int[])state[4])[0] = reader.readShort();
                    ((int[])state[4])[1] = reader.readShort();
                    ((int[])state[4])[2] = reader.readShort();
                    ((int[])state[4])[3] = reader.readShort();
                }
                reader.readByte();
                for (int i = 0; i < frameCount; ++i) {
                    // 255 means the frame has its own data. Any other value is the index of the
                    // frame whose data it reuses, resolved after all frames are read.
                    final int link = reader.readByte();
                    if (frameCount > 1) {
                        ((int[])state[3])[i] = link;
                    }
                    // isShared reads the link stored just above for this frame, so only frames
                    // with their own data get a frame object now.
                    if (!isShared(state, i)) {
                        final Object[][] frames = (Object[][])state[0];
                        final Object[] frame = new Object[2];
                        initEmpty(frame, false);
                        frames[i] = frame;
                    }
                }
                boolean endless = false;
                int startTime = 0;
                for (int i = 0; i < frameCount; ++i) {
                    int duration;
                    if (byteDurations) {
                        duration = reader.readByte();
                    }
                    else {
                        duration = reader.readShort() & 0xFFFF;
                    }
                    // A zero duration makes the frame last forever and keeps the total length at
                    // Integer.MAX_VALUE.
                    if (duration == 0) {
                        duration = Integer.MAX_VALUE;
                        endless = true;
                    }
                    ((int[])state[1])[i] = duration;
                    ((int[])state[2])[i] = startTime;
                    // Start times accumulate. Example: durations 3, 5 and 2 give start times 0, 3
                    // and 8, and a total length of 10.
                    startTime += duration;
                }
                if (!endless) {
                    ((int[])state[4])[4] = ((int[])state[2])[frameCount - 1] + ((int[])state[1])[frameCount - 1];
                }
                reader.readBoolean();
                for (int i = 0; i < frameCount; ++i) {
                    if (!isShared(state, i)) {
                        final Object[] frame = ((Object[][])state[0])[i];
                        if (compact) {
                            reader.readByte();
                            reader.readByte();
                        }
                        else {
                            reader.readShort();
                            reader.readShort();
                        }
                        // Markers become {x, y, width, height, id}, the layout findFrame searches.
                        final int markerCount = reader.readByte();
                        if (markerCount == 0) {
                            frame[1] = emptyFrames;
                        }
                        else {
                            frame[1] = new int[markerCount][];
                            for (int k = 0; k < markerCount; ++k) {
                                final int id = reader.readByte();
                                int markerX;
                                int markerY;
                                int markerWidth;
                                int markerHeight;
                                if (compact) {
                                    markerX = reader.readSignedByte();
                                    markerY = reader.readSignedByte();
                                    markerWidth = reader.readByte();
                                    markerHeight = reader.readByte();
                                }
                                else {
                                    markerX = reader.readShort();
                                    markerY = reader.readShort();
                                    markerWidth = reader.readShort();
                                    markerHeight = reader.readShort();
                                }
                                final int[] marker = new int[5];
                                marker[0] = markerX;
                                marker[1] = markerY;
                                marker[2] = markerWidth;
                                marker[3] = markerHeight;
                                marker[4] = id;
                                ((int[][])frame[1])[k] = marker;
                            }
                        }
                        final int entryCount = reader.readShort();
                        if (entryCount == 0) {
                            frame[0] = emptyEntries;
                        }
                        else {
                            frame[0] = new int[entryCount][];
                        }
                        for (int k = 0; k < entryCount; ++k) {
                            // Type 1 is an image reference; every other type is read as a solid
                            // rectangle.
                            final int type = reader.readByte();
                            int[] entry;
                            if (type == 1) {
                                entry = new int[5];
                                if (compact) {
                                    entry[1] = reader.readSignedByte();
                                    entry[2] = reader.readSignedByte();
                                }
                                else {
                                    entry[1] = reader.readShort();
                                    entry[2] = reader.readShort();
                                }
                                final int packed = reader.readByte();
                                // High nibble gives scale 1 to 16 and low nibble the flip bits
                                // (bit 0 horizontal, bit 1 vertical). Example: 0x12 gives scale 2
                                // and transform 2, a vertical flip.
                                final int scale = (packed >> 4) + 1;
                                final int transform = packed & 0xF;
                                final int imageId = reader.readInt();
                                final int format = reader.readByte();
                                final int[] registered = loadResult;
                                int imageTransform = 0;
                                registered[1] = 0;
                                // Format 253 images are not built here, so their transform is
                                // dropped and all variants share one cache key.
                                if (format != 253) {
                                    imageTransform = transform;
                                }
                                // Example: scale 2 and transform 1 give (1 << 8) | 1 = 257.
                                final int key = scale - 1 << 8 | imageTransform;
                                // An existing slot with the same id, format and key is reused;
                                // only its slot number is recorded, and references are counted
                                // later by adjustUsage.
                                final int cached = findCached(imageId, format, key);
                                if (cached == -1) {
                                    int slot;
                                    // Otherwise an evicted slot is reused. If none is free, a new
                                    // slot is appended, doubling all four parallel arrays when
                                    // they are full.
                                    if ((slot = findCached(-1, 0, 0)) == -1) {
                                        if ((slot = frameCache.size()) == cacheKeys.length) {
                                            final int[] keys = new int[slot << 1];
                                            final byte[] formats = new byte[slot << 1];
                                            final short[] refs = new short[slot << 1];
                                            final short[] flags = new short[slot << 1];
                                            System.arraycopy(cacheKeys, 0, keys, 0, slot);
                                            System.arraycopy(cacheFormats, 0, formats, 0, slot);
                                            System.arraycopy(cacheRefs, 0, refs, 0, slot);
                                            System.arraycopy(cacheFlags, 0, flags, 0, slot);
                                            cacheKeys = keys;
                                            cacheFormats = formats;
                                            cacheRefs = refs;
                                            cacheFlags = flags;
                                        }
                                        cacheRefs[slot] = 0;
                                    }
                                    cacheKeys[slot] = imageId;
                                    cacheFormats[slot] = (byte)format;
                                    cacheFlags[slot] = (short)key;
                                    // Only an appended slot extends the Vector, so every slot
                                    // index stays addressable with setElementAt.
                                    if (slot == frameCache.size()) {
                                        frameCache.addElement(null);
                                    }
                                    if (loadNow) {
                                        // scale << 10 converts to 1/1024 units; example: scale 2
                                        // gives 2048.
                                        final Image[] images = buildPngImage(imageId, format, imageTransform, scale << 10, -1);
                                        frameCache.setElementAt(images, slot);
                                    }
                                    else {
                                        // queue the image for processPendingLoad, five ints per request
                                        if (loadQueue == null) {
                                            // 305 ints is room for 61 requests of five ints each.
                                            loadQueue = new int[305];
                                        }
                                        int position;
                                        // Grows by doubling once the next record would start past
                                        // the end.
                                        if ((position = queueSize * 5) == loadQueue.length) {
                                            final int[] grown = new int[loadQueue.length << 1];
                                            System.arraycopy(loadQueue, 0, grown, 0, position);
                                            loadQueue = grown;
                                        }
                                        loadQueue[position] = slot;
                                        loadQueue[position + 1] = imageId;
                                        loadQueue[position + 2] = format;
                                        loadQueue[position + 3] = imageTransform;
                                        loadQueue[position + 4] = scale;
                                        ++queueSize;
                                        // keep the queue sorted by image id
                                        for (; position > 0 && loadQueue[position + 1] < loadQueue[position + 1 - 5]; position -= 5) {
                                            final int[] queue = loadQueue;
                                            int remaining = 5;
                                            int lower = position - 5;
                                            int upper = position;
                                            while (--remaining >= 0) {
                                                final int swap = queue[upper];
                                                queue[upper] = queue[lower];
                                                queue[lower] = swap;
                                                ++upper;
                                                ++lower;
                                            }
                                        }
                                    }
                                    registered[0] = slot;
                                }
                                else {
                                    registered[0] = cached;
                                }
                                // entry[3] is the cache slot drawFrame and adjustUsage look up;
                                // entry[4] comes from loadResult[1], cleared above.
                                entry[3] = loadResult[0];
                                entry[4] = loadResult[1];
                            }
                            else {
                                // The colour is stored before the coordinates in the resource, but
                                // it is kept in entry[1].
                                final int color = reader.readInt();
                                entry = new int[6];
                                if (compact) {
                                    entry[2] = reader.readSignedByte();
                                    entry[3] = reader.readSignedByte();
                                    entry[4] = reader.readByte();
                                    entry[5] = reader.readByte();
                                }
                                else {
                                    for (int m = 0; m < 4; ++m) {
                                        entry[m + 2] = reader.readShort();
                                    }
                                }
                                entry[1] = color;
                            }
                            entry[0] = type;
                            ((int[][])frame[0])[k] = entry;
                        }
                    }
                }
                // Shared frames point at the very same frame object as their link; adjustUsage
                // skips them so their images are counted only once.
                if (frameCount > 1) {
                    for (int i = 0; i < frameCount; ++i) {
                        final int link = ((int[])state[3])[i];
                        if (isShared(state, i)) {
                            ((Object[][])state[0])[i] = ((Object[][])state[0])[link];
                        }
                    }
                }
            }
            result = state;
        }
        catch (IOException ex) {}
        return result;
    }

    /**
     * Returns the raw state array with its images queued, for use with the Sprite2(Object[])
     * constructors.
     */
    public static Object[] loadAnimation(final int resourceId) {
        return loadState(resourceId, false);
    }

    private static Object[][] loadStates(final int[] resourceIds) {
        final Object[][] states = new Object[resourceIds.length][];
        for (int i = 0; i < resourceIds.length; ++i) {
            states[i] = loadState(resourceIds[i], false);
        }
        return states;
    }

    /**
     * A 6-byte resource is a direct image reference: a packed byte whose high nibble gives the
     * scale, then an int image id and a format byte. Any other resource is loaded as a state with
     * its images built at once. Only the first image entry of frame 0 is returned, and its
     * reference is dropped again. Id -1, or a frame with no image entries, returns null.
     */
    public static Image[] loadFrames(final int resourceId) {
        Image[] images = null;
        if (resourceId != -1) {
            final DataReader reader = GameScreen.readResourceSegment(resourceId);
            if (reader.length() == 6) {
                try {
                    final int scale = (reader.readByte() >> 4) + 1;
                    images = buildPngImage(reader.readInt(), reader.readByte(), 0, scale << 10, -1);
                }
                catch (IOException ex) {}
            }
            else {
                final Object[] state = loadState(resourceId, true);
                final Image[][] found = new Image[1][];
                final Object[] frame = getState(state, 0);
                int foundCount = 0;
                final int capacity = found.length;
                final int entryCount = ((int[][])frame[0]).length;
                for (int i = 0; i < entryCount; ++i) {
                    final int[] entry = ((int[][])frame[0])[i];
                    if (entry[0] == 1) {
                        if (foundCount < capacity) {
                            found[foundCount] = getCachedFrames(entry[3]);
                        }
                        ++foundCount;
                    }
                }
                images = found[0];
                adjustUsage(state, -1);
            }
        }
        return images;
    }

    public static int getPendingCount() {
        return Sprite2.queueSize;
    }

    /**
     * Handles one queued request per call and skips it when the slot already holds images. Must
     * only be called while getPendingCount() is positive, because loadQueue is null once the queue
     * is drained.
     */
    public static void processPendingLoad() {
        int position = Sprite2.queueIndex * 5;
        final int slot = loadQueue[position++];
        if (getCachedFrames(slot) == null) {
            // Java evaluates arguments left to right, so the increments read image id, format,
            // transform and then scale.
            final Image[] images = buildPngImage(loadQueue[position++], loadQueue[position++], loadQueue[position++], loadQueue[position] << 10, -1);
            frameCache.setElementAt(images, slot);
        }
        // Once the last request is handled, the queue is dropped and the counters reset for the
        // next batch.
        if (++Sprite2.queueIndex == Sprite2.queueSize) {
            loadQueue = null;
            Sprite2.queueIndex = 0;
            Sprite2.queueSize = 0;
        }
    }

    // Encodes raw pixel data as an uncompressed PNG (stored deflate blocks), scaling and flipping on the way.
    private static Image[] buildPngImage(final int resourceId, final int format, final int transform, final int scale, final int reserved) {
        // Format 253 is handed to Engine.storeImage with the resource id, without any pixel
        // conversion here.
        if (format == 253) {
            final Image[] images = new Image[1];
            Engine.storeImage(images, resourceId);
            return images;
        }
        final byte[] data = GameScreen.readResourceBytes(resourceId);
        // The first two bytes hold the width, big-endian.
        final int width = data[0] << 8 | data[1] & 0xFF;
        int[] palette = null;
        int mode;
        int headerSize;
        int height;
        // Palette formats have a 10-byte header: the width, then eight bytes copied later as
        // ready-made Adler-32 and IDAT CRC values. Each pixel is one byte, a palette index.
        if (format != 254 && format != 255) {
            headerSize = 10;
            height = (data.length - 10) / width;
            palette = palettes[format];
            mode = -1;
        }
        else {
            // Format 254 is RGB (three bytes per pixel) and 255 is RGBA (four). Example: width 10
            // and 302 bytes of RGB give 300 / 10 = 30, so a height of 10.
            mode = format;
            headerSize = 2;
            final int rows = (data.length - 2) / width;
            if (format == 254) {
                height = rows / 3;
            }
            else {
                height = rows >> 2;
            }
        }
        final boolean flipX = (transform & 1) != 0;
        final boolean flipY = (transform & 2) != 0;
        final boolean indexed = mode == -1 && headerSize != 0;
        int outBytesPerPixel = 4;
        int inBytesPerPixel = 4;
        int paletteChunksSize = 0;
        if (mode == -1) {
            outBytesPerPixel = 1;
            inBytesPerPixel = 1;
            // The PLTE chunk (3 bytes per colour plus 12 bytes for length, type and CRC) plus a
            // 13-byte tRNS chunk holding one alpha byte.
            paletteChunksSize = 3 * palette.length + 4 + 4 + 4 + 1 + 4 + 4 + 4;
        }
        else if (mode == 254) {
            inBytesPerPixel = 3;
        }
        final int sourceWidth = width;
        // Nearest-size scaling in 1/1024 units, clamped to at least one pixel. Example: width 20
        // at scale 2048 gives 40.
        int scaledWidth = width * scale >> 10;
        if (scaledWidth <= 0) {
            scaledWidth = 1;
        }
        int scaledHeight = height * scale >> 10;
        if (scaledHeight <= 0) {
            scaledHeight = 1;
        }
        // Stored deflate blocks hold at most 65535 bytes. This rounds the block size down to whole
        // rows, each with its filter byte. Example: 100 one-byte pixels make 101-byte rows, so the
        // block size is 65448.
        final int blockSize = 65531 - 65531 % (scaledWidth * outBytesPerPixel + 1);
        // Each row carries one leading filter byte.
        final int rawSize = scaledWidth * scaledHeight * outBytesPerPixel + scaledHeight;
        // Ceiling division: the number of stored blocks needed for rawSize bytes.
        final int blockCount = (rawSize - 1) / blockSize + 1;
        // Adds 2 bytes of zlib header, 4 of Adler-32, and 5 bytes of header per stored block.
        final int idatLength = rawSize + 6 + blockCount * 5;
        // 57 covers the 8-byte signature, the 25-byte IHDR chunk, the 12 bytes of IDAT length,
        // type and CRC, and the 12-byte IEND chunk.
        final byte[] png = new byte[idatLength + 57 + paletteChunksSize];
        // PNG signature.
        png[0] = -119;
        png[1] = 80;
        png[2] = 78;
        png[3] = 71;
        png[4] = 13;
        png[5] = 10;
        png[6] = 26;
        // The IHDR length field is 13; only its low byte needs setting in the zeroed array.
        png[7] = 10;
        png[11] = 13;
        png[12] = 73;
        png[13] = 72;
        png[14] = 68;
        png[15] = 82;
        // Width and height are 4-byte big-endian fields with the top two bytes left zero, so they
        // are limited to 65535.
        png[18] = (byte)(scaledWidth >> 8);
        png[19] = (byte)scaledWidth;
        png[22] = (byte)(scaledHeight >> 8);
        png[23] = (byte)scaledHeight;
        // Bit depth 8, with colour type 3 (palette) or 6 (RGBA); compression, filter and interlace
        // stay 0.
        png[24] = 8;
        png[25] = (byte)(mode == -1 ? 3 : 6);
        // The chunk CRC covers the type and the 13 data bytes, 17 bytes from offset 12.
        final int headerCrc = crc32(png, 12, 17);
        png[29] = (byte)(headerCrc >> 24);
        png[30] = (byte)(headerCrc >> 16);
        png[31] = (byte)(headerCrc >> 8);
        png[32] = (byte)headerCrc;
        int position = 33;
        // The PLTE chunk starts at 33, right after IHDR; the top two length bytes stay zero.
        if (mode == -1) {
            final int paletteLength = palette.length * 3;
            png[35] = (byte)(paletteLength >> 8);
            png[36] = (byte)paletteLength;
            png[37] = 80;
            png[38] = 76;
            png[39] = 84;
            png[40] = 69;
            position = 41;
            for (int i = 0; i < palette.length; ++i) {
                png[position++] = (byte)(palette[i] >> 16);
                png[position++] = (byte)(palette[i] >> 8);
                png[position++] = (byte)palette[i];
            }
            final int paletteCrc = crc32(png, position - paletteLength - 4, paletteLength + 4);
            png[position++] = (byte)(paletteCrc >> 24);
            png[position++] = (byte)(paletteCrc >>> 16);
            png[position++] = (byte)(paletteCrc >>> 8);
            png[position++] = (byte)paletteCrc;
            // tRNS chunk making palette index 0 transparent
            position += 3;
            png[position++] = 1;
            png[position++] = 116;
            png[position++] = 82;
            png[position++] = 78;
            png[position++] = 83;
            ++position;
            final int alphaCrc = crc32(png, position - 5, 5);
            png[position++] = (byte)(alphaCrc >> 24);
            png[position++] = (byte)(alphaCrc >>> 16);
            png[position++] = (byte)(alphaCrc >>> 8);
            png[position++] = (byte)alphaCrc;
        }
        // The IDAT CRC later starts at idatStart, the type bytes, as PNG requires.
        png[position++] = (byte)(idatLength >> 24);
        png[position++] = (byte)(idatLength >> 16);
        png[position++] = (byte)(idatLength >> 8);
        png[position++] = (byte)idatLength;
        final int idatStart = position;
        png[position++] = 73;
        png[position++] = 68;
        png[position++] = 65;
        png[position++] = 84;
        // zlib header bytes: deflate with the default window, no preset dictionary.
        png[position++] = 120;
        png[position++] = 1;
        int adler = 1;
        int blockLength = blockSize;
        int row = 0;
        // an unchanged indexed image can reuse the checksums stored in the resource
        final boolean copyChecksums = scale == 1024 && transform == 0 && indexed;
        final int rowBytes = outBytesPerPixel * scaledWidth;
        for (int block = 0; block < blockCount; ++block) {
            // The last block sets the final-block bit and takes what remains. Example: rawSize
            // 130896 with block size 65448 gives two blocks, the last one (130895 % 65448) + 1 =
            // 65448 bytes long.
            if (block == blockCount - 1) {
                png[position] = 1;
                blockLength = (rawSize - 1) % blockSize + 1;
            }
            // The block header byte is left 0 (stored, not final) except on the last block.
            ++position;
            // LEN is little-endian, followed by NLEN, its one's complement.
            png[position++] = (byte)blockLength;
            png[position++] = (byte)(blockLength >> 8);
            final int inverted = blockLength ^ 0xFFFF;
            png[position++] = (byte)inverted;
            png[position++] = (byte)(inverted >> 8);
            // Each row starts with filter byte 0, left unset in the zeroed array, and the loop
            // counts it through ++written.
            for (int written = 0; row < scaledHeight && written < blockLength; written += rowBytes, ++row) {
                ++written;
                ++position;
                // Rows are flipped in output space, then mapped back to the source; example: at
                // scale 2048 output row 5 reads source row 2.
                int sourceRow = flipY ? scaledHeight - row - 1 : row;
                if (scale != 1024) {
                    sourceRow = (sourceRow << 10) / scale;
                }
                final int rowStart = sourceRow * (sourceWidth * inBytesPerPixel) + headerSize;
                // At 1:1 scale, indexed rows are copied byte by byte, reversed for a horizontal
                // flip.
                if (mode == -1 && scale == 1024) {
                    if (flipX) {
                        int source = rowStart + scaledWidth - 1;
                        int remaining = scaledWidth;
                        while (--remaining >= 0) {
                            png[position++] = data[source--];
                        }
                    }
                    else {
                        int source = rowStart;
                        int remaining = scaledWidth;
                        while (--remaining >= 0) {
                            png[position++] = data[source++];
                        }
                    }
                }
                else {
                    for (int column = 0; column < scaledWidth; ++column) {
                        int sourceColumn = flipX ? scaledWidth - column - 1 : column;
                        if (scale != 1024) {
                            sourceColumn = (sourceColumn << 10) / scale;
                        }
                        int source = rowStart + sourceColumn * inBytesPerPixel;
                        png[position++] = data[source];
                        // RGB and RGBA pixels are written as RGBA; format 254 gets alpha -1 (0xFF,
                        // opaque), and 255 copies its own alpha byte.
                        if (mode != -1) {
                            ++source;
                            png[position++] = data[source];
                            ++source;
                            png[position++] = data[source];
                            final int alphaPosition = position++;
                            byte alpha;
                            if (mode == 255) {
                                ++source;
                                alpha = data[source];
                            }
                            else {
                                alpha = -1;
                            }
                            png[alphaPosition] = alpha;
                        }
                    }
                }
            }
            // Each block's bytes are exactly the row data just written, so Adler-32 is updated
            // block by block without the stored-block headers.
            if (!copyChecksums) {
                // Adler-32 over the block just written
                int index = position - blockLength;
                int high = adler >>> 16;
                int low = adler & 0xFFFF;
                final int end = blockLength + index;
                for (; index < end; ++index) {
                    low = (low + (png[index] & 0xFF)) % 65521;
                    high = (high + low) % 65521;
                }
                adler = (high << 16) + low;
            }
        }
        // Unscaled, unflipped indexed data is copied byte for byte, so the Adler-32 and CRC stored
        // in the resource header still match.
        if (copyChecksums) {
            png[position++] = data[2];
            png[position++] = data[3];
            png[position++] = data[4];
            png[position++] = data[5];
            png[position++] = data[6];
            png[position++] = data[7];
            png[position++] = data[8];
            png[position] = data[9];
        }
        else {
            png[position++] = (byte)(adler >> 24);
            png[position++] = (byte)(adler >>> 16);
            png[position++] = (byte)(adler >>> 8);
            png[position++] = (byte)adler;
            // The CRC covers the IDAT type, zlib header, block headers, data and Adler-32.
            final int dataCrc = crc32(png, idatStart, position - idatStart);
            png[position++] = (byte)(dataCrc >> 24);
            png[position++] = (byte)(dataCrc >>> 16);
            png[position++] = (byte)(dataCrc >>> 8);
            png[position] = (byte)dataCrc;
        }
        // Steps past the last CRC byte and the zero IEND length, then writes the IEND type and its
        // fixed CRC.
        position += 5;
        png[position++] = 73;
        png[position++] = 69;
        png[position++] = 78;
        png[position++] = 68;
        png[position++] = -82;
        png[position++] = 66;
        png[position++] = 96;
        png[position] = -126;
        final Image[] images = new Image[1];
        // Image.createImage decodes the PNG built above; Engine.storeImage puts the result into
        // the array.
        Engine.storeImage(images, Image.createImage(png, 0, png.length));
        return images;
    }

    /**
     * Changes the reference count of every image entry in the state's own frames by delta,
     * clamping at 0. Shared frames are skipped because they are the same objects as their link
     * targets. A null state, as from a failed load, is ignored.
     */
    private static void adjustUsage(final Object[] state, final int delta) {
        if (state == null) {
            return;
        }
        int i = ((Object[][])state[0]).length;
        while (--i >= 0) {
            if (!isShared(state, i)) {
                final int[][] entries = (int[][])getState(state, i)[0];
                int k = entries.length;
                while (--k >= 0) {
                    final int[] entry = entries[k];
                    if (entry[0] == 1) {
                        final int slot = entry[3];
                        int refs;
                        if ((refs = Sprite2.cacheRefs[slot] + delta) < 0) {
                            refs = 0;
                        }
                        Sprite2.cacheRefs[slot] = (short)refs;
                    }
                }
            }
        }
    }

    /**
     * Searches from the newest slot down. An id of -1 matches any freed slot whatever its format
     * or key; otherwise id, unsigned format and key must all match.
     */
    private static int findCached(final int resourceId, final int format, final int key) {
        int size = Sprite2.frameCache.size();
        while (--size >= 0) {
            if (Sprite2.cacheKeys[size] == resourceId && (resourceId == -1 || (format == (Sprite2.cacheFormats[size] & 0xFF) && key == Sprite2.cacheFlags[size]))) {
                return size;
            }
        }
        return -1;
    }

    /**
     * Standard CRC-32 with the reflected polynomial 0xEDB88320, as PNG chunks use: start at all
     * ones, end with a final inversion.
     */
    private static int crc32(final byte[] data, int offset, final int length) {
        if (Sprite2.crcTable == null) {
            Sprite2.crcTable = new int[256];
            for (int i = 0; i < 256; ++i) {
                int value = i;
                for (int k = 0; k < 8; ++k) {
                    if ((value & 0x1) != 0x0) {
                        value = (0xEDB88320 ^ value >>> 1);
                    }
                    else {
                        value >>>= 1;
                    }
                    Sprite2.crcTable[i] = value;
                }
            }
        }
        int crc = -1;
        final int end = length + offset;
        while (offset < end) {
            // Masking with 0xFF drops the sign extension from the byte, so only its eight bits
            // index the table.
            crc = (Sprite2.crcTable[(crc ^ data[offset++]) & 0xFF] ^ crc >>> 8);
        }
        return crc ^ 0xFFFFFFFF;
    }

    /**
     * Frees slots that have no references and already hold images; slots whose images are still
     * queued keep their key so the pending load can fill them.
     */
    private static void evictUnused() {
        int size = Sprite2.frameCache.size();
        while (--size >= 0) {
            if (Sprite2.cacheRefs[size] == 0 && getCachedFrames(size) != null) {
                Sprite2.frameCache.setElementAt(null, size);
                // Key -1 lets findCached(-1, 0, 0) hand the slot to the next new image.
                Sprite2.cacheKeys[size] = -1;
            }
        }
    }

    private static Image[] getCachedFrames(final int slot) {
        return (Image[])Sprite2.frameCache.elementAt(slot);
    }

    private static int lengthOf(final Object[] state) {
        return ((int[])state[4])[4];
    }

    private static int frameDuration(final Object[] state, final int index) {
        return ((int[])state[1])[index];
    }

    private static Object[] getState(final Object[] state, final int index) {
        return ((Object[][])state[0])[index];
    }

    /**
     * Link 255 marks a frame with its own data; single-frame states have no links and are never
     * shared.
     */
    private static boolean isShared(final Object[] state, final int index) {
        return ((Object[][])state[0]).length > 1 && ((int[])state[3])[index] != 255;
    }

    /**
     * Only the empty case is filled here; loadState fills other frames' markers and entries later.
     */
    private static void initEmpty(final Object[] frame, final boolean empty) {
        if (empty) {
            frame[1] = Sprite2.emptyFrames;
            frame[0] = Sprite2.emptyEntries;
        }
    }

    /**
     * panel[0] holds width, height, top y, phase, open amount (0 to 300), time shown and a kind
     * flag; panel[1] holds the Actor. The panel starts in phase 1 with amount 0, its top at one
     * eighth of the screen height. Passing height -1 fits the height to the content, up to 90% of
     * the screen height.
     */
    public static void initPanel(final Object[] panel, int width, final int height) {
        panel[0] = new int[7];
        ((int[])panel[0])[0] = width;
        ((int[])panel[0])[1] = height;
        ((int[])panel[0])[6] = 1;
        ((int[])panel[0])[4] = 0;
        ((int[])panel[0])[3] = 1;
        panel[1] = null;
        ((int[])panel[0])[2] = (GameScreen.screenHeight() >> 3);
        // The kind flag was set to 1 just above, so the Actor is created and filled with the menu
        // labels and score texts.
        if (((int[])panel[0])[6] == 1) {
            panel[1] = new Actor();
            ((Actor)panel[1]).addItemAt(1, 9, 0);
            ((Actor)panel[1]).setGap(2);
        }
        ((Actor)panel[1]).setContents(GameScreen.bufferA, GameScreen.bufferC, null);
        if (((int[])panel[0])[6] == 1) {
            ((Actor)panel[1]).addText(0, 1, Menu.firstItemLabel + "\\n", -1);
            ((Actor)panel[1]).setAlignment(0, 3, 0);
            ((Actor)panel[1]).addText(1, 1, Menu.secondItemLabel + " ", -1);
            ((Actor)panel[1]).addText(2, 1, Menu.scoreText1, -1);
            ((Actor)panel[1]).setAlignment(2, 4, 0);
            ((Actor)panel[1]).addText(3, 1, Menu.thirdItemLabel, -1);
            ((Actor)panel[1]).addText(4, 1, Menu.scoreText2, -1);
            ((Actor)panel[1]).setAlignment(4, 4, 0);
            ((Actor)panel[1]).addText(5, 1, Menu.fourthItemLabel, -1);
            ((Actor)panel[1]).addText(6, 1, Menu.scoreText3, -1);
            ((Actor)panel[1]).setAlignment(6, 4, 0);
            ((Actor)panel[1]).addText(7, 1, GameScreen.readString(65), -1);
            ((Actor)panel[1]).addText(8, 1, Menu.totalText, -1);
            ((Actor)panel[1]).setAlignment(8, 4, 0);
        }
        if (height == -1) {
            // width is reused to hold the fitted height, which becomes both the Actor's height and
            // panel[0][1].
            width = ((Actor)panel[1]).fitHeight(width, GameScreen.screenHeight() * 90 / 100);
            ((Actor)panel[1]).setSize(((int[])panel[0])[0], width);
            ((int[])panel[0])[1] = width;
        }
        else {
            ((Actor)panel[1]).setSize(((int[])panel[0])[0], ((int[])panel[0])[1]);
        }
        ((Actor)panel[1]).show();
    }

    /**
     * Builds a one-text panel in the same layout as initPanel, with its top set so the given
     * height is centred. Example: screen height 320 and height 100 give a top of 110.
     */
    public static void initMessage(final Object[] panel, int width, final int height, final int reserved) {
        panel[0] = new int[7];
        ((int[])panel[0])[0] = width;
        ((int[])panel[0])[1] = height;
        ((int[])panel[0])[4] = 0;
        ((int[])panel[0])[3] = 1;
        panel[1] = null;
        ((int[])panel[0])[2] = (GameScreen.screenHeight() - ((int[])panel[0])[1] >> 1);
        panel[1] = new Actor();
        ((Actor)panel[1]).addItemAt(1, 4, 3);
        ((Actor)panel[1]).setGap(2);
        ((Actor)panel[1]).setContents(GameScreen.bufferA, GameScreen.bufferB, null);
        ((Actor)panel[1]).addText(0, 1, GameScreen.readString(59), -1);
        if (height == -1) {
            // As in initPanel, width receives the fitted height.
            width = ((Actor)panel[1]).fitHeight(width, GameScreen.screenHeight() * 90 / 100);
            ((Actor)panel[1]).setSize(((int[])panel[0])[0], width);
            ((int[])panel[0])[1] = width;
        }
        else {
            ((Actor)panel[1]).setSize(((int[])panel[0])[0], ((int[])panel[0])[1]);
        }
        ((Actor)panel[1]).show();
    }

    /**
     * Draws nothing until the open amount reaches 75 of 300. After that, a box centred
     * horizontally grows in proportion to the amount, capped at full size. Example: width 200 at
     * amount 150 gives 100. The Actor content is drawn only in phase 2.
     */
    public static final void paintProgress(final Object[] panel, final Graphics graphics) {
        final int screenWidth = GameScreen.screenWidth();
        GameScreen.screenHeight();
        if (((int[])panel[0])[4] < 75) {
            return;
        }
        final int width = GameScreen.screenWidth();
        GameScreen.screenHeight();
        final int boxWidth = Math.min(((int[])panel[0])[0], ((int[])panel[0])[0] * Math.abs(((int[])panel[0])[4]) / 300);
        final int boxHeight = Math.min(((int[])panel[0])[1], ((int[])panel[0])[1] * Math.abs(((int[])panel[0])[4]) / 300);
        final int left = (width >> 1) - (boxWidth >> 1);
        final int top = ((int[])panel[0])[2];
        graphics.setColor(14134870);
        graphics.fillRect(left, top, boxWidth, boxHeight);
        graphics.setColor(0);
        // The outline sits one pixel outside the filled box on every side.
        graphics.drawRect(left - 1, top - 1, boxWidth + 1, boxHeight + 1);
        if (panel[1] != null && ((int[])panel[0])[3] == 2) {
            ((Actor)panel[1]).paint(graphics, screenWidth / 2 - ((int[])panel[0])[0] / 2, ((int[])panel[0])[2]);
        }
    }

    /**
     * Phase 1 opens by raising the amount, capped at 300, then enters phase 2. Phase 2 adds delta
     * to the time shown and passes it to the Actor. Phase 3 closes by lowering the amount to 0,
     * then enters phase 0. Example: amount 280 with delta 50 becomes 300 and switches to phase 2.
     */
    public static final void update(final Object[] panel, final int delta) {
        switch (((int[])panel[0])[3]) {
            case 1: {
                ((int[])panel[0])[4] = Math.min(((int[])panel[0])[4] + delta, 300);
                if (((int[])panel[0])[4] < 300) {
                    break;
                }
                setPhase(panel, 2);
                break;
            }
            case 2: {
                final int[] values = (int[])panel[0];
                values[5] += delta;
                if (panel[1] != null) {
                    ((Actor)panel[1]).handleKey(delta);
                    break;
                }
                break;
            }
            case 3: {
                ((int[])panel[0])[4] = Math.max(((int[])panel[0])[4] - delta, 0);
                if (((int[])panel[0])[4] > 0) {
                    break;
                }
                setPhase(panel, 0);
                break;
            }
        }
    }

    /**
     * Keys act only in phase 2. For actions 0 and 1, mapped key 53 closes on action 0, and other
     * keys go to the Actor. Action 3 with key 1 also closes.
     */
    public static final void handleKey(final Object[] panel, final int key, final int action) {
        if (((int[])panel[0])[3] == 2) {
            if (action != 0 && action != 1) {
                if (action == 3 && key == 1) {
                    setPhase(panel, 3);
                }
            }
            else {
                switch (GameScreen.mapGameKey(key)) {
                    case 53: {
                        if (action == 0) {
                            setPhase(panel, 3);
                        }
                        break;
                    }
                    default: {
                        if (panel[1] != null) {
                            ((Actor)panel[1]).handleKey(key, action);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Entering phase 2 forces the amount to 300, so the box is drawn at full size even when the
     * opening phase was skipped.
     */
    public static final void setPhase(final Object[] panel, final int phase) {
        if (phase == 2) {
            ((int[])panel[0])[4] = 300;
        }
        ((int[])panel[0])[3] = phase;
    }

    public static final int getPhase(final Object[] panel) {
        return ((int[])panel[0])[3];
    }

    /**
     * Adds command 1 to the Actor and shows it again; the panel's phase is left unchanged.
     */
    public static final void hide(final Object[] panel) {
        ((Actor)panel[1]).addCommand(1, 0);
        ((Actor)panel[1]).show();
    }
}
