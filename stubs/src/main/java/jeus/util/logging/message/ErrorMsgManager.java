/*
 * Stand-in for the maker's utility library (jeus.util), which is not served: registers the
 * messages of a catalogue class for JeusLogger.
 */
package jeus.util.logging.message;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ErrorMsgManager {

	private static final AtomicInteger nextId = new AtomicInteger();

	private static final Map<Integer, String> messages = new ConcurrentHashMap<>();

	private ErrorMsgManager() {
	}

	/**
	 * Gives each non-final static int field _N of the catalogue an id unique across all
	 * catalogues, and registers the text of its _N_MSG field under that id.
	 */
	public static void init(Class<?> catalogue) {
		for (Field field : catalogue.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() != int.class || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
					|| !field.getName().matches("_\\d+")) {
				continue;
			}
			try {
				int id = nextId.incrementAndGet();
				field.setInt(null, id);
				messages.put(id, (String) catalogue.getField(field.getName() + "_MSG").get(null));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Invalid message catalogue " + catalogue.getName(), e);
			}
		}
	}

	/**
	 * The registered text of a message id, or null for an unknown id.
	 */
	public static String getMessage(int id) {
		return messages.get(id);
	}
}
