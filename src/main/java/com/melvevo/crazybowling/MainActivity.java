/*
 * Drives a bowling scoresheet screen. The player taps pin buttons to mark fallen pins, and the
 * next button turns those marks into a pin count for SessionController.addPoints. The controller
 * calls back through SessionListener, and those callbacks re-rack the pins and show the current
 * name, score and frame. At the end they fill a ranked score dialog. Dialogs chain the setup:
 * choosing a 6- or 10-pin game creates or retypes the session, the add-player dialog builds the
 * roster and starts play, and replay from the score dialog returns to the game choice. pinsState
 * and pinsButtons are index-aligned, and session stays null until a game type is picked.
 */
package com.melvevo.crazybowling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MainActivity extends Activity implements SessionListener {
	
	SessionController session;
	ListView scoreList;
	TextView nameView, scoreView, frameView;
	Button[] pinsButtons=new Button[10];
	/**
	 * Per-pin state parallel to pinsButtons: STATE_OK is standing (green), STATE_DOWN is marked
	 * this ball (yellow), and STATE_OVER is counted on an earlier ball (red), which the pin
	 * listener leaves unchanged.
	 */
	int[] pinsState=new int[10];
	Button newBtn, startBall, nextBtn;
	private static final int STATE_OK=0;
	private static final int STATE_DOWN=1;
	private static final int STATE_OVER=2;
	Dialog newDialog, addDialog, scoreDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bowling);
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // set button on "no move" mode until session started
	    nextBtn=(Button)findViewById(R.id.nextbutton);
		nextBtn.setEnabled(false);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session != null) {
					int points=0;
					// Only pins marked down since the last ball count, and they turn red so a
					// later ball in the frame cannot count them again; e.g. three yellow pins give
					// addPoints(3).
					for(int i=0;i<10;i++) {
						if (pinsState[i]==STATE_DOWN) {
							points++;
							pinsState[i]=STATE_OVER;
							pinsButtons[i].setBackground(getResources().getDrawable(R.drawable.redround));
						}
					}
					// addPoints calls back into onNextBall or onNextPlayer synchronously, so every
					// pin may already be reset to green before this handler returns.
					session.addPoints(points);
				}
			}
		});
	    
		newBtn=(Button)findViewById(R.id.newbutton);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a game in progress asks for confirmation; confirming resets scores but
				// keeps the roster, then reopens the game choice.
				if (session!=null && session.getSessionState()==SessionController.SESSION_STATE_PLAYING) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					            session.reset();
					            newDialog.show();
					            break;
					        }
					    }
					};
	
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMessage("Abandon current game ?").setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();
				}
				else {
					newDialog.show();
				}
			}
		});

        startBall=(Button)findViewById(R.id.startBall);
        nameView=(TextView)findViewById(R.id.nameView);
        scoreView=(TextView)findViewById(R.id.scoreView);
		frameView=(TextView)findViewById(R.id.frameView);
			
 		pinsButtons[0]=(Button)findViewById(R.id.Button_0);
 		pinsButtons[1]=(Button)findViewById(R.id.Button_1);
		pinsButtons[2]=(Button)findViewById(R.id.Button_2);
 		pinsButtons[3]=(Button)findViewById(R.id.Button_3);
 		pinsButtons[4]=(Button)findViewById(R.id.Button_4);
 		pinsButtons[5]=(Button)findViewById(R.id.Button_5);
 		pinsButtons[6]=(Button)findViewById(R.id.Button_6);
 		pinsButtons[7]=(Button)findViewById(R.id.Button_7);
 		pinsButtons[8]=(Button)findViewById(R.id.Button_8);
 		pinsButtons[9]=(Button)findViewById(R.id.Button_9);
 		
        // Finds the tapped pin's index by matching it against pinsButtons, then toggles it between
        // standing and marked; red pins match no case and stay as they are.
        View.OnClickListener pinsListener=new View.OnClickListener() {
        	public void onClick(View v) {
        		 int pressedIdx=-1;
        		 for(int i=0;i<10;i++) {
        			 if (v.equals(pinsButtons[i])) {
        				 pressedIdx=i;
        				 break;
        			 }
        		 }
        		 if (pressedIdx!=-1) {
	        		 switch(pinsState[pressedIdx]) {
	        		    case STATE_OK:
	        		    	pinsState[pressedIdx]=STATE_DOWN;
	        		    	v.setBackground(getResources().getDrawable(R.drawable.yellowround));
	        		        break;
	        		    case STATE_DOWN:
	        		    	pinsState[pressedIdx]=STATE_OK;
		        			v.setBackground(getResources().getDrawable(R.drawable.greenround));
	        		        break;
	        		}
        		 }
             }
         };
	     for(int i=0;i<10;i++) {
	         pinsButtons[i].setOnClickListener(pinsListener);
	     }
        
		newDialog=new Dialog(this);
        View newView=getLayoutInflater().inflate(R.layout.choose_game, null);
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		newDialog.setContentView(newView, lp);
		newDialog.setTitle("Choose game");
		Button game6=(Button)newView.findViewById(R.id.game6);
		Button game10=(Button)newView.findViewById(R.id.game10);
		
		addDialog=new Dialog(this);
        View addView=getLayoutInflater().inflate(R.layout.add_player, null);
        addDialog.setContentView(addView, lp);
        addDialog.setTitle("Add player");
        Button addBtn=(Button)addView.findViewById(R.id.addbutton);
        Button startBtn=(Button)addView.findViewById(R.id.startbutton);
		final EditText nameTxt=(EditText)addView.findViewById(R.id.playername);
		final ListView playerList=(ListView)addView.findViewById(R.id.playerlist);
		// Names kept here survive session.reset, as do the session's own players, so a replay
		// reopens the add-player dialog with the same roster.
		final ArrayList<String> playerNames=new ArrayList<String>();
		final ArrayAdapter<String> playerAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, playerNames);
		playerList.setAdapter(playerAdapter);
		
		playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter rows and session players are appended together, so the row position is
				// also the player index; removing by position keeps same-named players in step.
				playerNames.remove(position);
				playerAdapter.notifyDataSetChanged();
				session.removePlayer(position);
			}
	    });
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name=nameTxt.getText().toString();
				playerAdapter.add(name);
				// Each tap appends to both lists in the same order, which is what lets the
				// item-click handler remove by position.
				session.AddPlayer(name);
				nameTxt.setText("");
			}
		});
		
		startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// startSession fires onNextPlayer, onNextFrame and onNextBall, which fill the
				// name, score and frame views.
				// With no player the session does not start and the dialog stays open.
				if (session.startSession()) {
					nextBtn.setEnabled(true);
					addDialog.dismiss();
				}
			}
		});
		
		game6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first choice creates the controller with this activity as listener; later
				// choices only change the pin count of the existing one, whose players are kept.
				if (session==null) {
					session=new SessionController(MainActivity.this, SessionController.SESSION_6_PINS);
				}
				else {
					session.setSessionType(SessionController.SESSION_6_PINS);
				}
				// Only buttons 0-5 remain visible, so the hidden pins can never be marked down,
				// and onNextBall leaves them out of its standing-pin count.
				pinsButtons[6].setVisibility(View.INVISIBLE);
		 		pinsButtons[7].setVisibility(View.INVISIBLE);
		 		pinsButtons[8].setVisibility(View.INVISIBLE);
		 		pinsButtons[9].setVisibility(View.INVISIBLE);
		 		pinsButtons[0].setVisibility(View.VISIBLE);
		 		pinsButtons[1].setVisibility(View.VISIBLE);
				pinsButtons[2].setVisibility(View.VISIBLE);
		 		pinsButtons[3].setVisibility(View.VISIBLE);
		 		pinsButtons[4].setVisibility(View.VISIBLE);
		 		pinsButtons[5].setVisibility(View.VISIBLE);
		 		
		 		newDialog.dismiss();
			    addDialog.show();
			}
		});
		game10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (session==null) {
					session=new SessionController(MainActivity.this, SessionController.SESSION_10_PINS);
				}
				else {
					session.setSessionType(SessionController.SESSION_10_PINS);
				}
				for(int i=0;i<10;i++) {
					pinsButtons[i].setVisibility(View.VISIBLE);
				}
				newDialog.dismiss();
				addDialog.show();
			}
		});
		
		scoreDialog=new Dialog(this);
		// Back cannot dismiss the end-of-game dialog, so leaving it goes through the replay
		// button.
		scoreDialog.setCancelable(false);
        View scoreView=getLayoutInflater().inflate(R.layout.show_score, null);
        scoreDialog.setContentView(scoreView, lp);
        scoreDialog.setTitle("Total");
        scoreList=(ListView)scoreView.findViewById(R.id.playerlist);
		final ArrayAdapter<String> scoreAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		scoreList.setAdapter(scoreAdapter);
		
		Button replayGame=(Button)scoreView.findViewById(R.id.replaybutton);
		replayGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets scores and turn counters, then reopens the game choice, which in turn
				// leads back to the add-player dialog.
				session.reset();
				newDialog.show();
				scoreDialog.dismiss();
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		// While the end-of-game dialog is up, the game choice is not stacked on top of it.
		if (scoreDialog.isShowing()) {
			return;
		}
		// On first launch session is null, so the game choice opens right after onCreate.
		if (session==null||session.getSessionState()==SessionController.SESSION_STATE_ENDED) {
			newDialog.show();
		}
	}

	@Override
	public void onNextPlayer() {
		// Reads the player the controller has just moved to, then reuses onNextBall to refresh
		// pins, score and frame.
		nameView.setText(session.getPlayerNameById(session.getCurrentPlayerId()));
		onNextBall();
	}
	
	@Override
	public void onNextBall() {
		// Counts pins still standing and visible; the controller uses the count only to decide
		// about re-racking for ball 3 of frame ten.
		int currPins=0;
		for (int i = 0; i < 10; i++) {
			if ((pinsState[i]==STATE_OK) && pinsButtons[i].getVisibility() == View.VISIBLE) {
				currPins++;
			}
		}

		// The controller decides whether a full rack is due: e.g. after an open first ball only
		// the remaining green pins stay up, while a new frame or player resets all ten buttons to
		// green, hidden ones included.
		if (session.isInitialPositions(currPins)) {		
			for (int i = 0; i < 10; i++) {
				pinsState[i] = STATE_OK;
				pinsButtons[i].setBackground(getResources().getDrawable(R.drawable.greenround));
			}
		}

		startBall.setBackground(getResources().getDrawable(R.drawable.greentriangle));
		// Shows the running total from getPlayerScoreById; bonus balls not yet thrown count as 0.
		scoreView.setText(""+ session.getPlayerScoreById(session.getCurrentPlayerId()));
		updateFrameView();
	}

	@Override
	public void onNextFrame() {
		// The controller calls onNextPlayer before advancing the frame counter, so this call
		// refreshes the label with the new frame.
		updateFrameView();
	}
	
	@Override
	public void onSessionEnded() {
		int i;
		// Every pin goes red, which the pin listener ignores, so nothing can be marked after the
		// game.
		for(i=0;i<10;i++) {
			pinsState[i]=STATE_OVER;
			pinsButtons[i].setBackground(getResources().getDrawable(R.drawable.redround));
		}
		startBall.setBackground(getResources().getDrawable(R.drawable.redtriangle));
		nextBtn.setEnabled(false);
		scoreView.setText(""+ session.getPlayerScoreById(session.getCurrentPlayerId()));
		 
		int maxPlayer=session.getTotalPlayers();
		((ArrayAdapter) scoreList.getAdapter()).clear();
		// pOrdered holds every total for sorting, and playerIdArray maps player id to total. A
		// matched entry is set to -1, which no real total equals, so tied players each appear
		// once, lower id first.
		Integer[] pOrdered=new Integer[maxPlayer];
		SparseArray<Integer> playerIdArray=new SparseArray<Integer>();
		
		for (i=0;i<maxPlayer;i++) {
			pOrdered[i]=session.getPlayerScoreById(i);
			playerIdArray.append(i, session.getPlayerScoreById(i));
		}
		// The boxed Integer array is needed because Collections.reverseOrder sorts objects.
		Arrays.sort(pOrdered, Collections.reverseOrder());
		
		// list players by descending score; matched entries are marked with -1
		for (i=0;i<maxPlayer;i++) {
			for (int j=0;j<playerIdArray.size();j++) {
				// get(j) acts as an index because the keys were appended as 0..n-1, and intValue
				// forces a by-value comparison. Example: totals 90, 120, 90 list as "120 - name1",
				// "90 - name0", "90 - name2".
				if (playerIdArray.get(j)==pOrdered[i].intValue()) {
					((ArrayAdapter) scoreList.getAdapter()).add(session.getPlayerScoreById(j)+" - "+session.getPlayerNameById(j));
					playerIdArray.setValueAt(j, -1);
					break;
				}
			}
		}
		scoreDialog.show();
	}

	private void updateFrameView() {
		// Frame and ball ids are zero-based, so the label adds one; e.g. frame id 9 with ball id 2
		// shows "Frame 10 Ball 3".
		int currFrame = session.getCurrentFrameId() + 1;
		int currBall = session.getCurrentBowlId() + 1;
		frameView.setText("Frame " + currFrame + " Ball " + currBall);
	}
}
