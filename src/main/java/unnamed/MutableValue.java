package unnamed;

/**
 * A LiveDataValue that view models publish events through.
 */
public class MutableValue<T> extends LiveDataValue<T> {
}
