/*
 * Writes converted private trace records in one batch and, for one import adaptor module, marks
 * the matching rows in that adaptor's own database as handled. convertFromProxy fills the
 * inherited wrapper list through the trace service. batchCreate reads that list, collapses
 * duplicates and stores what is left. postBatchWrite reads the same list again, so it expects the
 * conversion to have run first. The JDBC template for the adaptor database is built anew on every
 * postBatchWrite call that reaches the update.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.constant.DatabaseTypeEnum;
import com.mt.mtstar.common.constant.MTImportAdaptorEnum;
import com.mt.mtstar.domain.entity.PrivateTrace;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.PrivateTraceInfo;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.PrivateTraceService;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.util.StringUtils;

public class PrivateTraceBatchWriter extends AbstractGenericBatchWriter<PrivateTrace, PrivateTraceInfo> implements BatchWriter {

    @Resource
    private PrivateTraceService privateTraceService;

    @Override
    protected ScaleDataService<PrivateTrace, String, PrivateTraceInfo> getDataService() {
        return (ScaleDataService) this.privateTraceService;
    }

    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs) {
        // The returned size counts every converted wrapper, including those flagged deleted.
        setEntityWrapperList(privateTraceService.convertFromProxy(data, version, folderNo, delFolderNo, retrieveArgs));
        return getEntityWrapperList().size();
    }

    @Override
    public int batchCreate() {
        List<EntityWrapperBean<PrivateTrace>> entityWrapperList = getEntityWrapperList();
        if (entityWrapperList == null || entityWrapperList.isEmpty()) {
            return 0;
        }
        int count = 0;
        // Records with no userData1 are keyed by their id, so a later record with the same id
        // replaces the earlier one. Records with userData1 are keyed by store and trace number,
        // and the first one wins: two records for store 5 and trace 12 share the key 5_12, and
        // only the one met first is stored.
        Map<String, PrivateTrace> privateTracesMap = new HashMap<>();
        for (EntityWrapperBean<PrivateTrace> wrapper : entityWrapperList) {
            PrivateTrace privateTrace = wrapper.getEntity();
            if (privateTrace.getUserData1() == null || privateTrace.getUserData1().isEmpty()) {
                privateTracesMap.put(privateTrace.getId(), privateTrace);
            } else {
                String strKey = String.format("%1$s_%2$s", privateTrace.getStoreNo(), privateTrace.getTraceNo());
                if (!privateTracesMap.containsKey(strKey)) {
                    privateTracesMap.put(strKey, privateTrace);
                }
            }
            // The count covers every wrapper not flagged deleted, including ones dropped as
            // duplicates above, so it can exceed the number of rows handed to the data service.
            if (!wrapper.isDeleted()) {
                count++;
            }
        }
        this.getDataService().batchCreate(privateTracesMap.values());
        return count;
    }

    @Override
    public void postBatchWrite(ImportWriteParam importWriteParam) {
        if (MTImportAdaptorEnum.YONGHUI_TRACEABILITY.moduleName().equals(importWriteParam.getImportAdaptorModule())) {
            List<String> userIds = new ArrayList<>();
            // Every record's userData1 is collected, repeats included, and each is matched against
            // the id column of the adaptor table.
            if (getEntityWrapperList().size() > 0) {
                for (EntityWrapperBean<PrivateTrace> entityWrapperBean : getEntityWrapperList()) {
                    PrivateTrace trace = entityWrapperBean.getEntity();
                    userIds.add(trace.getUserData1());
                }

                NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(importWriteParam);
                // Only rows still in state 0 move to state 1, so a second run for the same ids
                // changes nothing further.
                String sql = "update jk_qrcodedata set state = 1,updateTime=now() where id in (:userIds) and state = 0";
                jdbcTemplate.update(sql, new MapSqlParameterSource("userIds", userIds));
            }
        }
    }

    /**
     * Builds a template on a new driver data source for the adaptor's own database. Any failure in
     * loading the driver or setting it up is thrown with its cause.
     */
    protected NamedParameterJdbcTemplate getJdbcTemplate(ImportWriteParam importWriteParam) {
        NamedParameterJdbcTemplate importJdbcTemplate = null;
        try{
            SimpleDriverDataSource dataSource = new SimpleDriverDataSource();
            String driverName = DatabaseTypeEnum.getClassName(importWriteParam.getAdaptorDatabaseDriver());
            dataSource.setDriver((Driver)Class.forName(driverName).newInstance());
            dataSource.setUrl(importWriteParam.getAdaptorDatabaseUrl());
            String user = importWriteParam.getAdaptorDatabaseUser();
            String password = importWriteParam.getAdaptorDatabasePassword();
            // An empty user or password leaves that data source field unset instead of setting an
            // empty value.
            if(!StringUtils.isEmpty(user)) {
                dataSource.setUsername(user);
            }
            if (!StringUtils.isEmpty(password)) {
                dataSource.setPassword(password);
            }
            importJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
        }catch (Exception e){
            throw new IllegalStateException("Cannot set up the import adaptor's database driver.", e);
        }
        return importJdbcTemplate;
    }
}
