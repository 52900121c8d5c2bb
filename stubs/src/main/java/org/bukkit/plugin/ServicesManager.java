// Stand-in for the Bukkit API: where plug-ins find services such as Vault's economy and permissions.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	public <T> void register(Class<T> service, T provider) {
		services.put(service, provider);
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return services.containsKey(service) ? new RegisteredServiceProvider<T>(service.cast(services.get(service))) : null;
	}
}
