// Stand-in for the Bukkit API's Java plugin: its description, data folder, config.yml, bundled
// resources and commands, as read from the plugin.yml on the classpath.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	
	private static Server loadingServer;
	private static PluginDescriptionFile loadingDescription;
	private static File loadingDataFolder;
	
	// Set before the subclass's own fields, which may already read them.
	private final Server server = loadingServer;
	private final PluginDescriptionFile description = loadingDescription;
	private final File dataFolder = loadingDataFolder;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private FileConfiguration config;
	
	public JavaPlugin(){
		// A plugin.yml without commands makes this throw, though Bukkit accepts one.
		for (Map.Entry<String, Map<String, String>> entry : description.getCommands().entrySet()){
			commands.put(entry.getKey(), new Command(entry.getValue().get("usage")));
		}
	}
	
	/**
	 * Constructs the main class that plugin.yml names, with its data folder in the plugins folder.
	 */
	public static JavaPlugin load(Server server, File pluginsFolder) throws ReflectiveOperationException {
		loadingServer = server;
		loadingDescription = new PluginDescriptionFile(JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml"));
		loadingDataFolder = new File(pluginsFolder, loadingDescription.getName());
		return (JavaPlugin)Class.forName(loadingDescription.getMain()).getDeclaredConstructor().newInstance();
	}
	
	@Override
	public String getName(){
		return description.getName();
	}
	
	public PluginDescriptionFile getDescription(){
		return description;
	}
	
	public Server getServer(){
		return server;
	}
	
	public File getDataFolder(){
		return dataFolder;
	}
	
	public Logger getLogger(){
		// A plain named logger; Bukkit's plugin logger also prefixes each message with the plugin
		// name.
		return Logger.getLogger(getName());
	}
	
	public Command getCommand(String name){
		return commands.get(name);
	}
	
	/**
	 * config.yml in the data folder, with the bundled config.yml as its defaults.
	 */
	public FileConfiguration getConfig(){
		if (config == null){
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			config.setDefaults(YamlConfiguration.loadConfiguration(getResource("config.yml")));
		}
		return config;
	}
	
	public void saveDefaultConfig(){
		saveResource("config.yml", false);
	}
	
	/**
	 * Null when the resource isn't bundled.
	 */
	public InputStream getResource(String name){
		return getClass().getClassLoader().getResourceAsStream(name);
	}
	
	public void saveResource(String name, boolean replace){
		File file = new File(dataFolder, name);
		// An existing file is kept silently when replace is false; Bukkit logs a warning then.
		if (replace || !file.exists()){
			file.getParentFile().mkdirs();
			try (InputStream in = getResource(name)){
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}catch (IOException e){
				getLogger().log(Level.SEVERE, "Could not save " + name, e);
			}
		}
	}
}
