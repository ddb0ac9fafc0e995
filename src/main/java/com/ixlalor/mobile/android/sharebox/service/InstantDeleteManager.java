package com.ixlalor.mobile.android.sharebox.service;

/**
 * Frees the space of local media already instant-uploaded.
 */
public class InstantDeleteManager {

    public InstantDeleteManager(DatabaseService databaseService) {
        // TODO [F]
    }
}
