/*
 * Base for stacked page views built on FrameLayout that follow a fragment-like lifecycle.
 * Attaching to a window runs onCreate, builds the content view, wires the keyboard listener, calls
 * onViewCreated and onAttached, then runs any deferred action. Detaching tears down in a fixed
 * order and drops the arguments and the parent. Work sent before attach, such as setExtra, is held
 * in pendingAction by runOrDefer. Saved state wraps the super state in a Bundle that is handed to
 * the next onCreate.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.log2.Logger2
import app.util2.KeyboardDetector
import java.lang.ref.WeakReference

abstract class BaseFragment : FrameLayout {
  private val logger = Logger2.factory.create("BaseStackView")
  var savedInstanceState: Bundle? = null
  var pendingAction: Any? = null
  var parentView: ViewGroup? = null
  var arguments: Bundle? = null
  var keyboardDetector: KeyboardDetector? = null

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  /**
   * Backs isAttachedToWindow, and so onMeasure and runOrDefer; it is set true before onCreate
   * runs.
   */
  var attached = false
  var viewPagerCallback: ViewPagerListener? = null
  private val superStateKey = "bundle_super"

  fun createLayoutParams(): FrameLayout.LayoutParams {
    return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
  }

  abstract fun onCreate(savedInstanceState: Bundle?)

  // The detector holds its listeners weakly, so the view keeps its own one alive here.
  private var keyboardListener: KeyboardDetector.OnKeyboardVisibilityChangeListener? = null

  open fun setupKeyboardListener(contentView: View?, savedState: Bundle?) {
    // With no anchor view, which is the default, no listener is registered.
    val anchorView = getAnchorViewUsingByKeyboardDetector() ?: return
    // The listener of an earlier attach gives way to this one.
    keyboardDetector?.listeners?.removeAll { it.get() === keyboardListener }
    // While the keyboard is open, the anchor view ends where the visible window area ends
    keyboardDetector?.listeners?.add(WeakReference<KeyboardDetector.OnKeyboardVisibilityChangeListener>(object : KeyboardDetector.OnKeyboardVisibilityChangeListener {
      override fun onKeyboardVisibilityChanged(isOpen: Boolean, wHeight: Int, sHeight: Int, nHeight: Int, aTop: Int) {
        val pos = intArrayOf(0, 0)
        anchorView.getLocationInWindow(pos)
        logger.debug("KeyboardDetector isOpen=$isOpen wHeight=$wHeight sHieght=$sHeight nHeight=$nHeight aTop=$aTop")
        anchorView.layoutParams.height = if (isOpen) {
          // For example, wHeight 1200 with the anchor's top at 300 gives a height of 900.
          wHeight - pos[1]
        } else {
          ViewGroup.LayoutParams.MATCH_PARENT
        }
        anchorView.requestLayout()
      }
    }.also { keyboardListener = it }))
  }

  open fun getAnchorViewUsingByKeyboardDetector(): View? = null

  abstract fun onCreateView(inflater: LayoutInflater): View?

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true
    onCreate(savedInstanceState)
    val inflater = LayoutInflater.from(context)
    // Keyboard setup, onViewCreated and onAttached run only when a view is returned; the pending
    // action below runs either way.
    onCreateView(inflater)?.also {
      setupKeyboardListener(it, savedInstanceState)
      onViewCreated(it, savedInstanceState)
      onAttached()
    }
    pendingAction?.also {
      runPendingAction(it)
      pendingAction = null
    }
  }

  override fun dispatchWindowFocusChanged(hasFocus: Boolean) {
    super.dispatchWindowFocusChanged(hasFocus)
  }

  open fun onAttached() {}

  open fun onDetached() {}

  open fun getTagName(): String {
    return "Stack_${hashCode()}"
  }
  /**
   * Follows focusedChild down from this view and returns the first view that holds focus itself;
   * returns null if the chain ends without one.
   */
  fun getDeepestFocusedChild(): View? {
    var focused: View? = this
    while (focused != null) {
      if (focused.isFocused) return focused
      focused = if (focused is ViewGroup) {
        focused.focusedChild
      } else null
    }
    return null
  }

  fun bindViewPagerCallback(viewPagerCallback: ViewPagerListener) {
    this.viewPagerCallback = viewPagerCallback
  }

  /**
   * Reports the flag set in onAttachedToWindow and cleared in onDetachedFromWindow, not the view
   * system's own state.
   */
  override fun isAttachedToWindow(): Boolean {
    return attached
  }

  open fun runPendingAction(action: Any?) {
    // Only PendingAction values run; anything else is ignored.
    when (action) {
      is PendingAction -> action.onRestore()
      else -> {}
    }
  }

  fun runOrDefer(action: Any?) {
    // Only one action is held, so a second call before attach replaces the first.
    if (attached) runPendingAction(action) else pendingAction = action
  }

  open fun shouldBlockBack(): Boolean {
    return false
  }

  open fun onWillDetach() {}

  open fun onStackHidden() {}

  open fun onStackShown() {}

  override fun onDetachedFromWindow() {
    // Cleared first so onMeasure and runOrDefer stop treating the view as live during the teardown
    // callbacks.
    attached = false
    onDetached()
    onWillDetach()
    onDestroy()
    parentView = null
    arguments = null
    super.onDetachedFromWindow()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // While detached, the previously measured size is kept instead of measuring again.
    if (isAttachedToWindow) super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    else setMeasuredDimension(measuredWidthAndState, measuredHeightAndState)
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    when (state) {
      is Bundle -> {
        this@BaseFragment.savedInstanceState = state
        // A bundle without the wrapped key is passed to super unchanged.
        val superState = state.getParcelable<Parcelable?>(superStateKey)
        if (null != superState) {
          super.onRestoreInstanceState(superState)
        } else {
          super.onRestoreInstanceState(state)
        }
      }
      else -> super.onRestoreInstanceState(state)
    }
  }

  override fun onSaveInstanceState(): Parcelable {
    // Also kept in savedInstanceState, so a later attach passes it to onCreate and onViewCreated.
    savedInstanceState = Bundle()
    val superState = super.onSaveInstanceState()
    savedInstanceState!!.putParcelable(superStateKey, superState)
    return savedInstanceState!!
  }

  fun showStack() {
    visibility = VISIBLE
    onStackShown()
    viewPagerCallback?.onStackVisibilityChanged(true)
  }

  /** Page lifecycle, driven by the stack: resume when shown on top, pause when covered. */
  open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
  open fun onResume() {}
  open fun onResumeSync() {}
  open fun onResume2() {}
  open fun onPause() {}
  open fun onPause2() {}
  open fun onStop() {}
  open fun onDestroy() {}

  fun resume() {
    onResumeSync()
    onResume()
    onResume2()
  }

  fun pause() {
    onPause()
    onPause2()
  }

  fun stop() {
    onStop()
  }

  /** Shown again on top of the stack. */
  fun show() {
    showStack()
    resume()
  }

  var visibilityListener: VisibilityListener? = null

  interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
  }

  /** The page's extra (e.g. a board id or a URL), delivered once the page has its views. */
  fun setExtra(extra: Any?) {
    runOrDefer(object : PendingAction {
      override fun onRestore() {
        onEvent(extra)
        loadPageContent(extra)
      }
    })
  }

  open fun onEvent(event: Any?) {}
  open fun loadPageContent(param: Any?) {}

  /** Banner pages override these. */
  open fun renderBanners(res: Any?) {}
  open fun canSwipePager(): Boolean = false
  open fun resetSceneEnter() {}

  var host: ActivityViewListener? = null
  var pageTag: Any? = null

  fun attachHost(host: ActivityViewListener?) {
    this.host = host
  }

  fun setArgs(tag: Any) {
    pageTag = tag
  }

  fun bindSpec(args: Bundle) {
    arguments = args
  }

  /**
   * Null when the context is not an Activity itself, for example a wrapping context.
   */
  open fun getParentActivity(): Activity? = context as? Activity

  interface ViewPagerListener {
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int) {}
    fun onPagesChanged(start: Int, count: Int)
    fun onPageScrolledFraction(position: Int, arg1: Float, arg2: Int)
    fun onStackVisibilityChanged(visible: Boolean) {}
    fun setIndicator(visible: Boolean) {}
  }

  interface PendingAction {
    fun onRestore()
  }
}
