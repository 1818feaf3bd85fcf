package com.torvivex.client.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holder of one java.util.Timer; a cancelled Tm is dropped and a new one made.
 */
public class Tm {

	// Daemon, so a pending schedule never keeps the process alive on its own.
	private Timer timer = new Timer(true);

	public void schedule(TimerTask task, long delay, long period) {
		// A cancelled Timer throws IllegalStateException here, so a cancelled Tm has to be
		// replaced rather than reused.
		timer.schedule(task, delay, period);
	}

	public Timer getTimer() {
		return timer;
	}
}
