/*
 * Runs the TurtleZombies plugin end to end by feeding console lines to a Server built on a
 * temporary folder, which enables the plugin as soon as it is constructed. Each test is judged on
 * three things: what the lines print to System.out, which capture() redirects into a buffer; what
 * Main.logger records through a handler attached for the test; and the state left behind. That
 * state is read back through display names, walk speeds, disguises, zombie counts and the flags in
 * plyrs.yml. capture() has to run before any Server is built, because enabling the plugin already
 * logs, and release() undoes both redirections.
 */
package quavavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pgDev.bukkit.DisguiseCraft.DisguiseCraft;
import pgDev.bukkit.DisguiseCraft.disguise.DisguiseType;

/**
 * Drives the plugin through the stand-in server, line by line as typed at its console.
 */
public class MainTest {
	
	/**
	 * Gives each test a fresh server root, so files written by one test never reach another; a
	 * second start() within one test reuses it, which is how a restart sees saved data.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Receives everything printed during a test; run() clears it first so that it returns only the
	 * output of its own lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
	/**
	 * Formats Main.logger records into logged; the handler buffers them, so log() flushes before
	 * reading.
	 */
	private final StreamHandler logHandler = new StreamHandler(logged, new SimpleFormatter());
	/**
	 * Set by start() or directly by a test; every helper below reads it, so none of them may run
	 * before a server exists.
	 */
	private Server server;
	
	@Before
	public void capture(){
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// Main.logger is static, so the handler is added for each test and removed in release();
		// otherwise handlers from earlier tests would pile up on it.
		Main.logger.addHandler(logHandler);
	}
	
	@After
	public void release(){
		System.setOut(console);
		Main.logger.removeHandler(logHandler);
	}
	
	/**
	 * Starts the server, with these lines in config.yml when they are given, and runs the lines.
	 */
	private String start(String config, String... lines) throws Exception {
		// Written before the Server is built, because building it enables the plugin, which reads
		// config.yml at that point; null leaves the file as the plugin makes it.
		if (config != null){
			dataFile("config.yml").getParentFile().mkdirs();
			Files.writeString(dataFile("config.yml").toPath(), config);
		}
		// true enables DisguiseCraft before the plugin.
		server = new Server(folder.getRoot(), true);
		return run(lines);
	}
	
	/**
	 * Returns what the console lines printed.
	 */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines){
			// Lines run one after another and the scheduler is never ticked here, so delayed tasks
			// run only when a test calls tick() itself.
			server.console(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
	
	private String log(){
		// Without the flush, records still held in the handler's buffer would be missing from the
		// text.
		logHandler.flush();
		return logged.toString();
	}
	
	private File dataFile(String name){
		return new File(folder.getRoot(), "plugins/TurtleZombies/" + name);
	}
	
	private boolean saved(String name, String flag){
		// Reloaded from disk on every call, so it shows what the plugin has saved rather than what
		// it holds in memory.
		FileConfiguration players = YamlConfiguration.loadConfiguration(dataFile("plyrs.yml"));
		// Profiles are keyed by UUID, so Alice's flag lives at her UUID followed by .isInfected; a
		// missing key or a missing file reads as false.
		return players.getBoolean(player(name).getUniqueId() + "." + flag);
	}
	
	private Player player(String name){
		return server.getPlayer(name);
	}
	
	private boolean infected(String name){
		// Reads the plugin's in-memory status, unlike saved(); the cast needs the plugin enabled,
		// because getPlugin gives null otherwise.
		return ((Main)server.getPluginManager().getPlugin("TurtleZombies")).atnl.isInfected(player(name));
	}
	
	private long zombies(String world){
		// Players are listed among a world's entities too, so only the ZOMBIE type is counted.
		return server.getWorld(world).getEntities().stream().filter(entity -> entity.getType() == EntityType.ZOMBIE).count();
	}
	
	@Test
	public void enableWritesTheDefaultsAndDisableLogs() throws Exception {
		start(null, "stop");
		assertTrue(log().contains("TurtleZombies V1.0 Enabled") && log().contains("TurtleZombies Disabled"));
		assertTrue(dataFile("config.yml").isFile() && dataFile("plyrs.yml").isFile());
	}
	
	@Test
	public void withoutDisguiseCraftThePluginEndsDisabled() throws Exception {
		// Built without start() because DisguiseCraft has to be left out.
		server = new Server(folder.getRoot(), false);
		assertTrue(log().contains("DisguiseCraft not found. Disabling plugin..."));
		assertNull(server.getPluginManager().getPlugin("TurtleZombies"));
		// The join still prints allowed, since nothing cancels it, and the command reaches no
		// handler.
		assertEquals("allowed\nUnknown command.\n", run("join Alice world", "/makeZombie Alice"));
		assertEquals("Alice", player("Alice").getDisplayName());
	}
	
	@Test
	public void killAllActsOnZombieWorldsForZombiesAndOnEveryWorldOtherwise() throws Exception {
		// After these lines Alice is a zombie in world, Bob is a zombie in world_nether, Carol is
		// immune in world_nether and Dan is plain in world_nether.
		start(null, "join Alice world", "join Bob world", "join Carol world", "join Dan world_nether", "/makeZombie Alice Bob",
				"/makeImmune Carol", "tp Bob world_nether", "tp Carol world_nether", "/startApocalypse");
		// A zombie in world_nether, which has no zombie mode, shows that z leaves it alone.
		server.getWorld("world_nether").spawnEntity(player("Dan").getLocation(), EntityType.ZOMBIE);
		// z acts only in zombie worlds: world loses all its zombies, Alice dies, and Bob, although
		// infected, keeps his 20 health in world_nether.
		assertTrue(run("/tzKillAll z").contains("Successfully killed all zombies."));
		assertEquals(0, zombies("world"));
		assertEquals(1, zombies("world_nether"));
		assertEquals(0.0, player("Alice").getHealth(), 0.0);
		assertEquals(20.0, player("Bob").getHealth(), 0.0);
		// immune is not limited to zombie worlds, so Carol dies in world_nether, while Dan, who is
		// not immune, lives.
		run("/tzKillAll immune");
		assertEquals(0.0, player("Carol").getHealth(), 0.0);
		assertEquals(20.0, player("Dan").getHealth(), 0.0);
		run("/tzKillAll s");
		assertEquals(0.0, player("Dan").getHealth(), 0.0);
	}
	
	@Test
	public void startApocalypseSpawnsAroundPlayersInZombieWorlds() throws Exception {
		start(null, "join Alice world", "join Bob world_nether", "/startApocalypse");
		// Alice is the only player in world and she brings five zombies; Bob in world_nether
		// brings none.
		assertEquals(5, zombies("world"));
		assertEquals(0, zombies("world_nether"));
		for (Entity zombie : server.getWorld("world").getEntities()){
			Location loc = zombie.getLocation();
			if (zombie.getType() == EntityType.ZOMBIE){
				// Every spawn lies 1 to 8 blocks from the player at x=0, z=0 on each axis, on
				// either side.
				assertTrue(Math.abs(loc.getX()) >= 1 && Math.abs(loc.getX()) <= 8 && Math.abs(loc.getZ()) >= 1 && Math.abs(loc.getZ()) <= 8);
			}
		}
	}
	
	@Test
	public void makeSurvivorClearsBothStatuses() throws Exception {
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice", "/makeImmune Bob");
		// One command names two players, and each of them is reset: Alice stops being a zombie and
		// Bob stops being immune.
		String reply = run("/makeSurvivor Alice Bob");
		assertTrue(reply.contains("[Alice] " + ChatColor.BLUE + "You're a survivor!"));
		assertTrue(reply.contains("[Bob] " + ChatColor.BLUE + "Alice is a survivor once more!"));
		assertEquals(ChatColor.BLUE + "[SURVIVOR]" + ChatColor.GOLD + "Bob", player("Bob").getDisplayName());
		assertNull(DisguiseCraft.getAPI().getDisguise(player("Alice")));
		// Walk speed is back to the player default of 0.2.
		assertEquals(0.2f, player("Alice").getWalkSpeed(), 0.0f);
		assertFalse(saved("Alice", "isInfected") || saved("Bob", "isImmune"));
	}
	
	@Test
	public void makeImmuneAndMakeZombieClearEachOther() throws Exception {
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice");
		// Making a zombie immune removes the infection: the tag changes and the disguise goes.
		String reply = run("/makeImmune Alice");
		assertTrue(reply.contains("[Alice] " + ChatColor.GREEN + "You're now immunized"));
		assertTrue(reply.contains("[Bob] " + ChatColor.GREEN + "Alice is now immune from infection!"));
		assertEquals(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + "Alice", player("Alice").getDisplayName());
		assertNull(DisguiseCraft.getAPI().getDisguise(player("Alice")));
		assertTrue(saved("Alice", "isImmune") && !saved("Alice", "isInfected"));
		// The reverse also holds: infecting the immune player clears isImmune in the saved file.
		run("/makeZombie Alice");
		assertTrue(saved("Alice", "isInfected") && !saved("Alice", "isImmune"));
	}
	
	@Test
	public void makeZombieInfectsDisguisesAndSlows() throws Exception {
		String reply = start(null, "join Alice world", "join Bob world", "/makeZombie Alice");
		assertTrue(reply.contains("[Alice] " + ChatColor.RED + "You're now infected!"));
		assertTrue(reply.contains("[Bob] " + ChatColor.RED + "Alice is now a zombie!"));
		assertEquals(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + "Alice", player("Alice").getDisplayName());
		assertEquals(DisguiseType.Zombie, DisguiseCraft.getAPI().getDisguise(player("Alice")).type);
		// 0.16 is 80% of the default walk speed of 0.2.
		assertEquals(0.16f, player("Alice").getWalkSpeed(), 0.0f);
		assertTrue(saved("Alice", "isInfected"));
	}
	
	@Test
	public void commandsReplyWithErrors() throws Exception {
		start(null, "join Alice world", "join Bob world_nether");
		// Bob is not op, so every permission check fails for him, whereas the console passes them
		// all.
		assertTrue(run("as Bob /tzKillAll z").contains("You don't have permission"));
		assertTrue(run("/tzKillAll").contains("You only need one parameter"));
		assertTrue(run("as Bob /startApocalypse").contains("Lack of permissions!"));
		assertTrue(run("/startApocalypse now").contains("Too many arguments!"));
		for (String command : new String[]{"/makeSurvivor", "/makeImmune", "/makeZombie"}){
			// For each status command, a non-op sender, a missing name, an offline name and a
			// player outside a zombie world each get their own reply.
			assertTrue(run("as Bob " + command + " Alice").contains("You don't have the proper permissions"));
			assertTrue(run(command).contains("Usage: " + command));
			assertTrue(run(command + " Nobody").contains("Nobody was not found."));
			assertTrue(run(command + " Bob").contains("Bob is not on a world that has JustZombies enabled!"));
		}
	}
	
	@Test
	public void joiningCreatesAProfileOrRestoresTheSavedStatus() throws Exception {
		// After stop, plyrs.yml holds a profile for Alice, which the restart below reads.
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice", "stop");
		assertEquals(ChatColor.BLUE + "[SURVIVOR]" + ChatColor.GOLD + "Bob", player("Bob").getDisplayName());
		assertTrue(YamlConfiguration.loadConfiguration(dataFile("plyrs.yml")).contains(player("Alice").getUniqueId() + ".name"));
		// Same folder, so the new server finds her profile, because her UUID is derived from her
		// name.
		start(null, "join Alice world");
		// The saved status comes back on the main thread two ticks later, not on a thread of its own.
		Thread.sleep(300);
		assertFalse(infected("Alice"));
		server.getScheduler().tick();
		server.getScheduler().tick();
		assertTrue(infected("Alice"));
	}
	
	@Test
	public void startingStatusTwoMakesANewPlayerAZombieAndAnUnknownOneNothing() throws Exception {
		start("startingStatus: 2\n", "join Alice world");
		assertTrue(infected("Alice") && saved("Alice", "isInfected"));
		// 4 matches no status, yet Bob still gets a saved profile.
		start("startingStatus: 4\n", "join Bob world");
		assertTrue(YamlConfiguration.loadConfiguration(dataFile("plyrs.yml")).contains(player("Bob").getUniqueId() + ".name"));
	}
	
	@Test
	public void reloadRestoresOnlinePlayers() throws Exception {
		// reload disables and re-enables the plugin while Alice is online, and her infection
		// returns after two ticks.
		start(null, "join Alice world", "/makeZombie Alice", "reload");
		server.getScheduler().tick();
		server.getScheduler().tick();
		assertTrue(infected("Alice"));
	}
	
	@Test
	public void zombiesOpenNoChests() throws Exception {
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice");
		// Only the two chest types are cancelled for a zombie; stone, a click on air (no block)
		// and a survivor opening a chest pass.
		assertEquals("cancelled\ncancelled\nallowed\nallowed\nallowed\n",
				run("open Alice chest", "open Alice trapped_chest", "open Alice stone", "open Alice air", "open Bob chest"));
	}
	
	@Test
	public void zombiesPickUpNothingInZombieWorlds() throws Exception {
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice");
		// The tp line prints allowed for the teleport itself; after it, Alice's pickup in
		// world_nether passes.
		assertEquals("cancelled\nallowed\nallowed\nallowed\n", run("pickup Alice", "pickup Bob", "tp Alice world_nether", "pickup Alice"));
	}
	
	@Test
	public void teleportTagsForTheDestination() throws Exception {
		// A teleport to a world without zombie mode strips the tag back to the bare name.
		start(null, "join Alice world", "join Bob world", "join Carol world", "/makeZombie Alice", "/makeImmune Bob", "tp Alice world_nether");
		assertEquals("Alice", player("Alice").getDisplayName());
		run("tp Alice world", "tp Bob world", "tp Carol world");
		assertEquals(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + "Alice", player("Alice").getDisplayName());
		assertEquals(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + "Bob", player("Bob").getDisplayName());
		assertEquals(ChatColor.DARK_AQUA + "[SURVIVOR]" + ChatColor.GOLD + "Carol", player("Carol").getDisplayName());
	}
	
	@Test
	public void zombiesHurtNeitherZombiesNorInfected() throws Exception {
		start(null, "join Alice world", "join Bob world", "join Carol world", "/makeZombie Alice Bob");
		// The first name is the attacker: infected Alice hitting a zombie mob or infected Bob is
		// cancelled, while Alice hitting Carol and Carol hitting a zombie pass.
		assertEquals("cancelled\ncancelled\nallowed\nallowed\n", run("hit Alice zombie", "hit Alice Bob", "hit Alice Carol", "hit Carol zombie"));
	}
	
	@Test
	public void targetingAZombieWarns() throws Exception {
		start(null, "join Alice world", "join Bob world", "/makeZombie Alice");
		// Bob targeting Alice warns Bob and still passes; Alice targeting Bob prints only allowed.
		assertEquals("[Bob] " + ChatColor.RED + "Look out! Alice is a zombie!\nallowed\nallowed\n", run("target Bob Alice", "target Alice Bob"));
	}
	
	@Test
	public void zombiesDoNotBurnInZombieWorlds() throws Exception {
		// A zombie mob placed at the spawn of each world burns only outside world.
		assertEquals("cancelled\nallowed\n", start(null, "burn world", "burn world_nether"));
	}
	
	@Test
	public void deathByAZombieInfectsSurvivorsOnly() throws Exception {
		// Bob and Carol die to zombie Alice and to a zombie named only in the death message, Dan
		// (immune) dies to Alice, and Eve dies to Dan, who is not infected.
		start(null, "join Alice world", "join Bob world", "join Carol world", "join Dan world", "join Eve world", "/makeZombie Alice", "/makeImmune Dan",
				"die Bob Alice", "die Carol Carol was slain by Zombie", "die Dan Alice", "die Eve Dan");
		assertTrue(infected("Bob") && infected("Carol"));
		assertFalse(infected("Dan") || infected("Eve"));
	}
	
	@Test
	public void configSwitchesTurnTheListenersOff() throws Exception {
		// These values reverse each rule, so every line below is allowed, including the
		// warning-free targeting.
		start("zombieChestInteract: true\nzombieHurtInfected: true\nzombieSunburn: true\nnaturalZombieInfection: false\n",
				"join Alice world", "join Bob world", "join Carol world", "/makeZombie Alice Bob");
		assertEquals("allowed\nallowed\nallowed\nallowed\nallowed\n",
				run("open Alice chest", "hit Alice Bob", "target Carol Alice", "burn world", "die Carol Carol was slain by Zombie"));
		assertFalse(infected("Carol"));
	}
}
