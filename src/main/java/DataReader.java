/*
 * Reads big-endian values byte by byte from the window offset..offset+length of a shared array,
 * or, when made by open(), wraps an Output stream that collects written bytes. Every read advances
 * position and throws EOFException at the window end, and wider reads are built from single bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads big-endian values from a segment of a byte array in place, or, made by
 * open(), collects written bytes in output.
 */
public final class DataReader
{
    public byte[] buffer;
    public int offset;
    public int length;
    /** True when reading a segment, false for a writer. */
    public boolean direct;
    public boolean closed;
    public Output output;
    private int position;

    public static DataReader create(byte[] buffer, int offset, int length)
    {
        DataReader reader = new DataReader();
        reader.buffer = buffer;
        reader.offset = offset;
        reader.length = length;
        reader.position = offset;
        reader.direct = true;
        return reader;
    }

    public static DataReader open()
    {
        DataReader writer = new DataReader();
        writer.output = new Output();
        return writer;
    }

    public int length()
    {
        return length;
    }

    private int next() throws EOFException
    {
        // Reads past offset + length fail instead of reaching the rest of the shared buffer.
        if (position >= offset + length)
            throw new EOFException();
        return buffer[position++];
    }

    /** An unsigned byte, 0..255. */
    public int readByte() throws EOFException
    {
        return next() & 0xff;
    }

    public int readUnsignedByte() throws EOFException
    {
        return next() & 0xff;
    }

    public byte readSignedByte() throws EOFException
    {
        return (byte) next();
    }

    public boolean readBoolean() throws EOFException
    {
        return next() != 0;
    }

    public short readShort() throws EOFException
    {
        // Two unsigned bytes, high first: 0x12, 0x34 give 0x1234.
        return (short) (readByte() << 8 | readByte());
    }

    public int readUnsignedShort() throws EOFException
    {
        return readShort() & 0xffff;
    }

    public int readInt() throws EOFException
    {
        // The low half is unsigned so its sign bit cannot spread into the high half: bytes FF FF
        // 00 01 give -65535.
        return readShort() << 16 | readUnsignedShort();
    }

    public void skip(int count) throws EOFException
    {
        // The check runs before moving, so a failed skip leaves position unchanged.
        if (position + count > offset + length)
            throw new EOFException();
        position += count;
    }

    /** The bytes a writer has collected. */
    public static final class Output extends ByteArrayOutputStream
    {
        public void writeByte(int value) throws IOException
        {
            write(value);
        }

        public void writeBoolean(boolean value) throws IOException
        {
            write(value ? 1 : 0);
        }
    }
}
