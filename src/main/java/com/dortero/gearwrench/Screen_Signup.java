/*
 * Shows four sign-up choices and makes the user accept a terms dialog before the matching sign-up
 * screen opens. Each button calls show_terms_popup with a code from 1 to 4. The dialog renders an
 * HTML fragment through set_webview_data, and its agree button maps the code to a screen; codes 3
 * and 4 share one screen and are told apart by the user_type extra. The header's back area only
 * finishes this screen.
 */
package com.dortero.gearwrench;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

public class Screen_Signup extends MasterBaseActivity
{
    Button btn_signup_dealer = null;
    Button btn_signup_technician = null;
    Button btn_signup_industrial_professional = null;
    Button btn_signup_diy_personal = null;

    View menu_block = null;
    ImageView img_header_logo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_signup);

        FindViewById();
        Header();
        Body();
    }

    //  Start Toolbar Code
    public void Header()
    {
        // On this screen the back area is shown and the header logo is hidden.
        menu_block.setVisibility(View.VISIBLE);
        img_header_logo.setVisibility(View.GONE);

        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //  Start Body Code
    private void Body()
    {
        btn_signup_dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_terms_popup(1);
            }
        });

        btn_signup_technician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_terms_popup(2);
            }
        });

        btn_signup_industrial_professional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_terms_popup(3);
            }
        });

        btn_signup_diy_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_terms_popup(4);
            }
        });
    }

    /**
     * dealer_technician is the choice code: 1 and 2 open separate screens, while 3 and 4 both open
     * Screen_Signup_Industrial_DIY with user_type "3" or "4". Any other value only closes the
     * dialog on agree.
     */
    public void show_terms_popup(final int dealer_technician)
    {
        final Dialog dialog_terms_info = new Dialog(mContext, R.style.AppDialogTheme);
        dialog_terms_info.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Outside taps and the back button cannot close this dialog, so it only goes away through
        // the agree button or its own menu_block.
        dialog_terms_info.setCanceledOnTouchOutside(false);
        dialog_terms_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_terms_info.setCancelable(false); // for disable back_button
        dialog_terms_info.setContentView(R.layout.screen_terms);

        // The dialog is sized to the full width and height read from the default display, so it
        // covers the whole screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        dialog_terms_info.getWindow().setLayout(width, height);

        WebView webview_terms = dialog_terms_info.findViewById(R.id.txt_terms_condition);
        Button btn_i_agree = dialog_terms_info.findViewById(R.id.btn_i_agree);
        View menu = dialog_terms_info.findViewById(R.id.menu_block);

        // The terms are an HTML fragment, not plain text: the WebView renders the anchor and line
        // breaks inside it, and the empty appends add nothing.
        String str_terms = "";
        str_terms += "By proceeding, you agree that Acme Hardware Company (“Acme”) may use the phone number listed above to authenticate your identity in using the ACMEPRO mobile application. You understand and expressly consent to be contacted by auto-dialed text messages at the number provided. For more information on how your information is used and collected, please visit Acme’s privacy policy ";
        str_terms += "<a href=\"http://203.0.113.10/apps/acmepro/Terms.pdf\" style=\"text-decoration: none; border-bottom: 1px solid #ee8b00;color: #ee8b00;\">here</a>";
        str_terms += "";
        str_terms += " and terms and conditions. Standard text message and data rates apply. Not all carriers covered.<br/><br/>";
        str_terms += "By proceeding, you give Acme Hardware Company, LLC, (123 Example Street, Suite 100, Springfield, 00000, www.acme.example) consent to deploy automatic updates to this app.  You may withdraw your consent by deleting the app.";

        set_webview_data(webview_terms, str_terms);

        btn_i_agree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is cancelled before the chosen screen starts, so it is not still
                // showing when the user comes back.
                dialog_terms_info.cancel();

                if (dealer_technician == 1) {
                    intent = new Intent(mContext, Screen_Signup_Dealer.class);
                    // setFlags replaces any flags already on the intent with
                    // FLAG_ACTIVITY_CLEAR_TOP alone.
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (dealer_technician == 2) {
                    intent = new Intent(mContext, Screen_Signup_Technician.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (dealer_technician == 3) {
                    intent = new Intent(mContext, Screen_Signup_Industrial_DIY.class);
                    intent.putExtra("user_type", "3");
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (dealer_technician == 4) {
                    intent = new Intent(mContext, Screen_Signup_Industrial_DIY.class);
                    intent.putExtra("user_type", "4");
                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // This only dismisses the dialog and starts no screen, leaving the user on the choice
        // screen.
        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dialog_terms_info.dismiss();
            }
        });

        dialog_terms_info.show();
    }

    /**
     * Wraps the fragment in a full page whose style loads Roboto-Regular from the app's assets
     * under the family name verdana and sets white, 15px, justified body text. The transparent
     * background lets the dialog show through behind that white text.
     */
    public void set_webview_data(WebView webView, String str_data)
    {
        String pish = "<html><head><style>@font-face {font-family: 'verdana';src: url('file:///android_asset/Roboto-Regular.ttf');}body {font-family: 'verdana';}</style></head>"
                + "<body style=\"color:white;font-size:15px;margin-bottom:15px;text-align:justify;\">";

        String pas = "</body></html>";

        String myHtmlString = pish + str_data + pas;

        webView.setBackgroundColor(Color.TRANSPARENT);
        // loadData would cut the page at the first '#' (e.g. in CSS colours)
        webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
    }

    private void FindViewById()
    {
        btn_signup_dealer = findViewById(R.id.btn_signup_dealer);
        btn_signup_technician = findViewById(R.id.btn_signup_technician);
        btn_signup_industrial_professional = findViewById(R.id.btn_signup_industrial_professional);
        btn_signup_diy_personal = findViewById(R.id.btn_signup_diy_personal);

        menu_block = findViewById(R.id.menu_block);
        img_header_logo = findViewById(R.id.img_header_logo);
    }
}
