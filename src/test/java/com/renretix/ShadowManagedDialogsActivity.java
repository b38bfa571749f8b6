package com.renretix;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for managed dialogs (Activity.showDialog): Android calls onPrepareDialog before
 * every showing, while Robolectric's Activity shadow calls it only when it first creates the dialog.
 * The screens put the current message and handlers in onPrepareDialog, so a second showing would
 * show the first one's text. Registered for every test and the start command in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogsActivity extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // Only a dialog that already exists is prepared here; on the first showing the parent
        // shadow creates and prepares it, so it is never prepared twice.
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            if (args == null) {
                reflector(ActivityReflector.class, realActivity).onPrepareDialog(id, dialog);
            } else {
                reflector(ActivityReflector.class, realActivity).onPrepareDialog(id, dialog, args);
            }
        }
        // The parent shadow then shows the dialog.
        return super.showDialog(id, args);
    }
}
