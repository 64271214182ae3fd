/*
 * Shows one PDF identified by the page, id and type extras. onCreate wires the header and starts
 * pdf_page_details, which calls UniversalGetDetail and builds the file URL from page_pdf_path plus
 * the detail's pdf_file. It opens the stream in the background into the field is. onPostExecute
 * alerts on status "0", logs out on "3", and otherwise calls Body, which renders is in the
 * PDFView. The dialog opened in onPreExecute is closed on failure or by the viewer's load
 * callback.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.dortero.gearwrench.utils.WebService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_PDF_Message extends MasterBaseActivity{
	ImageView img_menu;
	View menu_block;
	PDFView pdf_view;
	
	int pos = 0;
	/**
	 * Passed straight to the API; a missing extra is sent as the text "null".
	 */
	String page_id = "",pdf_id = "",type = "";
	/**
	 * "1" makes the header a back button and any other value opens the menu; Header calls equals
	 * on it, so the extra must be present.
	 */
	String back_option = "";
	String pdf_file_url = "";
	/**
	 * Written by the background task and read by Body on the main thread after onPostExecute.
	 */
	InputStream is = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_pdf);
		
		page_id = getIntent().getStringExtra("page_id");
		pdf_id = getIntent().getStringExtra("pdf_id");
		type = getIntent().getStringExtra("type");
		back_option = getIntent().getStringExtra("back_option");
		
		FindViewById();
		Header();
		
		if(uf.chkinternet()){
			new pdf_page_details().execute();
		}else{
			ah.alert(sh.get_string(R.string.no_internet_connection));
		}
	}
	private void Header() 
		{
			if(back_option.equals("1")){
				img_menu.setImageResource(R.drawable.ic_fill_header_back);
				menu_block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Screen_PDF_Message.this.finish();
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
					 }else if(WebService.user_login_type.equals("t")){
						 intent = new Intent(mContext,Screen_Messages_Technician.class);
					 }
					 startActivity(intent);
				}
			});
			
			// total_msg_count must be a decimal string: "3" shows the badge reading 3, "0" hides
			// it.
			if(Integer.parseInt(""+WebService.total_msg_count) > 0){
				WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
				WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
			}else{
				WebService.txt_unread_msg_count.setVisibility(View.GONE);
			}
		}
	private void FindViewById() 
	{
		menu_block = findViewById(R.id.menu_block);
		img_menu = findViewById(R.id.img_menu);
		WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
		WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
		pdf_view = findViewById(R.id.pdf_view);
	}

	private void Body() 
		{
			if(uf.chkinternet()){
				// The dialog from onPreExecute is normally still showing; this opens one only if
				// it is not.
				if(!ah.is_show_Custom_Progress_Dialog()){
					ah.Show_Custom_Progress_Dialog();
				}
			    // Null here means the stream was never opened, such as when an exception followed
			    // a status of "1".
			    if(is == null){
			    	ah.Close_Custom_Progress_Dialog();
			    	ah.alert(sh.get_string(R.string.str_pdf_open_error));
			    }else{
			    pdf_view.fromStream(is)
			    	.enableSwipe(true)
			    	.swipeHorizontal(false)
			    	.enableDoubletap(true)
			    	.defaultPage(0)
			    	.spacing(0)
			    	
			    	.onLoad(new OnLoadCompleteListener() {
						@Override
						public void loadComplete(int nbPages) {
							ah.Close_Custom_Progress_Dialog();
						}
					})
					.pageFitPolicy(FitPolicy.WIDTH)
			    	.load();
			    }
			}
		}
	
	public class pdf_page_details extends AsyncTask<String, String, String>
	{
		
		String resultServer = "";
	    String strException = "";
	    /**
	     * Starts as "0", so an unparseable response takes the alert branch with an empty message.
	     */
	    String strStatusID = "0";
	    String strError = "";
	    
	    String str_pdf_file_path = "";
	    
	    int total = 0;
	    @Override
	    protected void onPreExecute() 
	    	{
	            super.onPreExecute();
	            
    			ah.Show_Custom_Progress_Dialog();
	    	}
	    @Override
	    protected String doInBackground(String... params)
        	{
	            
        		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
	        	paramList.add(new BasicNameValuePair("action","UniversalGetDetail"));
	            paramList.add(new BasicNameValuePair("token", ""+ WebService.user_login_token));
	            paramList.add(new BasicNameValuePair("uid", ""+ WebService.user_id));
	            paramList.add(new BasicNameValuePair("role", ""+ WebService.user_login_type));
	            paramList.add(new BasicNameValuePair("type", ""+ type));
	            paramList.add(new BasicNameValuePair("page_id", ""+ page_id));
	            paramList.add(new BasicNameValuePair("id", ""+ pdf_id));
	            resultServer = jh.callApi(WebService.BASE_URL, paramList);
	            try {
	                    JSONObject json = new JSONObject(resultServer);
	                    strStatusID = json.getString("status");
	                    strError = json.getString("msg");
	                    
	                    // Only status "1" produces a file URL and an open stream.
	                    if (strStatusID.equals("1")) 
	                    	{
	                    		JSONObject json_data = new JSONObject(json.getString("data"));
	                    		str_pdf_file_path = json_data.getString("page_pdf_path");
	                    		
	                    		JSONObject json_detail = json_data.getJSONObject("detail");
	                    		pdf_file_url 	= str_pdf_file_path + json_detail.getString("pdf_file");
	                    		// opened here, off the main thread; Body hands it to the viewer
	                    		is = new URL(pdf_file_url).openStream();
	                    	}
	            	} catch (Exception e) {
	                    strException = "" + e.getMessage();
	            	}
            return resultServer;
        	}
	    @Override
	    protected void onPostExecute(String result) 
        	{
	            // Any status other than "0" or "3" reaches Body, which handles a missing stream
	            // itself.
	            if(strStatusID.equals("0")){
	           	 	ah.Close_Custom_Progress_Dialog();
		            ah.alert(strError);
		        }else if(strStatusID.equals("3")){
		        	ah.Close_Custom_Progress_Dialog();
		        	ah.alert(strError);
	            	mydb.logout(Screen_PDF_Message.this);
	            }else{
	            	Body();
	            }
	        }
	}
	
	/**
	 * On a "custom-event-notes2" local broadcast, posts to the main thread and, if online,
	 * refreshes the notification count, swallowing any exception.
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
