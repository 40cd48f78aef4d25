// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (AndroidX): in-process broadcasts delivered on the main thread.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
	private static LocalBroadcastManager instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BroadcastReceiver> receivers = new ArrayList<>();
	private final List<IntentFilter> filters = new ArrayList<>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	/**
	 * AndroidX instead keeps its first instance for the whole process.
	 */
	public static synchronized LocalBroadcastManager getInstance(Context context) {
		// A new Application (only between test runs) starts a fresh dispatcher.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new LocalBroadcastManager(context.getApplicationContext());
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		for (int i = receivers.size() - 1; i >= 0; i--) {
			if (receivers.get(i) == receiver) {
				receivers.remove(i);
				filters.remove(i);
			}
		}
	}

	public boolean sendBroadcast(final Intent intent) {
		boolean any = false;
		synchronized (this) {
			for (int i = 0; i < receivers.size(); i++) {
				if (filters.get(i).match(context.getContentResolver(), intent, false, "LocalBroadcastManager") < 0)
					continue;
				final BroadcastReceiver receiver = receivers.get(i);
				// A receiver unregistered before this runs still gets the intent in this stub,
				// unlike AndroidX, which skips receivers unregistered before delivery.
				handler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onReceive(context, intent);
					}
				});
				any = true;
			}
		}
		return any;
	}
}
