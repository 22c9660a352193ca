/*
 * An activity that shows the URL from the "url" intent extra in a secondary WebView, with close
 * and logo buttons and an options menu. onCreate ends at once in airplane mode or when no URL is
 * given; otherwise it builds the layout and loads the page. Links are routed by ClientWeb in this
 * order: the base GaiaWebViewClient first, then login links (platform login, then a hand-off),
 * then URLs the main viewer owns, which go to it while this activity finishes. view_url has to be
 * set before createLayout, because isGameWebViewer reads it when the layout, the menu and the
 * touch handler pick game-style images and labels.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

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
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class GaiaSubWebViewer extends Activity {
	private WebView webView;
	private Button btn_close;
	private Button btn_logo;
	private String view_url;
	/**
	 * Supplies the drawable ids for the three options-menu icons.
	 */
	private GaiaResourceIDManager resIDManager = GaiaResourceIDManager._getInstance();
	/**
	 * The menu ids are consecutive from Menu.FIRST and are matched in onOptionsItemSelected.
	 */
	private final int MENU_BACK = Menu.FIRST + 0;
	private final int MENU_RELOAD = Menu.FIRST + 1;
	private final int MENU_CLOSE = Menu.FIRST + 2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaiaLogUtil.d("onCreate");
		Gaia gaia = GaiaFactory.getGaia();
		//　機内モード判定
		if (GaiaUtil.isAirplaneMode(this)) {
			// In airplane mode the activity shows a toast and finishes without building the layout
			// or loading a page.
			Toast.makeText(this, this.getString(gaia.getResourceId("toast_airplane_mode", "string")), Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			//　URLを取得する
			view_url = this.getIntent().getStringExtra("url");
			// Without a "url" extra the activity finishes and returns before createLayout, so
			// isGameWebViewer never sees a null view_url here.
			if (view_url == null) {
				this.finish();
				return;
			}
			
			//　GaiaLayoutを設定する
			createLayout();
			
			// The WebView's own user agent is stored on the shared Gaia object and then applied
			// from Gaia.getUserAgent, so this WebView sends whatever Gaia returns.
			WebSettings webSettings = webView.getSettings();
			String userAgent = webSettings.getUserAgentString(); 
			gaia.setUserAgent(userAgent);
			webSettings.setUserAgentString(GaiaFactory.getGaia().getUserAgent());
			
			webView.loadUrl(view_url);
		}
	}
	
	/** レイアウトの設定 */
	private void createLayout() {
		createLayoutForEntag();
	}
	/** Entag用レイアウト生成 */
	private void createLayoutForEntag() {
		Gaia gaia = GaiaFactory.getGaia();
		// Android requires the no-title feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(gaia.getResourceId("gaia_jp_web_sub_viewer", "layout"));

		btn_close = (Button) findViewById(gaia.getResourceId("btn_gaia_close", "id"));
		btn_close.setOnClickListener(new ClickListener());
		btn_close.setOnTouchListener(new BtnTouchListener());

		// The close button gets the game artwork when view_url starts with the configured game
		// prefix; BtnTouchListener makes the same choice for its pressed state.
		if(isGameWebViewer()){
			btn_close.setBackgroundResource(gaia.getResourceId("gaia_ic_header_close_game", "drawable"));
		}else{
			btn_close.setBackgroundResource(gaia.getResourceId("gaia_ic_header_close", "drawable"));
		}
		
		btn_logo = (Button) findViewById(gaia.getResourceId("btn_gaia_logo", "id"));
		btn_logo.setOnClickListener(new ClickListener());
		
		// ClientWeb gives every link in this view the routing described in
		// shouldOverrideUrlLoading.
		webView = (WebView) findViewById(gaia.getResourceId("gaia_subwebview", "id"));
		webView.setWebViewClient(new ClientWeb(this));
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		//ズームコントロール表示
		webView.getSettings().setBuiltInZoomControls(true);
		//プラグイン対応
		webView.getSettings().setPluginsEnabled(true);
		//javascript対応
		webView.getSettings().setJavaScriptEnabled(true);
		//スクロールバーをコンテンツ上に重ねて表示
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private boolean isGameWebViewer(){
		// Reads view_url, so it may only be called once onCreate has stored a non-null URL.
		return view_url.startsWith(GaiaResourceManager._getInstance()._getString("gaia_game_url"));
	}
	
	private void setMenuIcon(MenuItem menu, int icon){
		Gaia gaia = GaiaFactory.getGaia();
		// Decodes the icon through Gaia's Resources rather than this activity's.
		Bitmap bm = BitmapFactory.decodeResource(gaia.getResources(), icon);
		BitmapDrawable image = new BitmapDrawable(gaia.getResources(), bm);
		menu.setIcon(image);
	}
	
	// メニュー生成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Gaia gaia = GaiaFactory.getGaia();
		boolean ret = super.onCreateOptionsMenu(menu);
		MenuItem menuItem = null;
		// Adds three items: back, reload and close. The close label changes for game URLs, and
		// every icon comes from resIDManager.
		menuItem = menu.add(0, MENU_BACK, 0, this.getString(gaia.getResourceId("btn_return", "string")));
		setMenuIcon(menuItem, resIDManager._getMenuBack());
		menuItem = menu.add(0, MENU_RELOAD, 0, this.getString(gaia.getResourceId("btn_reload", "string")));
		setMenuIcon(menuItem, resIDManager._getMenuRefresh());
		if(isGameWebViewer()){
			menuItem = menu.add(0, MENU_CLOSE, 0, this.getString(gaia.getResourceId("btn_closing_game", "string")));
		}else{
			menuItem = menu.add(0, MENU_CLOSE, 0, this.getString(gaia.getResourceId("btn_close", "string")));
		}
		setMenuIcon(menuItem, resIDManager._getMenuClose());
		return ret;
	}

	// メニュー選択イベント
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_BACK) {
			// Back is ignored when the WebView has no history.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (item.getItemId() == MENU_RELOAD) {
			webView.reload();
		} else if (item.getItemId() == MENU_CLOSE) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	//　ボタン押下時の画像切替
	private void setBtnClickImage(View v, MotionEvent event, int btn, int btnDim){
		Gaia gaia = GaiaFactory.getGaia();
		// ACTION_DOWN shows the dimmed image and ACTION_UP restores the normal one; other actions,
		// such as move, leave the current image.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Bitmap bm = BitmapFactory.decodeResource(gaia.getResources(), btnDim);
			BitmapDrawable image = new BitmapDrawable(gaia.getResources(), bm);
			v.setBackgroundDrawable(image);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Bitmap bm = BitmapFactory.decodeResource(gaia.getResources(), btn);
			BitmapDrawable image = new BitmapDrawable(gaia.getResources(), bm);
			v.setBackgroundDrawable(image);
		}
	}

	protected class ClientWeb extends GaiaWebViewClient {
		public ClientWeb(Context ctx) {
			super(ctx);
		}

		/**
		 * Returning true keeps the WebView from loading url itself; returning false at the end
		 * lets the page load here.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String login_url = GaiaResourceManager._getInstance()._getString("oauth_login_url");
			// GaiaWebViewClientのshouldOverrideUrlLoadingに処理させる
			if (super.shouldOverrideUrlLoading(view, url)) {
				return true;
			} else if (url.startsWith(login_url)) {
				try {
					url = URLDecoder.decode(url.replace("entag://login?url=", "").replace("entag://login", ""), "UTF-8");
					// デコードしたパスへ遷移させます。
					execPlatformLogin(url);
					return true;
				} catch (UnsupportedEncodingException ex) {
				}
			}else if(GaiaEntagJpUtil._isForWebViewerUrl(url)){
				GaiaLogUtil.d("subWebViewer", "shouldOverrideUrlLoading Step in2");
				// The main viewer takes over the URL. This activity then finishes and stops its
				// own load.
				GaiaFactory.getGaia().startWebViewer(GaiaSubWebViewer.this, url);
				GaiaSubWebViewer.this.finish();
				GaiaSubWebViewer.this.webView.stopLoading();
				return true;
			}
			return false;
	    }
	}//end ClientWeb
	
	class ClickListener implements View.OnClickListener {
	    public void onClick(View v) {
	    	Gaia gaia = GaiaFactory.getGaia();
	    	// The logo opens GaiaWebViewer with no URL extra and closes this viewer; the close
	    	// button only closes it.
	    	if(v.getId() == gaia.getResourceId("btn_gaia_logo", "id")){
	    		//　メインのwebViewerを起動
	    		Intent intent = new Intent(GaiaSubWebViewer.this, GaiaWebViewer.class);
	    		GaiaSubWebViewer.this.startActivity(intent);
	    		GaiaSubWebViewer.this.finish();
	    	}else if(v.getId() == gaia.getResourceId("btn_gaia_close", "id")){
	    		//　サブのwebViewerを終了
	    		GaiaSubWebViewer.this.finish();
	    	}
	    }
	}
	
	class BtnTouchListener implements View.OnTouchListener{
	    public boolean onTouch(View v,MotionEvent event){
	    	Gaia gaia = GaiaFactory.getGaia();
	    	// Only the close button changes image. Returning false lets the click listener still
	    	// get the click.
	    	if(v.getId() == gaia.getResourceId("btn_gaia_close", "id")){
	    		if(isGameWebViewer()){
	    			setBtnClickImage(v, event, gaia.getResourceId("gaia_ic_header_close_game", "drawable"),
	    					gaia.getResourceId("gaia_ic_header_close_game_dim", "drawable"));
	    		}else{
	    			setBtnClickImage(v, event, gaia.getResourceId("gaia_ic_header_close", "drawable"),
	    					gaia.getResourceId("gaia_ic_header_close_dim", "drawable"));
	    		}
	    	}
			return false;
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class WebViewerJavaScriptInterface {
		/**
		 * Shows the given text in a dialog that cannot be cancelled and has one OK button.
		 */
		public void showHTML(String html) {
			Gaia gaia = GaiaFactory.getGaia();
			new AlertDialog.Builder(GaiaSubWebViewer.this).setTitle("HTML").setMessage(html)
			.setPositiveButton(gaia.getResourceId("ok", "string"), null).setCancelable(false).create().show();
		}
	}

	private void execPlatformLogin(final String viewPage) {
		
		Gaia gaia = GaiaFactory.getGaia();
		// When already logged in, the page is opened at once and no login flow starts.
		if (gaia.isLoggedIn()) {
			this.loadUrl(viewPage);
			return;
		}

		gaia.platformLogin(this, new GaiaEventListener() {
			public void notify(Integer code, Map<String, Object> params) {
				// Listener code 2 opens the page and code 1 shows an error dialog whose OK button
				// finishes this activity. Any other code does nothing.
				if (code.intValue() == 2) {
					//リダイレクト先のURLが指定されているので、WebViewerを起動する
					loadUrl(viewPage);

				} else if (code.intValue() == 1) {
					//ログイン失敗時
					AlertDialog.Builder anAlert = new AlertDialog.Builder(GaiaSubWebViewer.this);
					anAlert.setTitle(getString(R.string.error_title));
					anAlert.setMessage(getString(R.string.access_token_fail));
					anAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							GaiaSubWebViewer.this.finish();
						}
					});
					anAlert.create();
					anAlert.show();
				}
			}
		});

	}
	
	private void loadUrl(String viewPage) { 
		// viewPage is first tried as a resource key, and a non-empty configured value for it is
		// opened in the main viewer. Otherwise viewPage itself is opened when it is not empty; for
		// example, "/mypage" with no such key opens "/mypage". When both are empty, nothing is
		// opened and this activity stays open.
		if(!GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(viewPage))){
			//リダイレクト先のURLが指定されているので、WebViewerを起動する
			GaiaFactory.getGaia().startWebViewer(GaiaSubWebViewer.this,
					GaiaResourceManager._getInstance()._getString(viewPage));
			GaiaSubWebViewer.this.finish();
			
		}else if(GaiaUtil._isEmpty(GaiaResourceManager._getInstance()._getString(viewPage)) &&
				!GaiaUtil._isEmpty(viewPage)){
			//リダイレクト先のURLが指定されているので、WebViewerを起動する
			GaiaFactory.getGaia().startWebViewer(GaiaSubWebViewer.this, viewPage);
			GaiaSubWebViewer.this.finish();
		}
		
	}
}
