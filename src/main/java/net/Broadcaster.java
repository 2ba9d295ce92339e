/*
 * Fans out each call made on a dynamic proxy of an interface to every registered target object.
 * The targets live in an array that is copied on write. addTarget and removeTarget swap in a new
 * array under the instance lock. The Dispatcher reads whichever array is current when a call
 * starts. getProxy creates the proxy on first use and binds it to this instance, so later target
 * changes reach the same proxy. close empties the target list.
 */
package net;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Broadcaster<T> implements Closeable {
	protected static class Dispatcher implements InvocationHandler {
		Broadcaster<?> owner;

		protected Dispatcher(Broadcaster<?> owner) {
			this.owner = owner;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Add and remove replace the array instead of changing it, so this snapshot stays
			// stable even if targets change during the dispatch.
			Object[] currentTargets = owner.targets;
			int[] state = StateHelper.getState();
			int length = currentTargets.length;
			int i = 0;
			while (i < length) {
				Object o = currentTargets[i];
				try {
					// Return values from targets are dropped and invoke returns null. A proxied
					// method with a primitive return type therefore fails when the proxy unboxes
					// that null.
					method.invoke(o, args);
					i++;
					if (state != null)
						continue;
				} catch (IllegalArgumentException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
					throw e;
				} catch (IllegalAccessException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
					throw e;
				} catch (InvocationTargetException e) {
					// A SkipException ends the dispatch without an error.
					if (!(e.getTargetException() instanceof Broadcaster.SkipException) || state == null) {
						// Any other exception from a target is unwrapped from
						// InvocationTargetException. The proxy's caller then sees the target's own
						// exception.
						logger.log(Level.WARNING, e.getTargetException().getMessage(), e.getTargetException());
						throw e.getTargetException();
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getMessage(), e);
					throw e;
				}
				break;
			}
			return null;
		}
	}
	private final Class<T> type;
	private T proxy;
	private Object[] targets = new Object[0];

	private static final Logger logger = Logger.getLogger(Broadcaster.class.getName());

	public synchronized T addTarget(T target) {
		int[] state = StateHelper.getState();
		// A target that does not implement the interface is refused with null rather than an
		// exception.
		if (target == null || !type.isAssignableFrom(target.getClass()))
			return null;
		// A target equal to one already registered is not added twice; the registered instance is
		// returned instead.
		for (int i = 0; i < targets.length; i++)
			if (targets[i] == target || targets[i].equals(target))
				return (T) targets[i];
			else if (state == null)
				break;
		// With two registered targets, the new array has length 3 and holds the new target at
		// index 2. A single assignment publishes it.
		Object[] tmpTargets = Arrays.copyOf(targets, targets.length + 1);
		tmpTargets[tmpTargets.length - 1] = target;
		targets = tmpTargets;
		return target;
	}

	public synchronized T removeTarget(T target) {
		int[] state = StateHelper.getState();
		if (target == null)
			return null;
		Object o;
		Object[] tmpTargets = Arrays.copyOf(targets, targets.length);
		for (int i = 0; i < tmpTargets.length; i++)
			if (tmpTargets[i] == target || tmpTargets[i].equals(target)) {
				o = tmpTargets[i];
				// Removing index 1 from [a,b,c] shifts it to [a,c,c], and the next line trims it
				// to [a,c].
				System.arraycopy(tmpTargets, i + 1, tmpTargets, i, tmpTargets.length - i - 1);
				targets = Arrays.copyOf(tmpTargets, tmpTargets.length - 1);
				return (T) o;
			} else if (state == null)
				break;
		return null;
	}

	public T getProxy() {
		if (proxy == null)
			proxy = (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new Dispatcher(this));
		return proxy;
	}

	@Override
	public void close() throws IOException {
		int[] state = StateHelper.getState();
		for (int i = 0;; i++) {
			if (targets.length <= i)
				break;
			targets[i] = null;
			if (state == null)
				break;
		}
		targets = new Object[0];
	}

	public Broadcaster(Class<T> type) {
		StateHelper.getState();
		this.type = type;
		// Proxy.newProxyInstance accepts only interfaces, so other types are rejected up front.
		if (!type.isInterface())
			throw new IllegalArgumentException("" + type.getName() + errorSuffix);
		if (StateHolder.get() == null)
			StateHelper.setState(new int[4]);
	}

	public static class SkipException extends Exception {
		private static final long serialVersionUID = 201401211841L;
	}

	private static final String errorSuffix;

	static {
		char[] characters = "".toCharArray();
		for (int i = 0, length = characters.length; length > i; i++) {
			char c = characters[i];
			int ii = i % 7;
			c ^= (ii != 0 ? ii != 1 ? ii != 2 ? ii != 3 ? ii != 4 ? ii != 5 ? 49 : 12 : 89 : 20 : 107 : 37 : 124);
			characters[i] = (char) (c ^ 0x77);
		}
		errorSuffix = new String(characters).intern();
	}
}
