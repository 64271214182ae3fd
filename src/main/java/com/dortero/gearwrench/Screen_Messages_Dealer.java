package com.dortero.gearwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dortero.gearwrench.adapter.AdapterMessageDealerTabPager;
import com.dortero.gearwrench.utils.WebService;

/**
 * The dealer's message centre: a pager of message tabs opened at WebService.current_tab, with the
 * tab badge kept in WebService so the tab fragments can update it.
 */
public class Screen_Messages_Dealer extends MasterBaseFragmentActivity {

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
        WebService.txt_unread_msg_count_dealer_technician = findViewById(R.id.txt_unread_msg_count_dealer_technician);
        pager = findViewById(R.id.pager);
    }

    private void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Screen_Messages_Dealer.this, Screen_Menu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Shows the header and tab badges from the stored counts.
        Screen_Messages_Dealer_Technician.header_msg_unread();
    }

    private void Body(){
        pager.setAdapter(new AdapterMessageDealerTabPager(getSupportFragmentManager()));
        // Page 0 is the admin thread, page 1 the technicians tab; the header tabs switch between them.
        pager.setCurrentItem(WebService.current_tab);
        findViewById(R.id.tab_one).setOnClickListener(v -> pager.setCurrentItem(0));
        findViewById(R.id.tab_two).setOnClickListener(v -> pager.setCurrentItem(1));
    }
}
