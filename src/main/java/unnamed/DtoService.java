package unnamed;

/**
 * Turns the server's DTO into the stored model C (the app looks services up by C's class).
 */
public interface DtoService<DTO, C extends DtoModel> {
}
