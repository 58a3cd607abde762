/*
 * Builds the settings view and wires each row to open another screen. The star and PIN rows are
 * shown only when their Config flags are set at the time the view is created. The QR row asks for
 * the camera first and opens the scanner only after it is granted.
 */
package com.quaberix.msgframework.ui.main;

import static android.Manifest.permission.CAMERA;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.pin.CreatePinActivity;
import com.quaberix.msgframework.ui.star.StarMessagesActivity;
import com.quaberix.msgframework.utils.Config;

/**
 * MainActivity's third tab: the way to the own profile, the starred messages of every
 * conversation, the screen lock PIN and the QR login of the web client.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        v.findViewById(R.id.tv_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        // Config is read once, when the view is created; a change shows only after the view is
        // created again.
        v.findViewById(R.id.tv_star_messages).setVisibility(Config.starEnabled ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.tv_star_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // StarMessagesActivity reads its target from static fields; an empty uniqueID
                // lists the stars of every conversation.
                StarMessagesActivity.conversationType = 0;
                StarMessagesActivity.uniqueID = null;
                // Both fields are set on every click, overwriting whatever a conversation-specific
                // launch left behind.
                startActivity(new Intent(getActivity(), StarMessagesActivity.class));
            }
        });

        v.findViewById(R.id.tv_pin).setVisibility(Config.isPinEnabled ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.tv_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CreatePinActivity.class));
            }
        });

        v.findViewById(R.id.tv_qr_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner view does not ask for the camera itself.
                PermissionRequester.requestPermission(getActivity(), new String[]{CAMERA}, new RuntimePermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Runs only after the camera permission is granted, so the scanner opens
                        // with camera access already in place.
                        startActivity(new Intent(getActivity(), QRScannerActivity.class));
                    }

                    @Override
                    public void onPermissionRejected() {

                    }
                });
            }
        });

        return v;
    }
}
