package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnetec.tomtom.tomtombridgeappstore.R;

import java.util.ArrayList;

/**
 * One dot per page; the dot at mSelectedItemPosition shows the selected drawable and all others
 * show the unselected one.
 */
public class PageDotAdapter extends RecyclerView.Adapter<PageDotAdapter.ViewHolder> {

    private static final String TAG = PageDotAdapter.class.getSimpleName();
    private int mSelectedItemPosition;

    /**
     * The holder last bound at each page index, which selectPageDot looks up.
     */
    private ArrayList<ViewHolder> mPageDots;

    private int mTotalPages;

    public PageDotAdapter(int selectedItemPosition, int totalPages){
        mPageDots = new ArrayList<ViewHolder>();
        mTotalPages= totalPages;
        mSelectedItemPosition = selectedItemPosition;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPagedot;
        public ViewHolder(final View view) {
            super(view);
            mPagedot= (ImageView)view.findViewById(R.id.pageDot);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PageDotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_dot, parent, false);
        return new PageDotAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PageDotAdapter.ViewHolder holder, int pos){
        // A rebound position replaces its holder and a new one is appended, as positions first
        // bind in order from 0, so index i matches page i.
        if (pos < mPageDots.size()) {
            mPageDots.set(pos, holder);
        } else {
            mPageDots.add(holder);
        }
            //on the Binding of the selected page dot, make sure that it is at the appropriate place within the page dot list and
            //make sure that it shows as selected
            if(pos == mSelectedItemPosition){
               holder.mPagedot.setImageResource(R.drawable.page_dot_selected);
            } else {
               holder.mPagedot.setImageResource(R.drawable.page_dot_unselected);
            }
    }

    @Override
    public int getItemCount(){
        return mTotalPages;
    }

    //method that is called each time the category page total adjusts
    public void updatePageTotal(int updatedPageTotal){
        // Clearing the holders before notifyDataSetChanged lets the rebind refill the list from
        // index 0.
        mTotalPages = updatedPageTotal;
        mPageDots.clear();
        notifyDataSetChanged();
    }

    /**
     * A page without a bound holder is drawn from mSelectedItemPosition when it is bound.
     */
    public void selectPageDot(int selectedPage){
        //check if currently selected page and the page to be selected are the same or if a page has no dot,
        //this can happen when consecutive filters behave differntly, the zeroth filter can have 2 pages and the first fitler can
        //have 1 page. If a user has selected the 1st filter on the second page, changing the filter to a new one with only one page max can cause
        //the page dot adapter to change its number of pages but still references to selected position of the 2nd page. (count from zero to see reference)
        //we dont want the adapter to be updated if the selected pages are the same (prevent unnecessary updates), and a dot is recoloured
        //only if its page still has one (prevent out of bounds errros)
        if(mSelectedItemPosition !=selectedPage) {
            // Both drawables are swapped directly on the stored holders, so no rebind is needed.
            if (mSelectedItemPosition < mPageDots.size()) {
                mPageDots.get(mSelectedItemPosition).mPagedot.setImageResource(R.drawable.page_dot_unselected);
            }
            if (selectedPage < mPageDots.size()) {
                mPageDots.get(selectedPage).mPagedot.setImageResource(R.drawable.page_dot_selected);
            }
            mSelectedItemPosition = selectedPage;
        }
    }
}
