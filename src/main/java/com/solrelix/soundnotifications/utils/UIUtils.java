/*
 * Small Android UI helpers. They show short toasts, which do nothing for a null context, show or
 * hide the soft keyboard, and lay views out in wrapping rows. populateLayout wraps each view in
 * its own holder and adds holders to a horizontal row. It commits that row to the target layout
 * when the running width reaches the screen width minus 20 pixels.
 */
package com.solrelix.soundnotifications.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

public class UIUtils {

    /**
     * Shows toast message
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows toast message
     */
    public static void showToast(Context context, int stringResId) {
        if (context != null) {
            Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Method to hide keyboard for current window
     */
    public static void hideKeyboard(Context context, EditText edit) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the window that holds edit, with no extra flags.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }


    /**
     * Method to hide keyboard from activity window
     */
    public static void hideKeyboardFromWindow(Activity activity) {
        // Changes the window's soft input mode instead of hiding the keyboard directly, so it
        // affects how the window treats the keyboard when it gains focus.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Method to show keyboard for provided edittext
     */
    public static void showKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Populate LinearLayout with views from list. Views that don't fit into the current row
     * are moved to a new row.
     *
     * @param ll         LL, where to add views
     * @param views      all views with their params
     * @param viewMargin margin for each view
     */
    public static void populateLayout(LinearLayout ll, List<View> views, int viewMargin) {
        final Context ctx = ll.getContext();
        Display display = ((WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Old rows are removed first, so each call rebuilds the layout from the list.
        ll.removeAllViews();
        // The usable row width is the display width in pixels minus a fixed 20-pixel allowance.
        int width = display.getWidth() - 20;
        int rowWidth = 0;

        LinearLayout newLL = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        newLL.setLayoutParams(layoutParams);
        newLL.setGravity(Gravity.START);
        newLL.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < views.size(); i++) {
            LinearLayout LL = new LinearLayout(ctx);
            LL.setOrientation(LinearLayout.HORIZONTAL);
            LL.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LL.setLayoutParams(new AbsListView.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED for both sides, so the view reports its natural
            // size.
            views.get(i).measure(0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    views.get(i).getMeasuredWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each view gets a top margin and a right margin of viewMargin, and no left or bottom
            // margin.
            params.setMargins(0, viewMargin, viewMargin, 0);
            // A view still in its wrapper from an earlier call leaves it first.
            if (views.get(i).getParent() != null)
                ((ViewGroup) views.get(i).getParent()).removeView(views.get(i));
            LL.addView(views.get(i), params);
            LL.measure(0, 0);

            int widthIt = views.get(i).getMeasuredWidth();
            // The running width counts the view width, twice its left padding and one margin. For
            // example, with a width of 1060, views 300 wide, padding 10 and margin 8 each add 328.
            // The totals are 328, 656 and 984, and the fourth view reaches 1312 and opens a new
            // row.
            rowWidth += widthIt + views.get(i).getPaddingLeft() * 2 + viewMargin;
            // The full row is added before the overflowing view. That view then starts the next
            // row, which gets a top margin of viewMargin.
            if (rowWidth >= width) {
                ll.addView(newLL);
                newLL = new LinearLayout(ctx);
                LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsLL.setMargins(0, viewMargin, 0, 0);
                newLL.setLayoutParams(paramsLL);
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.START);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LL.getMeasuredWidth(),
                        LL.getMeasuredHeight());
                newLL.addView(LL, params2);
                // The new row's width restarts from the holder's measured width, which includes
                // the right margin but not the padding term. In the example above this is 308, not
                // 328.
                rowWidth = LL.getMeasuredWidth();
            } else {
                newLL.addView(LL);
            }
        }
        // The last row is always added, and it is an empty row when the list is empty.
        ll.addView(newLL);
    }
}
