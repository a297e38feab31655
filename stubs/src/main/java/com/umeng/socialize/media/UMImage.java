// Stand-in for the share SDK (no registry here serves it): an image to share, by path or bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage {
    private final Context context;
    private final String path;
    private final Bitmap bitmap;
    public UMImage thumb;

    public UMImage(Context context, String path) {
        this.context = context;
        this.path = path;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.path = null;
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The file to hand on: the path itself, or the bitmap written to external storage. */
    public File toFile() throws IOException {
        if (bitmap == null) {
            return new File(path);
        }
        File file = new File(context.getExternalCacheDir(), "umeng_share_" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file;
    }
}
