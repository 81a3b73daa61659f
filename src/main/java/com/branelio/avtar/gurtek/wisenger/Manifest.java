package com.branelio.avtar.gurtek.wisenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Generated value; it must match the permission name declared in the app manifest.
		 */
		public static final String C2D_MESSAGE="com.chattrack.permission.C2D_MESSAGE";
	}
}
