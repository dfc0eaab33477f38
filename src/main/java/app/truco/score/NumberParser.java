/*
 * Turns typed amounts into floats, mapping blank or bad input to 0.
 */
package app.truco.score;

// Lee los numeros que escribe el usuario o que muestra Float.toString.
public final class NumberParser {

    /**
     * Accepts a dot or a comma as the decimal separator, so "1.5" and "1,5" both give 1.5. Empty or
     * unreadable text gives 0, the value an empty field stands for.
     */
    public static float toFloat(CharSequence text) {
        try {
            // Every comma becomes a dot, so "1,000.5" turns into "1.000.5", fails to parse and
            // gives 0.
            return Float.parseFloat(text.toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
