/*
 * Counts taps on the welcome background image, and only on exactly the seventh tap swaps in a
 * different drawable and starts it as an animation; taps one to six and from eight onward do
 * nothing visible, because the check is for equality with 7.
 */
package co.uk.zaltevel.android;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

public final class EasterEggClickListener implements View.OnClickListener {

	public final AtomicInteger clickCount;
	public final ImageView      imageView;

	@Override
	public final void onClick(View view) {
		AtomicInteger count = this.clickCount;
		ImageView imageView = this.imageView;
		count.getAndIncrement();
		if (count.intValue() != 7) {
			return;
		}
		imageView.setImageResource(R.drawable.welcome_background_easter_egg);
		((Animatable) imageView.getDrawable()).start();
	}

	public EasterEggClickListener(AtomicInteger clickCount, ImageView imageView) {
		this.clickCount = clickCount;
		this.imageView = imageView;
	}

}
