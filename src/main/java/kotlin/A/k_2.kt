/*
 * Finds the first position at or after startIndex where one of the strings in y1 matches in csq,
 * returning that index with the matched string's length, or null. z1 is passed to every comparison
 * and, when true, also rules out the single-string path.
 */
package kotlin.A

import kotlin.q.o_2

internal class k_2(private val y1: List<String>, private val z1: Boolean) : (CharSequence, Int) -> kotlin.i_2<Int, Int>? {

    override fun invoke(csq: CharSequence, startIndex: Int): kotlin.i_2<Int, Int>? {
        var result: kotlin.i_2<Int, String>? = null
        // With exactly one candidate and z1 false, the search is delegated to a.s instead of the
        // per-position scan.
        if (!z1 && y1.size == 1) {
            val str = o_2.L(y1)
            val index = a.s(csq, str, startIndex, false, 4, null)
            if (index >= 0) {
                result = kotlin.i_2(index, str)
            }
        } else {
            // A negative startIndex is clamped to 0.
            val indices: kotlin.x.a = kotlin.x.c(if (startIndex < 0) 0 else startIndex, csq.length)
            var index = indices.b()
            val last = indices.e()
            val step = indices.j()
            if (step > 0 && index <= last || step < 0 && last <= index) {
                while (true) {
                    var match: String? = null
                    // Candidates are tried in list order and the first success wins: if x and y
                    // both match at index 5 with y1 = [x, y], x's length is returned.
                    for (candidate in y1) {
                        // String receivers use the String overload of the region comparison
                        val matches = if (csq is String) {
                            a.z(candidate, 0, csq, index, candidate.length, z1)
                        } else {
                            a.A(candidate, 0, csq, index, candidate.length, z1)
                        }
                        if (matches) {
                            match = candidate
                            break
                        }
                    }
                    if (match != null) {
                        result = kotlin.i_2(index, match)
                        break
                    }
                    // Checked before stepping, so the loop ends on the last position.
                    if (index == last) {
                        break
                    }
                    index += step
                }
            }
        }

        return if (result != null) kotlin.i_2(result.f(), result.g().length) else null
    }

}
