package com.zalrimex;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
