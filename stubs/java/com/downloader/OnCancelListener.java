// Stand-in for PRDownloader's OnCancelListener. Nothing here cancels a download, so onCancel is
// never called.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
