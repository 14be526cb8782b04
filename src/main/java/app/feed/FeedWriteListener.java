/*
 * Callback that receives the FeedWriteResponse after a feed post is written.
 */
package app.feed;

import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse;

public interface FeedWriteListener {
    void onFeedWritten(FeedWriteResponse feedWriteResponse);
}
