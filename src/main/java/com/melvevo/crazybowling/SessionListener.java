/*
 * Callbacks SessionController fires as play advances or the game ends.
 */
package com.melvevo.crazybowling;

public interface SessionListener {
	public void onNextPlayer();
	public void onNextBall();
	public void onNextFrame();
	public void onSessionEnded();
}
