/*
 * End-user licence screen that shows the HTML from ResourceHelper.getEulaHtml in a WebView, set up
 * inside initTopMenu during AbstractActivity.onCreate.
 */
package com.telbevio.sdk.activity;

import android.webkit.WebView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

public class EulaActivity extends AbstractActivity
{

    @Override
    protected final int getLayoutResId() {
        return ResourceHelper.getResId( this, "layout", "eula" );
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        // populate webview content
        WebView webView = (WebView)findViewById( ResourceHelper.getResId( this, "eula_view" ) );
        webView.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );

        String html = ResourceHelper.getEulaHtml( this );
        // With a null base URL the string is loaded as UTF-8 HTML with no page address for
        // relative links.
        webView.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );
        topMenu.setMenuType( MenuType.NON_LOGINED, MenuMode.LOGINED );

    }

}
