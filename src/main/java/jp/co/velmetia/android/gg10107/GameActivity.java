/*
 * Connects a Unity game to the Gaia SDK: its public methods post scores, achievements and activity
 * entries, open Gaia web pages, and buy a car or track with virtual coins, reporting outcomes to
 * the Unity "Main Camera" object through UnityPlayer.UnitySendMessage. Most methods first check
 * gaia.isLoggedIn() and, when logged out, start IDialog with an info code plus the original
 * arguments. A purchase runs as a chain of asynchronous calls: doPayment stores the purchase in
 * instance fields, doPay requests a payment id, and setPaymentDataHandler, getVirtualCoinHandler
 * and doVirtualCurrencyHandler hand the flow on in that order. The static fields ga, pid and
 * holdCoin carry this instance, the current payment id and the last coin balance between those
 * steps.
 */
package jp.co.velmetia.android.gg10107;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.core.update.GaiaUpdater;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;
import com.tellelio.gaia.android.sdk.restful.extension.payment.ResultPaymentData;
import com.tellelio.gaia.android.sdk.restful.extension.wallet.CoinData;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends UnityPlayerActivity {
	/**
	 * Set to the running instance in onCreate, so static code can reach this activity's methods.
	 */
	public static GameActivity ga;
	/**
	 * Null; passed for all three link arguments of every setActivity call here.
	 */
	private static final String URL1 = null;
	/**
	 * Payment id from the last successful getPaymentIdAsync reply; read in getVirtualCoinHandler
	 * as "payment_id" and reset to null on request errors or a what of 1.
	 */
	public	static String pid;
	/**
	 * Achievement ids sent as the first argument of setAchievementTaskAsync.
	 */
	private static final String UNLOCK_ALL_CARS_AID = "96" ;
	private static final String UNLOCK_ALL_TRACKS_AID = "97" ;
	private static final String WIN_TIN_CUP_AID = "98" ;
	private static final String WIN_BRASS_CUP_AID = "99" ;
	private static final String WIN_GOLDEN_CUP_AID = "100" ;
	private static final String RANK_FIRST_AID = "101" ;
	/**
	 * Task lists sent with the matching achievement id; a cup's list is the comma-separated tasks
	 * it completes, e.g. the golden cup sends "1,2,3,4,5".
	 */
	private static final String UNLOCK_ALL_CARS = "1" ;
	private static final String UNLOCK_ALL_TRACKS = "1" ;
	private static final String WIN_TIN_CUP = "1" ;
	private static final String WIN_BRASS_CUP = "1,2" ;
	private static final String WIN_GOLDEN_CUP = "1,2,3,4,5" ;
	private static final String RANK_FIRST = "1,2,3,4,5,6" ;
	
	/**
	 * Lock flags owned by the caller of doPayment; doVirtualCurrencyHandler clears one entry and
	 * setAchievementCarOrTrack counts the true ones.
	 */
	private boolean carLockState[];
	private boolean trackLockState[];
	/**
	 * pay_type 0 means car and 1 means track; with id, the row index into PAY_DATA_CAR or
	 * PAY_DATA_TRACK. Both stay -1 until doPayment runs while logged in.
	 */
	private int pay_type = -1;
	private int id = -1;	
	
	/**
	 * Shared by every score post; what 2 carries a String[] whose first element is the HTTP status
	 * as text, and only 201 counts as created.
	 */
	private static Handler postScoreAsyncHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String[] response = (String[]) msg.obj;
				// Integer.valueOf throws NumberFormatException if the status text is not a number.
				if(Integer.valueOf(response[0]).intValue() == HttpURLConnection.HTTP_CREATED){
		        	Log.d(MainActivity.TAG,"postScoreAsyncHandler create succeeded " + response[0]);
				} else {
		        	Log.d(MainActivity.TAG,"postScoreAsyncHandler create failed " + response[0]);
				}
				break;
			}
		}

	};
	
	/**
	 * Indexed by the same zero-based id as PAY_DATA_TRACK, to build the activity text after an
	 * unlock.
	 */
	private static final String[] TrackName = {
		"大都会",
		"渓谷",
		"街の灯",
		"ミステリアス・サーキット"
	};
	
	private static final String[] CarName = {
		"GRAWL",
		"ECKLE",
		"SKIFF",
		"KIPPLE"
	};
	/**
	 * Columns per row: item id, name, unit price, amount, description, image URL; the row index is
	 * the car id, and column 2 is also the price compared with the coin balance.
	 */
	public static final String[][] PAY_DATA_CAR ={
		{"100","GRAWL" ,"100", "1","Killer weapon!","http://example.com/img/item/0_0.gif"},
		{"101","ECKLE" ,"100", "1","Killer weapon!","http://example.com/img/item/0_1.gif"},
		{"102","SKIFF" ,"100" , "1","Killer weapon!","http://example.com/img/item/0_2.gif"},
		{"103","KIPPLE" ,"100" , "1","Killer weapon!","http://example.com/img/item/0_3.gif"},	
	};
	public static final String[][] PAY_DATA_TRACK ={
		{"200","大都会" ,"100", "1","Killer weapon!","http://example.com/img/item/1_0.gif"},
		{"201","渓谷" ,"100", "1","Killer weapon!","http://example.com/img/item/1_1.gif"},
		{"202","街の灯" ,"100" , "1","Killer weapon!","http://example.com/img/item/1_2.gif"},
		{"203","ミステリアス・サーキット" ,"100" , "1","Killer weapon!","http://example.com/img/item/1_3.gif"},
	};
	/**
	 * Last coin balance reported by getCoin, written by both coin handlers; -1 until the first
	 * reply.
	 */
	private static int holdCoin = -1;
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
    { 
		// The splash activity is flagged paused and finished before this activity's own setup.
		ZedSplashActivity.pause = true;
		if (ZedSplashActivity.zed_ins != null) {
			ZedSplashActivity.zed_ins.finish();
		}
		super.onCreate(savedInstanceState); 
		
		ga = this; 
        Log.d(MainActivity.TAG,"GameActivity onCreate");  
        
    } 

	/**
	 * Logged in opens the web viewer at the "gaia_top_url" resource; otherwise shows the IDialog
	 * GOTO_LOGTOMO prompt.
	 */
	public void gotoLogtomo() {
        Log.d(MainActivity.TAG,getClass().getName() + "gotoLogtomo");
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() ) {
			gaia.startWebViewer(this,GaiaResourceManager._getInstance()._getString("gaia_top_url"));
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.GOTO_LOGTOMO);
			startActivity(i);
			Log.w(MainActivity.TAG,"gotoLogtomo not logged!");
		}
	}
	
	/**
	 * Opens the page in the sub viewer without checking login.
	 */
	public void gotoPayRulePage() {
        Log.d(MainActivity.TAG,getClass().getName() + "gotoPayRulePage");
		Gaia gaia = GaiaFactory.getGaia();
		gaia.startSubWebViewer(this,"http://entag.qualefen.com/freepage?id=41");
	}
	
	/**
	 * Unlike the other navigation methods, the logged-out case only logs and shows no dialog.
	 */
	public void gotoMyPage() {
        Log.d(MainActivity.TAG,getClass().getName() + "gotoMyPage");
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() ) {
			gaia.startWebViewer(this,GaiaResourceManager._getInstance()._getString("gaia_gametop_url"));
		}
		else{
			Log.w(MainActivity.TAG,"gotoMyPage not logged!");
		}
	}
	
	/**
	 * selected picks the cup: 0 tin, 1 brass, 2 golden; e.g. 1 sends achievement "99" with tasks
	 * "1,2" and an activity entry. Any other value while logged in sends nothing, and clearNo is
	 * only forwarded to the dialog.
	 */
	public void setCupFinish(int selected,int clearNo) {

		Log.d(MainActivity.TAG,"setCupFinish selected = "+selected + "claerNo = " + clearNo);
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() ) {
			if( selected == 0){
				gaia.setAchievementTaskAsync(WIN_TIN_CUP_AID, WIN_TIN_CUP, setAchievementCupHandler);
				gaia.setActivity("ブリキカップ", URL1, URL1, URL1, setActivityHandler);
				Log.d(MainActivity.TAG,"submitScoreOnGrandPrix WIN_TIN_CUP");
			}
			else if( selected == 1){
				gaia.setAchievementTaskAsync(WIN_BRASS_CUP_AID, WIN_BRASS_CUP,setAchievementCupHandler);
				gaia.setActivity("ブロンズカップ", URL1, URL1, URL1, setActivityHandler);
				Log.d(MainActivity.TAG,"submitScoreOnGrandPrix WIN_BRASS_CUP");
			}
			else if( selected == 2){
				gaia.setAchievementTaskAsync(WIN_GOLDEN_CUP_AID, WIN_GOLDEN_CUP,setAchievementCupHandler);
				gaia.setActivity("ゴールドカップ", URL1, URL1, URL1, setActivityHandler);
				Log.d(MainActivity.TAG,"submitScoreOnGrandPrix WIN_GOLDEN_CUP");
			}
		}
		else{
			// When logged out, the dialog gets SET_CUP_FINISH plus selected and clearNo.
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.SET_CUP_FINISH);
			i.putExtra("which", selected);
			i.putExtra("clearNo", clearNo);
			startActivity(i);
		}
	}
	
	public void submitScoreOnTimeTrial(int which,float tTotal, float bestLap) {		
		String tTotalKey;
		String bestLapKey;
		// which becomes 1-based here, so track 0 posts to "bttx1" and "blx1". The dialog for a
		// logged-out player gets the 0-based index back, as it calls this method again.
		which++;
		Log.d(MainActivity.TAG, "submitScoreOnTimeTrial which = " + which + "tTotal = " + tTotal + "bestLap = " + bestLap);
		Gaia gaia = GaiaFactory.getGaia();
		// Both limits must hold: tTotal 75.5 with bestLap 22.1 on track 0 posts "75.5" to "bttx1"
		// and "22.1" to "blx1", while tTotal 50 posts nothing.
		if( gaia.isLoggedIn() && tTotal > 60.0f && bestLap > 20.0f)  {
			tTotalKey = "bttx" + Integer.toString(which);
			gaia.postScoreAsync(Float.toString(tTotal), tTotalKey, postScoreAsyncHandler);
			bestLapKey = "blx" + Integer.toString(which);
			gaia.postScoreAsync(Float.toString(bestLap), bestLapKey, postScoreAsyncHandler);
		}
		else if( !gaia.isLoggedIn()){
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.SUBMIT_SCORE_ON_TIME_TRIAL);
			i.putExtra("which", which - 1);
			i.putExtra("tTotal", tTotal);
			i.putExtra("bestLap", bestLap);
			startActivity(i);
		}
	}

	/**
	 * which becomes 1-based, so cup 2 posts the total time under "cup3" and the points under
	 * "cuppts3"; logged out, nothing happens.
	 */
	public void submitScoreOnGrandPrix(int which,float tTotal, int pts) {		
		String cupKey;
		String cupPtsKey;
		which++;
		Log.d(MainActivity.TAG,getClass().getName() + "submitScoreOnGrandPrix which = "+which + "tTotal = " + tTotal  + "points = " + pts);
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() )  {
			cupKey = "cup" + Integer.toString(which);
			gaia.postScoreAsync(Float.toString(tTotal), cupKey, postScoreAsyncHandler);
			cupPtsKey = "cuppts" + Integer.toString(which);
			gaia.postScoreAsync(Integer.toString(pts), cupPtsKey, postScoreAsyncHandler);
		 }
	}

	
	/**
	 * id is the PAY_DATA_CAR row; e.g. 2 sends item "102", name "SKIFF", unit price "100", amount
	 * "1". An id outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	public void setPaymentDataCar(int id) {			
		Log.d(MainActivity.TAG,"setPaymentDataCar id = " + id);
		PaymentData payment_data = new PaymentData();
		payment_data.setCallbackUrl("http://www.example.com");
		String move_app_url = GaiaResourceManager._getInstance()._getString("move_app_url");
		// The finish URL is the "move_app_url" resource with a fixed query string appended.
		payment_data.setFinishUrl(move_app_url + "?if=rest&foo2=xxx&bar2=xxxx&logtomoSettle=on");
		payment_data.setNotifyPidUrl("http://www.example.com");
		Map<String, String> pay_map = new HashMap<String, String>();
		pay_map.put("itemId",PAY_DATA_CAR[id][0]);
		pay_map.put("name",PAY_DATA_CAR[id][1]);
		pay_map.put("unitPrice",PAY_DATA_CAR[id][2]);
		pay_map.put("amount",PAY_DATA_CAR[id][3]);
		pay_map.put("description", PAY_DATA_CAR[id][4]);
		pay_map.put("imageUrl",  PAY_DATA_CAR[id][5]);
		// The request carries a single item map.
		payment_data.setItem(new Map[] {pay_map});
		Gaia gaia = GaiaFactory.getGaia();
		gaia.getPaymentIdAsync(payment_data, setPaymentDataHandler);
	}

	/**
	 * Handles the getPaymentIdAsync reply for both car and track purchases; only a 201 moves the
	 * purchase on.
	 */
	final Handler setPaymentDataHandler = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if( Integer.valueOf(response[0]).intValue() == HttpURLConnection.HTTP_CREATED ){				
						Gson gson = new  GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// Gson parses the reply body (response[1]) as ResultPaymentData, from
						// which the payment id is read.
						ResultPaymentData pay = gson.fromJson(response[1], ResultPaymentData.class);				
						pid = pay.getEntry().getPayment().getId();																		
						Log.d(MainActivity.TAG,"setPaymentDataHandler pid = " + pid + "respons1 = " + response[1]);				
						// The payment id is stored before the balance check because
						// getVirtualCoinHandler sends it on.
						getVirtualCoin();	
					}
					// A status other than 201 is only logged, and Unity gets no paymentRes
					// message.
					Log.d(MainActivity.TAG,"setPaymentDataHandler response0 = " + response[0]+ "respons1 = " + response[1]);
					break;
					
				// what 3 carries the Exception; Unity receives paymentRes "0".
				case 3:
					Log.d(MainActivity.TAG,getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
					pid = null;
					UnityPlayer.UnitySendMessage("Main Camera","paymentRes", "0");	
					break;
				case 1:
					pid = null;
					break;
				default:
					break;
			}	
		}
	};
	/**
	 * Same request as setPaymentDataCar, but built from the PAY_DATA_TRACK row id.
	 */
	public void setPaymentDataTrack(int id) {	
		
		Log.d(MainActivity.TAG,"setPaymentDataTrack id = " + id);
		PaymentData payment_data = new PaymentData();
		payment_data.setCallbackUrl("http://www.example.com");
		String move_app_url = GaiaResourceManager._getInstance()._getString("move_app_url");
		payment_data.setFinishUrl(move_app_url +"?if=rest&foo2=xxx&bar2=xxxx&logtomoSettle=on");
		payment_data.setNotifyPidUrl("http://www.example.com");
		Map<String, String> pay_map = new HashMap<String, String>();
		pay_map.put("itemId",PAY_DATA_TRACK[id][0]);
		pay_map.put("name",PAY_DATA_TRACK[id][1]);
		pay_map.put("unitPrice",PAY_DATA_TRACK[id][2]);
		pay_map.put("amount",PAY_DATA_TRACK[id][3]);
		pay_map.put("description", PAY_DATA_TRACK[id][4]);
		pay_map.put("imageUrl",  PAY_DATA_TRACK[id][5]);
		payment_data.setItem(new Map[] {pay_map});
		Gaia gaia = GaiaFactory.getGaia();
		gaia.getPaymentIdAsync(payment_data, setPaymentDataHandler);
	}
	
	/**
	 * Stores the purchase only when logged in and then opens the PaymentLogic confirmation; doPay
	 * reads these fields, so this call must come first.
	 */
	public void doPayment(int pay_type,int id, boolean carLockState[],boolean trackLockState[] ) {
        Log.d(MainActivity.TAG,"doPaymentTrack 5 holdcoin = " + holdCoin);						
        Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() ) {

			Intent i = new Intent(this,PaymentLogic.class);
			i.putExtra("info", PaymentLogic.PAY_CONFIRM);
			startActivity(i);
			this.pay_type = pay_type;
			this.id = id;
			// The fields refer to the caller's own arrays, so the unlock written in
			// doVirtualCurrencyHandler lands in them.
			this.carLockState = carLockState;
			this.trackLockState = trackLockState;
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.DO_PAYMENT);
			startActivity(i);
			Log.w(MainActivity.TAG,"doPayment not Logged!");
		}
	}
    
	/**
	 * Any pay_type other than 0, including the initial -1, takes the track branch.
	 */
	public void doPay() {
		Log.d(MainActivity.TAG,"doPay (0 = car) (1 = track) pay_type = " + pay_type);		
        if( pay_type == 0 ){
        	setPaymentDataCar(id);
        }
        else{ 
        	setPaymentDataTrack(id);
        }
	}
	
	public void showPayFailedMessage() {
		Intent i = new Intent(this,PaymentLogic.class);
		i.putExtra("info", PaymentLogic.PAY_ERROR);
		startActivity(i);
	}
	
	public void showSuccessMessage() {
		Intent i = new Intent(this,PaymentLogic.class);
		i.putExtra("info", PaymentLogic.PAY_SUCCESS);
		startActivity(i);
	}
	
    /**
     * The coin balance is read again before buying, so the price check uses the current balance.
     */
    private void getVirtualCoin() {	
        Gaia gaia = GaiaFactory.getGaia();				
        gaia.getCoin(getVirtualCoinHandler);	
  
    }
	/**
	 * On a 200 reply, compares the balance with the price of the stored item and either spends
	 * coins or sends the player to the real-money page.
	 */
	final Handler getVirtualCoinHandler = new Handler() {			
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				case 2:

					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_OK){		
						Gson gson = new  GsonBuilder()
							              .setDateFormat("yyyy-MM-dd HH:mm:ss")
							              .create();
						CoinData coin= gson.fromJson(response[1], CoinData.class);			
						holdCoin =  coin.getEntry().getCoin();	// 先更新金钱再购买
						int price = 0;
						// A pay_type other than 0 or 1 leaves price at 0, which any non-negative
						// balance passes.
						if( pay_type == 0){
				                price = Integer.valueOf(PAY_DATA_CAR[id][2]);
						}
						else if( pay_type == 1 ){
				                price = Integer.valueOf(PAY_DATA_TRACK[id][2]);
						} 
						// Example: balance 150 and price "100" goes on to doVirtualCurrency;
						// balance 80 sends paymentRes "4" and opens the settlement page.
						if(holdCoin >= price){
							HashMap<String, String> map = new HashMap<String, String>();
							// The payment id stored by setPaymentDataHandler is the only entry in
							// the request map.
							map.put("payment_id", GameActivity.pid);	
	
							Gaia gaia = GaiaFactory.getGaia();
							gaia.doVirtualCurrency(map, doVirtualCurrencyHandler);
						}
						else{
			    			Log.d(MainActivity.TAG,"no enough money " + holdCoin);
			    			UnityPlayer.UnitySendMessage("Main Camera","paymentRes", "4");
			    			Gaia gaia = GaiaFactory.getGaia();
		    				gaia.startSubWebViewer(GameActivity.this, gaia.getSettlementRealUrl());
						}
					}
					break;
				
				case 3:
					Log.d(MainActivity.TAG,getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
					UnityPlayer.UnitySendMessage("Main Camera","paymentRes", "0");	
					break;
			}
		}
	};	
	/**
	 * On a 201 reply, tells Unity "1", marks the bought item unlocked and records the activity and
	 * achievement.
	 */
	final Handler doVirtualCurrencyHandler = new Handler() {			
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){	
						UnityPlayer.UnitySendMessage("Main Camera","paymentRes", "1");
						// The lock arrays are offset from the table rows: car id 1 clears
						// carLockState[5] and track id 1 clears trackLockState[4], so the arrays
						// need at least id+5 and id+4 entries.
						if( pay_type == 0 ){					        
							carLockState[id + 4] = false;        
			    		}
			            else if( pay_type == 1 ){ 
			                trackLockState[id + 3] = false;
				    	}
						setAchievementCarOrTrack();
					}
					break;
				
				case 3:
					Log.d(MainActivity.TAG,getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
					UnityPlayer.UnitySendMessage("Main Camera","paymentRes", "0");	
					break;
			}
		}
	};	
    /**
     * Reads pay_type, id and the lock arrays left by doPayment.
     */
    private void setAchievementCarOrTrack() {
    	
        // Starts at 4 and drops by one for each true entry; e.g. two true car flags give 2. The
        // counts are only logged.
        int unlockcarcount = 4;
        int unlocktrackcount = 4;
    	Gaia gaia = GaiaFactory.getGaia();    
        for( int i = 0; i < carLockState.length ; i++){
        	if( carLockState[i] == true )
        		unlockcarcount--;
        }
        for( int i = 0; i < trackLockState.length ; i++){
        	if( trackLockState[i] == true )
        		unlocktrackcount--;
        }
        Log.d(MainActivity.TAG,"setAchievementCarOrTrack carcount = " + unlockcarcount 
        		+ " trackcount = " + unlocktrackcount);        
		// The counts are logged before the login check, which then can stop before anything is
		// sent.
		if( !gaia.isLoggedIn() ) {
			Log.w(MainActivity.TAG,"setAchievementCarOrTrack not logged~");		
			return ;
		}
    	if( pay_type == 0){
    		gaia.setActivity(CarName[id] + "の鍵を解除する", URL1, URL1, URL1, setActivityHandler);
			// The achievement task is the 1-based item number, e.g. car id 0 sends "1".
			gaia.setAchievementTaskAsync(UNLOCK_ALL_CARS_AID, Integer.toString(id+1), setAchievementCarOrTrackHandler);
			Log.d(MainActivity.TAG,CarName[id] + "の鍵を解除する"+ " setActivity id = " + id);
    	}
    	else if( pay_type == 1){
    		gaia.setActivity(TrackName[id] + "の鍵を解除する", URL1, URL1, URL1, setActivityHandler);
	    	gaia.setAchievementTaskAsync(UNLOCK_ALL_TRACKS_AID,Integer.toString(id+1),setAchievementCarOrTrackHandler);
	    	Log.d(MainActivity.TAG,TrackName[id] + "の鍵を解除する" + " setActivity id = " + id);
    	}
    }
	/**
	 * Shared by purchase unlocks and unlockTrack; it only logs the status and body.
	 */
	final Handler setAchievementCarOrTrackHandler = new Handler() {	
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 2:
				String[] response = (String[])msg.obj;			
				if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){		
					Gson gson = new  GsonBuilder()
						              .setDateFormat("yyyy-MM-dd HH:mm:ss")
						              .create();
				}	
				Log.d(MainActivity.TAG,"setAchievementCarOrTrackHandler1 response = " + response[0]+ "response1 = " + response[1] );
				break;
				
			case 3:
				Log.d("Logtomo",getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
				break;
			}
		}
	};
	
    /**
     * Any exception from the update check is caught and logged, so callers never see it.
     */
    public void checkUpdate() {		
		Log.d(MainActivity.TAG,"checkUpdate");
		try {
			GaiaUpdater.checkUpdateNotUnless(getApplicationContext());
			GaiaLogUtil.d("checkUpdate");
		} catch (Exception e) {
			GaiaLogUtil.e("check update failed" + e.getMessage());
		}
	}
    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    protected void onStart() {		
    	super.onStart();
    }
    @Override
    protected void onPause() {					
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
	/**
	 * Sends the RANK_FIRST achievement with tasks "1,2,3,4,5,6"; clearNo is only logged and passed
	 * to the logged-out dialog.
	 */
	public void rankFrist(int clearNo){
		
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() )  
			gaia.setAchievementTaskAsync(RANK_FIRST_AID, RANK_FIRST,rankFristHandler);
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.RANK_FIRST);
			i.putExtra("clearNo", clearNo);
			startActivity(i);
			Log.w(MainActivity.TAG,"rankFrist not logged~");				
		}
		Log.d(MainActivity.TAG,"rank first! RANK_FIRST_AID = " +RANK_FIRST_AID +" clearNo = " + clearNo);
	}
	/**
	 * Logs the reply; a 201 changes nothing else.
	 */
	final Handler rankFristHandler = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;			
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){		
						Gson gson = new  GsonBuilder()
							              .setDateFormat("yyyy-MM-dd HH:mm:ss")
							              .create();
					}	
					Log.d(MainActivity.TAG,"rankFristHandler response0 = " + response[0] + "response1 = " + response[1]);
					break;
					
				case 3:
					Log.d("Logtomo",getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
					break;
			}
	        }
	};	
	/**
	 * Reads the balance and hands it to Unity through getCurrentMoneyHandler; logged out opens
	 * IDialog GET_CURRENT_MONEY instead.
	 */
	public void getCurrentMoney() {
		Log.d(MainActivity.TAG,"getCurrentMoney");
		Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() )  {
			gaia.getCoin(getCurrentMoneyHandler);  
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.GET_CURRENT_MONEY);
			startActivity(i);			
        	Log.w(MainActivity.TAG,"getCurrentMoney not logged");
		}
	}
	
	final Handler getCurrentMoneyHandler = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_OK){		
						Gson gson = new  GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						CoinData coin= gson.fromJson(response[1], CoinData.class);			
						// Updates the shared holdCoin, then sends it as text to the Unity
						// "CurrentMoney" method, e.g. 250 becomes "250".
						holdCoin =  coin.getEntry().getCoin();
						UnityPlayer.UnitySendMessage("Main Camera","CurrentMoney", Integer.toString(holdCoin));
						Log.d(MainActivity.TAG,"getCurrentMoneyHandler holdcoin = " + holdCoin );		
					}				
					break;
					
				case 3:
					Log.d(MainActivity.TAG,getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());				
					break;
			}
		}
	};	
	/**
	 * The page address depends on the environment string resource: "sandbox" or "production" each
	 * choose their own achievement page, and any other value leaves url empty.
	 */
	public void gotoAchievement() {
		Log.d(MainActivity.TAG,"gotoAchievement");
		Gaia gaia = GaiaFactory.getGaia();
		String url = "";
		if( gaia.isLoggedIn() ) {
			if( getString(R.string.environment).equals("sandbox") )	url="http://sb.entag.qualefen.com/game/achievement?appId=YOUR_APP_ID";		
			else if( getString(R.string.environment).equals("production") )	url="http://entag.qualefen.com/game/achievement?appId=YOUR_APP_ID";	
			gaia.startWebViewer(this,url);
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.GOTO_ACHIEVEMENT);
			startActivity(i);
			Log.w(MainActivity.TAG,"gotoAchievement not logged");
		}
	}
	
	/**
	 * Same environment choice as gotoAchievement, opening the ranking page for the "bttx1"
	 * category, the same key that track 0's total time is posted under.
	 */
	public void gotoLeaderboard() {
		Log.d(MainActivity.TAG,"gotoLeaderboard");
		Gaia gaia = GaiaFactory.getGaia();
		String url = "";
		if( gaia.isLoggedIn() ) {
			if( getString(R.string.environment).equals("sandbox") )	url="http://sb.entag.qualefen.com/game/leaderboardRanking?appId=YOUR_APP_ID&category=bttx1";		
			else if( getString(R.string.environment).equals("production") )	url="http://entag.qualefen.com/game/leaderboardRanking?appId=YOUR_APP_ID&category=bttx1";	
			gaia.startWebViewer(this,url);
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.GOTO_LEADERBOARD);
			startActivity(i);
			Log.w(MainActivity.TAG,"gotoLeaderboard not logged");
		}
	}

    
    /**
     * Sends a fixed text to the Unity "JavaMessage" method.
     */
    public void getS() {		
		UnityPlayer.UnitySendMessage("Main Camera","JavaMessage", "fuck you");
    }
    
	/**
	 * array needs at least two zero-based track indexes; e.g. {0,2} sends tasks "1,3" and one
	 * activity per track, each reply going to its own handler.
	 */
	public void unlockTrack(int[] array) {		
        Gaia gaia = GaiaFactory.getGaia();
		if( gaia.isLoggedIn() ) {
			String trackIds = Integer.toString(array[0]+1) + "," + Integer.toString(array[1]+1);
			gaia.setActivity(TrackName[array[0]] + "の鍵を解除する", URL1, URL1, URL1, unlockTrackActivityHandler1);
			gaia.setActivity(TrackName[array[1]] + "の鍵を解除する", URL1, URL1, URL1, unlockTrackActivityHandler2);
	    	gaia.setAchievementTaskAsync(UNLOCK_ALL_TRACKS_AID,trackIds,setAchievementCarOrTrackHandler);
	    	Log.d(MainActivity.TAG,"unlockTrack = " + trackIds);
		}
		else{
			Intent i = new Intent(this,IDialog.class);
			i.putExtra("info", IDialog.UNLOCK_TRACK);
			i.putExtra("array", array);
			startActivity(i);
			Log.w(MainActivity.TAG,"unlockTrack not Logged!");		
		}
	}

	/**
	 * Reply handler for the cup achievements sent by setCupFinish; only logs the result.
	 */
	final Handler setAchievementCupHandler = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){						
						Gson gson = new  GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					}
					Log.d(MainActivity.TAG,"GameActivity setAchievementCupHandler response0 = " + response[0]+ "   response1 = " + response[1]);
					break;
					
				case 3:
					Log.d("Logtomo",getClass().getName() + "API Request Error"+((Exception) msg.obj).toString());
					break;	
			}
		}
	};	
	
	/**
	 * Reply handler for the first track activity in unlockTrack; it logs status and body and
	 * ignores other message codes.
	 */
	final Handler unlockTrackActivityHandler1 = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){					
					}
					Log.d(MainActivity.TAG,"unlockTrackActivityHandler1" + response[0] + response[1]);
					break;
			}
		}
	};	

	/**
	 * Reply handler for unlockTrack's second activity; it only logs.
	 */
	final Handler unlockTrackActivityHandler2 = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==  HttpURLConnection.HTTP_CREATED){						
					}	
					Log.d(MainActivity.TAG,"unlockTrackActivityHandler2" + response[0] + response[1]);
					break;
			}
		}
	};	

	/**
	 * Shared by every setActivity call outside unlockTrack; only what 2 is handled, and it only
	 * logs.
	 */
	final Handler setActivityHandler = new Handler() {			
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					String[] response = (String[])msg.obj;	
					if (Integer.valueOf(response[0]).intValue() ==	HttpURLConnection.HTTP_CREATED){					
						
					}
					Log.d(MainActivity.TAG,"setActivityHandler" + response[0] + response[1]);
					break;
			}
		}
	};
	
}
