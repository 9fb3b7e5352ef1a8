// Stand-in for the application server that hosts the transaction server's EJB (a host, not a library): a JNDI initial
// context factory whose context serves the JTS home bean under the name BEAN. Name it in IS.ini's JndiContextFactory
// (or CImageServer.ISJndiContextFactory) and BEAN in LookupBean.
package appserver;

import com.newgen.omni.jts.txn.NGOClientServiceHandlerHome;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Its contexts answer lookup(BEAN) with the JTS home bean and any other name with NameNotFoundException; they also
 * give back their environment and close. Every other Context operation is not supported.
 */
public class AppServerContextFactory implements InitialContextFactory
{
	public static final String BEAN = "ClientServiceHandler";

	private static final NGOClientServiceHandlerHome HOME = new NGOClientServiceHandlerHome()
	{
	};

	public Context getInitialContext(Hashtable<?, ?> environment)
	{
		Hashtable<Object, Object> env = new Hashtable<Object, Object>(environment);
		return (Context)Proxy.newProxyInstance(AppServerContextFactory.class.getClassLoader(), new Class<?>[]{Context.class},
			(proxy, method, args) ->
			{
				switch (method.getName())
				{
					case "lookup":
						if (BEAN.equals(String.valueOf(args[0])))
						{
							return HOME;
						}
						throw new NameNotFoundException(args[0] + " is not bound");
					case "getEnvironment":
						return env;
					case "close":
						return null;
					case "toString":
						return "AppServerContext" + env;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						throw new OperationNotSupportedException(method.getName());
				}
			});
	}
}
