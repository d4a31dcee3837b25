/*
 * Turns mission entries into MissionRow objects for the base missions fragment, converting their
 * "yyyy-MM-dd" start and end dates to epoch milliseconds. Only MissionViewState entries carry a
 * site title, and an entry counts as coming soon when its start lies after the moment the
 * conversion began.
 */
package dk.torvador.app.ui.mission;

import android.util.Log;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.EventViewState;
import unnamed.MissionRow;
import unnamed.MissionViewState;

/**
 * The missions of one status as rows that end on the mission's last day.
 */
public class MissionsFragmentImpl extends AbstractMissionsFragment {

    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    @NonNull
    @Override
    protected List<MissionRow> toMissionItems(@NonNull List<EventViewState> entries) {
        // Read once, so every row of one call is compared against the same instant.
        long now = System.currentTimeMillis();
        List<MissionRow> rows = new ArrayList<>();
        for (EventViewState entry : entries) {
            String site = entry instanceof MissionViewState ? ((MissionViewState) entry).title : null;
            // The end date goes in as milliseconds, to be shown with displayDateFormat. A missing
            // or unparsable start becomes 0, which is never after now, so such an entry is never
            // marked coming soon.
            rows.add(new MissionRow(entry.getMission(), entry.getName(), displayDateFormat, parse(entry.getEndDate()),
                    entry.getImageUrl(), site, parse(entry.getStartDate()) > now));
        }
        return rows;
    }

    /**
     * 0 when the date is missing or not "yyyy-MM-dd".
     */
    private long parse(String date) {
        if (date == null) return 0L;
        try {
            // No time zone is set on the format, so the result is midnight of that day in the
            // device's default zone. Parsing starts at the first character, and any text after a
            // valid date is ignored.
            return isoDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            Log.getStackTraceString(e);
            return 0L;
        }
    }
}
