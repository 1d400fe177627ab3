/*
 * Manages one preallocated journal log file on disk: records are appended at a running offset
 * through a file channel and read back through the channel or the RandomAccessFile that owns it.
 * Each record header is stamped with the file's version on write and checked against it on read,
 * and the version is raised on every inactivation, so bytes left from an earlier use of the file
 * are not taken as live. Live records are tracked in a rid list and a byte usage count, which
 * together decide the active mark, capacity and overflow checks. Files are chained through next
 * and previous links. State is saved through the journal and index serialization methods. A file
 * must be opened before any write, read, sync or size call, and after reopening, findLastOffset
 * rebuilds the append offset.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

class LogFile implements JournalSerializable, IndexSerializable {
	private static JeusLogger logger = JeusLogger.getLogger(LogFile.class);

	static final String LOG_FILE_PREFIX = "log";
	static final String LOG_FILE_EXTENSION = ".log";
	/**
	 * Pads the id to exactly three digits with no grouping, so id 7 gives "log007.log"; a larger
	 * id keeps only its lowest three digits.
	 */
	private static final NumberFormat logFileNameFormat;
	static {
		logFileNameFormat = NumberFormat.getNumberInstance();
		logFileNameFormat.setMinimumIntegerDigits(3);
		logFileNameFormat.setMaximumIntegerDigits(3);
		logFileNameFormat.setGroupingUsed(false);
		logFileNameFormat.setParseIntegerOnly(true);
		logFileNameFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Identifies this Log File.
	 */
	private int id;
	//identifies the version on reuse.
	private long version;

	/**
	 * Is this Log active?
	 */
	private boolean active;

	/**
	 * Is this Log read only?
	 */
	private boolean readOnly;

	/**
	 * Set on activation; findLastOffset treats any record modified before this time as stale data
	 * from an earlier use.
	 */
	private long activateTime;

	/**
	 * This Log's next neighbor
	 */
	private LogFile next;

	/**
	 * This Log's previous neighbor
	 */
	private LogFile prev;

	private File file;

	private RandomAccessFile dataInOut;
	private FileChannel channel;

	/**
	 * The configured size the file is extended to on open; it is the base for the usage ratio, the
	 * capacity check and the overflow threshold.
	 */
	private long initialSize;
	/**
	 * Channel size captured at open, activate, inactivate and close; findLastOffset scans no
	 * further than this.
	 */
	private long lastSize;

	/**
	 * Offset where writing should begin
	 */
	private long offset;
	/**
	 * Bytes of live data counted from the active mark: each write adds to it and each deleted rid
	 * subtracts its length.
	 */
	private long usage;

	/**
	 * When true, every write forces the channel before offset and usage are advanced.
	 */
	private boolean force;
	/**
	 * Rids of live records in this file, in insertion order; created in open, so inactivate and
	 * the rid methods need open to have run.
	 */
	private JournalStoreRidList ridList;

	/**
	 * Minimum free space isSufficient requires before another buffer may be written here.
	 */
	private int writeBufferSize;
	/**
	 * Cached serial length, computed on first use.
	 */
	private int length;

	/**
	 * Offset past which the file counts as overflowed; for example 1048576 * 0.8 gives 838860.
	 */
	private long overflowOffset;

	/**
	 * Leaves every field at its default until deserialize fills it.
	 */
	public LogFile() {
	}

	LogFile(int id) throws JournalStoreException {
		this.id = id;
		this.active = false;
	}

	void open(JournalStoreConfig config) throws JournalStoreException {
		open(config, 0);
	}

	/**
	 * Only the file that holds the mark has its usage reduced by the mark's offset; every other
	 * file keeps its full usage.
	 */
	void open(JournalStoreConfig config, ActiveMark activeMark) throws JournalStoreException {
		if (activeMark != null && activeMark.getLogFileId() == id)
			open(config, activeMark.getOffset());
		else
			open(config, 0);
	}

	/**
	 * Usage must already hold its restored value (deserialize sets it to offset); with offset 5000
	 * and a mark at 2000 this leaves 3000 bytes between the mark and the append point.
	 */
	void open(JournalStoreConfig config, long inactiveOffset) throws JournalStoreException {
		force = config.isSyncForcefully();
		writeBufferSize = config.getMaxWriteBufferSize();
		ridList = new JournalStoreRidList();

		usage -= inactiveOffset;

		File baseDir = new File(config.getBaseDir());
		if (!baseDir.exists() && !baseDir.mkdirs())
			throw new JournalStoreException("Failed to create journal store base directory '" + config.getBaseDir()
					+ "'.");

		file = new File(baseDir, LOG_FILE_PREFIX + logFileNameFormat.format(id) + LOG_FILE_EXTENSION);

		if (logger.isLoggable(JeusMessage_JournalStore._401_LEVEL)) {
			logger.log(JeusMessage_JournalStore._401_LEVEL, JeusMessage_JournalStore._401, file.getAbsolutePath());
		}

		try {

			// The mode string from the config is passed straight to RandomAccessFile.
			dataInOut = new RandomAccessFile(file, config.getLogFileMode());
			channel = dataInOut.getChannel();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._402_LEVEL)) {
				logger.log(JeusMessage_JournalStore._402_LEVEL, JeusMessage_JournalStore._402, file.getAbsolutePath(),
						e);
			}

			throw new JournalStoreException(e);
		}

		try {
			initialSize = config.getLogFileSize();
			// The file is grown to the configured size but never shrunk, so an existing larger
			// file keeps its length and lastSize reflects that.
			if (dataInOut.length() < initialSize) {
				dataInOut.setLength(initialSize);
			}

			lastSize = getSize();
			overflowOffset = (long) (initialSize * config.getOverflowFactor());
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._403_LEVEL)) {
				logger.log(JeusMessage_JournalStore._403_LEVEL, JeusMessage_JournalStore._403, file.getAbsolutePath(),
						e);
			}

			throw new JournalStoreException(e);
		}
	}

	public void activate() throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._415_LEVEL)) {
			logger.log(JeusMessage_JournalStore._415_LEVEL, JeusMessage_JournalStore._415, file.getAbsolutePath(),
					version);
		}
		active = true;
		readOnly = false;

		// Writing restarts at the beginning of the file; older bytes further on stay until
		// overwritten, which is why findLastOffset compares times.
		offset = 0;
		usage = 0;
		lastSize = getSize();

		activateTime = System.currentTimeMillis();
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public long getActivateTime() {
		return activateTime;
	}

	public void inactivate() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Inactivating LogFile. id=" + id);

		active = false;
		readOnly = false;
		// Uses the non-throwing size lookup so inactivation cannot fail partway through.
		lastSize = getSizeWithoutException();

		// version counts the inactivations of this file.
		++version;

		offset = 0;
		usage = 0;
		ridList.clear();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public LogFile getNextInactive() {
		// Returns the next file only when it is inactive, and null otherwise.
		return (next != null && !next.isActive()) ? next : null;
	}

	public LogFile getNextActive() {
		// Returns the next file only when it is active, and null otherwise.
		return (next != null && next.isActive()) ? next : null;
	}

	public LogFile getNext() {
		return next;
	}

	public void setNext(LogFile next) {
		this.next = next;
	}

	public LogFile getPrevious() {
		return prev;
	}

	public void setPrevious(LogFile prev) {
		this.prev = prev;
	}

	public void sync() throws JournalStoreException {
		sync(false);
	}

	public void sync(boolean metaData) throws JournalStoreException {
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "Synchronizing log file '" + file.getAbsolutePath() + "'.");

		try {
			// When the channel is already closed, the force is skipped without error.
			if (channel.isOpen())
				channel.force(metaData);

		} catch (ClosedByInterruptException e) {
			//thrown when the syncing thread is interrupted; ignore it.
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._404_LEVEL)) {
				logger.log(JeusMessage_JournalStore._404_LEVEL, JeusMessage_JournalStore._404, file.getAbsolutePath(),
						e);
			}

			throw new JournalStoreException(e);
		}
	}

	public void close() throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._416_LEVEL)) {
			logger.log(JeusMessage_JournalStore._416_LEVEL, JeusMessage_JournalStore._416, file.getAbsolutePath());
		}

		// File metadata is forced as well before the handle is released.
		sync(true);
		lastSize = getSize();

		try {
			dataInOut.close();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._405_LEVEL)) {
				logger.log(JeusMessage_JournalStore._405_LEVEL, JeusMessage_JournalStore._405, file.getAbsolutePath(),
						e);
			}

			throw new JournalStoreException(e);
		}
	}

	public int write(ByteBuffer[] data, long sizeToWrite) throws JournalStoreException {
		// A single buffer goes through the simpler overload, which stamps the version and writes
		// it the same way.
		if (data.length == 1)
			return write(data[0]);

		if (logger.isLoggable(JeusMessage_JournalStore._418_LEVEL)) {
			logger.log(JeusMessage_JournalStore._418_LEVEL, JeusMessage_JournalStore._418, sizeToWrite);
		}

		// The version is stamped into the headers before any bytes leave, so every record on disk
		// carries this file's current version.
		RecordHeader.putLogFileVersion(data, version);
		try {
			int writeCount = 0;
			long written = 0;
			// The position is set on every call because reads through the channel or the
			// RandomAccessFile move the shared file position.
			channel.position(offset);
			// A gathering write may write fewer bytes than asked, so it repeats until sizeToWrite
			// bytes are out; the return value counts the write calls made, not bytes.
			while (sizeToWrite > written) {
				written += channel.write(data);
				writeCount++;
			}
			if (force)
				sync();

			// Offset and usage advance only after the bytes are written and, if required, forced.
			written(written);
			return writeCount;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._406_LEVEL)) {
				logger.log(JeusMessage_JournalStore._406_LEVEL, JeusMessage_JournalStore._406, file.getAbsolutePath(),
						offset, e);
			}

			throw new JournalStoreException(e);
		}
	}

	public int write(ByteBuffer data) throws JournalStoreException {
		// Captured before writing, since remaining drops to zero as the buffer is drained.
		int sizeToWrite = data.remaining();
		if (logger.isLoggable(JeusMessage_JournalStore._418_LEVEL)) {
			logger.log(JeusMessage_JournalStore._418_LEVEL, JeusMessage_JournalStore._418, sizeToWrite);
		}

		RecordHeader.putLogFileVersion(data, version);
		try {
			int writeCount = 0;
			long written = 0;
			channel.position(offset);
			while (sizeToWrite > written) {
				written += channel.write(data);
				writeCount++;
			}
			if (force)
				sync();

			written(written);
			return writeCount;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._406_LEVEL)) {
				logger.log(JeusMessage_JournalStore._406_LEVEL, JeusMessage_JournalStore._406, file.getAbsolutePath(),
						String.valueOf(offset), e);
			}

			throw new JournalStoreException(e);
		}
	}

	/**
	 * Usage is not changed here; the write already counted these bytes.
	 */
	public void inserted(JournalStoreRid rid) {
		ridList.addLast(rid);
	}

	public void deleted(JournalStoreRid rid) {
		// Length is subtracted only when the rid was still listed, so a repeated delete neither
		// changes usage twice nor fails; it is only logged.
		if (ridList.remove(rid)) {
			usage -= rid.getLocation().getLength();
			rid.setLocation(null);
			// A negative usage is logged but kept as it is.
			if (usage < 0 && logger.isLoggable(JeusMessage_JournalStore._407_LEVEL)) {
				logger.log(JeusMessage_JournalStore._407_LEVEL, JeusMessage_JournalStore._407, String.valueOf(id),
						String.valueOf(usage));
			}
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "rid(" + rid + ") has been already removed.");
		}
	}

	public long getUsage() {
		return usage;
	}

	public float getUsageRatio() {
		// For example, 524288 bytes used of 1048576 gives 0.5.
		return (float) usage / (float) initialSize;
	}

	private void written(long written) {
		offset += written;
		usage += written;

		if (logger.isLoggable(JeusMessage_JournalStore._417_LEVEL)) {
			logger.log(JeusMessage_JournalStore._417_LEVEL, JeusMessage_JournalStore._417, offset, usage,
					getSizeWithoutException());
		}
	}

	public RecordFetcher fetch(long position) throws JournalStoreException {
		return new DataInputRecordFetcher(this, position);
	}

	public Record readRecord(long offset) throws JournalStoreException {
		Record record = new Record();
		try {
			// Reads through the RandomAccessFile at the given offset, and the new location uses
			// the record's own serial length, so its next offset points at the following record.
			dataInOut.seek(offset);
			record.deserialize(dataInOut);
			if (record.getLogFileVersion() != version) {
				throw new InvalidLogFileVersionException("expected version is " + version + ", but "
						+ record.getLogFileVersion());
			}
			RecordLocation location = new RecordLocation(id, record.getLogFileVersion(), offset,
					record.getSerialDataLength());
			record.setLocation(location);
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._408_LEVEL)) {
				logger.log(JeusMessage_JournalStore._408_LEVEL, JeusMessage_JournalStore._408, file.getAbsolutePath(),
						String.valueOf(offset), e);
			}

			throw new JournalStoreException(e);
		}
		return record;
	}

	public Record readRecord(Record record, RecordLocation location) throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._409_LEVEL)) {
			logger.log(JeusMessage_JournalStore._409_LEVEL, JeusMessage_JournalStore._409, location);
		}

		// The buffer is sized to the stored length and filled with one channel read; a short read
		// is rejected rather than retried.
		ByteBuffer buffer = ByteBuffer.allocate(location.getLength());

		try {
			channel.position(location.getOffset());
			int read = channel.read(buffer);

			if (read != location.getLength()) {
				throw new InvalidRecordLengthException("Expected record length is " + location.getLength()
						+ ", but " + read);
			}
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._410_LEVEL)) {
				logger.log(JeusMessage_JournalStore._410_LEVEL, JeusMessage_JournalStore._410, file.getAbsolutePath(),
						location, e);
			}

			throw new JournalStoreException(e);
		}

		buffer.flip();
		try {
			// A duplicate is deserialized so the buffer's own position and limit stay untouched.
			record.deserialize(buffer.duplicate());
		} catch (JournalStoreException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._411_LEVEL)) {
				logger.log(JeusMessage_JournalStore._411_LEVEL, JeusMessage_JournalStore._411, file.getAbsolutePath(),
						location, e);
			}
			throw e;
		}

		record.setLocation(location);
		return record;
	}

	public long getOffset() {
		return offset;
	}

	public long getSize() throws JournalStoreException {
		try {
			return channel.size();
		} catch (IOException e) {
			throw new JournalStoreException(e);
		}
	}

	public long getSizeWithoutException() {
		try {
			return getSize();
		} catch (JournalStoreException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._412_LEVEL)) {
				logger.log(JeusMessage_JournalStore._412_LEVEL, JeusMessage_JournalStore._412,
						Integer.valueOf(getId()), e);
			}
			// Falls back to the configured size when the channel size cannot be read.
			return initialSize;
		}
	}

	public boolean isSufficient() {
		// For example, size 1048576, offset 1040000 and buffer size 65536 leave 8576 bytes, so
		// this returns false.
		return (initialSize - offset) >= writeBufferSize;
	}

	public boolean isOverflowed() {
		return offset > overflowOffset;
	}

	public long getVersion() {
		return version;
	}

	public ActiveMark getNextActiveMark(long emptyOffset) {
		long activeMarkOffset = ridList.getActiveMark(emptyOffset);

		// A file that takes no more writes (read-only, or unable to take another buffer) and holds
		// no live data passes the mark to the next active file. If there is none, or this is the
		// append file (the only active one not read-only, whose next active file wraps round to
		// the start), the mark sits at this file's offset.
		if ((readOnly || !isSufficient()) && getUsage() == 0) {
			// Only a read-only file passes the mark on, and the recursion keeps going through
			// consecutive read-only active files that hold no live data.
			LogFile next = readOnly ? getNextActive() : null;
			if (next == null)
				return new ActiveMark(id, offset);
			else
				return next.getNextActiveMark(emptyOffset);
		} else
			return new ActiveMark(id, activeMarkOffset);
	}

	public FileChannel getChannel() {
		return channel;
	}

	public RandomAccessFile getDataInOut() {
		return dataInOut;
	}

	// JournalSerializable Implementations
	public int getSerialDataLength() {
		if (length == 0) {
			// Counts 4+1+8+8+1+8 = 30 bytes, matching the field order both serialize methods
			// write.
			length += 4; // id
			length++; // active
			length += 8; // activateTime
			length += 8; // version
			length++; // readOnly
			length += 8; // offset
		}
		return length;
	}

	public void serialize(ByteBuffer buffer) throws JournalStoreException {
		buffer.putInt(id);
		buffer.put(active ? (byte) 1 : (byte) 0);
		buffer.putLong(activateTime);
		buffer.putLong(version);
		buffer.put(readOnly ? (byte) 1 : (byte) 0);
		buffer.putLong(offset);
	}

	public void serialize(DataOutput output) throws IOException, JournalStoreException {
		output.writeInt(id);
		output.writeByte(active ? 1 : 0);
		output.writeLong(activateTime);
		output.writeLong(version);
		output.writeByte(readOnly ? 1 : 0);
		output.writeLong(offset);
	}

	public void deserialize(ByteBuffer buffer) throws JournalStoreException {
		id = buffer.getInt();
		active = buffer.get() == 1;
		activateTime = buffer.getLong();
		version = buffer.getLong();
		readOnly = buffer.get() == 1;
		offset = buffer.getLong();
		// Every written byte is taken as live until open or deserializeFromIndex refines usage.
		usage = offset;
	}

	public void deserialize(DataInput input) throws IOException, JournalStoreException {
		id = input.readInt();
		active = input.readByte() == 1;
		activateTime = input.readLong();
		version = input.readLong();
		readOnly = input.readByte() == 1;
		offset = input.readLong();
		usage = offset;
	}

	// IndexSerializable Implementations
	public void serializeToIndex(DataOutput output) throws IOException, JournalStoreException {
		// Index layout is this file's id, the rid count, then each rid in list order.
		output.writeInt(id);
		output.writeInt(ridList.size());
		JournalStoreRid rid;
		for (Iterator<JournalStoreRid> i = getIterator(); i.hasNext();) {
			rid = i.next();
			rid.serializeToIndex(output);
		}
	}

	public void deserializeFromIndex(DataInput input) throws IOException, JournalStoreException {
		// Guards against reading an index section that belongs to another file.
		if (input.readInt() != id) {
			throw new JournalStoreException("LogFile id is not equal to index file id.");
		}

		int size = input.readInt();
		// Usage is rebuilt as the sum of the region lengths of the restored rids.
		usage = 0;

		JournalStoreRid rid;
		for (int i = 0; i < size; i++) {
			rid = new JournalStoreRid();
			rid.deserializeFromIndex(input);
			inserted(rid);
			usage += rid.getLocation().getRegion().getLength();
		}
	}

	public void resetIndex() {
		// Drops the restored rids and goes back to treating every written byte as live.
		usage = offset;
		ridList.clear();
	}

	public boolean equals(Object obj) {
		// Equality depends on the id alone, so two instances for the same file compare equal
		// whatever their state.
		return (obj instanceof LogFile) && (((LogFile) obj).getId() == id);
	}

	public String toString() {
		return "id=" + id + ", version=" + version + ", size=" + lastSize + ", offset=" + offset + ", active="
				+ active + ", read only=" + readOnly;
	}

	public long getActiveMark() {
		// Passes the append offset as the value for the rid list to use.
		return ridList.getActiveMark(offset);
	}

	public void findLastOffset(ActiveMark activeMark) throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._413_LEVEL)) {
			logger.log(JeusMessage_JournalStore._413_LEVEL, JeusMessage_JournalStore._413, new Object[] {
					file.getAbsolutePath(), String.valueOf(offset) });
		}

		// The scan starts at the restored offset and follows each record's next offset up to
		// lastSize.
		long lastOffset = offset;

		try {
			// walk records until one older than the activation time is found
			Record record;
			for (; lastOffset < lastSize; lastOffset = record.getLocation().getRegion().getNextOffset()) {
				record = readRecord(lastOffset);
				// The first record older than activation ends the live data, so the offset returns
				// to that record's start.
				if (record.getLastModifiedTime() < activateTime) {
					lastOffset = record.getLocation().getOffset();
					break;
				}
			}
		} catch (RecordException e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Exception occurred while finding offset in log file '"
						+ file.getAbsolutePath() + "'.");
			}
		} finally {
			// Applied in finally, so the offset found so far is kept even if another exception
			// escapes the scan.
			offset = lastOffset;
			if (activeMark.getLogFileId() == id)
				usage = offset - activeMark.getOffset();
			else
				usage = offset;

			if (logger.isLoggable(JeusMessage_JournalStore._414_LEVEL)) {
				logger.log(JeusMessage_JournalStore._414_LEVEL, JeusMessage_JournalStore._414, new Object[] {
						file.getAbsolutePath(), String.valueOf(offset) });
			}
		}
	}

	public Iterator<JournalStoreRid> getIterator() {
		return ridList.iterator();
	}
}
