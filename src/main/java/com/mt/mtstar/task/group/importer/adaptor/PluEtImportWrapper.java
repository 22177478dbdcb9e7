package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;

/** The PLU and the extra text read from one source row. */
public class PluEtImportWrapper {
    /**
     * Plain holder; a part that is never set stays null.
     */
    private Item item;
    private ExtraText extraText;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public ExtraText getExtraText() {
        return extraText;
    }

    public void setExtraText(ExtraText extraText) {
        this.extraText = extraText;
    }
}
