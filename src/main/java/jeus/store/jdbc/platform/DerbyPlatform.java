/*
 * Describes embedded Derby to the JDBC store: the query that checks whether a table exists, how
 * Java classes map to column type names for DDL and to java.sql.Types codes for binding, and the
 * VARCHAR width for long strings. Static helpers open an embedded database in a directory as a
 * pooled or XA data source, creating it when needed, and shut it down again.
 */
package jeus.store.jdbc.platform;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.LongString;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.jdbc.EmbeddedXADataSource;

public class DerbyPlatform extends DatabasePlatform {

    
    /**
     * The table name is bound to the placeholder and compared exactly, so it must be in the case
     * Derby stored it, which is upper case for unquoted identifiers.
     */
    public String getCheckSQL() {
        return "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME=?";
    }

    public static DataSource getEmbeddedDataSource(String dbDir) {
        EmbeddedConnectionPoolDataSource dataSource = new EmbeddedConnectionPoolDataSource();
        dataSource.setDatabaseName(dbDir);
        // "create" makes Derby create the database in dbDir on the first connection if it does not
        // exist yet.
        dataSource.setCreateDatabase("create");
        return dataSource;
    }

    public static DataSource getEmbeddedXADataSource(String dbDir){
        EmbeddedXADataSource dataSource = new EmbeddedXADataSource();
        dataSource.setDatabaseName(dbDir);
        dataSource.setCreateDatabase("create");
        return dataSource;
    }

    public static void shutdownEmbeddedDataSource(DataSource dataSource) {
        if (dataSource instanceof EmbeddedDataSource) {
            ((EmbeddedDataSource)dataSource).setShutdownDatabase("shutdown");
            try {
                dataSource.getConnection();
            } catch (SQLException ignore) {}
        }
    }

    
    /**
     * Column type names used when creating tables. Boolean has no native type here and is stored
     * as SMALLINT, and LongString takes its width from getMaxStringLength.
     */
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();

        fieldTypeMapping.put(Boolean.class, "SMALLINT");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "FLOAT");
        fieldTypeMapping.put(Double.class, "FLOAT");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "SMALLINT");
        fieldTypeMapping.put(BigInteger.class, "BIGINT");
        fieldTypeMapping.put(BigDecimal.class, "DECIMAL");
        fieldTypeMapping.put(Number.class, "DECIMAL");
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ')');
        fieldTypeMapping.put(String.class, "VARCHAR(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");
        fieldTypeMapping.put(Byte[].class, "BLOB");
        fieldTypeMapping.put(Character[].class, "CLOB");
        fieldTypeMapping.put(byte[].class, "BLOB");
        fieldTypeMapping.put(char[].class, "CLOB");
        fieldTypeMapping.put(Blob.class, "BLOB");
        fieldTypeMapping.put(Clob.class, "CLOB");
        fieldTypeMapping.put(Date.class, "DATE");
        fieldTypeMapping.put(Time.class, "TIME");
        fieldTypeMapping.put(Timestamp.class, "TIMESTAMP");

        return fieldTypeMapping;
    }

    
    /**
     * JDBC type codes for the same classes. Double declares a FLOAT column but binds as DOUBLE.
     * Number has a column type but no entry here, so looking it up in this map returns null.
     */
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();

        sqlTypeMapping.put(Boolean.class, Types.SMALLINT);
        sqlTypeMapping.put(Integer.class, Types.INTEGER);
        sqlTypeMapping.put(Long.class, Types.BIGINT);
        sqlTypeMapping.put(Float.class, Types.FLOAT);
        sqlTypeMapping.put(Double.class, Types.DOUBLE);
        sqlTypeMapping.put(Short.class, Types.SMALLINT);
        sqlTypeMapping.put(Byte.class, Types.SMALLINT);
        sqlTypeMapping.put(BigInteger.class, Types.BIGINT);
        sqlTypeMapping.put(BigDecimal.class, Types.DECIMAL);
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
     * Width used as n in VARCHAR(n) for LongString columns.
     */
    public int getMaxStringLength() {
        return 32627;
    }

}
