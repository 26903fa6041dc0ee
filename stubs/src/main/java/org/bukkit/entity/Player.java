// Stand-in for the Bukkit API's player: health, walk speed, display name and permissions, and
// messages printed to the console as [NAME] text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	
	private final Server server;
	private final String name;
	private String displayName;
	private double health = 20.0;
	private float walkSpeed = 0.2f;
	private Player killer;
	private boolean op;
	
	public Player(Server server, String name, Location location){
		super(EntityType.PLAYER, location);
		this.server = server;
		this.name = name;
		this.displayName = name;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Made from the name, as an offline server does, so a player who comes back keeps it.
	 */
	public UUID getUniqueId(){
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}
	
	public double getHealth(){
		return health;
	}
	
	public void damage(double amount){
		health = Math.max(0.0, health - amount);
	}
	
	public float getWalkSpeed(){
		return walkSpeed;
	}
	
	public void setWalkSpeed(float walkSpeed){
		this.walkSpeed = walkSpeed;
	}
	
	public Player getKiller(){
		return killer;
	}
	
	public void setKiller(Player killer){
		this.killer = killer;
	}
	
	public void setOp(boolean op){
		this.op = op;
	}
	
	@Override
	public boolean hasPermission(String permission){
		// Every permission follows op here; in Bukkit a permission's default can grant it to
		// non-ops or withhold it from ops.
		return op;
	}
	
	@Override
	public void sendMessage(String message){
		System.out.println("[" + name + "] " + message);
	}
	
	@Override
	public Server getServer(){
		return server;
	}
}
