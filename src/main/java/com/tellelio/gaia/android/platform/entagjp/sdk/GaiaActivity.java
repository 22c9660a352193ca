/*
 * Base activity that builds its whole view in code: a title-less window holding a vertical layout
 * with a top toolbar row. The toolbar carries a logo button, and tapping it opens the Gaia web
 * viewer at the gaia_top_url resource string. Everything sits inside an outer FrameLayout, which
 * getLayout returns so subclasses can add their own views on top; FP, WC and createParam are
 * shortcuts for building layout parameters.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.IAPActivity;

public class GaiaActivity extends IAPActivity {
	private GaiaResourceIDManager resIDManager;

	private FrameLayout frameLayout;
	private Button      btn_logo;

	/**
	 * Final fields fixed in the constructor to the fill-parent and wrap-content constants, for use
	 * with createParam.
	 */
	protected final int FP;
	protected final int WC;

	public GaiaActivity() {
		this.resIDManager = GaiaResourceIDManager._getInstance();
		FP = ViewGroup.LayoutParams.FILL_PARENT;
		WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is built right after super.onCreate, so getLayout returns null before this
        // point.
        createLayout( getApplicationContext() );
    }

    public FrameLayout getLayout() {
    	return frameLayout;
    }

    private void createLayout( Context context ) {
    	// Android needs window features requested before content is set, so this comes first,
    	// ahead of setContentView at the end.
    	requestWindowFeature( Window.FEATURE_NO_TITLE );

    	LinearLayout      ll;
		// フレームレイアウト
		// ボタンレイアウト
		LinearLayout      ll_gaia_toolbar_navi;
		LinearLayout      ll_gaia_logo;

		FrameLayout       fl_content;

		ll = new LinearLayout( context );
		ll.setLayoutParams(createParam(FP,FP));
		ll.setOrientation(LinearLayout.VERTICAL);

		fl_content = new FrameLayout( context );
		// Wrap-content height, so this frame is only as tall as the toolbar it holds.
		fl_content.setLayoutParams(createParam(FP,WC));

		// navi
		ll_gaia_toolbar_navi = new LinearLayout( this );
		ll_gaia_toolbar_navi.setOrientation(LinearLayout.HORIZONTAL);
		ll_gaia_toolbar_navi.setLayoutParams( createParam( FP,WC ) );
		ll_gaia_toolbar_navi.setGravity( Gravity.CENTER_VERTICAL );
		// Alpha 0 makes the background fully transparent, so the gray channels have no visible
		// effect.
		ll_gaia_toolbar_navi.setBackgroundColor( Color.argb( 0, 0xCC, 0xCC, 0xCC ));

		ll_gaia_logo = new LinearLayout( context );
		ll_gaia_logo.setOrientation(LinearLayout.HORIZONTAL);
		ll_gaia_logo.setLayoutParams( createParam( FP,WC ) );
		// An empty right-aligned row placed after the logo button in the toolbar.
		ll_gaia_logo.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );

        btn_logo = new Button( context );
		// The logo is decoded from Gaia's resources using the id that GaiaResourceIDManager
		// supplies.
		Bitmap b = BitmapFactory.decodeResource( GaiaFactory.getGaia().getResources(), resIDManager._getGaiaLogoS() );
		BitmapDrawable bd = new BitmapDrawable( GaiaFactory.getGaia().getResources(), b );

		btn_logo.setBackgroundDrawable(bd);
		btn_logo.setOnClickListener(new ClickListenerGaiaActivity());

		ll_gaia_toolbar_navi.addView(btn_logo);
		ll_gaia_toolbar_navi.addView(ll_gaia_logo);

		// ツールバー描画
		fl_content.addView( ll_gaia_toolbar_navi );

		ll.addView( fl_content );
		frameLayout = new FrameLayout( context );
		// The vertical layout goes inside an outer frame, so views that subclasses add through
		// getLayout stack over it.
		frameLayout.addView( ll );
		setContentView(frameLayout);
    }

	protected LinearLayout.LayoutParams createParam(int w,int h) {
		return new LinearLayout.LayoutParams(w,h);
	}

	protected class ClickListenerGaiaActivity implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Compares the clicked view by identity, so only the logo button opens the web viewer.
			if ( v == btn_logo ) {
				Gaia g = GaiaFactory.getGaia();
				g.startWebViewer( GaiaActivity.this, GaiaResourceManager._getInstance()._getString("gaia_top_url"));
			}
		}
	}
}
