/*
 * Checks ValidatedEditText's rules, which are set through XML attributes: required, minLength,
 * maxLength, an email pattern and a regex, each with its own message. One field carries all five
 * rules. Each input passes the earlier rules and fails a later one, which shows the order and that
 * only the first failure's message is set.
 */
package com.solrelix.soundnotifications.ui.widget;

import android.app.Activity;
import android.view.View;

import com.solrelix.soundnotifications.AppTestCase;
import com.solrelix.soundnotifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ValidatedEditTextTest extends AppTestCase {

    private ValidatedEditText field() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ValidatedEditText field = new ValidatedEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.required, "true").addAttribute(R.attr.requiredMessage, "required")
                .addAttribute(R.attr.regex, "^a").addAttribute(R.attr.regexMessage, "regex")
                .addAttribute(R.attr.pattern, "email").addAttribute(R.attr.patternMessage, "pattern")
                .addAttribute(R.attr.minLength, "5").addAttribute(R.attr.minLengthMessage, "min")
                .addAttribute(R.attr.maxLength, "8").addAttribute(R.attr.maxLengthMessage, "max")
                .build());
        activity.setContentView(field);
        return field;
    }

    /**
     * Returns the failing rule's message; the assertion also makes each call a check that the text
     * is invalid.
     */
    private String error(ValidatedEditText field, String text) {
        field.setText(text);
        assertFalse(field.isValid());
        return field.getError().toString();
    }

    @Test
    public void rulesAreCheckedInOrderAndOnlyTheFirstFailureIsShown() {
        ValidatedEditText field = field();
        // Text of blanks counts as empty for the required rule.
        assertEquals("required", error(field, "  "));
        assertEquals("min", error(field, "b@c"));
        assertEquals("max", error(field, "b@cc.com.ua"));
        assertEquals("pattern", error(field, "abcdef"));
        assertEquals("regex", error(field, "b@cc.de"));

        field.setText("a@cc.de");
        assertTrue(field.isValid());
        assertNull(field.getError());

        // A field built without attributes has no rules and accepts any text.
        ValidatedEditText plain = new ValidatedEditText(field.getContext());
        ((Activity) field.getContext()).setContentView(plain);
        plain.setText("abc");
        assertTrue(plain.isValid());
    }

    @Test
    public void withoutMessagesAFailureShowsTheIndicatorAndHiddenFieldsPass() {
        ValidatedEditText field = field();
        // With false, validateAll marks the failing field with the error indicator but sets no
        // message.
        assertFalse(ValidatedEditText.validateAll(false, field));
        assertTrue(field.isShowErrorIndicator());
        assertNull(field.getError());
        field.setText("a@cc.de");
        assertTrue(ValidatedEditText.validateAll(false, field));
        assertFalse(field.isShowErrorIndicator());

        field.setVisibility(View.GONE);
        assertTrue(ValidatedEditText.validateAll(true, field));
    }
}
