/*
 * Each list field is created empty when the object is built and is reached only through its
 * getter, which returns the live list. A data file can therefore be built by adding records, as in
 * data.getItem().add(item), and read by iterating the same lists. A list that nothing filled stays
 * empty rather than null, so any of them can be looped over without a null check. The scale list
 * holds the same Scale type that Devices and MTTask.Scales use, so entries can be moved between
 * them.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/** A data file (ScaleKey data, import/export, retrieve output): one list per record type. */
@XmlRootElement(name = "Data")
public class Data {
    /**
     * Creating each list here means its getter returns a non-null list from the very first call,
     * and no list setters are needed.
     */
    private List<ConfigValue> configValue = new ArrayList<>();
    private List<Advertisement> advertisement = new ArrayList<>();
    private List<BarcodeMatch> barcodeMatch = new ArrayList<>();
    /**
     * File resolves to this package's File record type, not java.io.File, because java.io is not
     * imported. Adding an import of java.io.File would clash with this name.
     */
    private List<File> file = new ArrayList<>();
    private List<GeneralLabelFormat> generalLabelFormat = new ArrayList<>();
    private List<HeadingFoot> headingFoot = new ArrayList<>();
    private List<LabelFormat> labelFormat = new ArrayList<>();
    private List<MarkUp> markUp = new ArrayList<>();
    private List<Market> market = new ArrayList<>();
    private List<NutritionInformation> nutritionInformation = new ArrayList<>();
    private List<Password> password = new ArrayList<>();
    private List<PaymentMethod> paymentMethod = new ArrayList<>();
    private List<ItemGroup> itemGroup = new ArrayList<>();
    private List<Item> item = new ArrayList<>();
    private List<ExtraText> extraText = new ArrayList<>();
    private List<PresetKey> presetKey = new ArrayList<>();
    private List<PrivateTraceInfo> privateTraceInfo = new ArrayList<>();
    private List<Ticket> ticket = new ArrayList<>();
    private List<RunningMessage> runningMessage = new ArrayList<>();
    private List<DisplayEngineTickers> displayEngineTickers = new ArrayList<>();
    private List<DisplayEngineSettings> displayEngineSettings = new ArrayList<>();
    private List<DisplayEnginePlayLists> displayEnginePlayLists = new ArrayList<>();
    private List<DisplayEngineMedia> displayEngineMedia = new ArrayList<>();
    private List<SpecialPrice> specialPrice = new ArrayList<>();
    private List<StoreInfo> storeInfo = new ArrayList<>();
    private List<BranchText> branchText = new ArrayList<>();
    private List<Tare> tare = new ArrayList<>();
    private List<TaxRule> taxRule = new ArrayList<>();
    private List<Tender> tender = new ArrayList<>();
    private List<User> user = new ArrayList<>();
    private List<Bram> bram = new ArrayList<>();
    private List<Scale> scale = new ArrayList<>();
    private List<CheckOnline> checkOnline = new ArrayList<>();
    private List<DeviceStatus> deviceStatus = new ArrayList<>();
    /**
     * This is the only single-valued member. It starts null and stays null until setAccessRights
     * is called, unlike the lists, which are never null.
     */
    private AccessRights accessRights;

    /**
     * The getters hand back the stored list itself, so an add, remove or clear made through the
     * returned list changes this Data directly.
     */
    public List<ConfigValue> getConfigValue() { return configValue; }
    public List<Advertisement> getAdvertisement() { return advertisement; }
    public List<BarcodeMatch> getBarcodeMatch() { return barcodeMatch; }
    public List<File> getFile() { return file; }
    public List<GeneralLabelFormat> getGeneralLabelFormat() { return generalLabelFormat; }
    public List<HeadingFoot> getHeadingFoot() { return headingFoot; }
    public List<LabelFormat> getLabelFormat() { return labelFormat; }
    public List<MarkUp> getMarkUp() { return markUp; }
    public List<Market> getMarket() { return market; }
    public List<NutritionInformation> getNutritionInformation() { return nutritionInformation; }
    public List<Password> getPassword() { return password; }
    public List<PaymentMethod> getPaymentMethod() { return paymentMethod; }
    public List<ItemGroup> getItemGroup() { return itemGroup; }
    public List<Item> getItem() { return item; }
    public List<ExtraText> getExtraText() { return extraText; }
    public List<PresetKey> getPresetKey() { return presetKey; }
    public List<PrivateTraceInfo> getPrivateTraceInfo() { return privateTraceInfo; }
    public List<Ticket> getTicket() { return ticket; }
    public List<RunningMessage> getRunningMessage() { return runningMessage; }
    public List<DisplayEngineTickers> getDisplayEngineTickers() { return displayEngineTickers; }
    public List<DisplayEngineSettings> getDisplayEngineSettings() { return displayEngineSettings; }
    public List<DisplayEnginePlayLists> getDisplayEnginePlayLists() { return displayEnginePlayLists; }
    public List<DisplayEngineMedia> getDisplayEngineMedia() { return displayEngineMedia; }
    public List<SpecialPrice> getSpecialPrice() { return specialPrice; }
    public List<StoreInfo> getStoreInfo() { return storeInfo; }
    public List<BranchText> getBranchText() { return branchText; }
    public List<Tare> getTare() { return tare; }
    public List<TaxRule> getTaxRule() { return taxRule; }
    public List<Tender> getTender() { return tender; }
    public List<User> getUser() { return user; }
    public List<Bram> getBram() { return bram; }
    public List<Scale> getScale() { return scale; }
    public List<CheckOnline> getCheckOnline() { return checkOnline; }
    public List<DeviceStatus> getDeviceStatus() { return deviceStatus; }
    /**
     * Stores the given reference as is. Passing null clears the value.
     */
    public void setAccessRights(AccessRights accessRights) { this.accessRights = accessRights; }
}
