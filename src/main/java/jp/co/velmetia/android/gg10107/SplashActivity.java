/*
 * Shows the first full-screen splash for SPLASH_TIME milliseconds, then a Timer task opens
 * ZedSplashActivity and finishes this screen. The static splash_ins lets ZedSplashActivity close
 * this screen early. Once ZedSplashActivity sets the static pause flag, any later instance
 * finishes in onCreate without showing anything. Back presses are swallowed so the splash cannot
 * be dismissed.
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

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds, so 2000 is two seconds.
	 */
	public static final int SPLASH_TIME = 2000;
	public static boolean pause=false;
	public static SplashActivity splash_ins=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all setup, including the timer, so a relaunched splash closes at once.
        if(pause==true){
    		finish();
    	}else{
        splash_ins=this;
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.entagsplash);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
            	Intent i = new Intent(SplashActivity.this, ZedSplashActivity.class);
                startActivity(i);
                finish();
                // Cancelling ends the Timer thread after its single run.
                t.cancel();
            }
        },SPLASH_TIME);
    	}
    }
    
    protected void onPause(){
    	super.onPause();
    	Log.d(MainActivity.TAG,"Splashpause onPause");
    	
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	
    }
    
    protected void onResume(){
    	super.onResume();
    	Log.d(MainActivity.TAG,"Splashpause onResume");
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Clears the reference only if it still points at this instance, so a newer instance's
    	// reference survives.
    	if(splash_ins==this){
    		splash_ins=null;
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
