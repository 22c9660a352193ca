package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

/**
 * The web viewers' base client. It takes the links that leave the page: move_app_url hands
 * control back to the game (the viewer closes), mailto: opens a mail app, and tel: and market://
 * open the app that shows them. Every other URL is left to the viewer.
 */
public class GaiaWebViewClient extends WebViewClient {

	private final Context context;

	public GaiaWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		GaiaResourceManager rm = GaiaResourceManager._getInstance();
		if (url.startsWith(rm._getString("move_app_url"))) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			return true;
		} else if (url.startsWith(rm._getString("mailto_url"))) {
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(Intent.EXTRA_CC, mt.getCc());
			i.setType("message/rfc822");
			open(i, "toast_not_mail_application");
			return true;
		} else if (url.startsWith("tel:") || url.startsWith(rm._getString("market_url"))) {
			open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "toast_not_application");
			return true;
		}
		return false;
	}

	private void open(Intent intent, String toastName) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, GaiaFactory.getGaia().getResourceId(toastName, "string"), Toast.LENGTH_LONG).show();
		}
	}
}
