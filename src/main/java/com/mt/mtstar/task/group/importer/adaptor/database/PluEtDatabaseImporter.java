/*
 * Parses each row into both a PLU Item and an ExtraText and writes them as two separate series of
 * XML files in one run. Parsing goes through its own PluDatabaseImporter and EtDatabaseImporter,
 * which it creates itself and uses only for parseObject and file-name prefixes. All marshalling
 * goes through this instance's injected marshallers. The base importFormDatabase still drives
 * fetching and deduplication, while the overridden exportDataToXml splits each group of wrappers
 * into an item Data and an extra-text Data and writes one result file for the whole run.
 */
package com.mt.mtstar.task.group.importer.adaptor.database;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.importproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.Item;
import com.mt.mtstar.task.group.importer.adaptor.PluEtImportWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluEtDatabaseImporter extends AbstractDatabaseImporter<PluEtImportWrapper> implements DatabaseImporter {

    private static final Logger logger = LoggerFactory.getLogger(PluEtDatabaseImporter.class);

    /**
     * Supplies the Item half of each row and the prefix of the item file names.
     */
    private PluDatabaseImporter pluDatabaseImporter;

    /**
     * Supplies the ExtraText half of each row and the prefix of the extra-text file names.
     */
    private EtDatabaseImporter etDatabaseImporter;

    public PluEtDatabaseImporter() {
        this.pluDatabaseImporter = new PluDatabaseImporter();
        this.etDatabaseImporter = new EtDatabaseImporter();
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected PluEtImportWrapper parseObject(Map<String, Object> rowData) {
        PluEtImportWrapper pluEtImportWrapper = new PluEtImportWrapper();
        // Both parsers read the same row map, so one row supplies the PLU fields and the ET fields
        // together.
        Item item = pluDatabaseImporter.parseObject(rowData);
        ExtraText extraText = etDatabaseImporter.parseObject(rowData);
        pluEtImportWrapper.setItem(item);
        pluEtImportWrapper.setExtraText(extraText);
        // A row whose PLU part is rejected is skipped (null); a rejected ET part stays null.
        return item == null ? null : pluEtImportWrapper;
    }

    @Override
    protected String getPrimaryKey(PluEtImportWrapper data) {
        return data.getItem().getDepartmentID() + "," + data.getItem().getPLU();
    }

    @Override
    protected void addToData(List<PluEtImportWrapper> importDataList, Data data) {

    }

    @Override
    protected String getScaleKeyType() {
        return null;
    }

    @Override
    protected int exportDataToXml(MTImportConfiguration importConfiguration, Collection<PluEtImportWrapper> importDatas) {
        Writer writer = null;
        try {
            String destFolder = importConfiguration.getDestDataFolder();
            String destDataType = importConfiguration.getDestDataType().toLowerCase();
            int datasOnce = importConfiguration.getGeneratedDatasOnce();
            List<Data> itemDatas = new ArrayList<>();
            List<Data> extraTextDatas = new ArrayList<>();
            if (importDatas != null) {
                // Each group yields one item Data and one extra-text Data, filled in the same
                // wrapper order, so item file n and extra-text file n cover the same rows.
                List<List<PluEtImportWrapper>> splitImportDatas = ListUtils.partition(new ArrayList<>(importDatas), datasOnce);

                for (List<PluEtImportWrapper> list : splitImportDatas) {
                    Data itemData = getObjectFactory().createData();
                    Data extraTextData = getObjectFactory().createData();
                    for (PluEtImportWrapper pluEtImportWrapper : list) {
                        itemData.getItem().add(pluEtImportWrapper.getItem());
                        extraTextData.getExtraText().add(pluEtImportWrapper.getExtraText());
                    }
                    itemDatas.add(itemData);
                    extraTextDatas.add(extraTextData);
                }
            }
            if (!itemDatas.isEmpty()) {
                for (int i = 0; i < itemDatas.size(); i++) {
                    // Item files are named after the PLU importer's scale key type and numbered
                    // from 1, and all of them are written before any extra-text file.
                    String filePath = destFolder + File.separator + pluDatabaseImporter.getScaleKeyType() + (i + 1) + "." + destDataType;
                    File file = FileUtils.createFile(new File(filePath));
                    writer = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                    marshaller.marshal(itemDatas.get(i), new StreamResult(writer));
                    if (writer != null) {
                        writer.close();
                    }
                }

            }
            if (!extraTextDatas.isEmpty()) {
                for (int i = 0; i < extraTextDatas.size(); i++) {
                    // Extra-text files use the ET importer's scale key type with their own
                    // numbering from 1, matching the item file of the same number.
                    String filePath = destFolder + File.separator + etDatabaseImporter.getScaleKeyType() + (i + 1) + "." + destDataType;
                    File file = FileUtils.createFile(new File(filePath));
                    writer = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                    marshaller.marshal(extraTextDatas.get(i), new StreamResult(writer));
                    if (writer != null) {
                        writer.close();
                    }
                }

            }

            String resultFilePath = importConfiguration.getRunResultFilePath();
            ObjectFactory importFactory = new ObjectFactory();
            MTRunResult mtRunResult = importFactory.createMTRunResult();
            MTResult mtResult = importFactory.createMTResult();
            // Counts are per wrapper, meaning per distinct department and PLU pair, so a row whose
            // ET part was rejected still counts as succeeded; failed is total rows minus that
            // number.
            mtResult.setTotalCount(totalCount);
            mtResult.setSucceededCount(importDatas.size());
            mtResult.setFailedCount(totalCount - importDatas.size());
            mtRunResult.setMTResult(mtResult);
            MTRunDetails mtRunDetails = importFactory.createMTRunDetails();
            mtRunResult.setMTRunDetails(mtRunDetails);
            File file = FileUtils.createFile(new File(resultFilePath));
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            importMarshaller.marshal(mtRunResult, new StreamResult(writer));
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            getLogger().error("error in outputing xml files." + e);
            return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
        } finally {
            // Closes a writer left open when an exception interrupted a write.
            IOUtils.closeQuietly(writer);
        }
        return ImportTaskReturnCode.SUCCESSFUL.value();
    }
}
