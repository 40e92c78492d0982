/*
 * Shared string constants: request parameter names and values, the server base URL, and an intent
 * extra key and action name.
 */
package com.zalterix.appstore;

public class Constant {
    public static final String PARAMETER_USERNAME = "username";
    public static final String PARAMETER_PASSWORD = "password";
    public static final String PARAMETER_BOX = "box";
    public static final String PARAMETER_USERNAME_VALUE = "demo_user";
    public static final String PARAMETER_PASSWORD_VALUE = "YOUR_PASSWORD";
    public static final String PARAMETER_BOX_VALUE = "yxt";
    /**
     * Read once when the class loads; the system property appstore.url overrides the built-in
     * default.
     */
    public static final String URL = System.getProperty("appstore.url", "http://203.0.113.10/candy");
    public static final String KEY_APP_INFO = "key_app_info";
    public static final String ACTION_INSTALL_RESULT = "action_install_result";
}
