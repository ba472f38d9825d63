/*
 * Checks that a recycled CarouselItemViewHolder forgets its previous item. One test lets the first
 * item's image load arrive while the holder is being rebound. The other taps the image after a
 * rebind. Network requests are answered in-process through HttpRequest.overrideConnect, and the
 * main looper is stepped by hand, so the test decides exactly when the loaded image is delivered.
 */
package com.welrolix.convesationui.views.carousel

import android.app.Application
import android.os.Looper
import app.ui.viewbinding.CarouselItemBinding
import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A carousel item holder that the list recycles while its image is still loading.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarouselItemViewHolderTest {

    @After
    fun restoreConnect() {
        // overrideConnect is static and shared by every test, so it is cleared after each one.
        HttpRequest.overrideConnect = null
    }

    @Test
    fun imageOfTheEarlierItemIsNotShownOnTheReboundHolder() {
        // Each request is answered at once with the same three bytes, with no network access.
        HttpRequest.overrideConnect = { Response<ByteArray>(it, byteArrayOf(1, 2, 3)) }
        val view = CarouselItemView(RuntimeEnvironment.getApplication())
        val holder = CarouselItemViewHolder(view)
        // The same properties are used for both binds, so only the item changes between them.
        val properties = CarouselAdapter.ItemProperties(mutableMapOf<String, Any?>("infoTitleMinLines" to 1, "infoSubTitleMinLines" to 1, "itemListener" to null))
        val looper = shadowOf(Looper.getMainLooper())
        // Drains any pending main-thread work, so the wait below sees only tasks posted after the
        // first bind.
        looper.idle()

        // The URL includes System.nanoTime(), so it differs on every run.
        holder.bindData(MultiAnswerItem("Pay by phone", "", "https://images.example/pay-${System.nanoTime()}.png"), properties, 0)
        // the image reaches the main thread, and the holder is rebound before it is handed on
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for a task to be posted to the main looper, then runs only that one
        // task. Any later tasks stay queued until after the rebind.
        while (looper.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        looper.runOneTask()
        holder.bindData(MultiAnswerItem("Extend a session", ""), properties, 0)
        val thumb = CarouselItemBinding.bind(view).cItemThumb
        // The thumbnail as it stands right after the rebind; the remaining tasks then run, and
        // they must not replace it.
        val shown = thumb.drawable
        looper.idle()

        assertSame(shown, thumb.drawable)
    }

    @Test
    fun imageTapOnTheReboundHolderDoesNotOpenTheEarlierItemsLink() {
        val view = CarouselItemView(RuntimeEnvironment.getApplication())
        val holder = CarouselItemViewHolder(view)
        val opened = mutableListOf<String>()
        val listener = object : ItemListener {
            override fun onImageClicked(url: String) { opened.add(url) }
        }
        val properties = CarouselAdapter.ItemProperties(mutableMapOf<String, Any?>("infoTitleMinLines" to 1, "infoSubTitleMinLines" to 1, "itemListener" to listener))

        // The first item carries a link as its fourth argument; the second item has none.
        holder.bindData(MultiAnswerItem("Pay by phone", "", null, "https://pay.example/"), properties, 0)
        holder.bindData(MultiAnswerItem("Extend a session", ""), properties, 0)
        CarouselItemBinding.bind(view).cItemThumb.performClick()

        // Tapping the thumbnail after the rebind must not report the first item's link.
        assertEquals(emptyList<String>(), opened)
    }
}
