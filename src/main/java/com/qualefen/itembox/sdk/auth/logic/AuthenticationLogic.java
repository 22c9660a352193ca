package com.qualefen.itembox.sdk.auth.logic;

import android.util.Base64;

import com.qualefen.itembox.sdk.auth.vo.AuthRequestVo;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;
import com.qualefen.itembox.sdk.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Itembox requests. The request parameter is the Base64 (no wrap) of the JSON
 * {"applicationId","timestamp","nonce","data"}; the signature is the Base64 HMAC-SHA256 of that
 * parameter, keyed with the SDK's signature secret.
 */
public class AuthenticationLogic {

	public String getIbRequestParam(AuthRequestVo vo, Object data) throws Exception {
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("applicationId", vo.getApplicationId());
		request.put("timestamp", vo.getTimestamp());
		request.put("nonce", vo.getNonce());
		request.put("data", data);
		return Base64.encodeToString(new Gson().toJson(request).getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public String getIbSignatureParam(AuthRequestVo vo, Object data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ItemboxSdkProperty.getSignatureSecretKey().getBytes("UTF-8"), "HmacSHA256"));
		byte[] sig = mac.doFinal(getIbRequestParam(vo, data).getBytes("UTF-8"));
		return Base64.encodeToString(sig, Base64.NO_WRAP);
	}
}
