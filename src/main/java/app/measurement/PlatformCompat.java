/*
 * Wraps four platform calls in static methods that pass their arguments straight through: a
 * pending-job lookup by id, ICU date formatting, a nullable Optional and a char stream.
 */
package app.measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.icu.text.DateFormat;

import java.util.Date;
import java.util.Optional;
import java.util.stream.IntStream;

public final class PlatformCompat {
    public static JobInfo getPendingJob(JobScheduler scheduler, int jobId) {
        return scheduler.getPendingJob(jobId);
    }

    public static String formatDate(DateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }

    public static Optional optionalOf(Object value) {
        // A null value gives an empty Optional rather than throwing.
        return Optional.ofNullable(value);
    }

    public static IntStream charsOf(CharSequence charSequence) {
        return charSequence.chars();
    }
}
