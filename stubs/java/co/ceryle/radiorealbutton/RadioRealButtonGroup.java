// Stand-in for the RadioRealButton library (co.ceryle.radiorealbutton), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal row of RadioRealButtons of which the last clicked one is selected.
 */
public class RadioRealButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener listener;

    private final View.OnClickListener childClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked((RadioRealButton) v);
        }
    };

    public RadioRealButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(HORIZONTAL);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RadioRealButton) {
            child.setOnClickListener(childClick);
        }
    }

    private void onButtonClicked(RadioRealButton clicked) {
        int position = -1;
        int buttons = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioRealButton) {
                if (child == clicked) {
                    position = buttons;
                }
                child.setSelected(child == clicked);
                buttons++;
            }
        }
        if (listener != null && position >= 0) {
            listener.onClickedButton(clicked, position);
        }
    }
}
