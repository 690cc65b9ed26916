package ir.elrora.BaseModule.helper;

import android.content.Intent;
import android.provider.CalendarContract;

public class ReminderHelper {

    // Opens the calendar's new-event screen with the given title.
    public static Intent ReminderTA(String title) {
        // The caller starts the intent; with no app to handle ACTION_INSERT, starting it throws.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        return intent;
    }
}
