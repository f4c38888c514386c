package unnamed;

import java.io.IOException;

/**
 * Makes a delegate {@link Appendable} indent aware.
 * This does not use a writer internally, so you still have to flush/close the delegate yourself if you need to.
 */
public final class IndentingAppendable implements Appendable {
    public final Appendable delegate;

    public boolean atLineStart = true;

    public IndentingAppendable(Appendable appendable) {
        this.delegate = appendable;
    }

    @Override
    public final Appendable append(CharSequence charSequence, int start, int end) throws IOException {
        if (charSequence == null) {
            charSequence = "";
        }

        // The two-space indent is written only when the next character arrives, so a trailing
        // newline leaves no dangling indent.
        if (this.atLineStart) {
            this.atLineStart = false;
            this.delegate.append("  ");
        }

        // Only the last character of the range sets line-start. A newline inside the range is not
        // indented, so "a\nb" in one call indents only "a".
        this.atLineStart = charSequence.length() > 0 && charSequence.charAt(end - 1) == '\n';
        this.delegate.append(charSequence, start, end);
        return this;
    }

    @Override
    public final Appendable append(CharSequence charSequence) throws IOException {
        if (charSequence == null) {
            charSequence = "";
        }

        append(charSequence, 0, charSequence.length());
        return this;
    }

    @Override
    public final Appendable append(char c) throws IOException {
        if (this.atLineStart) {
            this.atLineStart = false;
            this.delegate.append("  ");
        }

        // A single '\n' makes the next append start with the indent.
        this.atLineStart = c == '\n';
        this.delegate.append(c);
        return this;
    }
}
