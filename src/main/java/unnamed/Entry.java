package unnamed;

/**
 * A comment as the post's entry list receives and keeps it; Comment holds its fields.
 */
public class Entry extends Comment {
}
