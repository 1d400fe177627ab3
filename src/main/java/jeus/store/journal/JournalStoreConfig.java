/*
 * Holds the settings of a journal store as named properties under the "jeus.store.journal."
 * prefix, and each getter supplies its own default when a property is unset. Size settings are
 * kept as strings with an optional K, M or G suffix and turned into byte counts by parseSize. The
 * base directory is simply the config's name. isSyncForcefully is the one derived setting: it
 * combines the log file mode, the operating system name and an explicit property.
 */
package jeus.store.journal;

import java.util.Locale;

import jeus.store.StoreConfig;

public class JournalStoreConfig extends StoreConfig {
    /**
     * Every key below is built from this prefix except MAX_RING_BUFFER_SIZE, and accept tests
     * property names against it.
     */
    public static final String PROPERTY_PREFIX_JOURNAL = "jeus.store.journal.";
    public static final String CONTROL_FILE_NAME = PROPERTY_PREFIX_JOURNAL + "control-file-name";
    public static final String INDEX_FILE_NAME = PROPERTY_PREFIX_JOURNAL + "index-file-name";
    public static final String INITIAL_LOG_FILE_COUNT
            = PROPERTY_PREFIX_JOURNAL + "initial-log-file-count";
    public static final String MAX_LOG_FILE_COUNT
            = PROPERTY_PREFIX_JOURNAL + "max-log-file-count";
    public static final String LOG_FILE_MODE
            = PROPERTY_PREFIX_JOURNAL + "log-file-mode";
    public static final String LOG_FILE_SIZE
            = PROPERTY_PREFIX_JOURNAL + "log-file-size";
    public static final String MIN_WRITE_BUFFER_SIZE
            = PROPERTY_PREFIX_JOURNAL + "min-write-buffer-size";
    public static final String MAX_WRITE_BUFFER_SIZE
            = PROPERTY_PREFIX_JOURNAL + "max-write-buffer-size";
    /**
     * This key uses the shorter "jeus.store." prefix, so accept returns false for it.
     */
    public static final String MAX_RING_BUFFER_SIZE
            = "jeus.store.max-ring-buffer-size";
    public static final String USE_DIRECT_BUFFER
            = PROPERTY_PREFIX_JOURNAL + "use-direct-buffer";
    public static final String MERGE_WRITE_BUFFER_SIZE
            = PROPERTY_PREFIX_JOURNAL + "merge-write-buffer-size";
    public static final String CHECKSUM_ALGORITHM
            = PROPERTY_PREFIX_JOURNAL + "checksum-algorithm";
    public static final String GATHERING_BATCHED_WRITE
            = PROPERTY_PREFIX_JOURNAL + "gathering-batched-write";
    public static final String MAX_WAITING_THREAD_COUNT
            = PROPERTY_PREFIX_JOURNAL + "max-waiting-thread-count";
    public static final String SYNC_FORCEFULLY
            = PROPERTY_PREFIX_JOURNAL + "sync-forcefully";
    public static final String OVERFLOW_STRATEGY_FACTORY
            = PROPERTY_PREFIX_JOURNAL + "overflow-strategy-factory";
    public static final String JOURNAL_TASK_INTERCEPTOR_FACTORY
            = PROPERTY_PREFIX_JOURNAL + "journal-task-interceptor-factory";
    public static final String FILE_CHANNEL_FACTORY
            = PROPERTY_PREFIX_JOURNAL + "file-channel-factory";
    public static final String ACTIVE_MARK_CHECKPOINT_PERIOD
            = PROPERTY_PREFIX_JOURNAL + "active-mark-checkpoint-period";
    public static final String OVERFLOW_FACTOR
            = PROPERTY_PREFIX_JOURNAL + "overflow-factor";
    public static final String ENABLE_RECOVERY
            = PROPERTY_PREFIX_JOURNAL + "enable-recovery";
    public static final String FAST_RECOVERY
            = PROPERTY_PREFIX_JOURNAL + "fast-recovery";
    public static final String REGION_TREE_INITIAL_BUCKET_SIZE
            = PROPERTY_PREFIX_JOURNAL + "region-tree-initial-bucket-size";
    public static final String ENABLE_AUTO_ACTIVE_MARK
            = PROPERTY_PREFIX_JOURNAL + "enable-auto-active-mark";
    public static final String USE_CONCURRENT_CONTROL
            = PROPERTY_PREFIX_JOURNAL + "use-concurrent-control";
    public static final String MIN_RESPONSE_TIME
            = PROPERTY_PREFIX_JOURNAL + "min-response-time";
    public static final String MAX_RESPONSE_TIME
            = PROPERTY_PREFIX_JOURNAL + "max-response-time";

    /**
     * The name passed here is also what getBaseDir returns.
     */
    public JournalStoreConfig(String name) {
        super(name);
    }

    /**
     * Returns true only for names that begin with the journal prefix, so the ring-buffer key above
     * does not pass.
     */
    protected boolean accept(String name) {
        return name.startsWith(PROPERTY_PREFIX_JOURNAL);
    }

    /**
     * The base directory and the store name are the same value, so setBaseDir also changes what
     * getName returns.
     */
    public String getBaseDir() {
        return getName();
    }

    public void setBaseDir(String baseDir) {
        setName(baseDir);
    }

    public String getControlFileName() {
        return getProperty(CONTROL_FILE_NAME, "control.dat");
    }

    public void setControlFileName(String name) {
        setProperty(CONTROL_FILE_NAME, name);
    }

    public String getIndexFileName() {
        return getProperty(INDEX_FILE_NAME, "index.dat");
    }

    public void setIndexFileName(String name) {
        setProperty(INDEX_FILE_NAME, name);
    }

    public int getInitialLogFileCount() {
        return getIntProperty(INITIAL_LOG_FILE_COUNT, 2);
    }

    public void setInitialLogFileCount(int count) {
        setIntProperty(INITIAL_LOG_FILE_COUNT, count);
    }

    public int getMaxLogFileCount() {
        return getIntProperty(MAX_LOG_FILE_COUNT, 20);
    }

    public void setMaxLogFileCount(int count) {
        setIntProperty(MAX_LOG_FILE_COUNT, count);
    }

    public String getLogFileMode() {
        // Defaults to "rwd"; isSyncForcefully branches on this value.
        return getProperty(LOG_FILE_MODE, "rwd");
    }

    public void setLogFileMode(String mode) {
        setProperty(LOG_FILE_MODE, mode);
    }

    public int getLogFileSize() {
        // With the default "256M", parseSize returns 256 * 1048576 = 268435456.
        return parseSize(getProperty(LOG_FILE_SIZE, "256M"));
    }

    /**
     * Stores the plain decimal form, with no suffix, so parseSize multiplies it by 1 when it is
     * read back.
     */
    public void setLogFileSize(int size) {
        setProperty(LOG_FILE_SIZE, String.valueOf(size));
    }

    public void setLogFileSize(String size) {
        setProperty(LOG_FILE_SIZE, size);
    }

    public int getMaxWriteBufferSize() {
        // The default "64K" parses to 64 * 1024 = 65536.
        return parseSize(getProperty(MAX_WRITE_BUFFER_SIZE, "64K"));
    }

    public void setMaxWriteBufferSize(int size) {
        setIntProperty(MAX_WRITE_BUFFER_SIZE, size);
    }

    public int getMaxRingBufferSize() {
        // The default "4K" parses to 4096, the same as the minimum write buffer.
        return parseSize(getProperty(MAX_RING_BUFFER_SIZE, "4K"));
    }

    public void setMaxRingBufferSize(int size) {
        setIntProperty(MAX_RING_BUFFER_SIZE, size);
    }

    public int getMinWriteBufferSize() {
        return parseSize(getProperty(MIN_WRITE_BUFFER_SIZE, "4K"));
    }

    public void setMinWriteBufferSize(int size) {
        setIntProperty(MIN_WRITE_BUFFER_SIZE, size);
    }

    public boolean isUseDirectBuffer() {
        return getBooleanProperty(USE_DIRECT_BUFFER, false);
    }

    public void setUseDirectBuffer(boolean direct) {
        setBooleanProperty(USE_DIRECT_BUFFER, direct);
    }

    public int getMergeWriteBufferSize() {
        // The default "4M" parses to 4 * 1048576 = 4194304.
        return parseSize(getProperty(MERGE_WRITE_BUFFER_SIZE, "4M"));
    }

    public void setMergeWriteBufferSize(int writeBufferSize) {
        setIntProperty(MERGE_WRITE_BUFFER_SIZE, writeBufferSize);
    }

    public String getChecksumAlgorithm() {
        // No default is passed here, unlike the other getters.
        return getProperty(CHECKSUM_ALGORITHM);
    }

    public void setChecksumAlgorithm(String algorithm) {
        setProperty(CHECKSUM_ALGORITHM, algorithm);
    }

    public boolean isGatheringBatchedWrite() {
        return getBooleanProperty(GATHERING_BATCHED_WRITE, true);
    }

    public void setGatheringBatchedWrite(boolean gathering) {
        setBooleanProperty(GATHERING_BATCHED_WRITE, gathering);
    }

    public int getMaxWaitingThreadCount() {
        return getIntProperty(MAX_WAITING_THREAD_COUNT, 128);
    }

    public void setMaxWaitingThreadCount(int count) {
        setIntProperty(MAX_WAITING_THREAD_COUNT, count);
    }

    /**
     * For modes "rws" and "rwd", the result is true only when the lower-cased OS name is exactly
     * "windows" or "win9x"; otherwise the sync-forcefully property decides, and it defaults to
     * false. Any other mode, such as "rw", always yields true. For example, mode "rwd" on a Linux
     * host with the property unset gives false, while mode "rw" on the same host gives true.
     */
    public boolean isSyncForcefully() {
        String mode = getLogFileMode();
        // Lower-casing with Locale.US keeps the comparison independent of the default locale.
        String osName = System.getProperty("os.name").toLowerCase(Locale.US);

        if (mode.equals("rws") || mode.equals("rwd")) {
            if (osName.equals("windows") || osName.equals("win9x")) {
                return true;
            } else {
                return getBooleanProperty(SYNC_FORCEFULLY, false);
            }
        } else {
            return true;
        }

    }

    public void setSyncForcefully(boolean force) {
        setBooleanProperty(SYNC_FORCEFULLY, force);
    }

    public String getOverflowStrategyFactory() {
        // The default is the fully qualified class name of DefaultOverflowStrategyFactory, stored
        // as a string.
        return getProperty(OVERFLOW_STRATEGY_FACTORY,
                           DefaultOverflowStrategyFactory.class.getName());
    }

    public void setOverflowStrategyFactory(String factory) {
        setProperty(OVERFLOW_STRATEGY_FACTORY, factory);
    }

    public long getActiveMarkCheckpointPeriod() {
        // The default is 5000, as a long.
        return getLongProperty(ACTIVE_MARK_CHECKPOINT_PERIOD, 5000L);
    }

    public void setActiveMarkCheckpointPeriod(long period) {
        setLongProperty(ACTIVE_MARK_CHECKPOINT_PERIOD, period);
    }

    public boolean isFastRecovery() {
        return getBooleanProperty(FAST_RECOVERY, false);
    }

    public void setFastRecovery(boolean fast) {
        setBooleanProperty(FAST_RECOVERY, fast);
    }

    public void setEnableRecovery(boolean enable) {
        setBooleanProperty(ENABLE_RECOVERY, enable);
    }

    public boolean isEnableRecovery() {
        // Recovery is on by default, while fast recovery (above) is off by default.
        return getBooleanProperty(ENABLE_RECOVERY, true);
    }

    public void setRegionTreeInitialBucketSize(int size) {
        setIntProperty(REGION_TREE_INITIAL_BUCKET_SIZE, size);
    }

    public int getRegionTreeInitialBucketSize() {
        // The default is 10000.
        return getIntProperty(REGION_TREE_INITIAL_BUCKET_SIZE, 10000);
    }

    public boolean isEnableAutoActiveMark() {
        return getBooleanProperty(ENABLE_AUTO_ACTIVE_MARK, true);
    }

    public void setEnableAutoActiveMark(boolean enable) {
        setBooleanProperty(ENABLE_AUTO_ACTIVE_MARK, enable);
    }

    public float getOverflowFactor() {
        // The default ratio is 0.5.
        return getFloatProperty(OVERFLOW_FACTOR, 0.5f);
    }

    public void setOverflowFactor(float ratio) {
        setFloatProperty(OVERFLOW_FACTOR, ratio);
    }

    public boolean isUseConcurrentControl() {
        return getBooleanProperty(USE_CONCURRENT_CONTROL, false);
    }

    public void setUseConcurrentControl(boolean concurrent) {
        setBooleanProperty(USE_CONCURRENT_CONTROL, concurrent);
    }

    public long getMinResponseTime() {
        // The defaults are 1 here and 1000 for the maximum below, both as longs.
        return getLongProperty(MIN_RESPONSE_TIME, 1L);
    }

    public void setMinResponseTime(long timeout) {
        setLongProperty(MIN_RESPONSE_TIME, timeout);
    }

    public long getMaxResponseTime() {
        return getLongProperty(MAX_RESPONSE_TIME, 1000L);
    }

    public void setMaxResponseTime(long timeout) {
        setLongProperty(MAX_RESPONSE_TIME, timeout);
    }

    /**
     * The suffix test is case-insensitive because it runs on an upper-cased copy, so "64k" gives
     * 64 * 1024 = 65536. The digits before the suffix must parse as an int; otherwise
     * Integer.parseInt throws NumberFormatException. For example, "4KB" ends in B, so the whole
     * string goes to parseInt and fails. The multiplication is int arithmetic, so a result of 2G
     * or more wraps around instead of raising an error.
     */
    public static int parseSize(String value) {
        int m;
        String uc = value.toUpperCase();

        if (uc.endsWith("G")) {
            m = 1024 * 1024 * 1024;
        } else if (uc.endsWith("M")) {
            m = 1024 * 1024;
        } else if (uc.endsWith("K")) {
            m = 1024;
        } else {
            m = 1;
        }

        // only strip the trailing unit character when one is present
        String digit = m == 1 ? value : value.substring(0, value.length()-1);
        // For example, "3M" becomes "3" * 1048576 = 3145728.
        return Integer.parseInt(digit) * m;
    }
}
