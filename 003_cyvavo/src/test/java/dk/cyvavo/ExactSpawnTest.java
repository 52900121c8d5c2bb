package dk.cyvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

public class ExactSpawnTest {

	/**
	 * A fresh folder for each test, so nothing saved in one test carries into the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Console console;

	@Before
	public void start() throws Exception {
		// Autoflush is on, so every message is already in the buffer when run reads it.
		console = new Console(folder.getRoot(), new PrintStream(out, true), "target/classes");
		run("join alice op", "join bob", "join bobby", "tp alice world 10.3 70 -4.7");
	}

	private String run(String... lines) {
		// Clearing first means each result holds only what these lines printed.
		out.reset();
		for (String line : lines) {
			console.run(line);
		}
		return out.toString();
	}

	private Location at(String name) {
		return Bukkit.getPlayer(name).getLocation();
	}

	@Test
	public void setSpawnMovesTheWorldSpawnToTheOpsBlock() {
		String said = run("alice /es setspawn");
		assertTrue(said.contains("[alice] Spawn has been set!"));
		assertTrue(said.contains("[INFO] [ExactSpawn] Spawn has been reset by: alice"));
		// The op's position is floored to its block: 10.3 becomes 10, -4.7 becomes -5, and y stays
		// 70.
		assertEquals(new Location(Bukkit.getWorld("world"), 10, 70, -5), Bukkit.getWorld("world").getSpawnLocation());
	}

	@Test
	public void setSpawnRefusesExtraWordsAndPlayersWithoutPermission() {
		// One word too many gives the usage line and sets nothing.
		assertTrue(run("alice /es setspawn now").contains("[alice] /es setspawn"));
		assertTrue(run("tp bob world 3 64 3", "bob /es setspawn").contains("[bob] You don't have permissions to use this!"));
		assertTrue(run("console /es setspawn").contains("[console] Only players can use this!"));
		// The world's default spawn of 0 64 0 shows that none of the three refused calls moved it.
		assertEquals(new Location(Bukkit.getWorld("world"), 0, 64, 0), Bukkit.getWorld("world").getSpawnLocation());
	}

	@Test
	public void tpTakesTheOpToTheCentreOfTheSpawnBlock() {
		String said = run("alice /es setspawn", "tp alice world 0 64 0", "alice /es tp");
		assertTrue(said.contains("[alice] You were teleported to spawn!"));
		// This is the centre of block 10 70 -5: x is 10 + 0.5, z is -5 + 0.5 = -4.5, and y is
		// unchanged.
		assertEquals(new Location(Bukkit.getWorld("world"), 10.5, 70, -4.5), at("alice"));
	}

	@Test
	public void tpSendsThePlayerFoundByExactNameOrOnlyPrefix() {
		run("alice /es setspawn");
		// bob is an exact name, so it wins even though bobby also starts with bob.
		assertTrue(run("alice /es tp bob").contains("[bob] You were teleported to spawn!"));
		// Only bobby starts with bobb.
		assertTrue(run("alice /es tp bobb").contains("[bobby] You were teleported to spawn!"));
		assertEquals(new Location(Bukkit.getWorld("world"), 10.5, 70, -4.5), at("bobby"));
		assertTrue(run("console /es tp ali").contains("[alice] You were teleported to spawn!"));
	}

	@Test
	public void tpRefusesSharedPrefixesUnknownNamesAndExtraWords() {
		// bo is a prefix of both bob and bobby, so no player is chosen.
		assertTrue(run("alice /es tp bo").contains("There's too many possible players online that match the requested player!"));
		assertTrue(run("alice /es tp zed").contains("[alice] Requested player is not online! Try agian!"));
		assertTrue(run("alice /es tp bobby now").contains("[alice] /es tp <player (optional)>"));
		// From the console a name is required, so the usage does not mark it optional.
		assertTrue(run("console /es tp").contains("[console] /es tp <player>"));
	}

	@Test
	public void aPlayerWhoDiesRespawnsAtTheWorldSpawn() {
		run("alice /es setspawn", "tp bob world 3 64 3", "die bob");
		// Respawn uses the stored block 10 70 -5 itself, not the centre that /es tp uses.
		assertEquals(new Location(Bukkit.getWorld("world"), 10, 70, -5), at("bob"));
	}

	@Test
	public void exactspawnIsEsAndUnknownArgumentsShowTheUsage() {
		assertTrue(run("alice /exactspawn setspawn").contains("[alice] Spawn has been set!"));
		// With no argument, or an unknown one, the usage repeats the label as typed, so /ES prints
		// /ES; /exactspawn reaches the same command.
		assertTrue(run("alice /es").contains("[alice] /es setspawn | tp <player (optional)>"));
		assertTrue(run("alice /ES jump").contains("[alice] /ES setspawn | tp <player (optional)>"));
	}
}
