/*
 * Combines a container of statement options with the ability to receive an options adapter.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

interface ChatElementOptionsAdapter : OptionsContainer<StatementOption>, ElementOptionsHandler
