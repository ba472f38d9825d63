/*
 * Builds a ConstraintLayout out of ViewHolders, each stored under a slot id that is also its child
 * view's id. A builder collects ViewHolderData entries, and build runs prepareHolders so that
 * subclasses can append their own slots, creating missing holders through ChatElementViewFactory.
 * Each entry is then applied to the target view: the holder is updated with the element, stored in
 * viewHolders, and its view replaces any child with the same id. Later calls such as update,
 * clear, setElementController, setQuickOptionsAdapter and setComponentAlignment act on every
 * holder in that map, so they only reach holders that build has already applied.
 */
package com.welrolix.convesationui.views.chatelement

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.resources.ViewIds
import com.welrolix.convesationui.adapter.OptionsAdapter
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx

@SuppressLint("ViewConstructor")
open class ChatElementView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), ChatElementComponentHolder {

    protected var elementData: StoredElement? = null
    /**
     * A second holder stored under the same slot id replaces the first, so each slot keeps at most
     * one holder.
     */
    protected var viewHolders = mutableMapOf<Int, ViewHolder>()

    init {

        // Defaults are filled in only when no params exist yet: full width, wrap-content height,
        // toPx(10) top margin and toPx(2) bottom padding.
        if (layoutParams == null){
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMargins(0,toPx(10),0,0)
            }
            setPadding(0,0,0,toPx(2))
        }
    }

    override fun clear() {
        // Holders are cleared but stay in the map, so a later update can fill them again.
        viewHolders.forEach {
            it.value.clear()
        }
    }

    open fun newBuilder(): ChatElementBuilder = ChatElementBuilder(this)

    /**
     * The base prepareHolders adds nothing, so with this class alone only addHolder entries are
     * applied.
     */
    open class ChatElementBuilder(carouselView: ChatElementView? = null){

        var chatElementView: ChatElementView? = carouselView

        // Holders are applied in list order, and addHolder entries come before those that
        // prepareHolders appends during build.
        val holders = ArrayList<ViewHolderData>()

        fun addHolder(viewHolder: ViewHolder,
                        layoutParams: LayoutParams? = null, id:Int) : ChatElementBuilder {

            holders.add(ViewHolderData(viewHolder, id, layoutParams))

            return this
        }

        // holder is a var so that prepareHolders can fill in a missing holder from the factory.
        data class ViewHolderData(var holder: ViewHolder?, val id : Int, val layoutParams: LayoutParams? = null){
            val view: View?
                get() = holder?.view
        }

        open fun prepareHolders(context: Context) {
        }

        private fun getContainerLayout() {}

        @Suppress("UNCHECKED_CAST")
        fun <T : ChatElementView> build(context: Context, elementData: StoredElement? = null): T {

            prepareHolders(context)

            return chatElementView?.run {

                holders.forEach { holderData ->
                    holderData.layoutParams?.let { holderData.view?.layoutParams = it }
                    // Entries whose holder is still null are skipped.
                    applyHolder(holderData.holder ?: return@forEach, holderData.id, elementData)
                }

                customizeDisplay(this as T)

            } ?: throw NullPointerException()

        }

        // A member extension, so the builder can reach the view's viewHolders map and ViewGroup
        // methods. A holder without a view is still updated and stored.
        fun ChatElementView.applyHolder(viewHolder: ViewHolder, id: Int, elementData: StoredElement? = null) {

            viewHolder.update(elementData)
            viewHolders[id] = viewHolder

            viewHolder.view?.let{view->

                // replaces a previously added view that holds the same id
                findViewById<View>(id)?.run {
                    removeView(this)
                }
                // The slot id is used to find the old child, and the new view's id is overwritten with
                // the slot id, so later lookups by slot id succeed.
                view.id = id
                addView(view)
            }


        }

        // A hook for subclasses that runs after every holder is applied. The base version returns
        // the view unchanged.
        open fun <T : ChatElementView> customizeDisplay(chatElementView: T) : T = chatElementView
    }

    open class BubbleElementBuilder: ChatElementBuilder() {


        protected var bubbleHolder : ViewHolderData? = null

        /**
         * Passing null for layoutParams explicitly leaves the holder view's own params untouched
         * during build.
         */
        fun bubbleView(holder: ViewHolder? = null, layoutParams: LayoutParams? = BubbleLayoutDefaults.bubbleDefaultLayoutParams): BubbleElementBuilder {

            this.bubbleHolder = ViewHolderData(holder, ViewIds.chat_element_bubble_view, layoutParams)

            return this
        }

        /**
         * A missing holder is created from its slot id before the entry is appended to holders.
         */
        override fun prepareHolders(context: Context) {

            bubbleHolder?.run {

                if (holder == null) {
                    holder = ChatElementViewFactory.createComponent(
                            id,
                            context,
                            layoutParams
                    )
                }

                holders.add(this)
            }
        }

    }

    open class OptionsElementBuilder: BubbleElementBuilder() {

        protected  var extendedBubbleHolder : ViewHolderData? = null
        protected  var optionsHolder : ViewHolderData? = null

        fun optionsView(options: ViewHolder? = null, layoutParams: LayoutParams? = null): OptionsElementBuilder {

            this.optionsHolder = ViewHolderData(options, ViewIds.chat_element_options_view, layoutParams)

            return this
        }


        fun extendedBubbleView(holder: ViewHolder?, layoutParams: LayoutParams?): OptionsElementBuilder {

            this.extendedBubbleHolder = ViewHolderData(holder, ViewIds.chat_element_extended_bubble_view, layoutParams)
            return this
        }

        /**
         * Only one bubble is used: the plain bubble wins over the extended one, and the options
         * view, when set, follows it.
         */
        protected open fun listHolders(): List<ViewHolderData> {
            return listOfNotNull(
                    bubbleHolder ?: extendedBubbleHolder,
                    optionsHolder
            )
        }



        /**
         * Does not call super, so the bubble is appended only through listHolders and never twice.
         */
        override fun prepareHolders(context: Context) {

            listHolders().forEach { viewHolderData->
                viewHolderData.run{

                    if (holder == null) {
                        holder = ChatElementViewFactory.createComponent(
                                id,
                                context,
                                layoutParams
                        )
                    }

                    holders.add(this)
                }
            }

        }

    }

    /**
     * The init runs after the parent constructors have set chatElementView to null, so build then
     * targets the given carousel.
     */
    open class CarouselElementBuilder(carouselView : CarouselView? = null): OptionsElementBuilder() {

        private var carouselItemsHolder : ViewHolderData? = null

        init {
            chatElementView = carouselView
        }

        fun carouselItemsView(items: ViewHolder? = null, layoutParams: LayoutParams? = null): CarouselElementBuilder {

            carouselItemsHolder = ViewHolderData(items, ViewIds.carousel_items_view, layoutParams)

            return this
        }

        /**
         * Only the bubble and carousel items are used here, so extendedBubbleView and optionsView
         * have no effect on this builder.
         */
        override fun listHolders(): List<ViewHolderData> {
            return listOfNotNull(
                    bubbleHolder,
                    carouselItemsHolder
            )
        }


    }

    /**
     * Cloning first keeps the existing constraints. Only Gravity.END changes anything, setting a
     * horizontal bias of 0.5 on each holder view. Any other value reapplies the constraints
     * unchanged.
     */
    override fun setComponentAlignment(alignment: Int) {

        val constraints = ConstraintSet()
        constraints.clone(this)

        viewHolders.values.forEach { viewHolder ->

            viewHolder.view?.run {

                if (alignment == Gravity.END) {
                    constraints.setHorizontalBias(this.id, 0.5f)
                }
            }
        }

        constraints.applyTo(this)
    }

    /**
     * An unknown id, or a holder without a view, still triggers requestLayout.
     */
    fun setComponentLayoutParams(id: Int, layoutParams: LayoutParams) {

        viewHolders[id]?.view?.run {
            this.layoutParams = layoutParams
        }

        requestLayout()
    }

    override fun setElementController(elementController: UIElementController?) {
        // Only holders that implement ElementControlledViewHolder receive the controller. Passing
        // null sets their controller to null.
        viewHolders.forEach {
            (it.value as? ElementControlledViewHolder)?.elementController = elementController
        }
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {

        // Margins change only when the current params are ConstraintLayout params. A view that is
        // not shown gets them at its next layout pass.
        val layoutParams = layoutParams as? LayoutParams

        layoutParams?.setMargins(left,top,right,bottom)

        if (isShown){
            requestLayout()
        }

    }

    override fun update(data: Any?): Any? {

        // Returns Unit, the result of forEach, when data is a StoredElement, and null for any
        // other data, in which case no holder is touched.
        return (data as? StoredElement)?.run {

            viewHolders.forEach {
                it.value.update(this)
            }
        }

    }

    override val viewContext: Context? get() = super<ChatElementComponentHolder>.viewContext

    override val view: View get() = this

    override fun setQuickOptionsAdapter(adapter: OptionsAdapter): ChatElementView {
        (viewHolders.values.firstOrNull{holder-> holder is ElementOptionsHandler} as? ChatElementOptionsHolder?)?.setOptionsAdapter(adapter)
        return this
    }

    companion object {
        const val TAG_ChatElementView = "ChatElementView"
    }
}
