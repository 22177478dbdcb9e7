/*
 * Holds a licence registration's inputs and outcome in one serializable object of plain getters
 * and setters with no checks; both booleans default to false and every string to null.
 */
package com.mt.mtstar.domain.jms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A licence registration request (JSON from the web console) and its answer. */
public class LicenseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Exposed as getIsNewLicense and setIsNewLicense, so JavaBeans introspection, and JSON mappers
     * that follow it, see a property named isNewLicense; renaming the accessors would change that
     * property name.
     */
    private boolean isNewLicense;
    private String featureId;
    private String featureKey;
    private String ucid;
    private String lid;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean result;
    private String pid;
    /**
     * Starts empty and non-null; the getter returns the live list, so additions made through it
     * change this bean.
     */
    private List<String> enabledFeatureIds = new ArrayList<>();

    public boolean getIsNewLicense() {
        return isNewLicense;
    }

    public void setIsNewLicense(boolean isNewLicense) {
        this.isNewLicense = isNewLicense;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public List<String> getEnabledFeatureIds() {
        return enabledFeatureIds;
    }

    public void setEnabledFeatureIds(List<String> enabledFeatureIds) {
        this.enabledFeatureIds = enabledFeatureIds;
    }
}
