/*
 * Empty abstract base that declares Spannable for its subclasses.
 */
package unnamed;

import android.text.Spannable;

public abstract class SpannableBase implements Spannable {}
