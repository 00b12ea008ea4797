/*
 * Holds app-wide constants: the SharedPreferences file name and its entry keys, the Intent extra
 * names passed between screens, and third-party app keys and a payment QR link.
 */
package org.fenvefen.app;

public class MyApp {
    /**
     * Throwing here blocks instances even through reflection, so only the static constants are
     * used.
     */
    private MyApp() {
        throw new UnsupportedOperationException("Cannot be instantiated.");
    }

    // xml 相关
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * These keys belong to the file named by PREFS_NAME, so a reader and a writer must use the
     * same key string.
     */
    public static final String PREFS_CONTENT_TEXT_SIZE = "context_text_size";
    public static final String PREFS_IS_DARK_THEME = "dark_theme";
    public static final String PREFS_FIRST_RUN = "first_run";

    // Intent 相关
    public static final String ARGS_CAT_ID = "cat_id";
    public static final String ARGS_BOOK_ID = "book_id";
    public static final String ARGS_CHAP_ID = "chap_id";
    public static final String ARGS_BOOK_TITLE = "book_title";
    public static final String ARGS_LOAD_LIMIT = "load_limit";
    public static final String ARGS_LOADING_FAILED = "loading_failed";
    public static final String ARGS_IMAGE_NAMES = "image_names";
    public static final String ARGS_IMAGE_POSITION = "image_position";
    public static final String ARGS_RESULT = "result";

    // 第三方appkey相关
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";
    public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY";
    public static final String ALIPAY_QR_URL = "https://qr.alipay.com/YOUR_QR_CODE";

    /**
     * Unlike the string keys above, this is an int, written in hex.
     */
    public static final int WEIXIN_TIMELINE_MIN_API = 0x21020001;
}
