// Stand-in for the Bukkit API's block materials: the two chests and one other block.
package org.bukkit;

public enum Material {
	CHEST, TRAPPED_CHEST, STONE
}
