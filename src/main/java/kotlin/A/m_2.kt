package kotlin.A

/**
 * Caches the line.separator system property; the !! throws if it is unset.
 */
internal object m_2 {
    @JvmField
    val a: String = System.getProperty("line.separator")!!
}
