/*
 * Lazily created, process-wide holder of one push callback. It forwards a registration token to
 * the last registered callback and drops tokens that arrive while none is registered.
 */
package com.valvirex.android.business;

public class PushNotificationKeeper {

	private static volatile PushNotificationKeeper instance;

	protected PushNotificationCallback callbacks;

	private PushNotificationKeeper() {
	}

	/**
	 * The volatile field plus a second null check inside the lock keep concurrent first calls from
	 * creating two instances.
	 */
	public static PushNotificationKeeper getInstance() {
		if (instance == null) {
			synchronized (PushNotificationKeeper.class) {
				if (instance == null) {
					instance = new PushNotificationKeeper();
				}
			}
		}
		return instance;
	}

	public void registerCallback(PushNotificationCallback callbacks) {
		this.callbacks = callbacks;
	}

	public void HandleRegisterSuccess(String token){
		if(callbacks!=null){
			callbacks.registerSuccess(token);
		}
	};


}
