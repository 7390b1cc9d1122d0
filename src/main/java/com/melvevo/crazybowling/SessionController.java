/*
 * Keeps the roster and a per-ball score table, and moves one turn pointer (frame, ball, player)
 * through a game of 6 or 10 pins. addPoints records a ball for the current player and advances the
 * ball, player or frame by bowling rules. It then notifies the SessionListener, which reads back
 * names, totals and positions through the getters. State runs READY, then PLAYING after
 * startSession, then ENDED after the last player's tenth frame; reset returns to READY and keeps
 * the players. Totals are recomputed from the raw balls on each request, adding strike and spare
 * bonuses.
 */
package com.melvevo.crazybowling;

import android.util.Log;

import java.util.Vector;

public class SessionController {
	public final static int SESSION_10_PINS=10;
	public final static int SESSION_6_PINS=6;
	/**
	 * Pins in a full rack: a ball equal to it is a strike, and addPoints ignores anything above
	 * it.
	 */
	private int sessionType;
	
	private Vector<Player> playerList;
	private SessionListener listener;
	private int currentFrameId;
	private int currentBowlId;
	/**
	 * Stays -1 until startSession, so the name and score lookups for it return null and -1 before
	 * play.
	 */
	private int currentPlayerId;
	public final static int SESSION_STATE_READY=0;
	public final static int SESSION_STATE_PLAYING=1;
	public final static int SESSION_STATE_ENDED=2;
	/**
	 * Not set in the constructor; the int default 0 equals SESSION_STATE_READY, so players can be
	 * added right away.
	 */
	private int sessionState;
	private final static String TAG="CRAZYBOWLING";

	public SessionController(SessionListener sl, int type) {
		sessionType=type;
		playerList=new Vector<Player>();
		currentFrameId=0;
		currentPlayerId=-1;
		currentBowlId=0;
		listener=sl;
	}
	
	/**
	 * Unlike clearSession, this keeps the player list and the listener.
	 */
	public void reset() {
		currentFrameId=0;
		currentPlayerId=-1;
		currentBowlId=0;
		for(Player p:playerList) {
			p.reset();
		}
		sessionState=SESSION_STATE_READY;
	}
	
	public int getSessionType() {
		return sessionType;
	}
	
	public void setSessionType(int type) {
		sessionType=type;
	}
	
	public int getSessionState() {
		return sessionState;
	}
	
	public boolean AddPlayer(String name) {
		boolean result=false;
		if (sessionState==SESSION_STATE_READY) {
			String playerName=name;
			// Null or blank names are stored under a placeholder rather than rejected.
			if (name==null||name.trim().length()==0) {
				playerName="unknown player";
			}
			Player p=new Player(playerName);
			result=playerList.add(p);
		}
		else {
			Log.w(TAG, "Cannot add player as the game is already started.");
		}
		return result;
	}
	
	public void removePlayer(int playerId) {
		if (playerId>=0&&playerId<playerList.size()) {
			// Removing shifts every later player down one id, so callers must keep any parallel
			// list in the same order.
			playerList.remove(playerId);
		}
	}
	
	public boolean startSession() {
		boolean result=false;
		// Requires at least one player. onNextPlayer fires first so the listener can read player
		// 0.
		if (sessionState==SESSION_STATE_READY&&playerList.size()!=0) {
			currentPlayerId=0;
			sessionState=SESSION_STATE_PLAYING;
			listener.onNextPlayer();
			listener.onNextFrame();
			listener.onNextBall();
			result=true;
		}
		return result;
	}
	
	public void clearSession() {
		sessionState=SESSION_STATE_ENDED;
		playerList.clear();
		// Afterwards player lookups return null or -1, and addPoints returns at once because the
		// state is not PLAYING.
		listener=null;
	}
	
	public String getPlayerNameById(int playerId) {
		String name=null;
		if (playerId>=0&&playerId<playerList.size()) {
			Player p=playerList.get(playerId);
			name= p.name;
		}
		return name;
	}
	
	public int getPlayerScoreById(int playerId) {
		int result=-1;
		if (playerId>=0&&playerId<playerList.size()) {
			Player p=playerList.get(playerId);
			result=0;
			// Frame i uses slots 2i and 2i+1, and bonuses read the following frames' slots.
			// Example with 10 pins: a strike then 3 and 4 gives 17 + 7 = 24; with 6 pins, 4 and 2
			// then 3 gives 9 for frame one.
			for(int i=0;i<10;i++) {
				result+=p.score[i*2]+p.score[i*2+1];
				if (p.score[i*2]==sessionType) {
					// A strike in frame nine whose next ball is also a strike reads slot 20, the
					// ball frame ten throws after its own strike.
					if (i!=9) {
						result+=p.score[(i+1)*2];
						if (p.score[(i+1)*2]==sessionType) {
							result+=p.score[(i+2)*2];
						}
						else {
							result+=p.score[(i+1)*2+1];
						}
					}
					else {
						// Frame ten's bonus balls in slots 20 and 21 enter only as bonuses; slot
						// 19 stays 0 after a tenth-frame strike because ball 1 is skipped.
						result+=p.score[(i+1)*2]+p.score[(i+1)*2+1];
					}
				}
				else if (p.score[i*2]+p.score[i*2+1]==sessionType) {
					result+=p.score[(i+1)*2];
				}
			}
		}
		return result;
	}

	public int getPlayerScoreByPlayerId(int playerId, int frameId, int bowlId) {
		int result=0;
		if (playerId>=0 && playerId < playerList.size()) {
			// Flat index over the 22 slots; an out-of-range player or position yields 0, not -1.
			if (frameId*2+bowlId>=0 && frameId*2+bowlId<=21) {
				Player p=playerList.get(playerId);
				result=p.score[frameId*2+bowlId];
			}
		}
		return result;
	}
	
	public int getTotalPlayers() {
		return playerList.size();
	}
	
	public int getCurrentFrameId() {
		return currentFrameId;
	}

	public int getCurrentPlayerId() {
		return currentPlayerId;
	}
	
	public int getCurrentBowlId() {
		return currentBowlId;
	}
	
	public void addPoints(int points) {
		if (sessionState!=SESSION_STATE_PLAYING) {
			return;
		}
		
		if (points<0||points>sessionType) {
			return;
		}
		
		Player p=playerList.get(currentPlayerId);

		// In frame ten, ball ids 0 to 3 map to slots 18 to 21.
		p.score[currentFrameId*2+currentBowlId]=points;

		if (currentFrameId<9) {// frames#1 to #9
			if (currentBowlId==0) {
				if (points<sessionType) {//Next bowl in the frame if there are pins left
					currentBowlId=1;
					listener.onNextBall();
				}
				else if(points==sessionType) {//Strike, player doesn't bowl again
					currentBowlId=0;
					// Passing the last player wraps to player 0 and the next frame; onNextPlayer
					// fires before the frame counter changes, and onNextFrame follows.
					if (currentPlayerId==playerList.size()-1) {// current player is the last in the list
						currentPlayerId=0;//select first player
						listener.onNextPlayer();
						currentFrameId++;//next frame, if any, for first player
						listener.onNextFrame();
					}
					else {//go directly to the next player
						currentPlayerId++;
						listener.onNextPlayer();
					}
				}
			}
			else if(currentBowlId==1||points==sessionType) {//Second bowl
				currentBowlId=0;
				if (currentPlayerId==playerList.size()-1) {// current player is the last in the list
					currentPlayerId=0;//select first player
					listener.onNextPlayer();
					currentFrameId++;//next frame, if any, for first player
					listener.onNextFrame();
				}
				else {//go directly to the next player
					currentPlayerId++;
					listener.onNextPlayer();
				}
			}
		}
		else {//frame #10
			// Frame ten keeps the player bowling: a strike jumps to ball 2 (slot 20) and allows
			// ball 3, and a spare on ball 1 allows ball 2. Otherwise the turn passes, and the
			// frame id stays 9 as players change.
			if (currentBowlId==0) {
				if (points<sessionType) {
					currentBowlId=1;
					listener.onNextBall();
				}
				else if(points==sessionType) {//Strike!
					currentBowlId=2;
					listener.onNextBall();
				}
			}
			else if (currentBowlId==1) {
				if (p.score[currentFrameId*2]+points==sessionType) {//Spare here
					currentBowlId++;
					listener.onNextBall();
				}
				else {
					if (currentPlayerId==playerList.size()-1) {// current player is the last in the list. Session ends
						// The game ends only when the last player finishes frame ten; earlier
						// players hand over with the ball id back at 0.
						sessionState=SESSION_STATE_ENDED;
						if (listener!=null) {
							listener.onSessionEnded();
						}
					}
					else {
						currentBowlId=0;
						currentPlayerId++;//change player
						listener.onNextPlayer();
					}
				}
			}
			else if (currentBowlId==2) {
				if (p.score[currentFrameId*2]==sessionType) {//Strike on the first bowl, one more bonus bowl
					currentBowlId++;
					listener.onNextBall();
				}
				else {
					if (currentPlayerId==playerList.size()-1) {// current player is the last in the list. Session ends
						sessionState=SESSION_STATE_ENDED;
						if (listener!=null) {
							listener.onSessionEnded();
						}
					}
					else {
						currentBowlId=0;
						currentPlayerId++;//change player
						listener.onNextPlayer();
					}
				}
			}
			else if (currentBowlId==3) {
				if (currentPlayerId==playerList.size()-1) {// current player is the last in the list. Session ends
					sessionState=SESSION_STATE_ENDED;
					if (listener!=null) {
						listener.onSessionEnded();
					}
				}
				else {
					currentBowlId=0;
					currentPlayerId++;//change player
					listener.onNextPlayer();
				}
			}
		}
	}
	
	public boolean isInitialPositions(int currPins) {
		// Tells the listener when to re-rack: at ball 0, at ball 2 (after a tenth-frame strike or
		// spare), and at ball 3 only if ball 2 cleared the rack (currPins 0); ball 1 keeps the
		// pins left standing.
		return (sessionState!=SESSION_STATE_ENDED && (currentBowlId==0||currentBowlId==2||(currentBowlId==3 && currPins==0)));
	}
}
