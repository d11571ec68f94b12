// Stand-in for PRDownloader's OnCancelListener. Nothing here cancels a download, and its callers
// implement no callback, so it has none.
package com.downloader;

public interface OnCancelListener {
}
