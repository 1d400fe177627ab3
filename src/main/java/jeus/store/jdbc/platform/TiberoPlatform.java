/*
 * Supplies Tibero settings to the JDBC store's DatabasePlatform: the query that checks whether a
 * table exists, the column type name and java.sql.Types code for each Java class, and size limits.
 * The two maps are built by separate methods and use the same classes as keys, except that Number
 * appears only in the type-name map. The LongString column width comes from getMaxStringLength, so
 * changing that limit also widens the column.
 */
package jeus.store.jdbc.platform;

import com.tmax.tibero.jdbc.TbLob;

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

public class TiberoPlatform extends DatabasePlatform {
	@Override
	public String getCheckSQL() {
		// Takes one parameter, the table name. Querying USER_TABLES finds only tables owned by the
		// connecting user, and the equality test needs the name exactly as stored.
		return "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME=?";
	}

	@Override
	protected Map<Class, String> buildTypeNames() {
		Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();
		// Booleans are stored as a one-digit number, because the column type here is NUMBER(1).
		fieldTypeMapping.put(Boolean.class, "NUMBER(1)");
		fieldTypeMapping.put(Integer.class, "NUMBER(10)");
		fieldTypeMapping.put(Long.class, "NUMBER(19)");
		// Float and Double share a fixed scale of four decimal places, so the column does not keep
		// digits past the fourth.
		fieldTypeMapping.put(Float.class, "NUMBER(19,4)");
		fieldTypeMapping.put(Double.class, "NUMBER(19,4)");
		fieldTypeMapping.put(Short.class, "NUMBER(5)");
		fieldTypeMapping.put(Byte.class, "NUMBER(3)");
		fieldTypeMapping.put(BigInteger.class, "NUMBER(38)");
		// BigDecimal gets NUMBER(38) with no scale given, the same as BigInteger.
		fieldTypeMapping.put(BigDecimal.class, "NUMBER(38)");
		fieldTypeMapping.put(Number.class, "NUMBER(38)");
		// Evaluated while the map is built; with the 4000 returned below, the column becomes
		// VARCHAR2(4000).
		fieldTypeMapping.put(LongString.class, "VARCHAR2(" + getMaxStringLength() + ")");
		fieldTypeMapping.put(String.class, "VARCHAR2(255)");
		fieldTypeMapping.put(Character.class, "CHAR(1)");
		fieldTypeMapping.put(Byte[].class, "BLOB");
		fieldTypeMapping.put(Character[].class, "CLOB");
		fieldTypeMapping.put(byte[].class, "BLOB");
		fieldTypeMapping.put(char[].class, "CLOB");
		fieldTypeMapping.put(Blob.class, "BLOB");
		fieldTypeMapping.put(Clob.class, "CLOB");
		fieldTypeMapping.put(Date.class, "DATE");
		// Time and Timestamp also map to DATE, so all three date classes share one column type.
		fieldTypeMapping.put(Time.class, "DATE");
		fieldTypeMapping.put(Timestamp.class, "DATE");
		return fieldTypeMapping;
	}

	@Override
	protected Map<Class, Integer> buildSqlTypes() {
		Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();
		sqlTypeMapping.put(Boolean.class, Types.BOOLEAN);
		sqlTypeMapping.put(Integer.class, Types.INTEGER);
		sqlTypeMapping.put(Long.class, Types.BIGINT);
		sqlTypeMapping.put(Float.class, Types.FLOAT);
		sqlTypeMapping.put(Double.class, Types.DOUBLE);
		// Short and Byte bind as INTEGER, and BigInteger and BigDecimal bind as BIGINT, so these
		// codes do not follow the NUMBER widths above one for one.
		sqlTypeMapping.put(Short.class, Types.INTEGER);
		sqlTypeMapping.put(Byte.class, Types.INTEGER);
		sqlTypeMapping.put(BigInteger.class, Types.BIGINT);
		sqlTypeMapping.put(BigDecimal.class, Types.BIGINT);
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


	@Override
	public int getMaxStringLength() {
		return 4000;
	}

	@Override
	public int getMaxRowSize() {
		return 2000;
	}

	@Override
	public int getChunkSize(Blob blob) {
		// The chunk size comes from the Tibero driver's TbLob and does not depend on the blob
		// passed in.
		return TbLob.getMaxChunkSize();
	}
}
