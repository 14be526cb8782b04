package app.feed.list.picker

/** The board picker's rows, as ListDialog shows them. */
object BoardPicker {
    /** One row: its style (how ListDialog builds it) and its text. */
    class BoardPickerItem(val itemStyle: ItemStyle, val text: String?) {
        enum class ItemStyle { HEADER, TEXT, SELECTABLE, DIVIDER }
    }
}
