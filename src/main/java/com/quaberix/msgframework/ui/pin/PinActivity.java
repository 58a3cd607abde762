/*
 * Gate screen that compares a typed PIN with the value stored under the "PIN" key and, on a match,
 * finishes with RESULT_OK so SplashActivity can continue to MainActivity; a wrong entry shows a
 * toast and keeps the screen open.
 */
package com.quaberix.msgframework.ui.pin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.R;

public class PinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        String PIN = SharedPrefUtil.getInstance(this).getString("PIN");

        EditText etPin = findViewById(R.id.etPin);

        CardView btnVerify = findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(view -> {
            String pin = etPin.getText().toString().trim();

            // Because of the length check, a stored value that is not six characters long can
            // never match; leaving with back returns no RESULT_OK, and SplashActivity then closes.
            if (pin.length()==6 && PIN.equals(pin)) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "Doğrulama Hatalı", Toast.LENGTH_LONG).show();
            }
        });
    }
}
