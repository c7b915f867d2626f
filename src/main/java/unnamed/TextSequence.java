/*
 * A CharSequence and Comparable whose every operation delegates to the String from getText().
 * Equality and hashing use only that text.
 */
package unnamed;

public abstract class TextSequence extends TextBase implements CharSequence, Comparable {
    public abstract String getText();

    @Override // java.lang.CharSequence
    public final char charAt(int i) {
        return getText().charAt(i);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // The argument must be a CharSequence or a ClassCastException is thrown. Ordering compares
        // its toString() lexicographically with the text.
        CharSequence charSequence = (CharSequence) obj;
        return getText().compareTo(charSequence.toString());
    }

    @Override // java.lang.CharSequence
    public final int length() {
        return getText().length();
    }

    @Override // java.lang.CharSequence
    public final CharSequence subSequence(int i, int i2) {
        return getText().subSequence(i, i2);
    }

    public final boolean equals(Object obj) {
        // A non-TextSequence CharSequence with the same text is not equal, even though compareTo
        // would return 0 for it.
        return obj != null && (obj instanceof TextSequence) && getText().equals(((TextSequence) obj).getText());
    }

    public final int hashCode() {
        return getText().hashCode();
    }

    public final String toString() {
        return getText();
    }
}
