/*
 * Names a keyboard type in t_psk_keyboard_type by a scale type name. PskKeyboard.keyboardType and
 * Scale.subType both refer to it eagerly, so it is loaded whenever either of them is.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_psk_keyboard_type")
public class PskKeyboardType implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String scaleTypeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScaleTypeName() {
        return scaleTypeName;
    }

    public void setScaleTypeName(String scaleTypeName) {
        this.scaleTypeName = scaleTypeName;
    }
}
