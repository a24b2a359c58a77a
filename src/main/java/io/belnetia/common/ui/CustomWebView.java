/*
 * A nested-scrolling web view that applies one fixed set of WebSettings in its constructor:
 * JavaScript and DOM storage on, file URLs kept from other origins, a layer type chosen by API
 * level, storage paths under one external cache directory, and a suffix appended to the user
 * agent.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.StringDecoder;

import java.io.File;

/**
 * Only a Context constructor is declared, so instances are made in code; inflating from XML needs
 * a constructor that also takes an AttributeSet.
 */
public class CustomWebView extends NestedScrollWebView {

    private static final String userAgentSuffix = StringDecoder.decode(new byte[]{}, "");

    public CustomWebView(Context context) {
        super(context);
        initScroller();
    }

    private void initScroller() {
        @SuppressWarnings("deprecation")
        WebSettings ws = getSettings();

        // On API 17 and below, a JavaScript interface under a decoded name is removed before any
        // page loads.
        if (Build.VERSION.SDK_INT <= 17) {
            removeJavascriptInterface(StringDecoder.decode(new byte[]{}, ""));
        }
        // 启用支持javascript
        ws.setJavaScriptEnabled(true);
        // 支持缩放
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        // 便面密码明文存在
        ws.setSavePassword(false);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 5.0以上允许https页面中的http图片、媒体等被动混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Lollipop and later, and KitKat, use a hardware layer; older versions fall back to a
            // software layer.
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // adjust text
        // 禁止webview跟随系统字体大小
        ws.setTextZoom(100);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setSupportMultipleWindows(false);
        // block internet image
        ws.setBlockNetworkImage(false);
        ws.setAllowFileAccess(true);
        // 4.1及以上禁止file URL访问其他来源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        // 尽可能适配屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // With both settings off, pages are laid out at the view's own width rather than in a wide
        // desktop viewport.
        ws.setLoadWithOverviewMode(false);
        ws.setUseWideViewPort(false);
        ws.setDomStorageEnabled(true);
        ws.setNeedInitialFocus(true);
        ws.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, ""));
        // 默认字号16，最小字号12
        ws.setDefaultFontSize(16);
        ws.setMinimumFontSize(12);
        //设置定位的数据库路径
        ws.setGeolocationEnabled(true);
        // One directory serves as the geolocation, database and app cache path; mkdirs runs each
        // time a view is built and does nothing if the directory already exists.
        File file = new File(getContext().getExternalCacheDir(), StringDecoder.decode(new byte[]{}, ""));
        file.mkdirs();
        final String dir = file.getAbsolutePath();
        ws.setGeolocationDatabasePath(dir);
        ws.setDatabasePath(dir);
        ws.setAppCachePath(dir);
        // Long.MAX_VALUE leaves the app cache size without a cap from this view.
        ws.setAppCacheMaxSize(Long.MAX_VALUE);
        // 自定义ua
        ws.setUserAgentString(getSettings().getUserAgentString().concat(userAgentSuffix));
    }
}
