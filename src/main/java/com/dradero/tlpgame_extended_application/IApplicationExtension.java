package com.dradero.tlpgame_extended_application;

import android.app.Application;

import java.util.List;

/**
 * Run by ExtendedApplication around its own onCreate and at onTerminate.
 */
public interface IApplicationExtension {
    /**
     * Suffixes of the process names this extension is meant for. Empty means any process.
     */
    List<String> specificProcessesNames();

    void onCreatePreSuper(Application application);

    void onCreatePostSuper(Application application);

    void onTerminate(Application application);
}
