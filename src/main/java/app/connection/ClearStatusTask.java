/*
 * Runs as a ReportTask for the given zaba client; execute() passes null to zaa on the u field of
 * the result of the manager's b().
 */
package app.connection;

import com.google.android.gms.common.api.internal.zaag;
import com.google.android.gms.common.api.internal.zaba;

public final class ClearStatusTask extends ReportTask {
    public final zaag manager;

    public ClearStatusTask(final zaag manager, final zaba zaba) {
        super(zaba);

        this.manager = manager;
    }

    @Override
    public final void execute() {
        manager.b().u.zaa(null);
    }
}
