/*
 * Converts extra-text entities to scale ExtraText records and back. It reaches the eight pairs of
 * text and font-size properties by name through a Spring BeanWrapper, rather than through eight
 * explicit getter pairs. On the way out, the number, department and store are always copied, and
 * each line is sent only if the field list lets its text or its size through. On the way in, each
 * line's index picks which property pair to set. records exposes the ExtraText list of a Data
 * payload, and applyArgs fills in a missing store after a retrieve.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ETText;
import com.mt.mtstar.domain.scaleproxy.ExtraText;

import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/** Extra text to scale extra text and back; text lines A..H are ETText indexes 0..7. */
public class EtConverter extends RecordConverter<Et, ExtraText> {
    /**
     * A line's position in this string is its index: index 0 is "A" and 7 is "H". Its length
     * bounds both loops.
     */
    private static final String LINES = "ABCDEFGH";

    public EtConverter() {
        super(Et.class);
    }

    @Override
    protected List<ExtraText> records(Data data) {
        return data.getExtraText();
    }

    @Override
    public DataWrapperBean<ExtraText> convertToProxy(Et et, Set<String> fields) {
        ExtraText text = new ExtraText();
        text.setID(et.getEtNo());
        text.setDepartmentID(et.getDeptNo());
        text.setLocalStoreID(toText(et.getStoreNo()));
        text.setETTexts(new ExtraText.ETTexts());
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(et);
        for (int i = 0; i < LINES.length(); i++) {
            // has lowercases "textA" to "texta", so a field list {"texta"} sends the text of line
            // A while its size stays null, because "fontsizea" is absent.
            String value = has(fields, "text" + LINES.charAt(i))
                    ? (String) bean.getPropertyValue("text" + LINES.charAt(i)) : null;
            Integer size = has(fields, "fontSize" + LINES.charAt(i))
                    ? (Integer) bean.getPropertyValue("fontSize" + LINES.charAt(i)) : null;
            // A line with neither text nor size is left out entirely, so the record lists only
            // lines that have a value, and the indexes may have gaps.
            if (value != null || size != null) {
                ETText line = new ETText();
                line.setIndex(i);
                line.setValue(value);
                line.setFontSize(size);
                text.getETTexts().getETText().add(line);
            }
        }
        DataWrapperBean<ExtraText> wrapper = new DataWrapperBean<>(text);
        // Only the department is set for routing; no group, category or scale type key.
        wrapper.setDeptNo(et.getDeptNo());
        return wrapper;
    }

    @Override
    public EntityWrapperBean<Et> convertFromProxy(ExtraText text) {
        Et et = new Et();
        EntityWrapperBean<Et> w = wrap(et);
        et.setEtNo(text.getID());
        put(w, "etNo", et.getEtNo());
        et.setDeptNo(text.getDepartmentID());
        put(w, "deptNo", et.getDeptNo());
        et.setStoreNo(toInteger(text.getLocalStoreID()));
        put(w, "storeNo", et.getStoreNo());
        // Without an ETTexts element, no text or font-size property is touched.
        if (text.getETTexts() != null) {
            BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(et);
            for (ETText line : text.getETTexts().getETText()) {
                // Indexes outside 0..7 are skipped; an index of 8, for example, would otherwise
                // make charAt throw.
                if (line.getIndex() < 0 || line.getIndex() >= LINES.length()) {
                    continue;
                }
                char c = LINES.charAt(line.getIndex());
                // The value and the font size are both written even when one of them is null, so
                // every listed line sets both properties of its pair.
                bean.setPropertyValue("text" + c, line.getValue());
                put(w, "text" + c, line.getValue());
                bean.setPropertyValue("fontSize" + c, line.getFontSize());
                put(w, "fontSize" + c, line.getFontSize());
            }
        }
        return w;
    }

    /** Args [storeNo] on a retrieve: fills a record that carries no store. */
    @Override
    protected void applyArgs(EntityWrapperBean<Et> wrapper, List<Object> args) {
        Et et = wrapper.getEntity();
        // Runs only when the record gave no store and a first arg exists, e.g. args ["12"] give
        // storeNo 12. Integer.valueOf throws NumberFormatException if that arg's text is not a
        // number.
        if (et.getStoreNo() == null && args != null && !args.isEmpty() && args.get(0) != null) {
            et.setStoreNo(Integer.valueOf(args.get(0).toString()));
            put(wrapper, "storeNo", et.getStoreNo());
        }
    }
}
