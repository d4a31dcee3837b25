package unnamed;

/** The receipt bottom edge as the screens seed it. */
public class ReceiptItemImpl extends ReceiptItem {
}
