/*
 * Checked exception thrown by the provider factory methods, with an optional message.
 */
package app.crypto;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }
}
