package com.welrolix.convesationui.views

import android.view.Gravity
import androidx.annotation.IntDef

/**
 * The side a status or text drawable is placed on.
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(Gravity.START, Gravity.END)
annotation class DrawableAlignment
