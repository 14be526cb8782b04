/*
 * Stores each web view option as an Intent extra under its own key, so the options travel with the
 * Intent that starts the view. The Context constructor builds the outgoing Intent for the setters
 * to fill. The Intent constructor wraps a received one for the getters to read. Each getter
 * supplies the value used when its key is absent. The keys are fixed strings, so the writing and
 * reading sides must share them.
 */
package com.pridalio.android.gamebase.options;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.scheme.CustomSchemeHandler;
import com.pridalio.android.gamebase.webview.BackPressAction;

/**
 * The options of one web view, carried as extras of the Intent that opens it: the manager and the
 * maintenance page set them, WebViewActivity and GamebasePopupWebView read them back.
 */
public class WebViewOptions extends Intent {
    /** 0 means "keep the layout's own button image". */
    public static final int DEFAULT_BACK_BUTTON_IMAGE = 0;
    /**
     * Same meaning as DEFAULT_BACK_BUTTON_IMAGE, for the close button.
     */
    public static final int DEFAULT_CLOSE_BUTTON_IMAGE = 0;

    /**
     * Each option has one key. A getter whose key was never put returns its default, and Bundle
     * also returns the default when the stored value has another type.
     */
    private static final String KEY_URL = "webview.url";
    private static final String KEY_HANDLER = "webview.scheme_handler";
    private static final String KEY_DEBUG = "webview.debug_mode";
    private static final String KEY_BACK_PRESS = "webview.back_press_action";
    private static final String KEY_TITLE = "webview.title";
    private static final String KEY_FIXED_FONT = "webview.fixed_font_size";
    private static final String KEY_ORIENTATION = "webview.screen_orientation";
    private static final String KEY_BACKGROUND = "webview.background_color";
    private static final String KEY_NAVI_COLOR = "webview.navigation_bar_color";
    private static final String KEY_NAVI_HEIGHT = "webview.navigation_bar_height";
    private static final String KEY_NAVI_VISIBLE = "webview.navigation_bar_visible";
    private static final String KEY_BACK_VISIBLE = "webview.back_button_visible";
    private static final String KEY_BACK_IMAGE = "webview.back_button_image";
    private static final String KEY_CLOSE_IMAGE = "webview.close_button_image";
    private static final String KEY_AUTO_CLOSE = "webview.auto_close_by_custom_scheme";
    private static final String KEY_OUTSIDE_SAFE_AREA = "webview.render_outside_safe_area";
    private static final String KEY_MESSAGE = "webview.message";
    private static final String KEY_PAGE_TYPE = "webview.page_type_code";
    /**
     * No setter here writes this key or the two below, so their getters see a value only when the
     * received Intent already carried it.
     */
    private static final String KEY_LAYOUT = "webview.layout_res_id";
    private static final String KEY_LOAD_METHOD = "webview.load_url_method";
    private static final String KEY_HTML = "webview.html_data";

    /**
     * Targets cls, the activity class the options are sent to.
     */
    public WebViewOptions(Context context, Class<?> cls) {
        super(context, cls);
    }

    public WebViewOptions(Intent intent) {
        super(intent);
        // Sets the loader used when the extras are unparceled, so getParcelableExtra can rebuild
        // the CustomSchemeHandler with this SDK's classes.
        setExtrasClassLoader(WebViewOptions.class.getClassLoader());
    }

    public void setUrl(String url) { putExtra(KEY_URL, url); }
    public void setWebProtocolHandler(CustomSchemeHandler handler) { putExtra(KEY_HANDLER, handler); }
    public void setDebugMode(boolean debug) { putExtra(KEY_DEBUG, debug); }
    /**
     * The enum is stored by its name. Null stores null, which getBackPressAction reads as
     * GO_BACK_OR_CLOSE.
     */
    public void setBackPressAction(BackPressAction action) { putExtra(KEY_BACK_PRESS, action == null ? null : action.name()); }
    /**
     * Both title setters write the same key, so whichever runs last wins.
     */
    public void setTitleText(String title) { putExtra(KEY_TITLE, title); }
    public void setTitle(String title) { putExtra(KEY_TITLE, title); }
    public void setFixedFontSize(boolean fixed) { putExtra(KEY_FIXED_FONT, fixed); }
    public void setScreenOrientation(int orientation) { putExtra(KEY_ORIENTATION, orientation); }
    public void setBackgroundColor(int color) { putExtra(KEY_BACKGROUND, color); }
    public void setNavigationBarColor(int color) { putExtra(KEY_NAVI_COLOR, color); }
    /**
     * The value is kept as given, in dp; no conversion happens here.
     */
    public void setNavigationBarHeight(int heightDp) { putExtra(KEY_NAVI_HEIGHT, heightDp); }
    public void setNavigationBarVisible(boolean visible) { putExtra(KEY_NAVI_VISIBLE, visible); }
    public void setBackButtonVisible(boolean visible) { putExtra(KEY_BACK_VISIBLE, visible); }
    public void setBackButtonImageResource(int resId) { putExtra(KEY_BACK_IMAGE, resId); }
    public void setCloseButtonImageResource(int resId) { putExtra(KEY_CLOSE_IMAGE, resId); }
    public void setAutoCloseByCustomScheme(boolean autoClose) { putExtra(KEY_AUTO_CLOSE, autoClose); }
    public void setRenderOutsideSafeArea(boolean outside) { putExtra(KEY_OUTSIDE_SAFE_AREA, outside); }
    public void setMessage(String message) { putExtra(KEY_MESSAGE, message); }
    public void setPageTypeCode(String pageTypeCode) { putExtra(KEY_PAGE_TYPE, pageTypeCode); }

    public String getUrl() { return getStringExtra(KEY_URL); }
    public int getLayoutResId(int defaultResId) { return getIntExtra(KEY_LAYOUT, defaultResId); }
    public CustomSchemeHandler getCustomSchemeHandler() { return getParcelableExtra(KEY_HANDLER); }
    public boolean isDebugMode() { return getBooleanExtra(KEY_DEBUG, false); }
    /**
     * Defaults to 0xFFFFFFFF, opaque white as an ARGB colour int.
     */
    public int getBackgroundColor() { return getIntExtra(KEY_BACKGROUND, 0xFFFFFFFF); }
    public String getTitle() { return getStringExtra(KEY_TITLE); }
    public int getScreenOrientation(int defaultValue) { return getIntExtra(KEY_ORIENTATION, defaultValue); }
    public int getNavigationBarColor(int defaultValue) { return getIntExtra(KEY_NAVI_COLOR, defaultValue); }
    public int getNavigationBarHeight(int defaultValue) { return getIntExtra(KEY_NAVI_HEIGHT, defaultValue); }
    /**
     * Unlike most flags here, the bar visibility and auto-close default to true when unset.
     */
    public boolean isNavigationBarVisible() { return getBooleanExtra(KEY_NAVI_VISIBLE, true); }
    public boolean isBackButtonVisible(boolean defaultValue) { return getBooleanExtra(KEY_BACK_VISIBLE, defaultValue); }
    public int getBackButtonImageResource() { return getIntExtra(KEY_BACK_IMAGE, DEFAULT_BACK_BUTTON_IMAGE); }
    public int getCloseButtonImageResource() { return getIntExtra(KEY_CLOSE_IMAGE, DEFAULT_CLOSE_BUTTON_IMAGE); }
    public boolean isAutoCloseByCustomScheme() { return getBooleanExtra(KEY_AUTO_CLOSE, true); }
    /**
     * Full screen reads the render-outside-safe-area flag, which is false when unset.
     */
    public boolean isFullScreen() { return getBooleanExtra(KEY_OUTSIDE_SAFE_AREA, false); }
    public boolean isTextZoomFixed() { return getBooleanExtra(KEY_FIXED_FONT, false); }
    /** Page debugging follows the SDK's debug mode. */
    public boolean isWebContentsDebuggingEnabled() { return isDebugMode(); }

    public BackPressAction getBackPressAction() {
        String name = getStringExtra(KEY_BACK_PRESS);
        // valueOf throws IllegalArgumentException for a name that is no BackPressAction constant.
        return name == null ? BackPressAction.GO_BACK_OR_CLOSE : BackPressAction.valueOf(name);
    }

    /** "DEFAULT" loads the URL; "DEFAULT_HTML" loads getHtmlData(). */
    public String getLoadUrlMethod() {
        // Any other stored text is returned as is, so callers compare it against the two names
        // above.
        String method = getStringExtra(KEY_LOAD_METHOD);
        return method == null ? "DEFAULT" : method;
    }

    /**
     * Null unless the received Intent holds html data; it only matters when the load method is
     * DEFAULT_HTML.
     */
    public String getHtmlData() { return getStringExtra(KEY_HTML); }
}
