/*
 * Wraps a fragment and an optional error in a DataResult.
 */
package com.welrolix.convesationui.structure.controller

import androidx.fragment.app.Fragment
import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

class FragmentResult(fragment: Fragment, error: SdkError? = null) : DataResult<Fragment>(fragment, error) {
    /**
     * Reads data with !!, so it throws if the underlying data is null.
     */
    val fragment: Fragment
        get()= data!!
}
