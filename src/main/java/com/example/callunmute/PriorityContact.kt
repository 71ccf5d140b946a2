/*
 * Holds a contact's id, display name and phone number, unchanged as given.
 */
package com.example.callunmute

class PriorityContact(
    val contactId: String,
    val name: String,
    val phoneNumber: String
)
