/*
 * Picasso transformation that copies an image into a same-size bitmap with rounded corners of the
 * given radius.
 */
package co.uk.zaltevel.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornersTransform implements Transformation {
    private final float radius;

    public RoundedCornersTransform(float radius, float margin) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints the source pixels; the rounded rect over the whole bitmap leaves
        // the corners transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth() - 0, source.getHeight() - 0), radius, radius, paint);
        // Picasso expects the input recycled when a new bitmap is returned.
        if(source != output)
            source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Cache key, e.g. radius 8 gives "rounded(radius=8.0, margin=0.0)"; margin is always
        // written as 0.0.
        return (new StringBuilder()).append("rounded(radius=").append(radius).append(", margin=").append(0f).append(")").toString();
    }
}
