package app.crypto;

import java.security.SecureRandom;

/**
 * Implements a random generator based on SecureRandom.
 */
public class SecureRandomSource
	extends RandomGenerator
{
// -- Instance data --

	// The SecureRandom instance that does all the work.
	private SecureRandom random = null;


// -- Public methods --

	/**
	 * Creates an instance of this SecureRandom-based random source.
	 */
	public SecureRandomSource ()
	{
		random = new SecureRandom ();
	}


	/**
	 * Fills the given buffer with random bytes.
	 */
	public void fillRandom (byte[] buffer)
	{
		random.nextBytes (buffer);
	}


}
