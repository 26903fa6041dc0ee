// Stand-in for the Bukkit API's entity: a type at a location, listed in its world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	
	private final EntityType type;
	private Location location;
	
	public Entity(EntityType type, Location location){
		this.type = type;
		this.location = location;
	}
	
	public EntityType getType(){
		return type;
	}
	
	public Location getLocation(){
		return location;
	}
	
	public World getWorld(){
		return location.getWorld();
	}
	
	/**
	 * No teleport event fires here, unlike Bukkit for players.
	 */
	public void teleport(Location to){
		remove();
		location = to;
		getWorld().addEntity(this);
	}
	
	public void remove(){
		getWorld().removeEntity(this);
	}
}
