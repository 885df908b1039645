/*
 * Forwards each click to the wrapped AlbumOfCircleListFragment's onSelfViewClick after reporting
 * it to VdsAgent. The private constructor means instances come only from the static create
 * factory.
 */
package com.valvirex.android.fragment;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final /* synthetic */ class AlbumOfCircleClickListener implements View.OnClickListener {

	private final AlbumOfCircleListFragment arg$1;

	private AlbumOfCircleClickListener(AlbumOfCircleListFragment fragment) {

		arg$1 = fragment;
	}

	public static View.OnClickListener create(AlbumOfCircleListFragment fragment) {

		return new AlbumOfCircleClickListener(fragment);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);

		arg$1.onSelfViewClick(view);
	}

}
