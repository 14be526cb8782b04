/*
 * Shows one community feed row and opens that feed when the row is tapped. The init block looks up
 * each child view once and puts a click listener on the root. bind then fills the views from a
 * SimpleFeed and stores the feed id in the root view's tag. On a tap, openFeed reads that tag
 * back, starts the post actions against the current activity when there is one, and records an
 * analytics event. A row with no feed content keeps a null tag, so openFeed returns before doing
 * anything.
 */
package app.feed.ui

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.Analytics
import app.auth.dialog.AppState
import app.auth.dialog.CreatePostAction
import app.auth.dialog.ShowShareAction
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed
import community.CommunityBoardRepository
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import game.sdk.core.base.impl.session.SdkState
import image.ImageLoader
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import res.ErrorViewIds
import game.sdk.core.base.impl.session.type.ServiceType

class FeedItemViewHolder(context: Context, itemView : ViewGroup) : BaseFeedViewHolder(itemView){
    /**
     * This is the same object as itemView. It carries the click listener and, after bind, the feed
     * id tag.
     */
    lateinit var rootView : ViewGroup
    lateinit var titleView: TextView
    lateinit var nickView : TextView
    lateinit var createdAtView : TextView
    lateinit var buffCountView : TextView
    lateinit var commentCountView : TextView
    lateinit var thumbImage : ImageView
    lateinit var thumbOutline : View
    lateinit var attachCount : TextView
    lateinit var attachVideo : View
    lateinit var bottomLine : View

    companion object {

        /**
         * The clicked view's tag holds the feed id (an Int) set during bind; it goes on as a Long.
         */
        private fun openFeed(holder: FeedItemViewHolder, view: View) {
            // A null or non-Int tag ends the call here, so neither the actions nor the analytics
            // event run.
            val feedId = (view.tag as? Int)?.toLong() ?: return
            val activity = AppState.currentActivity
            if (activity != null) {
                AppState.currentActivity = activity
                // both actions share one repository reference
                val repository = Ref.ObjectRef<CommunityBoardRepository>()
                repository.element = CommunityBoardRepository()
                // Only CreatePostAction is invoked here; the ShowShareAction is passed to it as an
                // argument and is not run directly.
                val creator = ShowShareAction(repository, activity, feedId, false)
                CreatePostAction(repository, feedId, activity, creator).invoke()
            }

            // The event is recorded whether or not a current activity was found. It carries the
            // NNG lounge id and the opened feed id.
            val param = hashMapOf<String, Any>(
                "lounge_id" to SdkState.store.getServiceInfo(ServiceType.NNG).loungeId,
                "feed_id" to feedId
            )
            Analytics.instance.recordEvent(AnalyticsEvent.ARTICLE_LIST_DETAIL, param)
        }

    }


    init {
        setContext(context)
        this.rootView = itemView
        titleView = itemView.requireViewById(ErrorViewIds.nng_title_text)
        nickView = itemView.requireViewById(ErrorViewIds.nng_nick_name)
        createdAtView  = itemView.requireViewById(ErrorViewIds.nng_create_at)
        buffCountView  = itemView.requireViewById(ErrorViewIds.nng_buff_count)
        commentCountView  = itemView.requireViewById(ErrorViewIds.nng_comment_count)
        thumbImage  = itemView.requireViewById(ErrorViewIds.nng_image_thumb)
        thumbOutline  = itemView.requireViewById(ErrorViewIds.nng_thumb_outline)
        attachCount = itemView.requireViewById(ErrorViewIds.nng_attach_count)
        attachVideo = itemView.requireViewById(ErrorViewIds.nng_attach_video)
        bottomLine = itemView.requireViewById(ErrorViewIds.nng_item_line_bottom)

        // The listener receives the root view itself, so openFeed reads whatever tag the latest
        // bind left on it.
        rootView.setOnClickListener {view ->
            openFeed(this, view)
        }
    }

    fun setContext(context : Context) {

    }

    override fun bind(feed: SimpleFeed?, isLast: Boolean) {
        // A null feed leaves every view as the previous binding left it.
        if (feed == null) return
        val user = feed.user
        nickView.text  = Html.fromHtml(user?.nickname)
        val content = feed.feed
        buffCountView.text = "${content?.buff}"
        commentCountView.text = "${content?.commentCount}"
        // The divider under the row is hidden only when the adapter passes isLast for this
        // position.
        bottomLine.visibility = if (isLast) View.GONE else View.VISIBLE
        // The tag is cleared first so that a recycled holder whose new feed has no content cannot
        // open the feed it showed before.
        rootView.tag = null
        content?.apply {
            rootView.tag = feedId
            titleView.text = Html.fromHtml(title)
            // Timestamps arrive as compact digit strings and are parsed with the device's default
            // locale.
            val displayTextFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val createdDate = this.createdDate
            // A missing or unparsable date gives null, which leaves createdAt empty and the date
            // view blank.
            val datetime = if (createdDate == null) null else try { displayTextFormat.parse(createdDate) } catch (e: Exception) { null }
            val createdAt = StringBuffer()
            if (null != datetime) {
                try {
                    val now = Calendar.getInstance()
                    val currentTime = now.timeInMillis
                    // This is the age in whole seconds; a date in the future gives a negative
                    // value.
                    val diffTime = (currentTime - datetime!!.time) / 1000
                    // The ranges are tested in order, so each branch only sees values above the
                    // previous upper bound. Up to 60 seconds shows the just-now text. For example,
                    // 5400 seconds (90 minutes) fails the minute test, falls into the hour branch
                    // and shows 1 hour.
                    if (diffTime in 0..60) {
                        createdAt.append("방금")
                    } else if (diffTime in 0..3600) {
                        // Integer division truncates, so 119 seconds still reads as 1 minute.
                        val minute = (diffTime / 60).toInt()
                        createdAt.append(minute).append("분").append(" 전")
                    } else if (diffTime in 0..86400) {
                        val hours = (diffTime / 3600).toInt()
                        createdAt.append(hours).append("시간").append(" 전")
                    } else {
                        val generateDate: SimpleDateFormat
                        // Ages up to 365 days show month and day only. Older dates, and negative
                        // ages from future timestamps, show the full year.
                        generateDate = if (diffTime in 0..31536000) {
                            SimpleDateFormat("MM.dd")
                        } else {
                            SimpleDateFormat("yyyy.MM.dd")
                        }
                        createdAt.append(generateDate.format(datetime))
                    }
                } catch (e: Exception) {
                    // 날짜 포맷변경 에러 체크
                }

            }
            // The date view is always overwritten, even with an empty string, so a recycled row
            // never keeps another feed's date.
            createdAtView.text = createdAt.toString()
            representContent?.apply {
                // A null or empty URL hides both the thumbnail and its outline. Otherwise both are
                // shown and the image is loaded into the thumbnail.
                if (imageUrl.isNullOrEmpty()) {// imgurl검사
                    thumbImage.visibility = View.GONE
                    thumbOutline.visibility = View.GONE
                } else {
                    thumbImage.visibility = View.VISIBLE
                    thumbOutline.visibility = View.VISIBLE
                    ImageLoader.load(AppState.currentActivity, feed.feed?.representContent?.imageUrl, thumbImage, false)
                }

                // Ordinal 1 of the type shows the video marker, and every other value hides it.
                when (type?.ordinal) {
                    1 -> {
                        attachVideo.visibility = View.VISIBLE
                    }
                    else -> {
                        attachVideo.visibility = View.GONE
                    }
                }

                // A single attachment shows no badge; the number appears only from 2 upward.
                if (count > 1) {
                    attachCount.text = "${count}"
                    attachCount.visibility = View.VISIBLE
                }else{
                    attachCount.visibility = View.GONE
                }

            }?:run {
                thumbImage.visibility = View.GONE
                attachCount.visibility = View.GONE
                attachVideo.visibility = View.GONE
                thumbOutline.visibility = View.GONE
            }
        }

    }
}
