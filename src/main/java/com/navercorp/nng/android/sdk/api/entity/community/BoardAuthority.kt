/*
 * Reading rights of a board or feed as an enum, wrapped so the type from the server may be
 * missing.
 */
package com.navercorp.nng.android.sdk.api.entity.community

/** Who may read a board or feed: ALL needs no sign-in. */
enum class BoardAuthorityType { ALL, MEMBER, JOIN }

data class BoardAuthority(val type: BoardAuthorityType?)
