/*
 * Adapts an object loaded by class name into a crypto provider. Each factory call is forwarded by
 * reflection to a public method of that object that takes the algorithm name as its one String
 * argument. The result is cast to the expected type, so a method returning another type fails with
 * ClassCastException.
 */
package app.crypto;

class ReflectiveCryptoProvider extends CryptoProvider {
    private String providerName = "";
    private Object providerInstance = null;

    private static Object invokeMethod(Object obj, String name, Object[] parameters) throws CryptoException {
        try {
            // Parameter types come from each argument's runtime class, so only a method declared
            // with exactly those types is found. Any failure, including one thrown by the called
            // method itself, is reported as a missing method.
            Class[] types = new Class[0];

            if (parameters != null) {
                types = new Class[parameters.length];

                for (int i = 0; i < parameters.length; ++i) {
                    types[i] = parameters[i].getClass();
                }
            }

            return obj.getClass().getMethod(name, types).invoke(obj, parameters);
        } catch (Exception ex) {
            throw new CryptoException("Could not call method \"" + name + "\": method does not exist.");
        }
    }

    private static Object invokeFactoryMethod(Object obj, String name, String param, String objDesc) throws CryptoException {
        try {
            Object[] parameters = new Object[] {param};

            return ReflectiveCryptoProvider.invokeMethod(obj, name, parameters);
        } catch (Exception ex) {
            throw new CryptoException("Could not create instance of " + objDesc + " \"" + param + "\": " + ProcessingException.messageOf(ex));
        }
    }

    public ReflectiveCryptoProvider(String providerName) throws Exception {
        // Class loading and construction errors pass to the caller, and setProvider wraps them as
        // error 202.
        providerInstance = CryptoProvider.instantiate(Class.forName(providerName));
        this.providerName = providerName;
    }

    public String getName() {
        return this.providerName;
    }

    public HashAlgorithm createHashAlgorithm(String algorithm) throws CryptoException {
        return (HashAlgorithm)(ReflectiveCryptoProvider.invokeFactoryMethod(providerInstance,
            "getHashAlgorithm", algorithm, "hash algorithm"));
    }

    public RandomGenerator createRandomGenerator(String algorithm) throws CryptoException {
        return (RandomGenerator)(ReflectiveCryptoProvider.invokeFactoryMethod(providerInstance,
            "getRandomNumberGenerator", algorithm, "random number generator"));
    }

    public SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws CryptoException {
        return (SymmetricAlgorithm)(ReflectiveCryptoProvider.invokeFactoryMethod(providerInstance,
            "getSymmetricAlgorithm", algorithm, "symmetric algorithm"));
    }
}
