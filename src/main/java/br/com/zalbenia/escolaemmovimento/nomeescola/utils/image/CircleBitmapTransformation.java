/*
 * Glide bitmap transformation that crops each loaded bitmap to a circle through
 * ImageHelper.toCircle. It ignores the pool and the requested output size.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

@SuppressWarnings("unused")
public class CircleBitmapTransformation extends BitmapTransformation {
    public CircleBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageHelper.toCircle(toTransform);
    }

    @Override
    public String getId() {
        // Glide uses this fixed id as part of the cache key, so every instance shares cached
        // circle results.
        return "Glide_Circle_Transformation";
    }
}
