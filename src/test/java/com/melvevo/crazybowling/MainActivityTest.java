/*
 * Drives the bowling screen under Robolectric the way a user would: each test works on a freshly
 * set-up MainActivity, clicks views in its choose-game, add-player and score dialogs, then checks
 * the labels, pin backgrounds and session state the activity exposes. The helpers build on each
 * other: begin picks a game, enters players and starts, ball marks pins and presses Next, and
 * shown and shows read the result back. Dialogs and pin buttons are reached through the activity's
 * fields, so the tests rely on those fields being set once the activity has resumed.
 */
package com.melvevo.crazybowling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests of the bowling screen, clicking through MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() takes the activity through create, start and resume, so the choose-game dialog is
	 * already up when a test begins; JUnit makes a new test instance, and so a new activity, for
	 * each test method.
	 */
	ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity a=controller.get();

	void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	// picks a game, adds the named players and starts
	void begin(int gameId, String... names) {
		// Choosing a game closes the choose-game dialog and opens the add-player dialog, which the
		// loop then fills.
		click(a.newDialog, gameId);
		for (String name:names) {
			((EditText)a.addDialog.findViewById(R.id.playername)).setText(name);
			click(a.addDialog, R.id.addbutton);
		}
		// Called with no names after a replay, this still starts, because the session kept its
		// players.
		click(a.addDialog, R.id.startbutton);
	}

	// marks n standing pins, then Next
	void ball(int n) {
		// Marks, in index order, the first n pins that still stand (state 0) and are shown;
		// knocked pins and pins hidden in a six-pin game are skipped, so ball(6) in a six-pin game
		// marks pins 0 to 5. If fewer than n stand, every standing pin is marked; ball(0) only
		// presses Next.
		for(int i=0;i<10&&n>0;i++) {
			if (a.pinsState[i]==0 && a.pinsButtons[i].getVisibility()==View.VISIBLE) {
				a.pinsButtons[i].performClick();
				n--;
			}
		}
		a.nextBtn.performClick();
	}

	boolean shows(View v, int drawableId) {
		Drawable d=a.getResources().getDrawable(drawableId);
		// Drawables loaded from the same resource share one constant state, so equal states mean
		// the view shows that drawable.
		return v.getBackground().getConstantState()==d.getConstantState();
	}

	String shown() {
		// Gives strings such as "Ann 3 Frame 1 Ball 2"; the frame label carries the ball number
		// too.
		return a.nameView.getText()+" "+a.scoreView.getText()+" "+a.frameView.getText();
	}

	ListView list(Dialog d) {
		return (ListView)d.findViewById(R.id.playerlist);
	}

	@Test
	public void startShowsScreenAndChooseGame() {
		for (int id:new int[]{R.id.nameView, R.id.scoreView, R.id.frameView, R.id.newbutton, R.id.startBall}) {
			assertNotNull(a.findViewById(id));
		}
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		for(int i=0;i<10;i++) {
			assertEquals(View.VISIBLE, a.pinsButtons[i].getVisibility());
		}
		assertTrue(a.newDialog.isShowing());
		assertEquals("Choose game", shadowOf(a.newDialog).getTitle());
		assertFalse(a.nextBtn.isEnabled());
	}

	@Test
	public void chooseGameSetsPinsAndOpensAddPlayer() {
		click(a.newDialog, R.id.game6);
		for(int i=0;i<10;i++) {
			assertEquals(i<6?View.VISIBLE:View.INVISIBLE, a.pinsButtons[i].getVisibility());
		}
		assertEquals(SessionController.SESSION_6_PINS, a.session.getSessionType());
		assertFalse(a.newDialog.isShowing());
		assertTrue(a.addDialog.isShowing());
		assertEquals("Add player", shadowOf(a.addDialog).getTitle());
		a.addDialog.dismiss();
		a.newDialog.show();
		click(a.newDialog, R.id.game10);
		for(int i=0;i<10;i++) {
			assertEquals(View.VISIBLE, a.pinsButtons[i].getVisibility());
		}
		assertEquals(SessionController.SESSION_10_PINS, a.session.getSessionType());
	}

	@Test
	public void playersAreAddedAndRemoved() {
		click(a.newDialog, R.id.game10);
		((EditText)a.addDialog.findViewById(R.id.playername)).setText("Ann");
		click(a.addDialog, R.id.addbutton);
		click(a.addDialog, R.id.addbutton);
		ListView players=list(a.addDialog);
		assertEquals(2, players.getCount());
		assertEquals("Ann", players.getItemAtPosition(0));
		// The list's first row is Ann, while the session names the second added player "unknown
		// player".
		assertEquals("unknown player", a.session.getPlayerNameById(1));
		// Clicking a row removes that player, and the one left moves down to id 0.
		players.performItemClick(null, 0, 0);
		assertEquals(1, players.getCount());
		assertEquals(1, a.session.getTotalPlayers());
		assertEquals("unknown player", a.session.getPlayerNameById(0));
	}

	@Test
	public void startShowsFirstPlayer() {
		begin(R.id.game10, "Ann", "Bob");
		assertFalse(a.addDialog.isShowing());
		assertEquals("Ann 0 Frame 1 Ball 1", shown());
		assertTrue(a.nextBtn.isEnabled());
	}

	@Test
	public void tapsMarkAndUnmarkStandingPins() {
		begin(R.id.game10, "Ann");
		View pin=a.pinsButtons[3];
		// Marking turns the pin yellow and a second tap unmarks it back to green; the third tap
		// marks it again so that Next knocks it down and turns it red.
		pin.performClick();
		assertTrue(shows(pin, R.drawable.yellowround));
		pin.performClick();
		assertTrue(shows(pin, R.drawable.greenround));
		pin.performClick();
		a.nextBtn.performClick();
		assertTrue(shows(pin, R.drawable.redround));
		// A tap on a red pin changes nothing, so this Next knocks no pin and the score stays 1.
		pin.performClick();
		assertTrue(shows(pin, R.drawable.redround));
		a.nextBtn.performClick();
		assertEquals("1", a.scoreView.getText());
	}

	@Test
	public void nextScoresAndMovesOn() {
		begin(R.id.game10, "Ann", "Bob");
		// Three pins down leaves Ann on ball 2 with pins 0 to 2 red and the rest green.
		ball(3);
		assertEquals("Ann 3 Frame 1 Ball 2", shown());
		assertTrue(shows(a.pinsButtons[0], R.drawable.redround));
		assertTrue(shows(a.pinsButtons[3], R.drawable.greenround));
		// Two more end Ann's frame at 5; the turn passes to Bob and all pins stand again.
		ball(2);
		assertEquals("Bob 0 Frame 1 Ball 1", shown());
		assertTrue(shows(a.pinsButtons[0], R.drawable.greenround));
		// Bob's strike ends his frame in one ball, so Ann starts frame 2 while Bob has 10.
		ball(10);
		assertEquals("Ann 5 Frame 2 Ball 1", shown());
		assertEquals(10, a.session.getPlayerScoreById(1));
	}

	@Test
	public void scoreShowsRunningTotalWithBonuses() {
		begin(R.id.game10, "Ann");
		ball(10);
		assertEquals("10", a.scoreView.getText());
		// The 3 counts in frame 2 and again as the strike's bonus: 10+3+3 = 16.
		ball(3);
		assertEquals("16", a.scoreView.getText());
		// The 7 makes a spare: frame 1 is 10+3+7 = 20 and frame 2 so far 10, so 30.
		ball(7);
		assertEquals("30", a.scoreView.getText());
		// The 5 opens frame 3 and is also the spare's bonus: 20+15+5 = 40.
		ball(5);
		assertEquals("40", a.scoreView.getText());
		// Thirteen zeros finish frame 3 (one ball) and frames 4 to 9 (twelve balls).
		for(int i=0;i<13;i++) {
			ball(0);
		}
		// A tenth-frame strike adds 10 and stands every pin again for the extra balls.
		ball(10);
		assertEquals("Ann 50 Frame 10 Ball 3", shown());
		assertTrue(shows(a.pinsButtons[0], R.drawable.greenround));
		// The two extra balls add 4+6, giving 60.
		ball(4);
		ball(6);
		assertEquals("60", a.scoreView.getText());
		// six pins: a strike is 6
		click(a.scoreDialog, R.id.replaybutton);
		begin(R.id.game6);
		// Here 6 is shown at once; after 2 and 1, frame 1 is 6+2+1 = 9 and frame 2 is 3, so 12.
		ball(6);
		assertEquals("Ann 6 Frame 2 Ball 1", shown());
		ball(2);
		ball(1);
		assertEquals("Ann 12 Frame 3 Ball 1", shown());
	}

	@Test
	public void gameOverListsRanking() {
		begin(R.id.game10, "Ann", "Bob", "Cid");
		// Three players bowl ten frames of two balls each, 60 balls; index 2 is Bob's first ball,
		// so he alone scores 1.
		for(int i=0;i<60;i++) {
			ball(i==2?1:0);
		}
		for(int i=0;i<10;i++) {
			assertTrue(shows(a.pinsButtons[i], R.drawable.redround));
		}
		assertFalse(a.nextBtn.isEnabled());
		assertTrue(a.scoreDialog.isShowing());
		assertEquals("Total", shadowOf(a.scoreDialog).getTitle());
		ListView rows=list(a.scoreDialog);
		assertEquals(3, rows.getCount());
		// Rows read "score - name", highest first; Ann and Cid tie at 0 and here appear in the
		// order they joined.
		assertEquals("1 - Bob", rows.getItemAtPosition(0));
		assertEquals("0 - Ann", rows.getItemAtPosition(1));
		assertEquals("0 - Cid", rows.getItemAtPosition(2));
	}

	@Test
	public void replayKeepsPlayersAndResetsScores() {
		begin(R.id.game6, "Ann", "Bob");
		// Two players, ten frames, two one-pin balls each: 40 balls end the game.
		for(int i=0;i<40;i++) {
			ball(1);
		}
		assertTrue(a.scoreDialog.isShowing());
		click(a.scoreDialog, R.id.replaybutton);
		assertFalse(a.scoreDialog.isShowing());
		assertTrue(a.newDialog.isShowing());
		assertEquals(2, a.session.getTotalPlayers());
		assertEquals(0, a.session.getPlayerScoreById(0));
		assertEquals(0, a.session.getPlayerScoreById(1));
		begin(R.id.game10);
		assertEquals("Ann 0 Frame 1 Ball 1", shown());
	}

	@Test
	public void newAsksBeforeAbandoningGame() {
		// With no game started, New opens choose-game at once without asking.
		a.newDialog.dismiss();
		a.newBtn.performClick();
		assertTrue(a.newDialog.isShowing());
		begin(R.id.game10, "Ann");
		ball(4);
		a.newBtn.performClick();
		AlertDialog ask=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Abandon current game ?", shadowOf(ask).getMessage());
		// Declining keeps the game and Ann's 4 points.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the button click posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.newDialog.isShowing());
		assertEquals(SessionController.SESSION_STATE_PLAYING, a.session.getSessionState());
		assertEquals("Ann 4 Frame 1 Ball 2", shown());
		a.newBtn.performClick();
		ask=ShadowAlertDialog.getLatestAlertDialog();
		// Confirming resets the session to READY with zero scores and reopens choose-game.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.newDialog.isShowing());
		assertEquals(SessionController.SESSION_STATE_READY, a.session.getSessionState());
		assertEquals(0, a.session.getPlayerScoreById(0));
	}

	@Test
	public void resumeReopensChooseGameOnlyWhenNoGameIsPlaying() {
		begin(R.id.game10, "Ann");
		// Pausing and resuming mid-game leaves choose-game closed.
		controller.pause().resume();
		assertFalse(a.newDialog.isShowing());
		for(int i=0;i<20;i++) {
			ball(0);
		}
		// While the score dialog shows, resume does not open choose-game over it; once it is
		// dismissed, resume does.
		controller.pause().resume();
		assertTrue(a.scoreDialog.isShowing());
		assertFalse(a.newDialog.isShowing());
		a.scoreDialog.dismiss();
		controller.pause().resume();
		assertTrue(a.newDialog.isShowing());
	}

	@Test
	public void controllerCallersReadBallsTypeAndClearSession() {
		begin(R.id.game10, "Ann");
		ball(2);
		SessionController c=a.session;
		// Player 0, frame 0, ball 0 holds the 2 just knocked; an out-of-range frame and an absent
		// player both read 0.
		assertEquals(2, c.getPlayerScoreByPlayerId(0, 0, 0));
		assertEquals(0, c.getPlayerScoreByPlayerId(0, 11, 0));
		assertEquals(0, c.getPlayerScoreByPlayerId(1, 0, 0));
		assertEquals(SessionController.SESSION_10_PINS, c.getSessionType());
		c.clearSession();
		assertEquals(SessionController.SESSION_STATE_ENDED, c.getSessionState());
		assertEquals(0, c.getTotalPlayers());
	}
}
