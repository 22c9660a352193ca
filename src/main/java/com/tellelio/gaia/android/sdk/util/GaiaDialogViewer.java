/*
 * Shows web pages in a title-less dialog that stacks a small close button above a WebView. The
 * constructor builds everything once; loadUrl then loads a page and shows the dialog, with a
 * spinner shown from page start to page finish. Closing by button or by cancel dismisses the
 * dialog and notifies the optional event listener. The dismiss handler destroys the WebView, so
 * use a new viewer for each display.
 */
package com.tellelio.gaia.android.sdk.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

public class GaiaDialogViewer {

    /**
     * These match the numeric values of the framework's MATCH_PARENT and WRAP_CONTENT layout
     * constants.
     */
    private static final int FILL_PARENT = -1;
    private static final int WRAP_CONTENT = -2;

    private WebView webView = null;
    private Dialog dialog = null;
    private Context context = null;
    private ProgressDialog progressDialog = null;
    private GaiaEventListener eventListener = null;

    /**
     * dialogWH is read as width, then height; the default size is overridden only when exactly two
     * values are given.
     */
    public GaiaDialogViewer(Context ctx, Integer... dialogWH) {
	context = ctx;
	configDialogViewer(dialogWH);
    }

    public void setEventListener(GaiaEventListener listener) {
	eventListener = listener;
    }

    /**
     * Replaces the built-in client, which also removes the spinner handling on page start and
     * finish.
     */
    public void setWebViewClient(WebViewClient cli) {
	webView.setWebViewClient(cli);
    }

    private Display getDisplay(Context context) {
	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	return wm.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void configDialogViewer(Integer... dialogWH) {
	Gaia gaia = GaiaFactory.getGaia();

	progressDialog = new ProgressDialog(context);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setMessage(context.getText(gaia.getResourceId("progress_dialog_loading", "string")));
	// The spinner cannot be cancelled by the user, so it closes only in onPageFinished or in the
	// dismiss handler.
	progressDialog.setCancelable(false);

	dialog = new Dialog(context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		    dialog.dismiss();
		    if (eventListener != null) {
			// Sends the same code as the close button, so the listener sees one kind of event for
			// either way of closing.
			eventListener.notify(Integer.valueOf(11), null);
		    }
		}
	    });

	Display display = getDisplay(context);
	Integer dialogW = WRAP_CONTENT;
	// Default height is 75% of the display height in landscape and 80% in portrait; for example,
	// 1280x720 gives 540 and 720x1280 gives 1024. Width defaults to wrap content.
	Integer dialogH = display.getWidth() > display.getHeight() ? (int) (display.getHeight() * 0.75) : (int) (display.getHeight() * 0.8);
	// Width, Height size.
	if (dialogWH != null && dialogWH.length == 2) {
	    dialogW = dialogWH[0];
	    dialogH = dialogWH[1];
	}

	LinearLayout layout = new LinearLayout (context);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.setGravity(Gravity.CENTER);
	layout.setHorizontalGravity(Gravity.CENTER);
	layout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
	layout.setPadding(5, 0, 0, 0);

	Button button = new Button (context);
	button.setText("close");
	button.setTextSize(8);
	button.setGravity(Gravity.CENTER);
	button.setLayoutParams(new LinearLayout.LayoutParams (WRAP_CONTENT, FILL_PARENT));
	button.setEnabled(true);

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    closeDialog();
		    if (eventListener != null) {
			eventListener.notify(Integer.valueOf(11), null);
		    }
		}
	    };

	button.setOnClickListener(listener);
	LinearLayout.LayoutParams buttonLayout =  new LinearLayout.LayoutParams (WRAP_CONTENT, FILL_PARENT);
	buttonLayout.topMargin = 5;
	buttonLayout.rightMargin = 5;
	// Replaces the FILL_PARENT height passed to the constructor with a fixed 45 pixels.
	buttonLayout.height = 45;
	buttonLayout.gravity = Gravity.RIGHT;
	// Index 0 places the button above the WebView, which is added at index 1.
	layout.addView(button, 0, buttonLayout);

    	webView = new WebView(context) {
		// for back key support.
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // The back key steps back through page history first; only when there is no history
		    // does it fall through to the default key handling.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && this.canGoBack()) {
			this.goBack();
			return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
	    };

	webView.setWebViewClient(new WebViewClient() {
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		    progressDialog.show();
		}

		public void onPageFinished(WebView v, String url) {
		    progressDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Returning false keeps every followed link loading inside this WebView.
		    return false;
		}
	    });
	webView.setWebChromeClient(new WebChromeClient());

	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setPluginsEnabled(true);
	// Stores the WebView's default user agent in Gaia, then applies whatever Gaia returns, so
	// pages see Gaia's user agent string.
	gaia.setUserAgent(webView.getSettings().getUserAgentString());
	webView.getSettings().setUserAgentString(gaia.getUserAgent());
    
	layout.addView(webView, 1, new LinearLayout.LayoutParams(dialogW, dialogH));
    
	dialog.setContentView(layout);

	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
		    // Client references are cleared before destroy, so late callbacks do not reach the
		    // spinner; a spinner still shown for a page that never finished is closed here.
		    progressDialog.dismiss();
		    webView.stopLoading();
		    webView.setWebChromeClient(null);
		    webView.setWebViewClient(null);
		    webView.destroy();
		}
	    });
    }

    public void loadUrl(String url) {
	webView.loadUrl(url);
	dialog.show();
    }

    public void closeDialog() {
	dialog.dismiss();
    }
}
