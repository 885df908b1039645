/*
 * Forwards a dialog button click to CallPresenter. The create method binds a presenter and an
 * index, and each click first goes to VdsAgent.onClick and then to the presenter's
 * lambda$showOptionsDialog$6.
 */
package com.valvirex.android.call;

import com.growingio.android.sdk.agent.VdsAgent;

final class DialogOptionClickListener implements android.content.DialogInterface.OnClickListener {

	private final com.valvirex.android.call.CallPresenter owner;
	private final int index;

	private DialogOptionClickListener(com.valvirex.android.call.CallPresenter owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	public static android.content.DialogInterface.OnClickListener create(com.valvirex.android.call.CallPresenter owner, int index) {
		return new DialogOptionClickListener(owner, index);
	}

	@Override
  @com.growingio.android.sdk.instrumentation.Instrumented
	public void onClick(android.content.DialogInterface dialog, int which) {
VdsAgent.onClick(this, dialog, which);

			// The index is fixed at creation, so every click from this listener reports the same
			// index; which tells the buttons apart.
			owner.lambda$showOptionsDialog$6(index, dialog, which);
	}
}
