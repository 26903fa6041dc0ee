/*
 * Plugin entry point. On enable it requires DisguiseCraft, registers the single status listener,
 * writes default config.yml and plyrs.yml, and binds five commands as anonymous executors that
 * read and change player status through that listener. Config accessors turn the worlds list into
 * loaded worlds and map the numeric startingStatus to a name. plyrs.yml is held in a lazily loaded
 * configuration, which the listener updates on each status change with a save followed by a
 * reload.
 */
package quavavia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	public static final Logger logger = Logger.getLogger("Minecraft");
	
	/**
	 * Built during field initialization with this plugin, and the listener only stores the
	 * reference. Every command below shares this one instance, so they all see the same in-memory
	 * status lists.
	 */
	public final AllTheNeededListeners atnl = new AllTheNeededListeners(this);

	@Override
	public void onEnable() {
		PluginDescriptionFile pd = this.getDescription();
		
		logger.log(Level.INFO, "{0} V{1} Enabled", new Object[]{pd.getName(), pd.getVersion()});
		
		// When DisguiseCraft is missing the plugin is disabled, and setup stops here, so no
		// listener or command is registered.
		if (getServer().getPluginManager().getPlugin("DisguiseCraft") == null){
			logger.log(Level.WARNING, "DisguiseCraft not found. Disabling plugin...");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		PluginManager plm = getServer().getPluginManager();
		
		// Registered before config and plyrs.yml are prepared; the handlers read both lazily
		// through getConfig and getPlayers.
		plm.registerEvents(atnl, this);
		
		// getConfig loads config.yml, and saveDefaultConfig then copies the bundled file only if
		// none exists yet.
		getConfig();
		saveDefaultConfig();
		
		// Loads plyrs.yml before the default copy is written, so on a first run the in-memory
		// config starts empty, with the bundled file attached as defaults.
		getPlayers();
		saveDefaultPlayers();
		
		getCommand("tzKillAll").setExecutor(new CommandExecutor(){
			@Override
			public boolean onCommand(CommandSender cs, Command c, String cl,
					String[] args) {
				if (cs.hasPermission("turtlezombies.killAll")){
					try{
						// Exactly one argument is accepted. An unrecognised single argument falls
						// through every branch and sends nothing.
						if (args.length == 1){
							if (args[0].equalsIgnoreCase("z") || args[0].equalsIgnoreCase("zombies")){
								// This mode acts only in zombie worlds and removes zombie mobs
								// outright. The immune and survivor modes below scan every loaded
								// world.
								ArrayList<World> worlds = getZombieWorlds();
								for (World world : worlds){
									List<Entity> entities = world.getEntities();
									for (Entity entitie : entities){
										if (entitie.getType().equals(EntityType.ZOMBIE)){
											entitie.remove();
										}else if (entitie.getType().equals(EntityType.PLAYER)){
											Player playa = (Player)entitie;
											if (atnl.isInfected(playa)){
												// 20.0 damage equals the default maximum health of
												// 20.
												playa.damage(20.0);
											}
										}
									}
								}
								cs.sendMessage(ChatColor.GREEN + "Successfully killed all zombies.");
							}else if (args[0].equalsIgnoreCase("i") || args[0].equalsIgnoreCase("immune")){
								List<World> worlds = cs.getServer().getWorlds();
								for (World world : worlds){
									List<Entity> entities = world.getEntities();
									for (Entity entitie : entities){
										if (entitie.getType().equals(EntityType.PLAYER)){
											Player playa = (Player)entitie;
											if (atnl.isImmunized(playa)){
												playa.damage(20.0);
											}
										}
									}
								}
								cs.sendMessage(ChatColor.GREEN + "Successfully killed all immunized players.");
							}else if (args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("survivors")){
								List<World> worlds = cs.getServer().getWorlds();
								for (World world : worlds){
									List<Entity> entities = world.getEntities();
									for (Entity entitie : entities){
										if (entitie.getType().equals(EntityType.PLAYER)){
											Player playa = (Player)entitie;
											if (atnl.isSurvivor(playa)){
												playa.damage(20.0);
											}
										}
									}
								}
								cs.sendMessage(ChatColor.GREEN + "Successfully killed all survivors.");
							}
						}else {
							sendErrorMessage(cs, "You only need one parameter: z, zombies, i, immune, s, or survivors!!");
						}
					}catch(NullPointerException e){
						
					}
				}else {
					sendErrorMessage(cs, "You don't have permission to use that command!");
				}
				// Every path returns false, so Bukkit also sends the command's usage text from
				// plugin.yml after any message.
				return false;
			}
		});
		
		getCommand("startApocalypse").setExecutor(new CommandExecutor(){
			@Override
			public boolean onCommand(CommandSender cs, Command c, String cl,
					String[] args) {
				if (cs.hasPermission("turtlezombies.startApocalypse")){
					if (args.length == 0){
						Player onlinePlayers[] = cs.getServer().getOnlinePlayers();
						for (Player onlinePlayer : onlinePlayers){
							Location loc = onlinePlayer.getLocation();
							World world = onlinePlayer.getWorld();
							if (getZombieWorlds().contains(world)){
								// The loop re-reads apocalypseAmount from the config on each test,
								// and a value of 0 or less spawns nothing.
								for (int j = 0; j < getApocalypseAmount(); j++){
									boolean negX = new Random().nextInt(2) == 1;
									boolean negZ = new Random().nextInt(2) == 1;
									// nextInt(8) + 1 gives 1 to 8 with a random sign, so neither
									// axis offset is ever zero. For example, nextInt returning 3
									// with negX true gives randX -4, which puts the zombie 4
									// blocks west of the player at the player's height.
									int randX = (new Random().nextInt(8) + 1) * ((negX) ? -1 : 1);
									int randZ = (new Random().nextInt(8) + 1) * ((negZ) ? -1 : 1);
									world.spawnEntity(new Location(world, loc.getX() + randX, loc.getY(), loc.getZ() + randZ), EntityType.ZOMBIE);		
								}
							}
						}
					}else {
						sendErrorMessage(cs, "Too many arguments!");
					}
				}else {
					sendErrorMessage(cs, "Lack of permissions!");
				}
				return false;
			}
		});
		
		getCommand("makeSurvivor").setExecutor(new CommandExecutor(){
			@Override
			public boolean onCommand(CommandSender cs, Command c, String cl,
					String[] args) {
				if (cs.hasPermission("turtlezombies.makeSurvivor")){
					if (args.length >= 1){
						for (String arg : args){
							// Each argument is looked up separately, so an unknown name reports an
							// error and the loop continues with the rest.
							if (getServer().getPlayer(arg) != null){
								Player p = getServer().getPlayer(arg);
								World w = p.getWorld();
								if (getZombieWorlds().contains(w)){
									// setSurvivor clears infection and immunity, persisting each
									// change, before the broadcast goes out.
									atnl.setSurvivor(p);
									getServer().broadcastMessage(ChatColor.BLUE + p.getName() + " is a survivor once more!");
								}else{
									cs.sendMessage(ChatColor.RED + p.getName() + " is not on a world that has JustZombies enabled!");
								}
							}else{
								cs.sendMessage(ChatColor.RED + arg + " was not found. Is he/she online?");
							}
						}
					}else{
						sendErrorMessage(cs, "Usage: /makeSurvivor [Player1] [Player2] ...");
					}
				}else{
					sendErrorMessage(cs, "You don't have the proper permissions to do that!");
				}
				return false;
			}
		});
		
		getCommand("makeImmune").setExecutor(new CommandExecutor(){
			@Override
			public boolean onCommand(CommandSender cs, Command c, String cl,
					String[] args) {
				// This permission node and the one for makeZombie use "quavavia" where the
				// other commands use "turtlezombies".
				if (cs.hasPermission("quavavia.giveImmunity")){
					if (args.length >= 1){
						for (String arg : args){
							if (getServer().getPlayer(arg) != null){
								Player p = getServer().getPlayer(arg);
								World w = p.getWorld();
								if (getZombieWorlds().contains(w)){
									// setImmunized cures an infected target first. An already
									// immune target gets no message from the listener, but the
									// broadcast still goes out.
									atnl.setImmunized(p, true);
									getServer().broadcastMessage(ChatColor.GREEN + p.getName() + " is now immune from infection!");
								}else{
									cs.sendMessage(ChatColor.RED + p.getName() + " is not on a world that has JustZombies enabled!");
								}
							}else{
								cs.sendMessage(ChatColor.RED + arg + " was not found. Is he/she online?");
							}
						}
					}else{
						sendErrorMessage(cs, "Usage: /makeImmune [Player1] [Player2] ...");
					}
				}else{
					sendErrorMessage(cs, "You don't have the proper permissions to do that!");
				}
				return false;
			}
		});
		
		getCommand("makeZombie").setExecutor(new CommandExecutor(){
			@Override
			public boolean onCommand(CommandSender cs, Command c, String cl,
					String[] args) {
				if (cs.hasPermission("quavavia.makeZombie")){
					if (args.length >= 1){
						for (String arg : args){
							if (getServer().getPlayer(arg) != null){
								Player p = getServer().getPlayer(arg);
								World w = p.getWorld();
								if (getZombieWorlds().contains(w)){
									// setInfected strips immunity first. It does nothing for a
									// player who is already infected, though the broadcast is
									// still sent.
									atnl.setInfected(p, true);
									getServer().broadcastMessage(ChatColor.RED + p.getName() + " is now a zombie! Watch your back!");
								}else{
									cs.sendMessage(ChatColor.RED + p.getName() + " is not on a world that has JustZombies enabled!");
								}
							}else{
								cs.sendMessage(ChatColor.RED + arg + " was not found. Is he/she online?");
							}
						}
					}else{
						sendErrorMessage(cs, "Usage: /makeZombie [Player1] [Player2] ...");
					}
				}else{
					sendErrorMessage(cs, "You don't have the proper permissions to do that!");
				}
				return false;
			}
		});
		
	}
	
	public int getApocalypseAmount(){
		return getConfig().getInt("apocalypseAmount");
	}
	
	public int getStartingStatus(){
		// A missing startingStatus key reads as 0.
		return getConfig().getInt("startingStatus");
	}
	
	/**
	 * Has one entry per configured name of a loaded world. Worlds that are not loaded are skipped.
	 */
	public ArrayList<World> getZombieWorlds(){
		ArrayList<World> ret = new ArrayList<World>();
		for (String s : getConfig().getStringList("worlds")){
			World w = this.getServer().getWorld(s);
			if (w != null){
				ret.add(w);
			}
		}
		return ret;
	}
	
	public String getStartingStatusString(){
		// Maps 1 to SURVIVOR, 2 to ZOMBIE and 3 to IMMUNE; any other value, such as the 0 from a
		// missing key, maps to null.
		return (getStartingStatus() == 1 ? "SURVIVOR" : (getStartingStatus() == 2 ? "ZOMBIE" : (getStartingStatus() == 3 ? "IMMUNE" : null)));
	}
	
	public void sendErrorMessage(CommandSender cmds, String reason){
		cmds.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + reason);
	}
	
	@Override
    public void onDisable() {
		PluginDescriptionFile pd = this.getDescription();
		// Nothing is saved here, since the listener writes plyrs.yml at every status change.
		logger.log(Level.INFO, "{0} Disabled", pd.getName());
		
    }
	
	/**
	 * Replaced by a new object on every reload, so a FileConfiguration obtained earlier from
	 * getPlayers stops reflecting later reloads.
	 */
	private FileConfiguration playersConfig = null;
	private File playersFile = null;
	
	public File dataFolder = getDataFolder();
	
	public void reloadPlayers(){
		if (this.playersFile == null){
			this.playersFile = new File(this.dataFolder, "plyrs.yml");
		}
		// Discards unsaved in-memory changes, and a missing file yields an empty configuration.
		this.playersConfig = YamlConfiguration.loadConfiguration(this.playersFile);
		
		// Attaching the bundled plyrs.yml as defaults makes its values the fallback for keys the
		// file lacks.
		InputStream is = this.getResource("plyrs.yml");
		if (is != null){
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
			this.playersConfig.setDefaults(yc);
		}
	}
	
	public FileConfiguration getPlayers(){
		if (this.playersConfig == null){
			this.reloadPlayers();
		}
		return this.playersConfig;
	}
	
	public void savePlayers(){
		// Before the first load, saving silently does nothing.
		if (this.playersConfig == null || this.playersFile == null){
			return;
		}else{
			try{
				this.getPlayers().save(this.playersFile);
			}catch (IOException e){
				// A failed write is only logged. The in-memory config keeps the change until the
				// next reload replaces it with the file's contents.
				this.getLogger().log(Level.SEVERE, "Could not save plyrs.yml!");
			}
		}
	}
	
	public void saveDefaultPlayers(){
		if (this.playersFile == null){
			this.playersFile = new File(this.dataFolder, "plyrs.yml");
		}
		if (!(this.playersFile.exists())){
			// The existence check plus the false flag mean an existing plyrs.yml is never
			// overwritten.
			this.saveResource("plyrs.yml", false);
		}
	}

}
