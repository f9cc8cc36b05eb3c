package br.com.zalbenia.escolaemmovimento.nomeescola.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.d.b.a.c;
import com.b.a.d.d.a.d;

@SuppressWarnings("unused")
public class CircleBitmapTransformation extends d {
    public CircleBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap a(c pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageHelper.toCircle(toTransform);
    }

    @Override
    public String a() {
        return "Glide_Circle_Transformation";
    }
}
