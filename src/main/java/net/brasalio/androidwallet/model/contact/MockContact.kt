/*
 * Gives IContact a data-class implementation whose mutable properties all have defaults, so
 * MockContact() builds an empty contact.
 */
package net.brasalio.androidwallet.model.contact

import net.brasalio.androidwallet.model.contact.abstraction.IContact

data class MockContact(
    override var id: Int = 0,
    override var name: String = "",
    override var address: String = "",
    override var chainAddress: Int = 0,
    override var profilePath: String = "",
    override var lastSent: Long? = 0L,
    override var contactCreate: Long? = 0L,
) : IContact
