package com.dramelor;

public final class AppConfig {

    /**build type*/
    public static final String BUILD_TYPE = "release";

    /**Debug mode*/
    public static final boolean DEBUG = false;

    /**application package name*/
    public static final String PACKAGE_NAME = "com.dramelor";

    /**Flavor*/
    public static final String FLAVOR = "lao1818";

    /**版本号*/
    public static final int VERSION_CODE = 14;

    /**版本名*/
    public static final String VERSION_NAME = "1.13";

}
