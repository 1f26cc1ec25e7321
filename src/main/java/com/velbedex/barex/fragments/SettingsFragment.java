/*
 * Builds a settings screen as a list of form elements that FormBuilder renders into a
 * RecyclerView: a profile card with the stored driver name and id, a link that opens the image
 * picker, and navigation rows under headers. The avatar is fetched asynchronously with Picasso,
 * and the profile card is inserted at the top only when that load succeeds or fails; on failure it
 * uses the locally saved avatar file. Choosing a new picture runs a pick, crop and save cycle
 * through onActivityResult, which updates the card, writes the bitmap to the local avatar file and
 * hands it to AppHelper. onActivityResult uses the card and builder that setupForm creates, so
 * onCreateView must have run before a result arrives.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.barex.R;
import com.velbedex.barex.libs.AppHelper;
import com.velbedex.barex.libs.ImagePicker;
import com.velbedex.barex.libs.PictUtil;
import com.velbedex.barex.libs.PrefManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.List;

import me.ixnevia.formmaster.FormBuilder;
import me.ixnevia.formmaster.listener.AvatarClick;
import me.ixnevia.formmaster.listener.ViewClicked;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementLink;
import me.ixnevia.formmaster.model.FormElementProfile;
import me.ixnevia.formmaster.model.FormHeader;
import me.ixnevia.formmaster.model.FormNav;

public class SettingsFragment extends Fragment {

    /**
     * Supplies the driver name, id and avatar location shown on the profile card.
     */
    PrefManager prefManager;
    RecyclerView mRecyclerView;
    FormBuilder mFormBuilder;
    /**
     * Shared by the Picasso callbacks, which set its first bitmap, and onActivityResult, which
     * replaces that bitmap after a crop.
     */
    FormElementProfile profileSection;
    // Picasso holds its targets weakly, so the avatar's target is kept here until the load ends.
    Target avatarTarget;
    /**
     * Set to this in onCreateView. The picker link and onActivityResult start the picker and crop
     * with it, and neither can be reached before that assignment.
     */
    private Fragment fragment;

    /**
     * Takes no arguments; everything shown comes from PrefManager when the view is built.
     */
    public static SettingsFragment newInstance(){
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_settings, container, false);
        // The form is built only when inflation returned a view.
        if(v !=null) setupForm(v);
        fragment = this;
        return v;
    }

    private void setupForm(View v) {
        prefManager = new PrefManager(getContext());
        // The typeface is loaded from the app's assets and handed to FormBuilder for the form's
        // text.
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "IRANSans.ttf");
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mFormBuilder = new FormBuilder(getContext(), mRecyclerView, custom_font);
        // Final so that the Picasso callbacks can capture it and insert the profile card into it.
        final List<BaseFormElement> formItems = new ArrayList<>();

                // The profile card is added to formItems only from the Picasso callbacks below, so
                // it joins the list when the avatar load finishes or fails, not at this point. It
                // goes in first, at the top of the form.
                profileSection = FormElementProfile.createInstance()
                        .setUsername(prefManager.getDriverName())
                        .setDescription("bx"+prefManager.getDriverId())
                        .setAvatarClick(new AvatarClick() {
                            @Override
                            public void OnAvatarClickListener(View view) {
                            }
                        })
                        .setClickListiner(new ViewClicked() {
                            @Override
                            public void OnViewClicked(View view) {
                            }
                        });
        // Loads from the avatar location stored in preferences. Picasso calls back on this target
        // when the bitmap arrives or the load fails.
        Picasso
                .with(getContext())
                .load(prefManager.getDriverAvatar())
                .into(avatarTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        profileSection.setBitmap(bitmap);
                        formItems.add(0, profileSection);
                        mFormBuilder.notifyChange();
                    }
                    // On failure the card shows the bitmap PictUtil reads from the file named
                    // "avatar". onActivityResult writes that same file after a crop, so a
                    // previously cropped picture can still appear.
                    public void onBitmapFailed(Drawable errorDrawable) {
                        profileSection.setBitmap(PictUtil.loadFromFile("avatar"));
                        formItems.add(0, profileSection);
                        mFormBuilder.notifyChange();
                    }

                    // No placeholder is shown while loading; the card is absent until one of the
                    // callbacks above adds it.
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
        // Tapping this link starts the picker for this fragment, so the chosen image comes back
        // through onActivityResult below.
        formItems.add(FormElementLink.createInstance()
                .setTitle("انتخاب تصویر پروفایل")
                .setClickListiner(new ViewClicked() {
                    @Override
                    public void OnViewClicked(View view) {
                        ImagePicker.pickImage(fragment);
                    }
                }));
        formItems.add(FormHeader.createInstance(""));
        // No click listeners are attached to the navigation rows here.
        formItems.add(FormNav.createInstance("تنظیمات"));
        formItems.add(FormNav.createInstance("ویرایش پروفایل "));
        formItems.add(FormHeader.createInstance("گزارش"));
        formItems.add(FormNav.createInstance("تحویل"));
        formItems.add(FormNav.createInstance("رضایت مشتری"));
        formItems.add(FormNav.createInstance("صورتحساب ماهانه"));
        formItems.add(FormNav.createInstance("وضعیت شما"));
        formItems.add(FormHeader.createInstance("امکانات"));
        formItems.add(FormNav.createInstance("خروج"));

        // Every row except the profile card is handed over here. The callbacks insert the card at
        // index 0 and then call notifyChange so the builder refreshes.
        mFormBuilder.addFormElements(formItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("image picker", "bitmap picked: " + requestCode);

        // First step of the cycle: a picked image starts the crop, and the crop's result returns
        // here with Crop.REQUEST_CROP.
        if (resultCode == Activity.RESULT_OK && requestCode == Crop.REQUEST_PICK) {
            ImagePicker.beginCrop(fragment,resultCode,data);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
            // The cropped image is resized with the FIXED_SIZE mode and size 64 before it is
            // stored.
            Bitmap bitmap = ImagePicker.getImageCropped(fragment.getActivity(),resultCode,data, ImagePicker.ResizeType.FIXED_SIZE,64);
            // Saving under "avatar" lets onBitmapFailed reload this picture on a later visit if
            // the remote load fails.
            PictUtil.saveToFile("avatar",bitmap);
            profileSection.setBitmap(bitmap);
            mFormBuilder.notifyChange();
            AppHelper helper = new AppHelper();
            // AppHelper receives the bitmap read back from the card, which is the one just saved
            // to file.
            helper.saveProfileAccount(fragment.getContext(),profileSection.getBitmap());
            Log.d("image picker", "bitmap picked: " + bitmap);
        }else {
            // Any other request code, or a cancelled crop, falls through to the default handling.
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
}
