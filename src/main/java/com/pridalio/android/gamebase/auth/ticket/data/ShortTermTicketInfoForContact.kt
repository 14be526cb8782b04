package com.pridalio.android.gamebase.auth.ticket.data

/** An issued short-term ticket with the purpose and user it was issued for, for the contact page. */
data class ShortTermTicketInfoForContact(val ticket: String, val purpose: String, val userId: String)
