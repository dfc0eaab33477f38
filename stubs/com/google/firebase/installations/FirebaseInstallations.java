// Stand-in for Firebase Installations (com.google.firebase.installations), which is not served here.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** A random installation id that stays the same until it is deleted. */
public final class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    private String id;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            // A new id is made in each process here; the library's id lasts across launches.
            id = UUID.randomUUID().toString();
        }
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        id = null;
        return Tasks.forResult(null);
    }
}
