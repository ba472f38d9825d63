/*
 * Identity function: invoke returns its line unchanged; y1 is one shared instance.
 */
package kotlin.A

internal class i_2 : (String) -> String {

    override fun invoke(line: String): String = line

    companion object {
        @JvmField
        val y1 = i_2()
    }

}
