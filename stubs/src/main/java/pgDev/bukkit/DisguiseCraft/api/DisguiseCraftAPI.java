// Stand-in for DisguiseCraft's API: records each player's disguise.
package pgDev.bukkit.DisguiseCraft.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

import pgDev.bukkit.DisguiseCraft.disguise.Disguise;

public class DisguiseCraftAPI {
	
	private final Map<Player, Disguise> disguises = new HashMap<Player, Disguise>();
	private int lastEntityID;
	
	public int newEntityID(){
		return ++lastEntityID;
	}
	
	public void disguisePlayer(Player player, Disguise disguise){
		disguises.put(player, disguise);
	}
	
	/**
	 * The stand-in takes the flag and doesn't use it.
	 */
	public void undisguisePlayer(Player player, boolean flag){
		disguises.remove(player);
	}
	
	/**
	 * Null for a player who wears no disguise.
	 */
	public Disguise getDisguise(Player player){
		return disguises.get(player);
	}
}
