/*
 * Unchecked argument exception whose message names the null parameter.
 */
package app.crypto;

public class NullParameterException extends IllegalArgumentException {
    public NullParameterException(String paramName) {
        super("Parameter " + paramName + " cannot be null.");
    }
}
