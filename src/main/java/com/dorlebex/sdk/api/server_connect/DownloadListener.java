/*
 * Single-method callback; a null argument means no file is available under the target name.
 */
package com.dorlebex.sdk.api.server_connect;

import java.io.File;

/**
 * Hears a DownloadManager download on the main thread: the file, or null when it could not be had.
 */
public interface DownloadListener {

    void onFileDownloaded(File downloadTarget);
}
