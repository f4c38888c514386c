/*
 * Stand-in for Cling's Android log handler (the android module of Cling, which jUPnP does not carry),
 * written for this project: it hands java.util.logging records on to android.util.Log under the
 * record's logger name.
 */
package org.fourthline.cling.android;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class FixedAndroidLogHandler extends Handler {

    private final Formatter formatter = new SimpleFormatter();

    @Override
    public void publish(LogRecord record) {
        int level = record.getLevel().intValue();
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        String message = formatter.formatMessage(record);
        if (record.getThrown() != null) {
            message += '\n' + Log.getStackTraceString(record.getThrown());
        }
        Log.println(priority, record.getLoggerName(), message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
