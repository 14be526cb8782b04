/*
 * Detects the soft keyboard from the layout of a PopupWindow's content view. On each global layout
 * pass it measures how far the visible window frame stops above the real screen bottom and treats
 * more than 300 px as an open keyboard. It stores that height per orientation in SettingsStore.
 * When the state changes, it notifies the required listener and every weakly held listener that is
 * still alive. DisplayInfo.instance must be set before any layout pass.
 */
package app.util2

import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import app.log2.Logger2
import storage.SettingsStore
import java.lang.ref.WeakReference

class KeyboardDetector : PopupWindow() {
    
    /**
     * Must be assigned before the first visibility change, or the lateinit access throws.
     */
    lateinit var onKeyBoardVisibilityChangeListener: OnKeyboardVisibilityChangeListener
    
    private val logger = Logger2.LoggerFactory.getLogger("KeyboardDetector")
    private var keyboardOpen: Boolean = false
    /**
     * Entries are weak, so listeners can be garbage collected; cleared references are skipped but
     * stay in the list.
     */
    val listeners = ArrayList<WeakReference<OnKeyboardVisibilityChangeListener>>()
    private var layoutCount = 0
    private var screenSize: Point? = null
    
    interface OnKeyboardVisibilityChangeListener {
        fun onKeyboardVisibilityChanged(keyboardOpen: Boolean, keyboardHeight: Int,
                                        statusBarHeight: Int, navigationBarHeight: Int, naviBarTranslateY: Int)
    }
    
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { handleLayoutChange() }
    
    /**
     * Moves the layout listener from the old content view to the new one, so only the current view
     * drives detection.
     */
    override fun setContentView(contentView: View?) {
        val old = this.contentView
        super.setContentView(contentView)
        if (this.contentView !== old) {
            old?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            this.contentView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        }
    }
    
    private fun handleLayoutChange() {
        layoutCount++
        val layout = contentView
        val dm = DisplayInfo.instance ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
        screenSize = dm.realScreenSize
        
        val r = Rect()

        layout.getWindowVisibleDisplayFrame(r)
        // Despite its name, this holds the gap below the visible frame; a 2400 px screen with
        // r.bottom 1500 gives 900, which counts as the keyboard.
        val navigationBarHeight = screenSize!!.y - r.bottom

        // More than 300px hidden below the visible frame is treated as an open keyboard
        val open: Boolean
        if (navigationBarHeight > 300) {
            if (isLandscape) {
                val store = SettingsStore()
                store.put(store.keyboardHeightLandscape, navigationBarHeight)
            } else {
                val store = SettingsStore()
                store.put(store.keyboardHeightPortrait, navigationBarHeight)
            }
            open = true
        } else {
            open = false
        }

        
        logger.debug("KeyBoardDetector KeyboardHeight=%s,landscape=%s, open=%s", keyboardHeight, isLandscape, open)
 
        // Notify listeners only when the keyboard visibility changed
        if (keyboardOpen != open) {
            keyboardOpen = open
            
            val dm1 = DisplayInfo.instance ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
            // Listeners receive the real screen height minus the stored or fallback keyboard
            // height, that is, the space above the keyboard, with 0 as the last argument.
            onKeyBoardVisibilityChangeListener.onKeyboardVisibilityChanged(open, dm1.realScreenSize.y - keyboardHeight, dm1.statusBarHeight,
                    dm1.navigationBarHeight, 0);
            
            for (item in listeners) {
                item.get()?.onKeyboardVisibilityChanged(open, dm1.realScreenSize.y - keyboardHeight, dm1.statusBarHeight,
                        dm1.navigationBarHeight, 0);
            }
        }
        
        keyboardOpen = open
    }
    
    val keyboardHeight: Int
        get() {
            var keyboadHeight = 0
            if (isLandscape) {
                val store = SettingsStore()
                // Reads the height saved for the current orientation; 0 or less means none was
                // stored, so fallbackHeight is used.
                keyboadHeight = store.get(store.keyboardHeightLandscape, 0) as Int
                if (keyboadHeight <= 0) {
                    keyboadHeight = fallbackHeight
                }
            } else {
                val store = SettingsStore()
                keyboadHeight = store.get(store.keyboardHeightPortrait, 0) as Int
                if (keyboadHeight <= 0) {
                    keyboadHeight = fallbackHeight
                }
            }
            return keyboadHeight
        }
    
    val fallbackHeight: Int
        get() {
            // Half the screen's shorter side in landscape and half its longer side in portrait, so
            // 2400x1080 gives 540 or 1200; before any layout pass it is 480 or 640.
            if (screenSize != null) {
                val h: Int
                val size = screenSize ?: return 0
                if (isLandscape) {
                    h = if (size.x >= size.y) size.y else size.x
                } else {
                    h = if (size.x <= size.y) size.y else size.x
                }
                return h / 2
            }
            return if (isLandscape) 480 else 640
            
        }
    
    val isLandscape: Boolean
        get() {
            return contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
}
