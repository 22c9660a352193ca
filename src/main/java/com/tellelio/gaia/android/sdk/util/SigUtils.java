package com.tellelio.gaia.android.sdk.util;

import android.content.Intent;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.sdk.KeyManager;

/**
 * The session as it travels between apps: encrypted with the sending app's key string and the
 * SSO initial vector, carried in the extra EXTRA_IAI_MTISESS.
 */
public class SigUtils {

	/** The sender's side; key is CryptUtils._getKeyString of the sending package. */
	public static byte[] encryptAESasByte(String text, String key) throws Exception {
		return CryptUtils._encrypt(text, key, KeyManager._getInstance()._goGetSsoVector());
	}

	/** The receiver's side: the session sent by fromPackage, or null when there is none or it does not decrypt. */
	public static String getIaiMtisess(Intent intent, String fromPackage, String iv) {
		byte[] encrypted = intent.getByteArrayExtra(GaiaConstants.EXTRA_IAI_MTISESS);
		if (encrypted == null || fromPackage == null) {
			return null;
		}
		return CryptUtils._decrypt(encrypted, CryptUtils._getKeyString(fromPackage), iv);
	}
}
