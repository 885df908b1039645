/*
 * Wraps CallPresenter.pollLayoutState as a Runnable for APIs such as Handler.post. Each run makes
 * one call and holds no state but the presenter.
 */
package com.valvirex.android.call;

final class PollLayoutStateRunnable implements java.lang.Runnable {

	private final com.valvirex.android.call.CallPresenter owner;

	private PollLayoutStateRunnable(com.valvirex.android.call.CallPresenter owner) {
		this.owner = owner;
	}

	public static java.lang.Runnable create(com.valvirex.android.call.CallPresenter owner) {
		return new PollLayoutStateRunnable(owner);
	}

	@Override
	public void run() {
			owner.pollLayoutState();
	}
}
