// Stand-in for the Bukkit API's event of a player picking up an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerPickupItemEvent extends PlayerEvent {
	
	public PlayerPickupItemEvent(Player player){
		super(player);
	}
}
