/*
 * Checks SessionController directly, without the screen; the test class is itself the listener,
 * and only onSessionEnded does anything, counting finished games. The game helper makes a
 * controller of the given pin count, adds players p0, p1 and so on, starts it and feeds each ball
 * through addPoints, and tenth builds on game.
 */
package com.melvevo.crazybowling;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scoring and turn rules that the screen rests on, beyond what the screen tests reach.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest implements SessionListener {
	/**
	 * Starts at 0 in every test, since JUnit makes a new instance per test method.
	 */
	int ended;

	public void onNextPlayer() {}
	public void onNextBall() {}
	public void onNextFrame() {}
	public void onSessionEnded() {
		ended++;
	}

	SessionController game(int type, int players, int... balls) {
		SessionController c=new SessionController(this, type);
		for(int i=0;i<players;i++) {
			c.AddPlayer("p"+i);
		}
		c.startSession();
		for (int b:balls) {
			c.addPoints(b);
		}
		return c;
	}

	@Test
	public void strikeFollowedByStrike() {
		// Frame 1 = 10+10+3 = 23, frame 2 = 10+3+4 = 17, frame 3 = 7, total 47.
		assertEquals(47, game(10, 1, 10, 10, 3, 4).getPlayerScoreById(0));
	}

	// one player: nine open frames, then the tenth frame's balls
	SessionController tenth(int... last) {
		// A new int array is all zeros, so only the tenth frame's balls need copying after the
		// eighteen zeros of frames 1 to 9.
		int[] balls=new int[18+last.length];
		System.arraycopy(last, 0, balls, 18, last.length);
		return game(10, 1, balls);
	}

	@Test
	public void tenthFrameSpareOpenAndPerfectGame() {
		// Ball ids count from 0, so 2 shows that a tenth-frame spare earns a third ball; 6+4+5 =
		// 15.
		assertEquals(2, tenth(6, 4).getCurrentBowlId());
		assertEquals(15, tenth(6, 4, 5).getPlayerScoreById(0));
		// an open tenth frame ends the game, and later balls are ignored
		SessionController c=tenth(3, 4, 4);
		assertEquals(SessionController.SESSION_STATE_ENDED, c.getSessionState());
		assertEquals(7, c.getPlayerScoreById(0));
		assertEquals(300, game(10, 1, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10).getPlayerScoreById(0));
		// Three games ended: (6,4,5), the open (3,4) and the perfect game; (6,4) still waits for
		// its third ball.
		assertEquals(3, ended);
	}

	@Test
	public void pointsOutsideThePinCountAreDropped() {
		// In a six-pin game, -1 and 7 both lie outside 0 to 6, so neither scores nor moves to the
		// next ball.
		SessionController c=game(6, 1, -1, 7);
		assertEquals(0, c.getCurrentBowlId());
		assertEquals(0, c.getPlayerScoreById(0));
	}

	@Test
	public void playersJoinOnlyBeforeStartAndStartNeedsOne() {
		SessionController c=new SessionController(this, 10);
		assertFalse(c.startSession());
		assertEquals(SessionController.SESSION_STATE_READY, c.getSessionState());
		c=game(10, 1);
		// Once the session has started, AddPlayer refuses and the count stays 1.
		assertFalse(c.AddPlayer("late"));
		assertEquals(1, c.getTotalPlayers());
	}
}
