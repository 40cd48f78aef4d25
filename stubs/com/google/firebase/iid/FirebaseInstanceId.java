// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): one push token per run.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	/**
	 * A fresh random token each process, whereas the library keeps its token across restarts.
	 */
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}
}
