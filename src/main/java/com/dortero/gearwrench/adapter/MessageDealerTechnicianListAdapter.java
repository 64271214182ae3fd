/*
 * Shows technicians in a grid RecyclerView, where each non-null entry is a one-column cell with
 * name and picture and each null entry is a full-width spinner row. As the list nears its end
 * during a downward scroll, a listener calls the OnLoadMoreListener once and then waits for
 * setLoaded. Tapping a picture opens technician_info, a full-screen dialog that cannot be
 * cancelled and that shows the technician's contact rows, hiding any that are blank. The dialog's
 * remove button drops that position from WebService.dealer_technician_list and notifies the grid
 * that the row is gone and that later rows have moved.
 */
package com.dortero.gearwrench.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.mylistener.OnLoadMoreListener;
import com.basic.appbasiclibs.utils.String_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.model.ModelTechnicianList;
import com.dortero.gearwrench.utils.WebService;

import java.util.List;

/**
 * Provide views to RecyclerView with the list of technicians.
 */
public class MessageDealerTechnicianListAdapter extends RecyclerView.Adapter {
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Backing list taken by reference from the constructor; null entries mark spinner rows.
     */
    private List<ModelTechnicianList> techList;
    Context mContext;
    RecyclerView recyclerView;
    String_Helper sh;
    String main_article_img_url;
    /**
     * Its span lookup calls getItemViewType, so each span decision reads techList at that
     * position.
     */
    private GridLayoutManager mManager;

    // The minimum amount of tech remaining when we need to load more.
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The most recently built info dialog; the close and remove handlers dismiss whatever this
     * field holds.
     */
    Dialog dealer_technician;
    /**
     * Initialize the dataset of the Adapter.
     *
     */
    public MessageDealerTechnicianListAdapter(List<ModelTechnicianList> list_tech, Context context, RecyclerView recycler) {
        techList = list_tech;
        mContext = context;
        recyclerView = recycler;
        sh=new String_Helper(context);
        // The recycler must already have a GridLayoutManager attached; this cast and the span
        // lookup that follows both depend on it.
        mManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // the progress row spans the whole grid width
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()  {
            @Override
            public int getSpanSize(int position) {
                // Example: with a span count of 3, a spinner row takes all 3 columns and each
                // technician takes 1, so three technicians share a line.
                return (getItemViewType(position) == VIEW_PROG) ? mManager.getSpanCount() : 1;
            }
        });
        if (recycler.getLayoutManager() instanceof GridLayoutManager)
        {
            final GridLayoutManager layoutManager = (GridLayoutManager) recycler.getLayoutManager();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 30 items and the last visible position at 26, 30 <= 26 + 5
                    // holds, so a downward scroll requests the next page once, and loading then
                    // blocks further requests until setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        // End has been reached
                        if (dy > 0) //scrolling down
                        {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    public void Set_Base_Image_Url(String main_url){
        main_article_img_url=main_url;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as a spinner row and, through the span lookup, spans the full
        // width.
        return techList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page is appended; otherwise paging stays blocked.
     */
    public void setLoaded() {
        loading = false;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_ITEM) {
            // create a new view
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen_admin_technician_list_item_design, viewGroup, false);
            return new MyViewHolder(view);
        }

        else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spinner holders fall to the else branch, which only starts the indeterminate animation.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
             ModelTechnicianList tmp_technician=techList.get(position);
            //txt_technician_name
            viewHolder.txt_technician_name.setText(tmp_technician.full_name());


            // The placeholder drawable shows until the technician's profile image loads.
            Glide.with(mContext)
                    .load(tmp_technician.profile_image())
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.ic_profile_dealer)
                    .transform(new CircleTransform(mContext, ""))
                    .into(viewHolder.img_technician_profile);

            viewHolder.img_technician_profile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read at tap time, so the dialog shows the row's item even
                    // after rows above it were removed.
                    technician_info(viewHolder.getAdapterPosition());
                }
            });

            viewHolder.technician_block.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    /**
     * Changes only the bottom margin and keeps the other three; it does nothing when the view's
     * layout params carry no margins.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts null spinner entries too, since each one takes a cell or row.
        return techList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * Looked up once per holder so binding reuses them; the picture view carries the tap that
         * opens the info dialog.
         */
        TextView txt_technician_name;
        ImageView img_technician_profile;
        View technician_block;

        public MyViewHolder(View view) {
            super(view);
            txt_technician_name= view.findViewById(R.id.txt_technician_name);
            img_technician_profile = view.findViewById(R.id.img_technician_profile);
            technician_block= view.findViewById(R.id.technician_block);
        }
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_wheel);
        }
    }


    /**
     * Builds and shows a new dialog each time it is called; pos must be a valid index into
     * techList at that moment, or get throws.
     */
    public void technician_info(final int pos){

        final ModelTechnicianList tmp_technician=techList.get(pos);


        dealer_technician = new Dialog(mContext,R.style.DialogCustomTheme);
        dealer_technician.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dealer_technician.setContentView(R.layout.dialog_technician_info);
        // With both flags off, the back key and outside taps do nothing, so only the close and
        // remove buttons dismiss the dialog.
        dealer_technician.setCancelable(false);
        dealer_technician.setCanceledOnTouchOutside(false);

        // The window is sized to the full display width and height in pixels, for example 1080 by
        // 1920 on a screen of that size.
        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int h = mContext.getResources().getDisplayMetrics().heightPixels;
        dealer_technician.getWindow().setLayout(w,h);

        ImageView img_profile= dealer_technician.findViewById(R.id.img_dialog_profile_technician);
        TextView txt_technician_name= dealer_technician.findViewById(R.id.txt_technician_name);
        TextView txt_technician_telephone= dealer_technician.findViewById(R.id.txt_technician_telephone);
        TextView txt_technician_email= dealer_technician.findViewById(R.id.txt_technician_email);
        TextView txt_technician_location= dealer_technician.findViewById(R.id.txt_technician_location);

        TextView btn_remove_technician= dealer_technician.findViewById(R.id.btn_remove_technician);
        TextView btn_close= dealer_technician.findViewById(R.id.btn_close);
        View dialog_technician_name= dealer_technician.findViewById(R.id.dialog_technician_name);
        View dialog_technician_telephone= dealer_technician.findViewById(R.id.dialog_technician_telephone);
        View dialog_technician_email= dealer_technician.findViewById(R.id.dialog_technician_email);
        View dialog_technician_address= dealer_technician.findViewById(R.id.dialog_technician_address);



        // Each detail row is hidden when check_blank_data reports its value blank, so the dialog
        // shows only the fields that have values.
        if (sh.check_blank_data(tmp_technician.full_name())){
            dialog_technician_name.setVisibility(View.GONE);
        }else {
            dialog_technician_name.setVisibility(View.VISIBLE);
            txt_technician_name.setText(tmp_technician.full_name());
        }
        if (sh.check_blank_data(tmp_technician.telephone())){
            dialog_technician_telephone.setVisibility(View.GONE);
        }else {
            dialog_technician_telephone.setVisibility(View.VISIBLE);
            txt_technician_telephone.setText(tmp_technician.telephone());
        }

        if (sh.check_blank_data(tmp_technician.email())){
            dialog_technician_email.setVisibility(View.GONE);
        }else {
            dialog_technician_email.setVisibility(View.VISIBLE);
            txt_technician_email.setText(tmp_technician.email());
        }

        if (sh.check_blank_data(tmp_technician.location_name())){
            dialog_technician_address.setVisibility(View.GONE);
        }else {
            dialog_technician_address.setVisibility(View.VISIBLE);
            txt_technician_location.setText(tmp_technician.location_name());
        }

        // skipMemoryCache makes Glide load the image again rather than reuse its in-memory copy.
        Glide.with(mContext)
                .load(tmp_technician.profile_image()+"")
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_profile_dealer)
                .bitmapTransform(new CircleTransform(mContext, "#FFFFFF"))
                .into(img_profile);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealer_technician.dismiss();
            }
        });

        btn_remove_technician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealer_technician.dismiss();

                // Removes index pos from WebService.dealer_technician_list, then tells the grid
                // that the row left and that the rows after it moved. Example: with 10 entries and
                // pos 3, the size after removal is 9, so 9 - 3 = 6 rows, at positions 3 to 8, are
                // rebound.
                WebService.dealer_technician_list.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, WebService.dealer_technician_list.size() - pos);
                Toast.makeText(mContext, "Remove service call", Toast.LENGTH_LONG).show();
            }
        });

        dealer_technician.show();

    }
}
