/*
 * Groups the R identifiers the community screens use into objects by kind: strings, layouts, view
 * ids, styles, colors, dimensions, drawables and styleable attributes. Each field is a @JvmField,
 * so Java callers read it as a plain static field. Each field holds the int that aapt generated,
 * so a resource renamed or removed in src/main/res must be changed here too, or the build fails.
 */
package res

/**
 * The resource ids the community screens look up, by the names the code uses; each forwards to
 * the R that aapt makes from src/main/res.
 */
object ResourceIds {
    /**
     * These values are copied when the object is first used. R ids are constants within a build,
     * so the copies never diverge from R.
     */
    @JvmField val storagePermissionGrantDescription = R.string.nng_storage_permission_grant
    @JvmField val storagePermissionDenyDescription = R.string.nng_storage_permission_deny
    @JvmField val ok = R.string.nng_ok
    @JvmField val cancel = R.string.nng_cancel
    @JvmField val loginButton = R.string.nng_login_button
    @JvmField val cancelButton = R.string.nng_cancel_button
    @JvmField val joinButton = R.string.nng_join_button
    @JvmField val jsDialogBeforeUnloadTitle = R.string.nng_js_before_unload_title
    @JvmField val jsDialogBeforeUnload = R.string.nng_js_before_unload
    @JvmField val beforeUnloadPositive = R.string.nng_before_unload_positive
    @JvmField val beforeUnloadNegative = R.string.nng_before_unload_negative
    @JvmField val commonJsTitleDefault = R.string.nng_common_js_title_default
    @JvmField val jsTitleOrigin = R.string.nng_js_title_origin
    @JvmField val noFileChooserMessage = R.string.nng_no_file_chooser_message
    @JvmField val sdk_network_fail_api_message = R.string.sdk_network_fail_api_message
    @JvmField val browser_filechooser_error = R.string.nng_browser_filechooser_error
}

/**
 * These are layout resource ids for inflation. Field names mix camel case and upper case and must
 * be used exactly as spelled.
 */
object LayoutIds {
    @JvmField val screenshotWrite = R.layout.nng_screenshot_write
    @JvmField val NNG_FRAG_MAIN = R.layout.nng_frag_main
    @JvmField val common_api_error_layout = R.layout.nng_common_api_error_layout
    @JvmField val buttonDialog = R.layout.nng_button_dialog
    @JvmField val fragWebview = R.layout.nng_frag_webview
    @JvmField val jsPrompt = R.layout.nng_js_prompt
    @JvmField val popupLayout = R.layout.nng_loading_popup
    @JvmField val feed_item = R.layout.nng_feed_item
    @JvmField val notice_item = R.layout.nng_notice_item
    @JvmField val listDialog = R.layout.nng_list_dialog
    @JvmField val dividerLayout = R.layout.nng_list_divider
    @JvmField val headerLayout = R.layout.nng_list_header
    @JvmField val textItemLayout = R.layout.nng_list_text_item
}

/**
 * This object holds view ids from many community layouts, including lists, banners, web views,
 * prompts, dialogs and feed items, not only error views.
 */
object ErrorViewIds {
    @JvmField val writeImageView = R.id.nng_write_image
    @JvmField val LIST_CONTAINER = R.id.nng_list_container
    @JvmField val PAGER_CONTAINER = R.id.nng_pager_container
    @JvmField val ERROR_CONTAINER = R.id.nng_error_container
    @JvmField val BANNER_LIST_CONTAINER = R.id.nng_banner_list_container
    @JvmField val BANNER_IMAGE = R.id.nng_banner_image
    @JvmField val error_text = R.id.nng_error_text
    @JvmField val nngRefreshLayout = R.id.nng_refresh_layout
    @JvmField val nngWebview = R.id.nng_webview
    @JvmField val promptInput = R.id.nng_prompt_input
    @JvmField val promptMessage = R.id.nng_prompt_message
    @JvmField val error_retry = R.id.nng_error_retry
    @JvmField val titleView = R.id.nng_title_view
    @JvmField val contentView = R.id.nng_content_view
    @JvmField val buttonContainer = R.id.nng_button_container
    @JvmField val buttonDefaultNegative = R.id.nng_button_negative
    @JvmField val buttonDefaultNeutral = R.id.nng_button_neutral
    @JvmField val buttonDefaultPositive = R.id.nng_button_positive
    @JvmField val popupContainer = R.id.nng_popup_container
    @JvmField val dialogBackground = R.id.nng_dialog_background
    @JvmField val closeButton = R.id.nng_close_button
    @JvmField val titleText = R.id.nng_title_text
    @JvmField val dialogItemList = R.id.nng_dialog_item_list
    @JvmField val headerDivider = R.id.nng_header_divider
    @JvmField val headerText = R.id.nng_header_text
    /**
     * nng_title_text refers to the same id as titleText, so either name finds the same view.
     */
    @JvmField val nng_title_text = R.id.nng_title_text
    @JvmField val nng_nick_name = R.id.nng_nick_name
    @JvmField val nng_create_at = R.id.nng_create_at
    @JvmField val nng_buff_count = R.id.nng_buff_count
    @JvmField val nng_comment_count = R.id.nng_comment_count
    @JvmField val nng_image_thumb = R.id.nng_image_thumb
    @JvmField val nng_thumb_outline = R.id.nng_thumb_outline
    @JvmField val nng_attach_count = R.id.nng_attach_count
    @JvmField val nng_attach_video = R.id.nng_attach_video
    @JvmField val nng_item_line_bottom = R.id.nng_item_line_bottom
}

/**
 * These are style resource ids, passed where a theme or animation style id is expected.
 */
object AppStyles {
    @JvmField val dialogTheme = R.style.NngDialogTheme
    @JvmField val dialogAnimation = R.style.NngDialogAnimation
    @JvmField val listDialogAnimation = R.style.NngListDialogAnimation
    @JvmField val popupAnimation = R.style.NngPopupAnimation
}

/**
 * These are color resource ids, not color values; resolve them through Resources or ContextCompat
 * before use.
 */
object ColorIds {
    @JvmField val customViewBackground = R.color.nng_custom_view_background
    @JvmField val webviewBackground = R.color.nng_webview_background
}

/**
 * This is a dimension resource id. The pixel size comes from Resources.getDimension or
 * getDimensionPixelSize at use.
 */
object DimenIds {
    @JvmField val BANNER_SPACING = R.dimen.nng_banner_spacing
}

/**
 * These are drawable resource ids; resolve them through a Context before drawing.
 */
object DrawableIds {
    @JvmField val placeholder = R.drawable.nng_placeholder
    @JvmField val indicator_background = R.drawable.nng_indicator_background
    @JvmField val progressIndeterminate = R.drawable.nng_progress_indeterminate
}

/**
 * AspectRatio and RoundRectFrameLayout are the int arrays passed to obtainStyledAttributes. Each
 * field with an underscore is the index of one attribute in the TypedArray that call returns.
 */
object StyleableAttrs {
    @JvmField val AspectRatio = R.styleable.AspectRatio
    @JvmField val AspectRatio_horizontalRatio = R.styleable.AspectRatio_horizontalRatio
    @JvmField val AspectRatio_verticalRatio = R.styleable.AspectRatio_verticalRatio
    @JvmField val AspectRatio_aspectType = R.styleable.AspectRatio_aspectType
    @JvmField val AspectRatio_maxWidth = R.styleable.AspectRatio_maxWidth
    @JvmField val AspectRatio_maxHeight = R.styleable.AspectRatio_maxHeight
    @JvmField val AspectRatio_disableAspectRatio = R.styleable.AspectRatio_disableAspectRatio
    @JvmField val RoundRectFrameLayout = R.styleable.RoundRectFrameLayout
    @JvmField val RoundRectFrameLayout_cornerRadius = R.styleable.RoundRectFrameLayout_cornerRadius
}
