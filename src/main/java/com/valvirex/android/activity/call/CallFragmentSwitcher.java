/*
 * Shows one call-screen fragment at a time inside a container view, chosen by an int state. Each
 * show* method first stores any arguments or message, then calls setState, which either records
 * the state while paused or, if the state changed, builds the matching fragment and swaps it into
 * the container. After a fragment is committed the state drops back to NO_STATE, so asking for the
 * same screen again builds a fresh fragment. pause and resume bracket the host's inactive period,
 * and resume applies whatever state was set in between.
 */
package com.valvirex.android.activity.call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public class CallFragmentSwitcher {
	public static final int NO_STATE = -1;
	public static final int INCOMING = 0;
	public static final int OUTGOING = 1;
	public static final int OUTGOING_TO_WATCH = 2;
	public static final int EMPTY = 3;
	public static final int DISCONNECTING = 4;

	public static final String EMPTY_MESSAGE = "";

	private ViewGroup container;
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	private int state = NO_STATE;
	private Bundle arguments;
	private String message;
	private boolean suspended;

	public CallFragmentSwitcher(ViewGroup container,
			FragmentManager fragmentManager) {
		this.container = container;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * While suspended the state is stored even when unchanged, so resume will show it. Outside
	 * suspension a repeat of the current state is ignored; because a committed fragment resets
	 * state to NO_STATE, in practice this mostly stops a second showEmpty.
	 */
	private void setState(int newState) {
		if (suspended) {
			state = newState;
			return;
		}
		if (state == newState) {
			return;
		}
		state = newState;
		showFragment();
	}

	private void showFragment() {

		setContainerVisible(true);
		Fragment fragmentToShow = null;
		// Each call builds a new fragment instance. INCOMING and OUTGOING receive the stored
		// argument bundle, and DISCONNECTING receives a fresh bundle holding the message under
		// TOAST_MSG_KEY. For NO_STATE nothing replaces the current fragment, but the container has
		// already been made visible.
		switch (state) {
		case CallFragmentSwitcher.INCOMING:
			fragmentToShow = new CallIncomingFragment();
			fragmentToShow.setArguments(arguments);
			break;
		case CallFragmentSwitcher.OUTGOING:
			fragmentToShow = new CallOutgoingFragment();
			fragmentToShow.setArguments(arguments);
			break;
		case CallFragmentSwitcher.OUTGOING_TO_WATCH:
			fragmentToShow = new CallOutgoingToWatchFragment();
			break;
		case CallFragmentSwitcher.DISCONNECTING:
			fragmentToShow = new DisconnectingFragment();
			Bundle bundle = new Bundle();
			bundle.putString(DisconnectingFragment.TOAST_MSG_KEY, message);
			fragmentToShow.setArguments(bundle);
			break;
		case CallFragmentSwitcher.EMPTY:
			// EMPTY keeps its value rather than resetting to NO_STATE, and removeFragment hides
			// the container.
			removeFragment();
			return;
		default:
			fragmentToShow = null;
		}

		if (fragmentToShow != null) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(container.getId(), fragmentToShow);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// commitAllowingStateLoss lets the swap go through even after the host has saved its
			// instance state.
			transaction.commitAllowingStateLoss();
			currentFragment = fragmentToShow;
			state = NO_STATE;
		}

	}

	protected void showIncoming(Bundle args) {
		setFragmentArguments(args);
		setState(INCOMING);
	}

	protected void showOutgoing(Bundle args) {
		setFragmentArguments(args);
		setState(OUTGOING);

	}

	protected void showEmpty() {
		setState(EMPTY);
	}

	protected void showOutgoingToWatch() {
		setState(OUTGOING_TO_WATCH);
	}

	protected void showDisconnecting(String message) {
		this.message = message;
		setState(DISCONNECTING);
	}

	private void removeFragment() {
		// The remove is skipped when the manager is destroyed, but the container is hidden either
		// way.
		if (currentFragment != null && !fragmentManager.isDestroyed()) {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.remove(currentFragment);
			transaction.commitAllowingStateLoss();
			currentFragment = null;
		}
		setContainerVisible(false);
	}

	protected void clearFragment() {
		removeFragment();
	}

	private void setContainerVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Replays the state set during the pause. If nothing was set, state is usually NO_STATE, so
	 * only the container becomes visible.
	 */
	protected void resume() {
		suspended = false;
		showFragment();
	}

	protected void pause() {
		suspended = true;
	}

	public void setFragmentArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public int getState() {
		return state;
	}

}
