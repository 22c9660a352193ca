/*
 * Hosts an in-app browser screen: onCreate checks airplane mode, builds the layout through
 * createLayoutForEntag, sets the user agent and loads a URL taken from the launching intent or
 * from a configured default. The header buttons, the options menu and the back key all act on the
 * single webView field, which every handler and bridge shares. ClientWeb intercepts navigation.
 * Login links go through execPlatformLogin and loadUrl, which start a new viewer and close this
 * one. Settlement pages are sent to a cancel page when in-app billing is unsupported. Two
 * JavaScript bridges, "gaia_sdk" and "jsEventHandler", let pages show HTML in a dialog or start a
 * purchase from a settlement page.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.tellelio.gaia.R;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen.Javascript4Proguard;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabManager;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class GaiaWebViewer extends Activity {

    private WebView webView;
    /**
     * Supplies the drawable IDs for the three menu icons added in onCreateOptionsMenu.
     */
    private GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();

    private Button btn_return_game;
    private Button btn_menu;
    private Button btn_logo;

    // for Debug
    private Button btn_htmlsource;

    // Constant of menu id.
    private final int MENU_MYGAME = (Menu.FIRST);
    /**
     * Each item is offset from Menu.FIRST, so the three items get distinct IDs that
     * onOptionsItemSelected compares against.
     */
    private final int MENU_BACK = (Menu.FIRST + 1);
    private final int MENU_RELOAD = (Menu.FIRST + 2);

    /**
     * When false, onKeyDown leaves every key to the Activity, so back closes the screen instead of
     * walking page history. It is set from the "UseBrowserHistory" extra in onCreate.
     */
    private boolean useBrowserHistory = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaiaLogUtil.d("onCreate");

        Gaia gaia = GaiaFactory.getGaia();

        // airplane mode check
        if (GaiaUtil.isAirplaneMode(this)) {
            // In airplane mode the toast is shown and the activity finishes before any layout
            // exists, so webView is still unset. The return is needed because the rest of onCreate
            // dereferences webView.
            Toast.makeText(GaiaWebViewer.this,
                    GaiaWebViewer.this.getString(gaia.getResourceId("toast_airplane_mode", "string")),
                    Toast.LENGTH_LONG).show();
            GaiaWebViewer.this.finish();

            return;
        }

        // Must run before the lines below, since it is what assigns webView.
        createLayoutForEntag();

        // The default user agent read here is handed to gaia, and the string gaia then returns is
        // written back. This way the WebView and gaia use one value.
        WebSettings webSettings = webView.getSettings();

        // After WebView(JavaScript:OFF) clicks, The user agent of the redirect
        // destination is required.
        gaia.setUserAgent(webSettings.getUserAgentString());

        //User-Agent Eternal Cookie
        webSettings.setUserAgentString(gaia.getUserAgent());

        Intent intent = getIntent();

        // The "url" extra wins. When it is absent, the string configured as "app_webviewer_url" is
        // loaded instead.
        String view_url = intent.getStringExtra("url");
        if (view_url == null) {
            view_url = GaiaResourceManager._getInstance()._getString("app_webviewer_url");
        }
        // A missing extra gives true, keeping back-key navigation through page history.
        useBrowserHistory = intent.getBooleanExtra("UseBrowserHistory", true);

        GaiaLogUtil.d(view_url);
        webView.loadUrl(view_url);
    }

    //************************************************
    private void createLayoutForEntag() {
        Gaia gaia = GaiaFactory.getGaia();

        // Since it does not display a title. It is hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Follows requestWindowFeature because a window feature must be requested before content
        // is set. Reversing the two makes Android throw.
        setContentView(gaia.getResourceId("gaia_jp_web_viewer", "layout"));

        // Views are looked up by resource name through gaia.getResourceId. ClickListener and
        // BtnTouchListener resolve the same names again to tell the buttons apart.
        btn_return_game = (Button) findViewById(gaia.getResourceId("gaia_btn_return_game", "id"));
        btn_menu = (Button) findViewById(gaia.getResourceId("btn_gaia_menu", "id"));
        btn_logo = (Button) findViewById(gaia.getResourceId("btn_gaia_logo", "id"));

        // Each button gets both listeners. The touch listener only swaps the background image and
        // returns false, so the click listener still fires.
        btn_return_game.setOnClickListener(new ClickListener());
        btn_return_game.setOnTouchListener(new BtnTouchListener());
        btn_menu.setOnClickListener(new ClickListener());
        btn_menu.setOnTouchListener(new BtnTouchListener());
        btn_logo.setOnClickListener(new ClickListener());
        btn_logo.setOnTouchListener(new BtnTouchListener());

        // ClientWeb handles login links, sub-viewer URLs and settlement redirects for every
        // navigation in this view.
        webView = (WebView) findViewById(gaia.getResourceId("gaia_webview", "id"));

        // Set the browser layout.
        webView.setWebViewClient(new ClientWeb(this));
        webView.setWebChromeClient(new WebChromeClient());

        // Enable JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginsEnabled(true);

        // Overlay the scroll bar inside the content.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //Add JavaScript interface.
        webView.addJavascriptInterface(new WebViewerJavaScriptInterface(), "gaia_sdk");
        // to inject anon method under proguard
        webView.addJavascriptInterface(new JsHandler(null), "jsEventHandler");
    }
    //************************************************

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the back key steps back in page history. Every other key, back on
        // the first page, and all keys with history disabled go to the Activity default, which
        // finishes the screen on back.
        boolean result = false;

        if (useBrowserHistory == false) {
            result = super.onKeyDown(keyCode, event);
        }
        else {
            // In case a back button is detected, Back navigation by a web page.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                result = true;
            }
            else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    /**
     * *************************************************
     * setting button image
     *
     * @param menu ;(MenuItem)
     * @param imageDrawableId ;(int)
     * @return none
     * *************************************************
     */
    private void setMenuIcon(MenuItem menu, int imageDrawableId) {
        Gaia gaia = GaiaFactory.getGaia();
        // The image is decoded from gaia's Resources rather than this activity's, into a new
        // BitmapDrawable on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(gaia.getResources(), imageDrawableId);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(gaia.getResources(), bitmap);
        menu.setIcon(bitmapDrawable);
    }

    /**
     * *************************************************
     * Setting Menu Button
     *
     * @param menu ;(Menu)
     * @return boolean
     * *************************************************
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items go in as my-game, back, reload, all with group 0 and order 0, so they appear in
        // insertion order. The value returned is the super call's, which decides whether the menu
        // is shown.
        Gaia gaia = GaiaFactory.getGaia();

        MenuItem menuItem;

        // Super method.
        boolean ret = super.onCreateOptionsMenu(menu);

        // Add the menu items.
        menuItem = menu.add(0, MENU_MYGAME, 0, getString(gaia.getResourceId("btn_my_game", "string")));
        setMenuIcon(menuItem, resIDManager._getMenuMygame());

        menuItem = menu.add(0, MENU_BACK, 0, getString(gaia.getResourceId("btn_return", "string")));
        setMenuIcon(menuItem, resIDManager._getMenuBack());

        menuItem = menu.add(0, MENU_RELOAD, 0, getString(gaia.getResourceId("btn_reload", "string")));
        setMenuIcon(menuItem, resIDManager._getMenuRefresh());

        return (ret);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch only acts on webView, and the super result is returned either way. Back on
        // the first page does nothing.
        if (item.getItemId() == MENU_BACK) {
            // Back navigation.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
        else if (item.getItemId() == MENU_RELOAD) {
            // Reload.
            webView.reload();
        }
        else if (item.getItemId() == MENU_MYGAME) {
            // Loads the configured "gaia_mygame_url" page in this same viewer, keeping it in the
            // history.
            webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_mygame_url"));
        }

        return (super.onOptionsItemSelected(item));
    }

    /**
     * *************************************************
     * executing on TouchListener
     *
     * @param view ;(View)
     * @param event ;(MotionEvent)
     * @param btn ;(int)
     * @param btnDim ;(int)
     * @return none
     * *************************************************
     */
    private void setBtnClickImage(View view, MotionEvent event, int btn, int btnDim) {
        Gaia gaia = GaiaFactory.getGaia();
        BitmapDrawable bitmapDrawable = null;
        Bitmap bitmap = null;

        // ACTION_DOWN shows the dimmed image btnDim and ACTION_UP restores btn. Any other action,
        // such as ACTION_MOVE or ACTION_CANCEL, changes nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch screen down
            bitmap = BitmapFactory.decodeResource(gaia.getResources(), btnDim);
            bitmapDrawable = new BitmapDrawable(gaia.getResources(), bitmap);
            view.setBackgroundDrawable(bitmapDrawable);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch screen up
            bitmap = BitmapFactory.decodeResource(gaia.getResources(), btn);
            bitmapDrawable = new BitmapDrawable(gaia.getResources(), bitmap);
            view.setBackgroundDrawable(bitmapDrawable);
        }
    }

    /**
     * *************************************************
     * Execute PlatformLogin
     * *************************************************
     */
    private void execPlatformLogin(final String viewPage) {
        // A logged-in user gets the page at once. Otherwise platformLogin runs, and its listener
        // reacts to two codes: 2 loads the page, and 1 shows an error dialog whose OK button
        // finishes the activity. Any other code leaves the screen as it is.
        Gaia gaia = GaiaFactory.getGaia();

        // Already logged in: move straight to the requested page.
        if (gaia.isLoggedIn()) {
            loadUrl(viewPage);
        }
        else {
            gaia.platformLogin(GaiaWebViewer.this,
                    new GaiaEventListener() {
                        public void notify(Integer code, Map<String, Object> extraParams) {
                            //Login success.
                            if (code == 2) {
                                loadUrl(viewPage);
                            }
                            else if (code == 1) {
                                AlertDialog.Builder anAlert = new AlertDialog.Builder(GaiaWebViewer.this);

                                anAlert.setTitle(getString(R.string.error_title));
                                anAlert.setMessage(getString(R.string.access_token_fail));
                                anAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        GaiaWebViewer.this.finish();
                                    }
                                });
                                anAlert.create();
                                anAlert.show();
                            }
                        }

                    }
            );
        }
    }

    /**
     * *************************************************
     * Load URL or Load (URL)ViewPage resource
     * *************************************************
     */
    private void loadUrl(String viewPage) {
        // viewPage is first tried as a resource name: a non-empty configured string for it becomes
        // the URL. Otherwise viewPage itself is used if non-empty. Either way a new viewer starts
        // and this one finishes; if both are empty, nothing happens and this screen stays. For
        // example, "gaia_top_url" opens the configured top page, while a full URL with no matching
        // resource opens as given.
        if (!GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(viewPage))) {
            GaiaFactory.getGaia().startWebViewer(GaiaWebViewer.this, GaiaResourceManager._getInstance()._getString(viewPage));
            finish();
        }
        else if (GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(viewPage))
                && !(GaiaUtil._isEmpty(viewPage))) {
            GaiaFactory.getGaia().startWebViewer(GaiaWebViewer.this, viewPage);
            finish();
        }
    }

    ////##############################################  Listener class.  ###################################################//////
    class ClickListener implements android.view.View.OnClickListener {
        public void onClick(View view) {
            Gaia gaia = GaiaFactory.getGaia();

            // IDs are re-resolved by name on every click. The logo loads the top page, return-game
            // closes the screen, and menu calls the page's own kinouShow1 function.
            if (view.getId() == gaia.getResourceId("btn_gaia_logo", "id")) {
                webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_top_url"));
            }
            else if (view.getId() == gaia.getResourceId("gaia_btn_return_game", "id")) {
                GaiaWebViewer.this.finish();
            }
            else if (view.getId() == gaia.getResourceId("btn_gaia_menu", "id")) {
                webView.loadUrl("javascript:kinouShow1();");
            }
            // Debug: show the page's HTML source.
            else if (view == btn_htmlsource) {
                // Injects a script that passes the page's html element contents, wrapped in a head
                // tag, to the gaia_sdk bridge. Its showHTML then displays them in a dialog.
                webView.loadUrl("javascript:window.gaia_sdk.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }
    }

    class BtnTouchListener implements android.view.View.OnTouchListener {
        /**
         * Only the return-game and menu buttons swap images; the logo button matches neither
         * branch. Returning false leaves the touch unconsumed, so the click listener still
         * receives the tap.
         */
        public boolean onTouch(View view, MotionEvent event) {
            Gaia gaia = GaiaFactory.getGaia();

            if (view.getId() == gaia.getResourceId("gaia_btn_return_game", "id")) {
                setBtnClickImage(view, event,
                        gaia.getResourceId("gaia_ic_header_return_game", "drawable"),
                        gaia.getResourceId("gaia_ic_header_return_game_dim", "drawable"));
            }
            else if (view.getId() == gaia.getResourceId("btn_gaia_menu", "id")) {
                setBtnClickImage(view, event,
                        gaia.getResourceId("gaia_menu", "drawable"),
                        gaia.getResourceId("gaia_menu_dim", "drawable"));
            }

            return (false);
        }
    }

    protected class ClientWeb extends GaiaWebViewClient {

        public ClientWeb(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A page under settle_url is redirected to the cancel URL when the market is "android"
            // and billing support is null or false. If the cancel URL itself falls under
            // settle_url, the equality check stops it redirecting to itself on its own page start.
            // clearCache drops cached pages before the load.
            String settleUrl = GaiaResourceManager._getInstance()._getString("settle_url");
            if ("android".equals(GaiaFactory.getGaia().getDlMarket()) &&
                (GaiaFactory.getGaia().isInAppBillingSupport() == null ||
                 !GaiaFactory.getGaia().isInAppBillingSupport()) &&
                url.startsWith(settleUrl)) {
                GaiaLogUtil.d("GaiaWebViewer  in-app billing dose not be supported");
                //in-app関係のIABがサポートされていない場合 => 強制精算画面へ遷移
                if(!url.equals(GaiaResourceManager._getInstance()._getString("gaia_settle_cancel_url"))) {
                    webView.clearCache(true);
                    webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_cancel_url"));
                }
            }
        }

        //----- Override the default behaviors by the WebView Client.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading url itself. The base class is asked
            // first, so its rules win. Next, login URLs are unwrapped and passed to
            // execPlatformLogin, then sub-viewer URLs open in a separate viewer. Anything else
            // returns false and loads normally.
            boolean handled = false;
            String login_url =  GaiaResourceManager._getInstance()._getString("oauth_login_url");

            if (super.shouldOverrideUrlLoading(view, url)) {
                // URL判定をしてOverrideするため、Overrideする前に確認しなければならない処理を行う
                handled = true;
            }
            else if (url.startsWith(login_url)) {
                try {
                    url = url.replace("entag://login?url=", "");
					url = url.replace("entag://login", "");
                    // UTF-8 is a charset every Java runtime supports, so the catch below is not
                    // expected to run. If it did, handled would stay false and the WebView would
                    // load the raw URL.
                    url = URLDecoder.decode(url, "UTF-8");
                    execPlatformLogin(url);
                    handled = true;
                }
                catch (UnsupportedEncodingException ex) {
                    // failed to decode url.
                }
            }
            else if (GaiaEntagJpUtil._isForSubWebViewerUrl(url)) {
                GaiaFactory.getGaia().startSubWebViewer(GaiaWebViewer.this, url);
                // stopLoading halts any load already begun, so the URL opens only in the sub
                // viewer.
                webView.stopLoading();
                handled = true;
            }

            return (handled);
        }
    }

    // JavaScript interface (debug).
    // Pages call it on the bridge's own thread; the dialog is made on the UI thread.
    class WebViewerJavaScriptInterface {
        /**
         * Runs on the UI thread because dialogs cannot be built on the bridge thread. The dialog
         * cannot be cancelled, so only its OK button closes it.
         */
        public void showHTML(final String html) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Gaia gaia = GaiaFactory.getGaia();
                    AlertDialog dialog = new AlertDialog.Builder(GaiaWebViewer.this)
                        .setTitle("HTML")
                        .setMessage(html)
                        .setPositiveButton(gaia.getResourceId("ok", "string"), null)
                        .setCancelable(false)
                        .create();
                    dialog.show();
                }
            });
        }
    }

    // to inject anon method under proguard
    class JsHandler extends Javascript4Proguard {
        /**
         * Appended to the purchase's developer payload after the order ID. The one instance
         * created in this class passes null, which adds nothing after the "&".
         */
        private String payload;

        public JsHandler(String payload) {
            this.payload = payload;
        }

        // Pages call this on the bridge's own thread; the WebView is used on the UI thread, and
        // only a settlement page of the platform may start a purchase.
        public void doInAppBilling(final String iaiOrdId, final String productId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // WebView must be read on the UI thread. A null URL, or a page outside
                    // settle_url, makes the call return without buying anything.
                    String url = webView.getUrl();
                    if (url == null || !url.startsWith(GaiaResourceManager._getInstance()._getString("settle_url"))) {
                        return;
                    }
                    GaiaLogUtil.d("====doInAppBilling iaiOrdId=" + iaiOrdId + " productId="
                            + productId);
                    // With iaiOrdId "A1" and a null payload, the payload string is
                    // "iai_ordid=A1&". The product ID is then appended directly to the configured
                    // complete URL, so that page learns what was bought.
                    IabManager.startPurchase(getApplicationContext(), productId, "iai_ordid=" + iaiOrdId + "&" + ((payload == null) ? "" : payload));
                    webView.clearCache(true);
                    webView.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_settle_complete_url") + productId);
                }
            });
        }
    }
}
