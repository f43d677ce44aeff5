/*
 * Holds a Bubble and a point count; its run method does nothing.
 */
package com.g6677.android.angryn;

class PointsRunnable implements Runnable {

	private int points;
	Bubble bubble;
	
	public PointsRunnable(Bubble activity, int points) {
		super();
		this.bubble = activity;
		this.points = points;
	}

	@Override
	public void run() {
	}

}
