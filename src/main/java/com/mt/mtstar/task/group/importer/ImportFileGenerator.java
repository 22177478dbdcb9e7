package com.mt.mtstar.task.group.importer;

import com.mt.mtstar.domain.business.ImportExportContentInfoDto;
import com.mt.mtstar.task.group.importer.adaptor.MTImportAdaptor;
import com.mt.mtstar.task.group.importer.api.MtImportApi;

import java.util.Map;

import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;

/**
 * Prepares one import in the import folder: copies the source, writes the engine configuration,
 * names the engines to run, and afterwards backs up or deletes the source.
 */
public interface ImportFileGenerator {
    void setTaskExecId(String taskExecId);

    /** The comma-joined import types (DataTypeEnum values) of the task. */
    String getImportDataType();

    /** The task's content infos keyed by import scale key type. */
    Map<String, ImportExportContentInfoDto> getImportTypeFolderMap();

    ImportFileGeneratorResult copySourceFile();

    ImportFileGeneratorResult needDoImport();

    ImportFileGeneratorResult getXmlCount(Unmarshaller unmarshaller, Marshaller marshaller);

    ImportFileGeneratorResult generateConfigFiles(Marshaller marshaller);

    /** The engines to run, each with the path of its configuration file. */
    Map<MtImportApi, String> getImportApis(Map<String, MTImportAdaptor> importAdaptorMap);

    String getImportTemplatePath();

    void updateImportTask();

    boolean checkSaveSourceFile();

    boolean checkDeleteSourceFile();
}
