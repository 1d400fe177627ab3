/*
 * Pairs a connection's string id with the Java-serialized bytes of that string, which are built
 * once when the id is created. The journal form is a 4-byte length followed by those bytes,
 * written to a ByteBuffer or a DataOutput. Deserializing reads the length and the bytes, then
 * restores the string from them. Equality, hashing and ordering all depend only on the string.
 */
package jeus.store.journal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import jeus.store.StoreConnectionId;
import jeus.store.StoreConnectionIdException;

class JournalStoreConnectionId implements StoreConnectionId, JournalSerializable,
    Comparable {
    private String id;
    private byte[] serializedData;

    /**
     * Leaves both fields null until a deserialize call fills them; until then, toString returns
     * null and hashCode, equals and compareTo throw NullPointerException.
     */
    JournalStoreConnectionId() {
    }

    JournalStoreConnectionId(String id) throws StoreConnectionIdException {
        this.id = id;

        // An IOException from object serialization is rethrown as StoreConnectionIdException.
        ByteArrayOutputStream bbOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objOut = new ObjectOutputStream(bbOut);
            objOut.writeObject(id);
            objOut.flush();

            serializedData = bbOut.toByteArray();
        } catch (IOException e) {
            throw new StoreConnectionIdException(e);
        }
    }

    public int getSerialDataLength() {
        // The int length prefix takes 4 bytes (32 / 8), so a 20-byte serialized form gives 24.
        return Integer.SIZE / Byte.SIZE + serializedData.length;
    }

    /**
     * The buffer needs at least getSerialDataLength bytes remaining, or ByteBuffer throws
     * BufferOverflowException.
     */
    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.putInt(serializedData.length);
        buffer.put(serializedData);
    }

    public void serialize(DataOutput output) throws IOException,
        JournalStoreException {
        output.writeInt(serializedData.length);
        output.write(serializedData);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        // Reads the length prefix written by serialize and then exactly that many bytes.
        int length = buffer.getInt();

        serializedData = new byte[length];
        buffer.get(serializedData);

        try {
            deserializeId();
        } catch (IOException e) {
            throw new JournalStoreException(e);
        }
    }

    public void deserialize(DataInput input) throws JournalStoreException,
        IOException {
        int length = input.readInt();

        serializedData = new byte[length];
        input.readFully(serializedData);

        deserializeId();
    }

    /**
     * The object read back must be a String, or the cast throws ClassCastException. A
     * ClassNotFoundException is wrapped in a JournalStoreException.
     */
    private void deserializeId() throws JournalStoreException, IOException {
        ByteArrayInputStream bbInput = new ByteArrayInputStream(serializedData);
        try {
            ObjectInputStream objInput = new ObjectInputStream(bbInput);
            id = (String)objInput.readObject();
        } catch (ClassNotFoundException e) {
            throw new JournalStoreException(e);
        }
    }

    public String toString() {
        return id;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object obj) {
        return (obj instanceof JournalStoreConnectionId) &&
            ((JournalStoreConnectionId)obj).id.equals(id);
    }

    /**
     * The argument must be a JournalStoreConnectionId, or the cast throws ClassCastException; the
     * order is the String order of the ids.
     */
    public int compareTo(Object o) {
        return id.compareTo(((JournalStoreConnectionId)o).id);
    }
}
