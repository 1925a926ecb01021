package ipas.features;

/** Positions in the licence's Restrictions flags ('1' there means the feature is restricted). */
public class FeatureGate {
    /** The program works offline only: it does not connect to online accounts. */
    public static final int OFFLINE_ONLY = 0;
}
