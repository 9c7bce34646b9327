/*
 * Robolectric tests of the four-digit guessing game. Guesses are keyed one digit at a time, and a
 * solver plays each game to a win by keeping only the candidates that fit every score so far. The
 * ranking needs ten counted games, and the scores stay on the phone through a server outage.
 */
package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BullsAndCowsTest {
	/**
	 * The index in DIGITS equals the digit's value, and ROWS[n] is the result row of guess n+1.
	 */
	static final int[] DIGITS = { R.id.int0, R.id.int1, R.id.int2, R.id.int3, R.id.int4, R.id.int5, R.id.int6, R.id.int7, R.id.int8, R.id.int9 };
	static final int[] ROWS = { R.id.result1, R.id.result2, R.id.result3, R.id.result4, R.id.result5, R.id.result6, R.id.result7, R.id.result8, R.id.result9, R.id.result10 };
	BullsAndCows b;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	void open(String userid) throws Exception {
		Device.register(userid, "pw");
		b = (BullsAndCows) Device.start(new Intent(Device.app(), BullsAndCows.class));
	}

	/** Keys in a guess and submits it; returns its row's xAyB. */
	String guess(String nbr, int n) {
		for (char c : nbr.toCharArray()) b.findViewById(DIGITS[c - '0']).performClick();
		b.findViewById(R.id.submit).performClick();
		String row = ((TextView) b.findViewById(ROWS[n])).getText().toString();
		// The last four characters of the row are the score, such as "1A2B".
		return row.substring(row.length() - 4);
	}

	static String score(String guess, String secret) {
		// A digit in the same position counts toward A, and one found elsewhere in the secret
		// counts toward B. For example, guess 1234 against 1325 gives 1A2B.
		int a = 0, bb = 0;
		for (int i = 0; i < 4; i++)
			if (guess.charAt(i) == secret.charAt(i)) a++;
			else if (secret.indexOf(guess.charAt(i)) >= 0) bb++;
		return a + "A" + bb + "B";
	}

	/** Plays a game to the win, keeping only the numbers that fit every answer; returns the guesses. */
	int solve() {
		// Starts from all 5040 four-digit strings with distinct digits, leading zeros allowed.
		List<String> left = new ArrayList<>();
		for (int n = 0; n < 10000; n++) {
			String s = String.format("%04d", n);
			if (s.chars().distinct().count() == 4) left.add(s);
		}
		// Each round guesses the first candidate left and drops every candidate that would have
		// scored differently, so the secret is never removed. The count of guesses is returned on
		// 4A0B.
		for (int n = 0;; n++) {
			String g = left.get(0), ab = guess(g, n);
			if (ab.equals("4A0B")) return n + 1;
			left.removeIf(s -> !score(g, s).equals(ab));
		}
	}

	@Test
	public void guessesGetTheirRowsAWinRestoresStaminaAndTenMissesLose() throws Exception {
		open("caishuzi");
		b.findViewById(R.id.restart).performClick();
		// The repeated 1 does not count, so after four presses only three digits are in and submit
		// stays disabled until 4 is pressed.
		b.findViewById(R.id.int1).performClick();
		b.findViewById(R.id.int1).performClick();
		b.findViewById(R.id.int2).performClick();
		b.findViewById(R.id.int3).performClick();
		assertFalse(b.findViewById(R.id.submit).isEnabled());
		b.findViewById(R.id.int4).performClick();
		assertTrue(b.findViewById(R.id.submit).isEnabled());
		b.findViewById(R.id.submit).performClick();
		assertTrue(((TextView) b.findViewById(R.id.result1)).getText().toString().startsWith("第一次：   1 2 3 4     "));

		b.findViewById(R.id.restart).performClick();
		Device.confirm();
		int n = solve();
		// The stamina restored is 10 minus the number of guesses; for example, a win in 6 guesses
		// gives 4.
		assertEquals("您用" + n + "次猜出了正确的数字，小V恢复了" + (10 - n) + "点体力！", Device.alertMessage());
		assertEquals(10 - n, General.GetMoney());

		// Restarts until 0123 is not the secret, so this game and its nine other 0123 guesses can
		// only lose.
		do b.findViewById(R.id.restart).performClick(); while (guess("0123", 0).equals("4A0B"));
		for (int i = 1; i < 10; i++) guess("0123", i);
		assertEquals(R.drawable.fail, shadowOf(b.findViewById(R.id.resultl).getBackground()).getCreatedFromResId());
		assertTrue(b.findViewById(R.id.ranking).isEnabled());
	}

	@Test
	public void theRankingShowsEveryUsersScoresAfterTenGames() throws Exception {
		open("paiming");
		b.findViewById(R.id.ranking).performClick();
		Device.settle();
		assertEquals("至少玩过10局才能参与排名，您目前共玩了0局！", Device.alertMessage());
		b.findViewById(R.id.close).performClick();
		b.findViewById(R.id.restart).performClick();
		// These restarts, plus the game solved below, make the ten games the final check expects.
		for (int i = 0; i < 9; i++) {
			b.findViewById(R.id.restart).performClick();
			Device.confirm();
		}
		solve();
		// with the server out of reach, the scores stay on the phone for the next upload
		StubServer.down = true;
		// This ranking attempt fails with the server down, and the second attempt uploads the kept
		// scores.
		b.findViewById(R.id.ranking).performClick();
		Device.settle();
		StubServer.down = false;
		b.findViewById(R.id.close).performClick();
		b.findViewById(R.id.ranking).performClick();
		Device.settle();
		String users = ((TextView) b.findViewById(R.id.user)).getText().toString();
		assertEquals("用户", users.split("\n")[0]);
		assertTrue(users, users.contains("laowang") && users.contains("xiaoli") && users.contains("paiming"));
		// The user's row in the name column picks the same row in the games column.
		int row = Arrays.asList(users.split("\n")).indexOf("paiming");
		assertEquals("10", ((TextView) b.findViewById(R.id.gamenbr)).getText().toString().split("\n")[row]);
	}
}
