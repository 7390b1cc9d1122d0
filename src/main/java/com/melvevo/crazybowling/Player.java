/*
 * Holds one bowler's name and per-ball pin counts; SessionController writes and totals them, and
 * reset zeroes every entry.
 */
package com.melvevo.crazybowling;

public class Player {
	public String name;
	public int bowlId;
	public int[] score;
	public int maxBowl;

	public Player(String name) {
		this.name=name;
		score=new int[22];//2bowls*10frames+2extra bowls for the last frame
		reset();
	}
	
	public void reset() {
		for(int i=0;i<22;i++) {
			score[i]=0;	
		}
		bowlId=0;
		maxBowl=20;
	}
}
