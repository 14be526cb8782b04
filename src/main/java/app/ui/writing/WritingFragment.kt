package app.ui.writing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.dialog.AppState
import app.feed.write.BoardListLoader
import app.ui.BaseFragment
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import res.R
import sdk.posting.model.BasePostingData

/**
 * The post writer page: the board it goes on, a title, a body and an attached image (e.g. a
 * screenshot). The page knows whether anything was entered, so leaving it can ask first; posting
 * hands the post to NNGStepwiseTaskService and closes the lounge. The page's extra is the board id.
 */
class WritingFragment(private val activity: Activity) : BaseFragment(activity) {

    private var title: String = ""
    private var body: String = ""
    private var imageUri: Uri? = null
    private var titleView: EditText? = null
    private var bodyView: EditText? = null
    private var boardView: TextView? = null

    /** The index of the board entry in the adapter's contents. */
    val TYPE_BOARD = 0
    var adapter: WritingAdapter? = WritingAdapter()

    /** The boards the user may write on, as last loaded. */
    var writeableBoards: List<Any>? = null

    /** The board the post goes on. */
    class BoardContent {
        var selectedBoardName: String = ""
        /**
         * 0 until a board is selected.
         */
        var selectedBoardNo: Int = 0
    }

    /** The page's entries by type; notifyDataSetChanged redraws them. */
    inner class WritingAdapter {
        val contents: MutableList<Any> = mutableListOf(BoardContent())

        fun notifyDataSetChanged() {
            val board = contents[TYPE_BOARD] as BoardContent
            // An empty name shows the board hint instead.
            boardView?.text = board.selectedBoardName.ifEmpty { context.getString(R.string.nng_writing_board_hint) }
        }
    }

    override fun getParentActivity(): Activity = activity

    fun setTitle(title: String) {
        this.title = title
        titleView?.setText(title)
    }

    fun setBody(body: String) {
        this.body = body
        bodyView?.setText(body)
    }

    fun setImageUri(uri: Uri?) {
        imageUri = uri
    }

    fun hasUnsavedContent(): Boolean {
        // The views are null before onCreateView, so the values from setTitle and setBody count
        // until then.
        val t = titleView?.text?.toString() ?: title
        val b = bodyView?.text?.toString() ?: body
        // Whitespace-only text is not content; an attached image alone is.
        return t.isNotBlank() || b.isNotBlank() || imageUri != null
    }

    override fun getTagName(): String = "WritingFragment"

    override fun onCreate(savedInstanceState: Bundle?) {}

    /**
     * The extra is the id of the board to write on: the writeable boards are loaded, and the board is
     * selected once it is writeable for the user (a board that needs membership asks to join first).
     */
    override fun onEvent(event: Any?) {
        // An extra that is not an Int is ignored and no boards are loaded.
        val boardNo = event as? Int ?: return
        BoardListLoader(this, boardNo).invoke()
    }

    /** Hands the post (with the attached image) to the posting service and closes the lounge. */
    fun post() {
        val board = adapter?.contents?.get(TYPE_BOARD) as BoardContent
        val data = BasePostingData(
            board.selectedBoardNo,
            titleView?.text?.toString() ?: title,
            bodyView?.text?.toString() ?: body,
            listOfNotNull(imageUri)
        )
        activity.startService(
            Intent(activity, NNGStepwiseTaskService::class.java)
                .putExtra(NNGStepwiseTaskService.EXTRA_POSTING_DATA, data)
        )
        // The lounge closes right after the service is started; the post goes on in the service
        // after the page is gone.
        AppState.exitApp(true)
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        boardView = TextView(context).also { root.addView(it) }
        // Called once boardView exists, so the selected board name or the hint is drawn at once.
        adapter?.notifyDataSetChanged()
        // Text set before the view existed is restored into the new fields.
        titleView = EditText(context).also { it.setText(title); root.addView(it) }
        bodyView = EditText(context).also { it.setText(body); root.addView(it) }
        imageUri?.let { uri -> root.addView(ImageView(context).also { it.setImageURI(uri) }) }
        root.addView(Button(context).also {
            it.setText(R.string.nng_writing_post)
            it.setOnClickListener { post() }
        })
        addView(root, createLayoutParams())
        return root
    }
}
