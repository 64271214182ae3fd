package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dortero.gearwrench.adapter.AdapterMessageTechnicianTabPager;
import com.dortero.gearwrench.utils.WebService;

/**
 * The technician's message centre: a pager of message tabs opened at WebService.current_tab, with
 * the tab badges kept in WebService so the tab fragments can update them.
 */
public class Screen_Messages_Technician extends MasterBaseFragmentActivity {

    View menu_block;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_messages_dealer);
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        WebService.txt_unread_msg_count_technician_admin = findViewById(R.id.txt_unread_msg_count_technician_admin);
        WebService.txt_unread_msg_count_technician_dealer = findViewById(R.id.txt_unread_msg_count_technician_dealer);
        pager = findViewById(R.id.pager);
    }

    private void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Screen_Messages_Technician.this, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Shows the header and dealer tab badges from the stored counts.
        Screen_Messages_Technician_Dealer1.header_msg_unread();
    }

    private void Body(){
        pager.setAdapter(new AdapterMessageTechnicianTabPager(getSupportFragmentManager()));
        // Page 0 is the admin thread, page 1 the dealer tab; the header tabs switch between them.
        pager.setCurrentItem(WebService.current_tab);
        findViewById(R.id.tab_one).setOnClickListener(v -> pager.setCurrentItem(0));
        findViewById(R.id.tab_two).setOnClickListener(v -> pager.setCurrentItem(1));
    }
}
