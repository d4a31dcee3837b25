package unnamed;

import dk.torvador.app.ui.common.adapters.ReceiptHeaderItem;

/** The receipt top edge as the screens seed it. */
public class ReceiptHeaderSection extends ReceiptHeaderItem {
}
