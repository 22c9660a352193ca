/*
 * Shows the second full-screen splash for SPLASH_TIME milliseconds, then a Timer task starts
 * GameActivity and finishes this screen. On creation it records itself in zed_ins and sets
 * SplashActivity.pause so the first splash will not show again. It also finishes the first splash
 * if that screen is still open. Its own pause flag, when true, makes onCreate finish at once. Back
 * presses are ignored.
 */
package jp.co.velmetia.android.gg10107;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class ZedSplashActivity extends Activity {
	public static final int SPLASH_TIME = 2000;
	public static boolean pause=false;
	public static ZedSplashActivity zed_ins=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(pause==true){
    		finish();
    	}else{
        zed_ins=this;
        // Set before finishing the first splash, so any SplashActivity created afterwards finishes
        // in its own onCreate.
        SplashActivity.pause=true;
        // Null when this process never ran the first splash (restored from recents).
        if(SplashActivity.splash_ins!=null){
        	SplashActivity.splash_ins.finish();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.zedsplash);
        // The task runs once after 2000 ms on the Timer's thread, then cancels the timer.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
            	Intent i = new Intent(ZedSplashActivity.this, GameActivity.class);
                startActivity(i);
                finish();
                t.cancel();
            }
        },SPLASH_TIME);
    	}
    }
    
    protected void onPause(){
    	super.onPause();
    	Log.d(MainActivity.TAG,"Zedpause onPause");
    	
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    protected void onResume(){
    	super.onResume();
    	Log.d(MainActivity.TAG,"Zedpause onResume");
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Guards against clearing a reference that a newer instance has already replaced.
    	if(zed_ins==this){
    		zed_ins=null;
    	}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
