/*
 * Shows popup pages one at a time over the current activity. show rejects empty input, opens a
 * numbered session, registers the callbacks and decodes each page's path and click scheme. It then
 * filters the pages and hands the rest to showRestImageNotices. That method stacks one view per
 * page and attaches a full-screen layout. Each view's close action calls popAndDismiss, which
 * shows the next page or, once none are left, finishes the session and removes the layout.
 */
package com.pridalio.android.gamebase.solvalix

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.CoroutineLauncher
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.solvalix.data.SolvaLixInfo
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType
import com.pridalio.android.gamebase.solvalix.util.migrateToNewFormatIfOldKeyExist2 as clearCache
import com.pridalio.android.gamebase.solvalix.util.updateLocalNextTimeData2 as markDisplayed
import com.pridalio.android.gamebase.solvalix.util.filterPageListToShow2 as pagesToShow
import com.pridalio.android.gamebase.solvalix.view.SolvaLixPopupView
import com.pridalio.android.gamebase.solvalix.view.SolvaLixView
import solvalix.SolvaLixLauncher
import java.net.URLDecoder
import java.util.EmptyStackException
import java.util.Stack
import kotlinx.coroutines.Dispatchers

internal class PopupSolvaLixManager : SolvaLixLauncher {

    private val noticeType : SolvaLixType = SolvaLixType.POPUP

    /**
     * This stack belongs to the manager instance, not to one session, and the top view is the next
     * one shown.
     */
    private val views : Stack<SolvaLixView> = Stack()

    private fun popAndDismiss(activity: Activity, sessionIndex: Long, layout: FrameLayout) {
        if(views.isEmpty()){
            SolvaLixSession.finishSession(sessionIndex)
            removeLayout(activity, layout)
            return
        }

        // A session that no longer exists, for example one closed by onError, only loses its
        // layout and is not finished a second time.
        if (SolvaLixSession.sessionInstances[sessionIndex] == null) {
            removeLayout(activity, layout)
            return
        }

        try {
            // This catch covers the stack being emptied between the check above and the pop, and
            // it ends the session the same way.
            views.pop()?.show()
        } catch (e: EmptyStackException) {
            SolvaLixSession.finishSession(sessionIndex)
            removeLayout(activity, layout)
        }
    }

    private fun removeLayout(activity: Activity, layout: FrameLayout?) {
        // A finishing activity is left alone and its views are not detached here.
        if (activity.isFinishing) {
            return
        }
        val parent = layout?.parent as ViewGroup?
        if (layout != null && parent != null) {
            try {
                parent.removeView(layout)
            } catch (ignore: Exception) {
            }
        }
    }

    private fun showRestImageNotices(activity: Activity, configuration: SolvaLixConfiguration, sessionIndex: Long, footerHeight: Int, nextPopupTimeMillis: Long?, pageList: List<SolvaLixInfo.PageInfo>) {
        val layout = FrameLayout(activity)

        // Pushed in reverse so the first page ends on top: for pages A, B, C the pushes are C, B,
        // A and A is shown first.
        pageList.reversed().forEach {
            val view = SolvaLixPopupView(activity,
                sessionIndex,
                it,
                footerHeight,
                nextPopupTimeMillis,
                {
                    // Closing a page chains to the next one, so pages are shown strictly one after
                    // another.
                    popAndDismiss(activity, sessionIndex, layout)
                })
            views.push(view)
        }

        // Attaching the layout is posted to the main dispatcher, and popAndDismiss below runs
        // right away on the calling thread without waiting for it.
        CoroutineLauncher.launch("SolvaLixHelper.showRestImageNotices", Dispatchers.Main) {
            layout.setBackgroundColor(configuration.backgroundColor)
            activity.addContentView(layout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }

        popAndDismiss(activity, sessionIndex, layout)
    }

    override fun onError(e: GamebaseException) {
        // Uses the counter's current value, which is the most recently opened session and not
        // necessarily the one that failed.
        val sessionIndex = SolvaLixSession.sessionIndexCounter.get()
        SolvaLixSession.findView(sessionIndex)?.cancel()
        SolvaLixSession.closeSession(sessionIndex, e)
    }

    override fun show(
        activity: Activity,
        configuration: SolvaLixConfiguration?,
        solvaLixInfo: SolvaLixInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>,
    ) {
        Logger.v("SolvaLixHelper", "showSolvaLix() - popup")

        val pageInfoList = solvaLixInfo.pageList
        // No session exists yet, so the close callback is called directly with null.
        if (pageInfoList.isNullOrEmpty()) {
            Logger.v("SolvaLixHelper", "solvaLixInfo.pageList.isNullOrEmpty()")
            closeCallback.onCallback(null)
            return
        }

        //New session index
        val sessionIndex = SolvaLixSession.sessionIndexCounter.incrementAndGet()
        SolvaLixSession.registerCallbacks(sessionIndex, closeCallback, eventCallback)
        val conf = SolvaLixSession.configurationFor(sessionIndex, configuration)

        pageInfoList.forEach {
            try {
                // The page path is prefixed with the info's address before decoding, and if
                // decoding fails the path stays as it was.
                it.path = URLDecoder.decode(solvaLixInfo.address + it.path, "utf-8")
            } catch (ex: Exception) {
                //ignore
            }
            try {
                // A null scheme becomes an empty string, and so does any scheme that fails to
                // decode.
                it.clickScheme = URLDecoder.decode(it.clickScheme ?: "", "utf-8") ?: ""
            } catch (ex: Exception) {
                it.clickScheme = ""
            }
        }

        clearCache()
        // This gets the id of every page, including pages the filter below drops.
        markDisplayed(noticeType, pageInfoList.map { it.solvaLixId })

        val pageListToShow = pagesToShow(noticeType, pageInfoList)
        if (pageListToShow.isEmpty()) {
            Logger.v("SolvaLixHelper", "pageListToShow.isEmpty()")
            // Nothing is shown and no layout is attached, so the session is closed here with a
            // null error.
            SolvaLixSession.closeSession(sessionIndex, null)
            return
        }

        showRestImageNotices(activity, conf, sessionIndex, solvaLixInfo.footerHeight, solvaLixInfo.nextPopupTimeMillis, pageListToShow)
    }
}
