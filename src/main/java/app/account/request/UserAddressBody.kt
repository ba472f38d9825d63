package app.account.request

/**
 * The body of an address post.
 */
typealias UserAddressBody = PostUserAddressRequest
