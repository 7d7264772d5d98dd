/*
 * Wraps the shown text in a sequence that keeps the source's length but answers '*' at every
 * index, so the field masks each character while the cursor and selection still line up with the
 * real text.
 */
package in.miberel.radagast.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Hides entered text as '*' characters instead of the platform's dots.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskCharSequence(source);
    }

    private static class AsteriskCharSequence implements CharSequence {
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Sliced from the source, so a slice keeps the right length and is still all
            // asterisks.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            // Same text as the characters shown
            StringBuilder asterisks = new StringBuilder();
            // Built through charAt, so source "abc" gives "***".
            for (int i = 0; i < length(); i++) {
                asterisks.append(charAt(i));
            }
            return asterisks.toString();
        }
    }
}
