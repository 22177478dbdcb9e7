/*
 * Builds a two-level tree. The keyboard holds a list of nested Page objects, and each Page holds a
 * list of nested Key objects. Both lists start empty and are filled through their getters, as in
 * getPage().get(0).getKey().add(key). The type codes are boxed Integers, so an unset page type or
 * key type is null rather than 0.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/** A preset keyboard: its keyboard type and its pages, each with its keys. */
public class PresetKey {
    private String keyboardTypeID;
    private String keyboardTypeName;
    private List<Page> page = new ArrayList<>();

    public String getKeyboardTypeID() { return keyboardTypeID; }
    public void setKeyboardTypeID(String keyboardTypeID) { this.keyboardTypeID = keyboardTypeID; }
    public String getKeyboardTypeName() { return keyboardTypeName; }
    public void setKeyboardTypeName(String keyboardTypeName) {
        this.keyboardTypeName = keyboardTypeName;
    }
    public List<Page> getPage() { return page; }

    /**
     * The empty name makes Page an anonymous type that JAXB describes inline within PresetKey.
     */
    @XmlType(name = "")
    public static class Page {
        private Integer pageType;
        private String imageName;
        private List<Key> key = new ArrayList<>();

        public Integer getPageType() { return pageType; }
        public void setPageType(Integer pageType) { this.pageType = pageType; }
        public String getImageName() { return imageName; }
        public void setImageName(String imageName) { this.imageName = imageName; }
        public List<Key> getKey() { return key; }
    }

    @XmlType(name = "")
    public static class Key {
        private Integer keyType;
        private String keyDest;
        /**
         * A key keeps its own imageName, separate from the imageName of its page, so setting one
         * does not change the other.
         */
        private String imageName;

        public Integer getKeyType() { return keyType; }
        public void setKeyType(Integer keyType) { this.keyType = keyType; }
        public String getKeyDest() { return keyDest; }
        public void setKeyDest(String keyDest) { this.keyDest = keyDest; }
        public String getImageName() { return imageName; }
        public void setImageName(String imageName) { this.imageName = imageName; }
    }
}
