/*
 * Completion callback that receives a FragmentResult holding the chat fragment and possibly an
 * error.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.sdkcore.utils.Completion

interface ChatLoadedListener: Completion<FragmentResult>
