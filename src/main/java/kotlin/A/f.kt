/*
 * Adapts a java.util.regex Matcher sitting on one match of input to e: value and groups read the
 * matcher directly, and next builds a fresh matcher on the same pattern and input to find the
 * following match.
 */
package kotlin.A

import java.util.regex.Matcher

internal class f(matcher: Matcher, input: CharSequence) : e {
    private var c: List<String>? = null
    private val a: Matcher = matcher
    private val b: CharSequence = input

    override fun a(): e.a = e.a(this)

    override fun b(): List<String> {
        // built on first access and cached
        if (c == null) {
            // Built once and cached in c; the size is groupCount()+1, so index 0 is the whole
            // match, and a group that did not take part reads as an empty string.
            c = object : kotlin.q.b<String>() {
                override fun b(): Int = this@f.a.groupCount() + 1

                override fun get(index: Int): String = this@f.a.group(index) ?: ""
            }
        }
        return c!!
    }

    override fun c(): kotlin.x.c = kotlin.x.d.d(this.a.start(), this.a.end())

    override val value: String get() = this.a.group()

    override fun next(): e? {
        // An empty match would be found again at the same spot, so the search resumes one past it;
        // an empty match at 3 resumes at 4.
        val nextIndex = this.a.end() + (if (this.a.end() == this.a.start()) 1 else 0)

        // Matcher.find(int) throws for an index past the input length, so this returns null first.
        if (nextIndex > b.length) {
            return null
        }

        val newMatcher = this.a.pattern().matcher(b)
        if (!newMatcher.find(nextIndex)) {
            return null
        }

        return f(newMatcher, b)
    }

}
