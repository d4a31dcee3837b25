package unnamed;

/**
 * Resolves the users that @mentions in a text point at.
 */
public interface ShareMentionCommander {

    String getMentionName(long userId);

    void onMentionClick(long userId);
}
