/*
 * Collects and parses logcat output for one uid. buildLogcatCommand builds a one-shot dump of
 * recent lines, filtered by uid. readLogcat runs that command and gives the process exit and the
 * List result of a ClosingTask 1500 ms in total; the process and the executor are torn down on
 * every exit. parseLogLines turns the lines into LogEntry objects: it folds continuation lines
 * into the message of the entry before them and takes the missing year from a reference time.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LogcatParser {

    /**
     * Matches one threadtime header. Groups 1-6 are month, day, hour, minute, second and millis;
     * 7-8 are pid and tid; 9 is the level letter; 10 is the tag up to the first colon; 11 is the
     * rest of the line.
     */
    public static final Pattern LOG_LINE_PATTERN = Pattern.compile(

            "^(\\d{2})-(\\d{2})\\s+" // month-day

            + "(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3})\\s+" // time

            + "(\\d+)\\s+(\\d+)\\s+" // pid and tid

            + "([VDIWEFAS])\\s+" // level

            + "([^:]+):\\s?(.*)$" // tag and message

    );

    public final int uid;
    public LogcatParser(int uid) {
        this.uid = uid;
    }

    /**
     * Argument list for ProcessBuilder: -d dumps and exits, -t 2000 keeps the last 2000 lines, and
     * the last argument comes from BroadcastHelper.buildMessage with "--uid=" and the uid.
     */
    public static List buildLogcatCommand(int uid) {
        return Arrays.asList(
                "logcat", "-d", "-t", String.valueOf(2000), "-v", "threadtime",
                BroadcastHelper.buildMessage("--uid=", uid).toString()
        );
    }

    /**
     * Throws TimeoutException if logcat is still running after 1500 ms or its output isn't ready
     * by that same deadline. Throws IOException on a non-zero exit code or when reading fails.
     */
    public static List readLogcat(List args) throws IOException, InterruptedException, TimeoutException {
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        // Output is read on another thread while this one waits for exit, so a full pipe cannot
        // keep the process from finishing.
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
        Future future = executor.submit(new ClosingTask(process));
        // One deadline covers both the exit and the read. For example, if logcat exits after 1200
        // ms, the read gets the remaining 300 ms.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1500);
        try {
            if (!process.waitFor(1500, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("logcat did not finish in time");
            } else if (process.exitValue() != 0) {
                Locale locale = Locale.US;
                String format = "logcat exited with code " + process.exitValue();
                throw new IOException(format);
            } else {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    throw new TimeoutException("logcat output was not read in time");
                } else {
                    return (List) future.get(remaining, TimeUnit.NANOSECONDS);
                }
            }
        } catch (ExecutionException e) {
            // The reading task's own IOException is rethrown unchanged; any other failure is
            // wrapped in one.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else {
                throw new IOException("Could not read logcat output", cause);
            }
        } finally {
            // Runs on every exit path. cancel and shutdownNow interrupt a reader still blocked
            // after a timeout, and destroyForcibly kills a logcat that is still alive.
            future.cancel(true);
            executor.shutdownNow();
            if (process.isAlive()) {
                process.destroyForcibly();
            }

        }
    }

    /**
     * linesLength serves as the reference time in epoch milliseconds and supplies each entry's
     * year. Null or empty input gives an empty list.
     */
    public static List parseLogLines(List lines, long linesLength) {
        if (lines == null || lines.isEmpty()) {
            return Collections.emptyList();
        }

        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        // The entry being built is added only when the next header arrives or the input ends, so
        // trailing continuation lines stay with it.
        LogEntryBuilder current = null;
        Calendar calendar = Calendar.getInstance();
        Calendar date = Calendar.getInstance();

        for (String line : (List<String>) lines) {
            // Buffer separator lines are skipped without closing the current entry.
            if (line != null && line.startsWith("--------- beginning of ")) {
                continue;
            }
            // A null line becomes the empty string, which never matches; the null check further
            // down keeps it out of the message too.
            String safeLine = line != null ? line : "";

            Matcher matcher = LOG_LINE_PATTERN.matcher(safeLine);
            if (matcher.matches()) {
                if (current != null) {
                    logEntries.add(new LogEntry(current.timestamp, current.pid, current.tid, current.level,
                            current.tag, current.message.toString()));
                }

                // The reference year is taken again for each header, and clear() resets every
                // field so nothing carries over from the previous line.
                calendar.setTimeInMillis(linesLength);
                date.clear();

                int year = calendar.get(Calendar.YEAR);

                // Calendar months start at zero, so "03" becomes 2.
                int month = parseInt(matcher, 1) - 1;
                int day = parseInt(matcher, 2);
                int hour = parseInt(matcher, 3);
                int minute = parseInt(matcher, 4);
                int second = parseInt(matcher, 5);

                date.set(year, month, day, hour, minute, second);
                int millis = parseInt(matcher, 6);
                date.set(Calendar.MILLISECOND, millis);

                // logcat omits the year; a date more than a day ahead belongs to the previous year
                if (date.getTimeInMillis() > linesLength + 24 * 60 * 60 * 1000L) {
                    // A line from late in the previous year, read against a reference time early
                    // in the new year, lands almost a year ahead, past the one-day margin, and so
                    // moves back one year.
                    date.add(Calendar.YEAR, -1);
                }

                long timestamp = date.getTimeInMillis();
                int pid = parseInt(matcher, 7);
                int tid = parseInt(matcher, 8);
                // The pattern allows exactly one level letter, so charAt(0) cannot fail.
                char level = matcher.group(9).charAt(0);

                // trim removes the padding that threadtime puts before the colon.
                String tag = matcher.group(10).trim();

                String message = matcher.group(11);

                current = new LogEntryBuilder(timestamp, pid, tid, level, tag, message);
            } else if (current != null && line != null) {
                // A non-header line before any header is dropped; after a header it joins the
                // message after a newline.
                current.message.append('\n').append(line);
            }
        }

        if (current != null) {
            logEntries.add(new LogEntry(current.timestamp, current.pid, current.tid, current.level,
                    current.tag, current.message.toString()));
        }

        return logEntries;
    }

    /**
     * Falls back to 0 when a digit group doesn't fit in an int, for example a ten-digit pid above
     * Integer.MAX_VALUE.
     */
    private static int parseInt(Matcher matcher, int group) {
        try {
            return Integer.parseInt(matcher.group(group));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
