/*
 * Shows the dealer messages layout; its only wired control, menu_block, opens Screen_Menu with
 * CLEAR_TOP, and Body adds nothing.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Screen_Messages extends MasterBaseActivity {

    View menu_block;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the dealer layout whichever account type is signed in.
        setContentView(R.layout.screen_messages_dealer);
        FindViewById();
        // Header needs menu_block, which FindViewById sets, so it runs after it.
        Header();
        Body();
    }

    private void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
    }

    private void Body(){

    }
}
