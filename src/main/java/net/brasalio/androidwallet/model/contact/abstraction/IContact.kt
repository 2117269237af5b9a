/*
 * A mutable contact record; lastSent and contactCreate may be null, the rest may not.
 */
package net.brasalio.androidwallet.model.contact.abstraction

interface IContact {
    var id: Int
    var name: String
    var address: String
    var chainAddress: Int
    var profilePath: String
    var lastSent: Long?
    var contactCreate: Long?
}
