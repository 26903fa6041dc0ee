// Stand-in for the Bukkit API's plugin.
package org.bukkit.plugin;

public interface Plugin {
	
	String getName();
	
	default void onEnable(){
	}
	
	default void onDisable(){
	}
}
