package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LogcatParser {

    /**
     * Matches the logcat threadtime format. The tag stops at the first colon, so a colon cannot
     * appear inside a tag.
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
     * -d dumps and exits, -t keeps the last 2000 lines, and -v threadtime gives the format
     * LOG_LINE_PATTERN expects.
     */
    public static List buildLogcatCommand(int uid) {
        return Arrays.asList(
                "logcat", "-d", "-t", String.valueOf(2000), "-v", "threadtime",
                BroadcastHelper.buildMessage("--uid=", uid).toString()
        );
    }

    /**
     * linesLength is a reference time in epoch milliseconds, used for the year logcat omits. Lines
     * that are not headers are appended to the previous entry; any before the first header are
     * dropped.
     */
    public static List parseLogLines(List lines, long linesLength) {
        if (lines == null || lines.isEmpty()) {
            return Collections.emptyList();
        }

        List<LogEntry> logEntries = new ArrayList<LogEntry>();
        LogEntryBuilder current = null;
        Calendar calendar = Calendar.getInstance();
        Calendar date = Calendar.getInstance();

        for (String line : (List<String>) lines) {
            if (line != null && line.startsWith("--------- beginning of ")) {
                continue;
            }
            // A null line matches no header and is not appended.
            String safeLine = line != null ? line : "";

            Matcher matcher = LOG_LINE_PATTERN.matcher(safeLine);
            if (matcher.matches()) {
                // The previous entry is complete only once the next header arrives. The last one
                // is flushed after the loop.
                if (current != null) {
                    logEntries.add(new LogEntry(current.timestamp, current.pid, current.tid, current.level,
                            current.tag, current.message.toString()));
                }

                calendar.setTimeInMillis(linesLength);
                // Clears fields left over from the previous line before setting new ones.
                date.clear();

                int year = calendar.get(Calendar.YEAR);

                // Logcat months start at 1 and Calendar months at 0, so 03 becomes 2.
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
                    date.add(Calendar.YEAR, -1);
                }

                long timestamp = date.getTimeInMillis();
                int pid = parseInt(matcher, 7);
                int tid = parseInt(matcher, 8);
                char level = matcher.group(9).charAt(0);

                // Trimmed because threadtime pads tags with spaces before the colon.
                String tag = matcher.group(10).trim();

                String message = matcher.group(11);

                current = new LogEntryBuilder(timestamp, pid, tid, level, tag, message);
            } else if (current != null && line != null) {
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
     * The pattern guarantees digits, so only a pid or tid too long for int falls back to 0.
     */
    private static int parseInt(Matcher matcher, int group) {
        try {
            return Integer.parseInt(matcher.group(group));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
