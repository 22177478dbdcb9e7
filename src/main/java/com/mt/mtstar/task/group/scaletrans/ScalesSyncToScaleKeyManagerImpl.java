/*
 * Pushes scale records to the native scale key library. sync queries the scales to send and
 * converts each one into an entry of a Setting. executeSyncScalesTask then marshals that Setting
 * inside a set-parameter task and runs it through the native API. It parses the XML result and
 * logs success or failure. An empty id list first sends a delete-all setting and then sends every
 * active scale as an update.
 */
package com.mt.mtstar.task.group.scaletrans;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.Setting;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.ScaleConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.service.device.ScaleService;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.annotation.Resource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.stereotype.Component;

@Component
public class ScalesSyncToScaleKeyManagerImpl implements
		ScalesSyncToScaleKeyManager {

	private static final Logger logger = LoggerFactory
			.getLogger(ScalesSyncToScaleKeyManager.class);

	@Resource
	private ScaleService scaleService;

	@Resource(name = "jaxb2Marshaller")
	private Marshaller marshaller;

	@Resource(name = "jaxb2Marshaller")
	private Unmarshaller unmarshaller;

	@Resource
	private TaskConverter taskConverter;

	/**
	 * Only exceptions from the query, the marshalling or the native call escape; a task that
	 * reports failure is just logged.
	 */
	@Override
	public void sync(List<String> scaleIdList, boolean isDelete)
			throws Throwable {
		ObjectFactory of = new ObjectFactory();
		Setting setting = of.createSetting();
		CommonFilter cf = new CommonFilter();
		// A non-empty id list narrows the query to those scales. Without ids, everything is
		// cleared on the native side first and the mode is forced to update, so the set is rebuilt
		// from all active scales.
		if (scaleIdList != null && !scaleIdList.isEmpty()) {
			String[] strArr = new String[scaleIdList.size()];
			scaleIdList.toArray(strArr);
			cf.addWithin("id", strArr);
		} else {
			// 全部刪除.
			isDelete = false;
			Setting deleteAllSetting = of.createSetting();
			deleteAllSetting.setName("MTScalekey.ScaleSettings.DeleteAll");
			executeSyncScalesTask(deleteAllSetting);
		}

		// A delete sends the chosen scales whatever their flags, while an update keeps only scales
		// that are not deleted and are enabled.
		if (isDelete) {
			setting.setName("MTScalekey.ScaleSettings.Delete");
		} else {
			setting.setName("MTScalekey.ScaleSettings.Update");
			cf.addExact("deleteFlag", OnOffEnum.OFF.value());
			cf.addExact("isEnabled", OnOffEnum.ON.value());
		}
		// Every query is limited to folder 0.
		cf.addExact("folderNo", 0);
		List<Scale> scaleList = scaleService.list(cf, null);
		// When no scale matches, nothing more is sent, so an empty id list against an empty result
		// sends only the delete-all.
		if (scaleList.isEmpty()) {
			return;
		}
		ScaleConverter scaleConverter = new ScaleConverter();
		Setting.Scales scales = of.createSettingScales();
		setting.setScales(scales);
		for (Scale s : scaleList) {
			scales.getScale().add(
					scaleConverter.convertToProxy(s, null).getData());
		}
		executeSyncScalesTask(setting);
	}

	/**
	 * Wraps one setting in a new set-parameter task and sends it to the native API with that
	 * task's id. It then reads the returned wide-string XML as a task result.
	 */
	protected void executeSyncScalesTask(Setting setting) throws Throwable {
		Pointer p = null;
		try {
			MTTask xmlTask = taskConverter.createSetParamTask();
			xmlTask.getSettings().getSetting().add(setting);

			StringWriter writer = new StringWriter();
			marshaller.marshal(xmlTask, new StreamResult(writer));

			logger.debug("Start to update scale settings.");
			p = MtScaleKeyApi.INSTANCE.ExecuteTaskInStringW(new WString(
					xmlTask.getTaskID()), new WString(writer.toString()),
					(byte) 1);
			writer.close();

			// The text is copied out of the native buffer here, because the pointer is freed in
			// the finally block.
			String ret = p.getWideString(0);
			logger.debug("Receive result of updating scale settings : " + ret);

			StringReader reader = new StringReader(ret);
			MTTaskResult xmlTaskResult = (MTTaskResult) unmarshaller
					.unmarshal(new StreamSource(reader));
			reader.close();
			// Success needs both a COMPLETE status and an OK return code; any other combination is
			// logged as an error.
			if (TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus())
					&& ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
				logger.info("Synchronize scales sucessfully : " + ret);
			} else {
				logger.error("Failed to synchronize scales. MTTask failed : "
						+ ret);
			}
		} finally {
			// 釋放記憶體空間.
			if (p != null) {
				// A failure while freeing is logged rather than thrown, so it cannot replace an
				// exception already leaving the try block.
				try {
					MtScaleKeyApi.INSTANCE.Free(p);
				} catch (Throwable t1) {
					logger.error("Exception while freeing pointer.", t1);
				}
			}
		}
	}

}
