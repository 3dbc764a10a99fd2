/*
 * Bottom-anchored dialog that offers camera, album and cancel choices and routes all three clicks
 * to the single listener the caller passes in. That listener tells the choices apart by view id
 * (goToCamera, goToAlbum, cancel) and is attached in onCreate.
 */
package com.dream.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dream.personalinfo.R;

public class ChooseIconDialog extends Dialog{
    View.OnClickListener myListener;

    public ChooseIconDialog(Context context, View.OnClickListener l) {
        super(context, R.style.dialog_icon_choose);
        myListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_choose_icon);
        Window win = getWindow();
        // The same style resource serves as the dialog theme and as its window animations, and
        // bottom gravity pins the window to the lower edge of the screen.
        win.setWindowAnimations(R.style.dialog_icon_choose);
        win.setGravity(Gravity.BOTTOM);

        TextView goToCamera = findViewById(R.id.goToCamera);
        TextView goToAlbum = findViewById(R.id.goToAlbum);
        TextView cancel = findViewById(R.id.cancel);

        // None of the three options dismisses the dialog itself; only the back key or a touch
        // outside does, so closing after a choice is left to the listener.
        goToCamera.setOnClickListener(myListener);
        goToAlbum.setOnClickListener(myListener);
        cancel.setOnClickListener(myListener);
    }
}
