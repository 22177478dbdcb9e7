/*
 * Creates a new, empty instance of each type it lists. Every method calls that type's no-argument
 * constructor and returns the result, so no method shares state with another and the order of
 * calls does not matter. When a JAXBContext is built from this class, JAXB takes the types it
 * handles from the return types of these methods. A type reached only through this registry
 * therefore needs a create method here.
 */
package com.mt.mtstar.domain.scaleproxy;

import javax.xml.bind.annotation.XmlRegistry;

/** Factory of the package's types; JAXB binds the package through it. */
@XmlRegistry
public class ObjectFactory {
    /**
     * Returns a Data whose record lists are all empty and whose accessRights is null.
     */
    public Data createData() {
        return new Data();
    }

    /**
     * Returns an MTTask whose three wrapper fields are null. Callers set them before touching the
     * wrappers' lists.
     */
    public MTTask createMTTask() {
        return new MTTask();
    }

    /**
     * MTTaskResult inherits every property from MTTaskResultType, and its own class adds only the
     * root element declaration.
     */
    public MTTaskResult createMTTaskResult() {
        return new MTTaskResult();
    }

    /**
     * Returns a holder whose result list starts empty.
     */
    public MTTaskResults createMTTaskResults() {
        return new MTTaskResults();
    }

    public Devices createDevices() {
        return new Devices();
    }

    public Commands createCommands() {
        return new Commands();
    }

    public AccessRights createAccessRights() {
        return new AccessRights();
    }

    public Item createItem() {
        return new Item();
    }

    /**
     * The method name joins the outer and inner class names. The returned ETTexts is not attached
     * to any ExtraText, so the caller must pass it to setETTexts.
     */
    public ExtraText.ETTexts createExtraTextETTexts() {
        return new ExtraText.ETTexts();
    }

    public ExtraText createExtraText() {
        return new ExtraText();
    }

    public ETText createETText() {
        return new ETText();
    }

    public PresetKey createPresetKey() {
        return new PresetKey();
    }

    public BarcodeMatch createBarcodeMatch() {
        return new BarcodeMatch();
    }

    /**
     * Returns this package's File record, not java.io.File.
     */
    public File createFile() {
        return new File();
    }

    public HeadingFoot createHeadingFoot() {
        return new HeadingFoot();
    }

    public LabelFormat createLabelFormat() {
        return new LabelFormat();
    }

    public MarkUp createMarkUp() {
        return new MarkUp();
    }

    public NutritionInformation createNutritionInformation() {
        return new NutritionInformation();
    }

    public PaymentMethod createPaymentMethod() {
        return new PaymentMethod();
    }

    public ItemGroup createItemGroup() {
        return new ItemGroup();
    }

    public SpecialPrice createSpecialPrice() {
        return new SpecialPrice();
    }

    public Tare createTare() {
        return new Tare();
    }

    public TaxRule createTaxRule() {
        return new TaxRule();
    }

    public Tender createTender() {
        return new Tender();
    }

    public User createUser() {
        return new User();
    }

    public RunningMessage createRunningMessage() {
        return new RunningMessage();
    }

    public Setting createSetting() {
        return new Setting();
    }

    /**
     * Uses the same outer-plus-inner naming, here for Setting's nested Scales holder.
     */
    public Setting.Scales createSettingScales() {
        return new Setting.Scales();
    }

    /**
     * From here on, the display engine types are created one level at a time, and a caller links
     * each parent to its children through their list getters.
     */
    public DisplayEngineTickers createDisplayEngineTickers() {
        return new DisplayEngineTickers();
    }

    public Tickers createTickers() {
        return new Tickers();
    }

    public Ticker createTicker() {
        return new Ticker();
    }

    public TickerLines createTickerLines() {
        return new TickerLines();
    }

    public TickerLine createTickerLine() {
        return new TickerLine();
    }

    public DisplayEngineSettings createDisplayEngineSettings() {
        return new DisplayEngineSettings();
    }

    public EngineSettings createEngineSettings() {
        return new EngineSettings();
    }

    public EngineSetting createEngineSetting() {
        return new EngineSetting();
    }

    public DisplayEnginePlayLists createDisplayEnginePlayLists() {
        return new DisplayEnginePlayLists();
    }

    public PlayLists createPlayLists() {
        return new PlayLists();
    }

    public PlayList createPlayList() {
        return new PlayList();
    }

    public PlayListItems createPlayListItems() {
        return new PlayListItems();
    }

    public PlayListItem createPlayListItem() {
        return new PlayListItem();
    }

    public DisplayEngineMedia createDisplayEngineMedia() {
        return new DisplayEngineMedia();
    }

    public Media createMedia() {
        return new Media();
    }

    public MediaItem createMediaItem() {
        return new MediaItem();
    }
}
