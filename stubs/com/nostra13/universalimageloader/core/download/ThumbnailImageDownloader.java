/*
 * Stand-in for the ThumbnailImageDownloader that SharedUtil hands to Universal Image Loader;
 * the served Universal Image Loader 1.9.5 has none. It hands every URI on to BaseImageDownloader.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

public class ThumbnailImageDownloader extends BaseImageDownloader {

    public ThumbnailImageDownloader(Context context) {
        super(context);
    }
}
