/*
 * Wraps CallPresenter.pollStatistics as a Runnable for APIs such as Handler.post. Each run makes
 * one call and holds no state but the presenter.
 */
package com.valvirex.android.call;

final class PollStatisticsRunnable implements java.lang.Runnable {

	private final com.valvirex.android.call.CallPresenter owner;

	private PollStatisticsRunnable(com.valvirex.android.call.CallPresenter owner) {
		this.owner = owner;
	}

	public static java.lang.Runnable create(com.valvirex.android.call.CallPresenter owner) {
		return new PollStatisticsRunnable(owner);
	}

	@Override
	public void run() {
			owner.pollStatistics();
	}
}
