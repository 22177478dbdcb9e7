/*
 * Checks the online status of scales by running one status task for all of them through the native
 * ScaleKey API via JNA, then parses the XML result into a map keyed by device ID. The task comes
 * from TaskConverter and is marshalled to XML. The call returns a native wide string, which is
 * read, unmarshalled and finally freed in the finally block. The isFirstRun flag is kept for the
 * caller, which reads it before calling setRunned.
 */
package com.mt.mtstar.task.scalestatus;

import com.mt.mtstar.common.constant.ScaleOnlineStatusEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.CheckOnline;
import com.mt.mtstar.domain.scaleproxy.CheckOnlineDetail;
import com.mt.mtstar.domain.scaleproxy.CommandResult;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.ScaleResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;

@Component("scaleStatusChecker")
public class ScaleProxyScaleStatusChecker implements ScaleStatusChecker {

    private static final Logger logger = LoggerFactory.getLogger(ScaleProxyScaleStatusChecker.class);

    @Resource(name = "jaxb2Marshaller")
    private Marshaller marshaller;
    @Resource(name = "jaxb2Marshaller")
    private Unmarshaller unmarshaller;

    @Resource
    protected TaskConverter taskConverter;

    /**
     * Starts true; only setRunned turns it false.
     */
    private boolean isFirstRun = true;


    @Override
    public Map<String, ScaleStatusBean> checkStatus(Collection<Scale> scales) {

        Map<String, ScaleStatusBean> resultMap = new HashMap<>();

        if(scales == null || scales.size() == 0){
            return resultMap;
        }

        Pointer resultPointer = null;
        try {
            MTTask xmlTask = taskConverter.createScaleStatusTask();

            ScaleConverter converter = new ScaleConverter();
            for(Scale s : scales){
                // Every scale is converted to its proxy form and added to the one task's scale
                // list.
                xmlTask.getScales().getScale().add(converter.convertToProxy(s, null).getData());
            }

            StringWriter writer = new StringWriter();
            marshaller.marshal(xmlTask, new StreamResult(writer));

            logger.debug("Start to check scale online status.");
            // The returned pointer refers to native memory, which is released through Free in the
            // finally block.
            resultPointer = MtScaleKeyApi.INSTANCE.ExecuteTaskInStringW(new WString(xmlTask.getTaskID()), new WString(writer.toString()), (byte)1);
            writer.close();
            String ret = resultPointer.getWideString(0);
            logger.debug("Receive scale online status : " + ret);

            // The temp folder is removed right after the call, whatever the result was. A failure
            // to delete is only logged.
            tryDeleteTempFile(xmlTask.getTaskID());

            StringReader reader = new StringReader(ret);
            MTTaskResult xmlTaskResult = (MTTaskResult) unmarshaller.unmarshal(new StreamSource(reader));
            reader.close();

            Date now = new Date();

            // Results are read only when the task is COMPLETE and its return code is OK.
            if (TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())
                    && ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
                MTTaskResultType.ScaleResults xmlScaleResults = xmlTaskResult.getScaleResults();
                if (xmlScaleResults != null && xmlScaleResults.getScaleResult().size() > 0) {
                    for (ScaleResult xmlScaleResult : xmlScaleResults.getScaleResult()) {
                        ScaleResult.CommandResults xmlCommandResults = xmlScaleResult.getCommandResults();
                        if (xmlCommandResults != null && xmlCommandResults.getCommandResult().size() > 0) {
                            // Only the first command result of each scale, and its first
                            // CheckOnline, are read.
                            CommandResult xmlCommandResult = xmlCommandResults.getCommandResult().get(0);
                            if (xmlCommandResult.getData() != null
                                    && xmlCommandResult.getData().getCheckOnline().size() > 0) {
                                CheckOnline xmlCheckOnline = xmlCommandResult.getData().getCheckOnline().get(0);
                                ScaleStatusBean status = new ScaleStatusBean();
                                status.setId(xmlScaleResult.getDeviceID());
                                status.setCheckDatetime(now);

                                // With one detail, a status below 1 means OFFLINE and anything
                                // else ONLINE. With two or more, a second-detail status of 1 means
                                // ONLINE; failing that, a first-detail status below 1 means
                                // OFFLINE, and anything else NOT_SCALE. For example, [0,1] gives
                                // ONLINE, [0,0] gives OFFLINE and [1,0] gives NOT_SCALE.
                                if(xmlCheckOnline.getDetails() != null && !xmlCheckOnline.getDetails().getDetail().isEmpty()) {
                                    if(xmlCheckOnline.getDetails().getDetail().size() == 1) {
                                        if(xmlCheckOnline.getDetails().getDetail().get(0).getStatus() < 1) {
                                            status.setOnlineStatus(ScaleOnlineStatusEnum.OFFLINE.value());
                                        } else {
                                            status.setOnlineStatus(ScaleOnlineStatusEnum.ONLINE.value());
                                        }
                                    } else if(xmlCheckOnline.getDetails().getDetail().size() >= 2) {
                                        if(xmlCheckOnline.getDetails().getDetail().get(1).getStatus() == 1) {
                                            status.setOnlineStatus(ScaleOnlineStatusEnum.ONLINE.value());
                                        } else if(xmlCheckOnline.getDetails().getDetail().get(0).getStatus() < 1) {
                                            status.setOnlineStatus(ScaleOnlineStatusEnum.OFFLINE.value());
                                        } else {
                                            status.setOnlineStatus(ScaleOnlineStatusEnum.NOT_SCALE.value());
                                        }
                                    } else {
                                        logger.error("Can not determine the online status : " + ret);
                                        status.setOnlineStatus(ScaleOnlineStatusEnum.NOT_SCALE.value());
                                    }
                                } else {
                                    // Without details, the CheckOnline's own status decides: above
                                    // 0 means ONLINE, while 0 or a negative value means OFFLINE.
                                    status.setOnlineStatus(xmlCheckOnline.getStatus() > 0 ? ScaleOnlineStatusEnum.ONLINE.value() : ScaleOnlineStatusEnum.OFFLINE.value());
                                }

                                // If a device ID repeats, the later result overwrites the earlier
                                // one.
                                resultMap.put(status.getId(), status);
                            } else {
                                logger.error("Failed to check scale status. No CheckOnline Data : " + ret);
                            }
                        } else {
                            logger.error("Failed to check scale status. Empty CommandResults : " + ret);
                        }
                    }
                } else {
                    logger.error("Failed to check scale status. Empty ScaleResults : " + ret);
                }
            } else {
                logger.error("Failed to check scale status. MTTask failed : " + ret);
            }

        } catch (Throwable t) {
            logger.error("Exception while checking the scale status.", t);
        } finally {
            // Free is called only when the native call returned a pointer, and a failure to free
            // is only logged.
            if(resultPointer != null){
                try {
                    MtScaleKeyApi.INSTANCE.Free(resultPointer);
                } catch (Throwable t) {
                    logger.error("Exception while freeing pointer.", t);
                }
            }
        }

        return resultMap;
    }

    /**
     * The folder lies two levels above the working directory, under jre/bin/Data/<taskId>. For
     * example, a working directory of /a/b/c gives /a/jre/bin/Data/<taskId>. Any exception,
     * including one from a missing parent, is logged and not rethrown.
     */
    private void tryDeleteTempFile(String xmlTaskId){
        try{
            String currentPathString = System.getProperty("user.dir");
            File rootDir = new File(currentPathString).getParentFile().getParentFile();
            File tempDir = new File(rootDir, "jre/bin/Data/" + xmlTaskId);
            if(!tempDir.exists()){
                return;
            }
            FileUtils.forceDelete(tempDir);
        }catch (Exception e){
            logger.error("Exception while deleting the temp files of ScaleKey API during scale status check.", e);
        }
    }

    @Override
    public boolean isFirstRun(){
        return isFirstRun;
    }

    /**
     * The job calls this after an update, or when there are no scales to check, so later updates
     * get false.
     */
    @Override
    public void setRunned(){
        isFirstRun = false;
    }
    
}
