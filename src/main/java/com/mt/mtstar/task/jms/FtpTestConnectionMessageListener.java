/*
 * Tests a remote file-system connection on request and replies with the outcome. onMessage maps
 * the JSON body to an FtpConnectionBean. test builds a VfsTool from the bean's URI, credentials
 * and transfer mode, connects, and looks for the target file. JmsSender then sends back an
 * FtpConnectionResultBean with an ok flag and a detail string. A parse or send failure is logged
 * and no reply goes out.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.VirtualFileSystemBean;
import com.mt.mtstar.domain.jms.FtpConnectionBean;
import com.mt.mtstar.domain.jms.FtpConnectionResultBean;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpTestConnectionMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(FtpTestConnectionMessageListener.class);

	@Resource
	private JmsSender jmsSender;

	@Override
	public void onMessage(Message msg) {
		try {
			if (msg instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) msg;
				// Same mapper setup as the other listeners: keys match properties regardless of
				// case, and unknown keys are ignored.
				ObjectMapper jsonMapper = new ObjectMapper();
				jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

				FtpConnectionBean ftpConnectionBean = jsonMapper.readValue(textMessage.getText(),
						FtpConnectionBean.class);

				jmsSender.sendFtpTestResult(test(ftpConnectionBean));
			}
		} catch (Throwable e) {
			logger.error("Exception while handling ftp test connection message.", e);
		}
	}

	/**
	 * The result is ok only when connect returns true and at least one matching file is found.
	 * Detail then holds a UI message key, or the exception text when connecting throws. The tool
	 * is disconnected in finally on every path after it is built.
	 */
	private FtpConnectionResultBean test(FtpConnectionBean ftpConnectionBean) {
		FtpConnectionResultBean resultBean = new FtpConnectionResultBean();
		VirtualFileSystemBean vfsBean = VfsTool.parseVfsPath(ftpConnectionBean.getConnectionUri(),
				ftpConnectionBean.getLoginName(), ftpConnectionBean.getLoginPwd(),
				ftpConnectionBean.getRemoteTransMode());
		VfsTool vfsTool = new VfsTool(vfsBean);
		boolean isOk = false;
		String detail = "";
		try {
			// Stays false when connect throws, so the file lookup is skipped and detail keeps the
			// exception text.
			boolean connectResult = false;
			try {
				connectResult = vfsTool.connect();
			} catch (FileSystemException e1) {
				logger.error("Exception while connect vfs.", e1);
				// The cause's message when there is a cause, else the exception's own.
				detail = (e1.getCause() != null ? e1.getCause() : e1).getLocalizedMessage();
			}
			if (connectResult) {
				// Folder and file name come from the VirtualFileSystemBean parsed from the
				// connection URI; a null or empty array counts as the file not existing.
				FileObject[] fileObjs = vfsTool.findFiles(vfsBean.getFolderPath(), vfsBean.getFileName());
				try {
					if (fileObjs != null && fileObjs.length > 0) {
						detail = "ui_task_connection_success";
						isOk = true;
					} else {
						detail = "ui_enum_task_resultdetail_file_not_exist";
					}
				} catch (Exception e) {
					logger.error("Exception while test vfs connection.", e);
					detail = e.getCause().getLocalizedMessage();
				}
			}
		} finally {
			if (vfsTool != null) {
				vfsTool.disconnect();
			}
		}
		resultBean.setDetail(detail);
		resultBean.setOk(isOk);
		return resultBean;
	}

}
