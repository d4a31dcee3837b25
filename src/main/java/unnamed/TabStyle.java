package unnamed;

/**
 * How an entry's badge looks: its text colours and its indicator.
 */
public final class TabStyle {
    public final int textColor;
    public final int selectedTextColor;
    public IndicatorStyle indicatorStyle;

    /**
     * Both colours are colour values, not resources.
     */
    public TabStyle(int textColor, int selectedTextColor) {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }
}
