/*
 * Fills a themed dialog with a vertical list built from picker items. setItems makes the
 * background and close button dismiss the dialog and shows the title only when it has text. It
 * then inflates one row per item into dialogItemList: headers get a divider above them except at
 * the top, and text rows are clickable, with the selected one in bold. Tapping a row passes the
 * row view to the caller's listener and then dismisses. onCreate records a screen view and sets
 * the list animation on the window.
 */
package app.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import analytics.Analytics
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import game.sdk.core.base.impl.jackpot.ScreenName
import app.feed.list.picker.BoardPicker.BoardPickerItem
import app.feed.list.picker.BoardPicker.BoardPickerItem.ItemStyle
import res.AppStyles
import res.ErrorViewIds
import res.LayoutIds

/**
 * A dialog that shows a list of items with an optional title.
 */

class ListDialog : ThemedDialog {
    lateinit var listItems: LinearLayout

    constructor(context: Context) : super(context)

    fun setItems(items: List<BoardPickerItem>, title: String?, selectedItem: String?,
            clickListener: View.OnClickListener) {
        requireViewById<FrameLayout>(ErrorViewIds.dialogBackground).setOnClickListener { v: View? ->
            onBackgroundClicked(this, v)
        } // Tapping the background dismisses the dialog
        // Unlike the background, the close button also sends an analytics event after dismissing.
        requireViewById<View>(ErrorViewIds.closeButton).setOnClickListener { v: View? ->
            onCloseClicked(this, v)
        }

        val titleView = requireViewById<TextView>(ErrorViewIds.titleText)
        titleView.text = title
        // Both null and "" hide the title with GONE; a title of " " stays visible.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        // One wrapper is shared by all rows, so every row click passes the tapped row view to
        // clickListener and then dismisses.
        val onInternalItemClicked: View.OnClickListener = View.OnClickListener { v: View? ->
            onItemClicked(clickListener, this, v)
        }

        // Rows are appended to whatever the container already holds, so calling setItems a second
        // time adds a second set of rows.
        listItems = requireViewById(ErrorViewIds.dialogItemList)

        if (listItems != null) {
            // index is the position in items, not among rows already added. A header at index 0
            // never gets a divider, even when it adds nothing.
            for ((index, item) in items.withIndex()) {
                val itemView: View

                when (item.itemStyle) {
                    // Example: headers ["", "A", ""] at indices 0, 1 and 2. Index 0 adds nothing,
                    // index 1 adds header A with its divider visible, and index 2 adds a
                    // standalone divider.
                    ItemStyle.HEADER -> if (!item.text.isNullOrEmpty()) {
                        itemView = createHeader(index != 0, item.text)
                        listItems.addView(itemView)
                    } else if (index != 0) {
                        itemView = createDivider()
                        listItems.addView(itemView)
                    }

                    ItemStyle.TEXT, ItemStyle.SELECTABLE -> {
                        val textView = createTextItem()
                        textView.text = item.text
                        textView.setOnClickListener(onInternalItemClicked)
                        // Selection matches exact text, so every row whose text equals
                        // selectedItem is marked and bolded.
                        textView.isSelected = item.text == selectedItem
                        textView.typeface = if (!textView.isSelected)
                            Typeface.DEFAULT else Typeface.DEFAULT_BOLD
                        listItems.addView(textView)
                    }

                    // DIVIDER items and any other style add no view.
                    ItemStyle.DIVIDER -> {}
                    else -> {}
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Analytics.track(ScreenName.BOARD_LIST)

        // apply edits the window's current LayoutParams and let writes them back through the
        // setter, which is what applies the change. With no window, nothing happens.
        window?.attributes?.apply {
            windowAnimations = AppStyles.listDialogAnimation
        }?.let {
            window?.attributes = it
        }
    }

    /**
     * Inflating with a null parent drops the layout root's layout_ attributes. The view gets the
     * container's default params when added.
     */
    fun createDivider(): View {
        return LayoutInflater.from(context)
                .inflate(LayoutIds.dividerLayout, null, false)
    }

    /**
     * canInsertDivider switches the divider built into the header layout, so a header at the top
     * shows no line above it.
     */
    fun createHeader(canInsertDivider: Boolean, text: String): View {
        val header = LayoutInflater.from(getContext())
                .inflate(LayoutIds.headerLayout, null, false)

        header.requireViewById<View>(ErrorViewIds.headerDivider).visibility =
                if (canInsertDivider) View.VISIBLE else View.GONE

        val textView = header.requireViewById<TextView>(ErrorViewIds.headerText)
        textView.text = text

        return header
    }

    fun createTextItem(): TextView {
        return LayoutInflater.from(getContext()).inflate(
                LayoutIds.textItemLayout, null, false) as TextView
    }

    /* Events */

    private fun onItemClicked(listener: View.OnClickListener, dialog: ListDialog, view: View?) {
        // The caller's listener runs before dismiss and receives the tapped row, whose text
        // identifies the chosen item.
        listener.onClick(view)
        dialog.dismiss()
    }

    private fun onBackgroundClicked(dialog: ListDialog, view: View?) {
        dialog.dismiss()
    }

    private fun onCloseClicked(dialog: ListDialog, view: View?) {
        dialog.dismiss()
        Analytics.track(AnalyticsEvent.BOARD_LIST_CLOSE)
    }
}
