package unnamed;

/**
 * Settings the data mappers are built with.
 */
public class Config {
}
