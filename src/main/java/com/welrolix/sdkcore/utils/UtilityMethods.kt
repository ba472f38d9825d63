/*
 * Gathers top-level and extension helpers for Gson byte encoding, resource lookup by dotted name,
 * nullable Parcel fields, view-tree searches, snackbars and toasts, accessibility events, day
 * arithmetic, bitmap compositing and pixel conversion. The functions keep no shared state: each
 * reads only its arguments, system services or the global display metrics. Name-based resource
 * lookups all pass through toResourceNameNType into getResourceIdentifier, where 0 means not found
 * and callers turn that into null or a fallback. The Parcel helpers put a 1/0 marker before each
 * value, so a field must be read in the same order it was written.
 */
package com.welrolix.sdkcore.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Parcel
import android.text.Spanned
import android.text.SpannedString
import android.text.style.URLSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.welrolix.sdkcore.utils.network.OnDataResponse

import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs the action with each element as its receiver, in list order.
 */
inline fun <T> List<T>.activateForEach(action: T.() -> Unit){
    forEach {
        action(it)
    }
}

/**
 * Encodes the receiver as UTF-8 JSON bytes through Gson; any exception gives an empty array
 * instead of propagating.
 */
inline fun Any.asByteArray() : ByteArray {
    return try {
        // whole-number doubles are written as longs
        val builder: GsonBuilder = GsonBuilder().apply {
            // For the primitive double type, a value equal to its long truncation is written as a
            // long, so 3.0 becomes 3 while 3.5 stays 3.5.
            registerTypeAdapter(Double::class.javaPrimitiveType!!, JsonSerializer<Double> { src, _, _ ->
                if (src != null && src.compareTo(src.toLong()) == 0) JsonPrimitive(src.toLong())
                else JsonPrimitive(src)
            })
        }
        val jsonString: String = builder.create().toJson(this)
        return jsonString.toByteArray()
    } catch (exception: Exception) {
        byteArrayOf()
    }
}
/**
 * Decodes UTF-8 JSON bytes into the reified class T, returning null when parsing or conversion
 * throws.
 */
inline fun <reified T> ByteArray.fromByteArray() : T? {
    return try {
        // whole-number doubles are written as longs
        val builder: GsonBuilder = GsonBuilder().apply {
            registerTypeAdapter(Double::class.javaPrimitiveType!!, JsonSerializer<Double> { src, _, _ ->
                if (src != null && src.compareTo(src.toLong()) == 0) JsonPrimitive(src.toLong())
                else JsonPrimitive(src)
            })
        }
        val gson = builder.create()
        val jsonString = String(this)
        gson.fromJson(jsonString, T::class.java)
    } catch (exception: Exception) {
        null
    }
}

/**
 * A missing color id gives null instead of an exception.
 */
fun Context.getColorResource(@ColorRes id: Int): Int?{
    return try {
        ContextCompat.getColor(this, id)
    } catch (e: Resources.NotFoundException) {
        null
    }
}

/**
 * A missing drawable id gives null instead of an exception.
 */
fun Context.getDrawableResource(@DrawableRes id: Int): Drawable? {
    return try {
         ContextCompat.getDrawable(this, id)
    } catch (e: Resources.NotFoundException) {
        null
    }
}

/**
 * utility method for retrieval of a Resource by its name
 * @param context the app context.
 * @param resourceName the Resource name.
 */
fun getResource(context: Context, resourceName: String): TypedValue? {

    // The id is 0 when the name can't be split or isn't found, and that leads to a null result.
    val resId: Int = getResourceIdentifier(context, resourceName)
    if (resId != 0) {
        val typedValue = TypedValue()
        // The true flag resolves references, so an entry that points at another resource yields
        // the final value.
        context.resources.getValue(resId, typedValue, true)
        return typedValue
    }
    return null
}

/**
 * Looks the drawable up by a dotted name such as "R.drawable.x"; a null name, an unresolvable name
 * and a missing drawable all give null.
 */
fun Context.getDrawableResource(resourceName: String?): Drawable?{

    resourceName?.run {
        val resId = getResourceIdentifier(this@getDrawableResource, resourceName)
        if (resId != 0)
            return this@getDrawableResource.getDrawableResource(resId)
    }

    return null
}

/**
 * Returns 0 when the name has fewer than three dot-separated parts; otherwise it returns the
 * platform's identifier lookup in the app's own package, which is also 0 when the resource doesn't
 * exist.
 */
fun getResourceIdentifier(context: Context, resourceName: String): Int {

    resourceName.toResourceNameNType()?.apply {
        return context.resources.getIdentifier(first, second, context.packageName)
    }

    return 0
}

/**
 * Splits a dotted reference into (name, type), ignoring the first part. "R.drawable.ic_logo" gives
 * ("ic_logo", "drawable"). "R.string.a.b" gives ("a.b", "string"), because every part after the
 * second is rejoined. Fewer than three parts give null.
 */
fun String.toResourceNameNType(): Pair<String, String>? {
    return split(".").takeIf { it.size >= 3}?.run {
        Pair(subList(2, size).joinToString(separator = "."), get(1))
    }
}

/**
 * The resolved value's string is null when the resource isn't string-typed.
 */
fun Context.getStringResource(resourceName: String): CharSequence? {
    return getResource(this, resourceName)?.string
}

/**
 * Formats the string resource with the given arguments; null when the name doesn't resolve.
 */
fun Context.getStringResource(resourceName: String,  vararg formatArgs: String): String? {
    val number = getResourceIdentifier(this, resourceName)
    return if (number != 0){
        resources.getString(number, *formatArgs)
    } else {
        null
    }
}

/**
 * Returns given url param if it is not null nor blank.
 * Otherwise returns the default string resource registered  for the given resource name.
 * @param url the given string.
 * @param context the app context, to retrieve the resource.
 * @param resourceName the default resource name.
 * @return the url if not null nor blank, and - otherwise - the resourceName resource from the App resources (if found) or resourceName param.
 */
fun defaultsTo(url: String?, context: Context?, resourceName: String): String {
    // Example: a blank url with resourceName "R.string.default_url" returns that resource's text.
    // It returns the literal "R.string.default_url" when the context is null or the resource is
    // missing.
    return when {
        url.isNullOrBlank() -> {
            context?.getStringResource(resourceName)?.run {
                toString()
            } ?: resourceName
        }
        else -> url
    }

}

/**
 * T is erased, so this safe cast can't check the type here; a mismatch surfaces later, where the
 * value is used.
 */
fun <T> Any?.getAs(): T? {
    return this as? T
}

/**
 * Evaluates other once and returns its value only when it differs from the receiver by equals; an
 * equal value and a null new value both give null.
 */
infix inline fun <T> T?.takeIfChanged(other: () -> T?): T? {
    return other().run {
        if (this@takeIfChanged != this) this else null
    }
}

/**
 * Runs block on a non-null receiver and returns that receiver; a null receiver returns null
 * without running block.
 */
infix inline fun <T> T.jApply(block: T.() -> Unit): T? {
    return this?.let{ block(it); return@let it}
}

inline fun <T> T.notNull(f: T.() -> Unit) {
    this?.apply(f)
}

/**
 * Returns null without running block only when the receiver is non-null and fails predicate. A
 * null receiver, or one that passes, runs block and is returned: for 5 with { it > 3 } the block
 * runs and 5 comes back.
 */
inline fun <T> T.isNullOr(predicate: (T) -> Boolean, block: () -> Unit): T? {
    if (this != null && !predicate(this))
        return null
    block()
    return this
}
inline fun Any?.ifNotNull(block:() -> Unit) {
    if (this != null)
        block()
}

/**
 * On the main thread the block runs at once. From any other thread it is posted to
 * Dispatchers.Main in GlobalScope, so it runs later, the caller doesn't wait, and no scope cancels
 * it.
 */
inline fun <T> T.runMain(crossinline run: T.() -> Unit) {
    if (Thread.currentThread() == Looper.getMainLooper().thread) {
        run(this)
    } else {
        GlobalScope.launch(Dispatchers.Main) {
            run(this@runMain)
        }
    }
}
infix inline fun Context?.runNotNull(block: Context.() -> Unit) {
    this?.block()
}
/**
 * Builds a new SimpleDateFormat on each call and formats the epoch millis in the default time
 * zone.
 */
fun Long.toDateFormat(pattern: String, locale: Locale = Locale.getDefault()): String {
    val df = SimpleDateFormat(pattern, locale)
    return df.format(this)
}

/**
 * Matches the receiver itself first. It then searches the receiver (if it is a group) or its
 * parent; on a miss it climbs to the next ancestor group and repeats until the view is found or a
 * parent is no longer a ViewGroup.
 */
fun View.searchForView(@IdRes id: Int): View? {
    val view = if (this is ViewGroup) this else this.parent
    return if (this.id == id)
        this
    else
        if (view is ViewGroup) {
            val v = view.findViewById<View>(id)
            if (v != null) v else (view.parent as? ViewGroup)?.searchForView( id)
        } else null
}

/**
 * Prints the calling thread's stack trace to standard output, one frame per line.
 */
fun printTrace() {
    Thread.currentThread().run {
        this.stackTrace.forEach {
            println(it)
        }
    }
}

/**
 * Keeps the first length characters (200 by default) and maps null to an empty string.
 */
fun log(string: String?, length: Int = 200) : String {
    return string?.take(length) ?: ""
}

fun String.endsWithNewLine() : Boolean {
    // Falls back to "\n" when systemLineSeparator is null.
    return this.endsWith(systemLineSeparator?:"\n")
}

/**
 * An empty list gives an empty string rather than "[]".
 */
fun <T> List<T>.toJson() : String {
    return if (!this.isNullOrEmpty()) Gson()?.toJson(this)?:"" else ""
}

/**
 * Reads the marker written by writeNullable. On 0 the reader isn't called and null is returned;
 * otherwise the reader consumes the value.
 */
fun <T> Parcel.readNullable(reader: Parcel.() -> T?): T? {
    return takeIf { readInt() != 0 }?.run{ reader(this)}
}

fun Parcel.readSafeString(): String {
    return readString() ?: ""
}

/**
 * Writes 1 followed by the value, or only 0 for null; readNullable with a reader for the same type
 * must read it back.
 */
inline fun <T> Parcel.writeNullable(value: T?, writer: Parcel.(T)->Unit) {
    value?.let{
        writeInt(1)
        writer(it)
    } ?: writeInt(0)
}

fun String.toSpanned(): Spanned{
    return SpannedString(this)
}

/**
 * Loads the font from assets/fonts/fontName; a RuntimeException from createFromAsset falls back to
 * Typeface.DEFAULT.
 */
fun Context.getTypeface(fontName: String): Typeface {
    return try {
        Typeface.createFromAsset(assets, "fonts/$fontName")
    } catch (exception: RuntimeException) {
        Typeface.DEFAULT
    }
}

/**
 * With attachToRoot false, root only supplies layout params, and the inflated view, not root, is
 * returned.
 */
fun View.inflate(@LayoutRes layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, root, attachToRoot)
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return inflate(layoutRes, this, attachToRoot)
}

/**
 * True when any URLSpan overlaps the range, which is the whole text by default.
 */
fun Spanned.hasUrlSpan(start:Int = 0, end:Int = length): Boolean {
    return getSpans(start, end, URLSpan::class.java).isNotEmpty()
}

/**
 * hiddenVisibility lets callers choose INVISIBLE to keep the view's space.
 */
@JvmOverloads
fun View.visibility(visible: Boolean, hiddenVisibility: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else hiddenVisibility
}

/**
 * Returns the class of the reified T; the receiver only serves to infer T.
 */
inline fun <reified T> OnDataResponse<T>.getT(): Type {
    return T::class.java
}

/**
 * Returns the last visible fragment in the list and throws NoSuchElementException when none is
 * visible.
 */
fun FragmentManager.getCurrent() = fragments.last { it.isVisible }

/**
 * Reads only fields declared on the runtime class, not inherited ones, made accessible so private
 * values can be read. Entries look like "name: value " joined by ", ". Any error prints its stack
 * trace and gives "".
 */
inline fun <reified T : Any> T.stringFields(): String {
    return try {
        this::class.java.declaredFields.joinToString {
            it.apply { isAccessible = true }
            "${it.name}: ${(it::get)(this@stringFields)} "
        }
    } catch (ex: Throwable) {
        ex.printStackTrace()
        ""
    }

}

@JvmOverloads
fun toast(context: Context,string: String, duration: Int = Toast.LENGTH_LONG, drawable: Drawable? = null) {
     // The drawable becomes the toast view's background only when the toast has a view.
     Toast.makeText(context, string, duration).apply {
         drawable?.run {
             view?.background = drawable
         }
         show()
     }
}

/**
 * Returns direct children only, in index order; a non-group gives an empty list.
 */
fun View.children(): List<View> {
    val group = this as? ViewGroup ?: return emptyList()
    return (0 until group.childCount).map { group.getChildAt(it) }
}

fun View.forEachChild(action: View.() -> Unit) {
    val group = this as? ViewGroup ?: return
    for (i in 0 until (this as? ViewGroup ?: return).childCount)
        action(group.getChildAt(i))
}

/**
 * Walks depth-first with self first; the sequence is lazy, so the walk stops at the first match.
 */
fun <T : View> View.findFirstOfType(type: Class<T>): T? {
    return takeIf { type.isInstance(this) } as? T ?:
            (this as? ViewGroup)?.children()?.asSequence()?.mapNotNull { it.findFirstOfType(type) }?.firstOrNull()
}

/**
 * Uses the same depth-first order as findFirstOfType but matches by id; the cast to T is
 * unchecked, so a wrong T fails where the result is used.
 */
fun <T : View> View.findOptionalIncSelf(@IdRes id: Int): T? {
    return if (this.id == id)
        this as T
    else
        (this as? ViewGroup)?.children()?.asSequence()?.mapNotNull { it.findOptionalIncSelf<T>(id) }?.firstOrNull()
}

fun <T> softRef(any: T): SoftReference<T> = SoftReference(any)

fun <T> weakRef(any: T): WeakReference<T> = WeakReference(any)

/**
 * A null reference and a cleared one both give null.
 */
fun <T> Reference<T>?.get(): T? = this?.get()

/**
 * A key mapped to null also yields defaultValue, not only a missing key.
 */
fun <K, V> Map<K, V>?.getValueOrDefault(key: K, defaultValue: V) = this?.get(key)?: defaultValue

/**
 * Builds, styles and shows the Snackbar and returns it already shown; for anchorId and
 * backgroundColor, -1 means leave unchanged.
 */
@JvmOverloads
fun View.snack(text: String, timeout: Int= Snackbar.LENGTH_LONG, anchorId: Int=-1,
               gravity:Int= Gravity.CENTER, margins: IntArray = intArrayOf(), backgroundColor: Int = -1,
               resetAnchor: Boolean = true): Snackbar {

    val snackbar = Snackbar.make(this, text, timeout)
    (snackbar.view.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
        // Anchoring applies only under CoordinatorLayout params. Under FrameLayout params the
        // snackbar is instead pinned to the bottom at wrap-content height.
        if (anchorId != -1) {
            it.anchorId = anchorId
            it.anchorGravity = gravity
        }
    } ?: (snackbar.view.layoutParams as? FrameLayout.LayoutParams)?.let {
        it.gravity = Gravity.BOTTOM
        it.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    // Needs at least four values in left, top, right, bottom order, and applies them to the
    // snackbar view's layout params.
    if (margins.count() >= 4) {
        (snackbar.view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(margins[0], margins[1], margins[2], margins[3])
    }

    if (backgroundColor != -1) snackbar.view.setBackgroundColor(backgroundColor)

    snackbar.view.run {

        if (resetAnchor)
            // Before the first draw, the listener removes itself and drops the CoordinatorLayout
            // behavior, so that behavior no longer acts on the snackbar view. Returning true lets
            // the draw proceed.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
                    return true
                }
            })
    }

    snackbar.show()
    return snackbar
}

fun Context.sendAccessibilityEvent(event: AccessibilityEvent) {

    // Events are sent only while accessibility is enabled.
    val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    if (manager.isEnabled)
        manager.sendAccessibilityEvent(event)
}

/**
 * Takes an event from the pool, typed by eventType and tagged with this context's package; text,
 * if given, becomes its single text entry.
 */
fun Context.obtainAccessibilityEvent(eventType: Int, text: String? = null): AccessibilityEvent {
    return AccessibilityEvent.obtain().apply {
        this.eventType = eventType
        className = javaClass.name
        packageName = this@obtainAccessibilityEvent.packageName
        text?.let { this.text.add(it) }
    }
}

/**
 * Both times are first moved to local midnight, so the hour of day doesn't matter. Rounding
 * absorbs 23- or 25-hour days: a 23-hour gap gives 82800000 / 86400000 ≈ 0.96, which rounds to 1.
 * The result is positive when date1 is the later day.
 */
fun getDaysBetween(date1: Long, date2: Long): Long{
    val result = getDayStart(date1) - getDayStart(date2)
    return Math.round(result.toDouble() / DayInMillis)
}


const val DayInMillis = 86400000L

/**
 * The whole string must match the platform phone pattern; null gives false.
 */
fun isPhone(contact: String?) : Boolean {
    return if(contact != null) Patterns.PHONE.matcher(contact).matches() else false
}

fun isEmail(contact: String?) : Boolean {
    return if (contact != null) Patterns.EMAIL_ADDRESS.matcher(contact).matches() else false
}

/**
 * A null context gives false, as does landscape or an undefined orientation.
 */
fun isPortraitMode(context: Context?): Boolean {
    return context?.resources?.configuration?.orientation ==
            Configuration.ORIENTATION_PORTRAIT
}

fun getMillisec(seconds: Int): Long{
    // Long arithmetic avoids Int overflow: 3,000,000 s gives 3,000,000,000 ms.
    return seconds * 1000L
}

/**
 * Compares year and day-of-year in the default time zone.
 */
fun isSameDay(date1: Long, date2: Long): Boolean{
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    cal1.timeInMillis = date1
    cal2.timeInMillis = date2
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}

/**
 * Returns local midnight of the instant's day in the default time zone.
 */
fun getDayStart(date: Long) : Long {
    return Calendar.getInstance().apply {
        timeInMillis = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}


/**
 * Returns the toast after showing it; gravity -1 keeps the system position and ignores the
 * offsets.
 */
@JvmOverloads
fun View.toast(text: String, duration: Int = Toast.LENGTH_LONG,
          gravity: Int = -1, xOffset: Int = 0, yOffset: Int = 0) : Toast {
    return Toast.makeText(context, text, duration).apply {
        if (gravity != -1)
            setGravity(gravity, xOffset, yOffset)
        show()
    }
}

fun hideKeyboard(context: Context?, view: View?) {
    val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (inputManager != null) {
        // Uses the view's window token, or the activity's decor view token when view is null and
        // context is an Activity.
        inputManager.hideSoftInputFromWindow(view?.windowToken ?:(context as? Activity)?.window?.decorView?.windowToken, 0)
    }
    // The focus-cleared event is sent even when no input manager was found.
    context?.let {
        it.sendAccessibilityEvent(it.obtainAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED))
    }
}

/**
 * Returns backBpm itself when withDrawable is null. Otherwise it returns a new bitmap the size of
 * backBpm, holding the background with 24 px rounded corners and the drawable centered at its
 * intrinsic size.
 */
fun bitmapOverlay(backBpm: Bitmap, withDrawable: Drawable?): Bitmap {

    return withDrawable?.let { drawable ->
        val bitmap = Bitmap.createBitmap(backBpm.width, backBpm.height, backBpm.config)
        val frontBitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        Canvas(frontBitmap).run {
            drawable.setBounds(0,0,drawable.intrinsicWidth,drawable.intrinsicHeight)
            drawable.draw(this)
        }

        Canvas(bitmap).apply {

            // Centering example: a 200x100 background with a 48x48 drawable places it at (76, 26).
            val margin = (width - frontBitmap.width)/ 2f
            val y = (height - frontBitmap.height)/ 2f
            // Painting through the clamped shader lets drawRoundRect show the background clipped
            // to rounded corners.
            val shader = BitmapShader(backBpm, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)
            val paint = Paint().apply { isAntiAlias = true  }
            paint.setShader(shader)
            val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            drawRoundRect(rect,24f,24f, paint)
            drawBitmap(frontBitmap,margin,y,null)
        }
        return@let bitmap
    } ?: backBpm
}

/**
 * Converts px to dp with the system density and truncates: at density 2.0, 75 px gives 37.
 */
fun getDp(value: Int): Int {
    return (value / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Converts dp to px and truncates: at density 1.5, 15 dp gives 22 px.
 */
fun toPx(value: Int): Int {
    return (value * Resources.getSystem().displayMetrics.density).toInt()
}
