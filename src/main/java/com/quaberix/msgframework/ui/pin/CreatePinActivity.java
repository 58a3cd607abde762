/*
 * Lets the user create a screen-lock PIN, or replace an existing one, stored under the "PIN" key
 * of SharedPrefUtil. onCreate reads the stored PIN once. initOldPin uses it to decide whether the
 * old-PIN field is shown, and the save button passes both fields and that decision to saveClick.
 * saveClick writes the new value only when it is exactly six characters after trimming and, in
 * replace mode, only after the old entry matches; PinActivity later checks against this same key.
 */
package com.quaberix.msgframework.ui.pin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.R;

public class CreatePinActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);

        // Read once here and captured by the save lambda, so a PIN stored elsewhere while this
        // screen is open is not seen by the old-PIN check.
        String PIN = SharedPrefUtil.getInstance(this).getString("PIN");

        AppCompatTextView tvPinText = findViewById(R.id.tvPinText);
        RelativeLayout rlOldPin = findViewById(R.id.rlOldPin);
        AppCompatEditText etOldPin = findViewById(R.id.etOldPin);

        boolean beforePIN = initOldPin(tvPinText, rlOldPin, PIN);
        back();

        AppCompatEditText etPin = findViewById(R.id.etPin);

        CardView btnSavePin = findViewById(R.id.btnSavePin);
        btnSavePin.setOnClickListener(v -> saveClick(etPin, etOldPin, PIN, beforePIN));
    }

    private void back() {
        TextView back= findViewById(R.id.tv_back);
        back.setOnClickListener(view -> finish());
    }

    /**
     * A new PIN of any length other than six is ignored with no toast and the screen stays open;
     * for example, stored "123456", old entry "123456" and new entry "12345" change nothing.
     */
    private void saveClick(EditText etPin, EditText etOldPin, String oldPIN, boolean beforePIN) {
        String pin = etPin.getText().toString().trim();
        String oldPin = etOldPin.getText().toString().trim();

        if(beforePIN) {
            // The typed old PIN is trimmed before the comparison, so surrounding spaces do not
            // cause a mismatch.
            if(oldPIN.equals(oldPin)) {
                if(pin.length()==6)
                {
                    SharedPrefUtil.getInstance(this).putString("PIN", pin);
                    Toast.makeText(this, "Ekran kilidi yenilendi.", Toast.LENGTH_LONG).show();

                    finish();
                }
            } else {
                Toast.makeText(this, "Eski ekran kilidi hatalı!", Toast.LENGTH_LONG).show();
            }
        } else {
            if(pin.length()==6)
            {
                SharedPrefUtil.getInstance(this).putString("PIN", pin);
                Toast.makeText(this, "Ekran kilidi oluşturuldu.", Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }

    /**
     * Returns true when a PIN already exists, which puts the screen into replace mode; an empty
     * stored value hides the old-PIN row, and saveClick then ignores that field.
     */
    private boolean initOldPin(AppCompatTextView tvPinText, RelativeLayout rlOldPin, String PIN) {
        if (!PIN.isEmpty()) {
            tvPinText.setText("Ekran Kilidini Yenile");
            rlOldPin.setVisibility(View.VISIBLE);

            return true;
        } else {
            rlOldPin.setVisibility(View.GONE);

            return false;
        }
    }
}
