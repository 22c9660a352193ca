package com.tellelio.gaia.android.sdk;

/**
 * 暗号キーを管理するクラス。
 *
 */
public class KeyManager {

	// シングルトンオブジェクト
	private static KeyManager instance = null;

    static{
    	// Loaded once, when KeyManager is first initialized. Every native method below resolves
    	// against these two libraries, and a missing library fails the first use of this class.
    	System.loadLibrary("GaiaEntagKeyS");
    	System.loadLibrary("GaiaSsoLogic");
    }
    
	/**
	 * Privateコンストラクター
	 *
	 */
	private KeyManager(){}

	/**
	 * このオブジェクトをインスタンス化する。
	 * @return	このオブジェクトを返す
	 */
    public static KeyManager _getInstance() {
    	// Created on the first call; later calls return the same object.
    	if(instance == null) {
    		instance = new KeyManager();
    	}
        return instance;
    }

    /**
     * Native内でキーの設定を行う
     *
     */
    public void _init() {
        // The result code from setKeyString is not passed on, since _init returns nothing.
        setKeyString();
    }

	/**
	 * JNIから、ConsumerKeyを取得する。
	 * @return  ConsumerKey
	 */
    public String _goGetConsumerKey() {
    	// The native getters are private, so these public wrappers are the only way to reach them.
    	return getConsumerKey();
    }

	/**
	 * JNIから、SecreteKeyを取得する。
	 * @return SecreteKey
	 */
    public String _goGetSecretKey() {
    	return getSecretKey();
    }

	/**
	 * JNIから、PublicKeyを取得する。
	 * @return PublicKey
	 */
    public String _goGetPublicKey() {
    	return getPublicKey();
    }

	/**
	 * JNIから、PrivateKeyを取得する。
	 * @return PrivateKey
	 */
    public String _goGetPrivateKey() {
    	return getPrivateKey();
    }


    
	/**
	 * JNIから、vectorを取得する。
	 * @return  vector
	 */
    public String _goGetShopVector() {
    	return getShopVector();
    }

	/**
	 * JNIから、MallVectorを取得する。
	 * @return  MallVector
	 */
    public String _goGetMallVector() {
    	return getMallVector();
    }

	/**
	 * JNIから、SsoVectorを取得する。
	 * @return  SsoVector
	 */
    public String _goGetSsoVector() {
    	return getSsoVector();
    }
    
    /**
     * JNIから、QualefenKeyを取得する。
     * @return QualefenKey
     */
    public String _goGetQualefenKey() {
    	return getQualefenKey();
    }

    /**
     * JNIから、QualefenSecretを取得する。
     * @return QualefenSecret
     */
    public String _goGetQualefenSecret() {
    	return getQualefenSecret();
    }
    
    /**
     * JNIから、QualefenAppIdを取得する。
     * @return  QualefenAppId
     */
    public String _goGetQualefenAplId() {
    	return getQualefenAplId();
    }
    

	/**
	 * JNIから、加密と復号化に利用するKeyとVectorを設定する。
	 * @return 実行結果コード
	 */
    private native int setKeyString();

	/**
	 * JNIから、ConsumerKeyを取得する。
	 * @return  ConsumerKey
	 */
    private native String getConsumerKey();

	/**
	 * JNIから、SecreteKeyを取得する。
	 * @return SecreteKey
	 */
    private native String getSecretKey();

	/**
	 * JNIから、PublicKeyを取得する。
	 * @return PublicKey
	 */
    private native String getPublicKey();

	/**
	 * JNIから、PrivateKeyを取得する。
	 * @return PrivateKey
	 */
    private native String getPrivateKey();

	/**
	 * JNIから、vectorを取得する。
	 * @return  vector
	 */
    private native String getShopVector();

	/**
	 * JNIから、MallVectorを取得する。
	 * @return  MallVector
	 */
    private native String getMallVector();

	/**
	 * JNIから、SsoVectorを取得する。
	 * @return  SsoVector
	 */
    private native String getSsoVector();
    
    /**
     * JNIから、QualefenKeyを取得する。
     * @return QualefenKey
     */
    private native String getQualefenKey();

    /**
     * JNIから、QualefenSecretを取得する。
     * @return QualefenSecret
     */
    private native String getQualefenSecret();

    /**
     * JNIから、QualefenAppIdを取得する。
     * @return  QualefenAppId
     */
    private native String getQualefenAplId();
}
