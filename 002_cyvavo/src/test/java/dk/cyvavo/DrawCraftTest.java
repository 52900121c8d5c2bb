/*
 * Runs DrawCraft in a server console over a temporary folder. start writes config.yml from the
 * shipped file with the chosen settings and boots. SET_UP makes an operator create the game "art"
 * and its button, and run feeds lines and returns only what they print. round adds two players
 * through the button and waits until the first drawer is told a word, which word extracts. Tests
 * check messages, block queries, positions and the YAML files under plugins/DrawCraft, and restart
 * with start to show what persists.
 */
package dk.cyvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

// The drawing box of 'art' spans 0 64 0 to 9 66 0; the drawer spawns at 4.5 64 -2.5, viewers at 4.5 64 5.5; its button is at 20 64 20.
public class DrawCraftTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Console console;

	/**
	 * Wooden-axe clicks mark the box corners 0 64 0 and 9 66 0, then the drawer spawn on block 4
	 * 63 -3 and the viewer spawn on 4 63 5, whose centres are 4.5 64 -2.5 and 4.5 64 5.5. "/dc
	 * button" then makes the next stone button placed into the join button.
	 */
	private static final String[] SET_UP = { "join op1 op", "give op1 0 WOOD_AXE", "op1 /dc create art", "click op1 left 0 64 0", "click op1 right 9 66 0",
			"click op1 right 4 63 -3", "click op1 left 4 63 5", "op1 /dc button art", "place op1 20 64 20 STONE_BUTTON" };

	/** Starts, or starts again, the server with the shipped config.yml changed by "key: value" settings. */
	private void start(String... settings) throws Exception {
		// The plugin folder is created before the first boot, so the config can be written ahead
		// of enable.
		File config = new File(folder.getRoot(), "plugins/DrawCraft/config.yml");
		config.getParentFile().mkdirs();
		String text = new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()));
		for (String setting : settings) {
			// For example, "guessWords: [house, tree]" replaces the guessWords line and all of its
			// "- word" lines with one inline list.
			text = text.replaceAll("(?m)^" + setting.split(":")[0] + ":.*(\\n- .*)*", setting);
		}
		Files.write(config.toPath(), text.getBytes());
		stop();
		console = new Console(folder.getRoot(), new PrintStream(out, true), "target/classes");
	}

	@After
	public void stop() {
		if (console != null) {
			console.getServer().stop();
		}
	}

	private String run(String... lines) {
		// Only text from these lines is returned. A test that reads out afterwards sees the last
		// run's output.
		out.reset();
		for (String line : lines) {
			console.run(line);
		}
		return out.toString();
	}

	/**
	 * Files.readAllBytes throws if the plugin never wrote the named file.
	 */
	private String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/DrawCraft/" + name).toPath()));
	}

	/** alice and bob join 'art' and play until the drawer, alice, is told the word. */
	private String round() {
		// After both button clicks, the wait lets the countdown finish and the drawer get a word.
		return run("join alice", "join bob", "click alice right 20 64 20", "click bob right 20 64 20", "wait 201");
	}

	private static String word(String said) {
		// \w+ stops at the first character that is not a word character, so only single-word
		// entries are read whole.
		Matcher matcher = Pattern.compile("Your word is: (\\w+)").matcher(said);
		// The whole output is the failure message, so a failed search shows what was printed.
		assertTrue(said, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void anOpSetsUpAGameThatSurvivesARestart() throws Exception {
		start();
		// Wool placed inside the future box shows that creating the game clears the box.
		run("setblock world 3 65 0 WOOL:4");
		String said = run(SET_UP);
		assertTrue(said.contains("[op1] Drawing Box is saved!"));
		assertTrue(said.contains("[op1] CREATED GAME 'art'!"));
		assertTrue(run("block world 3 65 0").contains("[block] AIR:0"));
		assertTrue(file("games.yml").contains("art:"));
		// After the restart, games.yml brings "art" back, so creating it again is refused.
		start();
		assertTrue(run("join op1 op", "op1 /dc create art").contains("[op1] The DrawCraft game 'art' already exists!"));
	}

	@Test
	public void setUpCommandsRefuseOthersUnknownGamesAndOtherWords() throws Exception {
		start();
		assertTrue(run("join alice", "alice /dc create art").contains("[alice] You don't have permission to use this!"));
		assertTrue(run("join op1 op", "op1 /drawcraft button art").contains("[op1] There is no DrawCraft game called 'art'!"));
		assertTrue(run("op1 /dc paint").contains("[op1] /dc create <game> | button <game>"));
	}

	@Test
	public void aButtonJoinsItsGameAndOnlyOpsRemoveIt() throws Exception {
		start();
		assertTrue(run(SET_UP).contains("[op1] Button to DrawCraft game 'art' saved!"));
		start();
		assertTrue(run("join alice", "click alice right 20 64 20", "where alice").contains("[where] alice in world at 4.5 64.0 5.5"));
		assertTrue(run("break alice 20 64 20", "block world 20 64 20").contains("[alice] You don't have permission to remove this button!"));
		assertTrue(run("block world 20 64 20").contains("STONE_BUTTON"));
		assertTrue(run("join op1 op", "break op1 20 64 20").contains("[op1] Button to DrawCraft game 'art' removed!"));
		assertFalse(file("buttons.yml").contains("art"));
	}

	@Test
	public void aRoundGivesTheDrawerTheWordCountsDownAndPassesTheBox() throws Exception {
		start();
		run(SET_UP);
		String said = round();
		assertTrue(said.contains("[bob] The game starts in 5 seconds!"));
		assertTrue(said.contains("[alice] You are now the drawer! (wait 5 sec for new word)"));
		word(said);
		assertTrue(said.contains("[bob] TIME: 2 MIN LEFT!"));
		assertTrue(run("where alice").contains("at 4.5 64.0 -2.5 yaw 0.0 pitch 0.0 CREATIVE, items: WOOL:0 WOOL:15 WOOL:1 WOOL:12 WOOL:14 WOOL:4 WOOL:13 WOOL:11 WOOL:10"));
		// A block is drawn, then the wait runs out the round, and every countdown notice must
		// appear in that output.
		said = run("place alice 3 65 0 WOOL:14", "wait 2400");
		for (String left : new String[] { "1 MIN", "30 SECONDS", "10 SECONDS", "5 SECONDS", "1 SECONDS" }) {
			assertTrue(left, said.contains("[bob] TIME: " + left + " LEFT!"));
		}
		assertTrue(said.contains("[bob] The round ended! Starting new round in 5 sec!"));
		assertTrue(run("block world 3 65 0").contains("AIR"));
		assertTrue(run("wait 100").contains("[bob] You are now the drawer!"));
		// The previous drawer is back at the viewer spawn, in survival, with an empty inventory.
		assertTrue(run("where alice").contains("at 4.5 64.0 5.5 yaw 0.0 pitch 0.0 SURVIVAL, items:\n"));
	}

	@Test
	public void aPlayerJoiningTheCountdownStartsOneRoundAndAShortRoundStillTellsTheWord() throws Exception {
		start("roundLength: 60");
		run(SET_UP);
		// The third player joins during the countdown.
		String said = run("join alice", "join bob", "join carol", "click alice right 20 64 20", "click bob right 20 64 20", "wait 40",
				"click carol right 20 64 20", "wait 261");
		// Counting with split(...).length - 1 works because text always follows the message. For
		// "x You are now the drawer! y" the split gives 2 parts, so the count is 1.
		assertEquals(1, said.split("You are now the drawer!").length - 1);
		assertTrue(said.contains("[alice] Your word is: "));
	}

	@Test
	public void guessesScoreAndPointsAddUpAcrossRestarts() throws Exception {
		start();
		run(SET_UP);
		String word = word(round());
		run("join carol", "click carol right 20 64 20");
		// The drawer may not chat. A guess missing its first letter gets a hint, and an unrelated
		// line is shown to the others.
		assertTrue(run("chat alice a hint").contains("[alice] You can't say anything while youre the drawer!"));
		assertTrue(run("chat bob " + word.substring(1)).contains("[bob] Almost there! Guess again!"));
		assertTrue(run("chat bob no idea").contains("[carol] <bob> no idea"));
		// Upper-casing the word shows that guesses are matched ignoring case.
		assertTrue(run("chat bob " + word.toUpperCase()).contains("[bob] You guessed the word! The word was: " + word));
		assertTrue(run("chat bob " + word).contains("[bob] You already guessed the word!"));
		// out still holds the repeat guess's output, and that guess is not shown to the others.
		assertFalse(out.toString().contains("[carol] <bob> " + word));
		String said = run("chat carol " + word, "wait 20");
		assertTrue(said.contains("[carol] All players guessed the word! Starting new round in 5 sec!"));
		// The first guesser gets 3, the later guesser 1, and the drawer 2 once everyone has
		// guessed.
		assertTrue(file("points.yml").contains("bob: 3") && file("points.yml").contains("carol: 1") && file("points.yml").contains("alice: 2"));
		start();
		run(SET_UP);
		run("chat bob " + word(round()));
		// After the restart the first guess adds 3 to the stored 3, giving 6, which shows points
		// are loaded from points.yml.
		assertTrue(file("points.yml").contains("bob: 6"));
	}

	/**
	 * The timeout ends the test if a round never brings a word.
	 */
	@Test(timeout = 60000)
	public void aRecentWordStaysOutOfTheDraw() throws Exception {
		// With two words and two remembered, the second draw differs from the first and the third
		// equals the first.
		start("guessWords: [house, tree]", "lastWordsNumber: 2");
		run(SET_UP);
		String first = word(round());
		String second = word(run("chat bob " + first, "wait 221"));
		String third = word(run("chat alice " + second, "wait 221"));
		assertNotEquals(first, second);
		assertEquals(first, third);
		// With a single word, that word is drawn again right after it was used.
		start("guessWords: [house]");
		word(round());
		assertEquals("house", word(run("chat bob house", "wait 221")));
	}

	@Test
	public void onlyTheDrawerDrawsWithAllowedBlocksInsideTheBox() throws Exception {
		start("usePluginToDenyPlacingBlocks: true", "usePluginToDenyBreakingBlocks: true");
		run(SET_UP);
		run("join alice", "click alice right 20 64 20");
		assertTrue(run("place alice 3 65 0 WOOL:1").contains("[alice] The game has not started yet!"));
		run("join bob", "click bob right 20 64 20", "wait 201");
		// Wool placed inside the box by the drawer is placed and broken without any message.
		assertFalse(run("place alice 3 65 0 WOOL:1", "break alice 3 65 0").contains("[alice]"));
		assertTrue(run("place alice 3 65 0 STONE").contains("[alice] You're not allowed to use this block!"));
		assertTrue(run("place alice 3 68 0 WOOL").contains("[alice] You're not allowed to place blocks outside the arena!"));
		assertTrue(run("setblock world 3 64 0 STONE", "break alice 3 64 0").contains("[alice] You're not allowed to break this block!"));
		assertTrue(run("break bob 3 64 0").contains("[bob] Only the drawer can break blocks!"));
		assertTrue(run("place bob 4 65 0 WOOL").contains("[bob] Only the drawer can place blocks!"));
		// Refused actions leave the blocks as they were: air where a place was refused, and the
		// stone the drawer could not break.
		assertTrue(run("block world 3 65 0", "block world 3 68 0", "block world 3 64 0", "block world 4 65 0")
				.matches("(?s).*AIR:0.*AIR:0.*STONE:0.*AIR:0.*"));
		assertTrue(run("join carol", "place carol 30 64 30 STONE").contains("[carol] You need to be in a game to place blocks!"));
		assertTrue(run("break carol 3 64 0").contains("[carol] You need to be in a game to break blocks!"));
		// The operator is in no game, yet places and breaks without any message.
		assertFalse(run("place op1 30 64 30 STONE", "break op1 3 64 0").contains("[op1]"));
		assertTrue(run("drop bob").contains("[bob] You can't drop items when you're in a game!"));
		// After the gives and holds, the inventory lists only the wool.
		assertTrue(run("give bob 2 STONE", "give bob 3 WOOL", "hold bob 2", "hold bob 3", "where bob").contains("items: WOOL:0\n"));
	}

	@Test
	public void playersInNoRunningGameChatOnlyWithEachOther() throws Exception {
		start();
		run(SET_UP);
		round();
		String said = run("join carol", "chat carol hello");
		// A player in no game chats only with others in no game, here the operator, and not with
		// the running game's players.
		assertTrue(said.contains("[op1] <carol> hello"));
		assertFalse(said.contains("[alice]") || said.contains("[bob]"));
	}

	@Test
	public void aGameStopsWhenTooFewStayAndRejoiningPlayersAreReset() throws Exception {
		start();
		run(SET_UP);
		round();
		// A quit leaves one player, so the game stops, and the later wait prints nothing more to
		// the player who stayed.
		assertTrue(run("quit bob", "wait 200").contains("[alice] The game has been stopped because of to few players!"));
		assertFalse(run("wait 400").contains("[alice]"));
		// A player who quit in a game returns at 0.0 64.0 0.0 in survival.
		assertTrue(run("quit alice", "join alice", "where alice").contains("at 0.0 64.0 0.0 yaw 0.0 pitch 0.0 SURVIVAL"));
	}

	@Test
	public void withSaveJoiningLocationAPlayerComesBackToWhereTheyJoinedFrom() throws Exception {
		start("saveJoiningLocation: true");
		run(SET_UP);
		run("join alice", "tp alice world 7 64 7");
		round();
		run("quit alice", "join alice");
		assertTrue(run("where alice").contains("CREATIVE"));
		// Right after rejoining the player is still in creative. One wait later they are at the
		// saved 7 64 7 in survival.
		assertTrue(run("wait 1", "where alice").contains("at 7.0 64.0 7.0 yaw 0.0 pitch 0.0 SURVIVAL"));
	}
}
