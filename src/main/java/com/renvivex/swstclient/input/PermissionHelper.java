/*
 * Holds the activity that asks for screen-capture permission and relays the result back to it.
 * requestPermission() opens ScreenPermissionActivity in a new task, and onPermissionResult hands
 * the result code and data to the main activity's menu fragment before finishing the permission
 * activity.
 */
package com.renvivex.swstclient.input;

import android.app.Activity;
import android.content.Intent;

import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.activity.ScreenPermissionActivity;

public class PermissionHelper {

    private static volatile PermissionHelper instance = null;

    private Activity activity;
    private boolean permissionGranted;

    private PermissionHelper(){}

    public static synchronized PermissionHelper getInstance(){
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Does nothing until setActivity has supplied an activity.
     */
    public void requestPermission(){
        if(activity != null){
            Intent intent = new Intent(activity, ScreenPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Forwards only when the stored activity is a MainActivity; the permission activity finishes
     * either way and the granted flag is cleared.
     */
    public void onPermissionResult(Activity permissionActivity, int resultCode, Intent data){
        if(this.activity instanceof MainActivity){
            ((MainActivity)this.activity).getMenuFragment().onProjectionResult(resultCode, data);
        }
        permissionActivity.finish();
        permissionGranted = false;
    }

    public void setPermissionGranted(boolean granted){
        permissionGranted = granted;
    }

    public boolean isPermissionGranted(){
        return permissionGranted;
    }

    /**
     * Only drops the static reference: the next getInstance() creates a new helper with no
     * activity, while a caller holding the old object keeps its activity and flag.
     */
    public void reset(){
        synchronized(PermissionHelper.class){
            instance = null;
        }
    }
}
