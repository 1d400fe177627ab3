/*
 * Chooses a DatabasePlatform subclass, either by vendor name or by matching a connection's product
 * name. At class load, the index properties file under the services path is read into a map from
 * lowercased regular expression to vendor name. If that file cannot be read, the map stays empty
 * and every lookup by connection fails. Both lookups create a fresh instance through
 * FactoryFinder.newInstance and wrap any failure in JDBCStoreException.
 */
package jeus.store.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import jeus.store.util.FactoryFinder;

public class DatabasePlatformFactory {

    /**
     * Both settings come from system properties, read once when the class loads.
     */
    private static final String SERVICES_PATH = System.getProperty("jeus.store.jdbc.services-path", "META-INF/services/jeus/store/database/");
    private static final String INDEX_NAME = System.getProperty("jeus.store.jdbc.index-name", "index.properties");
    private static final FactoryFinder finder = new FactoryFinder(SERVICES_PATH);

    private static final HashMap<String, String> index = new HashMap<>();

    static {
        try {
            Properties props = finder.doFindFactoryProperies(INDEX_NAME);
            Enumeration enumName = props.propertyNames();
            while (enumName.hasMoreElements()) {
                final String vendor = (String) enumName.nextElement();
                final String pattern = props.getProperty(vendor);
                index.put(pattern.toLowerCase(), vendor);
            }
        } catch (IOException ignored) {
        }
    }

    public static DatabasePlatform findPlatform(String vendorName) throws JDBCStoreException {
        try {
            return (DatabasePlatform) finder.newInstance(vendorName);
        } catch (Exception e) {
            throw new JDBCStoreException(e);
        }
    }

    public static DatabasePlatform findPlatform(Connection conn) throws JDBCStoreException {
        String product;
        try {
            product = conn.getMetaData().getDatabaseProductName().toLowerCase();
        } catch (SQLException e) {
            throw new JDBCStoreException(e);
        }

        for (String pattern : index.keySet()) {
            // String.matches must cover the whole lowercased product name. If several patterns
            // match, the first one in the HashMap's iteration order wins.
            if (product.matches(pattern)) {
                try {
                    return (DatabasePlatform) finder.newInstance(index.get(pattern));
                } catch (Exception e) {
                    throw new JDBCStoreException(e);
                }
            }
        }
        throw new JDBCStoreException("unable to find database platform for " + product);
    }

}
