/*
 * Tests the base activity through a small subclass that builds its own content: a frame holding a
 * view stub with the action-bar id, followed by a call to initActionBar. One test checks that the
 * toolbar title shows the app name and that clicking the toolbar's buttons finishes the activity.
 * The other checks the permission flow. checkPermissions returns false and requests a permission
 * that is missing. Results passed to onRequestPermissionsResult reach onPermissionsGranted as a
 * name-to-granted map. Once the permission is held, checkPermissions returns true without a new
 * request.
 */
package com.fentelin.qxkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.FrameLayout;
import android.widget.TextView;


import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseCompatActivityTest {

    /**
     * The minimal host the base class needs: a content view holding the action-bar stub, plus a
     * hook that keeps the permission results.
     */
    public static class TitledActivity extends BaseCompatActivity {
        Map<String, Boolean> permissions;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // setContentView runs before initActionBar, so the stub carrying this id is already in
            // the view tree when the base class sets up the bar.
            ViewStub stub = new ViewStub(this);
            stub.setId(R.id.vs_action_bar);
            root.addView(stub);
            setContentView(root);
            initActionBar();
        }

        @Override
        protected void onPermissionsGranted(Map<String, Boolean> permissionResults) {
            // Replaced on every report, so the test always reads the most recent answer for each
            // permission.
            permissions = permissionResults;
        }
    }

    @Test
    public void titleBarShowsTitleAndGoesBack() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // Clicks every ImageButton child of the toolbar, which includes its back button; the test
        // expects that click to finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionCheckAsksForMissingOnesAndReportsTheAnswer() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        // A fresh Robolectric app does not hold the camera permission, so the check returns false
        // and issues a request; the first name in that request is read back from the shadow.
        assertFalse(activity.checkPermissions(Manifest.permission.CAMERA));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denied answer and then a granted answer for the same request code; each report
        // replaces the map, so the value follows the latest one.
        activity.onRequestPermissionsResult(BaseCompatActivity.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.permissions.get(Manifest.permission.CAMERA));
        activity.onRequestPermissionsResult(BaseCompatActivity.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.permissions.get(Manifest.permission.CAMERA));

        // Granting at the application shadow makes the next check pass on its own.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.checkPermissions(Manifest.permission.CAMERA));
    }
}
