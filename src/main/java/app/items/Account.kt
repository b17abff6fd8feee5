package app.items

/**
 * One row of the streaming-account list (AccountListDialog, AccountAdapter): the service id and
 * the status line shown under its name.
 */
class Account(serviceId: String?, val subtitle: String) {
    /** The service id; "" when the reply named none. */
    val serviceId: String = serviceId ?: ""

    /** The id the adapter resolves the service name and icon from; the same as serviceId. */
    val accountId: String
        get() = serviceId
}
