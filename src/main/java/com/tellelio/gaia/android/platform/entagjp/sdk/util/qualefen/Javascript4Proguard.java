package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

/**
 * Base of the objects the web viewers hand to JavaScript. ProGuard keeps the members of its
 * subclasses, so their method names stay callable from the page.
 */
public abstract class Javascript4Proguard {
}
