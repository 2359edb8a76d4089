/*
 * Stand-in for Baidu Frontia's FrontiaApplication (com.baidu.frontia.FrontiaApplication), the
 * Application base class the Baidu SDKs wanted. It adds nothing to android.app.Application here.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
