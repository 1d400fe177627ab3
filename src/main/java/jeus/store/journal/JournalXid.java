/*
 * Holds the three parts of an XA transaction id and moves them to and from a journal, through
 * either a ByteBuffer or a DataOutput/DataInput stream. Both forms write the format id, then the
 * global transaction id as an int length and its bytes, then the branch qualifier the same way, so
 * serialize and deserialize must keep that order. Equality and hashing use the three values, and
 * toString prints them in hex.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * Implementation of {@link javax.transaction.xa.Xid}.
 */
class JournalXid implements Xid, JournalSerializable {
    private int fid;
    private byte[] gtid;
    private byte[] bq;

    JournalXid() {
    }

    JournalXid(Xid xid) {
        fid = xid.getFormatId();
        gtid = xid.getGlobalTransactionId();
        bq = xid.getBranchQualifier();
    }

    public int getFormatId() {
        return fid;
    }

    public byte[] getGlobalTransactionId() {
        return gtid;
    }

    public byte[] getBranchQualifier() {
        return bq;
    }

    /**
     * Three ints are written: 8 counts the format id and the gtid length, 4 the bq length. A
     * 3-byte gtid and a 2-byte bq give 8+3+4+2 = 17. Both arrays must be set, or this throws.
     */
    public int getSerialDataLength() {
        return 8 + gtid.length + 4 + bq.length;
    }

    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.putInt(fid);

        buffer.putInt(gtid.length);
        buffer.put(gtid);

        buffer.putInt(bq.length);
        buffer.put(bq);
    }

    public void serialize(DataOutput output) throws IOException,
            JournalStoreException {
        output.writeInt(fid);

        output.writeInt(gtid.length);
        output.write(gtid);

        output.writeInt(bq.length);
        output.write(bq);
    }

    /**
     * Each array is sized from the length just read and then filled, so a buffer holding fewer
     * bytes than that length makes the get fail.
     */
    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        fid = buffer.getInt();

        gtid = new byte[buffer.getInt()];
        buffer.get(gtid);

        bq = new byte[buffer.getInt()];
        buffer.get(bq);
    }

    public void deserialize(DataInput input) throws JournalStoreException,
            IOException {
        fid = input.readInt();

        gtid = new byte[input.readInt()];
        input.readFully(gtid);

        bq = new byte[input.readInt()];
        input.readFully(bq);
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Any Xid is accepted, not only JournalXid, and the byte arrays are compared by content.
        if (obj instanceof Xid) {
            Xid xid = (Xid) obj;
            return xid.getFormatId() == fid
                    && Arrays.equals(xid.getGlobalTransactionId(), gtid) &&
                    Arrays.equals(xid.getBranchQualifier(), bq);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // From the same fields as equals, so equal xids hash alike.
        return (31 * fid + Arrays.hashCode(gtid)) * 31 + Arrays.hashCode(bq);
    }

    public String toString() {
        return getXidString(this);
    }

    private static String getXidString(Xid xid) {
        if (xid == null) return "";

        String gtidString = getDump(xid.getGlobalTransactionId());
        String bqString = getDump(xid.getBranchQualifier());
        int formatId = xid.getFormatId();

        return '(' + gtidString + ": " + bqString + ": " + formatId + ')';
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so 10 gives "0A "; a newline follows
     * every 32nd byte.
     */
    private static String getDump(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();

            builder.append(str.length() == 1 ? "0" : "").append(str).append(" ");

            if (i % 32 == 31) builder.append('\n');
        }

        return builder.toString();
    }
}
