package com.ixlalor.mobile.android.sharebox.service;

import java.io.File;

/**
 * Frees the space of the local media instant upload has already sent.
 */
public class InstantDeleteManager {

    private final DatabaseService databaseService;

    public InstantDeleteManager(DatabaseService databaseService) {
        this.databaseService = databaseService;
    }

    /**
     * The total size of the sent files still on the device.
     */
    public long getCleanableStorage() {
        long size = 0;
        for (String path : databaseService.getInstantUploadFiles()) {
            size += new File(path).length();
        }
        return size;
    }

    /**
     * Deletes the sent files still on the device.
     *
     * @return the space freed.
     */
    public long cleanUp() {
        long freed = 0;
        for (String path : databaseService.getInstantUploadFiles()) {
            final File file = new File(path);
            final long size = file.length();
            if (file.delete()) {
                freed += size;
            }
        }
        return freed;
    }
}
