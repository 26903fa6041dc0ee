// Stand-in for the Bukkit API's plugin command: a command declared in plugin.yml, its usage line
// and the executor the plugin sets.
package org.bukkit.command;

public class Command {
	
	private final String usage;
	private CommandExecutor executor;
	
	public Command(String usage){
		this.usage = usage;
	}
	
	public void setExecutor(CommandExecutor executor){
		this.executor = executor;
	}
	
	/**
	 * Runs the executor, and sends the usage line when it returns false, as a server does.
	 * Returns false when no executor is set.
	 */
	public boolean execute(CommandSender sender, String label, String[] args){
		// Bukkit would call the plugin's own onCommand instead; this stub returns false.
		if (executor == null){
			return false;
		}
		if (!executor.onCommand(sender, this, label, args)){
			sender.sendMessage(usage);
		}
		return true;
	}
}
