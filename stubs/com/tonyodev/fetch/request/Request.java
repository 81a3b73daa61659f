// Replaces Fetch v1's Request (com.tonyodev.fetch), which the registry does not serve: what to download and
// where to write it.
package com.tonyodev.fetch.request;

public class Request {

    private final String mUrl;
    private final String mDirPath;
    private final String mFileName;

    public Request(String url, String dirPath, String fileName) {
        mUrl = url;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFilePath() {
        return new java.io.File(mDirPath, mFileName).getPath();
    }
}
