/*
 * Lazily creates one shared Gaia by taking the first platform class that can be loaded from a
 * fixed list, tried in order. getGaia is synchronized, so concurrent first calls create at most
 * one instance.
 */
package com.tellelio.gaia.android.sdk.base;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * Gaia for Android の Gaiaを生成するクラス。
 *
 */
public class GaiaFactory {

	/**
	 * Gaia
	 */
	private static Gaia instance = null;
	/**
	 * Gaiaを取得する
	 * @return Gaia
	 */
	public synchronized static Gaia getGaia() {
		if(GaiaFactory.instance == null) {

			// 最初に見つかったプラットフォームのクラスをインスタンス化する
			for(String classname: new String[] {
					"com.tellelio.gaia.android.platform.yamada.sdk.GaiaYamada",
					"com.tellelio.gaia.android.platform.entagjp.sdk.GaiaEntagJp",
					"com.tellelio.gaia.android.platform.jibeentagcom.sdk.GaiaJibeEntagCom",
					"com.tellelio.gaia.android.platform.smp.sdk.GaiaSMP",
					}) {

				Class<?> cls = null;
				try {
					
					cls = Class.forName(classname);

				} catch(ClassNotFoundException e) {
					// A class that cannot be loaded is skipped; if none of the four loads, null is
					// returned and the next call scans again.
					continue;

				}

				try {
					try {
						GaiaFactory.setGaia((Gaia) cls.newInstance());

					} catch(IllegalAccessException e)	{throw new GaiaSdkException("E", 0, 0, 90003, e);} 
					  catch(InstantiationException e)	{throw new GaiaSdkException("E", 0, 0, 90004, e);}
				} catch(GaiaSdkException ex) { 
					// 例外処理した時の処理
					GaiaLogUtil.e(ex);
					GaiaFactory.instance = null; 
				}
				// The loop stops at the first class found even when instantiating it failed, which
				// leaves instance null so a later call retries the scan.
				break;
			} 
		} 
		return GaiaFactory.instance;
    } 

	/**
	 * Gaiaを設定する。
	 * @param gaia	Gaia
	 */
	private static void setGaia(final Gaia gaia) {
		GaiaFactory.instance = gaia;
	}
}
