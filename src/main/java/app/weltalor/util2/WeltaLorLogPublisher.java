package app.weltalor.util2;

import java.util.logging.LogRecord;

public class WeltaLorLogPublisher extends org.fourthline.cling.android.FixedAndroidLogHandler {
    @Override
    public void publish(LogRecord record) {
        // Renames every record's logger to WeltaLor before handing it to the superclass.
        record.setLoggerName("WeltaLor");
        super.publish(record);
    }
}
