// Stand-in for the Bukkit API's file configuration: nested sections reached by dotted paths,
// with defaults for absent paths, saved as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	
	protected final Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;
	
	public void setDefaults(FileConfiguration defaults){
		this.defaults = defaults;
	}
	
	private Object get(String path){
		Object value = root;
		for (String key : path.split("\\.")){
			value = (value instanceof Map) ? ((Map<?, ?>)value).get(key) : null;
		}
		return (value == null && defaults != null) ? defaults.get(path) : value;
	}
	
	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++){
			if (!(section.get(keys[i]) instanceof Map)){
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>)section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}
	
	public void createSection(String path){
		set(path, new LinkedHashMap<String, Object>());
	}
	
	public boolean contains(String path){
		return get(path) != null;
	}
	
	/**
	 * False for anything that is not a boolean, a section included.
	 */
	public boolean getBoolean(String path){
		return get(path) instanceof Boolean b && b;
	}
	
	public int getInt(String path){
		// A value that is not a number gives 0 here, whereas Bukkit falls back on the default's
		// number.
		return (get(path) instanceof Number n) ? n.intValue() : 0;
	}
	
	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		if (get(path) instanceof List<?> values){
			for (Object value : values){
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
	
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Bukkit creates missing parent folders before writing, but this stub writes only into a
		// folder that already exists.
		Files.writeString(file.toPath(), new Yaml(options).dump(root));
	}
}
