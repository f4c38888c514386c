// A small stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), written for this
// project: the library is served only for the old support library, so only what the program uses
// is here.
package com.afollestad.materialdialogs;

/**
 * The action buttons of a MaterialDialog.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
