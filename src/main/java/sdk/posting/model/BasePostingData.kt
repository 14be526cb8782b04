package sdk.posting.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.feed.FeedWriteListener
import app.feed.FeedWriteParamProvider
import app.feed.PhotoRepository
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse
import com.navercorp.nng.android.sdk.api.entity.community.PhotoMetadata
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent

/**
 * A post written on a board: its text and its photos. Photos still to upload are kept by key
 * (their order, "0", "1", ...); each uploaded one leaves that map and its metadata is kept under
 * the same key, so the written feed names the photos in their order.
 */
class BasePostingData(
    val boardId: Int,
    val title: String,
    val contents: String,
    photoUris: List<Uri>
) : PostingData, FeedWriteParamProvider, PhotoRepository, FeedWriteListener {

    override var phase: PostingPhase = PostingPhase.READY
    /**
     * Insertion-ordered, so the parcel writes and reads the entries in one fixed order.
     */
    private val photos = LinkedHashMap<String, PhotoUriContent>()
    private val uploaded = LinkedHashMap<String, PhotoMetadata>()

    /** The id of the written feed, once the text step is done (0 before). */
    var feedId: Long = 0

    init {
        // Keys are list positions: three Uris give "0", "1" and "2".
        photoUris.forEachIndexed { index, uri -> photos[index.toString()] = PhotoUriContent(uri) }
    }

    /** Null when there is nothing to write (no title and no text). */
    override fun getFeedWriteParam(): FeedSimpleWriteParam? =
        if (title.isBlank() && contents.isBlank()) null
        else FeedSimpleWriteParam(boardId, title, contents, uploaded.toSortedMap(compareBy { it.toInt() }).values.toList())

    /**
     * Returns the live map, so removals by the caller change this posting's pending photos.
     */
    override fun getPhotoContents(): MutableMap<String, PhotoUriContent> = photos

    override fun addPhoto(key: String, photo: PhotoMetadata) {
        uploaded[key] = photo
    }

    override fun onFeedWritten(feedWriteResponse: FeedWriteResponse) {
        feedId = feedWriteResponse.feedId
    }

    /**
     * No file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order in createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(boardId)
        dest.writeString(title)
        dest.writeString(contents)
        dest.writeString(phase.name)
        dest.writeLong(feedId)
        dest.writeInt(photos.size)
        for ((key, content) in photos) {
            dest.writeString(key)
            dest.writeParcelable(content.photoUri, flags)
        }
        dest.writeInt(uploaded.size)
        for ((key, meta) in uploaded) {
            dest.writeString(key)
            dest.writeString(meta.url)
            dest.writeInt(meta.width)
            dest.writeInt(meta.height)
            dest.writeLong(meta.fileSize)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BasePostingData> {
            override fun createFromParcel(source: Parcel): BasePostingData {
                // Starts with no Uris; pending photos are filled in from the parcel below.
                val data = BasePostingData(source.readInt(), source.readString() ?: "", source.readString() ?: "", emptyList())
                // valueOf throws for a name that is not in PostingPhase.
                data.phase = PostingPhase.valueOf(source.readString() ?: PostingPhase.READY.name)
                data.feedId = source.readLong()
                repeat(source.readInt()) {
                    val key = source.readString() ?: ""
                    data.photos[key] = PhotoUriContent(source.readParcelable(Uri::class.java.classLoader))
                }
                repeat(source.readInt()) {
                    val key = source.readString() ?: ""
                    // The reads follow the write order: url, width, height, then fileSize.
                    data.uploaded[key] = PhotoMetadata(source.readString(), source.readInt(), source.readInt(), source.readLong())
                }
                return data
            }

            override fun newArray(size: Int): Array<BasePostingData?> = arrayOfNulls(size)
        }
    }
}
