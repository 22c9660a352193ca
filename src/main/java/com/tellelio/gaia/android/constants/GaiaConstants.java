/*
 * Gathers the SDK's shared constants: fully qualified class names held as strings, Intent-extra,
 * metadata and cookie key names, small integer state codes, and eight String-to-String maps of
 * server settings. Each filled map pairs one platform family with either a production or a sandbox
 * environment, and the families mostly share key names, so picking a map and then calling get with
 * a fixed key yields that environment's value. The SMP maps are empty, so every lookup in them
 * returns null. Keys absent from a map also return null, while some present keys hold an empty
 * string, and callers must handle both. String and int constants initialised from literals are
 * compile-time constants inlined into calling classes, so changing one means recompiling its
 * users; the maps are built once, when the class is initialised.
 */
package com.tellelio.gaia.android.constants;

import java.util.HashMap;

/**
 * Declares only static members and no constructor, so Java supplies a public no-argument one; an
 * instance would carry no state of its own.
 */
public class GaiaConstants {

    /**
     * Each value names a class as a plain string, one per platform family, so the compiler never
     * checks that the class exists; renaming or moving a target class must be mirrored here by
     * hand.
     */
    public static final String RESOURCEID_MANAGER_ENTAGJP_CLASS = "com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpResourceIDManager";
    public static final String RESOURCEID_MANAGER_YAMADA_CLASS = "com.tellelio.gaia.android.platform.yamada.sdk.util.GaiaYamadaResourceIDManager";
    public static final String RESOURCEID_MANAGER_JIBEENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.util.GaiaJibeEntagComResourceIDManager";
    public static final String RESOURCEID_MANAGER_SMP_CLASS = "com.tellelio.gaia.android.platform.smp.sdk.util.GaiaSmpResourceIDManager";
    
	/**
	 * These four entries line up with the resource ID manager names above, one per platform
	 * family, and are likewise unchecked strings.
	 */
	public static final String GAIA_ENTAGJP_CLASS = "com.tellelio.gaia.android.platform.entagjp.sdk.GaiaEntagJp";
	public static final String GAIA_YAMADA_CLASS = "com.tellelio.gaia.android.platform.yamada.sdk.GaiaYamada";
	public static final String GAIA_JIBEENTAGCOM_CLASS = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.GaiaJibeEntagCom";
	public static final String GAIA_SMP_CLASS = "com.tellelio.gaia.android.platform.smp.sdk.GaiaSMP";
	
    /**
     * Both values are dotted strings, so compareTo orders them character by character: "2.10.0"
     * would sort before "2.9.0". Numeric comparison needs each dot-separated part parsed first.
     */
    public static final String GAIA_SDK_VERSION_4_ENTAG_JP = "2.5.2";
    public static final String GAIA_SDK_VERSION_4_JIBE_ENTAG_COM = "2.2.6";
    
    /**
     * Key string, inlined into callers like every literal constant here.
     */
    public static final String ENTAGJP_GAME_APL = "entagjp_game";
    
    /**
     * The value is the one-character string "1", not an int, so a match needs equals; an Integer 1
     * or a "1" built at run time will not be equal under ==.
     */
    public static final String SSO_DONE = "1";
    public static final String SSO_SENDER_APP_NAME = "sso_app_name";
    
    /**
     * Class-name strings again: the compiler doesn't check them against the classes they name.
     */
    public static final String SSO_ACTIVITY_CLASS = "com.tellelio.gaia.android.platform.entagjp.login.SsoActivity";
	public static final String ENCODE_KEY_CLASS  = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.EncodeKeyActivity"; 

	/**
	 * The field names and their string values differ (CHALLENGE_FRIENDS_USERNAME holds
	 * "SEND_FRIEND_NAME"), and only the value travels with the data, so search for both when
	 * tracing a key.
	 */
	public static final String CHALLENGE_FRIENDS_USERNAME = "SEND_FRIEND_NAME";
    public static final String CHALLENGE_FRIENDS_JIBE_ID  = "SEND_FRIEND_JIBE_ID";
    public static final String CHALLENGE_FRIENDS_CONTACT_ID = "SEND_FRIEND_CONTACT_ID";
	public static final String CHALLENGE_MESSAGE = "SEND_MESSAGE";
	public static final String CHALLENGE_MY_USER_NAME = "SEND_MY_USER_NAME";
	
    /**
     * INVITATION_TIME and INVITATION_TIME_MILLIS are distinct keys, so storing under one and
     * reading the other finds nothing.
     */
    public static final String INVITATION_MESSAGE = "INVITATION_MESSAGE";
    public static final String INVITATION_USERID = "INVITATION_USERID";
    public static final String INVITATION_TIME = "INVITATION_TIME";
    public static final String INVITATION_USER_NAME = "INVITATION_USER_NAME";
    public static final String INVITATION_TIME_MILLIS = "INVITATION_TIME_MILLIS";
    
    /**
     * Every class path below starts with this package value.
     */
    public static final String PACKAGE_ARENA = "com.tellelio.gaia";

	/**
	 * Fully qualified activity names held as strings; a rename of any of these classes has to be
	 * copied here by hand.
	 */
	public static final String CLASS_PATH_ARENA_TOP = "com.tellelio.gaia.android.arena.ArenaTopActivity";
    public static final String CLASS_PATH_DISCOVERING_FRIENDS = "com.tellelio.gaia.android.arena.DiscoveringFriendsActivity";
	public static final String CLASS_PATH_PLAY_FRIENDS = "com.tellelio.gaia.android.arena.PlayFriendsActivity";
	
	public static final String CLASS_PATH_ARENA_MENU = "com.tellelio.gaia.android.arena.GameMenuActivity";
	/**
	 * CHAT_SERVICE_RECEIVER and CHAT_SERVICE_RECEIVER2 name two different classes in the same
	 * package, so they are not interchangeable.
	 */
	public static final String CALL_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.voicechat.receiver.VoiceChatReceiver";
    public static final String VIDEOSHARING_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.videoshare.receiver.VideoShareReceiver";
    public static final String CHAT_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.textchat.receiver.TextChatReceiverProxy";
    public static final String CHAT_SERVICE_RECEIVER2 = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.textchat.receiver.TextChatReceiver";
    public static final String CHALLENGE_SERVICE_RECEIVER = "com.tellelio.gaia.android.platform.jibeentagcom.sdk.a2a.datasession.challengeReceiver.ChallengeReceiver";
    
    /**
     * Evaluates at compile time to 10000. The unit is not stated here; read as milliseconds, the
     * unit that java.net.URLConnection timeouts take, it is ten seconds.
     */
    public static final int TIMEOUT_FOR_INTERNAL_HTTP_CONNECTION = 10 * 1000;
    
    /**
     * The value is lowercase, and String.equals is case-sensitive, so "Android" would not match.
     */
    public static final String Android_MARKET = "android";
    
    /**
     * Key names for metadata lookups. META_IS_SSO's value is upper case, unlike the other five, so
     * it must be copied exactly.
     */
    public static final String META_APP_ID = "application_id";
    public static final String META_APP_FULL_NAME = "application_fullname";
    public static final String META_APP_SITE_ID = "application_siteid";
    public static final String META_ENVIRONMENT = "environment";
    public static final String META_DL_MARKET = "dl_market";
	public static final String META_IS_SSO = "ENTAGJP_SSO";
    
    /**
     * Plain key string, separate from META_IS_SSO's key.
     */
    public static final String SSO_FLAG = "sso_flag";

    /**
     * The trailing comma is allowed in Java array initialisers, so this array has exactly one
     * element, equal to PARENT_SHOP_APL. final fixes only the reference: the element can still be
     * reassigned, and the array is not inlined.
     */
    public static final String[] PARENT_APLS = {"shop", };
	public static final String PARENT_SHOP_APL = "shop";
    
    /**
     * "final static" and "static final" mean the same thing. The cookie names are case-sensitive.
     */
    public final static String COOKIE_KEY_IS_LOGIN = "isLogin";
    public static final String COOKIE_KEY_IS_SIGNUP = "isSignup";
    
    /**
     * FROM_PACKAGE_NAME's value is just "package", short and easy to collide with other extras
     * sharing the same bundle.
     */
    public static final String FROM_APPLICATION_NAME = "from_application_name";
	public static final String FROM_APPLICATION_ID   = "from_application_id";
	public static final String FROM_APPLICATION_PACKAGE   = "from_application_package";
	public static final String FROM_PACKAGE_NAME   = "package";
	
    /**
     * Cookie name string; the field name's spelling is kept as is.
     */
    public final static String COOKIE_SESSIOND_ID = "session_id";
    
    public final static String EXTRA_IAI_MTISESS = "jp.co.velmetia.sci.iai.IAI_MTISESS";  // iAppInstall Session Name
    /**
     * A short lowercase name kept beside the longer extra name above; the two strings are
     * different keys.
     */
    public final static String QUALEFEN_IAI_MTISESS = "iai_mtisess";
    
    // Resource型 
    public final static String R_STRING = "string";
    /**
     * These values match Android's resource type names (string, layout, id, drawable), the form
     * that name-based resource lookups expect.
     */
    public final static String R_LAYOUT = "layout";
    public final static String R_ID = "id";
    public final static String R_DRAWABLE = "drawable";
    
	/**
	 * Four distinct codes from 0 to 3. They are not bit flags: 0x0003 equals 0x0001 | 0x0002, so
	 * OR-ing START_CONNECT_STATE with CONNECTED_STATE would read as DISCONNECTED_STATE.
	 */
	public static final int START_CONNECT_STATE   = 0x0001;
	public static final int CONNECTED_STATE       = 0x0002;
	public static final int INIT_STATE            = 0x0000;
	public static final int DISCONNECTED_STATE    = 0x0003;

	/**
	 * These reuse the values 1 and 2 already taken by START_CONNECT_STATE and CONNECTED_STATE, so
	 * an int alone doesn't say which group it came from.
	 */
	public static final int ARENA_MENU            = 0x0001;
	public static final int PLAY_FRIENDS          = 0x0002;
	
	/**
	 * 情報切替: JibeEntagCom: プロダクションサーバ
	 */
	public static final HashMap<String, String> JIBEENTAGCOM_PRODUCTION = new HashMap<String, String>() {
		{
			// The double-brace form makes an anonymous HashMap subclass whose instance initialiser
			// runs these puts once, when the static field is set. Being in a static context, it
			// captures no enclosing instance. final fixes only the reference, so a later put by
			// any caller changes the map for everyone.
			put("restful_api_url", "http://sp.api.platform.example/");
			// Base URLs end with "/" and endpoint paths don't begin with one, so plain
			// concatenation, restful_api_url + api_endpoint_people, yields exactly one slash
			// between them.
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");			
			// api_endpoint_jibecheckout is present in all three production maps and in this
			// family's sandbox, but absent from the other two sandboxes, where get returns null.
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");

			
			// In the sandbox counterpart this key holds an empty string, so a caller must test for
			// "" as well as null.
			put("service_url_settlement", "http://settle.games.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail", "http://games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://games.portal.example/member/introduction");
			
			// Custom-scheme values rather than web addresses. Their scheme prefix differs between
			// this production map and its sandbox.
			put("oauth_callback_url", "entag://sapcallbackurl");
			// gaia_login_url exists only in this map pair; the other families return null for it.
			put("gaia_login_url", "http://com.if.platform.example/auth-stg");
			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");
			put("request_token", "https://pf.games.portal.example/authenticate/requesttoken");
			put("access_token", "https://pf.games.portal.example/authenticate/accesstoken");
			put("verifyrequest_token", "https://pf.games.portal.example/authenticate/verifyrequesttoken");
			put("app_webviewer_url", "http://games.portal.example/");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://games.portal.example");
			put("gaia_mypage_url", "http://games.portal.example/member"); 
			put("gaia_game_url", "http://pf.games.portal.example/application/");
			put("gaia_gametop_url", "http://games.portal.example/game/top");		
			put("gaia_mygame_url", "http://games.portal.example/game/my");
			// This family sends one user_agent_add string, and the other two families share a
			// different one.
			put("user_agent_add", "Gaia SDK For SGN");
			// gaia_cookie_domain starts with a dot, covering subdomains, while
			// gaia_cookie_full_domain names a single host.
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.games.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			put("settle_url", "http://settle.games.portal.example/");
			put("jso_url", "http://games.portal.example/jso/");
			
			// This family keeps both the gaia_ and entag_ download, version-code and market-reject
			// keys in both environments.
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("entag_download_url", "http://m.portal.example/vault/");
	        
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("entag_version_code_url", "http://m.portal.example/vault_versions/");
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("entag_market_rejects_url", "http://m.portal.example/vault_market_rejects/");
		}
	};
	
	/**
	 * 情報切替: JibeEntagCom: サンドボックス
	 */
	public static final HashMap<String, String> JIBEENTAGCOM_SANDBOX = new HashMap<String, String>() {
		{
			// This map has the same key set as the production map above, although the insertion
			// order differs; HashMap keeps no order, so only the values change when the
			// environment flips.
			put("restful_api_url", "http://com.if.platform.example/sgn/sgn_demo_gaia/web/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");
			
			// Present but empty: containsKey is true and get returns "", unlike a missing key,
			// which returns null.
			put("service_url_settlement", "");
			put("service_url_minimail", "http://sb.games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://sb.games.portal.example/member/introduction");
			
			// This value's scheme prefix differs from the production value.
			put("oauth_callback_url", "gaia://sapcallbackurl");
			put("oauth_logout_url", "gaia://logout");
			put("oauth_login_url", "gaia://login");
			put("request_token", "http://com.if.platform.example/sgn/sgn_demo_gaia/web/authenticate/requesttoken");
			put("access_token", "http://com.if.platform.example/sgn/sgn_demo_gaia/web/authenticate/accesstoken");
			put("verifyrequest_token", "http://com.if.platform.example/sgn/sgn_demo_gaia/web/authenticate/verifyrequesttoken");
			put("app_webviewer_url", "http://com.if.platform.example/sgn/sgn_demo_gaia/web/");
			put("gaia_top_url", "http://com.if.platform.example/");
			put("gaia_mypage_url", "http://com.if.platform.example/member"); 
			put("gaia_game_url", "http://sb-osp.games.portal.example/application/");
			put("gaia_gametop_url", "http://com.if.platform.example/game/top");		
			put("gaia_mygame_url", "http://sb.games.portal.example/game/my");
			put("gaia_login_url", "http://com.if.platform.example/auth-stg");
			put("user_agent_add", "Gaia SDK For SGN");
			// Only this family's cookie domain changes between environments; the other two
			// families keep the same domain in both.
			put("gaia_cookie_domain", ".platform.example");
			put("gaia_cookie_full_domain", "com.if.platform.example");
			put("move_app_url", "gaia://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			put("settle_url", "http://settle.games.portal.example/");
			put("jso_url", "http://games.portal.example/jso/");
			
			// Its position among the puts doesn't matter, because HashMap lookup is independent of
			// insertion order.
			put("qualefen_url", "https://sb-portal.games.portal.example/");
			
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("entag_download_url", "http://devm.portal.example/vault/");
	        
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("entag_version_code_url", "http://devm.portal.example/vault_versions/");
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("entag_market_rejects_url", "http://devm.portal.example/vault_market_rejects/");   
		}
	};
	
	/**
	 * 情報切替: EntagJP: プロダクションサーバ
	 */
	public static final HashMap<String, String> ENTAGJP_PRODUCTION = new HashMap<String, String>() {
		{
			// This family adds keys not found in the first pair: api_endpoint_sso,
			// regist_callback_url, check_uid, the *_legacy URLs, the game-mall keys, the
			// settlement result URLs and the peer-play keys.
			put("restful_api_url", "http://sp.api.platform.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");
			
			// api_endpoint_sso appears in this family and the next, but not in the first pair.
			put("api_endpoint_sso", "api/restful/v1/sso/");
			
			put("service_url_settlement", "http://settle.games.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail", "http://games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://games.portal.example/member/introduction");
			
			put("oauth_callback_url", "entag://sapcallbackurl");
			// regist_callback_url and check_uid appear in this family and the next, in both
			// environments.
			put("regist_callback_url", "entag://registercallbackurl");
			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");
			put("request_token", "https://pf.games.portal.example/authenticate/requesttoken");
			put("access_token", "https://pf.games.portal.example/authenticate/accesstoken");
			put("verifyrequest_token", "https://pf.games.portal.example/authenticate/verifyrequesttoken");
			// A token-service URL stored beside the three token URLs above.
			put("check_uid", "https://pf.games.portal.example/authenticate/checkuid");

			put("app_webviewer_url", "http://games.portal.example/");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://games.portal.example");
			// The *_legacy keys (top, settle, jso) occur only in this family's two maps.
			put("gaia_top_url_legacy", "http://legacy.portal.example");
			
			put("gaia_mypage_url", "http://games.portal.example/member"); 
			put("gaia_game_url", "http://pf.games.portal.example/application/");
			put("gaia_gametop_url", "http://pf.games.portal.example/game/top");		
			put("gaia_mygame_url", "http://pf.games.portal.example/game/my");
			put("user_agent_add", "Gaia SDK For Entag");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.games.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			put("settle_url", "http://settle.games.portal.example/");
			put("settle_url_legacy", "http://settle.legacy.portal.example/");
			
			put("jso_url", "http://games.portal.example/jso/");
			put("jso_url_legacy", "http://legacy.portal.example/jso/");
			
			// A second put with the same key replaces the first, so after initialisation
			// gaia_download_url holds "", not the earlier URL. The same applies to the two key
			// pairs below.
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("gaia_download_url", "");
	        
	        // Same overwrite: both gaia_version_code_url and gaia_market_rejects_url end up as
	        // empty strings here, and this map has no entag_ counterparts at all, so get returns
	        // null for those.
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("gaia_version_code_url", "");	        
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("gaia_market_rejects_url", "");
	        
	        // ゲームモール
	        put("gameMall_landing", "http://tlc.portal.example/tlc/landing?yp=s120215Gs3y");
	        // In production gameMall_landing and gameMall_top_url differ; in the sandbox both hold
	        // the same value.
	        put("gameMall_top_url", "http://pf.games.portal.example/game/mallTop?id=2579");

	        // ゲームモール：GaiaLoginViewerの派生クラス
			put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			
			// Stored as a String, so a caller needing a number must parse it. The same value
			// appears in the game-mall entries of both environments in this family and the next.
			put("gameMall_applicationId", "10078");			
			
			// Among the filled maps, only this family carries the gaia_settle_* keys; in its
			// sandbox all three are empty strings.
			put("gaia_settle_am_qualefen_api_url", "https://www.portal.example/apl/iabilling/receive_event");
			
			// The value ends with an open query parameter, so a caller completes it by appending
			// the item identifier directly, with no separator.
			put("gaia_settle_complete_url", "http://settle.games.portal.example/smp/qualefen_smart_iab_coin_complete.do?sdk_iab_item_id=");
			// No parameter here, so the cancel URL is used as is.
			put("gaia_settle_cancel_url", "http://settle.games.portal.example/smp/qualefen_smart_iab_coin_cancel.do");
			
			// 対戦相手リスト取得用URL
			put("gaia_p2p_play_friends_list_url", "");
			
			// 対戦相手を指定した際に飛ばすURL
			put("gaia_p2p_play_friend_url", "entag://playfriendslist");

		}
	};

	/**
	 * 情報切替: EntagJP: サンドボックス
	 */
	public static final HashMap<String, String> ENTAGJP_SANDBOX = new HashMap<String, String>() {
		{
			// Differs from its production map: it has no api_endpoint_jibecheckout, adds the three
			// entag_ download-related keys, and leaves jso_url, jso_url_legacy and the settlement
			// result URLs empty.
			put("restful_api_url", "http://sb.sp.api.platform.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			
			// Same endpoint path as in production; only restful_api_url changes between the two
			// environments.
			put("api_endpoint_sso", "api/restful/v1/sso/");
			
			// Identical to settle_url below, whereas in production the two keys hold different
			// values.
			put("service_url_settlement", "http://sb.games.portal.example/sandbox/coin/setting");
			put("service_url_minimail", "http://sb.games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://sb.games.portal.example/member/introduction");
			
			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "entag://registercallbackurl");
			
			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");
			
			put("request_token", "http://sb-osp.games.portal.example/authenticate/requesttoken");
			put("access_token", "http://sb-osp.games.portal.example/authenticate/accesstoken");
			put("verifyrequest_token", "http://sb-osp.games.portal.example/authenticate/verifyrequesttoken");
			// Sandbox token and check URLs share one host, while production uses another.
			put("check_uid", "http://sb-osp.games.portal.example/authenticate/checkuid");
			
			
			put("app_webviewer_url", "http://sb.games.portal.example/");
			put("qualefen_url", "https://sb-portal.games.portal.example/");
			put("gaia_top_url", "http://sb.games.portal.example/");
			put("gaia_top_url_legacy", "http://sb.legacy.portal.example/");
			put("gaia_mypage_url", "http://sb.games.portal.example/member");
			put("gaia_game_url", "http://sb-osp.games.portal.example/application/");
			put("gaia_gametop_url", "http://sb-osp.games.portal.example/game/top");
			put("gaia_mygame_url", "http://sb-osp.games.portal.example/game/my");
			put("user_agent_add", "Gaia SDK For Entag");
			// The cookie domain matches production, and only the full domain changes host.
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "sb-osp.games.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			// settle_url_legacy differs only in host from settle_url.
			put("settle_url", "http://sb.games.portal.example/sandbox/coin/setting");
			put("settle_url_legacy", "http://sb.legacy.portal.example/sandbox/coin/setting");
			
			// Both jso keys are empty strings here, not missing.
			put("jso_url", "");
			put("jso_url_legacy", "");
			
			// Unlike production, where the gaia_ keys are overwritten with "" and the entag_ keys
			// are absent, every download-related key here holds a non-empty value.
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("entag_download_url", "http://sb.download.platform.example/qualefen/market/vault/");
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("entag_version_code_url", "http://sb.download.platform.example/qualefen/market/vault_versions/");
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("entag_market_rejects_url", "http://sb.download.platform.example/qualefen/market/vault_market_rejects/");
	        
	        // ゲームモール
	        put("gameMall_landing", "http://sb.games.portal.example/sandbox/application/list");
	        // Same value as gameMall_landing, so both lookups send the user to one page in this
	        // environment.
	        put("gameMall_top_url", "http://sb.games.portal.example/sandbox/application/list");
	        
	        // A class name held as a string, identical in this family's and the next family's
	        // maps, and unchecked by the compiler.
	        put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
	        put("gameMall_applicationId", "10078");	        
	        
	        // All three settlement result keys are present but empty in the sandbox.
	        put("gaia_settle_am_qualefen_api_url", "");
			put("gaia_settle_complete_url", "");
			put("gaia_settle_cancel_url", "");
			
			// 対戦相手リスト取得用URL
			put("gaia_p2p_play_friends_list_url", "http://if.sgn.legacy.example/api_test/test3.php");
			
			// 対戦相手を指定した際に飛ばすURL
			put("gaia_p2p_play_friend_url", "entag://playfriendslist");

		}
	};

	/**
	 * 情報切替: プロダクションサーバ
	 */
	public static final HashMap<String, String> YAMADA_PRODUCTION = new HashMap<String, String>() {
		{
			// This family matches the previous one's production keys, except that it drops the
			// *_legacy keys, gameMall_landing, the gaia_settle_* keys and the peer-play keys,
			// which all return null here.
			put("restful_api_url", "http://sp.api.platform.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			put("api_endpoint_jibecheckout", "api/restful/v1/jibecheckout/");
			
			put("api_endpoint_sso", "api/restful/v1/sso/");
			
			put("service_url_settlement", "http://settle.games.portal.example/vmg/logcoin_list.do");
			put("service_url_minimail", "http://games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://games.portal.example/member/introduction");
			
			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "entag://registercallbackurl");
			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");
			put("request_token", "https://pf.games.portal.example/authenticate/requesttoken");
			put("access_token", "https://pf.games.portal.example/authenticate/accesstoken");
			put("verifyrequest_token", "https://pf.games.portal.example/authenticate/verifyrequesttoken");
			put("check_uid", "https://pf.games.portal.example/authenticate/checkuid");

			// app_webviewer_url and gaia_top_url hold the same value in both of this family's
			// maps.
			put("app_webviewer_url", "http://www.retailer.example/index2.html");
			put("qualefen_url", "https://www.portal.example/");
			put("gaia_top_url", "http://www.retailer.example/index2.html");
			
			put("gaia_mypage_url", "http://games.portal.example/member"); 
			put("gaia_game_url", "http://pf.games.portal.example/application/");
			put("gaia_gametop_url", "http://pf.games.portal.example/game/top");		
			put("gaia_mygame_url", "http://pf.games.portal.example/game/my");
			put("user_agent_add", "Gaia SDK For Entag");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "pf.games.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			// Only settle_url is present, with no settle_url_legacy, so get returns null for that
			// key here.
			put("settle_url", "http://settle.games.portal.example/");
			
			put("jso_url", "http://games.portal.example/jso/");
			
			// Overwritten as in the previous family: all three gaia_ download-related keys end up
			// as "", and no entag_ keys exist in this map.
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("gaia_download_url", "");
	        
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("gaia_version_code_url", "");	        
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("gaia_market_rejects_url", "");
	        
	        // ゲームモール
	        put("gameMall_top_url", "http://www.retailer.example/point/");

	        // ゲームモール：GaiaLoginViewerの派生クラス
			put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			
			// The same string as in the other family's game-mall entries.
			put("gameMall_applicationId", "10078");
		}
	};

	/**
	 * 情報切替: サンドボックス
	 */
	public static final HashMap<String, String> YAMADA_SANDBOX = new HashMap<String, String>() {
		{
			// Its key set mirrors the previous family's sandbox minus the legacy, landing,
			// settlement and peer-play keys, and likewise has no api_endpoint_jibecheckout.
			put("restful_api_url", "http://sb.sp.api.platform.example/");
			put("api_endpoint_people", "api/restful/v1/people/");
			put("api_endpoint_activity", "api/restful/v1/activities/");
			put("api_endpoint_message", "api/restful/v1/messages/");
			put("api_endpoint_appdata", "api/restful/v1/appdata/");
			put("api_endpoint_payment", "api/restful/v1/payment/");
			put("api_endpoint_score", "api/restful/v1/score/");
			put("api_endpoint_leaderboard", "api/restful/v1/leaderboard/");
			put("api_endpoint_achievement", "api/restful/v1/achievement/");
			put("api_endpoint_matching", "api/restful/v1/matching/");
			put("api_endpoint_rejectlist", "api/restful/v1/rejectlist/");
			put("api_endpoint_appreject", "api/restful/v1/appreject/");
			put("api_endpoint_freeword", "api/restful/v1/freeword/");
			put("api_endpoint_wallet", "api/restful/v1/wallet/");
			
			put("api_endpoint_sso", "api/restful/v1/sso/");
			
			put("service_url_settlement", "http://sb.games.portal.example/sandbox/coin/setting");
			put("service_url_minimail", "http://sb.games.portal.example/message/sendToFriend");
			put("service_url_friend_invite", "http://sb.games.portal.example/member/introduction");
			
			put("oauth_callback_url", "entag://sapcallbackurl");
			put("regist_callback_url", "entag://registercallbackurl");
			
			put("oauth_logout_url", "entag://logout");
			put("oauth_login_url", "entag://login");
			
			put("request_token", "http://sb-osp.games.portal.example/authenticate/requesttoken");
			put("access_token", "http://sb-osp.games.portal.example/authenticate/accesstoken");
			put("verifyrequest_token", "http://sb-osp.games.portal.example/authenticate/verifyrequesttoken");
			put("check_uid", "http://sb-osp.games.portal.example/authenticate/checkuid");
			
			
			// The web viewer and top URL share one value here too.
			put("app_webviewer_url", "http://www.retailer.example/index2.html");
			put("qualefen_url", "https://sb-portal.games.portal.example/");
			put("gaia_top_url", "http://www.retailer.example/index2.html");
			
			put("gaia_mypage_url", "http://sb.games.portal.example/member");
			put("gaia_game_url", "http://sb-osp.games.portal.example/application/");
			put("gaia_gametop_url", "http://sb-osp.games.portal.example/game/top");
			put("gaia_mygame_url", "http://sb-osp.games.portal.example/game/my");
			put("user_agent_add", "Gaia SDK For Entag");
			put("gaia_cookie_domain", ".portal.example");
			put("gaia_cookie_full_domain", "sb-osp.games.portal.example");
			put("move_app_url", "entag://movetoappurl");
			put("game_app_url", "game://");
			put("market_url", "market://");
			put("mailto_url", "mailto:");

			// Same value as service_url_settlement, as in the other sandbox.
			put("settle_url", "http://sb.games.portal.example/sandbox/coin/setting");
			
			// Present but empty, so get returns "" rather than null.
			put("jso_url", "");
			
			// Every download-related key is non-empty here, including the three entag_ keys that
			// this family's production map lacks.
			put("gaia_download_url", "http://com.if.platform.example/sgn/dl_dev/");
	        put("entag_download_url", "http://sb.download.platform.example/qualefen/market/vault/");
	        put("gaia_version_code_url", "http://com.if.platform.example/sgn/dl_dev/versions/");
	        put("entag_version_code_url", "http://sb.download.platform.example/qualefen/market/vault_versions/");
	        put("gaia_market_rejects_url", "http://com.if.platform.example/sgn/dl_dev/market_rejects/");
	        put("entag_market_rejects_url", "http://sb.download.platform.example/qualefen/market/vault_market_rejects/");
	        
	        // ゲームモール
	        put("gameMall_top_url", "http://www.retailer.example/point/");
	        
	        // The same class-name string as in the other three game-mall entries.
	        put("gameMall_ext_class", "com.tellelio.gaia.android.sdk.GaiaLoginViewer");
			
			// The final put; after it, the map's contents are fixed by initialisation alone unless
			// a caller later changes them.
			put("gameMall_applicationId", "10078");	        
		}
	};

	/**
	 * 情報切替: SMP: プロダクション
	 */
	public static final HashMap<String, String> SMP_PRODUCTION = new HashMap<String, String>() {
		{
		}
	};

	/**
	 * 情報切替: SMP: サンドボックス
	 */
	public static final HashMap<String, String> SMP_SANDBOX = new HashMap<String, String>() {
		{
		}
	};
	
}
