/*
 * Describes one key of a keyboard page in t_psk_key: a key type, a destination string, and an
 * image name with its raw bytes. Rows are saved and deleted through the owning PskPage, whose
 * cascading collection also fills their psk_page_id column.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_psk_key")
public class PskKey implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the caller supplies the id.
     */
    @Id
    private String id;
    private Integer keyType;
    private String keyDest;
    private String imageName;
    private byte[] imageBytes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getKeyType() {
        return keyType;
    }

    public void setKeyType(Integer keyType) {
        this.keyType = keyType;
    }

    public String getKeyDest() {
        return keyDest;
    }

    public void setKeyDest(String keyDest) {
        this.keyDest = keyDest;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes to it alter the
     * entity's data.
     */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
