/*
 * Opens one PDF chosen on the list screen. onCreate looks up the entry in WebService.pdf_list by
 * the "position" extra. The open_pdf task then opens a stream to its URL in the background and
 * hands it to the PDFView, whose load callback closes the progress dialog.
 */
package com.dortero.gearwrench;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.dortero.gearwrench.utils.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Screen_PDF_List_Details extends MasterBaseActivity{
	
	ImageView img_menu;
	View menu_block;
	PDFView pdf_view;
	
	int pos = 0;
	String pdf_file_url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_pdf_list_details);
		
		// "position" must be a decimal string within the bounds of WebService.pdf_list, as the
		// list screen's tap handler sets it.
		pos = Integer.parseInt(""+getIntent().getStringExtra("position"));
		pdf_file_url = WebService.pdf_list.get(pos).pdf_file_url();
		
		FindViewById();
		Header();
		Body();
	}

	ImageView img_header_logo;
	private void Header() 
		{
			menu_block.setVisibility(View.VISIBLE);
			img_header_logo.setVisibility(View.VISIBLE);
			img_menu.setImageResource(R.drawable.ic_fill_header_back);
				menu_block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Screen_PDF_List_Details.this.finish();
					}
				});
		}
	
	private void FindViewById() 
		{
			menu_block = findViewById(R.id.menu_block);
			img_header_logo = findViewById(R.id.img_header_logo);
			img_menu = findViewById(R.id.img_menu);
			WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
			WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
			
			pdf_view = findViewById(R.id.pdf_view);
		}

	private void Body() 
		{
			// When offline nothing happens: no dialog, no alert and no load.
			if(uf.chkinternet()){
				ah.Show_Custom_Progress_Dialog();
				new open_pdf().execute();
			}
		}
	
	public class open_pdf extends AsyncTask<String, String, InputStream>
	{
	    @Override
	    protected InputStream doInBackground(String... params)
        	{
				InputStream is = null;
			    try {
			        is = new URL(pdf_file_url).openStream();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			    return is;
        	}
	    @Override
	    protected void onPostExecute(InputStream is) 
        	{
			    // A null stream means openStream threw; the dialog is closed and an error is
			    // shown.
			    if(is == null){
			    	ah.Close_Custom_Progress_Dialog();
			    	ah.alert(sh.get_string(R.string.str_pdf_open_error));
			    }else{
			    // Vertical scrolling from page 0 with pages fit to width; the progress dialog
			    // stays up until loadComplete.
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
}
