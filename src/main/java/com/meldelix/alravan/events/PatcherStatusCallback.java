package com.meldelix.alravan.events;

/**
 * Patching status posted on the bus and kept by the patching popup as its current state. Equality
 * stays identity: the popup compares hashCode() to see whether its state was replaced.
 */
public class PatcherStatusCallback {
    /**
     * There is no equals or hashCode override; adding one would hide a replaced state from the
     * popup.
     */
    private final int status;
    private final int patchId;
    private final boolean forceShow;
    private final int filesUpdated;
    private final int totalFiles;

    public PatcherStatusCallback(int status, int patchId, boolean forceShow) {
        // Reports that are not progress reports carry zero files updated out of zero.
        this(status, patchId, forceShow, 0, 0);
    }

    /**
     * Progress reports (status 6) carry the file counts that the popup shows.
     */
    public PatcherStatusCallback(int status, int patchId, boolean forceShow, int filesUpdated, int totalFiles) {
        this.status = status;
        this.patchId = patchId;
        this.forceShow = forceShow;
        this.filesUpdated = filesUpdated;
        this.totalFiles = totalFiles;
    }

    public int getStatus() {
        return status;
    }

    public int getPatchId() {
        return patchId;
    }

    public boolean getForceShow() {
        return forceShow;
    }

    public int getFilesUpdated() {
        return filesUpdated;
    }

    public int getTotalFiles() {
        return totalFiles;
    }
}
