// A small stand-in for a root-shell library (com.root.shell), written for this project. Commands
// run for real through /bin/sh with java.lang.ProcessBuilder; there is no su and no root.
package com.root.shell.commands;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the commands added to it one after another, each in its own sh process.
 */
public final class Shell {

    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "shell");
        t.setDaemon(true);
        return t;
    });

    public Shell() {
    }

    /**
     * Queues the command; Command.finish() waits for it.
     */
    public Command add(Command command) {
        queue.execute(command::run);
        return command;
    }
}
