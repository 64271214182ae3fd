/*
 * Shows a fixed text screen reached from the menu. onCreate sets the shared HTML layout, binds the
 * menu button and text view, makes the button open Screen_Menu with FLAG_ACTIVITY_CLEAR_TOP, and
 * writes a constant label into txt_html.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Screen_Profile extends MasterBaseActivity {
    View menu_block;
    TextView txt_html;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_html);
        // FindViewById must run first because Header and Body use the views it binds.
        FindViewById();
        Header();
        Body();
    }

    private void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    private void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        txt_html = findViewById(R.id.txt_html);
    }

    private void Body(){
        txt_html.setText("PROFILE SCREEN");
    }
}
