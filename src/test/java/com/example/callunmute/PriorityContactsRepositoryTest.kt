/*
 * Exercises PriorityContactsRepository under Robolectric with the application context, covering
 * the on/off switch, contact persistence, id-based duplicates, removal and caller matching. Each
 * test mutates through the repository and reads back through getContacts or isCallerPriority, and
 * relies on starting with empty preferences.
 */
package com.example.callunmute

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriorityContactsRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repo = PriorityContactsRepository

    /**
     * Flattens each contact to [id, name, phone] so whole lists compare in one assertEquals.
     */
    private fun stored() = repo.getContacts(context).map { listOf(it.contactId, it.name, it.phoneNumber) }

    private fun addTwo() {
        repo.addContact(context, PriorityContact("1", "Ann", "+44 7700 900123"))
        repo.addContact(context, PriorityContact("2", "Bob", "+1 555 0100"))
    }

    @Test
    fun switchIsOnUntilSetAndReadsBack() {
        assertEquals("com.example.callunmute", context.packageName)
        // An unset switch reads as enabled.
        assertTrue(repo.isEnabled(context))
        repo.setEnabled(context, false)
        assertFalse(repo.isEnabled(context))
        repo.setEnabled(context, true)
        assertTrue(repo.isEnabled(context))
    }

    @Test
    fun contactsAreListedInOrderAddedAndStoredAsJson() {
        assertEquals(emptyList<List<String>>(), stored())
        addTwo()
        assertEquals(listOf(listOf("1", "Ann", "+44 7700 900123"), listOf("2", "Bob", "+1 555 0100")), stored())
        val json = context.getSharedPreferences("priority_contacts", Context.MODE_PRIVATE).getString("contacts", null)
        // Order of insertion and the phone text are kept exactly, under the JSON field names id,
        // name and phone.
        assertEquals("""[{"id":"1","name":"Ann","phone":"+44 7700 900123"},{"id":"2","name":"Bob","phone":"+1 555 0100"}]""", json)
    }

    @Test
    fun duplicatesAreJudgedByIdOnly() {
        addTwo()
        // A repeated id is dropped even with new details, while a new id reusing Ann's phone is
        // kept, so phones don't count as duplicates.
        repo.addContact(context, PriorityContact("1", "Other", "0000"))
        repo.addContact(context, PriorityContact("3", "Ann again", "+44 7700 900123"))
        assertEquals(listOf("Ann", "Bob", "Ann again"), stored().map { it[1] })
    }

    @Test
    fun removeDropsOnlyThatIdAndIgnoresUnknownIds() {
        addTwo()
        repo.removeContact(context, "9")
        assertEquals(listOf("1", "2"), stored().map { it[0] })
        repo.removeContact(context, "1")
        assertEquals(listOf(listOf("2", "Bob", "+1 555 0100")), stored())
    }

    @Test
    fun incomingNumbersMatchInTheirNormalisedForm() {
        addTwo()
        // The 0044 form, a leading 0, spaces, hyphens and brackets all still match the stored
        // numbers.
        listOf("+44 7700 900123", "0044 7700 900123", "07700-900123", "+1 (555) 0100")
            .forEach { assertTrue(it, repo.isCallerPriority(context, it)) }
        // A different country code, a changed last digit, or a number lacking its country code
        // must not match.
        listOf("+33 7700 900123", "07700 900124", "555 0100")
            .forEach { assertFalse(it, repo.isCallerPriority(context, it)) }
    }
}
