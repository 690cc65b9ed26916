package ir.elrora.BaseModule.helper;

import android.content.Intent;

public class ShareContentHelper {

    // A plain-text share intent; the caller wraps it in a chooser.
    public static Intent Share_Text(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain limits the receivers to apps that accept plain text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
