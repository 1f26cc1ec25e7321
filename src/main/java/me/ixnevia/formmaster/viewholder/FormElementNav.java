/*
 * Binds a navigation row to one title view, which shows the element's title, a fixed left chevron
 * and the element's own icon on the right. A tap either opens the element's activity or goes to
 * the element's listener.
 */
package me.ixnevia.formmaster.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import me.ixnevia.formmaster.MyApp;
import me.ixnevia.formmaster.R;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormNav;

public class FormElementNav extends BaseViewHolder {
    public AppCompatTextView mTextViewTitle;

    public FormElementNav(View itemView) {
        super(itemView);
        mTextViewTitle = itemView.findViewById(R.id.formElementTitle);
    }

    public void bind(int position, BaseFormElement formElement, Context context) {
        FormNav nav = (FormNav) formElement;
        mTextViewTitle.setText(formElement.getTitle());
        // Arguments are left, top, right and bottom drawable resource ids, and 0 leaves that side
        // empty.
        mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_black_24dp, 0, nav.getIcon(), 0);
        mTextViewTitle.setTypeface(MyApp.font);
        // An activity class wins over the listener, which is used only when getActivity returns
        // null. A null listener from getListiner removes any handler set by an earlier bind.
        if (formElement.getActivity() != null) {
            mTextViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new Intent is built on each tap and started from the tapped view's own
                    // context.
                    Intent intent = new Intent(v.getContext(), formElement.getActivity());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            mTextViewTitle.setOnClickListener(nav.getListiner());
        }
    }
}
