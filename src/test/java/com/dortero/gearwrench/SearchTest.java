/*
 * Drives both part-number search screens under Robolectric. Each test signs in, starts a screen,
 * types a part number and clicks search through the search helper, then polls with waitFor, since
 * results arrive asynchronously. Screen_Search is paged by scrolling its EndlessScrollView to the
 * bottom, and Screen_Search_Recycle by scrolling to its last adapter position; each page adds ten
 * rows, up to the 24 matches. The recycler test holds the shared backend object's monitor in
 * synchronized blocks so that intermediate states, such as the loading row and an unloaded image,
 * can be checked before replies land. WebService static fields carry the token and the current
 * result list between the app and the test.
 */
package com.dortero.gearwrench;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortero.gearwrench.utils.EndlessScrollView;
import com.dortero.gearwrench.utils.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Part-number search on Screen_Search and Screen_Search_Recycle ("891" matches 24 seeded parts). */
public class SearchTest extends AppTest {

    /**
     * Sets the text directly, then clicks, so the query goes through the same click handler as a
     * user tap; callers must wait afterwards.
     */
    private static void search(android.app.Activity a, String partnumber) {
        ((EditText) a.findViewById(R.id.txt_search_part_no)).setText(partnumber);
        click(a, R.id.btn_search);
    }

    /**
     * Reads one TextView inside a row by id; an id that is not a TextView in that row fails the
     * cast or throws on null.
     */
    private static String row(ViewGroup r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    /** A row shows the part's image, number, description and its (here two) points. */
    private static void assertFirstRow(ViewGroup r) {
        assertEquals("89101", row(r, R.id.txt_search_part_no));
        assertEquals("8mm x 9mm Ratcheting Flex Head Flare Nut Wrench", row(r, R.id.txt_long_desc));
        assertEquals("Flex head for tight spots\nRatcheting box end", row(r, R.id.txt_copy_points));
        assertEquals(View.GONE, r.findViewById(R.id.lbl_copy_points_view_more).getVisibility());
        ImageView img = r.findViewById(R.id.img_search_product);
        // Waits until a drawable is set and it is no longer the placeholder, which means the
        // product picture itself has loaded.
        waitFor(() -> img.getDrawable() != null && !placeholder(img));
    }

    private static boolean placeholder(ImageView v) {
        // Compares the resource id the drawable was created from, read through Robolectric's
        // shadow, with ic_placeholder; a null drawable counts as not the placeholder.
        return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.ic_placeholder;
    }

    @Test
    public void searchPagesToTheTotal() throws Exception {
        signIn("7");
        Screen_Search a = start(Screen_Search.class);
        LinearLayout list = a.findViewById(R.id.list_search);
        EndlessScrollView scroll = a.findViewById(R.id.search_list_scroll);
        search(a, "891");
        // The first page holds ten rows.
        waitFor(() -> list.getChildCount() == 10);
        assertFirstRow((ViewGroup) list.getChildAt(0));
        assertEquals(View.GONE, a.findViewById(R.id.list_search_lbl_norecord_found).getVisibility());
        // Each pass asks for one more page: 10 rows become 20, then 24, because the last page
        // holds only the remaining four.
        for (int n : new int[]{20, 24}) {
            // The scroll view can only reach a new bottom once the list is taller than the view,
            // so the test waits for the new rows to be laid out.
            waitFor(() -> list.getHeight() > scroll.getHeight());
            scroll.scrollTo(0, list.getHeight());
            waitFor(() -> list.getChildCount() == n);
        }
        // Scrolling away and back triggers the end-of-list check again after all 24 rows are
        // present.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, list.getHeight());   // total_count reached: no further page is asked for
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("89124", row((ViewGroup) list.getChildAt(23), R.id.txt_search_part_no));
        assertEquals(0, ShadowToast.shownToastCount());   // paging shows no offsets

        search(a, "891");   // the images now come from Glide's memory cache, before the rows are laid out
        waitFor(() -> list.getChildCount() == 10);
        assertFirstRow((ViewGroup) list.getChildAt(0));
        // A query with no matches shows the no-record label and also removes the earlier rows.
        search(a, "zzz");
        waitFor(() -> a.findViewById(R.id.list_search_lbl_norecord_found).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void blankPartNumberIsRefused() throws Exception {
        signIn("7");
        // The same whitespace-only input is checked on both screens; reset clears the toasts of
        // the previous pass so that only this screen's toast is matched.
        for (Class<? extends android.app.Activity> c : java.util.List.of(Screen_Search.class, Screen_Search_Recycle.class)) {
            ShadowToast.reset();
            search(start(c), "  ");
            waitForToast("Part number can not be blank.");
        }
    }

    @Test
    public void expiredSessionSignsOut() throws Exception {
        signIn("7");
        Screen_Search a = start(Screen_Search.class);
        // Overwriting the static token sent with requests makes the search fail as expired; the
        // test expects the login screen, the toast and an emptied user table.
        WebService.user_login_token = "expired";
        search(a, "891");
        assertEquals(".Screen_Login", waitForNext(a).getComponent().getShortClassName());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getdata("tbl_user_details", "").size());
    }

    @Test
    public void recycleSearchPagesWithALoadingRow() throws Exception {
        signIn("12");
        Screen_Search_Recycle a = start(Screen_Search_Recycle.class);
        RecyclerView list = a.findViewById(R.id.list_search);
        synchronized (backend) {   // the page is answered only once the screen is idle
            search(a, "891");
        }
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Polls for up to 15 seconds while the main looper is idle; the loop ends once work is
        // queued there, meaning the reply has been posted but has not yet run.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertEquals(1, adapter.getItemCount());   // the page has arrived, but its rows join the list on the main thread
        // Starts at 1 for the loading row and adds inserts minus removals: 1 - 1 + 10 = 10 once
        // the loading row is replaced by ten rows.
        int[] told = {1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int from, int n) { told[0] += n; }
            @Override public void onItemRangeRemoved(int from, int n) { told[0] -= n; }
        });
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals(10, told[0]);   // the list is told of each row it gets
        assertFirstRow((ViewGroup) list.getChildAt(0));
        // While the lock is held, image replies are held back, so position 5 is bound with no
        // image available.
        synchronized (backend) {   // no image arrives: a row bound again shows the placeholder, not an earlier picture
            list.scrollToPosition(5);
            waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
            assertTrue(placeholder(list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.img_search_product)));
        }
        // Each pass scrolls to the last row, which appends a null entry at index last that the
        // adapter shows as a row with a progress wheel; after the lock is released, the page
        // replaces it.
        for (int n : new int[]{20, 24}) {
            int last = list.getAdapter().getItemCount();
            synchronized (backend) {   // the backend answers only after the loading row is checked
                list.scrollToPosition(last - 1);
                // The page request starts when the last row is reached, and its null entry grows
                // WebService.search_list by one.
                waitFor(() -> WebService.search_list.size() == last + 1);
                assertNull(WebService.search_list.get(last));
                list.scrollToPosition(last);
                waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
                View loading = list.findViewHolderForAdapterPosition(last).itemView;
                assertEquals(View.VISIBLE, loading.findViewById(R.id.progress_wheel).getVisibility());
            }
            // Waiting for the null to be gone too ensures the loading row is removed before the
            // next pass reads last again.
            waitFor(() -> list.getAdapter().getItemCount() == n && !WebService.search_list.contains(null));
        }
        // Position 23 is the 24th and final match.
        list.scrollToPosition(23);
        waitFor(() -> list.findViewHolderForAdapterPosition(23) != null);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("89124", row((ViewGroup) list.findViewHolderForAdapterPosition(23).itemView, R.id.txt_search_part_no));

        search(a, "891");   // the first search's adapters no longer page this list
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0 && !WebService.search_list.contains(null));
        assertFirstRow((ViewGroup) list.getChildAt(0));
        // An empty result leaves the adapter with no items, not even a loading row.
        search(a, "zzz");
        waitFor(() -> a.findViewById(R.id.list_search_lbl_norecord_found).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
