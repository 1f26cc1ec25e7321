/*
 * Callback that receives the clicked View, used by the link and profile form elements.
 */
package me.ixnevia.formmaster.listener;

import android.view.View;

public interface ViewClicked {
    void OnViewClicked(View view);
}
