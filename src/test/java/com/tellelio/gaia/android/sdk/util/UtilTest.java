/*
 * Pins down the SDK's static helpers by calling them directly: cookie and query splitting, the
 * REST request builders, the JSON round trip, the item-box error codes and settings, and the
 * encrypted session handed between apps. Each test builds its own inputs and needs the base class
 * only for the initialised application in app and for a cookie store emptied before each test. The
 * WebView cookie check depends on that emptying, since it reads back only cookies it set itself.
 */
package com.tellelio.gaia.android.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;

import com.qualefen.itembox.sdk.commons.ItemboxSystemUtils;
import com.qualefen.itembox.sdk.commons.SystemUtils;
import com.qualefen.itembox.sdk.commons.Utils;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen.JsonUtils;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.restful.core.activity.ActivityAPI;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleAPI;
import com.tellelio.gaia.android.sdk.restful.extension.wallet.WalletAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.velmetia.android.gg10107.AppTestBase;

import org.junit.Test;

/** The utilities' rules and edge cases. */
public class UtilTest extends AppTestBase {

	@Test
	public void cookiesAndUrlParametersSplitAsDocumented() {
		// A segment without '=' ("x") is dropped and only the first '=' splits, so "a=b=c" gives
		// key a the value b=c and two entries remain.
		Map<String, String> cookie = GaiaUtil._getHashMapCookie("sid=42; x; a=b=c");
		assertEquals(2, cookie.size());
		assertEquals("42", cookie.get("sid"));
		assertEquals("b=c", cookie.get("a"));
		// Null input yields null, not an empty map.
		assertNull(GaiaUtil._getHashMapCookie(null));

		// Values stay percent-encoded here (a%20b is kept as is), unlike Utils.getUrlParamValue
		// below, which turns '+' into a space.
		Map<String, String> params = GaiaUtil.getUrlParameters("entag://playfriendslist?memberid=7&nickname=a%20b");
		assertEquals("7", params.get("memberid"));
		assertEquals("a%20b", params.get("nickname"));
		// A bare key (b) and an empty value (c) both map to "", and a value keeps any later '='
		// signs, as d=x=y shows.
		params = GaiaUtil.getUrlParameters("http://h/p?a=1&b&c=&d=x=y");
		assertEquals("1", params.get("a"));
		assertEquals("", params.get("b"));
		assertEquals("", params.get("c"));
		assertEquals("x=y", params.get("d"));
		// A URL with no '?' gives an empty map rather than null.
		assertTrue(GaiaUtil.getUrlParameters("http://h/p").isEmpty());

		// The name must match whole, so "errors" does not answer "error", and a missing parameter
		// yields "" instead of null.
		assertEquals("E001", Utils.getUrlParamValue("http://h/fl?x=1&error=E001", "error"));
		assertEquals("a b", Utils.getUrlParamValue("http://h/fl?error=a+b", "error"));
		assertEquals("", Utils.getUrlParamValue("http://h/fl", "error"));
		assertEquals("", Utils.getUrlParamValue("http://h/fl?errors=1", "error"));

		// Three cookies on one URL: the lookup must pick the exact name iai_mtisess, not
		// old_iai_mtisess, whose name ends with it.
		CookieManager.getInstance().setCookie("http://c.example/", "n=1");
		CookieManager.getInstance().setCookie("http://c.example/", "iai_mtisess=S2");
		CookieManager.getInstance().setCookie("http://c.example/", "old_iai_mtisess=S1");
		assertEquals("S2", SystemUtils.getWebViewCookieValue("http://c.example/", "iai_mtisess"));
		assertNull(SystemUtils.getWebViewCookieValue("http://c.example/", "other"));
	}

	@Test
	public void restfulBuildersMakeTheirPathsAndQueries() {
		// Empty elements are skipped, so {"", "a"} gives "a" with no leading comma, and a null
		// array gives null.
		assertEquals("status,likes", Restful.join(new String[] { "status", "likes" }, ","));
		assertEquals("a", Restful.join(new String[] { "", "a" }, ","));
		assertNull(Restful.join(null, ","));

		// With nothing set, the path falls back to @me/@self/ with an empty pid, and format=json
		// always leads the query.
		Restful restful = new Restful();
		assertEquals("@me/@self/?format=json", restful.joinRequestUrl());
		restful.setGuid("42");
		restful.setSelector("@friends");
		restful.setPid("9");
		restful.setFields(new String[] { "id", "nickname" });
		restful.setCount("10");
		// The path is guid/selector/pid; the query follows in the fixed order format, fields
		// (joined by commas), count.
		assertEquals("42/@friends/9?format=json&fields=id,nickname&count=10", restful.joinRequestUrl());
		// Clearing both the template and the field parameters restores the default URL checked
		// above.
		restful.clearTemplateParam();
		restful.clearFieldParam();
		assertEquals("@me/@self/?format=json", restful.joinRequestUrl());
		restful.setPid("9");
		restful.setFilterBy("nickname");
		restful.setFilterOp("contains");
		// Filter values are percent-encoded, with %20 for a space and %26 for '&', so the
		// ampersand cannot split the query.
		restful.setFilterValue("Race & Fan");
		assertEquals("@me/@self/9?format=json&filterBy=nickname&filterOp=contains&filterValue=Race%20%26%20Fan",
				restful.joinRequestUrl());

		// PeopleAPI splits the URL into template and query; hasApp sits between fields and the
		// three filter parameters.
		PeopleAPI people = new PeopleAPI();
		people.setFields("id");
		people.setHasApp(true);
		people.setFilterBy("nickname");
		people.setFilterOp("contains");
		people.setFilterValue("Race & Fan");
		assertEquals("@me/@self", people.getTemplateString());
		assertEquals("?format=json&fields=id&hasApp=true&filterBy=nickname&filterOp=contains&filterValue=Race%20%26%20Fan",
				people.getQueryString());

		// ActivityAPI leaves the filter parameters out of its query even when they are set.
		ActivityAPI activity = new ActivityAPI();
		activity.setFilterBy("nickname");
		activity.setStartIndex("5");
		assertEquals("activities ignore filters", "?format=json&startIndex=5", activity.getQueryString());

		// WalletAPI adds pid and fid as two path segments, and setFormat replaces json in the
		// query.
		WalletAPI wallet = new WalletAPI();
		wallet.setPid("p1");
		wallet.setFid("f2");
		wallet.setFormat("xml");
		assertEquals("@me/@self/p1/f2", wallet.getTemplateString());
		assertEquals("?format=xml", wallet.getQueryString());
	}

	@Test
	public void jsonRoundTripsStringsListsAndMapsOnly() {
		Map<String, Object> inner = new HashMap<>();
		inner.put("k", "v");
		Map<String, Object> map = new HashMap<>();
		map.put("s", "text");
		map.put("l", Arrays.asList("a", "b"));
		map.put("m", inner);
		map.put("n", null);
		Map<String, Object> back = JsonUtils.getJsonMap(JsonUtils.getJsonString(map));
		assertEquals("text", back.get("s"));
		assertEquals(Arrays.asList("a", "b"), back.get("l"));
		assertEquals(inner, back.get("m"));
		// A null value survives the round trip only as an empty string, while the nested list and
		// map come back equal.
		assertEquals("a null comes back as an empty string", "", back.get("n"));

		// One Integer value makes getJsonString return null for the whole map instead of skipping
		// that entry.
		map.put("i", 1);
		assertNull("numbers are not supported", JsonUtils.getJsonString(map));
		// Parsing keeps a numeric key but with a null value; unparsable text returns null, and
		// SystemUtils.getJsonMap treats a boolean the same way.
		Map<String, Object> numbers = JsonUtils.getJsonMap("{\"a\":1,\"b\":\"x\"}");
		assertTrue(numbers.containsKey("a"));
		assertNull(numbers.get("a"));
		assertNull(JsonUtils.getJsonMap("not json"));
		assertNull(SystemUtils.getJsonMap("{\"a\":true}").get("a"));
	}

	@Test
	public void itemboxErrorCodesSettingsAndInitChecksMap() {
		// E001, E009 and E010 map to their own ItemboxCode constants, and an empty code falls to
		// ITEMBOX_ERR_OTHER.
		assertEquals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE, ItemboxSystemUtils.getItemBoxCodeErr("E001"));
		assertEquals(ItemboxCode.ITEMBOX_ERR_PAYMENT_NO_ITEM, ItemboxSystemUtils.getItemBoxCodeErr("E009"));
		assertEquals(ItemboxCode.ITEMBOX_ERR_PAYMENT_QUALEFEN_RIDIRECT, ItemboxSystemUtils.getItemBoxCodeErr("E010"));
		assertEquals(ItemboxCode.ITEMBOX_ERR_OTHER, ItemboxSystemUtils.getItemBoxCodeErr(""));

		// For brand 1 the init check fails with an empty or a set app id when the last argument is
		// null; brand 2 passes even with both nulls.
		assertFalse(ItemboxSystemUtils.checkIAPLibInit((short) 1, "", null));
		assertFalse(ItemboxSystemUtils.checkIAPLibInit((short) 1, "app", null));
		assertTrue("other brands are not checked", ItemboxSystemUtils.checkIAPLibInit((short) 2, null, null));

		// The test application counts as a development build, and the boolean passed to
		// getItemBoxBuyUrl picks which of the two buy URLs is returned.
		assertTrue(ItemboxSystemUtils.isItemboxSdkDevelop(app));
		assertEquals("http://sb-itembox.portal.example/itembox/buy", ItemboxSdkProperty.getItemBoxBuyUrl(true));
		assertEquals("http://itembox.portal.example/itembox/buy", ItemboxSdkProperty.getItemBoxBuyUrl(false));
		assertEquals(64, ItemboxSdkProperty.getQualefenChargeArgsLengthMax());
		// Only the suffix is fixed: the app id wrapped in itembox_appid(...) and then the SDK tag.
		String agent = ItemboxSystemUtils.getUserAgent("abc", app);
		assertTrue(agent, agent.endsWith(" itembox_appid(abc) ITEMBOX SDK"));
	}

	@Test
	public void theSessionTravelsEncryptedBetweenApps() throws Exception {
		// The session is sealed with a key built from the sender's package name and travels as a
		// byte-array extra, so only that same package name opens it; a missing extra gives null.
		byte[] sealed = SigUtils.encryptAESasByte("S123", CryptUtils._getKeyString("com.other.game"));
		Intent intent = new Intent().putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS", sealed);
		assertEquals("S123", SigUtils.getIaiMtisess(intent, "com.other.game", ""));
		assertNull("another sender's key does not open it", SigUtils.getIaiMtisess(intent, "com.third.game", ""));
		assertNull(SigUtils.getIaiMtisess(new Intent(), "com.other.game", ""));
		assertFalse(Arrays.equals(sealed, "S123".getBytes("UTF-8")));

		// Decoding accepts mixed case: "0aFF" gives 0x0a then 0xff.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, GaiaHex._decodeHex("0aFF"));
		assertEquals(0, GaiaHex._decodeHex("").length);
		// _fromQualefenApl reports the boolean extra's value, and _existsQualefenApl is false when
		// no such app is installed.
		assertTrue(QualefenUtils._fromQualefenApl(new Intent().putExtra(QualefenUtils.EXTRA_IAI_FROM_M00001, true)));
		assertFalse(QualefenUtils._fromQualefenApl(new Intent().putExtra(QualefenUtils.EXTRA_IAI_FROM_M00001, false)));
		assertFalse("no shop app is installed", QualefenUtils._existsQualefenApl(app));
	}
}
