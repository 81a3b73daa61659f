/*
 * Static helpers that check and request Android runtime permissions for camera, phone state,
 * location, external storage and contacts. Below API 23 every check returns true, because such
 * permissions are granted at install time there. From API 23 on, the checks ask ContextCompat.
 * Each request method goes through ActivityCompat with a fixed request code, which the Activity
 * receives back in its permission-result callback.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MPermissions {
    /**
     * Request code sent with the location request, so the Activity's result callback can match it.
     */
    public static int LOCATION = 1133;
    public static int READ_PHONE_STATE = 3333;
    private static int CAMERAPERMISSION = 577;
    private static int READ_STOAGE = 3311;
    private static int READ_CONTACTS_PERMISSION = 3333;

    public static boolean checkPermissionForCamera(Activity activity) {
        boolean result = true;

        // Runtime checks start at API 23. On 22 and below the method returns true without asking.
        if (android.os.Build.VERSION.SDK_INT > 22) {

            int rsult = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (rsult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;

    }

    public static void requestPermissionForForCamera(Activity fragment) {

        // Asks for the camera together with both storage permissions in one dialog under code 577,
        // while the check above covers only the camera.
        ActivityCompat.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERAPERMISSION);
    }

    public static boolean checkPermissionForReadPhoneState(Activity activity) {
        boolean result = true;

        if (android.os.Build.VERSION.SDK_INT > 22) {

            int rsult = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (rsult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;

    }

    public static void requestPermissionForForCReadPhoneState(Activity fragment) {

        ActivityCompat.requestPermissions(fragment, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);


    }


    /**
     * Returns true only when coarse and fine location are both granted. This is stricter than
     * LocationHelper, which accepts either one.
     */
    public static boolean checkPermissionFoAcessLocation(Activity activity) {
        boolean relt = true;
        if (android.os.Build.VERSION.SDK_INT > 22) {

            int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            int result2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            // both coarse and fine location must be granted
            return (result == PackageManager.PERMISSION_GRANTED)
                    && (result2 == PackageManager.PERMISSION_GRANTED);

        }
        return relt;

    }

    public static void requestPermissionForLocation(Activity fragment) {

        ActivityCompat.requestPermissions(fragment, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION);
    }

      /* PhotoGalary*/

    public static boolean checkPermissionForWriteExternalStorage(Activity activity) {
        // This check covers READ_EXTERNAL_STORAGE only, while the matching request asks for both
        // read and write.
        boolean result = true;

        if (android.os.Build.VERSION.SDK_INT > 22) {

            int rsult = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (rsult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;

    }

    public static void requestPermissionFoReadExternalStorage(Activity fragment) {

        // Read and write storage are requested together under READ_STOAGE.
        ActivityCompat.requestPermissions(fragment, new String[]
                {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, READ_STOAGE);
    }

    public static boolean checkPermissionReadContacts(Activity activity) {
        boolean permission = true;
        if (android.os.Build.VERSION.SDK_INT > 22) {
            int rsult = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            if (rsult != PackageManager.PERMISSION_GRANTED) {
                permission = false;

            }
        }
        return permission;
    }

    public static void requestPermissionForConatacts(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSION);
    }

}
