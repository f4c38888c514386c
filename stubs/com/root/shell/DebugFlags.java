// A small stand-in for a root-shell library (com.root.shell), written for this project. Commands
// run for real through /bin/sh with java.lang.ProcessBuilder; there is no su and no root.
package com.root.shell;

import com.root.shell.commands.Shell;

import java.io.File;

public final class DebugFlags {

    private static Shell shell;

    private DebugFlags() {
    }

    /**
     * The shared shell. A root shell is asked for with true, but this stand-in never runs su, so
     * both answers are the same plain shell.
     */
    public static synchronized Shell getShell(boolean root) {
        if (shell == null) {
            shell = new Shell();
        }
        return shell;
    }

    /**
     * Whether an executable su is on the PATH.
     */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }
}
