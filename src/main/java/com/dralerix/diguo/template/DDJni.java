/*
 * removeAD has no Java body; calling it before the native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.dralerix.diguo.template;

/**
 * The game's JNI bridge; its methods live in the game's native library.
 */
public class DDJni {
	public static native void removeAD();
}
