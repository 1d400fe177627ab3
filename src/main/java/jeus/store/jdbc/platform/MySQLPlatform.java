/*
 * Supplies MySQL column type names for table creation and the matching java.sql.Types codes for
 * binding, both keyed by Java class. The check query and the long-string length are not overridden
 * here, so both come from DatabasePlatform, and getMaxStringLength sets the LongString column
 * width.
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

public class MySQLPlatform extends DatabasePlatform {

    
    /**
     * Booleans are stored as SMALLINT, and large objects as BLOB or CLOB for both boxed and
     * primitive arrays.
     */
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();

        fieldTypeMapping.put(Boolean.class, "SMALLINT");
        // HashMap keeps only the last value put for a key, so the entry below replaces this one
        // and LongString ends up as VARCHAR(n).
        fieldTypeMapping.put(LongString.class, "VARCHAR2(" + getMaxStringLength() + ')');
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "FLOAT");
        fieldTypeMapping.put(Double.class, "FLOAT");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "SMALLINT");
        fieldTypeMapping.put(BigInteger.class, "BIGINT");
        fieldTypeMapping.put(BigDecimal.class, "DECIMAL");
        // Number gets a column type but has no entry in buildSqlTypes.
        fieldTypeMapping.put(Number.class, "DECIMAL");
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ')');
        // Plain String columns are fixed at 255 characters; only LongString uses the platform
        // maximum.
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
     * Codes follow the column types above except for Double, which binds as DOUBLE while its
     * column is FLOAT; Boolean binds as SMALLINT to match its column.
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

}
