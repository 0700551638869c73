// Stand-in for Play services' AppSetIdClient, written from how this project calls it.
// The app set id is a random UUID, the same for the whole process, in an already completed task.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSetIdClient {
    private static final String APP_SET_ID = UUID.randomUUID().toString();

    AppSetIdClient() {
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        return Tasks.forResult(new AppSetIdInfo(APP_SET_ID));
    }
}
