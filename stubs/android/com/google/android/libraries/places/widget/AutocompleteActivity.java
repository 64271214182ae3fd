/*
 * Stand-in for the Google Places SDK's AutocompleteActivity, which can't be had here (no online
 * look-up). Its UI, built in code: one EditText (id android.R.id.edit) and an OK button (id
 * android.R.id.button1). Type "<address>|<lat>,<lng>", e.g. "Springfield, IL|39.78,-89.65".
 * OK then returns RESULT_OK with a Place whose address is the text before '|', whose LatLng is the
 * given pair and whose id is derived from the address (the same address, the same id). Text with no
 * such pair returns RESULT_ERROR with a Status saying so; Back returns RESULT_CANCELED.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setHint("Address|lat,lng");
        layout.addView(text);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(text.getText().toString());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void pick(String typed) {
        Intent data = new Intent();
        int bar = typed.lastIndexOf('|');
        String address = bar < 0 ? "" : typed.substring(0, bar).trim();
        String[] latLng = bar < 0 ? new String[0] : typed.substring(bar + 1).split(",");
        try {
            if (address.isEmpty() || latLng.length != 2) {
                throw new NumberFormatException();
            }
            data.putExtra(Autocomplete.EXTRA_LAT, Double.parseDouble(latLng[0].trim()));
            data.putExtra(Autocomplete.EXTRA_LNG, Double.parseDouble(latLng[1].trim()));
        } catch (NumberFormatException e) {
            data.putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.ERROR);
            data.putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "No place found for \"" + typed + "\": type address|lat,lng");
            setResult(RESULT_ERROR, data);
            finish();
            return;
        }
        data.putExtra(Autocomplete.EXTRA_ID, UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString());
        data.putExtra(Autocomplete.EXTRA_ADDRESS, address);
        setResult(RESULT_OK, data);
        finish();
    }
}
