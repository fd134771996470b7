/*
 * Host callbacks that ActivityStarterModule forwards script requests to; boolean results say
 * whether the host handled the request.
 */
package com.quadevia.tabridge.listeners;

import android.os.Bundle;

public interface ActivityStarterModuleListener {
    boolean handleClose();
    boolean handleOpenUrl(String url);
    boolean handleTrackAction(Bundle action);
    void onReload();
    boolean isActionModeVisible();
    Bundle getInitProps();
}
