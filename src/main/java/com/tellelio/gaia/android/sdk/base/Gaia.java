/*
 * Declares everything the game calls on the platform, grouped as set-up and screens, settings,
 * OAuth sign-in, and REST calls that answer through a Handler. A platform subclass such as
 * GaiaEntagAdaptor supplies the bodies, and the game gets that instance from GaiaFactory. Sign-in
 * is expected to run getAuthorizedUrl, then retrieveAccessToken with the callback URL, then
 * setGotAccessToken. The only concrete member is the static timeout getter.
 */
package com.tellelio.gaia.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleData;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;

import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.HttpClient;

/**
 * The platform SDK as the game sees it. GaiaFactory hands out the platform's implementation.
 */
public abstract class Gaia {

	/**
	 * Static, so callers can read it without a Gaia instance; the value is a GaiaConstants
	 * constant.
	 */
	public static int getTimeoutForInternalHTTPConnection() {
		return GaiaConstants.TIMEOUT_FOR_INTERNAL_HTTP_CONNECTION;
	}

	// Set-up and screens

	public abstract void initAll(Context ctx, Integer envId, Integer appId, Integer appName, Integer appSiteId);

	/**
	 * Reports the result to the listener rather than returning it.
	 */
	public abstract void platformLogin(Activity act, GaiaEventListener listener);

	/**
	 * In GaiaEntagAdaptor this is just the flag from setGotAccessToken.
	 */
	public abstract boolean isLoggedIn();

	public abstract void startWebViewer(Activity act, String url);

	public abstract void startSubWebViewer(Activity act, String url);

	public abstract void finish(Activity act);

	// Settings

	public abstract int getResourceId(String name, String type);

	/**
	 * Used with getResourceId, which also needs the package name to be set.
	 */
	public abstract Resources getResources();

	public abstract String getEnvironment();

	public abstract String getApplicationId();

	public abstract String getApplicationFullName();

	public abstract String getUserAgent();

	public abstract void setUserAgent(String userAgent);

	public abstract String getVersion();

	public abstract String getDlMarket();

	public abstract void setDlMarket(String dlMarket);

	/**
	 * Boxed so that null can mean the billing check has not answered yet; callers have to test for
	 * null before unboxing.
	 */
	public abstract Boolean isInAppBillingSupport();

	public abstract void setInAppBillingSupport(Boolean supported);

	public abstract String getPsid();

	public abstract void setPsid(String psid);

	/**
	 * Computed on each call in the adaptor, not stored.
	 */
	public abstract String getShopInitialVector();

	// OAuth sign-in

	public abstract void setHttpClient(HttpClient httpClient);

	/**
	 * In the adaptor this throws with codes 101 to 104, one per OAuth failure type.
	 */
	public abstract String getAuthorizedUrl() throws GaiaSdkException;

	/**
	 * Must follow getAuthorizedUrl, whose provider holds the request token.
	 */
	public abstract void retrieveAccessToken(String callbackUrl) throws OAuthMessageSignerException,
			OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException;

	public abstract void setGotAccessToken(boolean gotAccessToken);

	/**
	 * The consumer that signs API calls once an access token is held.
	 */
	public abstract CommonsHttpOAuthConsumer getmOAuthConsumer();

	public abstract PeopleData getPeopleDataDirect() throws GaiaSdkException;

	// REST calls, answered through the handler: what 1 start, 2 String[]{status, body}, 3 Exception

	public abstract void setAchievementTaskAsync(String aid, String progress, Handler handler);

	/**
	 * Sends the title and three urls as one activity map.
	 */
	public abstract void setActivity(String title, String url1, String url2, String url3, Handler handler);

	public abstract void postScoreAsync(String score, String category, Handler handler);

	/**
	 * The payment id comes back through handler, not as a return value.
	 */
	public abstract void getPaymentIdAsync(PaymentData paymentData, Handler handler);

	public abstract void getCoin(Handler handler);

	/**
	 * Pays from the wallet with params as given; the outcome arrives through handler.
	 */
	public abstract void doVirtualCurrency(Map<String, String> params, Handler handler);

	public abstract String getSettlementRealUrl();
}
