// A small stand-in for a root-shell library (com.root.shell), written for this project. Commands
// run for real through /bin/sh with java.lang.ProcessBuilder; there is no su and no root.
package com.root.shell.commands;

/**
 * A plain command: its lines go to the shell as they are.
 */
public class ShellCommand extends Command {

    public ShellCommand(int id, String[] lines) {
        super(id, lines);
    }
}
