package com.qualefen.itembox.sdk.commons.platform.sk.iap;

/**
 * What IAPActivity.IAPLibInit takes: the Itembox application id and the game's listener.
 */
public class IAPLibSetting {

	public String AppID;

	public OnClientListener ClientListener;
}
