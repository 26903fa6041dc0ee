// Stand-in for DisguiseCraft's disguise types.
package pgDev.bukkit.DisguiseCraft.disguise;

public enum DisguiseType {
	Zombie
}
