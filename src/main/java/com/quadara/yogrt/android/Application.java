/*
 * Application subclass that adds nothing to the platform base class.
 */
package com.quadara.yogrt.android;

public class Application extends android.app.Application {
}
