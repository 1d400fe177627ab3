/*
 * Describes a database for the JDBC store. init reads product, driver, batch-support and row-size
 * facts from a connection's metadata. The other methods supply SQL fragments,
 * Java-class-to-column-type mappings and binary column readers. The type maps are built lazily on
 * first lookup through overridable build methods, so a subclass changes a mapping by overriding
 * buildTypeNames or buildSqlTypes, or a hook they call such as getMaxStringLength. The binary
 * readers pick Blob access or plain streams through isBlobEnable. Call init before the metadata
 * getters or supportsBatchUpdates, which otherwise return null, zero or false.
 */
package jeus.store.jdbc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jeus.store.util.HeapByteBufferOutputStream;
import jeus.util.logging.JeusLogger;

public class DatabasePlatform {
    protected static JeusLogger logger = JeusLogger.getLogger(DatabasePlatform.class);

    protected int driverMajorVersion, driverMinorVersion, maxRowSize;
    protected String driverVersion, driverName;
    protected String databaseProductVersion, databaseProductName;

    /**
     * Filled on the first getTypeName call and reused afterwards; null until then.
     */
    private Map<Class, String> typeNames;    // cache field java class - database type name mapping
    /**
     * Filled on the first getSqlType call and reused afterwards; null until then.
     */
    private Map<Class, Integer> sqlTypes;    // cache field java class - JDBC type mapping
    private boolean supportsBatchUpdates;

    /**
     * Protected, so only subclasses and this package can construct it directly.
     */
    protected DatabasePlatform() {
    }

    public void init(ConnectionSource source) throws Exception {
        // The connection is opened with false and closed with false in the finally block, so it
        // goes back to the source even when reading the metadata throws.
        Connection conn = source.getConnection(false);
        try {
            init(conn);
        } finally {
            source.closeConnection(conn, false);
        }
    }

    public void init(Connection conn) throws Exception {
        DatabaseMetaData metaData = conn.getMetaData();
        this.databaseProductName = metaData.getDatabaseProductName();
        this.databaseProductVersion = metaData.getDatabaseProductVersion();
        this.driverName = metaData.getDriverName();
        this.driverVersion = metaData.getDriverVersion();
        this.driverMajorVersion = metaData.getDriverMajorVersion();
        this.driverMinorVersion = metaData.getDriverMinorVersion();
        this.supportsBatchUpdates = metaData.supportsBatchUpdates();
        this.maxRowSize = metaData.getMaxRowSize();
        // JDBC reports 0 when the row size has no limit or is unknown. Storing Integer.MAX_VALUE
        // lets callers compare sizes against getMaxRowSize without a special case.
        if (maxRowSize == 0) maxRowSize = Integer.MAX_VALUE;
    }

    public boolean supportsBatchUpdates() {
        return supportsBatchUpdates;
    }

    public boolean supportsCascadeTrigger() {
        return true;
    }

    public boolean needForceManualCommit() {
        return false;
    }

    /**
     * Get true value.
     *
     * @return String True value
     */
    public String getTrue() {
        return "1";
    }

    /**
     * Get FALSE value
     *
     * @return String False value
     */
    public String getFalse() {
        return "0";
    }

    /**
     * Build a table name for given primary table and alias.
     *
     * @param tableName      Original table name
     * @param newTableAlias  Alias for the table
     * @return String New table name
     */
    public String getTableAlias(String tableName, String newTableAlias) {
        // For example, "MSGS" and "m" give "MSGS m", the form used in a FROM clause.
        return tableName + " " + newTableAlias;
    }

    /**
     * Get tables list current database contains, returns true if given table exists.
     */
    public static boolean checkTable(Connection conn, String tableName) throws SQLException {
        DatabaseMetaData metaData = conn.getMetaData();
        // Lists every table in the connection's catalog whose schema matches the user name, then
        // compares names case-insensitively, so "msgs" finds a table stored as "MSGS".
        // try-with-resources closes the result set on every return path.
        try (ResultSet rs = metaData.getTables(conn.getCatalog(), metaData.getUserName(), null, new String[]{"TABLE"})) {
            while (rs.next()) {
                if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the check valid SQL.
     *
     * @return String
     */
    @Deprecated
    public String getCheckSQL() {
        return null;
    }

    /**
     * Returns a SQL statement that can be used to drop the given table from the database.
     */
    public String getDropSQL(String tableName) {
        return "DROP TABLE " + tableName;
    }

    public int getMaxRowSize() {
        return maxRowSize;
    }

    public String getTypeName(Class c) {
        if (c == null) {
            throw new IllegalArgumentException("Type class is null.");
        }
        // The map is built once from buildTypeNames, so a subclass override of that method takes
        // effect on first use.
        if (typeNames == null) typeNames = buildTypeNames();
        String fieldType = typeNames.get(c);
        // Classes are matched exactly, so a subclass of a mapped type or a primitive class such as
        // int.class throws here.
        if (fieldType == null) {
            throw new IllegalArgumentException("Unble to find database field type for '" + c.getName() + "'.");
        }
        return fieldType;
    }

    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<>();
        fieldTypeMapping.put(Boolean.class, "BIT");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "FLOAT");
        fieldTypeMapping.put(Double.class, "DOUBLE");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "TINYINT");
        fieldTypeMapping.put(BigInteger.class, "NUMERIC(19)");
        fieldTypeMapping.put(BigDecimal.class, "NUMERIC(19)");
        // The length comes from getMaxStringLength, 255 by default, so LongString gives
        // "VARCHAR(255)" unless a subclass raises it. Plain String stays VARCHAR(255).
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ")");
        fieldTypeMapping.put(String.class, "VARCHAR(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");
        // Boxed and primitive arrays are separate keys because lookup is by exact class, so each
        // is listed.
        fieldTypeMapping.put(Byte[].class, "BLOB");
        fieldTypeMapping.put(Character[].class, "CLOB");
        fieldTypeMapping.put(byte[].class, "BLOB");
        fieldTypeMapping.put(char[].class, "CLOB");
        fieldTypeMapping.put(Blob.class, "BLOB");
        fieldTypeMapping.put(Clob.class, "CLOB");
        fieldTypeMapping.put(Date.class, "DATE");
        fieldTypeMapping.put(Timestamp.class, "TIMESTAMP");
        fieldTypeMapping.put(Time.class, "TIME");
        return fieldTypeMapping;
    }

    public int getSqlType(Class c) {
        if (c == null) {
            throw new IllegalArgumentException("Type class is null.");
        }
        // Same lazy build as getTypeName, but through buildSqlTypes; the values are java.sql.Types
        // constants for binding parameters.
        if (sqlTypes == null) sqlTypes = buildSqlTypes();
        Integer sqlType = sqlTypes.get(c);
        if (sqlType == null) {
            throw new IllegalArgumentException("Unble to find database field type for '" + c.getName() + "'.");
        }
        return sqlType;
    }

    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<>();
        sqlTypeMapping.put(Boolean.class, Types.TINYINT);
        sqlTypeMapping.put(Integer.class, Types.INTEGER);
        sqlTypeMapping.put(Long.class, Types.BIGINT);
        sqlTypeMapping.put(Float.class, Types.FLOAT);
        sqlTypeMapping.put(Double.class, Types.DOUBLE);
        sqlTypeMapping.put(Short.class, Types.SMALLINT);
        sqlTypeMapping.put(Byte.class, Types.TINYINT);
        sqlTypeMapping.put(BigInteger.class, Types.NUMERIC);
        sqlTypeMapping.put(BigDecimal.class, Types.NUMERIC);
        sqlTypeMapping.put(LongString.class, Types.VARCHAR);
        sqlTypeMapping.put(String.class, Types.VARCHAR);
        sqlTypeMapping.put(Character.class, Types.CHAR);
        sqlTypeMapping.put(Byte[].class, Types.BLOB);
        sqlTypeMapping.put(Character[].class, Types.CLOB);
        sqlTypeMapping.put(byte[].class, Types.BLOB);
        sqlTypeMapping.put(char[].class, Types.CLOB);
        sqlTypeMapping.put(Blob.class, Types.BLOB);
        sqlTypeMapping.put(Clob.class, Types.CLOB);
        sqlTypeMapping.put(Date.class, Types.DATE);
        sqlTypeMapping.put(Timestamp.class, Types.TIMESTAMP);
        sqlTypeMapping.put(Time.class, Types.TIME);
        return sqlTypeMapping;
    }

    /**
     * Returning false makes getBinaryData and getBinaryStream read columns with
     * ResultSet.getBinaryStream instead of getBlob.
     */
    protected boolean isBlobEnable() {
        return true;
    }

    /**
     * startingSize is the initial capacity of the output buffer and also caps the size of each
     * read chunk.
     */
    public ByteBuffer getBinaryData(ResultSet rs, String columnLabel, int startingSize) throws Exception {
        if (isBlobEnable()) {
            return getBlobData(rs.getBlob(columnLabel), startingSize);
        } else {
            return getBinaryStreamData(rs.getBinaryStream(columnLabel), startingSize);
        }
    }

    public InputStream getBinaryStream(ResultSet rs, String columnLabel) throws SQLException {
        if (isBlobEnable()) {
            Blob blob = rs.getBlob(columnLabel);
            // A SQL NULL column gives a null Blob, so null is returned instead of a stream.
            return (blob == null) ? null : blob.getBinaryStream();
        } else {
            return rs.getBinaryStream(columnLabel);
        }
    }

    public ByteBuffer getBlobData(Blob blob, int startingSize) throws Exception {
        // Null in, null out, so a SQL NULL column stays distinct from an empty value.
        if (blob == null) return null;

        HeapByteBufferOutputStream bbOut = new HeapByteBufferOutputStream(startingSize);
        // Each read is at most the smaller of startingSize and getChunkSize. With startingSize
        // 10000 and the default chunk of 4096, the blob is copied 4096 bytes at a time.
        byte[] buffer = new byte[Math.min(startingSize, getChunkSize(blob))];
        int read;
        InputStream input = blob.getBinaryStream();
        // read returns -1 at the end of the stream, which ends the loop. A zero-length buffer, as
        // when startingSize is 0, returns 0 at once and yields an empty result.
        while ((read = input.read(buffer)) > 0) {
            bbOut.write(buffer, 0, read);
        }
        input.close();
        ByteBuffer data = bbOut.getByteBuffer();
        // flip moves the limit to the buffer's position and the position to zero, so the written
        // bytes are readable from the start.
        data.flip();
        return data;
    }

    public ByteBuffer getBinaryStreamData(InputStream input, int startingSize) throws Exception {
        HeapByteBufferOutputStream bbOut = new HeapByteBufferOutputStream(startingSize);
        // available() may report 0 even when data remains, so fall back to startingSize
        int available = input.available();
        // For example, available 100 with startingSize 4096 gives a 100-byte buffer, while
        // available 0 gives 4096.
        byte[] buffer = new byte[available > 0 ? Math.min(startingSize, available) : startingSize];
        int read;
        // The stream is read to its end but not closed here; the caller that passed it keeps
        // ownership.
        while ((read = input.read(buffer)) > 0) {
            bbOut.write(buffer, 0, read);
        }
        ByteBuffer data = bbOut.getByteBuffer();
        data.flip();
        return data;
    }

    public int getChunkSize(Blob blob) {
        // Default chunk size for getBlobData, which uses the smaller of this and its startingSize.
        return 4096;
    }

    public Connection getConnection(DataSource dataSource) throws SQLException {
        return dataSource.getConnection();
    }

    public String getDatabaseProductName() {
        return databaseProductName;
    }

    public String getDatabaseProductVersion() {
        return databaseProductVersion;
    }

    public int getMaxStringLength() {
        // Read only when the type-name map is first built, as the LongString column length.
        return 255;
    }

    /**
     * Does nothing in this class, as does setStatementCacheSize; a platform subclass may override
     * them.
     */
    public void setDebug(boolean enable, String level) {
    }

    public void setStatementCacheSize(Connection conn, int size) throws SQLException {
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type) {
        // Shorthand for a NOT NULL column with no default, followed by ", ".
        return addColumn(buffer, name, type, true, null);
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull) {
        return addColumn(buffer, name, type, notNull, null);
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull, String defaultValue) {
        return addColumn(buffer, name, type, notNull, defaultValue, false);
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull, String defaultValue, boolean last) {
        // If type has no mapping, getTypeName throws after the name and a space are already in the
        // buffer.
        buffer.append(name).append(" ").append(getTypeName(type));
        if (notNull) {
            buffer.append(" NOT NULL");
        }

        if (defaultValue != null) {
            buffer.append(" DEFAULT ").append(defaultValue);
        }
        // Example: addColumn(buf, "ID", Long.class, true, "0", false) appends "ID BIGINT NOT NULL
        // DEFAULT 0, ". Pass last as true for the final column so no trailing comma is left.
        if (!last) {
            buffer.append(", ");
        }
        return buffer;
    }

    @Override
    public String toString() {
        // Only product and driver fields appear, all null before init.
        return "product name =" + databaseProductName + ", database version=" + databaseProductVersion
            + ", driver name =" + driverName + ", driver version=" + driverVersion;
    }
}
