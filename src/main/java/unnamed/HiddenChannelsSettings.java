package unnamed;

import java.util.HashSet;

public class HiddenChannelsSettings {

    @Exposed
    @JsonName("hiddenChannels")
    public HashSet<String> hiddenChannels;
}
