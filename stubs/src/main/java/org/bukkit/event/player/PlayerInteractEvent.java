// Stand-in for the Bukkit API's event of a player clicking a block, or the air (no block).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, this one cannot be cancelled.
 */
public class PlayerInteractEvent extends PlayerEvent {
	
	private final Block clickedBlock;
	
	public PlayerInteractEvent(Player player, Block clickedBlock){
		super(player);
		this.clickedBlock = clickedBlock;
	}
	
	public Block getClickedBlock(){
		return clickedBlock;
	}
}
