/*
 * Base delegate whose four boolean handlers return false (not handled, action mode hidden) unless
 * overridden; subclasses must implement recreate.
 */
package com.quadevia.tabridge.listeners;

import android.os.Bundle;

public abstract class TaFragmentDelegate {
    public abstract void recreate();

    public boolean handleClose() {
        return false;
    }
    public boolean handleOpenUrl(String url) {
        return false;
    }
    public boolean handleTrackAction(Bundle action) {
        return false;
    }

    public boolean isActionModeVisible() {
        return false;
    }
}
