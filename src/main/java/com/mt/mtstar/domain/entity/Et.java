/*
 * Maps one row of t_et through JPA. Each row holds eight text lines, A to H, with each line paired
 * with its own font size. The String id is assigned by the application. Folder, store, department
 * and et numbers locate the text, and a modification timestamp is stored alongside. The class is a
 * plain getter and setter bean, so reading or changing one line never touches the others.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Extra text: eight text lines, each with a font size. */
@Entity
@Table(name = "t_et")
public class Et implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * TIMESTAMP precision, so the time of day is kept as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    /**
     * The folder, store and department numbers are boxed and may be null. Nothing here enforces
     * their combination with etNo as unique.
     */
    private Integer folderNo;
    private Integer storeNo;
    private Integer deptNo;
    /**
     * Boxed. Nothing here keeps it unique within a folder, store or department.
     */
    private Integer etNo;
    /**
     * columnDefinition "text" makes generated DDL use the database's text type instead of a
     * length-limited varchar, so long lines fit. It takes effect only when the schema is generated
     * from these mappings.
     */
    @Column(columnDefinition = "text")
    private String textA;
    /**
     * Pairs with textA only by name. Nothing links the two, so a size may be set for a null text
     * or left null for a present text.
     */
    private Integer fontSizeA;
    /**
     * Lines B to H repeat the pattern of line A: an unbounded text column followed by a boxed font
     * size that may be null.
     */
    @Column(columnDefinition = "text")
    private String textB;
    private Integer fontSizeB;
    @Column(columnDefinition = "text")
    private String textC;
    private Integer fontSizeC;
    @Column(columnDefinition = "text")
    private String textD;
    private Integer fontSizeD;
    @Column(columnDefinition = "text")
    private String textE;
    private Integer fontSizeE;
    @Column(columnDefinition = "text")
    private String textF;
    /**
     * Any Integer is accepted, including zero or a negative value. No range is checked here.
     */
    private Integer fontSizeF;
    @Column(columnDefinition = "text")
    private String textG;
    private Integer fontSizeG;
    @Column(columnDefinition = "text")
    private String textH;
    /**
     * The last of the eight pairs. Adding a ninth line would need a new field, column, getter and
     * setter, because the lines are not stored in a collection.
     */
    private Integer fontSizeH;

    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getFolderNo() {
        return folderNo;
    }

    public void setFolderNo(Integer folderNo) {
        this.folderNo = folderNo;
    }

    public Integer getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(Integer storeNo) {
        this.storeNo = storeNo;
    }

    public Integer getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(Integer deptNo) {
        this.deptNo = deptNo;
    }

    public Integer getEtNo() {
        return etNo;
    }

    public void setEtNo(Integer etNo) {
        this.etNo = etNo;
    }

    public String getTextA() {
        return textA;
    }

    public void setTextA(String textA) {
        this.textA = textA;
    }

    public Integer getFontSizeA() {
        return fontSizeA;
    }

    public void setFontSizeA(Integer fontSizeA) {
        this.fontSizeA = fontSizeA;
    }

    public String getTextB() {
        return textB;
    }

    public void setTextB(String textB) {
        this.textB = textB;
    }

    public Integer getFontSizeB() {
        return fontSizeB;
    }

    public void setFontSizeB(Integer fontSizeB) {
        this.fontSizeB = fontSizeB;
    }

    public String getTextC() {
        return textC;
    }

    public void setTextC(String textC) {
        this.textC = textC;
    }

    public Integer getFontSizeC() {
        return fontSizeC;
    }

    public void setFontSizeC(Integer fontSizeC) {
        this.fontSizeC = fontSizeC;
    }

    public String getTextD() {
        return textD;
    }

    public void setTextD(String textD) {
        this.textD = textD;
    }

    public Integer getFontSizeD() {
        return fontSizeD;
    }

    public void setFontSizeD(Integer fontSizeD) {
        this.fontSizeD = fontSizeD;
    }

    public String getTextE() {
        return textE;
    }

    public void setTextE(String textE) {
        this.textE = textE;
    }

    public Integer getFontSizeE() {
        return fontSizeE;
    }

    public void setFontSizeE(Integer fontSizeE) {
        this.fontSizeE = fontSizeE;
    }

    public String getTextF() {
        return textF;
    }

    public void setTextF(String textF) {
        this.textF = textF;
    }

    public Integer getFontSizeF() {
        return fontSizeF;
    }

    public void setFontSizeF(Integer fontSizeF) {
        this.fontSizeF = fontSizeF;
    }

    public String getTextG() {
        return textG;
    }

    public void setTextG(String textG) {
        this.textG = textG;
    }

    public Integer getFontSizeG() {
        return fontSizeG;
    }

    public void setFontSizeG(Integer fontSizeG) {
        this.fontSizeG = fontSizeG;
    }

    public String getTextH() {
        return textH;
    }

    public void setTextH(String textH) {
        this.textH = textH;
    }

    public Integer getFontSizeH() {
        return fontSizeH;
    }

    public void setFontSizeH(Integer fontSizeH) {
        this.fontSizeH = fontSizeH;
    }
}
