// Stand-in for the DisguiseCraft plug-in: a plugin of that name, and its API.
package pgDev.bukkit.DisguiseCraft;

import org.bukkit.plugin.Plugin;

import pgDev.bukkit.DisguiseCraft.api.DisguiseCraftAPI;

public class DisguiseCraft implements Plugin {
	
	private static final DisguiseCraftAPI api = new DisguiseCraftAPI();
	
	public static DisguiseCraftAPI getAPI(){
		return api;
	}
	
	@Override
	public String getName(){
		return "DisguiseCraft";
	}
}
