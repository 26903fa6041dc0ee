// Stand-in for the Bukkit API's entity types.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE
}
