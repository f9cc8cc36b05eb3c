/*
 * Bitmap and ImageView helpers for the app's images. They crop bitmaps to circles, add background
 * colors, apply multiply tints, and load remote images with Glide. The two loaders work together
 * with AppHelper: the avatar loader colors its round placeholder through AppHelper.colorForText,
 * and circle cropping runs inside Glide through CircleBitmapTransformation.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings("deprecation")
public class ImageHelper {
    public static Bitmap decodeCircleResource(Resources resources, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);

        return toCircle(bitmap);
    }

    /**
     * The output is a square with the shorter side. The bitmap is drawn unscaled at the top-left,
     * so only its top-left square shows inside the circle. For example, a 200x100 bitmap gives a
     * 100x100 output with radius 50 centered at (50, 50).
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float radiusX = 0;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // The integer division happens before conversion to float, so an odd side such as 101
            // gives radius 50.
            radiusX = bitmap.getHeight() / 2;
        } else {
            radiusX = bitmap.getWidth() / 2;
        }

        float radiusY = radiusX;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawCircle(radiusX, radiusY, radiusX, paint);

        // With SRC_IN, the bitmap is kept only where the circle already painted opaque pixels. The
        // circle's gray color therefore serves only as an opaque mask and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The output has the same size and config as the input. Transparent parts of the bitmap let
     * the fill color show through.
     */
    public static Bitmap withBackgroundColor(Bitmap bitmap, int color) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // Draw the passed in bitmap at top left over the background color
        Canvas canvas = new Canvas(output);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);

        return output;
    }

    @SuppressWarnings("deprecation")
    public static Drawable getTintedDrawable(int drawableResource, int colorResource, Context context) {
        Drawable drawable = context.getResources().getDrawable(drawableResource);
        // MULTIPLY darkens by the color, so white leaves the image unchanged. mutate() keeps the
        // filter off other drawables that share this resource.
        drawable.mutate().setColorFilter(
                context.getResources().getColor(colorResource),
                PorterDuff.Mode.MULTIPLY);

        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(
                color,
                PorterDuff.Mode.MULTIPLY);

        return drawable;
    }

    @SuppressWarnings("deprecation")
    public static void setTintedImage(Context context, ImageView imgView, int drawableResource) {
        imgView.setImageDrawable(AppHelper.tintDrawable(
                context.getResources().getDrawable(drawableResource),
                context.getResources().getColor(R.color.white)));
    }

    /**
     * An empty or null URL hides the view. Otherwise the view is shown with a placeholder
     * background while Glide loads.
     */
    public static void loadImageWithPlaceholder(String imageUrl, final ImageView imageView, Context context) {
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.background_amazon_image_view);

            Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    public boolean onException(Exception e, String model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    public boolean onResourceReady(GlideDrawable resource,
                                     String model,
                                     Target target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {

                        // The placeholder background is removed once the image is ready. Returning
                        // false from both callbacks lets Glide go on and set the image itself, so
                        // after a failure the background stays.
                        imageView.setBackgroundResource(0);
                        return false;
                    }
                })
                .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the activity is null. The round placeholder's color comes from the name's
     * hash, so each name always gets the same color, and the same drawable is used for error.
     */
    public static void loadRoundedAvatar(String url, String name, ImageView imageAvatar, TextView textViewAvatar, Activity activity) {
        if (activity == null) { return; }

        final GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.roundedbutton);
        drawable.setColor(Color.parseColor(AppHelper.colorForText(name)));

        Glide.with(activity)
                .load(url)
                .transform(new CircleBitmapTransformation(activity))
                .placeholder(drawable)
                .error(drawable)
                .into(imageAvatar);

        // The initial letter is shown only when there is no URL but there is a name. It uses the
        // name's first character as is, without upper-casing it.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            textViewAvatar.setText(String.valueOf(name.charAt(0)));
            textViewAvatar.setVisibility(View.VISIBLE);
        } else {
            textViewAvatar.setVisibility(View.GONE);
        }
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
