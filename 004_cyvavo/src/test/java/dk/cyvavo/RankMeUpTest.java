package dk.cyvavo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

// The shipped config.yml: Guest, Member, VIP; 100 by default, VIP 250.
public class RankMeUpTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Console console;

	@Before
	public void start() throws Exception {
		console = new Console(folder.getRoot(), new PrintStream(out, true), "target/classes");
		run("join alice", "join carol op", "group alice Guest", "group carol Guest", "money alice 150");
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.run(line);
		}
		return out.toString();
	}

	@Test
	public void aGuestBuysMemberWithTheDefaultPrice() {
		String said = run("alice /RankMeUp", "group alice", "money alice");
		// Guest to Member uses the default price of 100, so 150 - 100 leaves 50.
		assertTrue(said.contains("[alice] You just spend '100.0' upgrading to the group 'Member'"));
		assertTrue(said.contains("[alice] You have '50.0' left"));
		assertTrue(said.contains("[group] alice: [Member]"));
		assertTrue(said.contains("[money] alice: 50.0"));
	}

	@Test
	public void aGroupListedInCostsHasItsOwnPriceAndTooLittleMoneyChangesNothing() {
		String said = run("group alice Member", "alice /RMU", "group alice", "money alice");
		// Member to VIP costs 250 and alice has only 150, so her group and balance both stay as
		// they were.
		assertTrue(said.contains("[alice] You can't afford to do this! Cost: 250.0"));
		assertTrue(said.contains("[group] alice: [Member]"));
		assertTrue(said.contains("[money] alice: 150.0"));
		// A balance exactly equal to the price is enough to buy.
		assertTrue(run("money alice 250", "alice /RMU", "group alice").contains("[group] alice: [VIP]"));
	}

	@Test
	public void noRankUpFromTheLastGroupAGroupNotListedOrTheConsole() {
		// VIP is the last group listed; Admin is not listed at all, which gives a different
		// refusal.
		assertTrue(run("group alice VIP", "alice /RankMeUp").contains("[alice] There is no group for you to advance to!"));
		assertTrue(run("group alice Admin", "alice /RankMeUp").contains("[alice] Youre not in a group allowed to rank up!"));
		assertTrue(run("console /RankMeUp").contains("[console] You cannot use this command in the console!"));
	}

	@Test
	public void nextShowsWhatIsNeeded() {
		String said = run("group alice Member", "alice /RankMeUp next");
		// At Member the next price is 250, so the remaining amount is 250 - 150 = 100.
		assertTrue(said.contains("[alice] You have: 150.0"));
		assertTrue(said.contains("[alice] You need: 250.0"));
		assertTrue(said.contains("[alice] Remaining: 100.0"));
		// At Guest the price of 100 is within her 150.
		assertTrue(run("group alice Guest", "alice /RankMeUp next").contains("[alice] Is affordable!"));
		assertTrue(run("console /RankMeUp next").contains("[console] This command is not allowed from the console!"));
	}

	@Test
	public void anAdminOrTheConsolePromotesAPlayerWithoutMoney() {
		String said = run("carol /RankMeUp player alice", "group alice", "money alice");
		assertTrue(said.contains("[carol] alice was ranked up!"));
		assertTrue(said.contains("[alice] You have been ranked up to the group 'Member'"));
		// The balance is still 150, so promoting a player spends nothing.
		assertTrue(said.contains("[money] alice: 150.0"));
		// alice is already a Member from the line above, so the console moves her to VIP, and a
		// third promotion finds no higher group.
		assertTrue(run("console /RMU player alice", "group alice").contains("[group] alice: [VIP]"));
		assertTrue(run("console /RMU player alice").contains("[console] There is no group for the player to advance to!"));
	}

	@Test
	public void promotingNeedsTheAdminPermissionAndAnOnlinePlayer() {
		// alice lacks the admin permission, whoever the target is.
		assertTrue(run("alice /RankMeUp player carol").contains("[alice] You don't have permissions for this!"));
		// dave never joined, so he is not online.
		assertTrue(run("carol /RankMeUp player dave").contains("[carol] Player is not online!"));
	}

	@Test
	public void helpListsThePlayerLineOnlyForAdminsAndOtherWordsPointToHelp() {
		String line = "/RankMeUp player <player> - Will rank up a player without using your cash";
		// The player line appears only for a sender with the admin permission, here carol as an
		// operator.
		assertFalse(run("alice /RankMeUp help").contains(line));
		assertTrue(run("carol /RMU help").contains("[carol] " + line));
		// An unknown word points to the help command instead of listing the commands.
		assertTrue(run("alice /RankMeUp jump").contains("[alice] /RankMeUp help"));
	}
}
