/*
 * Shows the no-internet screen; its only action is the menu block.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Screen_No_Internet extends MasterBaseActivity {

    View menu_block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_no_internet);

        FindViewById();
        Header();
    }

    private void Header() {
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,Screen_Menu.class);
                // CLEAR_TOP reuses a Screen_Menu already in the task and closes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
    }
}
