/*
 * Gives the wallet's coin balance as getEntry().getCoin(), held as an int.
 */
package com.tellelio.gaia.android.sdk.restful.extension.wallet;

/**
 * The wallet answer: {"entry":{"coin":...}}.
 */
public class CoinData {

	private Entry entry;

	public Entry getEntry() {
		return entry;
	}

	public static class Entry {
		private int coin;

		public int getCoin() {
			return coin;
		}
	}
}
