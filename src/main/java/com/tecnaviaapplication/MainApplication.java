/*
 * Application class of the app; all behavior comes from TaApplication.
 */
package com.tecnaviaapplication;

import com.quadevia.tabridge.TaApplication;

public class MainApplication extends TaApplication {
}
