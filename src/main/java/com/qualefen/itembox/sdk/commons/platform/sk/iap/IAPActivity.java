/*
 * Runs an in-app purchase of one item from an Activity: it talks to a payment server and hands the
 * purchase itself to Itembox.buyDynamicItem. A subclass calls IAPLibInit to supply the settings,
 * then popPurchaseDlg. That method validates the input, issues a payment synchronously to obtain a
 * payment ID, and starts the purchase with a listener that later reads the payment status and
 * completes the payment. IAPLibInit and onCreate set up setting, userAgent and isDevelop. The
 * response parsers write paymentId and paymentStatus, and the listener reads them. Every outcome
 * is reported through setting.ClientListener, either as a callback or as an (error, detail) code
 * pair.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;

import com.qualefen.itembox.sdk.commons.Itembox;
import com.qualefen.itembox.sdk.commons.ItemboxResultListener;
import com.qualefen.itembox.sdk.commons.ItemboxSystemUtils;
import com.qualefen.itembox.sdk.commons.Utils;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.logging.ItemboxSdkLog;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.completepayment.CompletePaymentAPI;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.completepayment.CompletePaymentRequestData;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment.IssuePaymentAPI;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment.IssuePaymentData;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment.IssuePaymentRequestData;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status.GetstatusApi;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status.GetstatusData;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status.GetstatusRequestData;
import com.qualefen.itembox.sdk.gson.Gson;
import com.qualefen.itembox.sdk.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class IAPActivity extends Activity{

    /**
     * 開発モード判定
     */
    private boolean isDevelop;
    /**
     * ユーザーエージェント
     */
    private String userAgent;
    /**
     * インタラプトホーム設定
     */
    private IAPLibSetting setting;
    /**
     * paymentId
     */
    private String paymentId = "";
    /**
     * paymentStatus
     */
    private String paymentStatus = "";

    /**
     * Must run before popPurchaseDlg, because checkValue, the request calls and every listener
     * callback read setting and userAgent. The user agent is built from the app ID and the
     * application context.
     */
    protected void IAPLibInit(IAPLibSetting psetting) {
        //インタラプトホーム設定情報初期化
    	this.setting = psetting;
    	this.userAgent = ItemboxSystemUtils.getUserAgent(psetting.AppID, this.getApplicationContext());
    }

    /**
     * checkValue
     * @param item_id String
     * @param item_name String
     * @return boolean
     */
    private boolean checkValue(String item_id, String item_name){
        // When the init check fails there may be no listener to report to, so a null
        // ClientListener gets an alert dialog instead of the 1999/0 callback.
        if(!ItemboxSystemUtils.checkIAPLibInit(ItemboxSystemUtils.SK_BUILTIN, setting.AppID, setting.ClientListener)){
        	if(setting.ClientListener == null){
        		new AlertDialog.Builder(this)
        		.setMessage("Err => " + "onError : error:1999[0]")
        		.setPositiveButton("OK", null)
        		.create().show();
        	}else{
        		setting.ClientListener.onError(1999, 0);
        	}
            return false;
        }

        //各種認証情報
        String iai_mtisess = ItemboxSystemUtils.getWebViewMtiSessionCookieValue(isDevelop);
        // Only the first failed check is reported. A missing session cookie gives 2000/1, an empty
        // item ID gives 2001/0, and a name over 64 characters (for example, 65) also gives 2001/0.
        // A null name passes.
        if(Utils.isEmpty(iai_mtisess)){
            //認証エラー
        	setting.ClientListener.onError(2000, 1);
        }else if(Utils.isEmpty(item_id)){
            //商品コードエラー
        	setting.ClientListener.onError(2001, 0);
        }else if( (item_name!= null) && (item_name.length() > 64)){
            //商品名エラー
        	setting.ClientListener.onError(2001, 0);
        }else{
            return true;
        }
        return false;
    }

    /**
     * 支払発行リクエスト用の商品情報を作成する
     * @param item_id String
     * @param item_name String
     */
    private Map<String, String> getMap(String item_id, String item_name) {
    	// Builds one line item with a fixed amount of "1". The name key is added only for a
    	// non-empty name, so the one-argument popPurchaseDlg, which passes "", sends no name.
    	Map<String,String> item= new HashMap<String,String>();
        item.put("itemId", item_id);
        item.put("amount", "1");
        if(item_name != null && item_name.length() > 0){
        	item.put("name", item_name);
        }
        return item;
    }

    /**
     * 購入ダイアログを表示する
     * @param item_id String
     */
    protected void popPurchaseDlg(String item_id) {
    	this.popPurchaseDlg(item_id,"");
    }

    /**
     * 購入ダイアログを表示する
     * @param item_id String
     * @param item_name String
     */
    protected void popPurchaseDlg(String item_id, String item_name) {
        if(!checkValue(item_id, item_name)){
            return ;
        }

        IssuePaymentAPI ip = new IssuePaymentAPI();
        IssuePaymentRequestData ipd = new IssuePaymentRequestData();
        Map<String, String> temp = this.getMap(item_id, item_name);
        // The request takes an array of item maps; only this one item is sent.
        ipd.setItem(new Map[]{temp});

        // The request runs synchronously on the calling thread. A null result means the parser has
        // already reported the error to the listener, so returning here adds no second callback.
        paymentId = parseIssuePaymentResponse(ip.getIssuePaymentSync(setting.AppID, isDevelop, userAgent, ipd));
        if (paymentId == null) {
            return; //支払ID取得失敗
        }

        // The quantity of 1 matches the amount "1" in the issued payment request, and the
        // paymentId from that request is passed along with it.
        Itembox.buyDynamicItem(this, item_id, null, item_name, (short)1, paymentId, userAgent,
                new ItemboxResultListener() {

                    @Override
                    public ItemboxCode doOnItemQueryComplete(){
                        // Asks the client whether the item was granted, then reports the answer to
                        // the server with the payment ID. On "OK", the server's reply decides
                        // between COMPLETE and SERVER_ERR. On "NG", GAME_NG is returned whatever
                        // the server replies, though the parser may still send an error callback.
                        CompletePaymentAPI cp = new CompletePaymentAPI();
                        CompletePaymentRequestData cpd = new CompletePaymentRequestData();

                        cpd.setP(paymentId);

                        if(setting.ClientListener.onItemQueryComplete()){
                            cpd.setResult("OK");
                            if(parseCompletePaymentResponse(cp.getCompletePaymentSync(setting.AppID, isDevelop, userAgent, cpd))){
                                return ItemboxCode.ITEMBOX_STATUS_COMPLETE;
                            }else{
                                return ItemboxCode.ITEMBOX_STATUS_SERVER_ERR;
                            }
                        }else{
                            cpd.setResult("NG");
                            parseCompletePaymentResponse(cp.getCompletePaymentSync(setting.AppID, isDevelop, userAgent, cpd));

                            return ItemboxCode.ITEMBOX_STATUS_GAME_NG;
                        }
                    }

                    @Override
                    public void execute(ItemboxCode code, Map<String, Object> extras) {
                        // Fetches the status before the incoming code is used. If the server
                        // reports the payment as settled, completion runs here through
                        // doOnItemQueryComplete, and success ends in onItemPurchaseComplete. A
                        // failed completion replaces strCode with its own code name. In every
                        // other case, the incoming code goes through the mapping below.
                        String strCode = code.name();
                        ItemboxSdkLog.info("execute:code=>" + strCode);

                        GetstatusApi gs = new GetstatusApi();
                        GetstatusRequestData gsrd = new GetstatusRequestData();

                        gsrd.setP(paymentId);

                        // The parser's return value is always null; what matters is its write to
                        // paymentStatus. If the status call fails, paymentStatus keeps its earlier
                        // value, which starts as the empty string.
                        parseGetstatusResponse(gs.getStatusSync(setting.AppID, isDevelop, userAgent, gsrd));

                        if(paymentStatus.equals(ItemboxCode.ITEMBOX_PAYMENT_STATUS_COMPLETE_SETTLEMENT.getDetailMessage())){
                            ItemboxCode itemboxCode = doOnItemQueryComplete();
                            if(itemboxCode.equals(ItemboxCode.ITEMBOX_STATUS_COMPLETE)){
                                setting.ClientListener.onItemPurchaseComplete();
                                return;
                            }else{
                                strCode = itemboxCode.name();
                            }
                        }

                        // Codes are matched by enum name, and the first matching branch wins.
                        // Example: GAME_NG from a refused completion matches none of the named
                        // codes and ends in the last branch, onError(2003, 9).
                        if (strCode.equals(ItemboxCode.SDK_I001.name())) {
                            //商品購入完了
                        	setting.ClientListener.onItemPurchaseComplete();
                        } else if (strCode.equals(ItemboxCode.SDK_W001.name())) {
                            // キャンセル
                        	setting.ClientListener.onDlgPurchaseCancel();
                        } else if (strCode.equals(ItemboxCode.SDK_W005.name())) {
                        	setting.ClientListener.onDlgPurchaseCancel();
                        } else if (strCode.equals(ItemboxCode.SDK_W005.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                            //重要なお知らせ(メンテナンス)
                        	setting.ClientListener.onError(2000, 11);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2000, 1);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else if (strCode.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.name())) {
                        	setting.ClientListener.onError(2003, 9);
                        } else {
                            //Error Other
                        	setting.ClientListener.onError(2003, 9);
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The log level set here is static, so it applies to every ItemboxSdkLog call in the
        // process, not only those from this Activity.
        isDevelop = ItemboxSystemUtils.isItemboxSdkDevelop(this.getApplicationContext());
        ItemboxSdkLog.setItemboxSdkLoglevel(this.isDevelop);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * parseGetstatusResponse
     * @param msg Message
     */
    private String parseGetstatusResponse(Message msg){
        final String this_name = "parseGetstatusResponse";
        
        if(msg == null){
            ItemboxSdkLog.error(this_name +":response null.");
            setting.ClientListener.onError(2009, 0);
        }else{
            // All three parsers follow the same message protocol. what 1 marks the request start
            // and is only logged. what 2 carries a String[] of HTTP status and JSON body. what 3
            // carries the Exception that was thrown. Any other value is treated as unexpected. A
            // null message is reported as 2009/0.
            switch (msg.what) {
	            case 1:
	                //通信開始
	                ItemboxSdkLog.info(this_name + " Request Start");
	                break;
	            case 2:
	                //取得した結果
	                String[] objects = (String[]) msg.obj;
	                // A non-numeric status string makes Integer.valueOf throw
	                // NumberFormatException, and nothing here catches it.
	                int code = Integer.valueOf(objects[0]);
	                ItemboxSdkLog.info(this_name + " response code:" + objects[0]);
	                if (code == 200) {
	                    //正常
	                    final GsonBuilder builder = new GsonBuilder();
	                    builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
	                    final Gson gson = builder.create();
	                    GetstatusData gsd = gson.fromJson(objects[1], GetstatusData.class);
	                    // The status is stored in the field rather than returned; execute compares
	                    // it with the detail message of
	                    // ITEMBOX_PAYMENT_STATUS_COMPLETE_SETTLEMENT.
	                    paymentStatus = gsd.getStatus();
	                    ItemboxSdkLog.info("paymentStatus=" + paymentStatus);
	                } else {
	                    //エラー
	                    setOnError(this_name, code);
	                }
	                break;
	            case 3:
	                //想定外の例外発生
	                ItemboxSdkLog.error(this_name + " Request Error"+((Exception)msg.obj).toString());
	                setting.ClientListener.onError(2003, 9);
	                break;
	            default:
	                //想定外
	                ItemboxSdkLog.error(this_name + " Other Request Error. ");
	                setting.ClientListener.onError(2003, 9);
	                break;
	            }
        }
        return null;
    }

    /**
     * parseIssuePaymentResponse
     * @param msg Message
     * @return 正常の場合paymentIdがreturnされ、異常の場合、nullがreturnされる。
     */
    private String parseIssuePaymentResponse(Message msg){
    	
    	// resd stays null on every path except a 200 response with a non-empty payment ID, and the
    	// caller's null check relies on this.
    	String resd = null;
    	
        final String this_name = "parseIssuePaymentResponse";
        if(msg == null){
            ItemboxSdkLog.error(this_name + ":response null.");
            setting.ClientListener.onError(2009, 0);
        }else{
            switch (msg.what) {
                case 1:
                    //通信開始
                    ItemboxSdkLog.info(this_name + " Request Start");
                    break;
                case 2:
                    //取得した結果
                    String[] objects = (String[]) msg.obj;
                    int code = Integer.valueOf(objects[0]);
                    ItemboxSdkLog.info(this_name + " response code:" + objects[0]);
                    if (code == 200) {
                        //正常
                        final GsonBuilder builder = new GsonBuilder();
                        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        final Gson gson = builder.create();
                        IssuePaymentData resp_data = gson.fromJson(objects[1], IssuePaymentData.class);
                        resd = resp_data.getPaymentId();
                        // An empty ID is reported as 2003/9 and set to null, so the caller needs
                        // only one check.
                        if( resd == null || resd.equals("") ) {
                        	setting.ClientListener.onError(2003, 9);
                        	resd = null;
                    	}
                    }else{
                        //エラー
                    	setOnError(this_name, code);
                    }
                    break;
                case 3:
                    //想定外の例外発生
                    ItemboxSdkLog.error(this_name + " Request Error"+((Exception)msg.obj).toString());
                    setting.ClientListener.onError(2003, 9);
                	break;
                default:
                    //想定外
                    ItemboxSdkLog.error(this_name + " Other Request Error. ");
                    setting.ClientListener.onError(2003, 9);
                	break;
            }
        }
        return resd;
    }

    /**
     * parseCompletePaymentResponse
     * @param msg Message
     * @return 正常の場合trueがreturnされ、それ以外の場合falseがreturnされる。
     */
    private boolean parseCompletePaymentResponse(Message msg){
        final String this_name = "parseCompletePaymentResponse";
        if(msg == null){
            ItemboxSdkLog.error(this_name + ":response null.");
            setting.ClientListener.onError(2009, 0);
        }else{
                switch (msg.what) {
                case 1:
                    //通信開始
                    ItemboxSdkLog.info(this_name + " Request Start");
                    break;
                case 2:
                    //取得した結果
                    String[] objects = (String[]) msg.obj;
                    int code = Integer.valueOf(objects[0]);
                    ItemboxSdkLog.info(this_name + " response code:" + objects[0]);
                    // Only 200 counts as success, and the body is not parsed. Every other path,
                    // including the start message (what 1), returns false.
                    if (code == 200) {

                        return true;

					}else{
                        //エラー
                        setOnError(this_name, code);
                    }
                    break;
                case 3:
                    //想定外の例外発生
                    ItemboxSdkLog.error(this_name + " Request Error"+((Exception)msg.obj).toString());
                    setting.ClientListener.onError(2003, 9);
                    break;
                default:
                    //想定外
                    ItemboxSdkLog.error(this_name + " Other Request Error. ");
                    setting.ClientListener.onError(2003, 9);
                    break;
                }
        }
        return false;
    }

    /**
     * setOnError
     * @param this_name String
     * @param code int
     */
    private void setOnError(String this_name, int code) {
        // Maps an HTTP status to a listener code pair: 400 and 500 give 2003/9, 401 and 407 give
        // 2000/1, and 403 gives 2003/11. Any other non-200 status, for example 404, is neither
        // logged nor reported, and the calling parser returns its failure value (null or false).
        if (code == 400) {
            //エラー(Description→request error.)
        	ItemboxSdkLog.error(this_name + ":request error.");
        	setting.ClientListener.onError(2003, 9);
        } else if (code == 401) {
            //エラー(Description→auth error.)
        	ItemboxSdkLog.error(this_name + ":auth error.");
        	setting.ClientListener.onError(2000, 1);
        } else if (code == 403) {
            //エラー(Description→itembox service maintenance.)
        	ItemboxSdkLog.error(this_name + ":itembox service maintenance.");
        	setting.ClientListener.onError(2003, 11);
        } else if (code == 407) {
            //エラー(Description→qualefen not login error.)
        	ItemboxSdkLog.error(this_name + ":qualefen not login error.");
        	setting.ClientListener.onError(2000, 1);
        } else if (code == 500) {
            //エラー(Description→itembox service error.)
        	ItemboxSdkLog.error(this_name + ":itembox service error.");
        	setting.ClientListener.onError(2003, 9);
        }
    }

}
