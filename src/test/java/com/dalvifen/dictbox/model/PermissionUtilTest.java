package com.dalvifen.dictbox.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The storage permission the first-run dictionary install waits for (request code 105). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionUtilTest {

    @Test
    public void asksOnlyForMissingPermissionAndReadsTheGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        boolean granted = PermissionUtil.requestMissingPermissions(activity, 105,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertFalse(granted);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertTrue(PermissionUtil.isPermissionGranted(request.requestCode, 105,
                new int[] {PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.isPermissionGranted(request.requestCode, 105,
                new int[] {PackageManager.PERMISSION_DENIED}));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtil.requestMissingPermissions(activity, 105,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
