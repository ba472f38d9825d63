/*
 * Turns a chat element into readout text. The constructor strips HTML from the element content
 * into body. For an incoming statement, it also wraps each persistent and quick option in a
 * ReadoutItem that carries a prefix. The prefixes come from the companion fields as they stand at
 * construction time, so setDefaults must run before elements are built for the resource strings to
 * apply. toReadout appends the persistent and then the quick option readouts to the element's own
 * readout.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.text.Html
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.IncomingStatementElement
import com.welrolix.nanoengine.rules.ChannelRule
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

open class ElementReadout (chatElement: ChatElement?): ReadoutOption {

    open var persistentOptions: List<ReadoutOption>? = null

    open var quickOptions: List<ReadoutOption>? = null

    override var body: String = ""
    override var kind: String = ""
    override var prefix: String = ""

    constructor(): this(null)

    init {
        chatElement?.let {
            // Only one trailing "\n" is removed, so any further trailing newlines that fromHtml
            // produces stay in body.
            body = Html.fromHtml(it.content).removeSuffix("\n").toString()
            parseOptions(chatElement)
        }
    }

    private fun parseOptions(chatElement: ChatElement) {
        parsePersistent(chatElement)
        parseQuick(chatElement)
    }

    private fun parseQuick(element: ChatElement) {
        (element as? IncomingStatementElement)?.quickOptions?.let {
            // An empty options list leaves the field null rather than empty, so isEmpty treats it
            // the same as having no options at all.
            if (it.isNotEmpty()) quickOptions =
                parseOptions(it, quickItemPrefix)
        }
    }

    /**
     * This is open so that subclasses can change how persistent options are read, while quick
     * options always use parseQuick.
     */
    protected open fun parsePersistent(element: ChatElement) {
        (element as? IncomingStatementElement)?.persistentOptions?.let {
            if (it.isNotEmpty()) persistentOptions =
                parseOptions(it, persistentItemPrefix)
        }
    }

    /**
     * For example, a body of "  " with a one-item quick list is not empty, because quickOptions is
     * non-null.
     */
    fun isEmpty(): Boolean = body.orEmptyTrim().isEmpty() && persistentOptions == null && quickOptions == null

    fun setPersistentPrefix(prefix: String) {
        persistentOptions?.let { setPrefix(it, prefix) }
    }

    fun setQuickPrefix(prefix: String) {
        quickOptions?.let { setPrefix(it, prefix) }
    }

    /**
     * The items inside one list are joined by "\n", but no separator is added between the body,
     * the persistent list and the quick list.
     */
    override fun toReadout() = "${super.toReadout()}${toReadout(persistentOptions)}${toReadout(quickOptions)}"

    override fun toString(): String    = toReadout()

    private fun setPrefix(options: List<ReadoutOption>, prefix: String) {
        options.forEach {option -> option.prefix = prefix.orEmptyTrim() }
    }

    private fun toReadout(options: List<ReadoutOption>?) =
        options?.joinToString(separator = "\n") { item -> item.toReadout() } ?: ""

    protected fun parseOptions(options: List<ChannelRule>, optionPrefix: String): List<ReadoutOption> {
        return options.map { option -> ReadoutItem(option, optionPrefix) }
    }

    private class ReadoutItem(item: ChannelRule, optionPrefix: String): ReadoutOption {
        override var body = item.text
        /**
         * Any rule that is not a StatementOption gets the kind "channel".
         */
        override var kind: String = (item as? StatementOption)?.kind ?: "channel"
        override var prefix: String = optionPrefix
    }

    companion object {

        var carouseItemPrefix: String = ""
        var persistentItemPrefix: String = ""
        var quickItemPrefix: String = ""

        /**
         * A null context leaves all three prefixes unchanged.
         */
        internal fun setDefaults(context: Context?) {
            context?.apply {
                carouseItemPrefix = resources.getString(R.string.readout_carouselitem_prefix)
                persistentItemPrefix = resources.getString(R.string.readout_persistentptions_prefix)
                quickItemPrefix = resources.getString(R.string.readout_quickoptions_prefix)
            }
        }
    }
}
