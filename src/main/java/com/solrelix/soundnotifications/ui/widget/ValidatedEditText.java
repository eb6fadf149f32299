/*
 * An EditText that checks its trimmed text against rules set in XML attributes: required, minimum
 * and maximum length, one of three built-in patterns, and a custom regex. Each rule has its own
 * message and falls back to a default. isValid reports a failure with setError, while
 * isValidWithoutMessage only toggles an error drawable on the right. validateAll runs either
 * method across many fields. Rules are checked in a fixed order, only the first failure counts,
 * and a field that is not shown always passes.
 */
package com.solrelix.soundnotifications.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solrelix.soundnotifications.R;

import java.util.regex.Pattern;

public class ValidatedEditText extends EditText {

    private static final String EMAIL_ADDRESS = "^[-\\w.]+[\\+]?[0-9]*@([A-z0-9][-A-z0-9]+\\.)+[A-z]{2,4}$";

    // at least 8 characters
    private static final String PASSWORD = "^([0-9]*)([a-zA-Z]*).{8,}$";

    // at least 2 characters length
    private static final String USERNAME = "^([0-9]*)([a-zA-Z]*).{2,}$";

    private static final String DEFAULT_MESSAGE = "Field is invalid";

    /**
     * Sentinel meaning an integer attribute was absent; it switches off the length checks and the
     * built-in pattern.
     */
    private static final int NOT_USED = -1;

    private Pattern mDefinedPattern;
    private Pattern mUserSpecifiedPattern;

    private String mIsRequiredMessage;
    private String mMinLengthMessage;
    private String mMaxLengthMessage;
    private String mDefinedPatternMessage;
    private String mUserSpecifiedPatternMessage;

    private int mMinLength;
    private int mMaxLength;
    private boolean mIsRequired;
    /**
     * Tracks whether the error drawable is set, so show and hide only touch the drawables when the
     * state actually changes.
     */
    private boolean isShowError;

    public ValidatedEditText(Context context) {
        super(context);
        // With null attrs, obtainStyledAttributes returns defaults only, so every rule starts off
        // and every message falls back to the default.
        initValidation(null);
    }

    public ValidatedEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        initValidation(attrs);
    }

    public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initValidation(attrs);
    }

    private void initValidation(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ValidatedEditText);

        mIsRequired = a.getBoolean(R.styleable.ValidatedEditText_required, false);
        mIsRequiredMessage = a.getString(R.styleable.ValidatedEditText_requiredMessage);
        if (mIsRequiredMessage == null) mIsRequiredMessage = DEFAULT_MESSAGE;

        mMinLength = a.getInt(R.styleable.ValidatedEditText_minLength, NOT_USED);
        mMinLengthMessage = a.getString(R.styleable.ValidatedEditText_minLengthMessage);
        if (mMinLengthMessage == null) mMinLengthMessage = DEFAULT_MESSAGE;

        mMaxLength = a.getInt(R.styleable.ValidatedEditText_maxLength, NOT_USED);
        mMaxLengthMessage = a.getString(R.styleable.ValidatedEditText_maxLengthMessage);
        if (mMaxLengthMessage == null) mMaxLengthMessage = DEFAULT_MESSAGE;

        int patternType = a.getInt(R.styleable.ValidatedEditText_pattern, NOT_USED);

        // Values other than 0, 1 or 2 leave mDefinedPattern null, so no built-in pattern is
        // checked.
        if (patternType != NOT_USED) {

            // 0 : EMAIL ADDRESS
            // 1 : PASSWORD
            // 2 : USERNAME

            if (patternType == 0)
                mDefinedPattern = Pattern.compile(EMAIL_ADDRESS);

            if (patternType == 1)
                mDefinedPattern = Pattern.compile(PASSWORD);

            if (patternType == 2)
                mDefinedPattern = Pattern.compile(USERNAME);
        }

        mDefinedPatternMessage = a.getString(R.styleable.ValidatedEditText_patternMessage);
        if (mDefinedPatternMessage == null) mDefinedPatternMessage = DEFAULT_MESSAGE;

        String regexString = a.getString(R.styleable.ValidatedEditText_regex);

        if (!TextUtils.isEmpty(regexString))
            mUserSpecifiedPattern = Pattern.compile(regexString);

        mUserSpecifiedPatternMessage = a.getString(R.styleable.ValidatedEditText_regexMessage);
        // Unlike the other messages, an empty string here also falls back to the default, not just
        // null.
        if (TextUtils.isEmpty(mUserSpecifiedPatternMessage)) mUserSpecifiedPatternMessage = DEFAULT_MESSAGE;

        // The TypedArray must be recycled once every value has been read from it.
        a.recycle();
    }

    public static boolean validateAll(boolean isShowMessage, ValidatedEditText... validatedEditTexts) {
        boolean allValid = true;

        // A null array returns true. The loops never stop early, so every field is checked and
        // marked even after one fails.
        if (validatedEditTexts != null) {

            if (isShowMessage) {

                for (ValidatedEditText vfield: validatedEditTexts)
                    if (!vfield.isValid()) allValid = false;
            }else {
                for (ValidatedEditText vfield: validatedEditTexts)
                    if (!vfield.isValidWithoutMessage()) allValid = false;
            }
        }

        return allValid;
    }

    public boolean isValid() {

        // Length is measured after trimming, so "  ab " counts as 2 characters.
        String text = getText().toString().trim();
        boolean result = true;
        int length = text.length();

        // A hidden field passes without clearing any error it is already showing.
        if(!isShown()) return result;

        // Only the first failing rule sets a message. Example: with minLength 8 and the email
        // pattern, "a@b" reports the length message. Patterns are skipped on empty text, so an
        // empty optional field passes them.
        if (mIsRequired && TextUtils.isEmpty(text)) {
            setError(mIsRequiredMessage);
            result = false;
        } else if (mMinLength != NOT_USED && length < mMinLength) {
            setError(mMinLengthMessage);
            result = false;
        } else if (mMaxLength != NOT_USED && length > mMaxLength) {
            setError(mMaxLengthMessage);
            result = false;
        } else if (mDefinedPattern != null && !TextUtils.isEmpty(text) &&  !mDefinedPattern.matcher(text).find()) {
            setError(mDefinedPatternMessage);
            result = false;
        } else if (mUserSpecifiedPattern != null && !TextUtils.isEmpty(text) &&  !mUserSpecifiedPattern.matcher(text).find()) {
            setError(mUserSpecifiedPatternMessage);
            result = false;
        }

        // Clears an error left over from an earlier failed check once the text passes.
        if (result && !TextUtils.isEmpty(getError())) {
            setError(null);
        }

        return result;
    }

    public boolean isValidWithoutMessage(){

        String text = getText().toString().trim();
        boolean result = true;
        int length = text.length();

        // Applies the same rule order as isValid, but marks failures with the drawable instead of
        // a message.
        if(!isShown()) return result;

        if (mIsRequired && TextUtils.isEmpty(text)) {
            showErrorIndicator();
            result = false;
        } else if (mMinLength != NOT_USED && length < mMinLength) {
            showErrorIndicator();
            result = false;
        } else if (mMaxLength != NOT_USED && length > mMaxLength) {
            showErrorIndicator();
            result = false;
        } else if (mDefinedPattern != null && !TextUtils.isEmpty(text) &&  !mDefinedPattern.matcher(text).find()) {
            showErrorIndicator();
            result = false;
        } else if (mUserSpecifiedPattern != null && !TextUtils.isEmpty(text) &&  !mUserSpecifiedPattern.matcher(text).find()) {
            showErrorIndicator();
            result = false;
        }

        if (result && !TextUtils.isEmpty(getError())) {
            setError(null);
        }
        if (result) hideErrorIndicator();

        return result;
    }

    public void showErrorIndicator() {

        if (!isShowError) {
            Drawable errorIndicator = getResources().getDrawable(R.drawable.ic_input_error);
            // This replaces all four compound drawables, so any left, top or bottom drawables set
            // elsewhere are removed.
            setCompoundDrawablesWithIntrinsicBounds(null, null, errorIndicator, null);
            isShowError = true;
        }
    }

    public void hideErrorIndicator() {
        if (isShowError) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            isShowError = false;
        }
    }

    public boolean isShowErrorIndicator(){
        return isShowError;
    }

    /**
     * The change only affects the next validation call; the current error state is not re-checked.
     */
    public void setRequired (boolean isRequired){
        this.mIsRequired = isRequired;
    }

}
