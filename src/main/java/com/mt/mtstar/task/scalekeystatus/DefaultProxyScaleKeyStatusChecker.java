/*
 * Queries a native ScaleKey library for its status, turns the reply into name/value beans, and
 * restarts the Windows service after a lasting outage. checkStatus marshals a status task to XML
 * and passes it as a wide string to QueryStatusW. It reads the wide-string reply from the returned
 * pointer, unmarshals it, and keeps the settings only when the task completed with an OK code. An
 * empty result on Windows starts or advances the offline timer kept in lastOffline, and a
 * non-empty result clears it.
 */
package com.mt.mtstar.task.scalekeystatus;

import com.ibm.icu.util.GregorianCalendar;
import com.mt.mtstar.common.util.CompareUtils;
import com.mt.mtstar.common.util.ProcessUtils;
import com.mt.mtstar.common.util.SystemUtils;
import com.mt.mtstar.domain.jms.ScaleKeyConfigBean;
import com.mt.mtstar.domain.scaleproxy.MTTask;
import com.mt.mtstar.domain.scaleproxy.MTTaskResult;
import com.mt.mtstar.domain.scaleproxy.MTTaskResultType;
import com.mt.mtstar.domain.scaleproxy.ReturnCodeEnums;
import com.mt.mtstar.domain.scaleproxy.SettingResult;
import com.mt.mtstar.domain.scaleproxy.TaskStatusEnums;
import com.mt.mtstar.domain.scaleproxy.converter.TaskConverter;
import com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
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
public class DefaultProxyScaleKeyStatusChecker implements ScaleKeyStatusChecker {
	private static final Logger logger = LoggerFactory.getLogger(DefaultProxyScaleKeyStatusChecker.class);
	/**
	 * Lowest accepted MTScaleKey.Version; a lower reported version empties the whole result.
	 */
	private static final String SK_BASE_VERSION = "1.23.0914.00";
	@Resource(name = "jaxb2Marshaller")
	private Marshaller marshaller;

	@Resource(name = "jaxb2Marshaller")
	private Unmarshaller unmarshaller;

	@Resource
	protected TaskConverter taskConverter;

	/**
	 * Set on the first empty result and cleared after a restart or a good result. It is a plain
	 * field with no synchronization.
	 */
	private Date lastOffline;

	@Override
	public List<ScaleKeyConfigBean> checkStatus() {
		List<ScaleKeyConfigBean> beanList = new ArrayList<ScaleKeyConfigBean>();

		Pointer p = null;
		try {
			MTTask xmlTask = this.taskConverter.createScaleKeyStatusTask();

			StringWriter writer = new StringWriter();
			this.marshaller.marshal(xmlTask, new StreamResult(writer));

			logger.debug("Start to check ScaleKey status.");
			p = MtScaleKeyApi.INSTANCE.QueryStatusW(new WString(writer.toString()));
			writer.close();

			// The reply sits in native memory at offset 0 and is released through Free in the
			// finally block.
			String ret = p.getWideString(0L);
			logger.debug("Receive ScaleKey status : " + ret);

			StringReader reader = new StringReader(ret);
			MTTaskResult xmlTaskResult = (MTTaskResult) this.unmarshaller.unmarshal(new StreamSource(reader));
			reader.close();
			if(TaskStatusEnums.COMPLETE.equals(xmlTaskResult.getTaskStatus()) && ReturnCodeEnums.OK.equals(xmlTaskResult.getReturnCode())) {
				MTTaskResultType.SettingResults settings = xmlTaskResult.getSettingResults();
				if (settings != null) {
					for (SettingResult rs : settings.getSettingResult()) {
						ScaleKeyConfigBean bean = new ScaleKeyConfigBean();
						bean.setName(rs.getName());
						bean.setValue(rs.getValue());
						if ("MTScaleKey.Version".equals(bean.getName())
								&& CompareUtils.compareVersion(bean.getValue(), SK_BASE_VERSION) < 0) {
							// Returning here still runs the finally block but skips the restart
							// logic below, so an outdated version never triggers a restart and
							// leaves lastOffline unchanged.
							return new ArrayList<>();
						}
						beanList.add(bean);
					}
				}
			}

			if (beanList.isEmpty()) {
				logger.warn("Abnormal ScaleKey status : " + ret);
			}
		}
		catch (Throwable e) {
			logger.error("Exception while checking the scale key status.", e);
		}
		finally {
			if (p != null) {
				try {
					MtScaleKeyApi.INSTANCE.Free(p);
				}
				catch (Throwable t) {
					logger.error("Exception while freeing pointer.", t);
				}
			}
		}

		// On hosts other than Windows, an empty result neither restarts anything nor touches
		// lastOffline.
		if (beanList.isEmpty() && SystemUtils.isWindows()) {
			this.tryRestartScaleKey();
		}
		else if (!beanList.isEmpty()) {
			this.lastOffline = null;
		}

		return beanList;
	}

	/**
	 * Restarts only once an outage has lasted more than five minutes across calls. For example, a
	 * first empty result at minute 0 sets lastOffline and one at minute 3 does nothing. One at
	 * minute 6 computes a cutoff of minute 1, which is later than minute 0, so it restarts.
	 */
	private void tryRestartScaleKey() {
		if (this.lastOffline == null) {
			this.lastOffline = new Date();
		}
		else {
			GregorianCalendar c = new GregorianCalendar();
			c.add(GregorianCalendar.MINUTE, -5);

			if (c.getTime().getTime() > this.lastOffline.getTime()) {
				// The monitor process is killed before the ScaleKey process and then started again
				// through NET START; the two-second sleeps separate the steps.
				ProcessUtils.runCommand(null, null, 5, new String[] { "TASKKILL", "/F", "/IM", "MTAutoMonitor.exe" });
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					// The interrupt flag is restored and the restart sequence carries on without
					// the remaining pause.
					Thread.currentThread().interrupt();
				}

				ProcessUtils.runCommand(null, null, 5, new String[] { "TASKKILL", "/F", "/IM", "MTScaleKey.exe" });
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

				ProcessUtils.runCommand(null, null, 5, new String[] { "NET", "START", "MTAutoMonitor" });
				// Clearing the timer makes the next empty result start a fresh five-minute wait
				// rather than restarting again at once.
				this.lastOffline = null;
			}
		}
	}
}
