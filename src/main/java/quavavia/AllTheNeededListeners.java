/*
 * Tracks each player's zombie-game status in two in-memory lists, infected and immune, and counts
 * everyone in neither as a survivor. Bukkit event handlers enforce that status, gated by config
 * flags and the configured world names. Status changes go through setInfected, setImmunized and
 * setSurvivor, which keep the two lists exclusive, update display name, disguise and walk speed,
 * and write the flag into plyrs.yml through Main, saving and then reloading each time. On join,
 * and when the TurtleZombies plugin enables, stored flags are read back and replayed through those
 * setters two ticks later, which rebuilds the lists after a restart.
 */
package quavavia;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.PluginEnableEvent;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.disguise.Disguise;
import pgDev.bukkit.DisguiseCraft.disguise.DisguiseType;

public class AllTheNeededListeners implements Listener {
	
	private final Main main;
	
	/**
	 * Entries are Player objects. Only the setters below add or remove them, and each adds only
	 * when the player is absent, so a player appears at most once per list.
	 */
	ArrayList<Player> infectedPlayers = new ArrayList<Player>();
	ArrayList<Player> immunePlayers = new ArrayList<Player>();
	
	public AllTheNeededListeners(Main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPluginEnable(PluginEnableEvent e){
		// PluginEnableEvent fires for every plugin, so the name check limits the refresh to the
		// one named TurtleZombies.
		if ("TurtleZombies".equalsIgnoreCase(e.getPlugin().getName())){
			refreshPlayers();
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		Player playa = e.getPlayer();
		if (!(main.getConfig().getBoolean("zombieChestInteract"))){
			// getClickedBlock returns null when the click hits air, so the catch absorbs the
			// resulting exception and leaves the event untouched.
			try{
				if (infectedPlayers.contains(playa)){
					if (e.getClickedBlock().getType().equals(Material.CHEST) || e.getClickedBlock().getType().equals(Material.TRAPPED_CHEST)){
						e.setCancelled(true);
					}
				}
			}catch(Exception ex){
				
			}
		}
	}
	
	@EventHandler
	public void onPlayerPickupItem(PlayerPickupItemEvent e){
		Player playa = e.getPlayer();
		World currentWorld = playa.getWorld();
		List<String> worldNames = main.getConfig().getStringList("worlds");
		// No config flag gates this: an infected player in any listed world can never pick items
		// up. World names are compared exactly, including case.
		for (String worldName : worldNames){
			if (worldName.equals(currentWorld.getName())){
				if (infectedPlayers.contains(playa)){
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerTeleport(PlayerTeleportEvent e){
		Player playa = e.getPlayer();
		// Uses the destination world because the player is still in the old one when the event
		// fires. The setters keep infected and immune exclusive, so at most one tag is applied. A
		// player heading outside the zombie worlds gets the plain name back.
		World currentWorld = e.getTo().getWorld();
		ArrayList<World> worlds = main.getZombieWorlds();
		if (worlds.contains(currentWorld)){
			if (isInfected(playa)){
				playa.setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + playa.getName());
			}
			if (isImmunized(playa)){
				playa.setDisplayName(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + playa.getName());
			}
			if (isSurvivor(playa)){
				playa.setDisplayName(ChatColor.DARK_AQUA + "[SURVIVOR]" + ChatColor.GOLD + playa.getName());
			}
		}else{
			playa.setDisplayName(playa.getName());
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
		if (!(main.getConfig().getBoolean("zombieHurtInfected"))){
			World playerWorld = e.getEntity().getWorld();
			ArrayList<World> worlds = main.getZombieWorlds();
			// Two separate checks run here: an infected player hitting a zombie is cancelled, and
			// so is an infected player hitting another infected player. Every other pairing goes
			// through, and each cast is guarded by a type check first.
			if (worlds.contains(playerWorld)){
				if (e.getDamager().getType().equals(EntityType.PLAYER)){
					Player killer = (Player)e.getDamager();
					if (e.getEntityType() == EntityType.ZOMBIE){
						if (isInfected(killer)){
							e.setCancelled(true);
						}
					}
				}
				if (e.getDamager().getType().equals(EntityType.PLAYER) && e.getEntityType() == EntityType.PLAYER){
					Player killer = (Player)e.getDamager();
					Player playa = (Player)e.getEntity();
					if (isInfected(playa)){
						if (isInfected(killer)){
							e.setCancelled(true);
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onEntityTargetLivingEntity(EntityTargetLivingEntityEvent e){
		if (!(main.getConfig().getBoolean("zombieHurtInfected"))){
			// Only player-to-player targeting reaches the warning, which goes to the player doing
			// the targeting when the target is infected.
			if (e.getTarget() != null && e.getTarget().getType().equals(EntityType.PLAYER)){
				Player playa = (Player)e.getTarget();
				World currentWorld = playa.getWorld();
				List<String> worldNames = main.getConfig().getStringList("worlds");
				for (String worldName : worldNames){
					if (worldName.equals(currentWorld.getName())){
						if (e.getEntityType().equals(EntityType.PLAYER)){
							Player targetingPlayer = (Player)e.getEntity();
							if (infectedPlayers.contains(playa)){
								targetingPlayer.sendMessage(ChatColor.RED + "Look out! " + playa.getName() + " is a zombie!");
							}
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onEntityCombust(EntityCombustEvent e){
		World currentWorld = e.getEntity().getWorld();
		List<String> worldNames = main.getConfig().getStringList("worlds");
		for (String worldName : worldNames){
			if (worldName.equals(currentWorld.getName())){
				// Cancels every combustion of a zombie in a listed world, whatever the cause, not
				// only daylight.
				if (!(main.getConfig().getBoolean("zombieSunburn"))){
					if (e.getEntityType().equals(EntityType.ZOMBIE)){
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e){
		if (e.getEntityType().equals(EntityType.PLAYER)){
			Player playa = e.getEntity();
			World currentWorld = playa.getWorld();
			List<String> worldNames = main.getConfig().getStringList("worlds");
			for (String worldName : worldNames){
				if (worldName.equals(currentWorld.getName())){
					// A survivor killed by an infected player turns infected. Immune players and
					// existing zombies are left alone because isSurvivor is false for them.
					if (playa.getKiller() != null) {
						Player killer = playa.getKiller();
						if (isInfected(killer)){
							if (isSurvivor(playa)){
								setInfected(playa, true);
							}
						}
					}else{
						// Without a player killer, infection rests on the death message: if
						// naturalZombieInfection is on, any message containing "zombie" in any
						// case infects a survivor.
						if (main.getConfig().getBoolean("naturalZombieInfection")){
							if (e.getDeathMessage().toLowerCase().contains("zombie")){
								if (isSurvivor(playa)){
									setInfected(playa, true);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public boolean isInfected(Player p){
		return infectedPlayers.contains(p);
	}
	
	public boolean isImmunized(Player p){
		return immunePlayers.contains(p);
	}
	
	public boolean isSurvivor(Player p){
		return !isInfected(p) && !isImmunized(p);
	}
	
	public void setInfected(Player p, boolean infected){
		// Acts only on a real change, so a call with the current state sends no message and
		// rewrites nothing.
		if (!isInfected(p) && infected == true){
			if (isImmunized(p)){
				// Clearing immunity first keeps the lists exclusive. setImmunized(p, false) sees
				// the player as not yet infected, so it does not call back into this method.
				setImmunized(p, false);
			}
			infectedPlayers.add(p);
			p.sendMessage(ChatColor.RED + "You're now infected! Kill all survivors!");
			p.setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + p.getName());
			DisguiseCraft.getAPI().disguisePlayer(p, new Disguise(DisguiseCraft.getAPI().newEntityID(), DisguiseType.Zombie));
			// Drops walk speed from 0.2, the value the cure branch restores, to 0.16, making
			// zombies 20% slower.
			p.setWalkSpeed(0.16f);
			main.getPlayers().set(p.getUniqueId().toString() + ".isInfected", true);
			// Saving must come before reloading, because reloadPlayers replaces the in-memory
			// config with the file's contents and an unsaved change would be lost.
			main.savePlayers();
			main.reloadPlayers();
		}else if (isInfected(p) && infected == false){
			if (isImmunized(p)){
				setImmunized(p, false);
			}
			infectedPlayers.remove(p);
			p.setDisplayName(p.getName());
			p.setWalkSpeed(0.2f);
			DisguiseCraft.getAPI().undisguisePlayer(p, true);
			main.getPlayers().set(p.getUniqueId().toString() + ".isInfected", false);
			main.savePlayers();
			main.reloadPlayers();
		}
	}
	
	public void setImmunized(Player p, boolean immune){
		if (!isImmunized(p) && immune == true){
			// setInfected(p, false) runs while the player is not yet immune, so it finds no
			// immunity to clear and does not recurse. The plain name it sets is then replaced by
			// the IMMUNE tag below.
			if (isInfected(p)){
				setInfected(p, false);
			}
			immunePlayers.add(p);
			p.sendMessage(ChatColor.GREEN + "You're now immunized from the zombie infection!");
			p.setDisplayName(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + p.getName());
			main.getPlayers().set(p.getUniqueId().toString() + ".isImmune", true);
			main.savePlayers();
			main.reloadPlayers();
		}else if (isImmunized(p) && immune == false){
			if (isInfected(p)){
				setInfected(p, false);
			}
			immunePlayers.remove(p);
			p.setDisplayName(p.getName());
			main.getPlayers().set(p.getUniqueId().toString() + ".isImmune", false);
			main.savePlayers();
			main.reloadPlayers();
		}
	}
	
	/**
	 * Clears both statuses through their setters, which persist the false flags. If neither status
	 * was set, nothing is written and only the tag and message change.
	 */
	public void setSurvivor(Player p){
		if (isInfected(p)){
			setInfected(p, false);
		}
		if (isImmunized(p)){
			setImmunized(p, false);
		}
		p.setDisplayName(ChatColor.BLUE + "[SURVIVOR]" + ChatColor.GOLD + p.getName());
		p.sendMessage(ChatColor.BLUE + "You're a survivor! Watch out for zombies!");
	}
	
	public void refreshPlayers(){
		// Covers every online player regardless of world, unlike onPlayerJoin. Flags absent from
		// both the file and its bundled defaults read as false, so such a player is replayed as a
		// survivor.
		for (Player playa : main.getServer().getOnlinePlayers()){
			main.getPlayers().set(playa.getUniqueId().toString() + ".name", playa.getName());
			main.savePlayers();
			main.reloadPlayers();
			boolean isInfected = main.getPlayers().getBoolean(playa.getUniqueId().toString() + ".isInfected");
			boolean isImmune = main.getPlayers().getBoolean(playa.getUniqueId().toString() + ".isImmune");
			boolean isSurvivor = (!isInfected && !isImmune);
			// Statuses are applied 2 server ticks (100 ms) later on the server's main thread.
			main.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable(){
				@Override
				public void run() {
					// If the file marks a player both immune and infected, both later branches
					// run; setInfected runs last and clears the immunity, leaving the player
					// infected. setImmunized and setInfected skip players who already hold that
					// status.
					if (isSurvivor){
						setSurvivor(playa);
					}
					if (isImmune){
						setImmunized(playa, true);
					}
					if (isInfected){
						setInfected(playa, true);
					}
				}
			}, 2L);
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player playa = e.getPlayer();
		World w = playa.getWorld();

		if (main.getZombieWorlds().contains(w)){
			String defaultStatus = String.valueOf(main.getStartingStatusString()).toUpperCase();
			// Creates a profile only when this UUID is not yet in plyrs.yml. An unknown
			// startingStatus reads as "NULL", which matches no case, so no status is applied.
			if (!(main.getPlayers().contains(playa.getUniqueId().toString()))){
				// The isInfected and isImmune sections are placeholders, overwritten with booleans
				// only when setInfected or setImmunized writes them.
				main.getPlayers().createSection(playa.getUniqueId().toString());
				main.getPlayers().createSection(playa.getUniqueId().toString() + ".isInfected");
				main.getPlayers().createSection(playa.getUniqueId().toString() + ".isImmune");
				main.getPlayers().createSection(playa.getUniqueId().toString() + ".name");
				main.getPlayers().set(playa.getUniqueId().toString() + ".name", playa.getName());
				switch (defaultStatus){
				case "SURVIVOR":
					setSurvivor(playa);
					break;
				case "ZOMBIE":
					setInfected(playa, true);
					break;
				case "IMMUNE":
					setImmunized(playa, true);
					break;
				}
				// Saves the new profile even when the chosen case wrote nothing, as with SURVIVOR
				// or an unknown status.
				main.savePlayers();
				main.reloadPlayers();
			}else {
				// A known player gets the current name stored, then the same delayed replay as
				// refreshPlayers.
				main.getPlayers().set(playa.getUniqueId().toString() + ".name", playa.getName());
				main.savePlayers();
				main.reloadPlayers();
				boolean isInfected = main.getPlayers().getBoolean(playa.getUniqueId().toString() + ".isInfected");
				boolean isImmune = main.getPlayers().getBoolean(playa.getUniqueId().toString() + ".isImmune");
				boolean isSurvivor = (!isInfected && !isImmune);
				main.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable(){
					@Override
					public void run() {
						if (isSurvivor){
							setSurvivor(playa);
						}
						if (isImmune){
							setImmunized(playa, true);
						}
						if (isInfected){
							setInfected(playa, true);
						}
					}
				}, 2L);
			}
		}
		
	}

}
