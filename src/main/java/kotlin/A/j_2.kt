/*
 * Returns null when a.t gives a negative result for y1, otherwise that index paired with 1.
 */
package kotlin.A

internal class j_2(private val y1: CharArray, private val z1: Boolean) : (CharSequence, Int) -> kotlin.i_2<Int, Int>? {

    override fun invoke(csq: CharSequence, startIndex: Int): kotlin.i_2<Int, Int>? {
        val t = a.t(csq, y1, startIndex, z1)
        return if (t < 0) null else kotlin.i_2(t, 1)
    }

}
