/*
 * Loads an observed image URL into an ImageView with Picasso, resized to 200 by 100 pixels, and
 * makes the view visible first.
 */
package co.uk.zaltevel.android.autopay;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ImageObserver implements Observer<String> {

    public final ImageView imageView;


    public ImageObserver(ImageView imageView) {

        this.imageView = imageView;
    }

    @Override
    public final void onChanged(String imageUrl) {

        // A null or empty URL leaves the view's visibility and content unchanged, so an image
        // shown earlier stays on screen.
        if(!TextUtils.isEmpty(imageUrl)) {

            this.imageView.setVisibility(View.VISIBLE);
            RequestCreator requestCreator = Picasso.get().load(imageUrl);
            requestCreator.resize(200, 100);
            // No callback is passed, so load success or failure is not reported here.
            requestCreator.into(this.imageView, null);
        }
    }
}
