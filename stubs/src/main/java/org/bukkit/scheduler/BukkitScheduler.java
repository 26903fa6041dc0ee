// Stand-in for the Bukkit API's scheduler: a task waits its delay in server ticks and then runs
// on the server's main thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	
	private record Task(Runnable task, long tick){
	}
	
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay){
		// The plugin is ignored and no task id is returned, unlike Bukkit.
		tasks.add(new Task(task, tick + delay));
	}
	
	/**
	 * Moves on one tick and runs the tasks that are due; the server's main thread calls it.
	 */
	public void tick(){
		tick++;
		for (Task task : new ArrayList<Task>(tasks)){
			if (task.tick() <= tick){
				tasks.remove(task);
				task.task().run();
			}
		}
	}
}
