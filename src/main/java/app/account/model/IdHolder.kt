/*
 * Base type that stores a mutable integer id given at construction.
 */
package app.account.model

abstract class IdHolder {
    var id: Int = 0

    constructor(id: Int) {
        this.id = id
    }
}
