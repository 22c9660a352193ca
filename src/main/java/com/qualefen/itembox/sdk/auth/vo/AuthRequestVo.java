package com.qualefen.itembox.sdk.auth.vo;

/**
 * Who is asking, in a signed Itembox request: the application id, the time (epoch ms) and a
 * one-time nonce.
 */
public class AuthRequestVo {

	private String applicationId;
	private String timestamp;
	private String nonce;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
}
