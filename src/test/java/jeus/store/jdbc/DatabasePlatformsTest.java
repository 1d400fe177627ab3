/*
 * Checks DatabasePlatformFactory lookups by vendor string and by a connection's product name, the
 * CREATE TABLE text and table check query for Oracle and Tibero, and the SQL type that BigDecimal
 * binds as on Derby and MySQL. No database runs: a connection is built from two dynamic proxies,
 * and the schema comes from CreateSchemaCommand using a default JDBCStoreConfig's column names.
 */
package jeus.store.jdbc;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;

import org.junit.Test;

import jeus.store.jdbc.command.CreateSchemaCommand;
import jeus.store.jdbc.platform.OraclePlatform;
import jeus.store.jdbc.platform.TiberoPlatform;

/**
 * Platform rules that need no server: Oracle and Tibero, which have none here, are found and give
 * their schema, and values bind as the types of their columns.
 */
public class DatabasePlatformsTest {

	/** A connection that only answers its product name. */
	private static Connection productConnection(String product) {
		// Every method except getDatabaseProductName returns null, so a lookup that called any
		// other metadata method would get null, or a NullPointerException for a primitive return.
		DatabaseMetaData metaData = (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
				new Class<?>[] { DatabaseMetaData.class },
				(proxy, method, args) -> method.getName().equals("getDatabaseProductName") ? product : null);
		// getMetaData returns the proxy above, and every other Connection method returns null.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> method.getName().equals("getMetaData") ? metaData : null);
	}

	@Test
	public void oracleAndTiberoAreFoundByVendorAndProductName() throws Exception {
		assertEquals(OraclePlatform.class, DatabasePlatformFactory.findPlatform("oracle").getClass());
		assertEquals(TiberoPlatform.class, DatabasePlatformFactory.findPlatform("tibero").getClass());
		// These two calls use the connection overload, which finds the platform from the reported
		// product name.
		assertEquals(OraclePlatform.class, DatabasePlatformFactory.findPlatform(productConnection("Oracle")).getClass());
		assertEquals(TiberoPlatform.class, DatabasePlatformFactory.findPlatform(productConnection("Tibero")).getClass());
	}

	@Test
	public void schemaUsesEachPlatformsTypes() throws Exception {
		// The store name "q" gives the table Q_RECORD with RC_ columns in the order id,
		// recoverable (defaulting to 1), connection id, data length and data, with the id as the
		// primary key.
		assertEquals("CREATE TABLE Q_RECORD( RC_ID NUMBER(19) NOT NULL, RC_RECOVERABLE NUMBER(1) DEFAULT 1, "
				+ "RC_CONID VARCHAR2(255) NOT NULL, RC_DLEN NUMBER(10) NOT NULL, RC_DATA BLOB, "
				+ "CONSTRAINT PK_Q_RECORD PRIMARY KEY (RC_ID))", schema("oracle"));
		// Tibero gets exactly Oracle's schema text, although its check query differs below.
		assertEquals(schema("oracle"), schema("tibero"));
		assertEquals("SELECT TNAME FROM TAB WHERE TNAME=?", DatabasePlatformFactory.findPlatform("oracle").getCheckSQL());
		assertEquals("SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME=?",
				DatabasePlatformFactory.findPlatform("tibero").getCheckSQL());
	}

	@Test
	public void decimalsBindAsTheirColumnType() throws Exception {
		// BigDecimal binds as DECIMAL on Derby and MySQL alike.
		assertEquals(Types.DECIMAL, DatabasePlatformFactory.findPlatform("derby").getSqlType(BigDecimal.class));
		assertEquals(Types.DECIMAL, DatabasePlatformFactory.findPlatform("mysql").getSqlType(BigDecimal.class));
	}

	private static String schema(String vendor) throws JDBCStoreException {
		JDBCStoreConfig config = new JDBCStoreConfig("q");
		// Builds the schema text from the config's default table and column names, with no
		// database involved.
		return CreateSchemaCommand.getSchemaSQL(DatabasePlatformFactory.findPlatform(vendor), config.getTableName(),
				config.getIdField(), config.getRecoverableField(), config.getConnectionIdField(),
				config.getDataLengthField(), config.getDataField(), false);
	}
}
