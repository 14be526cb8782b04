/*
 * Supplies, on demand, the FeedSimpleWriteParam used to write a feed post.
 */
package app.feed;

import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam;

public interface FeedWriteParamProvider {
    FeedSimpleWriteParam getFeedWriteParam();
}
