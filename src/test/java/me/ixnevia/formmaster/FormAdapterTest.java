/*
 * Checks under Robolectric that FormAdapter, given a link row and a profile row with no listeners
 * set, still puts click handlers on their views and that firing those handlers completes without
 * an exception.
 */
package me.ixnevia.formmaster;

import android.content.Context;
import android.widget.FrameLayout;

import me.ixnevia.formmaster.adapter.FormAdapter;
import me.ixnevia.formmaster.model.BaseFormElement;
import me.ixnevia.formmaster.model.FormElementLink;
import me.ixnevia.formmaster.model.FormElementProfile;
import me.ixnevia.formmaster.viewholder.FormElementLinkViewHolder;
import me.ixnevia.formmaster.viewholder.FormElementProfileViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormAdapterTest {

    @Test
    public void tapsOnRowsWithoutListenersDoNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<BaseFormElement> rows = new ArrayList<>();
        rows.add(FormElementLink.createInstance().setTitle("link"));
        rows.add(FormElementProfile.createInstance().setUsername("name"));
        FormAdapter adapter = new FormAdapter(ctx);
        adapter.setElements(rows);
        FrameLayout parent = new FrameLayout(ctx);

        FormElementLinkViewHolder link = (FormElementLinkViewHolder) adapter.createViewHolder(parent, 14);
        adapter.bindViewHolder(link, 0);
        // View.performClick returns true only when an OnClickListener is set, so this asserts the
        // adapter attached one to the title even though the row has none of its own; an exception
        // thrown inside it fails the test.
        assertTrue(link.mTextViewTitle.performClick());
        FormElementProfileViewHolder profile = (FormElementProfileViewHolder) adapter.createViewHolder(parent, 13);
        adapter.bindViewHolder(profile, 1);
        // The same check covers the username and the avatar of the profile row bound at position
        // 1.
        assertTrue(profile.username.performClick());
        assertTrue(profile.avatar.performClick());
    }
}
