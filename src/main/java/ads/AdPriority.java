package ads;

/**
 * Price floor of an ad unit. Loaders step HIGH -> MEDIUM -> LOW after a failed load (by ordinal)
 * and wrap from LOW back to HIGH, so the order of the constants matters.
 */
public enum AdPriority {
    HIGH,
    MEDIUM,
    LOW
}
