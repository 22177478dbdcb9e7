package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.DataFolder;
import com.mt.mtstar.service.ServiceImpl;

import java.util.Date;

import org.springframework.stereotype.Service;

/** Data folders: one row per folder number and content (data) type. */
@Service("dataFolderService")
public class DataFolderService extends ServiceImpl<DataFolder, String> {

    /**
     * Stamps the folder of this data type with its last modifier and modification time. DataFolder
     * has no system-mode property, so systemMode is not stored.
     */
    public void touch(String dataType, Integer folderNo, String modifier, Date now,
            String systemMode) {
        // Bulk JPQL update: it skips the persistence context, so DataFolder entities already
        // loaded keep their old modifier and time. If no folder matches the number and type,
        // nothing changes and no error is raised.
        entityManager.createQuery("update DataFolder f set f.modifier = :modifier, f.mDatetime = :now"
                        + " where f.folderNo = :folderNo and f.contentType = :type")
                .setParameter("modifier", modifier).setParameter("now", now)
                .setParameter("folderNo", folderNo).setParameter("type", dataType).executeUpdate();
    }
}
