package me.ixnevia.formmaster.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.ixnevia.formmaster.model.BaseFormElement;

/**
 * Base of the form's row holders; FormAdapter fills each through bind.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View v) {
        super(v);
    }

    public abstract void bind(int position, BaseFormElement formElement, Context context);
}
