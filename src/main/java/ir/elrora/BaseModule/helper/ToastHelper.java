/*
 * Builds messages set in the BYekan.ttf font through CustomTypefaceSpan. Show displays such a
 * message as a long toast. CreateDialog returns it inside a ProgressDialog that is not yet shown.
 */
package ir.elrora.BaseModule.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.elrora.BaseModule.ui.CustomTypefaceSpan;

public class ToastHelper {
    public static void Show(String str, Context context) {
        try {
            SpannableStringBuilder text = new SpannableStringBuilder(str);
            // The span covers the whole text, and the inclusive flags extend it to text inserted
            // at either edge.
            text.setSpan(new CustomTypefaceSpan("", FontHelper.get(context, "BYekan.ttf")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

            // The inner catch means a missing view or message TextView only skips the restyling
            // and the toast is still shown.
            try {
                // Up to Android 10 the toast's default view is restyled with a grey background and
                // white message text; on newer versions it is left as is.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
                    View view = toast.getView();
                    view.setBackgroundColor(0xFF616161);
                    TextView textView = view.findViewById(android.R.id.message);
                    textView.setTextColor(Color.WHITE);
                }
            } catch (Exception ex) {
            }

            // Any failure before this point falls to the outer catch, and then no toast appears.
            toast.show();
        } catch (Exception ex) {
        }
    }

    /**
     * The caller must call show on the result; only taps outside are blocked here.
     */
    public static ProgressDialog CreateDialog(String message,Context context) {
        ProgressDialog pd =  new ProgressDialog(context);
        pd.setCanceledOnTouchOutside(false);

        SpannableStringBuilder text = new SpannableStringBuilder(message);
        text.setSpan(new CustomTypefaceSpan("", FontHelper.get(context,"BYekan.ttf")), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        pd.setMessage(text);
        return pd;
    }

}
