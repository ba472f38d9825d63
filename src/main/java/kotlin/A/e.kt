/*
 * Declares a match contract: value, group list, range, following match, and a holder class a.
 */
package kotlin.A

public interface e {

    public fun c(): kotlin.x.c

    public val value: String

    public fun b(): List<String>

    public fun next(): e?

    public fun a(): a

    public class a(match: e) {
        private val a: e = match

        public fun a(): e = this.a
    }
}
