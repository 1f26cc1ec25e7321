/*
 * Tests the input checks of EditTextEx on the login screen's username field. Before each check the
 * rule is chosen by setting the field's tag to "name", "phone", "city", "addr" or "email". Each
 * check sets the text and calls checkForError, which must return the same value it stores in
 * hasError.
 */
package com.velbedex.barex.form;

import com.velbedex.barex.R;
import com.velbedex.barex.activites.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditTextExTest {

    private EditTextEx field;

    @Before
    public void setUp() {
        // The field comes from a real LoginActivity layout, so it is inflated as the EditTextEx
        // class under test.
        field = Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_username);
    }

    private boolean fails(String tag, String text) {
        field.setTag(tag);
        // The tag is set before the text, so the check runs under the rule for that tag.
        field.setText(text);
        boolean result = field.checkForError();
        assertEquals(result, field.hasError);
        return result;
    }

    @Test
    public void nameNeedsLettersOrDigits() {
        assertTrue(fails("name", ""));
        // Whitespace alone counts as empty.
        assertTrue(fails("name", "   "));
        assertTrue(fails("name", "driver@1"));
        assertFalse(fails("name", "driver1"));
        // Persian letters, Persian digits and spaces pass the name rule.
        assertFalse(fails("name", "رضا احمدی ۲"));
    }

    @Test
    public void phoneNeedsOnlyDigitsOfAPhoneLength() {
        assertFalse(fails("phone", "09121234567"));
        // A leading "+" with the country code passes as well.
        assertFalse(fails("phone", "+989121234567"));
        assertTrue(fails("phone", "0912123"));
        assertTrue(fails("phone", "0912abc4567"));
    }

    @Test
    public void cityAndAddressFollowTheNameRule() {
        for (String tag : new String[]{"city", "addr"}) {
            assertTrue(tag, fails(tag, ""));
            assertFalse(tag, fails(tag, "Tehran, Azadi St. 12"));
        }
    }

    @Test
    public void emailAlwaysPassesAndClearsAnEarlierError() {
        assertTrue(fails("name", ""));
        // The earlier "name" failure had set hasError, so false here shows an email check also
        // resets the flag.
        assertFalse(fails("email", ""));
        assertFalse(fails("email", "not an address"));
    }
}
