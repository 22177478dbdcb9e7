/*
 * Writes a Bram data file for a scale instead of database rows. convertFromProxy finds the Bram
 * file already produced under the transmitter's XML output directory. It then writes a header line
 * naming the scale type and software version, followed by that file's bytes, to a target path.
 * Location, target path and header values come from prepareRetrieveArgs by position, so both
 * methods must keep the same order. The database-bound steps are overridden as no-ops, and
 * batchCreate reports one record.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.business.ContentInfoDto;
import com.mt.mtstar.domain.entity.TaskTransLogDetail;
import com.mt.mtstar.domain.scaleproxy.Bram;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Firmware;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.task.group.scaletrans.transmitter.AbstractGenericTransmitter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Bram批量写入。
 *
 */
public class BramBatchWriter extends AbstractGenericBatchWriter<String, Firmware> implements BatchWriter {


    /**
     * Supplies no data service; deleteByFolder, batchCreate, changeIsolatedFolderNo and
     * mergeFieldsByFolder are overridden below without calling it.
     */
    @Override
    protected ScaleDataService<String, String, Firmware> getDataService() {
        return null;
    }


    /**
     * 准备数据从服务器中检索的参数。
     *
     * @param logDetail      日志明细
     * @param currentContent 当前内容
     * @return 参数集合。
     */
    @Override
    public List<Object> prepareRetrieveArgs(TaskTransLogDetail logDetail, ContentInfoDto currentContent) {
        // convertFromProxy reads this order back. Index 0, the log id, is the directory name;
        // index 1, the content's extra info, is the output file path; indexes 2 and 3, the scale
        // type name and software version, go into the header.
        List<Object> retrieveArgs = new ArrayList<>();
        retrieveArgs.add(logDetail.getTaskTransLog().getId());
        retrieveArgs.add(currentContent.getExtraInfo());
        retrieveArgs.add(logDetail.getScaleType().getTypeName());
        retrieveArgs.add(logDetail.getScale().getSoftVersion());
        return retrieveArgs;
    }


    /**
     * 将给定的Data的数据转换为实体数据。
     *
     * @param data         数据实体
     * @param version      当前导入的版本标记
     * @param folderNo     导入目标文件夹
     * @param delFolderNo  隔离文件夹
     * @param retrieveArgs 检索参数
     * @return 处理的记录数。
     */
    @Override
    public int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs) {
        List<Bram> bramList = data.getBram();
        // No Bram entry means nothing is written and zero records are reported.
        if (bramList.isEmpty()) {
            return 0;
        }

        // Without the four positional arguments there is no source or target path, so nothing is
        // written.
        if (retrieveArgs == null || retrieveArgs.isEmpty()) {
            return 0;
        }

        String tmpPath = (String) retrieveArgs.get(0);
        String filePath = (String) retrieveArgs.get(1);
        String ctlcodeTypeName = (String) retrieveArgs.get(2);
        String ctlcodeVersion = (String) retrieveArgs.get(3);

        // Only the first Bram entry is used; any further entries are ignored.
        Bram bram = bramList.get(0);
        String destBramFileStr = AbstractGenericTransmitter.XML_DIR_PATH
                + tmpPath + File.separator + "Output" + File.separator
                + bram.getDataFile();
        File destBramFile = new File(destBramFileStr);
        // Returns 0 when the transmitter has not produced the source file.
        if (!destBramFile.exists()) {
            return 0;
        }


        List<String> lines = new ArrayList<>();
        // For example, type name T1 and version 2 give the header ScaleManager_T1_2.
        lines.add("ScaleManager_" + ctlcodeTypeName + "_" + ctlcodeVersion);
        File bramFile = new File(filePath);
        try {
            // Deleting and then touching leaves an empty file at the target path, so no earlier
            // content survives.
            if (bramFile.exists()) {
                bramFile.delete();
            }
            FileUtils.touch(bramFile);
            // 先写入头信息，再追加Bram文件内容
            FileUtils.writeLines(bramFile, "UTF-8", lines);
            // Append mode keeps the header written just above and adds the source bytes after it
            // unchanged.
            FileUtils.writeByteArrayToFile(bramFile, Files.readAllBytes(Paths.get(destBramFileStr)), true);
        } catch (Exception e) {
            // A failure while writing is thrown on, so the retrieve fails as for unreadable data
            // instead of reporting a missing or partial file as one processed record.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // One written file counts as one processed record.
        return 1;
    }

    @Override
    public void deleteByFolder(int folderNo, List<Object> args) {
        //空实现。
    }

    /**
     * 将实体集合中的数据存入数据库。
     *
     * @return 实际创建的记录数。
     */
    @Override
    public int batchCreate() {
        // Returns 1 with nothing stored, since no entities are kept for this data type.
        return 1;
    }

    /**
     * 更改指定的导入特征文件的隔离文件夹号。
     *
     * @param fromFolderNo
     * @param toFolderNo
     */
    @Override
    public void changeIsolatedFolderNo(int fromFolderNo, int toFolderNo) {
        //空实现。
    }


    /**
     * 从临时区合并数据到目标文件夹。
     *
     * @param tmpFolderNo
     * @param destFolderNo
     */
    @Override
    public void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int tmpFolderNo, int destFolderNo) {
        //空实现。
    }



}
