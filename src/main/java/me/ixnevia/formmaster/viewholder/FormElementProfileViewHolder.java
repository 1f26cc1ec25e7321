/*
 * Binds a profile row. bind casts the element to FormElementProfile and shows its name and
 * description in the shared app font. It puts the element's bitmap in the circular avatar and
 * wires taps on the name and on the avatar to the element's two listeners.
 */
package me.ixnevia.formmaster.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import me.ixnevia.formmaster.MyApp;
import me.ixnevia.formmaster.R;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementProfile;

public class FormElementProfileViewHolder extends BaseViewHolder {

    public CircleImageView avatar;
    public TextView username, userdesc;
    private FormElementProfile mFormElementProfile;

    public FormElementProfileViewHolder(View v) {
        super(v);
        avatar = v.findViewById(R.id.profile_image);
        username = v.findViewById(R.id.username);
        userdesc = v.findViewById(R.id.userdesc);
    }

    public void bind(int position, BaseFormElement formElement, Context context) {
        // Kept in a field so both click handlers read the element from the latest bind; any other
        // element type throws ClassCastException here.
        mFormElementProfile = (FormElementProfile) formElement;
        username.setText(mFormElementProfile.getUsername());
        username.setTypeface(MyApp.font);
        userdesc.setText(mFormElementProfile.getDescription());
        userdesc.setTypeface(MyApp.font);
        // With no bitmap the image is cleared, so a picture from an earlier bind of this view does
        // not stay on the avatar.
        if (mFormElementProfile.getBitmap() != null) {
            avatar.setImageBitmap(mFormElementProfile.getBitmap());
        } else {
            avatar.setImageDrawable(null);
        }

        // Name taps go to clickListener and avatar taps go to listener. The description gets no
        // handler. Both listeners are read at click time; a tap with no listener set does nothing.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFormElementProfile.clickListener != null)
                    mFormElementProfile.clickListener.OnViewClicked(v);
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFormElementProfile.listener != null)
                    mFormElementProfile.listener.OnAvatarClickListener(v);
            }
        });
    }

}
