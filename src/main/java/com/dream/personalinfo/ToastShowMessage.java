/*
 * Shows short toast messages through one shared Toast, created lazily from the application context
 * so the static field does not keep an activity alive.
 */
package com.dream.personalinfo;

import android.content.Context;
import android.widget.Toast;

public class ToastShowMessage {
    public static Toast mToast;

    public static void showToastMessage(Context context, String text){
        if (mToast == null){
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        if (mToast != null){
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
