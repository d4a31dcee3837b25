package unnamed;

/**
 * A stored model that a DtoService makes from the server's data.
 */
public interface DtoModel {
}
