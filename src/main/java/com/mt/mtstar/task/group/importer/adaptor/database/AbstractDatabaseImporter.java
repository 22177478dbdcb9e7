/*
 * Turns rows from a database query into JAXB data objects and writes them as XML files, plus one
 * run-result file. importFormDatabase fetches all rows and hands each one to the subclass's
 * parseObject. It deduplicates the parsed objects by getPrimaryKey and passes the survivors to
 * exportDataToXml, which groups them into Data objects through addToData, names the files after
 * getScaleKeyType and reports counts. The totalCount field carries the raw row count from the
 * first method to the second, so exportDataToXml relies on importFormDatabase having set it
 * earlier in the same run.
 */
package com.mt.mtstar.task.group.importer.adaptor.database;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.oxm.Marshaller;

public abstract class AbstractDatabaseImporter<U> implements DatabaseImporter {

    @Resource(name = "importJaxb2Marshaller")
    protected Marshaller importMarshaller;

    @Resource(name = "jaxb2Marshaller")
    protected Marshaller marshaller;

    /**
     * Created on first use by getObjectFactory and reused afterwards; subclasses reach it only
     * through that getter.
     */
    private ObjectFactory objectFactory;

    /**
     * Number of rows the query returned, including rows later rejected or merged as duplicates;
     * set in importFormDatabase and read when the result counts are written.
     */
    protected int totalCount;

    protected ObjectFactory getObjectFactory() {
        if (objectFactory == null) {
            objectFactory = new ObjectFactory();
        }
        return objectFactory;
    }

    protected abstract Logger getLogger();

    /**
     * parse a sql row result to the pojo object
     * @param rowData
     * @return
     */
    protected abstract U parseObject(Map<String, Object> rowData);

    /**
     * acquire the primary key of the pojo object
     * @param data
     * @return
     */
    protected abstract String getPrimaryKey(U data);

    /**
     * add the pojo objects to the data
     * @param importDataList
     * @param data
     */
    protected abstract void addToData(List<U> importDataList, Data data);

    /**
     * acquire the scale key type of the pojo object
     * @return
     */
    protected abstract String getScaleKeyType();

    @Override
    public int importFormDatabase(NamedParameterJdbcTemplate jdbcTemplate, String dataSql, MTImportConfiguration importConfiguration) {
        long beginFetch = System.currentTimeMillis();
        // The query runs with an empty parameter source, so dataSql can carry no named parameters,
        // and every row is loaded into memory at once.
        List<Map<String, Object>> dataList = jdbcTemplate.queryForList(dataSql, new MapSqlParameterSource());
        long endFetch = System.currentTimeMillis();
        getLogger().info(endFetch - beginFetch + " ms to fetch rows from customer database.");

        //use map as container avoid the duplicated objects
        Map<String, U> importMap = new HashMap<>();
        totalCount = dataList.size();
        long beginParse = System.currentTimeMillis();
        // Rows for which parseObject returns null are dropped, and when two rows give the same
        // primary key the later row replaces the earlier one in the map.
        for (Map<String, Object> rowData : dataList) {
            U data = parseObject(rowData);
            if (data != null) {
                importMap.put(getPrimaryKey(data), data);
            }
        }
        long endParse = System.currentTimeMillis();
        getLogger().info(endParse - beginParse + " ms to parse rows.");

        return exportDataToXml(importConfiguration, importMap.values());
    }

    protected int exportDataToXml(MTImportConfiguration importConfiguration, Collection<U> importDatas) {
        Writer writer = null;
        try {
            String destFolder = importConfiguration.getDestDataFolder();
            String destDataType = importConfiguration.getDestDataType().toLowerCase();
            int datasOnce = importConfiguration.getGeneratedDatasOnce();
            List<Data> datas = new ArrayList<>();
            if (importDatas != null) {
                // Splits the objects into groups sized by getGeneratedDatasOnce; each group
                // becomes one Data object and later one file.
                List<List<U>> splitImportDatas = ListUtils.partition(new ArrayList<>(importDatas), datasOnce);

                for (List<U> list : splitImportDatas) {
                    Data data = getObjectFactory().createData();
                    addToData(list, data);
                    datas.add(data);
                }
            }
            if (!datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    // File names are the scale key type, a 1-based group number and the lowercased
                    // destination type, so key type "X" with type "XML" gives X1.xml, X2.xml and
                    // so on in destFolder.
                    String filePath = destFolder + File.separator + getScaleKeyType() + (i + 1) + "." + destDataType;
                    File file = FileUtils.createFile(new File(filePath));
                    writer = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                    marshaller.marshal(datas.get(i), new StreamResult(writer));
                    // Each writer is closed before the next file is opened, so the finally block
                    // only has to close one left open by an exception.
                    if (writer != null) {
                        writer.close();
                    }
                }

            }

            String resultFilePath = importConfiguration.getRunResultFilePath();
            com.mt.mtstar.domain.importproxy.ObjectFactory importFactory = new com.mt.mtstar.domain.importproxy.ObjectFactory();
            MTRunResult mtRunResult = importFactory.createMTRunResult();
            MTResult mtResult = importFactory.createMTResult();
            // Failed is total rows minus distinct objects, so it counts both rejected rows and
            // merged duplicates: 10 rows with 2 rejected and 1 repeated key give succeeded 7 and
            // failed 3.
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
            IOUtils.closeQuietly(writer);
        }
        return ImportTaskReturnCode.SUCCESSFUL.value();
    }
}
