package me.ixnevia.formmaster;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import me.ixnevia.formmaster.adapter.FormAdapter;
import me.ixnevia.formmaster.model.BaseFormElement;

/**
 * Sets up a RecyclerView as a vertical form. The typeface becomes MyApp.font for every row.
 */
public class FormBuilder {

    private FormAdapter mFormAdapter;

    public FormBuilder(Context context, RecyclerView recyclerView, Typeface font) {
        MyApp.font = font;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mFormAdapter = new FormAdapter(context);
        recyclerView.setAdapter(mFormAdapter);
    }

    /**
     * Shows this very list; elements the caller adds to it later appear after notifyChange.
     */
    public void addFormElements(List<BaseFormElement> baseFormElements) {
        mFormAdapter.setElements(baseFormElements);
    }

    public void notifyChange() {
        mFormAdapter.notifyDataSetChanged();
    }
}
