/*
 * Builds the navigation menu screen: a list of rows, some with expandable sub-rows, each opening a
 * content screen chosen by its page type, plus header and footer shortcuts. Body fills
 * WebService.menu with fixed entries that depend on the role, then adds entries read back from
 * tbl_menu_details and tbl_sub_menu_details. When online with an empty WebService.menu, it instead
 * starts get_menu_list, which fetches the menu, stores it in those tables and then draws it.
 * set_menu inflates one row per entry and wires clicks that send the row index as the "pos" extra,
 * so the row order and the list order must agree. Shared state lives in WebService static fields:
 * menu, user_login_type, total_msg_count and the page_type flags.
 */
package com.dortero.gearwrench;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortero.gearwrench.model.MenuList;
import com.dortero.gearwrench.model.ModelMenu;
import com.dortero.gearwrench.model.ModelSubMenu;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends MasterBaseActivity, whose fields mContext, intent, uf, ah, dh, jh, sh and mydb are used
 * here without being declared in this class.
 */
public class Screen_Menu extends MasterBaseActivity {

	/**
	 * Header and footer views looked up in FindViewById; Header gives each one its click handler.
	 */
	View menu_block;
	View menu_header_logo_block;
	View logout_block;
	View copyright_block;
	View contact_us_block;

	RelativeLayout footer_contact_us_block;
	RelativeLayout footer_profile_block;
	RelativeLayout footer_feedback_block;

	/**
	 * menu_layout_list holds one inflated row per WebService.menu entry. sub_menu_block is
	 * overwritten for every row set_menu inflates, so after the loop it refers to the container of
	 * the last row built.
	 */
	LinearLayout menu_layout_list;
	LinearLayout sub_menu_block;

	/**
	 * Scratch references reused by each pass of set_menu's loops; the click handlers find rows
	 * again by tag rather than through these fields.
	 */
	View itemView_menu = null;
	View itemView_sub_menu = null;

	/**
	 * Index of the last tapped parent row that has a sub-menu; set_menu's click handler compares
	 * it with each row index to pick the sub-menu container to toggle.
	 */
	int selected_postion = 0;

	/**
	 * Collects the entries Body builds for this activity instance; Body assigns its get_menu_lst
	 * result to WebService.menu.
	 */
	MenuList menu_list = new MenuList();

	String android_id = "";
	
	// Back navigation is disabled on the menu screen
	@Override
	public void onBackPressed() {
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FindViewById must run before Header and Body, because both dereference the view fields
		// it fills. Body may also start the network task, so the layout has to exist before any
		// rows are appended.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_menu);

		FindViewById();
		Header();
		Body();
	}


	/**
	 * Attaches the click handlers of the header and footer views. Every handler except menu_block
	 * and logout_block first calls uf.chkinternet(). When that returns false, the handler shows
	 * the no_internet_connection string through ah.alert and stays on this screen.
	 */
	private void Header() {
		menu_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing this activity returns to the screen beneath it.
				// overridePendingTransition(0, 0) suppresses the window animation, here and in
				// every other handler.
				finish();
				overridePendingTransition(0, 0);
			}
		});

		menu_header_logo_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					finish();
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});

		logout_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout has no connection check. It passes the user, menu and sub-menu tables to
				// dh.REMOVE and resets WebService.user_login_type to "t" before calling
				// Screen_Logout.exitApplication, then closes this screen.
				dh.REMOVE("tbl_user_details");

				dh.REMOVE("tbl_menu_details");
				dh.REMOVE("tbl_sub_menu_details");

				WebService.user_login_type = "t";
				Screen_Logout.exitApplication(mContext);

				finish();
				overridePendingTransition(0, 0);
			}
		});

		copyright_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					finish();
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});

		contact_us_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					// finish() runs before startActivity so the menu is not left on the back stack
					// under the feedback screen. FLAG_ACTIVITY_NO_ANIMATION together with
					// overridePendingTransition(0, 0) makes the switch instant.
					intent=new Intent(mContext,Screen_Feedback.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});

		// The footer contact-us block opens the same feedback screen as contact_us_block and
		// footer_feedback_block.
		footer_contact_us_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					intent=new Intent(mContext,Screen_Feedback.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});

		footer_profile_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					// Every type opens the shared profile screen, Screen_MyProfile_Others.
					if(WebService.user_login_type.equals("d"))
					{
						intent=new Intent(mContext,Screen_MyProfile_Others.class);
					}
					else if(WebService.user_login_type.equals("i"))
					{
						intent=new Intent(mContext,Screen_MyProfile_Others.class);
					}
					else if(WebService.user_login_type.equals("p"))
					{
						intent=new Intent(mContext,Screen_MyProfile_Others.class);
					}
					else
					{
						intent=new Intent(mContext,Screen_MyProfile_Others.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});

		footer_feedback_block.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(uf.chkinternet())
				{
					intent=new Intent(mContext,Screen_Feedback.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					finish();
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				else
				{
					ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
				}
			}
		});
	}

	/**
	 * Fills WebService.menu and draws it, in one of three cases. Online with a non-empty list, it
	 * rebuilds from the stored tables and draws at once. Online with an empty list, it adds only
	 * the fixed entries and starts get_menu_list, which appends the server entries and draws when
	 * done. Offline, it rebuilds from the stored tables and draws. In every case the fixed entries
	 * come first: Home for all roles, Messages for "d" and "t", then a "PR" entry. That entry is
	 * titled Promo Builder for "d", absent for "i" and "p", and My Dealer Promotions for any other
	 * role. Role "t" thus gets Home, Messages, My Dealer Promotions, and its first stored entry
	 * lands at index 3.
	 */
	private void Body() {
		if(uf.chkinternet())
		{
			if(WebService.menu.size()>0)
			{
				// Only the size of the existing list is used here; its entries are dropped and
				// rebuilt from the stored tables without a server call.
				WebService.menu.clear();

				ModelMenu lst_menu;

				lst_menu = new ModelMenu();
				// menu_id "H" with page_type "Fixed" is what set_menu's click handler maps to
				// Screen_Home.
				lst_menu.menu_id("H");
				lst_menu.menu_title("Home");
				lst_menu.html_text("");
				lst_menu.pdf_file("");
				lst_menu.page_url("");
				lst_menu.page_type("Fixed");
				lst_menu.page_id("");
				lst_menu.is_system_page("0");
				lst_menu.is_sub_menu("0");
				lst_menu.is_multiple("0");
				menu_list.add_menu_lst(lst_menu);	
				
				// Messages gets menu_id "M"; set_menu shows WebService.total_msg_count beside it
				// and opens the dealer or technician message screen by role.
				if(WebService.user_login_type.equals("d") || WebService.user_login_type.equals("t"))
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("M");
					lst_menu.menu_title("Messages");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_sub_menu("0");
					lst_menu.is_multiple("0");
					menu_list.add_menu_lst(lst_menu);
				}
				
				// Both role variants of the "PR" entry share the id, so the click handler opens
				// Screen_Promo_List for either; only the title differs.
				if(WebService.user_login_type.equals("d"))
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("PR");
					lst_menu.menu_title("Promo Builder");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_sub_menu("0");
					lst_menu.is_multiple("0");
					menu_list.add_menu_lst(lst_menu);	
				}
				else if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))					
				{
					
				}
				else
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("PR");
					lst_menu.menu_title("My Dealer Promotions");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_sub_menu("0");
					lst_menu.is_multiple("0");
					menu_list.add_menu_lst(lst_menu);	
				}
	
				// Each returned map is one stored menu row, keyed by the same column names
				// get_menu_list writes into tbl_menu_details.
				ArrayList<HashMap<String, String>> lst_data_menu=dh.getdata("tbl_menu_details","");

				for(int i=0;i<lst_data_menu.size();i++)
				{
					HashMap<String, String> map_menu=lst_data_menu.get(i);

					lst_menu = new ModelMenu();
					// Concatenating with "" turns a missing column into the text "null" instead of
					// a null reference, so later equals calls on these model fields do not fail.
					lst_menu.menu_id(""+map_menu.get("menu_id"));
					lst_menu.menu_title(""+map_menu.get("menu_title"));
					lst_menu.html_text(""+map_menu.get("html_text"));
					lst_menu.pdf_file(""+map_menu.get("pdf_file"));
					lst_menu.page_url(""+map_menu.get("page_url"));
					lst_menu.page_type(""+map_menu.get("page_type"));
					lst_menu.page_id(""+map_menu.get("page_id"));
					lst_menu.is_system_page(""+map_menu.get("is_system_page"));
					lst_menu.is_sub_menu(""+map_menu.get("is_sub_menu"));
					lst_menu.is_multiple(""+map_menu.get("is_multiple"));
					lst_menu.bg_color(""+map_menu.get("bg_color"));

					// This reads the raw map value without the "" prefix, so every stored row
					// needs an is_sub_menu column; get_menu_list writes one for every row it
					// inserts.
					if(map_menu.get("is_sub_menu").equals("1"))
					{
						// DatabaseUtils.sqlEscapeString wraps the id in single quotes and doubles
						// any quote inside it. For id 12 the filter reads menu_id='12', and an id
						// containing a quote cannot end the literal early.
						ArrayList<HashMap<String, String>> lst_data_sub_menu=dh.getdata("tbl_sub_menu_details","menu_id="+DatabaseUtils.sqlEscapeString(""+map_menu.get("menu_id"))); 
						ModelSubMenu lst_menu_sub=null;

						for(int j=0;j<lst_data_sub_menu.size();j++)
						{
							HashMap<String, String> map_sub_menu=lst_data_sub_menu.get(j);

							lst_menu_sub = new ModelSubMenu();
							// Map keys here carry the sub_ prefix that get_menu_list uses when it
							// inserts into tbl_sub_menu_details, while the model setters use
							// sub_menu_ names.
							lst_menu_sub.sub_menu_id(map_sub_menu.get("sub_menu_id"));
							lst_menu_sub.sub_menu_title(map_sub_menu.get("sub_menu_title"));
							lst_menu_sub.sub_menu_html_text(map_sub_menu.get("sub_html_text"));
							lst_menu_sub.sub_menu_pdf_file(map_sub_menu.get("sub_pdf_file"));
							lst_menu_sub.sub_menu_page_url(map_sub_menu.get("sub_page_url"));
							lst_menu_sub.sub_menu_page_type(map_sub_menu.get("sub_page_type"));
							lst_menu_sub.sub_menu_page_id(map_sub_menu.get("sub_page_id"));
							lst_menu_sub.sub_menu_is_system_page(map_sub_menu.get("sub_is_system_page"));
							lst_menu_sub.sub_menu_is_multiple(map_sub_menu.get("sub_is_multiple"));
							lst_menu_sub.sub_bg_color(map_sub_menu.get("sub_bg_color"));

							// Sub-rows keep the order getdata returns; that order becomes their
							// sub_pos index when set_menu wires their clicks.
							lst_menu.addsubmenu(lst_menu_sub);
						}
					}

					// The parent is added after its sub-menus are attached. Its index in
					// WebService.menu is therefore its table row order plus the count of fixed
					// entries ahead of it.
					menu_list.add_menu_lst(lst_menu);	
				}

				WebService.menu = menu_list.get_menu_lst();

				// removeAllViews before drawing keeps set_menu from appending a second copy of the
				// rows.
				if(WebService.menu.size()>0)
				{
					menu_layout_list.removeAllViews();
					set_menu(0,WebService.menu.size());
				}
			}
			else
			{
				// Rows are cleared here rather than in onPostExecute, because get_menu_list draws
				// by appending to menu_layout_list.
				menu_layout_list.removeAllViews();
				WebService.menu.clear();

				ModelMenu lst_menu;

				lst_menu = new ModelMenu();
				lst_menu.menu_id("H");
				lst_menu.menu_title("Home");
				lst_menu.html_text("");
				lst_menu.pdf_file("");
				lst_menu.page_url("");
				lst_menu.page_type("Fixed");
				lst_menu.page_id("");
				lst_menu.is_system_page("0");
				lst_menu.is_multiple("0");
				lst_menu.is_sub_menu("0");
				menu_list.add_menu_lst(lst_menu);	
				
				if(WebService.user_login_type.equals("d") || WebService.user_login_type.equals("t"))
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("M");
					lst_menu.menu_title("Messages");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_multiple("0");
					lst_menu.is_sub_menu("0");
					menu_list.add_menu_lst(lst_menu);
				}
				
				if(WebService.user_login_type.equals("d"))
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("PR");
					lst_menu.menu_title("Promo Builder");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_sub_menu("0");
					lst_menu.is_multiple("0");
					menu_list.add_menu_lst(lst_menu);	
				}
				else if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))											
				{
					
				}
				else
				{
					lst_menu = new ModelMenu();
					lst_menu.menu_id("PR");
					lst_menu.menu_title("My Dealer Promotions");
					lst_menu.html_text("");
					lst_menu.pdf_file("");
					lst_menu.page_url("");
					lst_menu.page_type("Fixed");
					lst_menu.page_id("");
					lst_menu.is_system_page("0");
					lst_menu.is_sub_menu("0");
					lst_menu.is_multiple("0");
					menu_list.add_menu_lst(lst_menu);	
				}
	
				// Only the fixed entries are in WebService.menu when the task starts. Its
				// doInBackground appends the server entries to WebService.menu, and onPostExecute
				// draws the whole list.
				WebService.menu = menu_list.get_menu_lst();

				// The task runs the request off the UI thread; nothing is drawn until it finishes
				// with status "1".
				new get_menu_list().execute();
			}
		}
		else
		{
			// Offline, the menu is built from the fixed entries plus whatever the tables hold from
			// the last successful get_menu_list.
			WebService.menu.clear();

			ModelMenu lst_menu;

			lst_menu = new ModelMenu();
			lst_menu.menu_id("H");
			lst_menu.menu_title("Home");
			lst_menu.html_text("");
			lst_menu.pdf_file("");
			lst_menu.page_url("");
			lst_menu.page_type("Fixed");
			lst_menu.page_id("");
			lst_menu.is_system_page("0");
			lst_menu.is_sub_menu("0");
			lst_menu.is_multiple("0");
			menu_list.add_menu_lst(lst_menu);			

			if(WebService.user_login_type.equals("d") || WebService.user_login_type.equals("t"))
			{
				lst_menu = new ModelMenu();
				lst_menu.menu_id("M");
				lst_menu.menu_title("Messages");
				lst_menu.html_text("");
				lst_menu.pdf_file("");
				lst_menu.page_url("");
				lst_menu.page_type("Fixed");
				lst_menu.page_id("");
				lst_menu.is_system_page("0");
				lst_menu.is_sub_menu("0");
				lst_menu.is_multiple("0");
				menu_list.add_menu_lst(lst_menu);
			}
			
			if(WebService.user_login_type.equals("d"))
			{
				lst_menu = new ModelMenu();
				lst_menu.menu_id("PR");
				lst_menu.menu_title("Promo Builder");
				lst_menu.html_text("");
				lst_menu.pdf_file("");
				lst_menu.page_url("");
				lst_menu.page_type("Fixed");
				lst_menu.page_id("");
				lst_menu.is_system_page("0");
				lst_menu.is_sub_menu("0");
				lst_menu.is_multiple("0");
				menu_list.add_menu_lst(lst_menu);	
			}
			else if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))											
			{
				
			}
			else
			{
				lst_menu = new ModelMenu();
				lst_menu.menu_id("PR");
				lst_menu.menu_title("My Dealer Promotions");
				lst_menu.html_text("");
				lst_menu.pdf_file("");
				lst_menu.page_url("");
				lst_menu.page_type("Fixed");
				lst_menu.page_id("");
				lst_menu.is_system_page("0");
				lst_menu.is_sub_menu("0");
				lst_menu.is_multiple("0");
				menu_list.add_menu_lst(lst_menu);	
			}

			WebService.menu = menu_list.get_menu_lst();

			ArrayList<HashMap<String, String>> lst_data_menu=dh.getdata("tbl_menu_details","");

			for(int i=0;i<lst_data_menu.size();i++)
			{
				HashMap<String, String> map_menu=lst_data_menu.get(i);

				lst_menu = new ModelMenu();
				lst_menu.menu_id(""+map_menu.get("menu_id"));
				lst_menu.menu_title(""+map_menu.get("menu_title"));
				lst_menu.html_text(""+map_menu.get("html_text"));
				lst_menu.pdf_file(""+map_menu.get("pdf_file"));
				lst_menu.page_url(""+map_menu.get("page_url"));
				lst_menu.page_type(""+map_menu.get("page_type"));
				lst_menu.page_id(""+map_menu.get("page_id"));
				lst_menu.is_system_page(""+map_menu.get("is_system_page"));
				lst_menu.is_sub_menu(""+map_menu.get("is_sub_menu"));
				lst_menu.is_multiple(""+map_menu.get("is_multiple"));

				lst_menu.bg_color(""+map_menu.get("bg_color"));

				if(map_menu.get("is_sub_menu").equals("1"))
				{
					ArrayList<HashMap<String, String>> lst_data_sub_menu=dh.getdata("tbl_sub_menu_details","menu_id="+DatabaseUtils.sqlEscapeString(""+map_menu.get("menu_id"))); 
					ModelSubMenu lst_menu_sub=null;

					for(int j=0;j<lst_data_sub_menu.size();j++)
					{
						HashMap<String, String> map_sub_menu=lst_data_sub_menu.get(j);

						lst_menu_sub = new ModelSubMenu();
						lst_menu_sub.sub_menu_id(map_sub_menu.get("sub_menu_id"));
						lst_menu_sub.sub_menu_title(map_sub_menu.get("sub_menu_title"));

						lst_menu_sub.sub_menu_html_text(map_sub_menu.get("sub_html_text"));
						lst_menu_sub.sub_menu_pdf_file(map_sub_menu.get("sub_pdf_file"));

						lst_menu_sub.sub_menu_page_url(map_sub_menu.get("sub_page_url"));
						lst_menu_sub.sub_menu_page_type(map_sub_menu.get("sub_page_type"));
						lst_menu_sub.sub_menu_page_id(map_sub_menu.get("sub_page_id"));
						lst_menu_sub.sub_menu_is_system_page(map_sub_menu.get("sub_is_system_page"));
						lst_menu_sub.sub_menu_is_multiple(map_sub_menu.get("sub_is_multiple"));

						lst_menu_sub.sub_bg_color(map_sub_menu.get("sub_bg_color"));

						lst_menu.addsubmenu(lst_menu_sub);
					}
				}

				menu_list.add_menu_lst(lst_menu);	
			}

			WebService.menu = menu_list.get_menu_lst();

			if(WebService.menu.size()>0)
			{
				menu_layout_list.removeAllViews();
				set_menu(0,WebService.menu.size());
			}
		}
	}

	/**
	 * Looks up the header, footer and list containers in R.layout.screen_menu. sub_menu_block is
	 * not looked up here, because each menu row has its own.
	 */
	private void FindViewById() {
		menu_block= findViewById(R.id.menu_block);
		menu_header_logo_block= findViewById(R.id.menu_header_logo_block);
		logout_block= findViewById(R.id.logout_block);
		copyright_block= findViewById(R.id.copyright_block);
		contact_us_block= findViewById(R.id.contact_us_block);

		footer_contact_us_block= findViewById(R.id.footer_contact_us_block);
		footer_profile_block= findViewById(R.id.footer_profile_block);
		footer_feedback_block= findViewById(R.id.footer_feedback_block);

		menu_layout_list= findViewById(R.id.menu_layout_list);
	}

	/**
	 * For each index from start up to but not including end, inflates row_item_menu from
	 * WebService.menu and appends it to menu_layout_list. Each row is tagged "item_"+i so the
	 * click handler can find it again by index, and sub-rows are inflated into that row's
	 * sub_menu_block. Every caller passes 0 and the list size. An exception in the loop jumps to
	 * the outer catch and shows its message, so rows after the failing one are not added.
	 */
	public void set_menu(int start,int end)
	{
		try
		{
			for(int i=start;i<end;i++)
			{
				itemView_menu = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.row_item_menu, null,false);
				itemView_menu.setTag("item_"+i);

				RelativeLayout menu_layout= itemView_menu.findViewById(R.id.menu_layout);
				TextView txt_menu_name= itemView_menu.findViewById(R.id.txt_menu_name);
				TextView txt_menu_unread_msg_count= itemView_menu.findViewById(R.id.txt_menu_unread_msg_count);
				ImageView sub_menu_arrow_img= itemView_menu.findViewById(R.id.sub_menu_arrow_img);

				sub_menu_block= itemView_menu.findViewById(R.id.sub_menu_block);

				txt_menu_name.setText(""+WebService.menu.get(i).menu_title());

				// The loop index is copied into a final local so each listener captures its own
				// row index; the third row's handlers, for example, always send pos "2".
				final int position;
				position=i;

				try
				{
					final ArrayList<ModelSubMenu> tmp_sub_menu = WebService.menu.get(i).sub_menu();

					// The arrow image is shown only when the entry has at least one sub-menu.
					if(tmp_sub_menu.size()>0)
					{
						sub_menu_arrow_img.setVisibility(View.VISIBLE);
					}
					else
					{
						sub_menu_arrow_img.setVisibility(View.GONE);
					}

					for(int j=0;j<tmp_sub_menu.size();j++)
					{
						itemView_sub_menu = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.row_item_sub_menu, null,false);
						// Sub-row tags restart at 0 for each parent, so item_submenu_ tags are
						// unique only within one row's sub_menu_block.
						itemView_sub_menu.setTag("item_submenu_"+j);

						TextView txt_sub_menu_name= itemView_sub_menu.findViewById(R.id.txt_sub_menu_name);
						RelativeLayout sub_menu_layout= itemView_sub_menu.findViewById(R.id.sub_menu_layout);

						txt_sub_menu_name.setText(tmp_sub_menu.get(j).sub_menu_title());

						// positions is this sub-row's index within its parent, sent as "sub_pos"
						// along with the parent's "pos". The second sub-row under row 4, for
						// example, sends pos "4" and sub_pos "1".
						final int positions;
						positions=j;

						itemView_sub_menu.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Pages opened from the menu show the menu button, not a back arrow.
								WebService.page_type_url=WebService.page_type_product=WebService.page_type_youtube=WebService.page_type_pdf_list=false;
								if(uf.chkinternet())
								{
									// Sub-rows with is_multiple "0" dispatch by page_type: "1"
									// Screen_Html, "2" Screen_Webview, "3" Screen_PDF, "4"
									// Screen_Product_List_Layout, "5" Screen_Youtube_List, "6"
									// Screen_Event_List. Any other value leaves the menu open and
									// does nothing. Unlike top-level rows, these leave
									// WebService.current_tab and screen_name unchanged.
									if(tmp_sub_menu.get(positions).sub_menu_is_multiple().equals("0"))
									{
										if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("1"))
										{
											intent=new Intent(mContext,Screen_Html.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											// With NEW_TASK and CLEAR_TOP, an instance of the
											// target already in the task is brought forward and
											// the activities above it are closed, instead of a
											// second copy being stacked.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
										else if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("2"))
										{
											intent=new Intent(mContext,Screen_Webview.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
										else if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("3"))
										{
											intent=new Intent(mContext,Screen_PDF.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
										else if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("4"))
										{
											intent=new Intent(mContext,Screen_Product_List_Layout.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
										else if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("5"))
										{
											intent=new Intent(mContext,Screen_Youtube_List.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
										else if(tmp_sub_menu.get(positions).sub_menu_page_type().equals("6"))
										{
											intent=new Intent(mContext,Screen_Event_List.class);
											intent.putExtra("pos", ""+position);
											intent.putExtra("sub_pos", ""+positions);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

											finish();
											startActivity(intent);
											overridePendingTransition(0, 0);
										}
									}
									else if(tmp_sub_menu.get(positions).sub_menu_is_multiple().equals("1"))
									{
										// is_multiple "1" sends the sub-row to Screen_PDF_List
										// whatever its page_type.
										intent=new Intent(mContext,Screen_PDF_List.class);
										intent.putExtra("pos", ""+position);
										intent.putExtra("sub_pos", ""+positions);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
								}
								else
								{
									ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
								}
							}
						});

						sub_menu_block.addView(itemView_sub_menu);
					}
				}
				catch(Exception ex)
				{

				}

				// The unread badge appears only on the fixed "M" row, which only roles "d" and "t"
				// get. WebService.total_msg_count must parse as an integer: "3" shows a badge
				// reading 3, and "0" hides it. A non-numeric value throws, and the outer catch
				// then stops the loop.
				if(WebService.menu.get(i).page_type().equals("Fixed"))
				{
					if(WebService.menu.get(i).menu_id().equals("M"))
					{
						if(WebService.user_login_type.equals("d"))
						{
							if(Integer.parseInt(""+WebService.total_msg_count)>0)
							{
								txt_menu_unread_msg_count.setVisibility(View.VISIBLE);
								txt_menu_unread_msg_count.setText(WebService.total_msg_count);
							}
							else
							{
								txt_menu_unread_msg_count.setVisibility(View.GONE);
							}
						}
						else if(WebService.user_login_type.equals("t"))
						{
							if(Integer.parseInt(""+WebService.total_msg_count)>0)
							{
								txt_menu_unread_msg_count.setVisibility(View.VISIBLE);
								txt_menu_unread_msg_count.setText(WebService.total_msg_count);
							}
							else
							{
								txt_menu_unread_msg_count.setVisibility(View.GONE);
							}
						}
					}	
				}

				itemView_menu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WebService.page_type_url=WebService.page_type_product=WebService.page_type_youtube=WebService.page_type_pdf_list=false;
						if(uf.chkinternet())
						{
							// Parent rows with sub-menus only expand or collapse; they never
							// navigate. The loop walks every drawn row by its tag but changes only
							// the tapped one. Tapping row 2 twice therefore opens and then closes
							// its sub-menu, while any other open sub-menu stays open.
							if(WebService.menu.get(position).is_sub_menu().equals("1"))
							{
								selected_postion=position;

								for(int j=start;j<end;j++)
								{
									View itemView = menu_layout_list.findViewWithTag("item_"+j);
									LinearLayout sub_menu_block= itemView.findViewById(R.id.sub_menu_block);
									ImageView sub_menu_arrow_img= itemView.findViewById(R.id.sub_menu_arrow_img);

									if(j==selected_postion)
									{
										if(sub_menu_block.getVisibility()==View.GONE)
										{
											sub_menu_block.setVisibility(View.VISIBLE);

											sub_menu_arrow_img.setImageResource(R.drawable.ic_sub_menu_arrow_up);
										}
										else
										{
											sub_menu_block.setVisibility(View.GONE);

											sub_menu_arrow_img.setImageResource(R.drawable.ic_sub_menu_arrow_down);
										}
									}
								}
							}
							else
							{
								sub_menu_block.setVisibility(View.GONE);

								// Rows without sub-menus navigate. Content pages use the same
								// page_type mapping as sub-rows, while "Fixed" rows are matched by
								// menu_id. Each navigation sets WebService.current_tab to 1 and
								// clears screen_name before the new screen starts.
								if(WebService.menu.get(position).is_multiple().equals("0"))
								{
									if(WebService.menu.get(position).page_type().equals("1"))
									{
										intent=new Intent(mContext,Screen_Html.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("2"))
									{
										intent=new Intent(mContext,Screen_Webview.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("3"))
									{
										intent=new Intent(mContext,Screen_PDF.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("4"))
									{
										intent=new Intent(mContext,Screen_Product_List_Layout.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("5"))
									{
										intent=new Intent(mContext,Screen_Youtube_List.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("6"))
									{
										intent=new Intent(mContext,Screen_Event_List.class);
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
									else if(WebService.menu.get(position).page_type().equals("Fixed"))
									{
										// Fixed ids: "M" opens the dealer message screen for role
										// "d" and the technician one otherwise. "F" opens
										// feedback, "P" the profile, "H" home, "PR" the promo
										// list, and "S" a web view of search_product.php. Body
										// itself adds only H, M and PR, so F, P and S can come
										// only from stored or server rows with page_type "Fixed".
										if(WebService.menu.get(position).menu_id().equals("M"))
										{
											if(WebService.user_login_type.equals("d"))
											{
												intent=new Intent(mContext,Screen_Messages_Dealer.class);	
											}
											else
											{											
												intent=new Intent(mContext,Screen_Messages_Technician.class);
											}										
										}
										else if(WebService.menu.get(position).menu_id().equals("F"))
										{
											intent=new Intent(mContext,Screen_Feedback.class);
										}
										else if(WebService.menu.get(position).menu_id().equals("P"))
										{
											if(WebService.user_login_type.equals("d"))
											{
												intent=new Intent(mContext,Screen_MyProfile_Others.class);
											}
											else
											{
												intent=new Intent(mContext,Screen_MyProfile_Others.class);
											}
										}
										else if(WebService.menu.get(position).menu_id().equals("H"))
										{
											intent=new Intent(mContext,Screen_Home.class);
										}
										else if(WebService.menu.get(position).menu_id().equals("PR"))
										{
											if(WebService.user_login_type.equals("d"))
											{
												intent=new Intent(mContext,Screen_Promo_List.class);											
											}
											else
											{
												intent=new Intent(mContext,Screen_Promo_List.class);												
											}
										}
										else if(WebService.menu.get(position).menu_id().equals("S"))
										{
											// The search URL carries role, token, user id and
											// device_type=a as query parameters; Screen_Webview
											// receives it in the "page_url" extra alongside "pos".
											String url =WebService.BASE_URL+"search_product.php?role="+WebService.user_login_type+"&token="+WebService.user_login_token+"&uid="+WebService.user_id + "&device_type=a";

											intent=new Intent(mContext,Screen_Webview.class);
											intent.putExtra("page_url",""+url);
										}
										WebService.current_tab=1;
										WebService.screen_name="";
										intent.putExtra("pos", ""+position);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

										finish();
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
								}
								else if(WebService.menu.get(position).is_multiple().equals("1"))
								{
									// is_multiple "1" rows open Screen_PDF_List regardless of
									// page_type.
									intent=new Intent(mContext,Screen_PDF_List.class);
									WebService.current_tab=1;
									WebService.screen_name="";
									intent.putExtra("pos", ""+position);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

									finish();
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							}
						}
						else
						{
							ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
						}
					}
				});

				menu_layout_list.addView(itemView_menu);
			}
		}
		catch(Exception ex)
		{
			// Shows the message of the exception that stopped the loop; rows already appended stay
			// on screen.
			ah.Show_Alert_Dialog(""+ex.getMessage());
		}		
	}

	/**
	 * Fetches the menu for the current user and role, stores it in tbl_menu_details and
	 * tbl_sub_menu_details, and appends it to WebService.menu. strStatusID starts at "0", so a
	 * reply that cannot be parsed takes neither the "1" nor the "3" branch of onPostExecute.
	 */
	class get_menu_list extends AsyncTask<String, String, String>
	{
		String resultServer;
		String strStatusID = "0";
		String strError = "";
		String strException = "";

		/**
		 * str_page_pdf holds the server's page_pdf_path and is prefixed to every pdf_file value.
		 */
		String str_profile_img="";
		String str_page_pdf="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the request, and onPostExecute
			// closes it first on every path.
			ah.Show_Custom_Progress_Dialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request parameters name the GetMenu action and identify the caller by token, uid
			// and role; the "" prefix turns a null static into the text "null".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action","GetMenu"));
			nameValuePairs.add(new BasicNameValuePair("token", ""+WebService.user_login_token));
			nameValuePairs.add(new BasicNameValuePair("uid", ""+WebService.user_id));
			nameValuePairs.add(new BasicNameValuePair("role", ""+WebService.user_login_type));
			resultServer  = jh.callApi(WebService.BASE_URL, nameValuePairs);

			try
			{
				// A reply that is not a JSON object throws here; the catch records the message and
				// strStatusID stays "0".
				JSONObject json_main = new JSONObject(resultServer);

				strStatusID = json_main.getString("status");
				strError = json_main.getString("msg");

				// Only status "1" touches the tables. They are passed to dh.REMOVE first and
				// refilled row by row below, so any other status leaves them untouched.
				if (strStatusID.equals("1")) 
				{
					dh.REMOVE("tbl_menu_details");
					dh.REMOVE("tbl_sub_menu_details");

					JSONObject json_data = new JSONObject(json_main.getString("data"));

					// getString throws on a missing key, so both paths must be present. A missing
					// one ends the parse at the catch after the tables were already passed to
					// dh.REMOVE.
					str_profile_img=json_data.getString("profile_image_path");
					str_page_pdf=json_data.getString("page_pdf_path");

					JSONArray jArr_menu = new JSONArray(json_data.getString("menu_list"));

					JSONObject json_menu = null;
					JSONObject json_sub_menu = null;

					ModelMenu lst_menu=null;
					ModelSubMenu lst_menu_sub=null;

					for(int i=0;i<jArr_menu.length();i++)
					{
						json_menu=jArr_menu.getJSONObject(i);

						lst_menu = new ModelMenu();
						lst_menu_sub = new ModelSubMenu();

						lst_menu.menu_id(json_menu.getString("id"));
						lst_menu.menu_title(json_menu.getString("title"));
						lst_menu.html_text(json_menu.getString("html_text"));
						// The stored pdf_file is the full path: with page_pdf_path "pdf/" and
						// pdf_file "a.pdf", both the model and the table hold "pdf/a.pdf".
						lst_menu.pdf_file(str_page_pdf+json_menu.getString("pdf_file"));
						lst_menu.page_url(json_menu.getString("page_url"));
						lst_menu.page_type(json_menu.getString("page_type"));
						lst_menu.page_id(json_menu.getString("page_id"));
						lst_menu.is_system_page(json_menu.getString("is_system_page"));
						lst_menu.is_multiple(json_menu.getString("is_multiple"));
						lst_menu.is_sub_menu(json_menu.getString("is_sub_menu"));

						lst_menu.bg_color(json_menu.getString("bgcolor"));

						// Every sub-menu key is read with getString, so one missing field throws
						// and stops the whole menu loop, leaving only the entries inserted so far.
						if(json_menu.getString("is_sub_menu").equals("1"))
						{
							JSONArray jArr_sub_menu = new JSONArray(json_menu.getString("sub_menu"));

							for(int j=0;j<jArr_sub_menu.length();j++)
							{
								json_sub_menu=jArr_sub_menu.getJSONObject(j);

								lst_menu_sub = new ModelSubMenu();

								lst_menu_sub.sub_menu_id(json_sub_menu.getString("id"));
								lst_menu_sub.sub_menu_title(json_sub_menu.getString("title"));
								lst_menu_sub.sub_menu_html_text(json_sub_menu.getString("html_text"));
								lst_menu_sub.sub_menu_pdf_file(str_page_pdf+json_sub_menu.getString("pdf_file"));
								lst_menu_sub.sub_menu_page_url(json_sub_menu.getString("page_url"));

								lst_menu_sub.sub_menu_page_type(json_sub_menu.getString("page_type"));
								lst_menu_sub.sub_menu_page_id(json_sub_menu.getString("page_id"));
								lst_menu_sub.sub_menu_is_system_page(json_sub_menu.getString("is_system_page"));
								lst_menu_sub.sub_menu_is_multiple(json_sub_menu.getString("is_multiple"));

								lst_menu_sub.sub_bg_color(json_sub_menu.getString("bgcolor"));

								// Each sub-menu is added to the model and written to
								// tbl_sub_menu_details with its parent's id in menu_id, the column
								// Body filters on when reading sub-menus back.
								lst_menu.addsubmenu(lst_menu_sub);

								HashMap<String,String> map=new HashMap<String,String>();
								map.put("sub_menu_id",""+json_sub_menu.getString("id"));
								map.put("sub_menu_title",""+json_sub_menu.getString("title"));
								// Stored html_text has double quotes turned into single quotes and
								// passes through sh.getSqlValue, while the model keeps the
								// original text. The live menu and one rebuilt from the table can
								// therefore differ in quoting.
								map.put("sub_html_text",sh.getSqlValue(""+json_sub_menu.getString("html_text").replace("\"", "'")));
								map.put("sub_pdf_file",""+str_page_pdf+json_sub_menu.getString("pdf_file"));
								map.put("sub_page_url",""+json_sub_menu.getString("page_url"));
								map.put("sub_page_type",""+json_sub_menu.getString("page_type"));
								map.put("sub_page_id",""+json_sub_menu.getString("page_id"));
								map.put("sub_is_system_page",""+json_sub_menu.getString("is_system_page"));
								map.put("menu_id",""+json_menu.getString("id"));

								map.put("sub_bg_color",""+json_sub_menu.getString("bgcolor"));
								map.put("sub_is_multiple",""+json_sub_menu.getString("is_multiple"));

								dh.INSERT("tbl_sub_menu_details",map);
								map.clear();
							}
						}

						// The parent is appended after its sub-menus are attached, and after the
						// fixed entries Body placed in WebService.menu before starting the task.
						WebService.menu.add(lst_menu);

						HashMap<String,String> map=new HashMap<String,String>();
						map.put("menu_id",""+json_menu.getString("id"));
						map.put("menu_title",""+json_menu.getString("title"));
						map.put("html_text",sh.getSqlValue(""+json_menu.getString("html_text").replace("\"", "'")));
						map.put("pdf_file",""+str_page_pdf+json_menu.getString("pdf_file"));
						map.put("page_url",""+json_menu.getString("page_url"));
						map.put("page_type",""+json_menu.getString("page_type"));
						map.put("page_id",""+json_menu.getString("page_id"));
						map.put("is_system_page",""+json_menu.getString("is_system_page"));
						map.put("is_sub_menu",""+json_menu.getString("is_sub_menu"));
						map.put("is_multiple",""+json_menu.getString("is_multiple"));

						map.put("bg_color",""+json_menu.getString("bgcolor"));

						// The parent row is inserted after its sub-rows, using the column names
						// Body reads back.
						dh.INSERT("tbl_menu_details",map);
						map.clear();
					}
				}
			}
			catch(Exception ex)
			{
				strException=""+ex.getMessage();
			}
			return resultServer;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so drawing rows here is allowed.
			ah.Close_Custom_Progress_Dialog();
			if (strStatusID.equals("1")) 
			{
				// Body emptied menu_layout_list before starting the task, so this draws every
				// entry once, the fixed ones included.
				set_menu(0,WebService.menu.size());
			}
			else if (strStatusID.equals("3")) 
			{
				// Status "3" shows the server's msg and then passes this activity to mydb.logout.
				ah.alert(strError);

				mydb.logout(Screen_Menu.this);
			}
			// A failed call, an unreadable reply or a menu that failed part-way shows its error.
			if (!strException.equals(""))
			{
				ah.alert(strException);
			}
		}
	}
}
