/*
 * Stores imported scales and relinks each one to departments and PLU groups that already exist for
 * the same folder and store, creating only the missing ones. It also tells listeners over JMS
 * which scales changed. convertFromProxy fills the inherited wrapper list. batchCreate saves the
 * scales, swaps each scale's linked departments and groups for stored rows or shared new
 * instances, and saves the new ones. postBatchWrite sends a scale-list-changed message and then
 * writes the links by reloading each saved scale and handing it the lists that batchCreate
 * prepared, so it relies on batchCreate having run on the same list first.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Dept;
import com.mt.mtstar.domain.entity.PluGroup;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.filter.ScaleFilter;
import com.mt.mtstar.domain.jms.ScaleListChangedBean;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.basicdata.DeptService;
import com.mt.mtstar.service.basicdata.PluGroupService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.task.group.importer.ImportWriteParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

public class ScaleBatchWriter extends AbstractGenericBatchWriter<Scale, com.mt.mtstar.domain.scaleproxy.Scale> implements BatchWriter {

    @Resource
    private ScaleService scaleService;

    @Resource
    private DeptService deptService;

    @Resource
    private PluGroupService pluGroupService;

    @Resource
    private JmsSender jmsSender;

    @Override
    protected ScaleDataService<Scale, String, com.mt.mtstar.domain.scaleproxy.Scale> getDataService() {
        return (ScaleDataService) this.scaleService;
    }

    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs) {
        setEntityWrapperList(scaleService.convertFromProxy(data, version, folderNo, delFolderNo, retrieveArgs));
        return getEntityWrapperList().size();
    }


    @Override
    public void deleteByFolder(int folderNo, List<Object> args) {
        // Folder 0 is handled here: its scales whose delete flag is off are flagged deleted, and
        // their ids are broadcast. Any other folder goes to the data service's deleteByFolder, and
        // no message is sent.
        if(folderNo == 0){
            ScaleFilter scaleFilter = new ScaleFilter();
            scaleFilter.addExact("folderNo", folderNo).addExact("deleteFlag", OnOffEnum.OFF.value());
            List<Scale>  deleteScaleList = scaleService.list(scaleFilter, null);
            List<String> deleteScaleIdList = new ArrayList<>();
            for(Scale scale : deleteScaleList){
                deleteScaleIdList.add(scale.getId());
            }
            scaleService.updateDeleteByFolder(deleteScaleIdList, true);

            ScaleListChangedBean scaleListChanged = new ScaleListChangedBean();
            scaleListChanged.setIsDeleted(true);
            scaleListChanged.setIsSyncWithScaleKey(true);
            scaleListChanged.setScaleIdList(deleteScaleIdList);
            // The message goes out even when no scale matched, carrying an empty id list.
            jmsSender.sendScaleListChanged(scaleListChanged);
        }else {
            getDataService().deleteByFolder(folderNo);
        }

    }

    @Override
    public int batchCreate() {
        List<EntityWrapperBean<Scale>> entityWrapperList = getEntityWrapperList();
        if (entityWrapperList == null || entityWrapperList.isEmpty()) {
            return 0;
        }
        // Deleted wrappers are still passed to the data service but are not counted. For example,
        // 5 wrappers with 1 deleted store 5 entities and return 4.
        int count = 0;
        List<Scale> entities = new ArrayList<>();
        for (EntityWrapperBean<Scale> wrapper : entityWrapperList) {
            entities.add(wrapper.getEntity());
            if (wrapper.isDeleted() == false) {
                count++;
            }
        }
        // Scales are saved before their departments and groups are resolved, and the links
        // themselves are written later in postBatchWrite.
        this.getDataService().batchCreate(entities);

        Map<String, Dept>  deptToCreateMap  = new HashMap<String, Dept>();
        Map<String, PluGroup> groupToCreateMap = new HashMap<String, PluGroup>();

        for (Scale scale : entities) {
            // Each linked department is swapped for the stored row when one exists with the same
            // department, folder and store number. Otherwise one shared new instance per
            // department, folder and store number is created for the whole batch.
            if(!scale.getDepts().isEmpty()) {
                // Keyed by department number, so two links on one scale with the same number
                // become one, and the later link replaces the earlier.
                Map<Integer, Dept> scaleDeptMap = new HashMap<Integer, Dept>();
                for(Dept dept : scale.getDepts()) {
                    CommonFilter deptFilter = new CommonFilter();
                    deptFilter.addExact("deptNo", dept.getDeptNo());
                    deptFilter.addExact("folderNo", dept.getFolderNo());
                    deptFilter.addExact("storeNo", dept.getStoreNo());
                    List<Dept> dbDepts = deptService.list(deptFilter, null);

                    if(dbDepts.isEmpty()) {
                        // The batch-wide map is keyed by folder, store and department number, so
                        // a department with the same number in another store or folder is created
                        // on its own.
                        String deptKey = dept.getFolderNo() + "," + dept.getStoreNo() + "," + dept.getDeptNo();
                        Dept deptToCreate = deptToCreateMap.get(deptKey);
                        if (deptToCreate == null) {
                            deptToCreateMap.put(deptKey, dept);
                            deptToCreate = dept;
                        }
                        scaleDeptMap.put(dept.getDeptNo(), deptToCreate);
                    }else {
                        // When several stored rows match, the first one returned is used.
                        Dept dbDept = dbDepts.get(0);
                        scaleDeptMap.put(dbDept.getDeptNo(), dbDept);
                    }
                }
                // The scale's own list is replaced in place, so postBatchWrite later reads the
                // resolved instances rather than the converted ones.
                scale.getDepts().clear();
                scale.getDepts().addAll(scaleDeptMap.values());
            }

            if(!scale.getPluGroups().isEmpty()) {
                // Groups follow the same steps as departments. Each link gets one lookup by group,
                // folder and store number. New groups go into a batch-wide map keyed
                // folder,store,group, and each scale has its own map keyed by group number.
                Map<Integer, PluGroup> scaleGroupMap = new HashMap<Integer, PluGroup>();
                for(PluGroup group : scale.getPluGroups()) {
                    CommonFilter groupFilter = new CommonFilter();
                    groupFilter.addExact("groupNo", group.getGroupNo());
                    groupFilter.addExact("folderNo", group.getFolderNo());
                    groupFilter.addExact("storeNo", group.getStoreNo());
                    List<PluGroup> dbGroups = pluGroupService.list(groupFilter, null);
                    if(dbGroups.isEmpty()) {
                        String groupKey = group.getFolderNo() + "," + group.getStoreNo() + "," + group.getGroupNo();
                        PluGroup groupToCreate = groupToCreateMap.get(groupKey);
                        if (groupToCreate == null) {
                            groupToCreateMap.put(groupKey, group);
                            groupToCreate = group;
                        }
                        scaleGroupMap.put(group.getGroupNo(), groupToCreate);
                    }else {
                        PluGroup dbGroup = dbGroups.get(0);
                        scaleGroupMap.put(dbGroup.getGroupNo(), dbGroup);
                    }
                }
                scale.getPluGroups().clear();
                scale.getPluGroups().addAll(scaleGroupMap.values());
            }
        }

        // Only departments and groups with no stored match are created, once per folder, store and
        // number key.
        deptService.batchCreate(deptToCreateMap.values());
        pluGroupService.batchCreate(groupToCreateMap.values());
        return count;

    }

    @Override
    public void postBatchWrite(ImportWriteParam importWriteParam) {
        // An empty batch returns before any message is built, so no notification is sent for it.
        if (getEntityWrapperList() == null || getEntityWrapperList().isEmpty()) {
            return;
        }

        List<Scale> scales = new ArrayList<>();
        List<String> createdScaleIds = new ArrayList<>();
        for (EntityWrapperBean<Scale> wrapper : getEntityWrapperList()) {
            // Ids from every wrapper, including those flagged deleted, go into the message.
            createdScaleIds.add(wrapper.getEntity().getId());
            scales.add(wrapper.getEntity());
        }

        ScaleListChangedBean scaleListChanged = new ScaleListChangedBean();
        scaleListChanged.setIsDeleted(false);
        scaleListChanged.setIsScaleUseInfo(true);
        scaleListChanged.setIsSyncWithScaleKey(true);
        scaleListChanged.setScaleIdList(createdScaleIds);
        jmsSender.sendScaleListChanged(scaleListChanged);

        List<Scale> savedScales = new ArrayList<>();
        for (Scale scale : scales) {
            // Each scale is reloaded from storage and given the resolved lists. A scale that is
            // not found is skipped and gets no department or group update.
            Scale savedScale = getDataService().find(scale.getId());
            if (savedScale != null) {
                savedScale.setDepts(scale.getDepts());
                savedScale.setPluGroups(scale.getPluGroups());
                savedScales.add(savedScale);
            }
        }

        scaleService.updateDept(savedScales);
        scaleService.updateGroup(savedScales);

    }
}
