/*
 * Supplies the shared state and steps for classes that turn a TaskImport into import files. The
 * constructor creates a result already marked succeeded with an XML count of zero, then calls the
 * subclass's initDataType. Because that call runs inside this constructor, subclass field
 * initializers have not yet run when initDataType executes. getImportConfiguration builds the
 * converter settings under ImporterSubTask.IMPORT_DIR_PATH. getImportContentInfos reads the task's
 * JSON content description.
 */
package com.mt.mtstar.task.group.importer;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.DataTypeEnum;
import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.domain.entity.TaskImport;
import com.mt.mtstar.domain.importproxy.MTImportConfiguration;
import com.mt.mtstar.domain.importproxy.ObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public abstract class AbstractImportFileGenerator {
	protected TaskImport taskImport;
	protected ImportFileGeneratorResult importResult;
	protected Map<String, ImportExportContentInfoDto> dataTypeMap = new HashMap<>();
	protected String dataType;
	protected String configPskType;
	protected String importDataType;
	protected String taskExecId;

	/**
	 * Base constructor.
	 * 
	 * @param taskImport
	 */
	public AbstractImportFileGenerator(TaskImport taskImport) {
		this.taskImport = taskImport;
		importResult = new ImportFileGeneratorResult();
		importResult.setSucceed(true);
		importResult.setXmlCount(0);
		initDataType();
	}

	public void setTaskExecId(String taskExecId) {
		this.taskExecId = taskExecId;
	}

	public abstract Logger getLogger();

	/**
	 * Initializes data type, or types.
	 */
	protected abstract void initDataType();

	/**
	 * Builds import configuration.
	 * 
	 * @param objectFactory
	 * 
	 * @return
	 */
	protected MTImportConfiguration getImportConfiguration(ObjectFactory objectFactory) {
		// The "parsed" folder and ParseResult.xml set below are the same paths that
		// ImportParseManagerImpl.doParse watches and reads, so changing them here means changing
		// them there too.
		MTImportConfiguration configuration = objectFactory.createMTImportConfiguration();

		/* Creates the configuration. */
		configuration.setAdaptorName("Standard");
		configuration.setFetchMethod("Local");
		configuration.setSourceDataFolder(ImporterSubTask.IMPORT_DIR_PATH + "source");
		configuration.setDestDataType("Xml");
		configuration.setDestDataFolder(ImporterSubTask.IMPORT_DIR_PATH + "parsed");
		configuration.setRunResultFilePath(ImporterSubTask.IMPORT_DIR_PATH + "ParseResult.xml");
		configuration.setLogFolder(ImporterSubTask.IMPORT_DIR_PATH + "log");
		configuration.setGeneratedDatasOnce(ImporterSubTask.BATCH_SIZE);
		configuration.setMaxRunDetailsCount(ImporterSubTask.MAX_PARSE_ERROR_COUNT);
		// The scale type is set only when dataTypeMap has an entry under the preset key's scale
		// key type. Otherwise it keeps whatever default the configuration object has.
		if (dataTypeMap.containsKey(DataTypeEnum.PRESETKEY.scaleKeyType())) {
			configuration.setScaleType(dataTypeMap.get(DataTypeEnum.PRESETKEY.scaleKeyType()).getTargetScaleType());
		}

		return configuration;
	}

	/**
	 * Expects taskImport's content info to be a JSON array and returns one DTO per element. A
	 * malformed string throws a JsonParseException or a JsonMappingException, and nothing is
	 * caught here.
	 */
	protected List<ImportExportContentInfoDto> getImportContentInfos() throws JsonParseException,
			JsonMappingException, IOException {
		ObjectMapper jsonMapper = new ObjectMapper();
		// Property names match regardless of case, and unknown properties are ignored. For
		// example, an element {"targetscaletype": "x", "extra": 1} still fills targetScaleType.
		jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		TypeFactory typeFactory = jsonMapper.getTypeFactory();
		return jsonMapper.readValue(taskImport.getContentInfo(),
				typeFactory.constructCollectionType(ArrayList.class, ImportExportContentInfoDto.class));
	}
}
