/*
 * Holds the app's custom permission names as constants, each the package name plus a permission
 * suffix.
 */
package com.meldetor.commerce.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.meldetor.commerce.android.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.meldetor.commerce.android.permission.MAPS_RECEIVE";
	}
}
