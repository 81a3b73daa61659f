// Replaces Fetch v1's FetchListener (com.tonyodev.fetch), which the registry does not serve.
package com.tonyodev.fetch.listener;

public interface FetchListener {
    /** status is one of Fetch.STATUS_*; progress is a percentage; fileSize is -1 when unknown; error is 0 or -1. */
    void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error);
}
