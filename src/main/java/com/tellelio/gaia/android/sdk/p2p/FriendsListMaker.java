/*
 * Shows a friends-list web page inside a GaiaDialogViewer and catches taps on friend links. The
 * constructor builds a spinner dialog that the WebViewClient shows when a page starts loading and
 * hides when it finishes. showFriendsList must run after construction, because the client uses
 * that dialog. When the web view is asked to open a URL that starts with the configured
 * play-friend prefix, the member id and nickname are read from its query parameters. The nickname
 * is URL-decoded, an alert shows both values, and the page is not loaded.
 */
package com.tellelio.gaia.android.sdk.p2p;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * P2P friends list
 */
public class FriendsListMaker {
    private Context ctx = null;
    private ProgressDialog progressDialog;

    public FriendsListMaker(Context ctx) {
        this.ctx = ctx;

        // Built once and reused for every page load in the dialog, so show and dismiss always act
        // on the same spinner.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(ctx.getText(GaiaFactory.getGaia().getResourceId("progress_dialog_loading", "string")));
        // Not cancelable, so the user cannot close the spinner with back while a page loads; it
        // closes only in onPageFinished.
        progressDialog.setCancelable(false);
    }

    public void showFriendsList() {
        GaiaDialogViewer dialogview = new GaiaDialogViewer(ctx);
        dialogview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String urls, Bitmap favicon) {
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView wv, String urls) {
                progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String aUrl) {
                boolean result = false;

                // Only URLs that begin with the play-friend prefix are handled here; any other URL
                // leaves result false, so the web view loads it normally inside the dialog.
                if (aUrl.startsWith(GaiaResourceManager._getInstance()._getString("gaia_p2p_play_friend_url"))) {
                    // P2P friend
                    HashMap<String, String> urlMap = GaiaUtil
                            .getUrlParameters(aUrl);
                    String memberIdStr = urlMap.get("memberid");
                    String nicknameStr = urlMap.get("nickname");
                    // Stays empty if decoding throws UnsupportedEncodingException, so the alert
                    // then shows an empty nickname.
                    String nicknameDecode = "";
                    try {
                        nicknameDecode = URLDecoder.decode(nicknameStr, "UTF-8");

                        GaiaLogUtil.d("getFriendsList() memberId = "
                                + memberIdStr + " , nickname = " + nicknameDecode);
                    } catch (UnsupportedEncodingException uee) {
                        GaiaLogUtil.e(" getFriendsList() URLDecoder.decode UnsupportedEncodingException" + uee.getMessage() );
                    }

                    // TODO: 친구 목록에서 친구를 선택하였을 때의 로직을 구현해 주시면 됩니다.
                    // TODO: 예시로 임시 다이얼로그가 나타나도록 되어 있습니다.
                    AlertDialog.Builder anAlert = new AlertDialog.Builder(
                            FriendsListMaker.this.ctx);
                    anAlert.setTitle("PlayFriends");
                    anAlert.setMessage("MemberId =" + memberIdStr
                            + " , Nickname=" + nicknameDecode);
                    anAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    anAlert.create();
                    anAlert.show();

                    // Returning true consumes the navigation, so the friends list stays on screen
                    // behind the alert.
                    result = true;
                }

                return result;
            }
        });
        GaiaLogUtil.d ("===============================" + GaiaResourceManager._getInstance()._getString("gaia_p2p_play_friends_list_url"));
        // Loading this URL fires onPageStarted on the client set above, which shows the spinner.
        dialogview.loadUrl(GaiaResourceManager._getInstance()._getString("gaia_p2p_play_friends_list_url"));
    }
}
