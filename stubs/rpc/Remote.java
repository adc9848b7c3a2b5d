/*
 * Stand-in for the remote-call library (the library itself is not to be had); it hands the
 * transport on to java.rmi. offer binds an object, wrapped in an Invoker that calls its methods by
 * name and parameter types, under a name in an RMI registry on the port of a URL of the form
 * "rpc:socket://host:port/name"; lookup returns a Proxy of the offered interface. Arguments and
 * results travel by value, except where the interface method or parameter is marked @ByRef: there
 * an Invoker of the object travels instead, and the other side gets a Proxy of the declared type.
 */
package rpc;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import rpc.term.byref.ByRef;

public class Remote {
	
	/**
	 * The one remote interface: calls a method of the object that stands behind it.
	 */
	public interface Invoker extends java.rmi.Remote {
		Class<?> type() throws RemoteException;
		
		Object invoke(String method, Class<?>[] types, Object[] args) throws Exception;
	}
	
	private static final Map<Integer, Registry> registries = new HashMap<>();
	// Offered objects are held here, since the registry's stub alone does not keep them exported.
	private static final Map<String, Invoker> offered = new HashMap<>();
	
	@SuppressWarnings("unchecked")
	public static <T> T lookup(String url) throws NotFoundException, IOException {
		URI uri = parse(url);
		try {
			Invoker invoker = (Invoker) LocateRegistry.getRegistry(uri.getHost(), uri.getPort())
													.lookup(uri.getPath().substring(1));
			return (T) proxy(invoker, invoker.type());
		} catch (NotBoundException e) {
			throw new NotFoundException("nothing offered at " + url);
		}
	}
	
	public static synchronized void offer(String url, Object object, Class<?> type) throws IOException {
		URI uri = parse(url);
		Registry registry = registries.get(uri.getPort());
		if (registry == null) {
			registry = LocateRegistry.createRegistry(uri.getPort());
			registries.put(uri.getPort(), registry);
		}
		Target target = new Target(object, type);
		offered.put(url, target);
		registry.rebind(uri.getPath().substring(1), UnicastRemoteObject.exportObject(target, 0));
	}
	
	private static URI parse(String url) {
		URI uri = URI.create(url.substring("rpc:".length()));
		// Exported objects are then reached on the URL's host too.
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", uri.getHost());
		return uri;
	}
	
	private static Object proxy(Invoker invoker, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class)
				return m.invoke(invoker, args);
			Object result = invoker.invoke(m.getName(), m.getParameterTypes(), convert(m, args, true));
			return convert(result, m.getReturnType(), m.isAnnotationPresent(ByRef.class), false);
		});
	}
	
	/**
	 * Where byRef holds, an outgoing object is exported and an incoming Invoker becomes a Proxy.
	 */
	private static Object convert(Object value, Class<?> type, boolean byRef, boolean outgoing)
			throws RemoteException {
		if (!byRef || value == null)
			return value;
		if (outgoing)
			return UnicastRemoteObject.exportObject(new Target(value, type), 0);
		return proxy((Invoker) value, type);
	}
	
	private static Object[] convert(Method m, Object[] args, boolean outgoing) throws RemoteException {
		if (args == null)
			return null;
		Class<?>[] types = m.getParameterTypes();
		Annotation[][] annotations = m.getParameterAnnotations();
		Object[] converted = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			boolean byRef = false;
			for (Annotation a : annotations[i])
				byRef |= a instanceof ByRef;
			converted[i] = convert(args[i], types[i], byRef, outgoing);
		}
		return converted;
	}
	
	private static final class Target implements Invoker {
		private final Object object;
		private final Class<?> type;
		
		Target(Object object, Class<?> type) {
			this.object = object;
			this.type = type;
		}
		
		@Override
		public Class<?> type() {
			return type;
		}
		
		@Override
		public Object invoke(String method, Class<?>[] types, Object[] args) throws Exception {
			Method m = type.getMethod(method, types);
			try {
				Object result = m.invoke(object, convert(m, args, false));
				return convert(result, m.getReturnType(), m.isAnnotationPresent(ByRef.class), true);
			} catch (InvocationTargetException e) {
				// The remote method's own exception reaches the caller as it is.
				if (e.getCause() instanceof Exception)
					throw (Exception) e.getCause();
				throw (Error) e.getCause();
			}
		}
	}
}
