/*
 * Adapts the JDBC store to PostgreSQL. It supplies the literal used for true, a table-existence
 * query over INFORMATION_SCHEMA, and mappings from Java classes to column types and java.sql.Types
 * codes that contain no large-object types. It also has a flag that turns BLOB use off.
 */
package jeus.store.jdbc.platform;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.LongString;

public class PostgreSQLPlatform extends DatabasePlatform {

    /**
     * A BOOLEAN column takes TRUE as its default, not the integer 1.
     */
    public String getTrue() {
        return "TRUE";
    }





    
    /**
     * LOWER(?) is applied because PostgreSQL folds unquoted identifiers to lower case, so a name
     * passed as "STORE" still matches a table created as STORE.
     */
    public String getCheckSQL() {
        return "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=LOWER(?)";
    }

    
    /**
     * Binary classes and Blob become BYTEA, character arrays become VARCHAR(255), and Clob becomes
     * VARCHAR(n) with n from getMaxStringLength, so no BLOB or CLOB columns are created.
     */
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();

        fieldTypeMapping.put(Boolean.class, "BOOLEAN");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        // Float maps to REAL here and binds as Types.REAL.
        fieldTypeMapping.put(Float.class, "REAL");
        fieldTypeMapping.put(Double.class, "DOUBLE");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "SMALLINT");
        fieldTypeMapping.put(BigInteger.class, "BIGINT");
        fieldTypeMapping.put(BigDecimal.class, "BIGINT");
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ')');
        fieldTypeMapping.put(String.class, "VARCHAR(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");
        fieldTypeMapping.put(Byte[].class, "BYTEA");
        fieldTypeMapping.put(Character[].class, "VARCHAR(255)");
        fieldTypeMapping.put(byte[].class, "BYTEA");
        fieldTypeMapping.put(char[].class, "VARCHAR(255)");
        fieldTypeMapping.put(Blob.class, "BYTEA");
        fieldTypeMapping.put(Clob.class, "VARCHAR(" + getMaxStringLength() + ')');
        fieldTypeMapping.put(Date.class, "DATE");
        fieldTypeMapping.put(Timestamp.class, "TIMESTAMP");
        fieldTypeMapping.put(Time.class, "TIME");

        return fieldTypeMapping;
    }

    
    /**
     * Binary classes bind as VARBINARY and Clob as VARCHAR, matching the BYTEA and VARCHAR columns
     * above; Number has no entry in either map.
     */
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();

        sqlTypeMapping.put(Boolean.class, Types.BOOLEAN);
        sqlTypeMapping.put(Integer.class, Types.INTEGER);
        sqlTypeMapping.put(Long.class, Types.BIGINT);
        sqlTypeMapping.put(Float.class, Types.REAL);
        sqlTypeMapping.put(Double.class, Types.DOUBLE);
        sqlTypeMapping.put(Short.class, Types.SMALLINT);
        sqlTypeMapping.put(Byte.class, Types.SMALLINT);
        sqlTypeMapping.put(BigInteger.class, Types.BIGINT);
        sqlTypeMapping.put(BigDecimal.class, Types.BIGINT);
        sqlTypeMapping.put(LongString.class, Types.VARCHAR);
        sqlTypeMapping.put(String.class, Types.VARCHAR);
        sqlTypeMapping.put(Character.class, Types.CHAR);
        sqlTypeMapping.put(Byte[].class, Types.VARBINARY);
        sqlTypeMapping.put(Character[].class, Types.VARCHAR);
        sqlTypeMapping.put(byte[].class, Types.VARBINARY);
        sqlTypeMapping.put(char[].class, Types.VARCHAR);
        sqlTypeMapping.put(Blob.class, Types.VARBINARY);
        sqlTypeMapping.put(Clob.class, Types.VARCHAR);
        sqlTypeMapping.put(Date.class, Types.DATE);
        sqlTypeMapping.put(Timestamp.class, Types.TIMESTAMP);
        sqlTypeMapping.put(Time.class, Types.TIME);

        return sqlTypeMapping;
    }

    
    /**
     * Width used as n in VARCHAR(n) for LongString and Clob columns.
     */
    public int getMaxStringLength() {
        return 32627;
    }






    
    /**
     * Returns false, in line with binary data being held in BYTEA rather than BLOB columns.
     */
    protected boolean isBlobEnable() {
        return false;
    }

}
