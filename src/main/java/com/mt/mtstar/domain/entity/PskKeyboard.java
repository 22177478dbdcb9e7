/*
 * Forms the root of a keyboard tree. A keyboard names its PskKeyboardType and owns its pages, and
 * each page owns its keys. Loading one keyboard eagerly pulls in the type, the pages and all their
 * keys.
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "t_psk_keyboard")
public class PskKeyboard implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * The type is loaded together with the keyboard. With no cascade, the type must already be
     * stored before a keyboard that refers to it is saved.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private PskKeyboardType keyboardType;
    /**
     * The psk_keyboard_id foreign key lives in t_psk_page. Saving, merging or deleting the
     * keyboard does the same to its pages, and a page removed from this collection is deleted at
     * flush. SUBSELECT loads the pages of all keyboards fetched by one query with a single extra
     * query.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "psk_keyboard_id")
    private Collection<PskPage> pskPages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PskKeyboardType getKeyboardType() {
        return keyboardType;
    }

    public void setKeyboardType(PskKeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    public Collection<PskPage> getPskPages() {
        return pskPages;
    }

    /**
     * On a managed keyboard, change the loaded collection in place. Hibernate rejects, at flush, a
     * replaced collection that has orphan removal.
     */
    public void setPskPages(Collection<PskPage> pskPages) {
        this.pskPages = pskPages;
    }
}
