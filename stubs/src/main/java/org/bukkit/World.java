// Stand-in for the Bukkit API's world: a name and the entities in it, players included.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {
	
	private final String name;
	private final List<Entity> entities = new ArrayList<Entity>();
	
	public World(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * A copy, so that callers may remove entities while they go through it.
	 */
	public List<Entity> getEntities(){
		return new ArrayList<Entity>(entities);
	}
	
	public Entity spawnEntity(Location loc, EntityType type){
		Entity entity = new Entity(type, loc);
		addEntity(entity);
		return entity;
	}
	
	public void addEntity(Entity entity){
		entities.add(entity);
	}
	
	public void removeEntity(Entity entity){
		entities.remove(entity);
	}
}
