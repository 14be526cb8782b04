/*
 * Shows a paged list of feeds for one board of a lounge, with pull-to-refresh, load-more at the
 * list bottom, a board picker in the header and a write button. An Int event marks a board load as
 * in progress and runs BoardsLoadAction, after a token refresh when the user is logged in.
 * selectBoard sets boardId, the board info and the title, then starts an initial loadFeeds.
 * loadFeeds keeps the paging state in nextPage and pagingFinished, blocks overlapping load-more
 * calls with feedLoading, and drops stale responses by comparing the request id it captured with
 * feedRequestId. Views are bound in onCreateView and the adapter in onViewCreated, so both must
 * run before any event or load.
 */
package app.feed.list

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.BaseFragment
import com.navercorp.navergamesdk.nidadapter.NidAdapter
import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.Feeds
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed
import com.navercorp.nng.android.sdk.api.entity.community.allBoard
import com.navercorp.nng.android.sdk.api.entity.community.allBoardInfo
import com.navercorp.nng.android.sdk.api.entity.paging.Page
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.DraveRenView
import api.ApiClientFactory
import api2.ContextApiCallback
import api2.DefaultApiCallback
import app.error.ErrorCallback as ApiErrorHandler
import app.auth.dialog.AppState
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import game.sdk.core.base.impl.jackpot.ScreenName
import app.feed.list.picker.BoardPicker.BoardPickerItem
import a.b.a.a.b.m0.y.plugin.WebViewFileUploader
import game.sdk.core.base.impl.session.SdkState
import game.sdk.core.base.impl.session.type.ServiceType
import service.ApiConfig
import dialogs.ConfirmDialog
import app.feed.ui.FeedAdapter
import community.CommunityBoardRepository
import kotlin.jvm.internal.Ref
import resource.R
import app.util2.ToastUtil
import analytics.Analytics
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class FeedListFragment (
    context: Context
) : BaseFragment(context) {
    /**
     * A value of 0 or less means the all-boards view in selectBoard; the callback and loadFeeds
     * read this field, not their own arguments.
     */
    var boardId = 0
    /**
     * Cursor for the next request: reset to Page.initial() on initial loads and replaced only by a
     * returned page that is not the last.
     */
    var nextPage = Page.initial()
    var currentBoardInfo: BoardInfo? = null
    /**
     * Set by an Int event and cleared when selectBoard finishes; while it is true, loadFeeds
     * errors neither show the error layout nor stop the refresh spinner.
     */
    var onBoardLoading = AtomicBoolean(false)
    var boards: Boards? = null
    var sendSceneEnter = false
    /**
     * Set when a response has no page or its page is last; while true, reaching the bottom loads
     * nothing.
     */
    var pagingFinished = false
    /**
     * Blocks a second load-more while one is in flight; initial loads ignore it and reset it.
     */
    private var feedLoading = false
    /**
     * Incremented per request; callbacks whose captured id is older are ignored, so a refresh
     * supersedes any page still in flight.
     */
    private var feedRequestId = 0

    lateinit var root: View
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var headerView: DraveRenView
    lateinit var recyclerView: RecyclerView
    lateinit var writeButton: View
    lateinit var titleButton: View
    lateinit var titleView: TextView
    lateinit var errorContainer: CommonApiErrorLayout
    lateinit var adapter: FeedAdapter
    var openPage = false
    lateinit var webViewFileUploader: WebViewFileUploader

    override fun getTagName() = "FeedListFragment"

    override fun onCreate(bundle: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater): View {
        root = inflater.inflate(R.layout.frag_feed_list, this, true)
        swipeRefreshLayout = root.requireViewById(R.id.nng_swipe_refresh_layout)
        headerView = root.requireViewById(R.id.nng_list_header)
        recyclerView = root.requireViewById(R.id.nng_recycler_view)
        // The header's own scroll listener is attached to the list, so the header receives the
        // list's scroll events.
        headerView.onScrollListener.also { recyclerView.addOnScrollListener(it) }
        writeButton = root.requireViewById(R.id.write_btn)
        writeButton.setOnClickListener { onWriteClick(it) }
        root.requireViewById<View>(R.id.header_title_button).setOnClickListener { onTitleClick(it) }
        titleView = root.requireViewById(R.id.header_title)
        errorContainer = root.requireViewById(R.id.error_layout)
        val start = swipeRefreshLayout.progressViewStartOffset
        val end = swipeRefreshLayout.progressViewEndOffset
        // 15dp in pixels
        val top = (root.context.resources.displayMetrics.density * 15f + 0.5f).toInt()
        // Only the start offset moves down by the computed pixels; for example, density 2.0 gives
        // 30.5, which truncates to 30, and density 1.5 gives 23.
        swipeRefreshLayout.setProgressViewOffset(false, start + top, end)
        root.layoutParams = createLayoutParams().apply {
            this.gravity = Gravity.CENTER
        }
        return root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        adapter = FeedAdapter()
        // loadFeeds also returns early while feedLoading is set, so repeated bottom events during
        // a request start nothing.
        adapter.bottomListener = object : FeedAdapter.LoadMoreListener {
            override fun onBottomReached() {
                if (!pagingFinished) {
                    loadFeeds(boardId, false)
                }
            }
        }
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Built with whatever activity is current at view creation.
        webViewFileUploader = WebViewFileUploader(AppState.currentActivity)
    }

    override fun onEvent(event: Any?) {
        if (event is Int) {
            val repositoryRef = Ref.ObjectRef<CommunityBoardRepository>().apply { element = CommunityBoardRepository() }
            // Set before loading starts so that feed errors raised during the board switch stay
            // hidden.
            onBoardLoading.set(true)
            writeButton.visibility = View.VISIBLE
            val loader = BoardsLoadAction(repositoryRef, this, event, true)
            // When logged in, the loader is wrapped in an ActionHandler and passed to refreshToken
            // instead of being invoked directly.
            if (NidAdapter.isLoggedIn(context)) {
                NidAdapter.refreshToken(ActionHandler { loader.invoke() })
            } else {
                loader.invoke()
            }
        }
        // The base class still receives every event, whether Int or not.
        super.onEvent(event)
    }

    override fun onResume() {
        Analytics.log(ScreenName.ARTICLE_LIST)
    }

    override fun onPause() {
        sendSceneEnter = false
    }

    private fun onRefresh() {
        loadFeeds(boardId, true)
    }

    private fun onTitleClick(v: View) {
        val title = titleView.text.toString()
        Analytics.log(AnalyticsEvent.ARTICLE_LIST_SELECT_BOARD)
        // The current title is passed as the selected entry, so the picker can mark it.
        showBoardPicker(title)
    }

    private fun onWriteClick(v: View) {
        Analytics.log(AnalyticsEvent.ARTICLE_LIST_WRITE,
            hashMapOf(
                "lounge_id" to SdkState.store.getServiceInfo(ServiceType.NNG).loungeId,
                "board_id" to boardId
            )
        )
        // Nothing happens without a current activity or a login. A restricted user gets a dialog
        // with the release date; on a join-only board a user whose joinStatus is not "JOIN" gets
        // the join dialog; everyone else gets showDialog for the current boardId.
        AppState.RestrictionChecker.requireLogin(context) { loggedIn ->
            val activity = AppState.currentActivity
            if (activity != null && loggedIn) {
                val user = AppState.currentUser
                if (user != null && user.restricted) {
                    ConfirmDialog.show(activity,
                        "\ud604\uc7ac \ud65c\ub3d9\uc81c\ud55c \uc0c1\ud0dc\uc785\ub2c8\ub2e4.\n\ud65c\ub3d9\uc81c\ud55c \uae30\uac04\ub3d9\uc548 \ud574\ub2f9\ub77c\uc6b4\uc9c0\uc5d0\uc11c \uae00\uc4f0\uae30\uc640 \ub313\uae00\uc4f0\uae30, \ucc44\ud305 \ub4f1\uc758 \ud65c\ub3d9\uc744 \ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                        AppState.currentUser?.restrictStatus?.formatReleaseDate(), null)
                } else if (currentBoardInfo?.joinRequiredToWrite == true) {
                    // Only lounge members may write on this board
                    if (AppState.currentUser?.joinStatus != "JOIN") {
                        AppState.RestrictionChecker.showJoinDialog("\ub77c\uc6b4\uc9c0\uc5d0 \uac00\uc785\ud574\uc57c \uae00\uc744 \uc4f8 \uc218 \uc788\ub294 \uac8c\uc2dc\ud310\uc785\ub2c8\ub2e4. \uac00\uc785\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?",
                            LoungeSelectHandler(this, activity), EmptyAction)
                    } else {
                        AppState.RestrictionChecker.showDialog(activity, boardId)
                    }
                } else {
                    AppState.RestrictionChecker.showDialog(activity, boardId)
                }
            }
        }
    }

    /**
     * With initial true, the cursor, pagingFinished and feedLoading are reset, so a refresh
     * proceeds even during a load-more. For example, if a load-more holds id 3 and a refresh takes
     * id 4, the reply for id 3 is ignored and feedLoading stays true until id 4 returns.
     */
    fun loadFeeds(boardId: Int, initial: Boolean) {
        if (!initial && feedLoading) return
        val requestId = ++feedRequestId
        if (initial) {
            nextPage = Page.initial()
            pagingFinished = false
            feedLoading = false
        }
        val current = SdkState.accessor
        val page = nextPage
        val client = ApiClientFactory.instance.createService(ApiConfig.KEY)
        val nng = current.store.getServiceInfo(ServiceType.NNG)
        val app = AppState.currentActivity
        // With no current activity the call is null, nothing is enqueued and feedLoading stays as
        // it was.
        val call = when {
            app == null -> null
            // Logged-in users go to the authorized endpoint; both calls pass the same "NEW"
            // argument and the current cursor.
            NidAdapter.isLoggedIn(app) ->
                client.getFeedsAuth(nng.loungeId, boardId, "NEW", page.cursor)
            else ->
                client.getFeeds(nng.loungeId, boardId, "NEW", page.cursor)
        }
        call?.apply {
            val app = AppState.currentActivity
            // Set before enqueueing so that bottom events during the request return early.
            feedLoading = true
            enqueueWithProcessor(object : ContextApiCallback<Feeds>(app) { override fun onComplete(response: Feeds) {
                // A newer request has started since this one, so its result is discarded.
                if (requestId != feedRequestId) return
                feedLoading = false
                swipeRefreshLayout.isRefreshing = false
                // addFeeds returns Unit, so the check is false only when content exists; otherwise
                // an empty list is added, which still clears old items on an initial load.
                if (!(response.pageable?.content?.let { addFeeds(it, initial) } != null)) {
                    addFeeds(ArrayList(), initial)
                }
                // On the last page nextPage keeps the previous cursor, but pagingFinished stops
                // any further load-more.
                val feeds = response.pageable?.page
                if (feeds != null) {
                    if (feeds.isLast) {
                        pagingFinished = true
                    } else {
                        nextPage = feeds
                    }
                } else {
                    pagingFinished = true
                }
            } }, object : ApiErrorHandler() {
                // The base handler runs first, even for stale requests; only a current request
                // clears feedLoading and, outside a board load, replaces the list with the error
                // layout.
                override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
                    super.onError(httpCode, errorCode, errorMessage)
                    if (requestId != feedRequestId) return
                    feedLoading = false
                    if (!onBoardLoading.get()) {
                        showError(true, errorMessage)
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            })
        }
    }

    /**
     * A refresh clears the list before appending; every call redraws the whole adapter.
     */
    fun addFeeds(list: List<SimpleFeed>, refresh: Boolean) {
        if (refresh) {
            adapter.feeds.clear()
        }
        adapter.feeds.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns without calling onResponse when there is no current activity. On success the boards
     * are stored before onResponse runs; errors go to ErrorCallback with the same onResponse.
     */
    fun loadBoards(onResponse: () -> Unit) {
        val current = SdkState.accessor
        val nng = AppState.currentActivity ?: return
        ApiClientFactory.instance.createService(ApiConfig.KEY).run {
            when {
                NidAdapter.isLoggedIn(nng) -> getBoardsAuthorized(current.store.getServiceInfo(
                    ServiceType.NNG
                ).loungeId)
                else -> getBoards(current.store.getServiceInfo(ServiceType.NNG).loungeId)
            }
        }.enqueueWithProcessor(object : DefaultApiCallback<Boards>() {
            override fun onComplete(response: Boards) {
                boards = response
                onResponse()
            }
        }, ErrorCallback(onResponse))
    }

    /**
     * Retrying hides the error layout and restarts from the first page.
     */
    private fun onErrorRetry(v: View) {
        errorContainer.visibility = View.GONE
        loadFeeds(boardId, true)
    }

    /**
     * With clean false, the layout is hidden and the list kept; with a null message, only
     * visibility changes, as in selectBoard's (false, null) call.
     */
    fun showError(clean: Boolean, message: String?) {
        if (clean) {
            adapter.feeds.clear()
            adapter.notifyDataSetChanged()
        }
        errorContainer.visibility = if (clean) View.VISIBLE else View.GONE
        if (message != null) {
            errorContainer.showError(message, View.OnClickListener { onErrorRetry(it) })
        }
    }

    fun selectBoard(boardId: Int, initialBoard: Boolean) {
        Analytics.log(AnalyticsEvent.BOARD_LIST_SELECT,
            hashMapOf(
                "lounge_id" to SdkState.store.getServiceInfo(ServiceType.NNG).loungeId,
                "board_id" to boardId
            )
        )

        // Runs once the board is resolved: it hides any error, stores the board info and title,
        // ends the board-loading state and reloads from the first page using this.boardId.
        val callback: (String, BoardInfo, Boolean) -> Unit = { title, boardInfo, initialBoard ->
            showError(false, null)
            currentBoardInfo = boardInfo
            titleView.text = title
            onBoardLoading.set(false)
            loadFeeds(this.boardId, true)
        }
        // Assigned before any callback runs, so the feed load inside the callback uses the new id.
        this.boardId = boardId
        if (boardId <= 0) {
            callback(allBoard().name, allBoardInfo(), true)
            return
        }
        // The pinned list only sets a flag; a board found there but absent from boardList still
        // falls through to the reset below.
        val inPinnedBoards = AtomicReference<Boolean?>(false)
        boards?.pinnedBoards?.forEach { value ->
            value.boardInfo?.let {
                if (it.boardId == boardId) {
                    inPinnedBoards.set(true)
                }
            }
        }
        // The first matching board in boardList decides the outcome; a board that requires login
        // goes through requireLogin with LoungeBoardsCallback instead of the callback.
        boards?.boardList?.forEach { value ->
            value.boardInfo?.let {
                if (it.boardId == boardId) {
                    if (it.loginRequired == true) {
                        val activity = AppState.currentActivity
                        activity?.apply {
                            AppState.RestrictionChecker.requireLogin(this,
                                LoungeBoardsCallback(callback, value, inPinnedBoards, initialBoard, this@FeedListFragment))
                        }
                    } else {
                        callback(it.name, it, inPinnedBoards.get() == true)
                    }
                    return
                }
            }
        }
        // The id was not found: the view resets to all boards, shows a toast and loads that
        // board's feeds.
        this.boardId = 0
        titleView.text = allBoard().name
        currentBoardInfo = allBoardInfo()
        onBoardLoading.set(false)
        ToastUtil.showToast("\uc798\ubabb\ub41c \uac8c\uc2dc\ud310 \uc544\uc774\ub514 \uac12\uc785\ub2c8\ub2e4.")
        loadFeeds(this.boardId, true)
    }

    /**
     * Does nothing until boards with a boardList are loaded. The list opens with a fixed
     * all-boards label; BOARD_GROUP entries become headers and boards without boardInfo are
     * skipped.
     */
    fun showBoardPicker(selected: String) {
        boards?.boardList?.let {
            val pickerItems = ArrayList<BoardPickerItem>()
            pickerItems.add(BoardPickerItem(BoardPickerItem.ItemStyle.SELECTABLE, "\uc804\uccb4 \uac8c\uc2dc\ud310"))
            for (value: Board in it) {
                if (value.type == "BOARD_GROUP") {
                    pickerItems.add(BoardPickerItem(BoardPickerItem.ItemStyle.HEADER, value.name))
                    continue
                }
                value.boardInfo?.let {
                    pickerItems.add(BoardPickerItem(BoardPickerItem.ItemStyle.SELECTABLE, it.name))
                }
            }
            val activity = AppState.currentActivity
            if (activity != null) {
                // A click hands the picker items and the board list to onBoardSelected; cancelling
                // does nothing.
                ConfirmDialog.showList(activity, "게시판 선택", pickerItems, selected, View.OnClickListener { view ->
                    onBoardSelected(pickerItems, it, view)
                }, DialogInterface.OnCancelListener { })
            }
        }
    }

    /**
     * Items are matched by their shown text. The all-boards label selects id 0; otherwise
     * selectBoard runs once for each matching picker item and board with that name, and the last
     * call sets boardId.
     */
    private fun onBoardSelected(pickerItems: List<BoardPickerItem>, boards: List<Board>, view: View) {
        if (view is TextView) {
            if (view.text.toString() == "\uc804\uccb4 \uac8c\uc2dc\ud310") {
                this.selectBoard(0, false)
                return
            }
            for (item in pickerItems) {
                if (item.text == view.text) {
                    val name = view.text.toString()
                    for (board in boards) {
                        if (board.boardInfo?.name == name) {
                            this.selectBoard(board.boardInfo!!.boardId, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows nothing when there is no current activity; callback runs from the dialog's listener.
     */
    fun showJoinedMessage(loungeName: String, callback: () -> Unit) {
        val text = "${loungeName} 라운지에 가입했습니다"
        AppState.currentActivity?.let {
            ConfirmDialog.show(it, text, null) { _, _
                -> callback() }
        }
    }
}
