// Stand-in for Play services' client internals: tracks pending results and task sources until
// they complete.
package com.google.android.gms.common.api.internal;

import app.connection.PendingResultRemover;
import app.connection.TaskCompletionRemover;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class zaaa {
    private final Set<BasePendingResult> pendingResults = Collections.synchronizedSet(new HashSet<>());
    private final Set<TaskCompletionSource> taskSources = Collections.synchronizedSet(new HashSet<>());

    public Set<BasePendingResult> e() {
        return pendingResults;
    }

    public Set<TaskCompletionSource> f() {
        return taskSources;
    }

    public void track(BasePendingResult result) {
        pendingResults.add(result);
        result.addStatusListener(new PendingResultRemover(this, result));
    }

    public void track(TaskCompletionSource source) {
        taskSources.add(source);
        source.getTask().addOnCompleteListener(new TaskCompletionRemover(this, source));
    }
}
