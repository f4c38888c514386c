package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.tormeno.IAMRSCService;
import app.weltalor.WeltaLorApplication;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.util.CommonUtils;

/**
 * System mode (recording source 2): the companion app app.weltalor.tormeno records the device's
 * audio output (remote submix) and writes it, 16-bit stereo PCM at 44.1 kHz, into a pipe that this
 * side reads and hands to AudioProxy.
 */
public final class WeltaLorHelper {
    /**
     * The companion's recorder service while bound and initiated (ServiceConnectionHandler sets
     * it), else null.
     */
    public static volatile IAMRSCService service;
    /**
     * The read side of the capture pipe while a capture runs.
     */
    public static volatile ParcelFileDescriptor captureInput;
    private static ServiceConnectionHandler connection;

    public static IAMRSCService getService() {
        return service;
    }

    /**
     * A content Uri the companion may read the file through.
     */
    public static Uri getUriForFile(File file) {
        Context context = WeltaLorApplication.getAppContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Binds the companion's recorder service if that is not yet done and waits up to 5 s for it.
     * Must not run on the main thread.
     */
    public static boolean isServiceAvailable() {
        synchronized (WeltaLorHelper.class) {
            if (connection == null) {
                Intent intent = new Intent("app.weltalor.tormeno.IAMRSCService").setPackage("app.weltalor.tormeno");
                ServiceConnectionHandler handler = new ServiceConnectionHandler(2);
                try {
                    if (!WeltaLorApplication.getAppContext().bindService(intent, handler, Context.BIND_AUTO_CREATE)) {
                        WeltaLorApplication.getAppContext().unbindService(handler);
                        return false;
                    }
                } catch (SecurityException e) {
                    CommonUtils.log(Log.ERROR, "Cannot bind system-mode service!", e);
                    return false;
                }
                connection = handler;
            }
        }
        try {
            for (int i = 0; i < 50 && service == null; i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return service != null;
    }

    /**
     * Whether the companion holds the permissions it needs to record, i.e. reports itself ready.
     */
    public static boolean checkServicePermissions() {
        IAMRSCService current = service;
        try {
            return current != null && current.isReady();
        } catch (RemoteException e) {
            CommonUtils.log(Log.ERROR, "Failed to communicate with service due to exception!", e);
            return false;
        }
    }

    /**
     * Runs on the sender thread until it is interrupted, stopCapture is called or the companion
     * closes the pipe: hands the companion the write side of a pipe, starts it, and passes every
     * block read to AudioProxy.
     */
    public static void startCapture() throws IOException, RemoteException {
        IAMRSCService current = service;
        if (current == null) {
            throw new IOException("System-mode service not connected!");
        }
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        captureInput = pipe[0];
        try {
            boolean accepted = current.setFileDescriptor(pipe[1]);
            pipe[1].close();
            if (!accepted) {
                throw new IOException("System-mode service refused the pipe!");
            }
            current.start();
            byte[] buffer = new byte[4096];
            try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0])) {
                int read;
                while (!Thread.currentThread().isInterrupted() && (read = input.read(buffer)) > 0) {
                    AudioProxy.transfer(buffer, read, 44100);
                }
            }
        } finally {
            captureInput = null;
        }
    }

    /**
     * Closes the capture pipe, which ends startCapture's loop and the companion's writing.
     */
    public static void stopCapture() {
        ParcelFileDescriptor input = captureInput;
        captureInput = null;
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                CommonUtils.log(Log.WARN, "Failed to close capture pipe", e);
            }
        }
    }
}
