package com.navercorp.nng.android.sdk.api.entity.community

/** Body of UserApi.updateGameId. */
data class GameIdParam(val gameId: String)
