package app.ixdavan

/**
 * Told when a CD metadata lookup has news: a result (albums, or none) arrived, or only the
 * artwork or the state changed, which needs a lighter refresh.
 */
interface IxdavanListener {
    fun onIxdavanResult()

    fun onIxdavanError()
}
