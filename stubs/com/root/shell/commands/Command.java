// A small stand-in for a root-shell library (com.root.shell), written for this project. Commands
// run for real through /bin/sh with java.lang.ProcessBuilder; there is no su and no root.
package com.root.shell.commands;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Command lines that run together in one shell, one line each.
 */
public abstract class Command {

    private final int id;
    private final String[] lines;
    private final CountDownLatch done = new CountDownLatch(1);
    private int exitCode = -1;
    private String output = "";
    private IOException failure;

    protected Command(int id, String... lines) {
        this.id = id;
        this.lines = lines.clone();
    }

    /**
     * Waits until the command has run; throws when it could not start or exited with non-zero
     * status.
     */
    public final void finish() throws IOException, InterruptedException {
        done.await();
        if (failure != null) {
            throw failure;
        }
        if (exitCode != 0) {
            throw new IOException("command " + id + " exited with " + exitCode + ": " + output.trim());
        }
    }

    /**
     * Runs the lines with sh (Android keeps it at /system/bin/sh), output and errors together.
     */
    final void run() {
        try {
            String sh = new File("/bin/sh").exists() ? "/bin/sh" : "/system/bin/sh";
            Process process = new ProcessBuilder(sh, "-c", String.join("\n", lines)).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            output = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            exitCode = process.waitFor();
        } catch (IOException e) {
            failure = e;
        } catch (InterruptedException e) {
            failure = new IOException("interrupted", e);
            Thread.currentThread().interrupt();
        } finally {
            done.countDown();
        }
    }
}
