/*
 * The constructor builds the whole content view in code, so the dialog is ready to show as soon as
 * it exists. setView hands the finished row to AlertDialog, which shows it in place of a standard
 * message.
 */
package ir.elrora.BaseModule.ui.spotdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.elrora.BaseModule.R;
import ir.elrora.BaseModule.helper.FontHelper;

// A waiting dialog: a small spinner beside a message. The message is a TextView with id
// R.id.title, so callers can change it while the dialog is shown.
public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, String message) {
        super(context);
        // Only touches outside the dialog are blocked here. setCancelable is left alone, so the
        // back key can still cancel it.
        setCanceledOnTouchOutside(false);
        // Views use the dialog's themed context.
        Context ctx = getContext();

        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels and truncated by the cast. For example, density 1.5 gives 24
        // px and density 2 gives 32 px.
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        ProgressBar progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        layout.addView(progress, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView messageView = new TextView(ctx);
        messageView.setId(R.id.title);
        messageView.setText(message);
        messageView.setTypeface(FontHelper.get(ctx, "BYekan.ttf"));
        // The size is in sp, so it follows the user's font scale setting.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 gives the text all the width the spinner leaves, so long messages
        // wrap beside the spinner.
        layout.addView(messageView, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        setView(layout);
    }
}
