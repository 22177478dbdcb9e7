/*
 * Builds one device-status retrieval task for a batch of scales, hands it as XML to the native
 * scale key library, and copies usage details from the XML reply back onto the matching Scale
 * entities. While the request is built, the entities are indexed by id in scaleMap, so each
 * per-scale result can be matched to its entity by device id. Only scales whose result is
 * complete, has an OK return code and carries device status data are returned. Failures are logged
 * rather than thrown, and the native reply buffer is released in the finally block.
 */
package com.mt.mtstar.task.scaleuse;

import com.mt.mtstar.common.constant.TransTypeEnum;
import com.mt.mtstar.common.util.ScaleUtils;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Command;
import com.mt.mtstar.domain.scaleproxy.CommandResult;
import com.mt.mtstar.domain.scaleproxy.DeviceStatus;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.ScaleResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.CommandConverter;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("scaleUseChecker")
public class ScaleProxyScaleUseChecker implements ScaleUseChecker {
  // Logger
  private static final Logger logger = LoggerFactory.getLogger(ScaleProxyScaleUseChecker.class);
  
  private static final String DATE_FORMAT_SOURCE_CALIBRATION_DATE = "dd.MM.yyyy";
  
  /**
   * Both fields take the same jaxb2Marshaller bean, which turns the MTTask into XML and the reply
   * XML back into an MTTaskResult.
   */
  @Resource(name = "jaxb2Marshaller")
  private Marshaller marshaller;
  
  @Resource(name = "jaxb2Marshaller")
  private Unmarshaller unmarshaller;
  
  @Resource
  protected TaskConverter taskConverter;
  
  @Resource
  protected CommandConverter commandConverter;
  
  @Override
  public List<Scale> checkUse(Collection<Scale> scales) {
    List<Scale> list = new ArrayList<Scale>();
    // Null or empty input returns a fresh empty list, never null, so the caller can test isEmpty
    // without a null check.
    if (scales == null || scales.size() == 0) {
      // There is not any scale need to check
      return list;
    }
    // Declared outside the try so the finally block can free the native reply even when
    // unmarshalling or parsing after the call throws.
    Pointer resultPointer = null;
    try {
      // 1. Create use info task
      MTTask xmlTask = taskConverter.createScaleUseTask();
      HashMap<String, Scale> scaleMap = new HashMap<String, Scale>();
      ScaleConverter converter = new ScaleConverter();
      for (Scale s : scales) {
        // Each scale gets a single RETRIEVE command for DeviceStatus, addressed by its id, IP and
        // scale number; the command is attached to the proxy form of the scale inside the one
        // shared task.
        Command command = commandConverter.convert(DeviceStatus.class,
            DeviceStatus.class.getSimpleName(), TransTypeEnum.RETRIEVE, false, false, s.getId(),
            s.getScaleIp(), s.getScaleNo(), null);
        com.mt.mtstar.domain.scaleproxy.Scale scale =
            converter.convertToProxy(s, null).getData();
        scale.getCommands().getCommand().add(command);
        xmlTask.getScales().getScale().add(scale);
        // Keyed by entity id so replies can be matched back; if the input holds duplicate ids, the
        // last entity wins.
        scaleMap.put(s.getId(), s);
      }
      // 2. Start executing the task
      StringWriter writer = new StringWriter();
      marshaller.marshal(xmlTask, new StreamResult(writer));
      logger.debug("Start to check scale use status.");
      // Task id and XML are passed as wide strings; the returned pointer refers to a wide-string
      // reply in native memory that must later be released through Free.
      resultPointer = MtScaleKeyApi.INSTANCE
              .ExecuteTaskInStringW(new WString(xmlTask.getTaskID()),
                  new WString(writer.toString()), (byte) 1);
      writer.close();
      String ret = resultPointer.getWideString(0);
      logger.debug("Receive scale use status : " + ret);
      // 3. Retrieve response data
      StringReader reader = new StringReader(ret);
      MTTaskResult xmlTaskResult = (MTTaskResult) unmarshaller.unmarshal(new StreamSource(reader));
      reader.close();
      Date now = new Date();
      SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_SOURCE_CALIBRATION_DATE);
      SimpleDateFormat targetFormatter = new SimpleDateFormat("yyyy-MM-dd");
      // A task status of COMPLETE or ERROR both lead to reading per-scale results, so scales that
      // succeeded inside an ERROR task are still used; any other status logs the whole reply and
      // yields an empty list.
      if (!TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())
          && !TaskStatusEnums.ERROR.equals(xmlTaskResult.getTaskStatus())) {
        // Failed to execute the check task of the task
        logger.error("Failed to check scale use status. MTTask failed : " + ret);
      } else {
        MTTaskResultType.ScaleResults xmlScaleResults = xmlTaskResult.getScaleResults();
        if (xmlScaleResults != null && xmlScaleResults.getScaleResult().size() > 0) {
          for (ScaleResult xmlScaleResult : xmlScaleResults.getScaleResult()) {
            // The first DeviceStatus of the first command result is the only one read; additional
            // command results or statuses are ignored.
            if (TaskStatusEnums.COMPLETE.value().equals(xmlScaleResult.getTaskStatus())
                && ReturnCodeEnums.OK.equals(xmlScaleResult.getReturnCode())) {
              // Check command result
              if (xmlScaleResult.getCommandResults() != null
                  && xmlScaleResult.getCommandResults().getCommandResult().size() > 0) {
                // Check data of task result
                if (xmlScaleResult.getCommandResults().getCommandResult().get(0).getData() != null
                    && xmlScaleResult.getCommandResults().getCommandResult().get(0).getData()
                        .getDeviceStatus().size() > 0) {
                  DeviceStatus status = xmlScaleResult.getCommandResults().getCommandResult().get(0)
                      .getData().getDeviceStatus().get(0);
                  // The reply's device id is looked up in scaleMap to find the entity that was
                  // sent.
                  Scale scale = scaleMap.get(xmlScaleResult.getDeviceID());
                  scale.setGetInfoDatetime(now);
                  scale.setMac(status.getScaleMac());
                  scale.setPrintLen(status.getCurrentPrintMiles());
                  scale.setSoftVersion(status.getApplicationVersion());
                  scale.setUsedPluCount(status.getPluRecords());
                  scale.setUsedEtCount(status.getETRecords());
                  scale.setPluCapacity(status.getPluCapacity());
                  scale.setEtCapacity(status.getETCapacity());
                  scale.setPresetkeyImageMissed(status.getPresetKeyImageMissed());
                  // The scale type decides how the raw country name, image version and UCID are
                  // turned into region, LPS/TPS and open-market/chain-store values.
                  String scaleType = scale.getScaleType().getId();
                  scale.setCountryInfo(status.getCountryName());
                  scale.setRegionInfo(ScaleUtils.checkRegion(scaleType, status.getCountryName()));
                  scale.setImageVersion(status.getImageVersion());
                  scale.setLpsTps(ScaleUtils.checkTpsLps(scaleType, status.getImageVersion()));
                  scale.setUcid(status.getUCID());
                  scale.setOpenmarketChainstore(
                      ScaleUtils.checkOpenMarketChainStore(scaleType, status.getUCID()));
                  scale.setSerialNo(status.getUSID());
                  // Analyze calibration date, calibration count
                  if (!StringUtils.isEmpty(status.getCalibration())
                          && status.getCalibration().contains("x")) {
                    String[] result = status.getCalibration().split("x");
                    if (result.length == 2) {
                      // A non-numeric count (NumberFormatException) or an unparsable date
                      // (ParseException) jumps to the outer catch, abandoning the remaining
                      // results while keeping the scales already added.
                      scale.setCalibrationCount(Integer.valueOf(result[0].trim()));
                      Date date = formatter.parse(result[1]);
                      scale.setCalibrationDate(targetFormatter.format(date));
                    }
                  }
                  list.add(scale);
                } else {
                  logger
                  .error("Failed to check scale use status. No DeviceStatus Data : " + ret);
                }
              } else {
                logger.error("Failed to check scale use status. Empty CommandResults : " + ret);
              }
            } else {
              // Non-OK results are only warned about; the entity is left unchanged and not
              // returned.
              Scale scale = scaleMap.get(xmlScaleResult.getDeviceID());
              logger.warn(
                  String.format("Status and return code of scale %1$s[%2$s] is not ok: [%3$s], [%4$s]",
                      scale.getScaleNo(), scale.getScaleIp(), xmlScaleResult.getTaskStatus(),
                      xmlScaleResult.getReturnCode().toString()));
            }
          }
        } else {
          logger.error("Failed to check scale use status. Empty ScaleResults : " + ret);
        }
      }
    } catch (Exception e) {
      // The list returned after this holds every scale fully processed before the exception.
      logger.error("Exception while checking the scale use status.", e);
    } finally {
      if (resultPointer != null) {
        // Free memory
        try {
          // Errors from the native Free are caught as Throwable so they cannot escape the finally
          // block and replace the returned list.
          MtScaleKeyApi.INSTANCE.Free(resultPointer);
        } catch (Throwable t) {
          logger.error("Exception while freeing pointer.", t);
        }
      }
    }
    return list;
  }
}
