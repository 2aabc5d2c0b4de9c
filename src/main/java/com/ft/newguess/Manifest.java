package com.ft.newguess;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest; JPush message permission built from the package name.
         */
        public static final String JPUSH_MESSAGE="com.ft.newguess.permission.JPUSH_MESSAGE";
    }
}
