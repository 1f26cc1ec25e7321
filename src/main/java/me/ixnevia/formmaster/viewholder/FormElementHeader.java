/*
 * Holds a header row. It looks up the title view once, when created, and each bind sets the
 * element's title and the shared MyApp.font. FormBuilder's constructor assigns that font before it
 * creates the adapter.
 */
package me.ixnevia.formmaster.viewholder;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import me.ixnevia.formmaster.MyApp;
import me.ixnevia.formmaster.R;
import me.ixnevia.formmaster.model.BaseFormElement;

public class FormElementHeader extends BaseViewHolder {

    public AppCompatTextView mTextViewTitle;

    public FormElementHeader(View v) {
        super(v);
        mTextViewTitle = v.findViewById(R.id.formElementTitle);
    }

    public void bind(int position, BaseFormElement formElement, Context context) {
        mTextViewTitle.setText(formElement.getTitle());
        mTextViewTitle.setTypeface(MyApp.font);
    }
}
