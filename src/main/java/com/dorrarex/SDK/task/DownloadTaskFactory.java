/*
 * Maps an AdFileType to the matching DownloadTask subclass, passing the context, request, listener
 * and force flag through unchanged.
 */
package com.dorrarex.SDK.task;

import android.content.Context;

import com.dorrarex.SDK.AdFileType;

public class DownloadTaskFactory {
    public static DownloadTask create(AdFileType adType, Context c, DownloadRequest requestItem, DownloadListener listener, boolean isForce) {
        DownloadTask downloadTask = null;
        // Any type without a case here leaves downloadTask null, and null is what gets returned.
        switch (adType) {
            case FILE_AD_ENDCARD_TYPE:
                downloadTask = new EndcardDownloadTask(c, requestItem, listener, isForce);
                break;
            case FILE_AD_VIDEO_TYPE:
                downloadTask = new VideoDownloadTask(c, requestItem, listener, isForce);
                break;
            case FILE_AD_SPLASHIMG_TYPE:
                downloadTask = new SplashDownloadTask(c, requestItem, listener, isForce);
                break;
        }

        return downloadTask;
    }
}
