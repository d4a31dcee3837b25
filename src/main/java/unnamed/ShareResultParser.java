package unnamed;

/**
 * Another name for DeepLinkHelper.
 */
public final class ShareResultParser extends DeepLinkHelper {

    private ShareResultParser() {
    }
}
