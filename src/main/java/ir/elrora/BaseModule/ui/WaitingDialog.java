/*
 * Holds at most one spinner ProgressDialog at a time in a static field.
 */
package ir.elrora.BaseModule.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitingDialog {

  private static ProgressDialog pDialog = null;

  public static void show_preloading_Dialog(Context context, String message) {
    // Dismisses any dialog already shown before creating the new one.
    hide_Dialog();

    pDialog = new ProgressDialog(context);
    pDialog.setMessage(message);

    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pDialog.setIndeterminate(false);
    // Back and outside taps cannot close it, so hide_Dialog must be called.
    pDialog.setCancelable(false);
    pDialog.setCanceledOnTouchOutside(false);
    pDialog.show();
  }

  public static void hide_Dialog() {
      // When no dialog is held, this only leaves the field null.
      if (pDialog != null)   pDialog.dismiss();
      pDialog = null;
  }
}
