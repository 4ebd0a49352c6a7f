/*
 * Loads the native root library once and exposes two static native checks.
 */
package com.belnevio.root;

public class Root {

	static
	{
		System.loadLibrary("root");
	}
	
	public native static boolean nativeIsRoot();
	
	public native static boolean nativeHasRootPower(String execfile);
	
}
