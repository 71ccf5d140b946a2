/*
 * Keeps an on/off flag and a list of priority contacts in private SharedPreferences, with the list
 * stored as one JSON array string. Nothing is cached, so each call reads preferences afresh, and
 * each change reads the whole list, alters it and rewrites it through saveContacts.
 * isCallerPriority normalizes the incoming number and each stored number the same way before
 * comparing them.
 */
package com.example.callunmute

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object PriorityContactsRepository {

    private const val PREFS_NAME = "priority_contacts"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_CONTACTS = "contacts"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ENABLED, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    fun getContacts(context: Context): List<PriorityContact> {
        // A missing key falls back to an empty array, so the result is an empty list.
        val json = prefs(context).getString(KEY_CONTACTS, "[]") ?: "[]"
        val array = JSONArray(json)
        val list = mutableListOf<PriorityContact>()
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            list.add(
                PriorityContact(
                    contactId = obj.getString("id"),
                    name = obj.getString("name"),
                    phoneNumber = obj.getString("phone")
                )
            )
        }
        return list
    }

    fun addContact(context: Context, contact: PriorityContact) {
        val current = getContacts(context).toMutableList()
        // Duplicates are judged by contactId alone, so an existing entry with the same id stays
        // unchanged even if its name or phone differ.
        val exists = current.any { it.contactId == contact.contactId }
        if (!exists) {
            current.add(contact)
            saveContacts(context, current)
        }
    }

    fun removeContact(context: Context, contactId: String) {
        // The list is rewritten even when no entry matched.
        val updated = getContacts(context).filterNot { it.contactId == contactId }
        saveContacts(context, updated)
    }

    fun isCallerPriority(context: Context, incomingNumber: String): Boolean {
        val normalizedIncoming = normalizeNumber(incomingNumber)
        return getContacts(context).any {
            normalizeNumber(it.phoneNumber) == normalizedIncoming
        }
    }

    /**
     * Strips all but digits and plus, then drops one leading prefix: "+44 7700 900123" and "07700
     * 900123" both become "7700900123".
     */
    private fun normalizeNumber(number: String): String {
        val cleaned = number.replace(Regex("[^0-9+]"), "")
        return when {
            cleaned.startsWith("+44") -> cleaned.removePrefix("+44")
            // The "0044" check must come before the "0" check, or "0044" numbers would lose only
            // one zero.
            cleaned.startsWith("0044") -> cleaned.removePrefix("0044")
            cleaned.startsWith("0") -> cleaned.removePrefix("0")
            else -> cleaned
        }
    }

    private fun saveContacts(context: Context, contacts: List<PriorityContact>) {
        val array = JSONArray()
        contacts.forEach { contact ->
            val obj = JSONObject().apply {
                put("id", contact.contactId)
                put("name", contact.name)
                put("phone", contact.phoneNumber)
            }
            array.put(obj)
        }
        prefs(context).edit()
            .putString(KEY_CONTACTS, array.toString())
            .apply()
    }
}
