package app.remoteconfig;

/**
 * Typed views of a single config value. Callers pick the accessor that matches the type they
 * expect.
 */
public interface ConfigValue {

    /**
     * Gets the value as a {@code String}.
     */
    String asString();

    /**
     * Gets the value as a long.
     */
    long asLong();

    /**
     * Gets the value as a double.
     */
    double asDouble();

    /**
     * Gets the value as a boolean.
     */
    boolean asBoolean();

    /**
     * Gets the value as an int.
     */
    int asInt();


}
