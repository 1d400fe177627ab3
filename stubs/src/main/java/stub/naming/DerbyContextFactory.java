/*
 * Plain stand-in for the host's naming service, which DataSourceConnectionSource looks its
 * DataSource up in. Named by java.naming.factory.initial, it serves for each name an embedded
 * Derby data source whose database is <java.naming.provider.url>/<name>, created on first use.
 * Every other naming operation is refused.
 */
package stub.naming;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import jeus.store.jdbc.platform.DerbyPlatform;

public class DerbyContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		String dir = (String) environment.get(Context.PROVIDER_URL);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "lookup":
						return DerbyPlatform.getEmbeddedDataSource(new File(dir, String.valueOf(args[0])).getPath());
					case "close":
						return null;
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
