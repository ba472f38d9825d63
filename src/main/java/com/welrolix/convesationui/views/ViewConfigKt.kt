/*
 * Applies a speech-button config to an ImageView: the mic image only when present, the content
 * description as given; a null config changes nothing.
 */
package com.welrolix.convesationui.views

import android.widget.ImageView
import com.welrolix.convesationui.structure.providers.InputBarUIProvider

internal fun ImageView.setUIConfig(config: InputBarUIProvider.SpeechButtonUIConfig?){

    config?.also {
        it.micImage?.apply { setImageDrawable(this) }
        contentDescription = it.speechContentDescription

    }
}
