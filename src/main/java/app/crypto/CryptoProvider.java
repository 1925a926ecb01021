/*
 * Keeps one process-wide crypto provider in a static field, starting with the default provider. It
 * also declares the hash, random and symmetric factory methods that every provider implements.
 * setProvider replaces the provider with either an object or one chosen by name, and getProvider
 * returns whichever was set last.
 */
package app.crypto;

abstract class CryptoProvider {
    private static CryptoProvider provider = new DefaultCryptoProvider();

    public static Object instantiate(Class uclsType) throws Exception {
        // Needs a public no-argument constructor; Class.newInstance passes on any exception that
        // constructor throws.
        return uclsType.newInstance();
    }

    public static CryptoProvider createDefaultProvider(boolean standard) {
            return new DefaultCryptoProvider();
    }

    public abstract String getName();

    public static void resetProvider(boolean standard) {
        CryptoProvider.setProvider(CryptoProvider.createDefaultProvider(standard));
    }

    public abstract HashAlgorithm createHashAlgorithm(String algorithm) throws CryptoException;

    public abstract RandomGenerator createRandomGenerator(String algorithm) throws CryptoException;

    public abstract SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws CryptoException;

    /**
     * A value that is neither a provider nor a String leaves the current provider unchanged. Other
     * names are loaded as class names, and a load failure is rethrown as error 202.
     */
    public static void setProvider(Object value) {
        if (value instanceof CryptoProvider) {
            provider = (CryptoProvider)value;
        } else if (value instanceof String) {
            String name = (String)value;

            if (
                (name == null) ||
                (name.length() == 0) ||
                (CodecUtils.equalsNoCase(name, "Example Corp Default Crypto Provider"))) {
                CryptoProvider.provider = new DefaultCryptoProvider();
            } else {
                try {
                    CryptoProvider.provider = new ReflectiveCryptoProvider(name);
                } catch (Exception ex) {
                    throw new ProcessingException(ex, 202, "Could not set default crypto provider: " + ProcessingException.messageOf(ex));
                }
            }
        }
    }

    public static CryptoProvider getProvider() {
        return provider;
    }
}
