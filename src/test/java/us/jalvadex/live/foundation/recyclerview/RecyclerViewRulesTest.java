/*
 * Checks the list bookkeeping, click routing and grid spacing of BaseRecyclerViewAdapter and
 * SpaceItemDecoration. A minimal Adapter subclass supplies a fixed header count, one view type, a
 * stock single-line layout and a click recorder, and calls init() at the end of its constructor
 * once mHeaders is set. The second test lays out a real RecyclerView as a 3-column grid at 300 by
 * 1000 pixels, so all five items exist as children before clicks and offsets are checked.
 */
package us.jalvadex.live.foundation.recyclerview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewRulesTest {

    /**
     * mClicked logs each click as the position, an L for a long click, and a trailing space.
     */
    static class Adapter extends BaseRecyclerViewAdapter<String, BaseRecyclerViewAdapter.ViewHolderBase> {
        int mHeaders;
        String mClicked = "";

        Adapter(int headers) {
            super(RuntimeEnvironment.getApplication());
            mHeaders = headers;
            init();
        }

        @Override
        protected int getHeaderViewCnt() {
            return mHeaders;
        }

        @Override
        public int getViewType(int pos) {
            return 0;
        }

        @Override
        protected void onItemClick(View view, int position, boolean isLongClick) {
            mClicked += position + (isLongClick ? "L" : "") + " ";
        }

        @Override
        protected int getViewLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected ViewHolderBase getViewHolder(ViewGroup parent, int viewType, View view) {
            return new ViewHolderBase(view, this);
        }

        @Override
        protected void bindDataAndViewHolder(ViewHolderBase holder, int pos) {
        }
    }

    @Test
    public void listOperations() {
        Adapter a = new Adapter(0);
        a.addAll(new ArrayList<>(Arrays.asList("a", "b", "c")), true);
        // Trace: a b c; inserting x at 1 gives a x b c; moving 3 to 0 gives c a x b; remove(4)
        // with indices only up to 3 leaves the list unchanged, as the next assert shows.
        a.insert("x", 1, true);
        a.move(3, 0, true);
        a.remove(4);
        assertEquals(Arrays.asList("c", "a", "x", "b"), a.getItems());
        a.remove(0);
        assertEquals(Arrays.asList("a", "x", "b"), a.getItems());
        a.clear();
        assertEquals(0, a.getItemCount());

        Adapter h = new Adapter(2);
        // With two headers, clear leaves the count at 2: header rows are counted by getItemCount
        // and survive clearing, whether or not data was added.
        h.clear();
        assertEquals(2, h.getItemCount());
        h.add("a");
        h.clear();
        assertEquals(2, h.getItemCount());
    }

    @Test
    public void clicksAndGridOffsets() {
        Context c = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(c);
        // Three columns over 300 pixels, with 1000 pixels of height: room for both rows of five
        // items, so every item is a laid-out child.
        rv.setLayoutManager(new GridLayoutManager(c, 3));
        Adapter a = new Adapter(0);
        a.addAll(new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e")), false);
        rv.setAdapter(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 1000);
        assertEquals(5, rv.getChildCount());

        // Without a listener the adapter's own onItemClick gets the click; with one, only it does.
        rv.getChildAt(1).performClick();
        rv.getChildAt(2).performLongClick();
        // Positions are adapter positions (no headers here), and a long click arrives with
        // isLongClick true.
        assertEquals("1 2L ", a.mClicked);
        final StringBuilder heard = new StringBuilder();
        BaseRecyclerViewAdapter.OnItemClickListener listener = new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, boolean isLongClick) {
                heard.append(position).append(isLongClick);
            }
        };
        a.setOnItemClickListener(listener);
        rv.getChildAt(4).performClick();
        assertEquals("4false", heard.toString());
        assertEquals("1 2L ", a.mClicked);

        // Space 10 over 3 columns: outer edges and the first row's top get 10, inner sides 5.
        SpaceItemDecoration d = new SpaceItemDecoration(10, 3);
        assertEquals(new Rect(10, 10, 5, 5), offsets(d, rv, 0));
        assertEquals(new Rect(5, 10, 5, 5), offsets(d, rv, 1));
        assertEquals(new Rect(5, 10, 10, 5), offsets(d, rv, 2));
        // Position 3 starts the second row: it takes the full 10 on its outer left edge but only 5
        // on top, since the full top space goes to the first row alone.
        assertEquals(new Rect(10, 5, 5, 5), offsets(d, rv, 3));
        d.applyFirstTopOffset(false);
        d.applyTopOffset(false);
        // With both top flags off, even first-row items get top 0; position 2 keeps 10 on its
        // right as the last column.
        assertEquals(new Rect(5, 0, 10, 5), offsets(d, rv, 2));
        // Position 4, middle column of the last row, keeps 5 on both sides and gets bottom 0,
        // where first-row items got 5.
        assertEquals(new Rect(5, 0, 5, 0), offsets(d, rv, 4));
    }

    private static Rect offsets(SpaceItemDecoration d, RecyclerView rv, int child) {
        Rect r = new Rect();
        // A null RecyclerView.State is passed, so the decoration has to work out offsets without
        // it.
        d.getItemOffsets(r, rv.getChildAt(child), rv, null);
        return r;
    }
}
