/*
 * Converts the readable sources in a data folder into the game's binary resource files. Each
 * language text is turned straight into its own pack file. Animation sources, the menu flow, soft
 * keys, two MIDI tunes and the games list are first collected as numbered entries in the shared
 * packs map through put. Building an animation also adds its solid-colour boxes to pack 6, with
 * duplicates removed through the images map. Only once every entry is in place does main write
 * each pack as r<N>, so all put calls must come before that final loop.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Build-time tool: writes the game's resource files into a folder (the root of
 * the MIDlet jar) from the readable sources in data/: the texts l<L>.txt, the
 * animations anim-*.txt, and the flow, soft keys, music and game list below.
 *
 * Usage: java data/MakeData.java <data folder> <output folder>
 */
public class MakeData
{
    /** Resource files r<N>: file number to entries. */
    static final Map<Integer, List<byte[]>> packs = new TreeMap<>();
    /** Solid-colour images (file r6), keyed by "w h colour". */
    static final Map<String, Integer> images = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException
    {
        // args[0] is the source folder and args[1] the output folder; with fewer than two
        // arguments the array access throws.
        File data = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        // Languages are numbered from 0 with no gaps: the loop stops at the first missing
        // l<N>.txt, so with only l0.txt and l2.txt present just l0_0 is written.
        for (int language = 0; new File(data, "l" + language + ".txt").exists(); language++)
            write(new File(out, "l" + language + "_0"), texts(new File(data, "l" + language + ".txt")));
        // Every anim-*.txt is read, in the order listFiles returns them; if two files define the
        // same pack entry, the one read later replaces the other through put.
        for (File file : data.listFiles())
            if (file.getName().startsWith("anim-") && file.getName().endsWith(".txt"))
                animations(file);
        // Empty arrays still create their entries, and put pads the pack up to that index, so
        // put(15, 27, ...) leaves pack 15 with 28 empty entries.
        put(1, 0, flow());
        put(1, 2, new byte[0]);
        put(2, 0, new byte[0]);
        // MIDI note numbers, where 60 is middle C.
        put(3, 0, midi(new int[] {60, 64, 67, 72, 67, 64}));
        put(4, 1, midi(new int[] {57, 57, 64, 62, 60, 59}));
        put(4, 4, games());
        put(15, 27, new byte[0]);
        put(16, 1, softKeys());
        // The TreeMap yields the packs in ascending file number; each one becomes the file r<N>.
        for (Map.Entry<Integer, List<byte[]>> pack : packs.entrySet())
            write(new File(out, "r" + pack.getKey()), pack(pack.getValue()));
    }

    // ---- the flow (resource 0x10000, read by GameScreen.loadScript) ----

    static final int STATES = 41;
    /** Loading module of each state that the flow uses: {state, module}. */
    static final int[][] MODULES = {
        {0, 0}, {2, 0}, {4, 0}, {8, 0}, {9, 0}, {16, 0}, {10, 5}, {20, 4}, {21, 4},
        {22, 3}, {23, 3}, {25, 3}, {27, 3}, {29, 3}, {28, 2}, {39, 6},
    };
    /** The state after a screen finishes (code -2): {state, next}. */
    static final int[][] NEXT = {{20, 25}, {25, 8}, {8, 21}, {21, 0}, {39, 29}, {29, 27}};
    /** The state that back (code -3) leads to: {state, back}. */
    static final int[][] BACK = {{2, 0}, {4, 0}, {9, 4}, {10, 28}, {16, 0}, {22, 0}, {23, 0}, {27, 0}};
    /** Codes that lead to a state: {code, state}. 40 (sound) and 41 (exit) are actions only. */
    static final int[][] PAIRS = {
        {8, 10}, {10, 39}, {22, 22}, {27, 4}, {31, 21}, {12, 27}, {13, 23},
        {14, 28}, {15, 16}, {16, 4}, {17, 2}, {18, 9}, {19, 0},
    };
    /**
     * NONE goes through writeByte as 255, the same byte menu writes for a soft key with no code of
     * its own.
     */
    static final int SELECT = 0, BACK_KEY = 5, NONE = -1, NO_TEXT = 0xffff;

    /** The menus: state, kind (0 list, 1 text), item alignment, style (4 = box), title, left and right soft key. */
    static byte[][] menus() throws IOException
    {
        // Indexed by state; a state left null gets no menu bytes and keeps offset 0 in the flow
        // table.
        byte[][] menus = new byte[STATES][];
        // skip() fills a position with an empty item, so every following item keeps its index in
        // the list; codes here are looked up in PAIRS, and -3 means back.
        menus[0] = menu(0, 1, 0, 10, SELECT, NONE,
            item(52, 12), item(15, 13), item(11, 14), skip(), skip(), item(50, 15), skip(), skip(), skip(),
            item(12, 22), item(15, 13), skip(), item(13, 16), item(14, 17));
        menus[2] = menu(0, 1, 4, 24, SELECT, BACK_KEY, item(25, 41), item(26, -3));
        menus[4] = menu(0, 1, 0, 13, SELECT, BACK_KEY, choice(16, new int[] {17, 18}, 40), skip(), skip(), skip(), item(19, 18));
        menus[8] = menu(0, 1, 0, 19, SELECT, NONE);
        menus[9] = menu(0, 1, 0, 19, SELECT, BACK_KEY);
        menus[10] = menu(0, 1, 4, 8, SELECT, BACK_KEY,
            item(20, 14), choice(16, new int[] {17, 18}, 40), skip(), skip(), skip(), item(21, 19));
        // This state has no left soft key and holds one static text item.
        menus[16] = menu(3, 1, 0, 50, NONE, BACK_KEY, text(30));
        return menus;
    }

    static byte[] flow() throws IOException
    {
        // The flow starts with a fixed-size header (counts, one module byte and one two-byte
        // offset per entry, then the start state), followed by the menus, the two state lists and
        // the code pairs.
        byte[][] menus = menus();
        int lists = 2;
        // With 41 states, 2 lists and 13 pairs there are 56 entries, so the header is 24 bytes of
        // ints + 56 module bytes + 112 offset bytes + a 4-byte start state = 28 + 56 * 3 = 196
        // bytes.
        int entries = STATES + lists + PAIRS.length;
        int header = 28 + entries * 3;
        Bytes body = new Bytes();
        int[] offsets = new int[entries];
        for (int s = 0; s < STATES; s++)
            if (menus[s] != null)
            {
                // Offsets count from the start of the whole flow, so each body position is shifted
                // by the header size.
                offsets[s] = header + body.size();
                body.write(menus[s]);
            }
        // NEXT and BACK become full lists with one slot per state; states not listed keep -1,
        // which value writes with flag 0.
        int[][][] tables = {NEXT, BACK};
        for (int i = 0; i < lists; i++)
        {
            offsets[STATES + i] = header + body.size();
            int[] list = new int[STATES];
            java.util.Arrays.fill(list, -1);
            for (int[] entry : tables[i])
                list[entry[0]] = entry[1];
            // Each list is a 4-byte count followed by 41 five-byte records, 209 bytes in all.
            body.writeInt(STATES);
            for (int value : list)
                value(body, value);
        }
        for (int i = 0; i < PAIRS.length; i++)
        {
            offsets[STATES + lists + i] = header + body.size();
            // Each pair is two five-byte records: the code, then the state it leads to.
            value(body, PAIRS[i][0]);
            value(body, PAIRS[i][1]);
        }
        Bytes flow = new Bytes();
        flow.writeInt(0); // short table
        flow.writeInt(0);
        flow.writeInt(0); // flags
        flow.writeInt(STATES);
        flow.writeInt(lists);
        flow.writeInt(PAIRS.length);
        // Only state indexes receive a module number; the entries for the lists and pairs keep
        // module 0.
        byte[] modules = new byte[entries];
        for (int[] module : MODULES)
            modules[module[0]] = (byte) module[1];
        flow.write(modules);
        for (int offset : offsets)
        {
            // Offsets are stored as signed shorts, so any offset above 32767 cannot be stored and
            // the build stops.
            if (offset > Short.MAX_VALUE)
                throw new IOException("flow data too long");
            flow.writeShort(offset);
        }
        flow.writeInt(20); // the first state: the splash
        // Checks that the header really came out at 28 + entries * 3 bytes; a field added without
        // changing that formula would shift every offset, so the build fails instead.
        if (flow.size() != header)
            throw new IllegalStateException();
        flow.write(body.toByteArray());
        return flow.toByteArray();
    }

    static void value(Bytes out, int value) throws IOException
    {
        // A five-byte record: flag byte 0 marks the value -1 as absent, 1 marks a real value, and
        // the int follows either way.
        out.writeByte(value == -1 ? 0 : 1);
        out.writeInt(value);
    }

    /**
     * Writes a 16-byte header followed by the items: count, kind, alignment, style, two-byte
     * title, five zero bytes, centring flag, then left and right soft keys each followed by 255;
     * the count is a single byte.
     */
    static byte[] menu(int kind, int align, int style, int title, int left, int right, byte[]... items) throws IOException
    {
        Bytes out = new Bytes();
        out.writeByte(items.length);
        out.writeByte(kind);
        out.writeByte(align);
        out.writeByte(style);
        out.writeShort(title);
        out.write(new byte[5]);
        out.writeByte(1); // title centred
        out.writeByte(left);
        out.writeByte(255); // soft keys: no code of their own
        out.writeByte(right);
        out.writeByte(255);
        for (byte[] item : items)
            out.write(item);
        return out.toByteArray();
    }

    /** A selectable item: its text and the code it gives. */
    static byte[] item(int text, int code) throws IOException
    {
        Bytes out = new Bytes();
        out.writeByte(0);
        out.writeShort(text);
        // Type 0, a two-byte text and 15 zero bytes, then the code record: 23 bytes per item.
        out.write(new byte[15]);
        value(out, code);
        return out.toByteArray();
    }

    static byte[] choice(int label, int[] options, int code) throws IOException
    {
        Bytes out = new Bytes();
        out.writeByte(1);
        out.writeShort(label);
        // Type 1, label, 20 zero bytes, option count, then one two-byte text per option and five
        // zero bytes per option; with two options this is 29 + 7 * 2 = 43 bytes.
        out.write(new byte[20]);
        out.writeByte(options.length);
        for (int option : options)
            out.writeShort(option);
        out.write(new byte[5 * options.length]);
        value(out, code);
        return out.toByteArray();
    }

    /** Static text. */
    static byte[] text(int text) throws IOException
    {
        Bytes out = new Bytes();
        // Type 4 with its text and five zero bytes: 8 bytes, with no code record.
        out.writeByte(4);
        out.writeShort(text);
        out.write(new byte[5]);
        return out.toByteArray();
    }

    /** An empty slot. */
    static byte[] skip()
    {
        byte[] item = new byte[28];
        // Type 2 followed by 27 zero bytes.
        item[0] = 2;
        return item;
    }

    // ---- soft keys (r16 #1), music, more games (r4 #4) ----

    /** Soft keys: id, text, type (2 = back, 0 = select/confirm). */
    static final int[][] SOFT_KEYS = {{0, 4, 0}, {1, 5, 0}, {5, 6, 2}, {6, 7, 3}, {9, 8, 3}};

    static byte[] softKeys() throws IOException
    {
        // Each key takes 11 bytes (id, four-byte text, zero byte, four-byte image, type) and no
        // count is written, so the five keys make a 55-byte entry.
        Bytes out = new Bytes();
        for (int[] key : SOFT_KEYS)
        {
            out.writeByte(key[0]);
            out.writeInt(key[1]);
            out.writeByte(0);
            out.writeInt(-1); // no image
            out.writeByte(key[2]);
        }
        return out.toByteArray();
    }

    /** More games: picture animation, title text, link slot, text. */
    static final int[][] GAMES = {{0x4001a, 90, 0, 91}, {0x4001b, 92, 1, 93}, {0x4001c, 94, 2, 95}};

    static byte[] games() throws IOException
    {
        Bytes out = new Bytes();
        // One count byte, then four ints per game: 1 + 3 * 16 = 49 bytes.
        out.writeByte(GAMES.length);
        for (int[] game : GAMES)
            for (int value : game)
                out.writeInt(value);
        return out.toByteArray();
    }

    /** A MIDI file playing the notes, an eighth each. */
    static byte[] midi(int[] notes) throws IOException
    {
        // Each note is a note-on at delta 0 with velocity 100, then a note-off 60 ticks later; all
        // deltas are below 128, so each fits in one variable-length byte.
        Bytes track = new Bytes();
        for (int note : notes)
        {
            track.write(new byte[] {0, (byte) 0x90, (byte) note, 100});
            track.write(new byte[] {60, (byte) 0x80, (byte) note, 0});
        }
        // End-of-track meta event; six notes give a 6 * 8 + 4 = 52-byte track.
        track.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
        Bytes out = new Bytes();
        // Format 0, one track, 120 ticks per quarter note, so the 60-tick notes are eighths.
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(120);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        return out.toByteArray();
    }

    // ---- texts ----

    /** A language pack: entry 0 the character table, entry n text n as indexes into it. */
    static byte[] texts(File file) throws IOException
    {
        // Lines are "id text"; a bare id gives an empty text, a line with a repeated id replaces
        // the earlier one, and only lines starting with '#' in the first column are skipped.
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#"))
            {
                int space = line.indexOf(' ');
                texts.put(Integer.valueOf(space < 0 ? line : line.substring(0, space)), space < 0 ? "" : line.substring(space + 1));
            }
        // Characters enter the table in order of first use, going through the texts by ascending
        // id; for texts 1 "ab" and 2 "ba" the table is "ab" and the entries are {0, 1} and {1, 0}.
        StringBuilder table = new StringBuilder();
        for (String text : texts.values())
            for (char c : text.toCharArray())
                if (table.indexOf(String.valueOf(c)) < 0)
                    table.append(c);
        // The limit of 256 keeps every index within one byte.
        if (table.length() > 256)
            throw new IOException(file + ": more than 256 characters");
        List<byte[]> entries = new ArrayList<>();
        Bytes head = new Bytes();
        // Entry 0 is two zero bytes followed by the table written with writeUTF.
        head.writeByte(0);
        head.writeByte(0);
        head.writeUTF(table.toString());
        entries.add(head.toByteArray());
        // Entries run from 1 to the highest id, so any id that is missing gets an empty entry and
        // later texts keep their number.
        for (int id = 1; id <= texts.lastKey(); id++)
        {
            String text = texts.getOrDefault(id, "");
            byte[] entry = new byte[text.length()];
            for (int i = 0; i < entry.length; i++)
                entry[i] = (byte) table.indexOf(String.valueOf(text.charAt(i)));
            entries.add(entry);
        }
        return pack(entries);
    }

    // ---- animations ----

    /**
     * Reads animation definitions:
     * "anim file entry width height originX originY loop" then one line per frame:
     * "frame duration [box x y w h RRGGBB]... [marker id x y w h]...".
     */
    static void animations(File file) throws IOException
    {
        int[] head = null;
        List<List<int[]>> frames = new ArrayList<>();
        List<Integer> durations = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            // The head line gives file, entry, width, height, originX, originY and loop; each new
            // head flushes the previous animation into its pack.
            String[] words = line.trim().split("\\s+");
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            if (words[0].equals("anim"))
            {
                if (head != null)
                    put(head[0], head[1], animation(head, frames, durations));
                head = new int[7];
                for (int i = 0; i < 7; i++)
                    head[i] = Integer.parseInt(words[i + 1]);
                frames = new ArrayList<>();
                durations = new ArrayList<>();
            }
            else if (words[0].equals("frame"))
            {
                durations.add(Integer.valueOf(words[1]));
                List<int[]> parts = new ArrayList<>();
                for (int i = 2; i < words.length; )
                {
                    // Any word other than "box" is read as a marker; each part consumes six words,
                    // and part[0] is -1 for a box or the marker id otherwise.
                    boolean box = words[i].equals("box");
                    int[] part = new int[6];
                    part[0] = box ? -1 : Integer.parseInt(words[i + 1]);
                    int first = box ? 1 : 2;
                    for (int k = 0; k < 4; k++)
                        part[k + 1] = Integer.parseInt(words[i + first + k]);
                    // Box colours are hexadecimal RRGGBB; markers store 0 in this slot.
                    part[5] = box ? Integer.parseInt(words[i + 5], 16) : 0;
                    parts.add(part);
                    i += 6;
                }
                frames.add(parts);
            }
            else
                throw new IOException(file + ": " + line);
        }
        if (head != null)
            put(head[0], head[1], animation(head, frames, durations));
    }

    static byte[] animation(int[] head, List<List<int[]>> frames, List<Integer> durations) throws IOException
    {
        // One flag covers the whole animation: if any width, height, x or y falls outside a signed
        // byte, or any origin or size outside 0..255, every coordinate is written as a short; a
        // box at x = 200, for example, makes the whole animation wide.
        boolean wide = !(fits(head[2]) && fits(head[3]) && head[4] >= 0 && head[4] < 256 && head[5] >= 0 && head[5] < 256);
        for (List<int[]> parts : frames)
            for (int[] part : parts)
                for (int k = 1; k <= 4; k++)
                    wide |= !(k <= 2 ? fits(part[k]) : part[k] >= 0 && part[k] < 256);
        boolean longDurations = false;
        for (int duration : durations)
            longDurations |= duration > 255;
        Bytes out = new Bytes();
        // Bit 0 marks wide coordinates and bit 1 marks two-byte durations, which are used once any
        // frame lasts more than 255.
        out.writeByte((wide ? 1 : 0) | (longDurations ? 2 : 0));
        out.writeByte(frames.size());
        out.writeBoolean(head[6] != 0);
        out.writeBoolean(false);
        geometry(out, wide, head[2], head[3], head[4], head[5], true);
        out.writeByte(0);
        for (int i = 0; i < frames.size(); i++)
            out.writeByte(255); // every frame has its own data
        for (int duration : durations)
            if (longDurations)
                out.writeShort(duration);
            else
                out.writeByte(duration);
        out.writeBoolean(false);
        for (List<int[]> parts : frames)
        {
            geometry(out, wide, head[2], head[3], 0, 0, false);
            List<int[]> boxes = new ArrayList<>();
            List<int[]> markers = new ArrayList<>();
            for (int[] part : parts)
                (part[0] == -1 ? boxes : markers).add(part);
            out.writeByte(markers.size());
            for (int[] marker : markers)
            {
                out.writeByte(marker[0]);
                geometry(out, wide, marker[1], marker[2], marker[3], marker[4], true);
            }
            out.writeShort(boxes.size());
            for (int[] box : boxes)
            {
                out.writeByte(1);
                if (wide)
                {
                    out.writeShort(box[1]);
                    out.writeShort(box[2]);
                }
                else
                {
                    out.writeByte(box[1]);
                    out.writeByte(box[2]);
                }
                out.writeByte(0); // scale 1, not flipped
                // The box's size and colour become a pack 6 image; only its position is stored in
                // the frame.
                out.writeInt(image(box[3], box[4], box[5]));
                out.writeByte(254); // RGB
            }
        }
        return out.toByteArray();
    }

    static boolean fits(int value)
    {
        return value >= -128 && value < 128;
    }

    static void geometry(Bytes out, boolean wide, int a, int b, int c, int d, boolean four) throws IOException
    {
        int[] values = four ? new int[] {a, b, c, d} : new int[] {a, b};
        for (int value : values)
            if (wide)
                out.writeShort(value);
            else
                out.writeByte(value);
    }

    /** The id of a solid-colour RGB image (format 254) in r6. */
    static int image(int width, int height, int colour) throws IOException
    {
        // Boxes with the same width, height and colour share a single image.
        String key = width + " " + height + " " + colour;
        Integer id = images.get(key);
        if (id == null)
        {
            Bytes out = new Bytes();
            // A short width followed by width * height RGB triples; the height is implied by the
            // length.
            out.writeShort(width);
            for (int i = 0; i < width * height; i++)
                out.write(new byte[] {(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
            // The pack number sits in the high half and the image's index in the low half, so the
            // third distinct image is 0x60002 and is stored as r6 entry 2.
            id = 6 << 16 | images.size();
            images.put(key, id);
            put(6, id & 0xffff, out.toByteArray());
        }
        return id;
    }

    // ---- resource packs ----

    static void put(int file, int entry, byte[] data)
    {
        // A missing pack is created; gaps before the entry are filled with empty arrays, and an
        // existing entry at that index is replaced.
        List<byte[]> entries = packs.computeIfAbsent(file, k -> new ArrayList<>());
        while (entries.size() <= entry)
            entries.add(new byte[0]);
        entries.set(entry, data);
    }

    /** A pack: int total length, int count, count start offsets, the entries. */
    static byte[] pack(List<byte[]> entries) throws IOException
    {
        // Offsets count from the start of the pack, header included: entries of 3 and 5 bytes give
        // offsets 16 and 19 and a total of 24.
        int position = 8 + 4 * entries.size();
        Bytes out = new Bytes();
        int total = position;
        for (byte[] entry : entries)
            total += entry.length;
        out.writeInt(total);
        out.writeInt(entries.size());
        for (byte[] entry : entries)
        {
            out.writeInt(position);
            position += entry.length;
        }
        for (byte[] entry : entries)
            out.write(entry);
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException
    {
        // Creates the file or replaces its whole contents.
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
    }

    /**
     * A DataOutputStream, so multi-byte values are big-endian, writing into a
     * ByteArrayOutputStream that toByteArray reads back through the inherited out field.
     */
    static class Bytes extends DataOutputStream
    {
        Bytes()
        {
            super(new ByteArrayOutputStream());
        }

        byte[] toByteArray()
        {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }
}
