/*
 * Captures the text that printStackTrace writes, causes included, as a string by printing through
 * a PrintWriter into a StringWriter.
 */
package hu.obritor.teralite.format;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceFormatter {
    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
