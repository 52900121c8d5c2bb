/*
 * Drives the plugin through a server console that runs in a temporary folder. Each test calls
 * start to write a config and boot the server, then feeds command lines such as "join", "tp",
 * "portal" and "/leave" through run. It then checks the printed text, the files on disk and the
 * state of the world. start builds the lobby and map blocks only when the folder has no world yet,
 * so a second start within one test keeps what earlier runs wrote. The @After stop shuts the
 * server down, and start calls it before each reboot.
 */
package dk.cyvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

// The map 'adv' has stone at 1 64 1; in the lobby a portal at 10 64 10 lies under "[adv]", one at 20 64 10 under "[friends]".
public class AdvenTourTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Collects everything the console prints. The PrintStream around it flushes on each write, so
	 * toString shows a line's output as soon as console.run returns.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Stays null until the first start, and stop skips the shutdown while it is null.
	 */
	private Console console;

	/** Starts, or starts again, the server with the shipped config.yml changed by "key: value" settings. */
	private void start(String... settings) throws Exception {
		// Shuts down the server of an earlier start in the same test before a new one is booted on
		// the same folder.
		stop();
		// A missing "world" folder marks a fresh temporary folder. Only then is a first console
		// built, without the "target/classes" argument, to lay out the blocks the tests rely on.
		if (!file("world").exists()) {
			console = new Console(folder.getRoot(), new PrintStream(out, true));
			// Each sign is one block along x and two blocks up from its portal block: 11 66 10
			// over 10 64 10, and 21 66 10 over 20 64 10.
			run("setblock adv 1 64 1 STONE", "setblock world 11 66 10 WALL_SIGN [adv]", "setblock world 10 64 10 PORTAL",
					"setblock world 21 66 10 WALL_SIGN [friends]", "setblock world 20 64 10 PORTAL");
		}
		// Each start begins again from the shipped file, not the last one written, so settings
		// from an earlier start in the same test do not carry over.
		String text = new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()));
		for (String setting : settings) {
			// With (?m), ^ matches at every line start, so a top-level key's line and any
			// following "- item" lines are replaced together. For example, "worlds: [adv, cave]"
			// swaps "worlds:" and its list entries for the inline list. A key that is not in the
			// file matches nothing, and that setting is dropped.
			text = text.replaceAll("(?m)^" + setting.split(":")[0] + ":.*(\\n- .*)*", setting);
		}
		write("plugins/AdvenTour/config.yml", text);
		// Clears what the first console printed, so the enabling test sees only the boot of the
		// console created next.
		out.reset();
		// The boot messages of this console stay in out, where tests can read them directly
		// without going through run.
		console = new Console(folder.getRoot(), new PrintStream(out, true), "target/classes");
	}

	@After
	public void stop() {
		if (console != null) {
			console.getServer().stop();
		}
	}

	/**
	 * Returns only what these lines print, because out is reset first. A test that joins several
	 * results, as enter does with other run calls, gets each slice once.
	 */
	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.run(line);
		}
		return out.toString();
	}

	/**
	 * Every path resolves inside the temporary server root, so "adv/settings.yml" is the map's own
	 * folder.
	 */
	private File file(String name) {
		return new File(folder.getRoot(), name);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	private void write(String name, String text) throws Exception {
		// Parent folders are made first, so settings can be written before the first start, when
		// neither the plugin folder nor the map folder exists yet.
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), text.getBytes());
	}

	/** The player steps into the lobby's "[adv]" portal. */
	private String enter(String name) {
		// Waits one step, puts the player on the "[adv]" portal block at 10 64 10 and fires the
		// portal. The returned text covers these three lines only.
		return run("wait 1", "tp " + name + " world 10 64 10", "portal " + name);
	}

	@Test
	public void enablingCreatesItsFilesAndLoadsTheMaps() throws Exception {
		start();
		// Reads out directly rather than through run, since the enable messages were printed
		// during the boot that start already performed.
		String said = out.toString();
		assertTrue(said.contains("[INFO] AdvenTour 1.0: Lobby world: world"));
		assertTrue(said.contains("[INFO] AdvenTour 1.0: Worlds loaded: adv, "));
		// trim removes the trailing line break, so "Enabled." must be the very last line printed
		// at startup.
		assertTrue(said.trim().endsWith("[INFO] AdvenTour 1.0: Enabled."));
		assertTrue(file("plugins/AdvenTour/config.yml").exists() && file("inactive").isDirectory() && file("plugins/AdvenTour/chat/log.txt").exists());
		assertTrue(file("plugins/AdvenTour/status.yml").exists());
	}

	@Test
	public void aJoiningPlayerStandsAtTheLobbySpawnCentreFacingItsView() throws Exception {
		// spawn.yml gives only a view for "world", yet the test expects the player at the centre
		// of block 0 64 0 with that yaw and pitch.
		write("plugins/AdvenTour/spawn.yml", "world:\n  yaw: 90.0\n  pitch: 10.0\n");
		start();
		assertTrue(run("join alice", "wait 1", "where alice").contains("alice in world at 0.5 64.0 0.5 yaw 90.0 pitch 10.0"));
	}

	@Test
	public void theAdvPortalCopiesTheMapForThePlayer() throws Exception {
		start();
		// A sign without brackets is set beside the portal at 9 66 10, and the player still ends
		// up in the "adv" copy.
		String said = run("setblock world 9 66 10 WALL_SIGN Welcome", "join alice", "give alice 0 STONE") + enter("alice");
		assertTrue(said.contains("[alice] Your inventory has been cleared for this adventuremap!"));
		assertTrue(said.contains("[alice] You are now in 'adv_alice'"));
		assertTrue(said.contains("[alice] You're the only user in this world!"));
		// In the regex, the item list after "items:" must end at the line break, which shows the
		// given stone was cleared. STONE:0 comes from the block query on the copied map's stone at
		// 1 64 1.
		assertTrue(run("where alice", "block adv_alice 1 64 1").matches("(?s).*alice in adv_alice at 0.5 64.0 0.5 .*items:\n.*STONE:0.*"));
		// The test never writes this file, so it must have been created while the copy was made.
		assertTrue(file("adv/settings.yml").exists());
		assertEquals(Difficulty.NORMAL, Bukkit.getWorld("adv_alice").getDifficulty());
	}

	@Test
	public void withTooManyWorldsLoadedThePortalKeepsThePlayerInTheLobby() throws Exception {
		// With one world allowed, the first player's copy uses the whole quota, so the second
		// player's portal entry is refused.
		start("maxWorlds: 1");
		run("join alice", "join bob");
		enter("alice");
		assertTrue(enter("bob").contains("[bob] Theres no more availeble worlds!"));
		assertTrue(run("where bob").contains("bob in world"));
	}

	@Test
	public void aLeftCopyIsKeptInInactiveAndComesBackWithItsBlocksAndPosition() throws Exception {
		start();
		run("join alice");
		enter("alice");
		// A block is placed and the player moves before /leave, so the stored copy can later be
		// checked for both the block and the position.
		String said = run("place alice 5 64 5 DIRT", "move alice 3 64 3", "alice /leave");
		assertTrue(said.contains("[alice] You already have a world (adv_alice)! Type '/answer yes' to tp to it"));
		// After /leave the copy is unloaded (getWorld returns null), and its data lies under
		// inactive/adv_alice together with a blocks.txt.
		assertTrue(file("inactive/adv_alice/blocks.txt").exists() && Bukkit.getWorld("adv_alice") == null);
		assertTrue(read("plugins/AdvenTour/players.yml").contains("world: adv_alice"));
		assertTrue(run("alice /world").contains("[alice] You already have a world (adv_alice)!"));
		// Answering yes restores the exact position 3.0 64.0 3.0 set by move, not the spawn
		// centre, and the DIRT placed before leaving.
		assertTrue(run("alice /answer yes", "where alice", "block adv_alice 5 64 5").matches("(?s).*alice in adv_alice at 3.0 64.0 3.0 .*DIRT:0.*"));
		// Answering no deletes the stored copy. After that, /world, /answer and /leave each report
		// that there is nothing to act on.
		assertTrue(run("alice /leave", "alice /answer no").contains("[alice] Your world 'adv_alice' has been deleted!"));
		assertFalse(file("inactive/adv_alice").exists());
		assertTrue(run("alice /world").contains("[alice] You don't have a world!"));
		assertTrue(run("alice /answer yes").contains("[alice] You have nothing to answer!"));
		assertTrue(run("alice /leave").contains("[alice] You are already in the lobby!"));
	}

	@Test
	public void aPlayerWhoQuitsInTheirCopyIsBroughtBackToItOnJoining() throws Exception {
		start();
		run("join alice", "join bob");
		enter("alice");
		enter("bob");
		// The wait lets both quits be handled before the inactive folders are checked.
		run("quit alice", "quit bob", "wait 2");
		assertTrue(file("inactive/adv_alice").exists() && file("inactive/adv_bob").exists());
		assertTrue(run("join alice", "wait 1", "where alice").contains("[where] alice in adv_alice"));
	}

	@Test
	public void anotherMapsPortalSendsAPlayerWithACopyToTheLobbyAndTheOffer() throws Exception {
		// The inline list adds a second map, "cave", whose sign goes next to 30 64 10. A player
		// who already owns an "adv" copy gets the offer there and no cave copy.
		start("worlds: [adv, cave]");
		run("setblock world 31 66 10 WALL_SIGN [cave]", "join alice");
		enter("alice");
		String said = run("alice /leave", "tp alice world 30 64 10", "portal alice", "where alice");
		assertTrue(said.contains("[alice] You already have a world (adv_alice)!") && said.contains("alice in world"));
		assertFalse(file("cave_alice").exists());
	}

	@Test
	public void anAfkQuestionAnsweredKeepsThePlayerAndUnansweredSendsThemToTheLobby() throws Exception {
		// Both question times are set to 1, so one long wait brings the question and the answer
		// window stays short.
		start("playerTimeQuestionMin: 1", "playerTimeQuestionAnswerMin: 1");
		run("join alice");
		enter("alice");
		// The code is read back from the prompt, so the test does not depend on its value.
		Matcher code = Pattern.compile("Within 1 min, say '/answer (\\w+)', or get kicked to the lobby!").matcher(run("wait 3600"));
		assertTrue(code.find());
		assertTrue(run("alice /answer nope").contains("[alice] That is not the right code!"));
		assertTrue(run("alice /answer " + code.group(1)).contains("[alice] Thank you! You can stay in this world!"));
		// After the right answer the player stays through one more wait. The next question goes
		// unanswered, so the wait after that sends the player to the lobby.
		assertTrue(run("wait 2400", "where alice").contains("alice in adv_alice"));
		run("wait 2400");
		assertTrue(run("where alice").contains("alice in world"));
	}

	@Test
	public void standingStillSendsAPlayerToTheLobby() throws Exception {
		start("playerAfkTime: 10");
		run("join alice");
		enter("alice");
		// The player never moves between the two waits, so the warning comes first and then the
		// kick reporting 15 min.
		assertTrue(run("wait 8400").contains("[alice] You have been AFK for 5 min, and will be kicked to the lobby in 5 min!"));
		assertTrue(run("wait 6000").contains("[alice] You haven't moved for 15 min! Therefore you have been kicked to the lobby!"));
		assertTrue(run("where alice").contains("alice in world"));
	}

	@Test
	public void resetGivesAFreshCopyOncePerVisit() throws Exception {
		start();
		run("join alice", "join bob");
		enter("alice");
		// A block and a stone are set up before /reset, so the checks can show both a fresh map
		// (AIR at 5 64 5) and a cleared inventory.
		String said = run("place alice 5 64 5 DIRT", "give alice 0 STONE", "alice /reset");
		assertTrue(said.contains("[alice] Your world has been reset!"));
		assertTrue(said.contains("[alice] Your inventory has been cleared for this adventuremap!"));
		assertTrue(run("block adv_alice 5 64 5", "where alice").matches("(?s).*AIR:0.*alice in adv_alice.*"));
		assertTrue(run("alice /reset").contains("[alice] You have already reset your world 1 time/s!"));
		assertTrue(run("bob /reset").contains("[bob] You can only reset your own world!"));
		// The second player joins through an invitation, and the owner leaves and comes back with
		// "/answer yes". The world now has two players when /reset is tried again.
		run("alice /invite bob", "bob /friends", "alice /leave", "alice /answer yes");
		assertTrue(run("alice /reset").contains("[alice] You can only reset your world when you are alone in it!"));
	}

	@Test
	public void resetCanBeSwitchedOff() throws Exception {
		start("enableResetCommand: false");
		run("join alice");
		enter("alice");
		assertTrue(run("alice /reset").contains("[alice] The reset command is not enabled on this server!"));
	}

	@Test
	public void aMapsSettingsRuleItsCopiesForNonOps() throws Exception {
		// These settings make the copy hard, protect stone from breaking and forbid placing TNT.
		// They allow mobs and creepers but not zombies, and keep paintings and vehicles from being
		// destroyed.
		write("adv/settings.yml", "difficulty: hard\nblockBreak: [stone]\nblockPlace: [tnt]\nmobs: true\ncreeper: true\nzombie: false\npaintingbreak: false\nvechiledestroy: false\n");
		start();
		// The extra word "op" joins an operator, who breaks the protected stone without any
		// message at the end of the test.
		run("join alice", "join op1 op");
		enter("alice");
		assertEquals(Difficulty.HARD, Bukkit.getWorld("adv_alice").getDifficulty());
		assertTrue(run("break alice 1 64 1").contains("[alice] You're not allowed to break this block! (STONE)"));
		assertTrue(run("place alice 6 64 6 TNT", "block adv_alice 6 64 6").matches("(?s).*You're not allowed to place that block!.*AIR:0.*"));
		assertFalse(run("place alice 6 64 6 DIRT").contains("[alice]"));
		// The first zombie is refused, while the one from an egg and the creeper both spawn.
		assertTrue(run("spawn adv_alice zombie 1 64 1", "spawn adv_alice zombie 1 64 1 egg", "spawn adv_alice creeper 1 64 1")
				.matches("(?s).*zombie did not spawn.*zombie spawned.*creeper spawned.*"));
		assertTrue(run("painting alice 1 65 1", "vehicle alice 1 64 1").matches("(?s).*painting\\] stays.*vehicle\\] stays.*"));
		// The operator reaches the copy by teleport after an invite, which the operator's own
		// /invite sends.
		run("op1 /invite alice", "tp op1 adv_alice 0 64 0");
		assertFalse(run("break op1 1 64 1").contains("[op1]"));
	}

	@Test
	public void withAdminModeBlocksGoOnlyWhereAnAdminPlacedThem() throws Exception {
		// Admin mode limits placing to positions an admin recorded. The first "/at admin" starts
		// recording and the second saves the locations.
		write("adv/settings.yml", "enableAdminMode: true\n");
		start();
		run("join alice", "join op1 op");
		enter("op1");
		assertTrue(run("op1 /at admin", "place op1 4 64 4 DIRT").contains("[op1] You have placed a admin block!"));
		assertTrue(run("op1 /at admin").contains("[INFO] AdvenTour 1.0: Block locations Saved"));
		enter("alice");
		// The recorded spot 4 64 4 takes a player's block silently, while 5 64 5 refuses it and
		// stays air.
		assertFalse(run("place alice 4 64 4 DIRT").contains("[alice]"));
		assertTrue(run("place alice 5 64 5 DIRT", "block adv_alice 5 64 5").matches("(?s).*You are not supposed to place that block there!.*AIR:0.*"));
	}

	@Test
	public void statusBlocksShowWhetherWorldsAreFree() throws Exception {
		// Both starts use maxWorlds 2, so the status block's wool changes only because a copy
		// comes into use.
		start("maxWorlds: 2");
		run("join op1 op", "join alice");
		assertTrue(run("op1 /at status", "place op1 50 64 50 WOOL").contains("[op1] You have placed a MODE block!"));
		run("op1 /at status");
		assertTrue(read("plugins/AdvenTour/status.yml").contains("x: 50.0"));
		// The restart shows that the status block is rebuilt from status.yml when the server
		// boots.
		start("maxWorlds: 2");
		assertTrue(run("block world 50 64 50").contains("WOOL:13"));
		run("join alice");
		enter("alice");
		assertTrue(run("block world 50 64 50").contains("WOOL:14"));
		assertTrue(run("alice /at status").contains("[alice] You don't have permissions to use this!"));
		assertTrue(run("alice /at").contains("[alice] You don't have permissions to use this!"));
	}

	@Test
	public void setSpawnSetsTheSpawnAndViewOfTheAdminsWorldAndItsNewCopies() throws Exception {
		start();
		// The last two tp numbers are the yaw and pitch that setspawn stores. Clicking block 7 63
		// 8 under the admin puts the spawn on top of it, at 7.5 64.0 8.5.
		run("join op1 op", "tp op1 adv 7 64 8 90 10");
		assertTrue(run("op1 /at setspawn", "click op1 right 7 63 8").contains("[op1] The spawn of 'adv' has been set"));
		assertTrue(read("plugins/AdvenTour/spawn.yml").contains("adv:"));
		run("join alice");
		enter("alice");
		assertTrue(run("where alice").contains("alice in adv_alice at 7.5 64.0 8.5 yaw 90.0 pitch 10.0"));
		// An unknown /at subcommand answers with the help lines.
		assertTrue(run("op1 /at foo").contains("[op1] /at setspawn - Set the spawn and view of this world"));
	}

	@Test
	public void portalsWithoutASignLeadToTheNether() throws Exception {
		start();
		// Nothing has been placed at 40 64 40 in this test. A portal there leads to world_nether,
		// and a portal in the nether leads back to the lobby spawn.
		run("join alice", "tp alice world 40 64 40");
		assertTrue(run("portal alice", "where alice").contains("alice in world_nether"));
		assertTrue(run("portal alice", "where alice").contains("alice in world at 0.5"));
		enter("alice");
		assertTrue(run("portal alice", "where alice").contains("alice in world at"));
		// Once an adv_nether folder exists, "/answer yes" takes the player back into the copy, and
		// that copy's portal now leads to adv_nether.
		file("adv_nether").mkdirs();
		run("alice /answer yes");
		assertTrue(run("portal alice", "where alice").contains("alice in adv_nether"));
	}

	@Test
	public void aSignNamingAnUnloadedWorldOnDiskTakesThePlayerThere() throws Exception {
		start();
		// setblock makes an "other" world on disk, and the restart that follows means that world
		// is not loaded when the sign is used.
		run("setblock other 2 64 2 STONE", "setblock world 41 66 40 WALL_SIGN [other]", "setblock world 40 64 40 PORTAL");
		start();
		run("join alice", "wait 1", "tp alice world 40 64 40");
		assertTrue(run("portal alice", "where alice").contains("alice in other at 0.5 64.0 0.5"));
	}

	@Test
	public void aRegionPortalSendsAWalkerToItsWorld() throws Exception {
		// A region portal is the box between pos1 and pos2. Both moves stay inside it, and the
		// check follows the second move.
		write("plugins/AdvenTour/portals.yml", "gate:\n  pos1: {world: world, x: 30, y: 64, z: 30}\n  pos2: {world: world, x: 32, y: 66, z: 32}\n  world: adv\n");
		start();
		run("join bob", "wait 1", "move bob 31 65 31");
		assertTrue(run("move bob 31 65 32", "where bob").contains("bob in adv_bob"));
	}

	@Test
	public void aPlayerWhoDiesRespawnsAtTheSpawnOfTheirWorld() throws Exception {
		start();
		run("join alice");
		enter("alice");
		// The respawn point 0.0 64.0 0.0 is not centred on the block, unlike the 0.5 position a
		// player gets on entering a copy.
		assertTrue(run("move alice 5 64 5", "die alice", "where alice").contains("alice in adv_alice at 0.0 64.0 0.0"));
	}

	@Test
	public void physicsNeverBreaksAPortalBlock() throws Exception {
		start();
		// A physics update on the lobby portal leaves the PORTAL block in place.
		assertTrue(run("physics world 10 64 10").contains("[block] PORTAL:0"));
	}

	@Test
	public void anInvitedFriendJoinsTheInvitersWorld() throws Exception {
		start();
		run("join alice", "join bob", "give bob 0 STONE");
		// Invites are refused from the lobby, to oneself and to a name that is not online, before
		// the real invite is sent.
		assertTrue(run("alice /invite bob").contains("[alice] You can't invite players to the lobby!"));
		enter("alice");
		assertTrue(run("alice /invite alice").contains("[alice] You can't invite yourself!"));
		assertTrue(run("alice /invite zed").contains("[alice] 'zed' is not online!"));
		assertTrue(run("alice /invite bob").contains("[bob] alice has invited you to 'adv_alice'! Type '/friends' or use the [friends] portal within 5 min/s to join!"));
		String said = run("bob /friends", "where bob");
		assertTrue(said.contains("[alice] bob just joined the world!"));
		assertTrue(said.contains("[bob] Your inventory has been cleared for this adventuremap!"));
		assertTrue(said.contains("bob in adv_alice"));
		// Joining uses up the invitation, so a second /friends finds none.
		assertTrue(run("bob /friends").contains("[bob] You dont have any invitations!"));
	}

	@Test
	public void theFriendsPortalChecksTheInvitationItsInviterAndThePermission() throws Exception {
		start();
		run("join alice", "join bob");
		enter("alice");
		run("alice /invite bob");
		// The wait outlasts the 5 min limit, so the invitation is removed and the "[friends]"
		// portal at 20 64 10 then finds none.
		assertTrue(run("wait 8400").contains("[bob] Your world invitation got deleted because of the 5 min/s time limit!"));
		assertTrue(run("tp bob world 20 64 10", "portal bob").contains("[bob] You dont have any invitations!"));
		run("alice /invite bob", "alice /leave");
		assertTrue(run("tp bob world 20 64 10", "portal bob").contains("[bob] 'alice' is no longer in the invited world!"));
		// Each step breaks one condition the portal checks. First the inviter has left the world,
		// then the inviter is offline, and last the invitee lacks the friends permission.
		run("alice /answer yes", "alice /invite bob", "quit alice");
		assertTrue(run("tp bob world 20 64 10", "portal bob").contains("[bob] 'alice' is no longer online!"));
		run("perm bob adventour.user.friends false");
		assertTrue(run("tp bob world 20 64 10", "portal bob").contains("[bob] You dont have the permissions to use this!"));
	}

	@Test
	public void aRequestAsksThePlayerToInviteAndWaitsItsTimeLimit() throws Exception {
		start();
		run("join alice", "join bob");
		// A request needs its target to be in a world. A second request inside the limit is
		// refused, and the wait ends the limit.
		assertTrue(run("bob /request alice").contains("[bob] 'alice' is not in a world!"));
		enter("alice");
		assertTrue(run("bob /request alice").contains("[alice] bob would like to join your world! Type '/invite bob' to invite him/her!"));
		assertTrue(run("bob /request alice").contains("[bob] You can only request once every 5 min/s!"));
		assertTrue(run("wait 8400").contains("[bob] You can now request players to join their worlds again!"));
	}

	@Test
	public void theOwnerKicksAPlayerFromTheirCopy() throws Exception {
		start();
		run("join alice", "join bob", "join carol");
		enter("alice");
		run("alice /invite bob", "bob /friends");
		// Only an owner may kick, and only players who are in the owner's world. The kicked player
		// ends up in the lobby.
		assertTrue(run("bob /pkick alice").contains("[bob] You can only kick players from your own world!"));
		assertTrue(run("alice /pkick carol").contains("[alice] 'carol' is not in your world!"));
		String said = run("alice /pkick bob", "where bob");
		assertTrue(said.contains("[alice] bob just left the world!"));
		assertTrue(said.contains("[bob] alice has kicked you from 'adv_alice'!"));
		assertTrue(said.contains("[alice] bob has been kicked from your world!"));
		assertTrue(said.contains("bob in world"));
	}

	@Test
	public void playersListsWhoIsInOnesWorld() throws Exception {
		start();
		run("join alice", "join bob");
		enter("alice");
		assertTrue(run("alice /players").contains("[alice] You're the only user in this world!"));
		run("alice /invite bob", "bob /friends");
		assertTrue(run("alice /players").contains("[alice] Players in this world: alice, bob, "));
		// Using "console" as the sender shows that /players refuses anyone who is not a player.
		assertTrue(run("console /players").contains("[console] This command can only be used by players!"));
	}

	@Test
	public void theBuiltInChatCarriesLinesToTheLobbyOrAWorldAndLogsThem() throws Exception {
		// The log size is kept small, and the test expects exactly one rotated "log_" file next to
		// log.txt after these lines.
		start("logFileSize: 60");
		run("join alice", "join bob", "join carol");
		enter("alice");
		// Lobby chat, tagged <L>, reaches other lobby players but not the player inside a copy.
		// World chat is tagged <W>.
		String said = run("chat bob hello lobby");
		assertTrue(said.contains("[carol] <L><bob> hello lobby") && !said.contains("[alice]"));
		assertTrue(run("chat alice hello world").contains("[alice] <W><alice> hello world"));
		// /chat moves the sender's channel to a world's chat without moving the player, so their
		// lines then reach only that world.
		assertTrue(run("bob /chat adv_alice").contains("[bob] You have changed chat to: adv_alice"));
		said = run("chat bob here");
		assertTrue(said.contains("[alice] <W><bob> here") && !said.contains("[carol]"));
		assertTrue(run("bob /inchat").contains("[bob] Players in the chat 'adv_alice': alice, bob, "));
		assertTrue(run("carol /inchat").contains("[carol] Players in the chat 'world': carol, "));
		assertTrue(run("alice /chat").contains("[alice] /chat <world>"));
		assertTrue(run("alice /leave").contains("[alice] You just entered the lobby chat!"));
		assertTrue(read("plugins/AdvenTour/chat/log.txt").contains("<bob> here"));
		assertEquals(1, file("plugins/AdvenTour/chat").list((dir, name) -> name.startsWith("log_")).length);
		// Without adventour.chat.chat, a player can no longer chat.
		assertTrue(run("perm carol adventour.chat.chat false", "chat carol hi").contains("[carol] You do not have permission to chat!"));
	}

	@Test
	public void withoutTheBuiltInChatTheServersChatIsStillLogged() throws Exception {
		start("useBuildInChat: false");
		run("join alice", "join bob");
		enter("alice");
		// With the built-in chat off, lines use the plain <name> format and reach players in other
		// worlds, yet they are still written to the log.
		assertTrue(run("chat bob hi").contains("[alice] <bob> hi"));
		assertTrue(read("plugins/AdvenTour/chat/log.txt").contains("<bob> hi"));
	}
}
