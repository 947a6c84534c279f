/*
 * Runs HelpMenu.startCamera only once WRITE_EXTERNAL_STORAGE is held. If it is granted, the method
 * runs at once; if the system says to explain, HelpMenu's rationale is shown first; otherwise the
 * system is asked with request code 0, and onRequestPermissionsResult routes the answer back.
 */
package com.valtemex.priribex.booth;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HelpMenuPermissionsDispatcher {
    private static final int REQUEST_STARTCAMERA = 0;
    private static final String[] PERMISSION_STARTCAMERA = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private HelpMenuPermissionsDispatcher() {
    }

    static void startCameraWithCheck(HelpMenu target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
            target.startCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTCAMERA)) {
            target.showRationaleForCamera(new HelpMenuPermissionsDispatcher.StartCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
        }

    }

    static void onRequestPermissionsResult(HelpMenu target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTCAMERA:
                // Below target SDK 23 without the permission, the grant results are ignored and
                // the camera does not start.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTCAMERA)) {
                    break;
                }
                // startCamera runs only when verifyPermissions accepts the results; other request
                // codes fall through the switch untouched.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
                }
        }

    }

    /**
     * Holds HelpMenu weakly, so a pending rationale does not keep the activity reachable. proceed
     * asks again only if the activity still exists; cancel does nothing, so startCamera is not
     * called.
     */
    private static final class StartCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<HelpMenu> weakTarget;

        private StartCameraPermissionRequest(HelpMenu target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            HelpMenu target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, HelpMenuPermissionsDispatcher.PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
            }

        }

        public void cancel() {
        }
    }
}
