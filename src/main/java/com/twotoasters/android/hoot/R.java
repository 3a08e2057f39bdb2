package com.twotoasters.android.hoot;

public final class R {
	public static final class string {
		public static final int Hoot = 2131492882;
	}
}
