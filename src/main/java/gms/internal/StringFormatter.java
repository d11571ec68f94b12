/*
 * Builds messages by replacing each %s in a template with the next argument, without failing on
 * bad arguments. Each argument is first turned into text by lenientToString, which maps null to
 * "null" and replaces a toString that throws with a description while logging a warning. Arguments
 * left over when the placeholders run out are appended in square brackets, and placeholders left
 * over stay in the output as literal text.
 */
package gms.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

/**
 * Static {@link String} utility methods.
 */

public final class StringFormatter {
    public static String lenientFormat(
            @CheckForNull String template, @CheckForNull Object... args) {
        // The strings overwrite the entries of args, so the caller's array is changed; a null args
        // array throws NullPointerException here.
        int numArgs = args.length;
        for (int i = 0; i < args.length; i++) {
            args[i] = lenientToString(args[i]);
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + numArgs * 16);
        int templateStart = 0;
        int i = 0;
        while (i < numArgs) {
            // Only the two characters %s form a placeholder; any other % sequence is copied
            // unchanged.
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            // Moves past the two placeholder characters.
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < numArgs) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < numArgs) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    private static String lenientToString(@CheckForNull Object o) {
        if (o == null) {
            return "null";
        }
        try {
            // Only Exception is caught, so an Error thrown by toString still propagates; a caught
            // failure yields the class name, @, the identity hash in hex and the exception's class
            // name inside angle brackets.
            return o.toString();
        } catch (Exception e) {
            // Default toString() behavior - see Object.toString()
            String objectToString =
                    o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));

            // The warning is logged under the logger name com.google.common.base.Strings, not
            // under this class's name.
            Logger.getLogger("com.google.common.base.Strings")
                    .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for " + objectToString, e);
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }
}
