package com.mt.mtstar.task.group.scaletrans.bean;

import com.mt.mtstar.domain.business.ContentInfoDto;

/** Where retrieved data goes: the content's folder, cleared first when isClear is on. */
public class RetrieveParam {
    private ContentInfoDto currentContent;
    /**
     * Boxed, so this is null until set, and unboxing it then throws.
     */
    private Short isClear;

    public ContentInfoDto getCurrentContent() {
        return currentContent;
    }

    public void setCurrentContent(ContentInfoDto currentContent) {
        this.currentContent = currentContent;
    }

    public Short getIsClear() {
        return isClear;
    }

    public void setIsClear(Short isClear) {
        this.isClear = isClear;
    }
}
