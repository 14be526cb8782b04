package service

import app.board.api.ApiCall
import app.board.api.ServerHost
import app.config.Protocol
import app.feature.ServiceDefinition
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.Feeds
import config.ServiceConfig
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The lounge's boards and their feeds (the feed list). */
interface ApiConfig {
    /**
     * The path has no auth/ prefix; getBoardsAuthorized is the signed-in form.
     */
    @GET("lounges/{loungeId}/boards")
    fun getBoards(@Path("loungeId") loungeId: String): ApiCall<Boards>

    /** The boards as the signed-in user sees them. */
    @GET("auth/lounges/{loungeId}/boards")
    fun getBoardsAuthorized(@Path("loungeId") loungeId: String): ApiCall<Boards>

    /** One page of a board's feeds (board 0: all boards), in the given order, from the cursor on. */
    @GET("lounges/{loungeId}/boards/{boardId}/feeds")
    fun getFeeds(@Path("loungeId") loungeId: String, @Path("boardId") boardId: Int,
                 @Query("order") order: String, @Query("cursor") cursor: String?): ApiCall<Feeds>

    /**
     * Same paging as getFeeds, under the auth/ prefix. In both, Retrofit leaves a null cursor out
     * of the query string.
     */
    @GET("auth/lounges/{loungeId}/boards/{boardId}/feeds")
    fun getFeedsAuth(@Path("loungeId") loungeId: String, @Path("boardId") boardId: Int,
                     @Query("order") order: String, @Query("cursor") cursor: String?): ApiCall<Feeds>

    companion object {
        @JvmField
        val KEY = object : ServiceDefinition<ApiConfig> {
            // Fully qualified because the simple name ApiConfig here means this interface. The
            // getter is read on every access, so a later protocol change applies.
            override val request: Protocol get() = app.config.ApiConfig.protocol
            override val panel: ServiceConfig get() = ServerHost.NNG_API
            override val targetType: Class<ApiConfig> get() = ApiConfig::class.java
        }
    }
}
