package com.zalrimex.editor;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the burst's bitmaps by shot index.
 */
public class ImageCache
{
    /** A burst takes four shots. */
    private static final int SHOTS = 4;
    private static LruCache<Integer, Bitmap> mMemoryCache;

    public static void initImageCache()
    {
        // LruCache counts entries here, not bytes, so four bitmaps fit and a fifth drops the least
        // recently used.
        mMemoryCache = new LruCache<Integer, Bitmap>(SHOTS);
    }

    /**
     * initImageCache must run first. A null bitmap, as from a failed decode, is not stored.
     */
    public static void addBitmapToMemoryCache(int key, Bitmap bitmap)
    {
        if (bitmap != null)
            mMemoryCache.put(key, bitmap);
    }

    public static Bitmap getBitmapFromMemCache(int key)
    {
        return mMemoryCache.get(key);
    }
}
