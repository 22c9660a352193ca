/*
 * Stand-in for the native libraries GaiaEntagKeyS and GaiaSsoLogic that
 * com.tellelio.gaia.android.sdk.KeyManager loads. The original libraries hold the platform's
 * keys, which stay hidden: every getter here answers an empty string and setKeyString answers 0.
 * The build compiles this one file into both libraries.
 */
#include <jni.h>

#define KEY_GETTER(name) \
    JNIEXPORT jstring JNICALL Java_com_tellelio_gaia_android_sdk_KeyManager_##name(JNIEnv *env, jobject self) \
    { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jint JNICALL Java_com_tellelio_gaia_android_sdk_KeyManager_setKeyString(JNIEnv *env, jobject self)
{
    return 0;
}

KEY_GETTER(getConsumerKey)
KEY_GETTER(getSecretKey)
KEY_GETTER(getPublicKey)
KEY_GETTER(getPrivateKey)
KEY_GETTER(getShopVector)
KEY_GETTER(getMallVector)
KEY_GETTER(getSsoVector)
KEY_GETTER(getQualefenKey)
KEY_GETTER(getQualefenSecret)
KEY_GETTER(getQualefenAplId)
