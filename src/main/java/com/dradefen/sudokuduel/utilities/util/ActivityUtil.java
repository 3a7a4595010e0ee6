/*
 * Static helpers that look up views by id on an Activity, View or Dialog and set or read their
 * text, images, checked state and keyboard, plus small utilities for version info, Handler
 * messages and sleeping. Every text-setting helper first applies the shared mCurrentTypeface, so
 * call setCurrentTypeface once before filling screens and later lookups all use it. Some helpers
 * skip a missing view silently while others dereference it directly and throw
 * NullPointerException, so the null-checked forms suit optional views. Parsing helpers turn
 * unparsable input into 0 instead of throwing.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

@TargetApi(3)
public class ActivityUtil {

    public static int mCurrentTextSize = 25;
    /**
     * Shared by all callers; null means views keep their own typeface.
     */
    public static Typeface mCurrentTypeface;

    private static void useCurrentTypeface(TextView textView) {
        // A null view or unset typeface is a no-op, which lets callers pass the result of
        // findViewById straight through.
        if (mCurrentTypeface == null || textView == null)
            return;

        textView.setTypeface(mCurrentTypeface);
    }

    public static void setCurrentTypeface(Typeface typeface) {
        mCurrentTypeface = typeface;
    }

    public static void useTypeface(Activity activity, int objIdTextView) {
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
    }

    public static void setTextId(Activity activity, int objIdTextView, int objIdText) {
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        // Text comes from a string resource id, so the view shows that string in the current
        // locale.
        if (textView != null)
            textView.setText(objIdText);
    }

    public static void setText(View root, int objIdTextView, String text) {
        TextView textView = (TextView) root.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        if (textView != null)
            textView.setText(text);
    }

    public static void setText(View root, int objIdTextView, int objIdText) {
        TextView textView = (TextView) root.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        if (textView != null)
            textView.setText(objIdText);
    }

    public static void setText(Dialog dialog, int objIdTextView, String text) {
        TextView textView = (TextView) dialog.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        // The view must exist in the dialog; unlike the View overloads there is no null check
        // here, so a wrong id throws NullPointerException.
        textView.setText(text);
    }

    public static void setText(Activity activity, int objIdTextView, String text) {
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        textView.setText(text);
    }

    public static void setText(Activity activity, int objIdTextView, String text, int fontColor) {
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        // Colors are packed ARGB ints as TextView expects, so 0xFFFF0000 is opaque red.
        textView.setTextColor(fontColor);
        textView.setText(text);
    }

    public static void setText(Activity activity, int objIdTextView, String text, int fontColor,int backgroundColor) {
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        textView.setTextColor(fontColor);
        textView.setBackgroundColor(backgroundColor);
        textView.setText(text);
    }

    public static void setText(Activity activity, int objIdTextView, double value, int place) {
        String text = StringUtil.format(value, place, -1.0);
        TextView textView = (TextView) activity.findViewById(objIdTextView);
        useCurrentTypeface(textView);
        textView.setText(text);
    }

    public static void setImeOptions(Activity activity, int objIdTextView, int imeOptions) {
        TextView text = (TextView) activity.findViewById(objIdTextView);
        // No null check, so the id must resolve to a view in this activity.
        text.setImeOptions(imeOptions);
    }

    public static void showKeyboard(Activity activity, int objIdTextView) {
        TextView textedit = (TextView) activity.findViewById(objIdTextView);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textedit, 0);
    }

    public static void hideKeyboard(Activity activity, int objIdTextView) {
        TextView textedit = (TextView) activity.findViewById(objIdTextView);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textedit.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Sets the window's soft-input mode to always hidden, a lasting window setting applied
        // when the window gains focus rather than a one-off hide through the input manager.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void clearImageView(View root,int objIdImageView) {
        ImageView imageView = (ImageView) root.findViewById(objIdImageView);
        // Clearing the drawable leaves the view blank; a missing view is ignored.
        if (imageView != null)
            imageView.setImageDrawable(null);
    }

    public static void setImageView(Activity activity, int objIdImageView, Drawable drawable) {
        ImageView imageView = (ImageView) activity.findViewById(objIdImageView);
        if (imageView != null)
            imageView.setImageDrawable(drawable);
    }

    public static void setImageView(View root, int objIdImageView, Drawable drawable) {
        ImageView imageView = (ImageView) root.findViewById(objIdImageView);
        if (imageView != null)
            imageView.setImageDrawable(drawable);
    }

    public static void setImageView(View root, int objIdImageView, Bitmap bitmap) {
        ImageView imageView = (ImageView) root.findViewById(objIdImageView);
        if (imageView != null) {
            // A null bitmap leaves the current image in place instead of clearing it; use
            // clearImageView to blank the view.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    public static void setImageView(Activity activity, int objIdImageView, Bitmap bitmap) {
        ImageView imageView = (ImageView) activity.findViewById(objIdImageView);
        if (imageView != null) {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    public static void setImageView(Activity activity, int objIdImageView, int objIdImage) {
        ImageView imageView = (ImageView) activity.findViewById(objIdImageView);
        if (imageView != null)
            imageView.setImageResource(objIdImage);
    }

    public static void setImageView(View root, int objIdImageView, int objIdImage) {
        ImageView imageView = (ImageView) root.findViewById(objIdImageView);
        if (imageView != null)
            imageView.setImageResource(objIdImage);
    }

    /**
     * Sets the background of any view, not only an ImageView, so the lookup result is not cast.
     */
    public static void setBacgroundImage(View root, int objIdImageView, int objIdImage) {
        View view = root.findViewById(objIdImageView);
        if (view != null)
            view.setBackgroundResource(objIdImage);
    }

    public static String getValueAsText(Activity activity, int objIdTextView) {
        TextView value = (TextView) activity.findViewById(objIdTextView);
        // Returns the displayed text as a plain String, dropping any styling spans.
        return value.getText().toString();
    }

    public static void setCheckbox(Activity activity, int objIdTextView, boolean value) {
        CheckBox checkBox = (CheckBox) activity.findViewById(objIdTextView);
        checkBox.setChecked(value);
    }

    public static boolean getValueAsBoolean(Activity activity, int objIdTextView) {
        CheckBox value = (CheckBox) activity.findViewById(objIdTextView);
        // The id must point to a CheckBox; another view type throws ClassCastException.
        return value.isChecked();
    }

    public static double getValueAsDouble(TextView value, int objIdValue) {
        // Returns 0 when the text is not a valid number, so empty text, "abc" or the comma form
        // "3,5" all yield 0.0, which looks the same as a real 0.
        Double val = 0D;
        try {
            val = Double.parseDouble(value.getText().toString());
        } catch (NumberFormatException ex) {

        }
        return val;
    }

    public static double getValueAsDouble(Dialog dialog, int objIdTextView) {
        TextView value = (TextView) dialog.findViewById(objIdTextView);
        Double val = 0D;
        try {
            val = Double.parseDouble(value.getText().toString());
        } catch (NumberFormatException ex) {

        }
        return val;
    }

    public static int getRadioSelectionAsInteger(Activity activity, int objIdRadiogroup) {

        RadioGroup rb = (RadioGroup) activity.findViewById(objIdRadiogroup);
        // Returns the index of the first checked child counting from 0, or -1 if none is checked;
        // every child must be a RadioButton or the cast throws ClassCastException.
        for (int i=0;i<rb.getChildCount();i++) {
            RadioButton button = (RadioButton) rb.getChildAt(i);
            if (button.isChecked())
                return i;
        }

        return -1;
    }

    public static double getValueAsDouble(Activity activity, int objIdTextView) {
        TextView value = (TextView) activity.findViewById(objIdTextView);
        Double val = 0D;
        try {
            val = Double.parseDouble(value.getText().toString());
        } catch (NumberFormatException ex) {

        }
        return val;
    }

    public static int getValueAsInteger(Dialog dialog, int objIdTextView) {
        TextView value = (TextView) dialog.findViewById(objIdTextView);
        int val = 0;
        try {
            // Integer.parseInt rejects decimals and blanks, so "12.0" or "" yield 0, as does a
            // value beyond int range such as "3000000000".
            val = Integer.parseInt(value.getText().toString());
        } catch (NumberFormatException ex) {

        }
        return val;
    }

    public static int getValueAsInteger(Activity activity, int objIdTextView) {
        TextView value = (TextView) activity.findViewById(objIdTextView);
        int val = 0;
        try {
            val = Integer.parseInt(value.getText().toString());
        } catch (NumberFormatException ex) {

        }
        return val;
    }

    public static int getVersionCode(Context context) {
        // -1 is returned when the package manager cannot find this app's own package.
        int version = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    public static String getVersionName(Context context) {
        // Falls back to an empty string when the package is not found.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    public static void sendMessage(Handler handler, int what, String item) {
        // The code goes in arg1, not in Message.what, so receiving handlers must switch on
        // msg.arg1; item travels in obj.
        Message msg = new Message();
        msg.arg1 = what;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    public static void sendMessage(Handler handler,String item) {
        sendMessage(handler,0,item);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch(InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers further up can
            // still see the interruption; the sleep itself ends early.
            Thread.currentThread().interrupt();
        }
    }
}
