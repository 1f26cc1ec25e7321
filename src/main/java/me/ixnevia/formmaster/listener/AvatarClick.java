/*
 * Callback that receives the avatar View when a profile element's avatar is clicked.
 */
package me.ixnevia.formmaster.listener;

import android.view.View;

public interface AvatarClick {
    void OnAvatarClickListener(View view);
}
