/*
 * Declares the JDBC store's log messages as groups of three fields: an int id, a java.util.logging
 * Level and a text whose {0} placeholder takes the log call's argument. The static block passes
 * the class to ErrorMsgManager.init once every field initializer has run. Callers such as
 * JDBCStoreFactory test isLoggable with the _LEVEL field, then log with the id field and their
 * arguments.
 */
package jeus.store.jdbc;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;

public class JeusMessage_JDBCStore
{
	static public final String moduleName = "JDBCStore";
	
	/**
	 * The id fields are not final and get no value here, so they read 0 until something assigns
	 * them. Call sites pass the id, not the _MSG text.
	 */
	public static int _1;
	/**
	 * Levels run from SEVERE for close and rollback failures down to FINER for batch counts and
	 * the open-store list. A call site's isLoggable test on this level decides whether it builds
	 * its arguments at all.
	 */
	public static final Level _1_LEVEL = Level.INFO;
	public static final String _1_MSG = "Creating a new JDBCStore({0}).";
	
	public static int _2;
	public static final Level _2_LEVEL = Level.INFO;
	public static final String _2_MSG = "Openning JDBCStore({0}).";

	public static int _3;
	public static final Level _3_LEVEL = Level.INFO;
	public static final String _3_MSG = "Starting JDBCStore({0}).";

	public static int _4;
	public static final Level _4_LEVEL = Level.INFO;
	public static final String _4_MSG = "Closing JDBCStore({0}).";
	
	public static int _5;
	/**
	 * _5, _7 and _10 are the only SEVERE entries, and _15 is the only WARNING entry.
	 */
	public static final Level _5_LEVEL = Level.SEVERE;
	public static final String _5_MSG = "Exception occurred while closing jdbc connection.";
	
	public static int _6;
	public static final Level _6_LEVEL = Level.INFO;
	public static final String _6_MSG = "Creating a JDBCStoreConnection(id={0}).";

	public static int _7;
	public static final Level _7_LEVEL = Level.SEVERE;
	public static final String _7_MSG = "Closing connection is timeout.";

	public static int _8;
	public static final Level _8_LEVEL = Level.INFO;
	public static final String _8_MSG = "ConnectionSource : {0}.";

	public static int _9;
	public static final Level _9_LEVEL = Level.INFO;
	public static final String _9_MSG = "DatabasePlatform : {0}.";

	public static int _10;
	public static final Level _10_LEVEL = Level.SEVERE;
	public static final String _10_MSG = "Exception occurred while rolling back jdbc connection.";
	
	public static int _11;
	public static final Level _11_LEVEL = Level.INFO;
	/**
	 * _11 and _19 carry the same text at INFO and FINE respectively, as do _14 and _20, so the
	 * entry a caller picks decides at which level the message appears.
	 */
	public static final String _11_MSG = "JDBCStore({0}) is started.";
	
	public static int _12;
	public static final Level _12_LEVEL = Level.INFO;
	public static final String _12_MSG = "Recovering JDBCStore({0}).";
	
	public static int _13;
	public static final Level _13_LEVEL = Level.INFO;
	public static final String _13_MSG = "JDBCStore({0}) is recovered.";
	
	public static int _14;
	public static final Level _14_LEVEL = Level.INFO;
	public static final String _14_MSG = "JDBCStore({0}) is closed.";

	public static int _15;
	public static final Level _15_LEVEL = Level.WARNING;
	public static final String _15_MSG = "Altibase 4.x doesn't support large size BLOB over 32kb.";

	public static int _16;
	public static final Level _16_LEVEL = Level.FINER;
	public static final String _16_MSG = "Batched command count is {0}.";

	public static int _17;
	public static final Level _17_LEVEL = Level.FINE;
	public static final String _17_MSG = "JDBCStore({0}) is opened.";

	/**
	 * The factory passes storeMap.toString() as the argument, and it builds that string only when
	 * FINER is loggable.
	 */
	public static int _18;
	public static final Level _18_LEVEL = Level.FINER;
	public static final String _18_MSG = "Opened jdbc stores : {0}";

	public static int _19;
	public static final Level _19_LEVEL = Level.FINE;
	public static final String _19_MSG = "JDBCStore({0}) is started.";

	public static int _20;
	public static final Level _20_LEVEL = Level.FINE;
	public static final String _20_MSG = "JDBCStore({0}) is closed.";

	// runs after the fields above are initialized
	static
	{
		ErrorMsgManager.init(JeusMessage_JDBCStore.class);
	}
}
