// Stand-in for the Bukkit API: registers listeners and hands each event to its handlers by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private static class Handler {
		final Listener listener;
		final Method method;
		final JavaPlugin plugin;

		Handler(Listener listener, Method method, JavaPlugin plugin) {
			this.listener = listener;
			this.method = method;
			this.plugin = plugin;
		}
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods are found here, whereas Bukkit also registers a listener's own
		// non-public handler methods.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(listener, method, plugin));
			}
		}
	}

	public void callEvent(Event event) {
		List<Handler> called = new ArrayList<Handler>();
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0] == event.getClass()) {
				called.add(handler);
			}
		}
		called.sort(Comparator.comparing(handler -> handler.method.getAnnotation(EventHandler.class).priority()));
		for (Handler handler : called) {
			try {
				// ignoreCancelled is not honoured here, whereas Bukkit skips handlers marked with
				// it once the event is cancelled.
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
						+ handler.plugin.getDescription().getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void unregister(JavaPlugin plugin) {
		handlers.removeIf(handler -> handler.plugin == plugin);
	}
}
