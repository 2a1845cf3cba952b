/*
 * Appends the exception's string form to the message; a null exception gives "null".
 */
package text;

public final class Strings {
    public static String withError(String message ,Exception e){

                return message + e;

    }
}
