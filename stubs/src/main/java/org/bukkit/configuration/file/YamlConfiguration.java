// Stand-in for the Bukkit API's YAML configuration: loads a file or stream into a configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	
	/**
	 * An empty configuration when the file can't be read, a missing file included.
	 */
	public static YamlConfiguration loadConfiguration(File file){
		try (InputStream in = new FileInputStream(file)){
			// Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
			return loadConfiguration(in);
		}catch (IOException e){
			return new YamlConfiguration();
		}
	}
	
	public static YamlConfiguration loadConfiguration(InputStream in){
		YamlConfiguration config = new YamlConfiguration();
		Map<String, Object> values = new Yaml().load(in);
		if (values != null){
			config.root.putAll(values);
		}
		return config;
	}
}
