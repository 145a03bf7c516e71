/*
 * A Glide transcoder. transcode takes a decoded Bitmap, builds its Palette synchronously and wraps
 * both in a Resource. That Resource reports the bitmap's byte size, and its recycle hands the
 * bitmap back to Glide's pool.
 */
package selrinor.co.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Util;

/**
 * Lets Glide hand over a decoded image together with its Palette, made on Glide's thread.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {

    private final BitmapPool bitmapPool;

    public PaletteBitmapTranscoder(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<PaletteBitmap> transcode(Resource<Bitmap> toTranscode) {
        Bitmap bitmap = toTranscode.get();
        // The Palette is generated on the thread calling transcode, so the receiver gets the
        // colours ready.
        final PaletteBitmap paletteBitmap = new PaletteBitmap(bitmap, new Palette.Builder(bitmap).generate());
        return new Resource<PaletteBitmap>() {
            @Override
            public PaletteBitmap get() {
                return paletteBitmap;
            }

            @Override
            public int getSize() {
                return Util.getBitmapByteSize(paletteBitmap.bitmap);
            }

            @Override
            public void recycle() {
                // put returns false when the pool refuses the bitmap; only then is it recycled
                // directly.
                if (!bitmapPool.put(paletteBitmap.bitmap)) {
                    paletteBitmap.bitmap.recycle();
                }
            }
        };
    }

    @Override
    public String getId() {
        // The class name is a fixed id, the same for every instance.
        return PaletteBitmapTranscoder.class.getName();
    }
}
