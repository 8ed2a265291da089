/*
 * Checks DataReader in its two roles: reading a slice of a byte array with its bounds enforced,
 * and collecting written bytes that a reader then gets back unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class DataReaderTest
{
    /** A segment is read in place, big-endian, signed and unsigned, and ends at its own end. */
    @Test
    public void readsASegmentAndStopsAtItsEnd() throws Exception
    {
        byte[] bytes = {9, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0x12, 0x34, 0x56, 0x78, 1, 9, 9};
        // The segment is bytes 1 to 9, so the leading 9 and the 9 at index 10 lie outside it;
        // readByte gives 255 for 0xff, unsigned, while readSignedByte gives -1.
        DataReader reader = DataReader.create(bytes, 1, 9);
        assertEquals(255, reader.readByte());
        assertEquals(-1, reader.readSignedByte());
        assertEquals((short) 0xfe12, reader.readShort());
        assertEquals(0x34567801, reader.readInt());
        assertEquals(9, reader.readUnsignedByte());
        try
        {
            // All nine bytes are used (1+1+2+4+1), so the next read must throw EOFException rather
            // than return the byte after the segment.
            reader.readByte();
            fail("read past the segment");
        }
        catch (EOFException e)
        {
        }
        reader = DataReader.create(bytes, 1, 3);
        assertEquals(0xffff, reader.readUnsignedShort());
        reader.skip(1);
        try
        {
            // Three bytes: the short takes two and the first skip the third, so one more skip
            // passes the end.
            reader.skip(1);
            fail("skipped past the segment");
        }
        catch (EOFException e)
        {
        }
    }

    /** A writer collects what is written, as the settings record is saved and read. */
    @Test
    public void writerKeepsWhatTheSettingsReaderReads() throws Exception
    {
        DataReader writer = DataReader.open();
        assertTrue(!writer.direct && !writer.closed);
        writer.output.writeByte(1);
        writer.output.writeBoolean(true);
        byte[] record = writer.output.toByteArray();
        assertArrayEquals(new byte[] {1, 1}, record);
        DataReader reader = DataReader.create(record, 0, record.length);
        assertEquals(1, reader.readByte());
        assertTrue(reader.readBoolean());
    }
}
