/*
 * Shows the PDFs for one menu page. onCreate works out a page id from the intent extras or the
 * shared menu in WebService, then wires the header and list. Body then starts the pdf_list task,
 * which posts GetSingleMenuItem with the session fields and page id, parses the entries and binds
 * them to the RecyclerView. The parsed list is published in WebService.pdf_list, and the details
 * screen reads it by the tapped position. The static flag WebService.swipe_page_referesh tells the
 * task whether a pull-to-refresh or the blocking progress dialog started the load. While the
 * screen is registered, a local broadcast refreshes the unread count.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.dortero.gearwrench.adapter.PDFListAdapter;
import com.dortero.gearwrench.model.ModelPDF;
import com.dortero.gearwrench.model.ModelPDFList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_PDF_List  extends MasterBaseActivity {
	RecyclerView list_pdf;
	PDFListAdapter adapter;
	
	SwipeRefreshLayout swipeToRefresh_pdf;
	TextView list_pdf_lbl_norecord_found;
	
	/**
	 * pos indexes the entry in WebService.menu; page_id is the server page whose PDFs are fetched
	 * and sent as the page_id parameter.
	 */
	int pos = 0,page_id = 0;
	/**
	 * Collects the ModelPDF entries parsed by the task; onPostExecute publishes its list to
	 * WebService.pdf_list.
	 */
	ModelPDFList pdf_lst = new ModelPDFList();
	
	ImageView img_menu;
	View menu_block;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_pdf_list);
		
		// Reset so the first load opens the progress dialog rather than relying on the swipe
		// spinner.
		WebService.swipe_page_referesh = false;
		// The "" + prefix turns a missing extra into the text "null", so parseInt throws
		// NumberFormatException; callers must pass pos as a decimal string.
		pos = Integer.parseInt(""+getIntent().getStringExtra("pos"));
		// Page id sources in order: a sub_pos extra picks a submenu entry of menu pos, else an
		// explicit page_id extra, else the top-level entry's own page id. For example pos "2" with
		// sub_pos "1" reads WebService.menu.get(2).sub_menu().get(1).
		if(getIntent().getStringExtra("sub_pos")!=null){
			int sub_pos = Integer.parseInt(""+getIntent().getStringExtra("sub_pos"));
			page_id = Integer.parseInt(""+WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_page_id());
		}else if(getIntent().getStringExtra("page_id")!=null){
			page_id = Integer.parseInt(""+getIntent().getStringExtra("page_id"));
		}else {
			page_id = Integer.parseInt(""+WebService.menu.get(pos).page_id());
		}
		
		// Order matters: Header and Body use the views that FindViewById looks up.
		FindViewById();
		Header();
		Body();
	}

	private void FindViewById() 
		{
			menu_block = findViewById(R.id.menu_block);
			img_menu = findViewById(R.id.img_menu);
			// The badge views are stored in static WebService fields, so the screen that last ran
			// FindViewById owns them.
			WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
			WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
			
			swipeToRefresh_pdf = findViewById(R.id.swipeToRefresh_pdf);
			swipeToRefresh_pdf.setColorSchemeResources(R.color.app_background_orange);
			list_pdf_lbl_norecord_found = findViewById(R.id.list_pdf_lbl_norecord_found);
			
			list_pdf = findViewById(R.id.list_pdf);
			list_pdf.setHasFixedSize(true);
			
			// A single-column grid, which lays rows out as a vertical list.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
			list_pdf.setLayoutManager(gridLayoutManager);
			
			DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		    itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
		    list_pdf.addItemDecoration(itemDecoration);
			
			list_pdf.setItemAnimator(new DefaultItemAnimator());
			// A tap passes the row position as a string; the details screen uses it to index
			// WebService.pdf_list, so adapter order must match that list.
			list_pdf.addOnItemTouchListener(new RecyclerTouchListener(mContext, list_pdf, new RecyclerTouchListener.ClickListener() {
				@Override
				public void onClick(View view, final int position) {
					try {
							intent = new Intent(mContext,Screen_PDF_List_Details.class);
							intent.putExtra("position", "" + position);
							// CLEAR_TOP reuses an existing details screen in the task and drops
							// any activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(0, 0);
					} catch (Exception e) {
						
					}
				}
	 
				@Override
				public void onLongClick(View view, int position) {
				}
			}));
		}

	public void Header() 
		{
			menu_block.setVisibility(View.VISIBLE);
			// When page_type_pdf_list is true the header acts as Back and clears the flag on exit;
			// otherwise it opens the menu screen.
			if(WebService.page_type_pdf_list){
				img_menu.setImageResource(R.drawable.ic_fill_header_back);
				menu_block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						WebService.page_type_pdf_list = false;
						Screen_PDF_List.this.finish();
						overridePendingTransition(0, 0);
					}
				});
			}else{
				img_menu.setImageResource(R.drawable.ic_header_menu);
				menu_block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						intent = new Intent(mContext,Screen_Menu.class);
	        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			startActivity(intent);
					}
				});
			}
			
			// Login types "i" and "p" hide the message badge with INVISIBLE, which keeps its
			// layout space; on tap "d" and "t" open their own message screens and other types do
			// nothing.
			if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")){
				WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
			}else{
				WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
			}
			WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 if(WebService.user_login_type.equals("d")){
						 intent = new Intent(mContext,Screen_Messages_Dealer.class);
						 startActivity(intent);
					 }else if(WebService.user_login_type.equals("t")){
						 intent = new Intent(mContext,Screen_Messages_Technician.class);
						 startActivity(intent);
					 }
				}
			});
			
			// total_msg_count is parsed as a number for the check but shown as text, so it must
			// hold a decimal string: "3" shows the badge reading 3, "0" hides it.
			if(Integer.parseInt(""+WebService.total_msg_count) > 0){
				WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
				WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
			}else{
				WebService.txt_unread_msg_count.setVisibility(View.GONE);
			}
		}

	private void Body() 
		{
			if(uf.chkinternet()){
				WebService.swipe_page_referesh = false;
				// Emptied before each fetch; onPostExecute replaces it with the parsed list.
				WebService.pdf_list.clear();
				new pdf_list().execute();
			}else{
				ah.alert(sh.get_string(R.string.no_internet_connection));
			}
			
			// refresh list
			swipeToRefresh_pdf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					if(uf.chkinternet() == true){
						// Marks this load as a swipe, so the task keeps the spinner and skips the
						// progress dialog.
						WebService.swipe_page_referesh = true;
						WebService.pdf_list.clear();
						new pdf_list().execute();
					}else{
						ah.alert(sh.get_string(R.string.no_internet_connection));
					}
				}
			});
		}
	/**
	 * Runs one list fetch: an indicator on the main thread, the API call and parsing in the
	 * background, then adapter binding on the main thread. strStatusID stays "0" if the response
	 * can't be parsed.
	 */
	public class pdf_list extends AsyncTask<String, String, String>
		{
			
			String resultServer = "";
		    String strException = "";
		    String strStatusID = "0";
		    String strError = "";
		    String str_page_pdf_path = "";
		    String str_profile_img = "";
		    int total = 0;
		    @Override
		    protected void onPreExecute() 
		    	{
		            super.onPreExecute();
		            // Swipe loads already show the SwipeRefreshLayout spinner.
		            if(!WebService.swipe_page_referesh){
		            	ah.Show_Custom_Progress_Dialog();
		            }
		    	}
		    @Override
		    protected String doInBackground(String... params)
            	{
		            
            		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		        	paramList.add(new BasicNameValuePair("action","GetSingleMenuItem"));
		            paramList.add(new BasicNameValuePair("token", ""+ WebService.user_login_token));
		            paramList.add(new BasicNameValuePair("uid", ""+ WebService.user_id));
		            paramList.add(new BasicNameValuePair("role", ""+ WebService.user_login_type));
		            paramList.add(new BasicNameValuePair("page_id", ""+ page_id));
		            // A blocking network call, kept off the main thread by running in
		            // doInBackground.
		            resultServer = jh.callApi(WebService.BASE_URL, paramList);
		            try {
		                    JSONObject json = new JSONObject(resultServer);
		                    // Status "1" carries data; "3" is handled in onPostExecute by logging
		                    // out.
		                    strStatusID = json.getString("status");
		                    strError = json.getString("msg");
		                    
		                    if (strStatusID.equals("1")) 
		                    	{
			                    	// Read with getString and reparsed, which works whether the
			                    	// server sends nested objects or JSON text.
			                    	JSONObject data_json = new JSONObject(json.getString("data"));
			                    	str_page_pdf_path = data_json.getString("page_pdf_path");
			                    	str_profile_img = data_json.getString("profile_image_path");
			                    	
		                    		JSONObject json_list = new JSONObject(data_json.getString("page_detail"));
		                    		JSONArray json_array = new JSONArray(json_list.getString("pdf_list"));
		                    		for(int i = 0; i < json_array.length(); i++)
	                    	    	{
		                    			JSONObject json_pdf_lst = json_array.getJSONObject(i);
		                    			ModelPDF pdf = new ModelPDF();
		                    			pdf.id(json_pdf_lst.getString("id"));
		                    			pdf.title(json_pdf_lst.getString("title"));
		                    			// Thumbnail and file names are relative; page_pdf_path P
		                    			// and pdf_file "a.pdf" give P + "a.pdf".
		                    			pdf.thumb_img(str_page_pdf_path + json_pdf_lst.getString("pdf_thumb_image"));
		                    			pdf.pdf_file_url(str_page_pdf_path + json_pdf_lst.getString("pdf_file"));
		                    			pdf.datetime(json_pdf_lst.getString("created_at"));
		                    			pdf.datetime_ago(json_pdf_lst.getString("datetime_ago"));
		                    			pdf_lst.add_pdf_lst(pdf);
	                    	    	}
		                       }
		            	} catch (Exception e) {
		                    // Any failure, such as a missing key partway through the array, stops
		                    // parsing; entries already added to pdf_lst stay.
		                    strException = "" + e.getMessage();
		            	}
	            return resultServer;
        	}
		    @Override
		    protected void onPostExecute(String result) 
            	{
		    		// Closes the indicator that matches how the load began, using the same static
		    		// flag onPreExecute read.
		    		if (WebService.swipe_page_referesh) {
		    			swipeToRefresh_pdf.setRefreshing(false);
					} else {
						ah.Close_Custom_Progress_Dialog();
					}
		            // Status "3" alerts the server message and logs out through mydb; the list is
		            // still bound below.
		            if(strStatusID.equals("3")){
		            	ah.alert(strError);
		            	mydb.logout(Screen_PDF_List.this);
		            }
		            
		            // Published to the shared field so Screen_PDF_List_Details can look up the
		            // tapped entry.
		            WebService.pdf_list = pdf_lst.get_pdf_lst();
		    		adapter = new PDFListAdapter(WebService.pdf_list,mContext,list_pdf);
					list_pdf.setAdapter(adapter);

					// An empty result, including after a failure, shows the no-record label.
					if(WebService.pdf_list.size() > 0){
						list_pdf_lbl_norecord_found.setVisibility(View.GONE);
					}else{
						list_pdf_lbl_norecord_found.setVisibility(View.VISIBLE);
					}
            }

        }
	
	/**
	 * On a "custom-event-notes2" local broadcast, posts to the main thread and, if online,
	 * refreshes the notification count; exceptions are swallowed so a failed count leaves the
	 * screen as it is.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Handler().post(new Runnable() {
			    public void run() {
			    	if (uf.chkinternet()) {
						try {
							new GetNotificationCount(mContext).get_notify();
						} catch (Exception e) {
						}
			    	}
			    }
			});
			
		}
	};
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Paired with the registration in onResume.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
	}
}
