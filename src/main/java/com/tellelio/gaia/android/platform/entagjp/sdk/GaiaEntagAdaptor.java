/*
 * Stores the platform settings that setup code passes in and the game reads back, and implements
 * Gaia's sign-in and REST calls on top of them. Sign-in needs a fixed order: setConsumer,
 * optionally setHttpClient, then getAuthorizedUrl to build the provider and fetch a request token,
 * then retrieveAccessToken with the callback URL. isLoggedIn reports only what setGotAccessToken
 * last stored. Each REST call builds a fresh API object and answers through its handler, not
 * through a return value.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.content.res.Resources;
import android.os.Handler;

import com.google.gson.Gson;
import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.restful.core.activity.ActivityAPI;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleAPI;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleData;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentAPI;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;
import com.tellelio.gaia.android.sdk.restful.extension.wallet.WalletAPI;
import com.tellelio.gaia.android.sdk.restful.game.score.ScoreAPI;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.util.HashMap;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.HttpClient;

/**
 * The platform state and calls that GaiaEntagJp builds on: what initAll sets, the OAuth 1.0a
 * sign-in, and the REST calls the game makes once signed in.
 */
public abstract class GaiaEntagAdaptor extends Gaia {

	protected String mApplicationId;
	protected String userAgent;

	private Resources mResources;
	private String mEnvironment;
	private String mApplicationFullName;
	private String mApplicationPackageName;
	private String mDlMarket;
	private Boolean mInAppBillingSupport;

	/**
	 * Set by setConsumer; getAuthorizedUrl and retrieveAccessToken both sign with it, so it has to
	 * be set before either is called.
	 */
	private CommonsHttpOAuthConsumer mOAuthConsumer;
	/**
	 * Created anew by each getAuthorizedUrl. retrieveAccessToken uses the instance that holds the
	 * request token, so calling it first dereferences null.
	 */
	private CommonsHttpOAuthProvider mOAuthProvider;
	/**
	 * Optional; when null, getAuthorizedUrl leaves the provider's own HTTP client in place.
	 */
	private HttpClient mHttpClient;
	/**
	 * Only the flag that setGotAccessToken stores; it does not check whether the consumer actually
	 * holds a token.
	 */
	private boolean mGotAccessToken = false;

	public void setResources(Resources resources) {
		mResources = resources;
	}

	@Override
	public Resources getResources() {
		return mResources;
	}

	public void setEnvironment(String environment) {
		mEnvironment = environment;
	}

	@Override
	public String getEnvironment() {
		return mEnvironment;
	}

	public void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}

	@Override
	public String getApplicationId() {
		return mApplicationId;
	}

	public void setApplicationFullName(String applicationFullName) {
		mApplicationFullName = applicationFullName;
	}

	@Override
	public String getApplicationFullName() {
		return mApplicationFullName;
	}

	public void setApplicationPackageName(String packageName) {
		mApplicationPackageName = packageName;
	}

	/** The id of a resource of the app's package, 0 when there is none. */
	@Override
	public int getResourceId(String name, String type) {
		// The lookup runs within mApplicationPackageName, so setResources and
		// setApplicationPackageName must both come first; a null mResources throws here.
		return mResources.getIdentifier(name, type, mApplicationPackageName);
	}

	@Override
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public String getDlMarket() {
		return mDlMarket;
	}

	@Override
	public void setDlMarket(String dlMarket) {
		mDlMarket = dlMarket;
	}

	/** null until Google Play has answered the billing-support check. */
	@Override
	public Boolean isInAppBillingSupport() {
		return mInAppBillingSupport;
	}

	@Override
	public void setInAppBillingSupport(Boolean supported) {
		mInAppBillingSupport = supported;
	}

	@Override
	public String getShopInitialVector() {
		// Delegates to the KeyManager singleton on every call; nothing is cached here.
		return KeyManager._getInstance()._goGetShopVector();
	}

	// ---- OAuth sign-in

	public void setConsumer(String consumerKey, String consumerSecret) {
		// A new consumer holds no token, so calling this again restarts sign-in from the request
		// token.
		mOAuthConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
	}

	@Override
	public CommonsHttpOAuthConsumer getmOAuthConsumer() {
		return mOAuthConsumer;
	}

	@Override
	public void setHttpClient(HttpClient httpClient) {
		mHttpClient = httpClient;
	}

	/**
	 * Fetches a request token and answers the page where the user authorizes it; the page
	 * returns to oauth_callback_url.
	 */
	@Override
	public String getAuthorizedUrl() throws GaiaSdkException {
		GaiaResourceManager rm = GaiaResourceManager._getInstance();
		// The request-token, access-token and authorize endpoints come from resource strings, in
		// the order the constructor takes them.
		mOAuthProvider = new CommonsHttpOAuthProvider(rm._getString("request_token"),
				rm._getString("access_token"), rm._getString("verifyrequest_token"));
		if (mHttpClient != null) {
			mOAuthProvider.setHttpClient(mHttpClient);
		}
		try {
			// A network call; each signpost failure type is mapped to its own error code below.
			return mOAuthProvider.retrieveRequestToken(mOAuthConsumer, rm._getString("oauth_callback_url"));
		} catch (OAuthMessageSignerException e) {
			// Codes follow the catch order: 101 signing, 102 expectation failed, 103
			// communication, 104 not authorized, always category 0 and sub code 0, so a
			// communication failure reads "E-0-0-103: " followed by its cause.
			throw new GaiaSdkException("E", 0, 0, 101, e);
		} catch (OAuthExpectationFailedException e) {
			throw new GaiaSdkException("E", 0, 0, 102, e);
		} catch (OAuthCommunicationException e) {
			throw new GaiaSdkException("E", 0, 0, 103, e);
		} catch (OAuthNotAuthorizedException e) {
			throw new GaiaSdkException("E", 0, 0, 104, e);
		}
	}

	/** Trades the authorized request token for the access token, with the callback's oauth_verifier. */
	@Override
	public void retrieveAccessToken(String callbackUrl) throws OAuthMessageSignerException,
			OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
		// For a callback ending "?oauth_token=t&oauth_verifier=v" the verifier passed on is "v".
		String verifier = GaiaUtil.getUrlParameters(callbackUrl).get("oauth_verifier");
		// Uses the provider from getAuthorizedUrl; afterwards the consumer holds the access token
		// and secret that sign later calls.
		mOAuthProvider.retrieveAccessToken(mOAuthConsumer, verifier);
	}

	@Override
	public void setGotAccessToken(boolean gotAccessToken) {
		mGotAccessToken = gotAccessToken;
	}

	@Override
	public boolean isLoggedIn() {
		return mGotAccessToken;
	}

	/** The signed-in user, read at once. */
	@Override
	public PeopleData getPeopleDataDirect() throws GaiaSdkException {
		// Returns the user directly rather than posting the result to a handler, so it runs on the
		// calling thread.
		return new PeopleAPI().getPeopleDirect();
	}

	// ---- REST calls

	@Override
	public void setAchievementTaskAsync(String aid, String progress, Handler handler) {
		GaiaResourceManager rm = GaiaResourceManager._getInstance();
		// With achievement endpoint "E" and aid "42" the URL is restful_api_url + "E@me/@self/42";
		// the body is the JSON {"progress":progress}.
		String url = rm._getString("restful_api_url") + rm._getString("api_endpoint_achievement")
				+ "@me/@self/" + aid;
		Map<String, String> body = new HashMap<String, String>();
		body.put("progress", progress);
		// The result goes to handler; nothing comes back from this method.
		new GaiaAsyncRequest(handler)._apiRequestPost(url, new Gson().toJson(body));
	}

	@Override
	public void setActivity(String title, String url1, String url2, String url3, Handler handler) {
		Map<String, String> activity = new HashMap<String, String>();
		activity.put("title", title);
		activity.put("url1", url1);
		activity.put("url2", url2);
		activity.put("url3", url3);
		new ActivityAPI().createActivity(activity, handler);
	}

	@Override
	public void postScoreAsync(String score, String category, Handler handler) {
		ScoreAPI api = new ScoreAPI();
		// The category has to be set on this ScoreAPI before postScore, which sends
		// {"score":score}.
		api.setCategory(category);
		Map<String, String> body = new HashMap<String, String>();
		body.put("score", score);
		api.postScore(body, handler);
	}

	@Override
	public void getPaymentIdAsync(PaymentData paymentData, Handler handler) {
		// A new PaymentAPI for each call; the payment id reaches the caller only through handler.
		new PaymentAPI().createPayment(paymentData, handler);
	}

	@Override
	public void getCoin(Handler handler) {
		// Reads the wallet; the result arrives through handler.
		new WalletAPI().getWallet(handler);
	}

	@Override
	public void doVirtualCurrency(Map<String, String> params, Handler handler) {
		// params are passed to payWallet as given; the result arrives through handler.
		new WalletAPI().payWallet(params, handler);
	}

	@Override
	public String getSettlementRealUrl() {
		// Returns a resource string as it stands, with nothing added to it.
		return GaiaResourceManager._getInstance()._getString("service_url_settlement");
	}
}
