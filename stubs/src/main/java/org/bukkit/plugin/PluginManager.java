// Stand-in for the Bukkit API's plugin manager: the enabled plugins, and the listeners' event
// handlers, which are called for each event of their parameter's type.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;

public class PluginManager {
	
	private record Handler(Plugin plugin, Listener listener, Method method){
	}
	
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	
	/**
	 * Null when no enabled plugin has that name.
	 */
	public Plugin getPlugin(String name){
		for (Plugin plugin : plugins){
			if (plugin.getName().equals(name)){
				return plugin;
			}
		}
		return null;
	}
	
	public void enablePlugin(Plugin plugin){
		plugins.add(plugin);
		plugin.onEnable();
		callEvent(new PluginEnableEvent(plugin));
	}
	
	public void disablePlugin(Plugin plugin){
		if (plugins.remove(plugin)){
			plugin.onDisable();
			handlers.removeIf(handler -> handler.plugin() == plugin);
		}
	}
	
	public void registerEvents(Listener listener, Plugin plugin){
		for (Method method : listener.getClass().getMethods()){
			if (method.isAnnotationPresent(EventHandler.class)){
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}
	
	/**
	 * A handler that fails is logged, and the others still run, as on a server.
	 */
	public void callEvent(Event event){
		for (Handler handler : new ArrayList<Handler>(handlers)){
			// Priority and ignoreCancelled are ignored, so handlers run in registration order,
			// unlike Bukkit.
			if (handler.method().getParameterTypes()[0].isInstance(event)){
				try{
					handler.method().invoke(handler.listener(), event);
				}catch (ReflectiveOperationException e){
					Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
				}
			}
		}
	}
}
