// Stand-in for the Bukkit API's plugin description: what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Parses plugin.yml without the checks Bukkit makes, which throws when name, version or main is
 * missing; here a missing value is not rejected.
 */
public class PluginDescriptionFile {
	
	private final Map<String, Object> values;
	
	public PluginDescriptionFile(InputStream in){
		values = new Yaml().load(in);
	}
	
	public String getName(){
		return (String)values.get("name");
	}
	
	public String getVersion(){
		return String.valueOf(values.get("version"));
	}
	
	public String getMain(){
		return (String)values.get("main");
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, String>> getCommands(){
		return (Map<String, Map<String, String>>)values.get("commands");
	}
}
