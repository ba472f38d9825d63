/*
 * Function object that calls a.Q with the stored sequence y1 and the range.
 */
package kotlin.A

internal class l_2(private val y1: CharSequence) : (kotlin.x.c) -> CharSequence {

    override fun invoke(range: kotlin.x.c): CharSequence = a.Q(y1, range)

}
