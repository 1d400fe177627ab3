package jeus.store.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Finds classes named by resources under one path: the resource path + key holds the name of
 * the class to make for that key.
 */
public class FactoryFinder {
	private final String path;

	public FactoryFinder(String path) {
		this.path = path;
	}

	/**
	 * Loads the resource path + name as properties.
	 */
	public Properties doFindFactoryProperies(String name) throws IOException {
		try (InputStream in = open(name)) {
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		}
	}

	/**
	 * Makes an instance of the class named on the first line of the resource path + key.
	 */
	public Object newInstance(String key) throws Exception {
		String className;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(key), StandardCharsets.UTF_8))) {
			className = reader.readLine();
		}
		if (className == null || className.trim().isEmpty()) {
			throw new IOException("No class name in resource " + path + key);
		}
		return Class.forName(className.trim(), true, getClassLoader()).getDeclaredConstructor().newInstance();
	}

	private InputStream open(String name) throws IOException {
		InputStream in = getClassLoader().getResourceAsStream(path + name);
		if (in == null) {
			throw new IOException("Could not find resource " + path + name);
		}
		return in;
	}

	private ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : FactoryFinder.class.getClassLoader();
	}
}
