/*
 * Stores photo metadata under string keys and returns the collected photo contents as a map keyed
 * by string.
 */
package app.feed;

import com.navercorp.nng.android.sdk.api.entity.community.PhotoMetadata;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent;

import java.util.Map;

public interface PhotoRepository {
    void addPhoto(String key, PhotoMetadata photo);

    Map<String, PhotoUriContent> getPhotoContents();
}
