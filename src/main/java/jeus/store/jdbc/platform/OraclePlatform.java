/*
 * Adapts the JDBC store to Oracle with a table-existence query against TAB and NUMBER-based column
 * types, where every numeric class binds as NUMERIC and every date and time class uses DATE. It
 * also calls into the Oracle driver to read a BLOB's chunk size, to switch driver tracing and its
 * java.util.logging loggers on or off depending on the driver's major version, and to size a
 * connection's statement cache.
 */
package jeus.store.jdbc.platform;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.LongString;

import oracle.jdbc.driver.OracleLog;
import oracle.sql.BLOB;

public class OraclePlatform extends DatabasePlatform {

    
    /**
     * The table name is bound to the placeholder and compared exactly against the names listed in
     * TAB.
     */
    public String getCheckSQL() {
        return "SELECT TNAME FROM TAB WHERE TNAME=?";
    }

    
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();

        // Precision sets how many digits each column holds: NUMBER(10) for Integer, NUMBER(19) for
        // Long, and NUMBER(19,4) with four decimal places for Float and Double.
        fieldTypeMapping.put(Boolean.class, "NUMBER(1)");
        fieldTypeMapping.put(Integer.class, "NUMBER(10)");
        fieldTypeMapping.put(Long.class, "NUMBER(19)");
        fieldTypeMapping.put(Float.class, "NUMBER(19,4)");
        fieldTypeMapping.put(Double.class, "NUMBER(19,4)");
        fieldTypeMapping.put(Short.class, "NUMBER(5)");
        fieldTypeMapping.put(Byte.class, "NUMBER(3)");
        fieldTypeMapping.put(BigInteger.class, "NUMBER(38)");
        fieldTypeMapping.put(BigDecimal.class, "NUMBER(38)");
        fieldTypeMapping.put(Number.class, "NUMBER(38)");
        fieldTypeMapping.put(LongString.class, "VARCHAR2(" + getMaxStringLength() + ')');
        fieldTypeMapping.put(String.class, "VARCHAR2(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");
        fieldTypeMapping.put(Byte[].class, "BLOB");
        fieldTypeMapping.put(Character[].class, "CLOB");
        fieldTypeMapping.put(byte[].class, "BLOB");
        fieldTypeMapping.put(char[].class, "CLOB");
        fieldTypeMapping.put(Blob.class, "BLOB");
        fieldTypeMapping.put(Clob.class, "CLOB");
        fieldTypeMapping.put(Date.class, "DATE");
        // Time and Timestamp both use a DATE column, matched by Types.DATE in buildSqlTypes.
        fieldTypeMapping.put(Time.class, "DATE");
        fieldTypeMapping.put(Timestamp.class, "DATE");

        return fieldTypeMapping;
    }

    
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();

        sqlTypeMapping.put(Boolean.class, Types.NUMERIC);
        sqlTypeMapping.put(Integer.class, Types.NUMERIC);
        sqlTypeMapping.put(Long.class, Types.NUMERIC);
        sqlTypeMapping.put(Float.class, Types.NUMERIC);
        sqlTypeMapping.put(Double.class, Types.NUMERIC);
        sqlTypeMapping.put(Short.class, Types.NUMERIC);
        sqlTypeMapping.put(Byte.class, Types.NUMERIC);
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
        sqlTypeMapping.put(Timestamp.class, Types.DATE);
        sqlTypeMapping.put(Time.class, Types.DATE);

        return sqlTypeMapping;
    }

    
    /**
     * Width used as n in VARCHAR2(n) for LongString columns.
     */
    public int getMaxStringLength() {
        return 4000;
    }

    
    /**
     * Asks the driver's BLOB for its chunk size and falls back to the DatabasePlatform value when
     * the driver throws SQLException. The argument must be an oracle.sql.BLOB for the cast to
     * succeed.
     */
    public int getChunkSize(Blob blob) {
        try {
            return ((BLOB)blob).getChunkSize();
        } catch (SQLException e) {
            return super.getChunkSize(blob);
        }
    }

    
    public void setDebug(boolean enable, String level) {
        try {
            // Major versions 7 to 9 only switch OracleLog tracing; other versions also set the
            // java.util.logging level of the driver loggers.
            switch (driverMajorVersion) {
                case 7:
                case 8:
                case 9 : {
                    if (enable) {
                        oracle.jdbc.driver.OracleLog.setTrace(true);
                    } else {
                        oracle.jdbc.driver.OracleLog.setTrace(false);
                    }
                    break;
                }
                default: {
                    if (enable) {
                        // With no level given, enabling logs at FINEST. Otherwise the text is
                        // parsed, so "FINE" gives Level.FINE, while an unknown name makes
                        // Level.parse throw, and the catch below logs that.
                        if (level == null) {
                            setLogLevel(java.util.logging.Level.FINEST);
                        } else {
                            setLogLevel(java.util.logging.Level.parse(level));
                        }
                        OracleLog.setTrace(true);
                    } else {
                        // Disabling lowers the driver loggers to SEVERE rather than turning them
                        // off, so severe messages still appear.
                        setLogLevel(java.util.logging.Level.SEVERE);
                        OracleLog.setTrace(false);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, whether from parsing the level or from the driver calls, is logged
            // only at FINE and is never rethrown.
            if(logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "failed to set debug.", e);
            }
        }
    }

    /**
     * Sets the same level on twelve driver logger names. Setting each one explicitly overrides any
     * level a child logger already had, which a level on the parent alone would not.
     */
    private void setLogLevel(java.util.logging.Level level) {
        java.util.logging.Logger.getLogger("oracle.jdbc").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.driver").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.pool").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.conversion").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.adt").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.thin").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.datum").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.kprb").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.xa").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.sqlj").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.oci").setLevel(level);
        java.util.logging.Logger.getLogger("oracle.jdbc.jpub").setLevel(level);
    }

    /**
     * The connection must be an oracle.jdbc.driver.OracleConnection, or the cast throws
     * ClassCastException.
     */
    public void setStatementCacheSize(Connection conn, int size) throws SQLException {
        ((oracle.jdbc.driver.OracleConnection)conn).setStatementCacheSize(size);
    }

}
