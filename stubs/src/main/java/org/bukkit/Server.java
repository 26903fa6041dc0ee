// Stand-in for the Bukkit server: three worlds, the online players, the plugin manager and the
// scheduler. It loads the plugin that plugin.yml on the classpath names, and turns console lines
// into commands and events; the README lists the lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.disguise.Disguise;

public class Server {
	
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final File pluginsFolder;
	private JavaPlugin plugin;
	
	private final CommandSender console = new CommandSender(){
		@Override
		public void sendMessage(String message){
			System.out.println(message);
		}
		
		// Every permission is granted here; in Bukkit the console, as an op, still lacks those
		// whose default is false or not op.
		@Override
		public boolean hasPermission(String permission){
			return true;
		}
		
		@Override
		public Server getServer(){
			return Server.this;
		}
	};
	
	/**
	 * Enables DisguiseCraft, unless it is left out, and then the plugin.
	 */
	public Server(File folder, boolean withDisguiseCraft) throws ReflectiveOperationException {
		pluginsFolder = new File(folder, "plugins");
		if (withDisguiseCraft){
			pluginManager.enablePlugin(new DisguiseCraft());
		}
		loadPlugin();
	}
	
	private void loadPlugin() throws ReflectiveOperationException {
		plugin = JavaPlugin.load(this, pluginsFolder);
		pluginManager.enablePlugin(plugin);
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	
	public BukkitScheduler getScheduler(){
		return scheduler;
	}
	
	public Player[] getOnlinePlayers(){
		return players.toArray(new Player[0]);
	}
	
	public Player getPlayer(String name){
		for (Player player : players){
			// Only a whole name matches here, ignoring case; Bukkit also accepts the start of a
			// name.
			if (player.getName().equalsIgnoreCase(name)){
				return player;
			}
		}
		return null;
	}
	
	public World getWorld(String name){
		for (World world : worlds){
			if (world.getName().equals(name)){
				return world;
			}
		}
		return null;
	}
	
	public List<World> getWorlds(){
		return worlds;
	}
	
	public void broadcastMessage(String message){
		for (Player player : players){
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}
	
	public void console(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +");
		CommandSender sender = console;
		if (words[0].equals("as")){
			sender = getPlayer(words[1]);
			words = Arrays.copyOfRange(words, 2, words.length);
		}
		if (words[0].startsWith("/")){
			String label = words[0].substring(1);
			Command command = plugin.getCommand(label);
			if (command == null || !command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length))){
				sender.sendMessage("Unknown command.");
			}
			return;
		}
		Player player = (words.length > 1) ? getPlayer(words[1]) : null;
		switch (words[0]){
		case "op":
			player.setOp(true);
			break;
		case "join":
			player = new Player(this, words[1], spawn(words[2]));
			player.getWorld().addEntity(player);
			players.add(player);
			call(new PlayerJoinEvent(player));
			break;
		case "tp":
			Location to = spawn(words[2]);
			if (call(new PlayerTeleportEvent(player, to))){
				player.teleport(to);
			}
			break;
		case "pickup":
			call(new PlayerPickupItemEvent(player));
			break;
		case "open":
			call(new PlayerInteractEvent(player, words[2].equals("air") ? null : new Block(Material.valueOf(words[2].toUpperCase()))));
			break;
		case "hit":
		case "target":
			// "zombie" stands for a zombie in the other one's world.
			Entity attacker = words[1].equals("zombie") ? null : player;
			Entity other = words[2].equals("zombie") ? new Entity(EntityType.ZOMBIE, attacker.getLocation()) : getPlayer(words[2]);
			if (attacker == null){
				attacker = new Entity(EntityType.ZOMBIE, other.getLocation());
			}
			call(words[0].equals("hit") ? new EntityDamageByEntityEvent(attacker, other) : new EntityTargetLivingEntityEvent(attacker, other));
			break;
		case "burn":
			call(new EntityCombustEvent(new Entity(EntityType.ZOMBIE, spawn(words[1]))));
			break;
		case "die":
			// The rest of the line names the killer when it is an online player's name, and is
			// the death message either way.
			String rest = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
			player.setKiller(getPlayer(rest));
			call(new PlayerDeathEvent(player, rest));
			break;
		case "reload":
			pluginManager.disablePlugin(plugin);
			loadPlugin();
			break;
		case "stop":
			pluginManager.disablePlugin(plugin);
			break;
		case "list":
			for (Player online : players){
				Disguise disguise = DisguiseCraft.getAPI().getDisguise(online);
				System.out.println(online.getName() + " " + online.getDisplayName() + " in " + online.getWorld().getName() + ", health " + online.getHealth()
						+ ", walk speed " + online.getWalkSpeed() + ", disguise " + ((disguise == null) ? "none" : disguise.type));
			}
			for (World world : worlds){
				long zombies = world.getEntities().stream().filter(entity -> entity.getType() == EntityType.ZOMBIE).count();
				System.out.println(world.getName() + ": " + zombies + " zombies");
			}
			break;
		default:
			System.out.println("Unknown console line: " + line);
		}
	}
	
	private Location spawn(String worldName){
		return new Location(getWorld(worldName), 0, 64, 0);
	}
	
	/**
	 * Runs the listeners and prints whether the event was cancelled; true when it was not.
	 */
	private boolean call(Event event){
		pluginManager.callEvent(event);
		System.out.println(event.isCancelled() ? "cancelled" : "allowed");
		return !event.isCancelled();
	}
	
	/**
	 * Arguments: the server folder, and --without-DisguiseCraft to start without it. The main
	 * thread runs each console line as it comes, until "stop" or the end of input, and a tick
	 * after each line or 50 ms without one.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args[0]), !Arrays.asList(args).contains("--without-DisguiseCraft"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try{
				for (String line = in.readLine(); line != null; line = in.readLine()){
					lines.add(line);
				}
			}catch (IOException e){
			}
			lines.add("stop");
		}).start();
		String line;
		while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null || !line.trim().equals("stop")){
			try{
				if (line != null){
					server.console(line);
				}
				server.scheduler.tick();
			}catch (RuntimeException e){
				System.out.println("Error: " + e);
			}
		}
		server.console("stop");
		// The console reader may still wait for input, so the server ends the process itself.
		System.exit(0);
	}
}
