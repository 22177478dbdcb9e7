/*
 * Serializable holder of a sync progress value and a failure flag, which start at 0 and false.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;

/** Progress of an allergen text synchronization. */
public class AllergenSyncStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No range is checked here, so any int is accepted as progress.
     */
    private int progress;
    private boolean syncFailed;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSyncFailed() {
        return syncFailed;
    }

    public void setSyncFailed(boolean syncFailed) {
        this.syncFailed = syncFailed;
    }
}
