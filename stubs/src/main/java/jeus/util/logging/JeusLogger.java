/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: a
 * java.util.logging Logger that also writes catalogue messages by id.
 */
package jeus.util.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.logging.message.ErrorMsgManager;

public class JeusLogger extends Logger {

	private static final Map<String, JeusLogger> loggers = new ConcurrentHashMap<>();

	protected JeusLogger(String name) {
		super(name, null);
	}

	public static JeusLogger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}

	public static JeusLogger getLogger(String name) {
		return loggers.computeIfAbsent(name, key -> {
			JeusLogger logger = new JeusLogger(key);
			// A plain Logger of the same name registered first keeps its place; this one then
			// logs through the root logger.
			if (!LogManager.getLogManager().addLogger(logger)) {
				logger.setParent(Logger.getLogger(""));
			}
			return logger;
		});
	}

	public void log(Level level, int id) {
		write(level, id, null);
	}

	public void log(Level level, int id, Object param) {
		write(level, id, null, param);
	}

	public void log(Level level, int id, Object param1, Object param2) {
		write(level, id, null, param1, param2);
	}

	public void log(Level level, int id, Object param1, Object param2, Object param3) {
		write(level, id, null, param1, param2, param3);
	}

	public void log(Level level, int id, Throwable thrown) {
		write(level, id, thrown);
	}

	public void log(Level level, int id, Object param, Throwable thrown) {
		write(level, id, thrown, param);
	}

	public void log(Level level, int id, Object param1, Object param2, Throwable thrown) {
		write(level, id, thrown, param1, param2);
	}

	public void log(Level level, int id, Object[] params) {
		write(level, id, null, params);
	}

	public void log(Level level, int id, Object[] params, Throwable thrown) {
		write(level, id, thrown, params);
	}

	/**
	 * Fills {0}..{n} of the catalogue text with the parameters, as plain text.
	 */
	private void write(Level level, int id, Throwable thrown, Object... params) {
		if (!isLoggable(level)) {
			return;
		}
		String text = ErrorMsgManager.getMessage(id);
		if (text == null) {
			text = "message " + id;
		}
		for (int i = 0; i < params.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		LogRecord record = new LogRecord(level, text);
		record.setLoggerName(getName());
		record.setThrown(thrown);
		StackWalker.getInstance().walk(frames -> frames.filter(f -> !f.getClassName().equals(JeusLogger.class.getName())).findFirst())
				.ifPresent(caller -> {
					record.setSourceClassName(caller.getClassName());
					record.setSourceMethodName(caller.getMethodName());
				});
		log(record);
	}
}
