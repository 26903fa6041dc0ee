// Stand-in for DisguiseCraft's disguise: an entity id and the kind of mob it shows.
package pgDev.bukkit.DisguiseCraft.disguise;

public class Disguise {
	
	public final int entityID;
	public final DisguiseType type;
	
	public Disguise(int entityID, DisguiseType type){
		this.entityID = entityID;
		this.type = type;
	}
}
