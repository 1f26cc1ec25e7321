/*
 * Tests and screens feed this adapter a list of BaseFormElement rows. getItemViewType hands each
 * element's own type number to RecyclerView, which passes it back to onCreateViewHolder. That
 * method inflates the matching layout into a holder, and onBindViewHolder then lets the holder
 * fill itself from the element at that position. The only state is mDataset, which holds the
 * caller's list by reference.
 */
package me.ixnevia.formmaster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.ixnevia.formmaster.R;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.viewholder.BaseViewHolder;
import me.ixnevia.formmaster.viewholder.FormElementHeader;
import me.ixnevia.formmaster.viewholder.FormElementLinkViewHolder;
import me.ixnevia.formmaster.viewholder.FormElementNav;
import me.ixnevia.formmaster.viewholder.FormElementProfileViewHolder;

/**
 * Shows the caller's own list of elements, so rows the caller adds later appear at the next
 * notifyDataSetChanged. The element's type picks the holder.
 */
public class FormAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context mContext;
    /**
     * Starts as an empty list, so getItemCount gives 0 and nothing is drawn before setElements is
     * called.
     */
    private List<BaseFormElement> mDataset = new ArrayList<>();

    public FormAdapter(Context context) {
        mContext = context;
    }

    public void setElements(List<BaseFormElement> formObjects) {
        // The list is kept, not copied, so later edits to it show after a notify. It must not be
        // null, or getItemCount throws.
        mDataset = formObjects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The element's type number is the view type as it stands; a FormHeader keeps type 0 and
        // so lands in the switch's default branch.
        return mDataset.get(position).getType();
    }

    /**
     * 12 nav, 13 profile, 14 link; any other type, headers included, gets the header row.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 12:
                return new FormElementNav(inflater.inflate(R.layout.form_element_nav, parent, false));
            case 13:
                return new FormElementProfileViewHolder(inflater.inflate(R.layout.form_element_profile, parent, false));
            case 14:
                return new FormElementLinkViewHolder(inflater.inflate(R.layout.form_element_link, parent, false));
            default:
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                View v = inflater.inflate(R.layout.form_element_header, parent, false);
                return new FormElementHeader(v);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Holders get the adapter's own context, not the parent view's.
        holder.bind(position, mDataset.get(position), mContext);
    }
}
