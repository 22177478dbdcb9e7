/*
 * Maps one t_plu row: an item within a folder identified by store, department and PLU numbers. The
 * row carries names, five category numbers, six parallel price slots A to F, label, tare, tax,
 * barcode, nutrition and graphic numbers, three date rules and a list of stagger prices. Twelve
 * many-to-one links (six PriceUnit, three DateUnit, three DateFormatType) and the stagger-price
 * collection are all fetched eagerly, so loading one Plu brings in every one of them. Field-level
 * @Id means JPA maps the fields directly, and the accessors do no validation or copying.
 */
package com.mt.mtstar.domain.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "t_plu")
public class Plu implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * Label, MarkUp and other entities here carry the same folder number field. This class only
     * stores it.
     */
    private Integer folderNo;
    /**
     * TIMESTAMP keeps both the date and the time. The value changes only when a caller sets it,
     * because no listener or accessor here updates it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date mDatetime;
    /**
     * Store, department and PLU number are plain integers. Together with folderNo, they are the
     * values NationalCodePlu repeats to point at a PLU, since no JPA relation links the two
     * entities.
     */
    private Integer storeNo;
    private Integer deptNo;
    private Integer pluNo;
    /**
     * The group number is a plain integer and not a relation, so this mapping adds no foreign key
     * for it.
     */
    private Integer groupNo;
    /**
     * The enable flag is a Short, not a Boolean. A null column stays null, and unboxing it to a
     * short throws NullPointerException.
     */
    private Short isEnabled;
    /**
     * The item number is held as text, so a value such as 00123 keeps its leading zeros, unlike
     * the Integer numbers around it.
     */
    private String itemNo;
    /**
     * The two name texts are independent columns. Setting one never copies into or clears the
     * other.
     */
    private String nameTextA;
    private String nameTextB;
    /**
     * The five category numbers, A to E, are separate columns rather than a collection. Adding a
     * sixth therefore means a new field, getter, setter and column.
     */
    private Integer categoryNoA;
    private Integer categoryNoB;
    private Integer categoryNoC;
    private Integer categoryNoD;
    private Integer categoryNoE;
    /**
     * This begins price slot A: a unit price, a price-change flag, a discount flag, a count, a
     * linked price unit and a free-text unit description. Double is binary floating point, so a
     * price such as 0.10 is held as an approximation, and exact comparisons can fail.
     */
    private Double unitPriceA;
    private Short priceChangeFlagA;
    private Short discountFlagA;
    private Integer pluCountA;
    /**
     * The explicit join column fixes each PriceUnit link to its own column name, price_unit_a_id
     * through price_unit_f_id, whatever naming strategy is in use. EAGER loads the PriceUnit
     * together with the PLU, and the link is null when its column is null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_a_id")
    private PriceUnit priceUnitA;
    /**
     * The description is kept alongside the priceUnitA link. The class does not keep the two in
     * step, so setting one leaves the other unchanged.
     */
    private String priceUnitDesA;
    /**
     * Slot B mirrors slot A field for field, with its own columns. Slots C, D, E and F repeat the
     * same six-field pattern.
     */
    private Double unitPriceB;
    private Short priceChangeFlagB;
    private Short discountFlagB;
    private Integer pluCountB;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_b_id")
    private PriceUnit priceUnitB;
    private String priceUnitDesB;
    private Double unitPriceC;
    private Short priceChangeFlagC;
    private Short discountFlagC;
    private Integer pluCountC;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_c_id")
    private PriceUnit priceUnitC;
    private String priceUnitDesC;
    private Double unitPriceD;
    private Short priceChangeFlagD;
    private Short discountFlagD;
    private Integer pluCountD;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_d_id")
    private PriceUnit priceUnitD;
    private String priceUnitDesD;
    private Double unitPriceE;
    private Short priceChangeFlagE;
    private Short discountFlagE;
    private Integer pluCountE;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_e_id")
    private PriceUnit priceUnitE;
    private String priceUnitDesE;
    private Double unitPriceF;
    private Short priceChangeFlagF;
    private Short discountFlagF;
    private Integer pluCountF;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "price_unit_f_id")
    private PriceUnit priceUnitF;
    private String priceUnitDesF;
    /**
     * The label, tare, tax-rule, price-rule, barcode, nutrition and graphic values are plain
     * Integer numbers, not JPA relations, so this mapping adds no foreign key or existence check
     * for them. Label and NutritionInformation hold number fields of the same names, labelNo and
     * nutritionNo, and callers match on those values.
     */
    private Integer labelNoA;
    private Integer labelNoB;
    private Integer labelNoC;
    private Integer etNo;
    private Integer tareNoA;
    private Integer taxRuleNoA;
    /**
     * The fixed weight is a Double, so it carries the usual floating-point rounding. This class
     * states no unit for it.
     */
    private Double fixWeight;
    /**
     * This begins the packed-date rule: an integer amount, a DateUnit, a DateFormatType and a
     * Short print flag. The sell-by and best-before dates repeat the same four-part pattern, each
     * with its own columns.
     */
    private Integer packedDate;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateUnit packedDateUnit;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateFormatType packedDateFormat;
    private Short isPrintPackedDate;
    /**
     * The sell-by amount, unit, format and print flag follow the packed-date layout. Each part may
     * be null on its own.
     */
    private Integer sellByDate;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateUnit sellByDateUnit;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateFormatType sellByDateFormat;
    private Short isPrintSellByDate;
    /**
     * The best-before amount, unit, format and print flag use the same layout as the other two
     * date rules.
     */
    private Integer bestBeforeDate;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateUnit bestBeforeDateUnit;
    @ManyToOne(fetch = FetchType.EAGER)
    private DateFormatType bestBeforeDateFormat;
    private Short isPrintBestBeforeDate;
    /**
     * traceNo is stored whether or not isTraceable is set, because the class ties no rule between
     * the two.
     */
    private Short isTraceable;
    private String traceNo;
    private Integer priceRuleNo;
    private Integer barcodeNo;
    private Integer nutritionNo;
    private Integer graphicNoA;
    private Integer graphicNoB;
    private Integer graphicNoC;
    /**
     * This is a unidirectional one-to-many: the plu_id foreign key sits in the PluStaggerPrice
     * table and is written from this side. CascadeType.ALL makes persist, merge, remove and
     * refresh of a Plu reach its stagger prices, so deleting a Plu deletes them too. orphanRemoval
     * is not set, so dropping an element from the collection does not delete that element's row
     * through this mapping.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "plu_id")
    private Collection<PluStaggerPrice> pluStaggerPrices = new ArrayList<>();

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

    /**
     * The lower-case letter after "get" keeps the property name that java.beans derives equal to
     * the field name mDatetime.
     */
    public Date getmDatetime() {
        return mDatetime;
    }

    public void setmDatetime(Date mDatetime) {
        this.mDatetime = mDatetime;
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

    public Integer getPluNo() {
        return pluNo;
    }

    public void setPluNo(Integer pluNo) {
        this.pluNo = pluNo;
    }

    public Integer getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(Integer groupNo) {
        this.groupNo = groupNo;
    }

    public Short getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Short isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getNameTextA() {
        return nameTextA;
    }

    public void setNameTextA(String nameTextA) {
        this.nameTextA = nameTextA;
    }

    public String getNameTextB() {
        return nameTextB;
    }

    public void setNameTextB(String nameTextB) {
        this.nameTextB = nameTextB;
    }

    public Integer getCategoryNoA() {
        return categoryNoA;
    }

    public void setCategoryNoA(Integer categoryNoA) {
        this.categoryNoA = categoryNoA;
    }

    public Integer getCategoryNoB() {
        return categoryNoB;
    }

    public void setCategoryNoB(Integer categoryNoB) {
        this.categoryNoB = categoryNoB;
    }

    public Integer getCategoryNoC() {
        return categoryNoC;
    }

    public void setCategoryNoC(Integer categoryNoC) {
        this.categoryNoC = categoryNoC;
    }

    public Integer getCategoryNoD() {
        return categoryNoD;
    }

    public void setCategoryNoD(Integer categoryNoD) {
        this.categoryNoD = categoryNoD;
    }

    public Integer getCategoryNoE() {
        return categoryNoE;
    }

    public void setCategoryNoE(Integer categoryNoE) {
        this.categoryNoE = categoryNoE;
    }

    /**
     * This returns null when no price is stored, so code doing arithmetic has to check for null
     * before unboxing. The same applies to the other slots' prices and counts.
     */
    public Double getUnitPriceA() {
        return unitPriceA;
    }

    public void setUnitPriceA(Double unitPriceA) {
        this.unitPriceA = unitPriceA;
    }

    public Short getPriceChangeFlagA() {
        return priceChangeFlagA;
    }

    public void setPriceChangeFlagA(Short priceChangeFlagA) {
        this.priceChangeFlagA = priceChangeFlagA;
    }

    public Short getDiscountFlagA() {
        return discountFlagA;
    }

    public void setDiscountFlagA(Short discountFlagA) {
        this.discountFlagA = discountFlagA;
    }

    public Integer getPluCountA() {
        return pluCountA;
    }

    public void setPluCountA(Integer pluCountA) {
        this.pluCountA = pluCountA;
    }

    /**
     * This may return null when no price unit is linked. Because the link is eager, the returned
     * PriceUnit has already been loaded with the PLU.
     */
    public PriceUnit getPriceUnitA() {
        return priceUnitA;
    }

    public void setPriceUnitA(PriceUnit priceUnitA) {
        this.priceUnitA = priceUnitA;
    }

    public String getPriceUnitDesA() {
        return priceUnitDesA;
    }

    public void setPriceUnitDesA(String priceUnitDesA) {
        this.priceUnitDesA = priceUnitDesA;
    }

    public Double getUnitPriceB() {
        return unitPriceB;
    }

    public void setUnitPriceB(Double unitPriceB) {
        this.unitPriceB = unitPriceB;
    }

    public Short getPriceChangeFlagB() {
        return priceChangeFlagB;
    }

    public void setPriceChangeFlagB(Short priceChangeFlagB) {
        this.priceChangeFlagB = priceChangeFlagB;
    }

    public Short getDiscountFlagB() {
        return discountFlagB;
    }

    public void setDiscountFlagB(Short discountFlagB) {
        this.discountFlagB = discountFlagB;
    }

    public Integer getPluCountB() {
        return pluCountB;
    }

    public void setPluCountB(Integer pluCountB) {
        this.pluCountB = pluCountB;
    }

    public PriceUnit getPriceUnitB() {
        return priceUnitB;
    }

    public void setPriceUnitB(PriceUnit priceUnitB) {
        this.priceUnitB = priceUnitB;
    }

    public String getPriceUnitDesB() {
        return priceUnitDesB;
    }

    public void setPriceUnitDesB(String priceUnitDesB) {
        this.priceUnitDesB = priceUnitDesB;
    }

    public Double getUnitPriceC() {
        return unitPriceC;
    }

    public void setUnitPriceC(Double unitPriceC) {
        this.unitPriceC = unitPriceC;
    }

    public Short getPriceChangeFlagC() {
        return priceChangeFlagC;
    }

    public void setPriceChangeFlagC(Short priceChangeFlagC) {
        this.priceChangeFlagC = priceChangeFlagC;
    }

    public Short getDiscountFlagC() {
        return discountFlagC;
    }

    public void setDiscountFlagC(Short discountFlagC) {
        this.discountFlagC = discountFlagC;
    }

    public Integer getPluCountC() {
        return pluCountC;
    }

    public void setPluCountC(Integer pluCountC) {
        this.pluCountC = pluCountC;
    }

    public PriceUnit getPriceUnitC() {
        return priceUnitC;
    }

    public void setPriceUnitC(PriceUnit priceUnitC) {
        this.priceUnitC = priceUnitC;
    }

    public String getPriceUnitDesC() {
        return priceUnitDesC;
    }

    public void setPriceUnitDesC(String priceUnitDesC) {
        this.priceUnitDesC = priceUnitDesC;
    }

    public Double getUnitPriceD() {
        return unitPriceD;
    }

    public void setUnitPriceD(Double unitPriceD) {
        this.unitPriceD = unitPriceD;
    }

    public Short getPriceChangeFlagD() {
        return priceChangeFlagD;
    }

    public void setPriceChangeFlagD(Short priceChangeFlagD) {
        this.priceChangeFlagD = priceChangeFlagD;
    }

    public Short getDiscountFlagD() {
        return discountFlagD;
    }

    public void setDiscountFlagD(Short discountFlagD) {
        this.discountFlagD = discountFlagD;
    }

    public Integer getPluCountD() {
        return pluCountD;
    }

    public void setPluCountD(Integer pluCountD) {
        this.pluCountD = pluCountD;
    }

    public PriceUnit getPriceUnitD() {
        return priceUnitD;
    }

    public void setPriceUnitD(PriceUnit priceUnitD) {
        this.priceUnitD = priceUnitD;
    }

    public String getPriceUnitDesD() {
        return priceUnitDesD;
    }

    public void setPriceUnitDesD(String priceUnitDesD) {
        this.priceUnitDesD = priceUnitDesD;
    }

    public Double getUnitPriceE() {
        return unitPriceE;
    }

    public void setUnitPriceE(Double unitPriceE) {
        this.unitPriceE = unitPriceE;
    }

    public Short getPriceChangeFlagE() {
        return priceChangeFlagE;
    }

    public void setPriceChangeFlagE(Short priceChangeFlagE) {
        this.priceChangeFlagE = priceChangeFlagE;
    }

    public Short getDiscountFlagE() {
        return discountFlagE;
    }

    public void setDiscountFlagE(Short discountFlagE) {
        this.discountFlagE = discountFlagE;
    }

    public Integer getPluCountE() {
        return pluCountE;
    }

    public void setPluCountE(Integer pluCountE) {
        this.pluCountE = pluCountE;
    }

    public PriceUnit getPriceUnitE() {
        return priceUnitE;
    }

    public void setPriceUnitE(PriceUnit priceUnitE) {
        this.priceUnitE = priceUnitE;
    }

    public String getPriceUnitDesE() {
        return priceUnitDesE;
    }

    public void setPriceUnitDesE(String priceUnitDesE) {
        this.priceUnitDesE = priceUnitDesE;
    }

    public Double getUnitPriceF() {
        return unitPriceF;
    }

    public void setUnitPriceF(Double unitPriceF) {
        this.unitPriceF = unitPriceF;
    }

    public Short getPriceChangeFlagF() {
        return priceChangeFlagF;
    }

    public void setPriceChangeFlagF(Short priceChangeFlagF) {
        this.priceChangeFlagF = priceChangeFlagF;
    }

    public Short getDiscountFlagF() {
        return discountFlagF;
    }

    public void setDiscountFlagF(Short discountFlagF) {
        this.discountFlagF = discountFlagF;
    }

    public Integer getPluCountF() {
        return pluCountF;
    }

    public void setPluCountF(Integer pluCountF) {
        this.pluCountF = pluCountF;
    }

    public PriceUnit getPriceUnitF() {
        return priceUnitF;
    }

    public void setPriceUnitF(PriceUnit priceUnitF) {
        this.priceUnitF = priceUnitF;
    }

    public String getPriceUnitDesF() {
        return priceUnitDesF;
    }

    public void setPriceUnitDesF(String priceUnitDesF) {
        this.priceUnitDesF = priceUnitDesF;
    }

    public Integer getLabelNoA() {
        return labelNoA;
    }

    public void setLabelNoA(Integer labelNoA) {
        this.labelNoA = labelNoA;
    }

    public Integer getLabelNoB() {
        return labelNoB;
    }

    public void setLabelNoB(Integer labelNoB) {
        this.labelNoB = labelNoB;
    }

    public Integer getLabelNoC() {
        return labelNoC;
    }

    public void setLabelNoC(Integer labelNoC) {
        this.labelNoC = labelNoC;
    }

    public Integer getEtNo() {
        return etNo;
    }

    public void setEtNo(Integer etNo) {
        this.etNo = etNo;
    }

    public Integer getTareNoA() {
        return tareNoA;
    }

    public void setTareNoA(Integer tareNoA) {
        this.tareNoA = tareNoA;
    }

    public Integer getTaxRuleNoA() {
        return taxRuleNoA;
    }

    public void setTaxRuleNoA(Integer taxRuleNoA) {
        this.taxRuleNoA = taxRuleNoA;
    }

    /**
     * This may return null. Unboxing the result to a double without a check throws
     * NullPointerException.
     */
    public Double getFixWeight() {
        return fixWeight;
    }

    public void setFixWeight(Double fixWeight) {
        this.fixWeight = fixWeight;
    }

    public Integer getPackedDate() {
        return packedDate;
    }

    public void setPackedDate(Integer packedDate) {
        this.packedDate = packedDate;
    }

    /**
     * This returns the eagerly loaded DateUnit, or null when the packed-date unit column is empty.
     */
    public DateUnit getPackedDateUnit() {
        return packedDateUnit;
    }

    public void setPackedDateUnit(DateUnit packedDateUnit) {
        this.packedDateUnit = packedDateUnit;
    }

    public DateFormatType getPackedDateFormat() {
        return packedDateFormat;
    }

    public void setPackedDateFormat(DateFormatType packedDateFormat) {
        this.packedDateFormat = packedDateFormat;
    }

    public Short getIsPrintPackedDate() {
        return isPrintPackedDate;
    }

    public void setIsPrintPackedDate(Short isPrintPackedDate) {
        this.isPrintPackedDate = isPrintPackedDate;
    }

    public Integer getSellByDate() {
        return sellByDate;
    }

    public void setSellByDate(Integer sellByDate) {
        this.sellByDate = sellByDate;
    }

    public DateUnit getSellByDateUnit() {
        return sellByDateUnit;
    }

    public void setSellByDateUnit(DateUnit sellByDateUnit) {
        this.sellByDateUnit = sellByDateUnit;
    }

    public DateFormatType getSellByDateFormat() {
        return sellByDateFormat;
    }

    public void setSellByDateFormat(DateFormatType sellByDateFormat) {
        this.sellByDateFormat = sellByDateFormat;
    }

    public Short getIsPrintSellByDate() {
        return isPrintSellByDate;
    }

    public void setIsPrintSellByDate(Short isPrintSellByDate) {
        this.isPrintSellByDate = isPrintSellByDate;
    }

    public Integer getBestBeforeDate() {
        return bestBeforeDate;
    }

    public void setBestBeforeDate(Integer bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    public DateUnit getBestBeforeDateUnit() {
        return bestBeforeDateUnit;
    }

    public void setBestBeforeDateUnit(DateUnit bestBeforeDateUnit) {
        this.bestBeforeDateUnit = bestBeforeDateUnit;
    }

    public DateFormatType getBestBeforeDateFormat() {
        return bestBeforeDateFormat;
    }

    public void setBestBeforeDateFormat(DateFormatType bestBeforeDateFormat) {
        this.bestBeforeDateFormat = bestBeforeDateFormat;
    }

    public Short getIsPrintBestBeforeDate() {
        return isPrintBestBeforeDate;
    }

    public void setIsPrintBestBeforeDate(Short isPrintBestBeforeDate) {
        this.isPrintBestBeforeDate = isPrintBestBeforeDate;
    }

    public Short getIsTraceable() {
        return isTraceable;
    }

    public void setIsTraceable(Short isTraceable) {
        this.isTraceable = isTraceable;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public Integer getPriceRuleNo() {
        return priceRuleNo;
    }

    public void setPriceRuleNo(Integer priceRuleNo) {
        this.priceRuleNo = priceRuleNo;
    }

    public Integer getBarcodeNo() {
        return barcodeNo;
    }

    public void setBarcodeNo(Integer barcodeNo) {
        this.barcodeNo = barcodeNo;
    }

    public Integer getNutritionNo() {
        return nutritionNo;
    }

    public void setNutritionNo(Integer nutritionNo) {
        this.nutritionNo = nutritionNo;
    }

    public Integer getGraphicNoA() {
        return graphicNoA;
    }

    public void setGraphicNoA(Integer graphicNoA) {
        this.graphicNoA = graphicNoA;
    }

    public Integer getGraphicNoB() {
        return graphicNoB;
    }

    public void setGraphicNoB(Integer graphicNoB) {
        this.graphicNoB = graphicNoB;
    }

    public Integer getGraphicNoC() {
        return graphicNoC;
    }

    public void setGraphicNoC(Integer graphicNoC) {
        this.graphicNoC = graphicNoC;
    }

    /**
     * This returns the live collection, not a copy, so adding or removing through it changes what
     * gets saved. It starts as an empty ArrayList, so a new Plu never returns null here unless
     * setPluStaggerPrices was given null. With FetchMode.SUBSELECT, when a query loads several
     * PLUs, their stagger prices arrive in one extra query that reuses the first query as a
     * subselect, rather than one query per PLU.
     */
    public Collection<PluStaggerPrice> getPluStaggerPrices() {
        return pluStaggerPrices;
    }

    /**
     * This replaces the collection reference outright. Passing null makes getPluStaggerPrices
     * return null until a collection is set again.
     */
    public void setPluStaggerPrices(Collection<PluStaggerPrice> pluStaggerPrices) {
        this.pluStaggerPrices = pluStaggerPrices;
    }
}
