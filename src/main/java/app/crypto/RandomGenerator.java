/*
 * Abstract base with one method that implementations use to fill a caller's byte array.
 */
package app.crypto;

public abstract class RandomGenerator {
    public abstract void fillRandom(byte[] pbRandom);
}
