/*
 * Binds a link-style form element to one title view: bind casts the element to FormElementLink,
 * shows its title in the shared app font and sends taps to the element's listener.
 */
package me.ixnevia.formmaster.viewholder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import me.ixnevia.formmaster.MyApp;
import me.ixnevia.formmaster.R;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementLink;

public class FormElementLinkViewHolder extends BaseViewHolder {

    public AppCompatTextView mTextViewTitle;
    private FormElementLink formElementLink;

    public FormElementLinkViewHolder(View v) {
        super(v);
        mTextViewTitle = v.findViewById(R.id.formElementLink);
    }

    public void bind(int position, BaseFormElement formElement, Context context) {
        // Kept in a field so the click handler reads the element from the latest bind; any other
        // element type throws ClassCastException here.
        formElementLink = (FormElementLink) formElement;
        mTextViewTitle.setText(formElement.getTitle());
        mTextViewTitle.setTypeface(MyApp.font);
        mTextViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still fires, and with
                // none set a tap does nothing.
                if (formElementLink.listener != null)
                    formElementLink.listener.OnViewClicked(v);
            }
        });
    }

}
