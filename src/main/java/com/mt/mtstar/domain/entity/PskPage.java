/*
 * Maps one keyboard page in t_psk_page: a page type, an image name and bytes, and the keys on the
 * page. Its row carries the psk_keyboard_id column filled by the owning PskKeyboard. In turn, it
 * owns its PskKey rows through their psk_page_id column.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "t_psk_page")
public class PskPage implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private Integer pageType;
    private String imageName;
    private byte[] imageBytes;
    /**
     * Keys follow the page. Persisting, merging or deleting the page does the same to its keys, a
     * key dropped from this list is deleted at flush, and one extra query loads the keys of all
     * pages fetched together.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "psk_page_id")
    private Collection<PskKey> pskKeys = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Hands out the stored array rather than a copy.
     */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public Collection<PskKey> getPskKeys() {
        return pskKeys;
    }

    public void setPskKeys(Collection<PskKey> pskKeys) {
        this.pskKeys = pskKeys;
    }
}
