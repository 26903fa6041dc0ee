// Stand-in for the Bukkit API's event of one entity targeting another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityTargetLivingEntityEvent extends EntityEvent {
	
	private final Entity target;
	
	public EntityTargetLivingEntityEvent(Entity entity, Entity target){
		super(entity);
		this.target = target;
	}
	
	public Entity getTarget(){
		return target;
	}
}
