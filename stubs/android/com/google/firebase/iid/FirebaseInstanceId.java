// Stand-in for Firebase's FirebaseInstanceId: a random token made once per install and kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

/** No messaging service is reached; the token is only this install's own. */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** An already completed task. */
    public Task<InstanceIdResult> getInstanceId() {
        final String token;
        synchronized (this) {
            SharedPreferences prefs = prefs();
            String stored = prefs.getString(KEY_TOKEN, null);
            if (stored == null) {
                stored = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, stored).apply();
            }
            token = stored;
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** Forgets the token; the next getInstanceId() makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    private static SharedPreferences prefs() {
        // getInstance() takes no Context, so the running application's is used.
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
