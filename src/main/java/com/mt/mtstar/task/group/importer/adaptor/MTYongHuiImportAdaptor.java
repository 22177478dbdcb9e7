/*
 * Imports private trace records from an external database and writes them out as XML files.
 * doImport unmarshals the configuration, then importYongHui builds the JDBC template and reads the
 * SQL file. It loads the store codes of folder 0 and rewrites the SQL so that only those stores
 * are queried. For the PrivateTraceInfo data type only, it maps the rows to PrivateTraceInfo
 * objects whose local store ID comes from the store map. outputImportFile writes the records in
 * batches to numbered data files and finishes with a run-result file.
 */
package com.mt.mtstar.task.group.importer.adaptor;

import com.mt.mtstar.common.constant.ImportTaskReturnCode;
import com.mt.mtstar.common.util.CheckUtils;
import com.mt.mtstar.common.util.FileUtils;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.MTResult;
import com.mt.mtstar.domain.importproxy.MTRunDetails;
import com.mt.mtstar.domain.importproxy.MTRunResult;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.PrivateTraceInfo;
import com.mt.mtstar.service.org.StoreService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MTYongHuiImportAdaptor extends AbstractMTImportAdaptor {
	private static final Logger logger = LoggerFactory.getLogger(MTYongHuiImportAdaptor.class);
	/**
	 * Compared with the configuration's data type, and also used as the prefix of the generated
	 * data file names.
	 */
	private static final String IMPORT_TYPE_TRACEABILITY = "PrivateTraceInfo";

	@Resource
	private StoreService storeService;

	/**
	 * Hides the inherited field of the same name but is injected from the same bean name, so
	 * configurations in this class are read through this reference.
	 */
	@Resource(name = "importJaxb2Marshaller")
	private Unmarshaller importUnmarshaller;

	@Override
	public int doImport(String configFilePath) {
		logger.info("YongHui import begins...");
		if (StringUtils.isEmpty(configFilePath)) {
			return ImportTaskReturnCode.CONFIGURATION_FILE_PATH_ERROR.value();
		}

		try {
			MTImportConfiguration importConfiguration = (MTImportConfiguration) this.importUnmarshaller
					.unmarshal(new StreamSource(configFilePath));
			return importYongHui(importConfiguration);
		} catch (Exception e) {
			logger.error("error in reading import configuration: " + e);
			return ImportTaskReturnCode.LOAD_CONFIGURATION_ERROR.value();
		}
	}

	private int importYongHui(MTImportConfiguration importConfiguration) {
		// load dbi configuration
		NamedParameterJdbcTemplate importJdbcTemplate = getJdbcTemplate();
		if (importJdbcTemplate == null) {
			return ImportTaskReturnCode.DBI_INIT_ERROR.value();
		}

		if (StringUtils.isEmpty(importConfiguration.getSourceDataFolder())
				|| StringUtils.isEmpty(importConfiguration.getSourceDataFileName())) {
			return ImportTaskReturnCode.IMPORT_FILE_PATH_ERROR.value();
		}

		String importSqlFilePath = importConfiguration.getSourceDataFolder() + File.separator
				+ importConfiguration.getSourceDataFileName();

		String importSql;
		Map<String, Integer> stores = null;
		try {
			// The charset is whatever this project's FileUtils.getFilecharset returns for the
			// path; commons-io FileUtils is written out in full because the two class names clash.
			importSql = org.apache.commons.io.FileUtils.readFileToString(new File(importSqlFilePath),
					FileUtils.getFilecharset(importSqlFilePath));
			if (StringUtils.isEmpty(importSql)) {
				return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
			}
			// A failure while loading stores gets the same DBI_OPEN_DATABASE_ERROR code as an
			// empty SQL file.
			try {
				stores = getImportStores();
			} catch (Exception e) {
				logger.error("Exception while importing stores.", e);
				return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
			}
			// The quoted list is spliced into the SQL below. With codes A01 and B'2, strStores
			// becomes 'A01','B''2', and "select * from t where x=1" becomes "select * from t WHERE
			// storeCode collate utf8_bin in ('A01','B''2') AND x=1". quoteReplacement keeps any $
			// or \ in a code literal, and the order of codes follows HashMap iteration.
			StringBuilder strStores = new StringBuilder();
			if (!stores.isEmpty()) {
				for (String store : stores.keySet()) {
					strStores.append("'").append(store.replace("'", "''")).append("'").append(",");
				}
				// Drops the trailing comma left by the loop.
				strStores.deleteCharAt(strStores.length() - 1);
			} else {
				// With no stores, the list is '' so the rewritten IN clause is still valid SQL.
				strStores.append("''");
			}
			// restrict every WHERE clause of the import sql to the known store codes
			importSql = importSql.replaceAll("(?i)where",
					Matcher.quoteReplacement("WHERE storeCode collate utf8_bin in (" + strStores + ") AND"));
			logger.debug(importSql);
		} catch (IOException e) {
			logger.error("Exception while reading import sql file.", e);
			return ImportTaskReturnCode.OPEN_FILE_FAILED.value();
		}

		List<PrivateTraceInfo> privateTraces = null;

		String dataType = importConfiguration.getDataType();
		// Any other data type stops here with DATA_FILE_ERROR and no query is run.
		if (IMPORT_TYPE_TRACEABILITY.equals(dataType)) {
			try {
				privateTraces = importPrivateTrace(importJdbcTemplate, importSql);
			} catch (Exception e) {
				logger.error("Exception while importing privateTrace.", e);
				return ImportTaskReturnCode.DBI_OPEN_DATABASE_ERROR.value();
			}
			// userData2 holds the row's StoreCode. Its store number from the map becomes the local
			// store ID, and the value falls back to "0" when CheckUtils.isEmpty judges the
			// looked-up number empty.
			for (PrivateTraceInfo privateTrace : privateTraces) {
				privateTrace.setLocalStoreID(CheckUtils.isEmpty(stores.get(privateTrace.getUserData2())) ?
						String.valueOf(0) : stores.get(privateTrace.getUserData2()).toString());
			}
			return outputImportFile(importConfiguration, privateTraces);
		} else {
			return ImportTaskReturnCode.DATA_FILE_ERROR.value();
		}
	}

	/**
	 * Columns are read by their exact names: Id goes to userData1, and StoreCode to userData2,
	 * which later decides the store ID. A missing column or null value throws NullPointerException
	 * and a non-numeric PLU throws NumberFormatException; the caller turns either into
	 * DBI_OPEN_DATABASE_ERROR.
	 */
	protected List<PrivateTraceInfo> importPrivateTrace(NamedParameterJdbcTemplate jdbcTemplate, String dataSql) {
		List<Map<String, Object>> list = jdbcTemplate.queryForList(dataSql, new MapSqlParameterSource());
		List<PrivateTraceInfo> privateTraces = new ArrayList<PrivateTraceInfo>();
		for (Map<String, Object> item : list) {
			PrivateTraceInfo privateTrace = new PrivateTraceInfo();
			privateTrace.setUserData1(item.get("Id").toString());
			privateTrace.setID(item.get("TraceInfoID").toString());
			privateTrace.setPLU(Integer.parseInt(item.get("PLU").toString()));
			privateTrace.setTraceNo(item.get("PrivateTraceInfoTraceNo").toString());
			privateTrace.setCreationDate(item.get("PrivateTraceInfoCreationDate").toString());
			privateTrace.setTraceText(item.get("PrivateTraceInfoTraceText").toString());
			privateTrace.setDescription(item.get("PrivateTraceInfoDescription").toString());
			privateTrace.setUserData2(item.get("StoreCode").toString());
			privateTraces.add(privateTrace);
		}

		return privateTraces;
	}

	/**
	 * Maps store code to store number for stores matching folderNo 0, skipping stores whose code
	 * is empty; if two stores share a code, the one listed later overwrites the earlier.
	 */
	private Map<String, Integer> getImportStores() {
		Map<String, Integer> storeCodes = new HashMap<String, Integer>();

		CommonFilter commonFilter = new CommonFilter();
		commonFilter.addExact("folderNo", 0);
		List<Store> stores = storeService.list(commonFilter, null);
		for (Store store : stores) {
			if (!StringUtils.isEmpty(store.getStoreCode())) {
				storeCodes.put(store.getStoreCode(), store.getStoreNo());
			}
		}
		return storeCodes;
	}

	/**
	 * Each list returned by ListUtils.partition with generatedDatasOnce becomes one Data element
	 * and one file. Any exception here, including a null destination data type, is reported as
	 * OUTPUT_DATAS_FAILED.
	 */
	protected int outputImportFile(MTImportConfiguration importConfiguration,
			List<PrivateTraceInfo> privateTraceInfos) {
		Writer writer = null;
		try {
			String destFolder = importConfiguration.getDestDataFolder();
			// Lowercased for the file extension: destDataType "XML" makes the second batch
			// <destFolder>/PrivateTraceInfo2.xml.
			String destDataType = importConfiguration.getDestDataType().toLowerCase();
			int datasOnce = importConfiguration.getGeneratedDatasOnce();
			List<Data> privateTraceInfoDatas = new ArrayList<Data>();
			ObjectFactory objectFactory = new ObjectFactory();
			if (privateTraceInfos != null) {
				List<List<PrivateTraceInfo>> splitPrivateTraceInfos = ListUtils.partition(privateTraceInfos, datasOnce);
				for (List<PrivateTraceInfo> list : splitPrivateTraceInfos) {
					Data data = objectFactory.createData();
					data.getPrivateTraceInfo().addAll(list);
					privateTraceInfoDatas.add(data);
				}
			}
			// output generated files
			if (!privateTraceInfoDatas.isEmpty()) {
				for (int i = 0; i < privateTraceInfoDatas.size(); i++) {
					String filePath = destFolder + File.separator + IMPORT_TYPE_TRACEABILITY + (i + 1) + "."
							+ destDataType;
					File file = FileUtils.createFile(new File(filePath));
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
					marshaller.marshal(privateTraceInfoDatas.get(i), new StreamResult(writer));
					// Each writer is closed inside the loop so its file is flushed before the
					// variable is reused for the next one; the finally block only covers the last
					// writer.
					if (writer != null) {
						writer.close();
					}
				}
			}

			// 生成结果文件
			String resultFilePath = importConfiguration.getRunResultFilePath();
			com.mt.mtstar.domain.importproxy.ObjectFactory importFactory = new com.mt.mtstar.domain.importproxy.ObjectFactory();
			// 1: createMTRunResult
			MTRunResult mtRunResult = importFactory.createMTRunResult();
			// 2: createMTResult
			MTResult mtResult = importFactory.createMTResult();
			// Every fetched record is reported as succeeded, with zero failures and total equal to
			// the list size.
			mtResult.setTotalCount(privateTraceInfos.size());
			mtResult.setSucceededCount(privateTraceInfos.size());
			mtResult.setFailedCount(0);
			// 3: setMTResult
			mtRunResult.setMTResult(mtResult);
			// 4: createMTRunDetails
			MTRunDetails mtRunDetails = importFactory.createMTRunDetails();
			// 5: setMTRunDetails
			mtRunResult.setMTRunDetails(mtRunDetails);
			// Output import result
			File file = FileUtils.createFile(new File(resultFilePath));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			// The result file uses the import marshaller, while the data files above use the
			// separate jaxb2Marshaller.
			importMarshaller.marshal(mtRunResult, new StreamResult(writer));
			if (writer != null) {
				writer.close();
			}

		} catch (Exception e) {
			logger.error("error in outputing xml files." + e);
			return ImportTaskReturnCode.OUTPUT_DATAS_FAILED.value();
		} finally {
			// Also runs after a normal close and after an exception, so a writer left open by a
			// failed marshal is released.
			IOUtils.closeQuietly(writer);
		}
		return ImportTaskReturnCode.SUCCESSFUL.value();

	}
}
