/*
 * Quartz job that deletes old files under the installation directory and then purges stale
 * database records. execute runs cleanFile first and cleanDatabase second. cleanFile builds a
 * cutoff date for each group of directories and hands each directory to deleteDirOrFile.
 * cleanDatabase calls each service's clean in turn, and runs the transaction-related cleanups only
 * when a configuration flag is on. Each service call has its own try/catch, so one failing cleanup
 * does not stop the ones after it.
 */
package com.mt.mtstar.task.cleaner;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.service.device.ScaleOnlineLogService;
import com.mt.mtstar.service.device.ScaleService;
import com.mt.mtstar.service.log.GroupTaskLogService;
import com.mt.mtstar.service.log.ImportLogService;
import com.mt.mtstar.service.log.PluChangeLogService;
import com.mt.mtstar.service.report.TransactionAbnormalLogService;
import com.mt.mtstar.service.report.TransactionCashSettleLogService;
import com.mt.mtstar.service.report.TransactionLogService;
import com.mt.mtstar.service.system.SystemConfigService;
import com.mt.mtstar.service.task.TaskExecService;
import com.mt.mtstar.service.task.TaskService;
import com.mt.mtstar.service.task.TaskTransLogService;
import com.mt.mtstar.service.transaction.MttlogRegistrationService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not start a new run of this job while an earlier run is still going, so two passes
 * never delete the same files at once.
 */
@DisallowConcurrentExecution
public class CleanJob implements Job{

	private static final Logger logger = LoggerFactory.getLogger(CleanJob.class);
	
	private String taskId;
	
	@Resource
	private TaskService taskService;
	@Resource
	private TaskExecService taskExecService;
	@Resource
	private ScaleService scaleService;
	@Resource
	private GroupTaskLogService groupTaskLogService;
	@Resource
	private TaskTransLogService taskTransLogService;
	@Resource
	private ImportLogService importLogService;
	@Resource
	private PluChangeLogService pluChangeLogService;
	@Resource
	private ScaleOnlineLogService scaleOnlineLogService;
	
	@Resource
	private TransactionLogService transactionLogService;
	@Resource
	private TransactionAbnormalLogService transactionAbnormalLogService;
	@Resource
	private TransactionCashSettleLogService transactionCashSettleLogService;
	@Resource
	private MttlogRegistrationService mttlogRegistrationService;
	@Resource
	private SystemConfigService systemConfigService;

	@Override
	public void execute(JobExecutionContext jCxt) throws JobExecutionException{
		logger.debug("BEGIN job");
		// If cleanFile throws, cleanDatabase is skipped for this run. Catching Throwable means the
		// scheduler only sees the logged error, never an exception.
		try{
			cleanFile();
			cleanDatabase();
		}
		catch(Throwable t){
			logger.error("Exception while executing auto clean job.", t);
		}
		logger.debug("END job");
	}
	
	private void cleanFile(){
		Date now = new Date();
		String currentPathString = System.getProperty("user.dir"); 
		// The root is two levels above the working directory. For example, a working directory of
		// /opt/app/taskserver/bin gives /opt/app, and every relative path below is resolved
		// against it.
		File rootDir = new File(currentPathString).getParentFile().getParentFile();
		//clean sys log: < reserve days from now
		int days = SystemConfigSettings.getInstance().getSysLogReserveDays();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(now);
		// The cutoff is now minus the system-log reserve days. With 30 days, any entry last
		// modified more than 30 days before this run is deleted.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		Date target = calendar.getTime();
		String[] logDirArray = {
				"webapp/logs",
				"webapp/webapps/mtstar/WEB-INF/logs",
				"jre/bin/Log",
				"taskserver/logs",
				"lib/native-scalekey/Log",
				"sender/logs",
				"receiver/logs",
				"receiver/webapps/mtstar-rz/WEB-INF/logs"
		};
		
		// A directory that does not exist is skipped by deleteDirOrFile, so this list can name
		// directories that only some installations have.
		for(String logDirPath : logDirArray){
			File f = new File(rootDir, logDirPath);
			deleteDirOrFile(f, target);
		}
		
		//clean download files: < 1 day from now
		calendar.setTime(now);
		// The calendar is reset to now before each offset. Without that reset, the offsets would
		// stack on the previous cutoff.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		File tempDir = new File(rootDir, "webapp/webapps/mtstar/download");
		deleteDirOrFile(tempDir, calendar.getTime());
		
		//clean temp files: < 6 hours from now
		calendar.setTime(now);
		// Temporary data is kept for only six hours, and all four directories below share this
		// single cutoff.
		calendar.add(Calendar.HOUR_OF_DAY, -6);
		String[] tempDirArray = {
				"jre/bin/Data",
				"taskserver/bin/xmldump",
				"lib/native-scalekey/Data",
				"lib/native-import/Data"
		};
		for(String tempDirPath : tempDirArray){
			tempDir = new File(rootDir, tempDirPath);
			deleteDirOrFile(tempDir, calendar.getTime());
		}
		
		//clean db backup files: < backup reserve days
		days = SystemConfigSettings.getInstance().getBackupReserveDays();
		calendar.setTime(now);
		// Backups use their own reserve-day setting, counted back from the same moment as the log
		// cutoff.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		tempDir = new File(rootDir, "backup");
		deleteDirOrFile(tempDir, calendar.getTime());
	}
	
	/**
	 * Only the direct children of the given directory are checked, by their last-modified time
	 * against target. An old child directory is deleted whole, even if it contains newer files. An
	 * exception stops the loop for that directory and is logged.
	 */
	private void deleteDirOrFile(File file, Date target){
		if(!file.exists()){
			return;
		}
		
		try {
			for(File f : file.listFiles()){
				if(FileUtils.isFileOlder(f, target)){
					FileUtils.deleteQuietly(f);
				}
			}
		} catch (Exception e) {
			logger.error("Exception cleaning file or dir.", e);
		}
	}
	
	private void cleanDatabase(){
		// The flag is read once, before any cleanup runs. It is narrowed to a short and compared
		// with OnOffEnum.ON.value().
		short isEnable = (short)this.systemConfigService.getIntConfig("_OP_TRANSACTION_LOG_RESERVE_DAYS_ENABLE",0); 
		try{
			// These cleanups run in this fixed order and are not affected by the flag.
			taskService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning task.", e);
		}
		try{
			taskExecService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning task exec.", e);
		}
		try{
			scaleService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning scale.", e);
		}
		try{
			groupTaskLogService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning group task log.", e);
		}
		try{
			taskTransLogService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning taskTransLog.",e);
		}
		try{
			importLogService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning import log.", e);
		}
		try{
			pluChangeLogService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning plu change log.", e);
		}
		try{
			scaleOnlineLogService.clean();
		}
		catch(Exception e){
			logger.error("Exception cleaning scale online log.", e);
		}
		//交易紀錄保留天數開關
		if(isEnable == OnOffEnum.ON.value()){
			logger.info("cleaning transaction log task Start");
			try{
				transactionLogService.clean();
			}
			catch(Exception e){
				logger.error("Exception cleaning transaction log." ,e);
			}
			
			try{
				transactionCashSettleLogService.clean();
			}
			catch(Exception e){
				logger.error("Exception cleaning task transactionCashSettleLog ." ,e);
			}
			
			try{
				transactionAbnormalLogService.clean();
			}
			catch(Exception e){
				logger.error("Exception cleaning task transactionAbnormaLog ." ,e);
			}
			
			try{
				mttlogRegistrationService.clean();
			}
			catch(Exception e){
				logger.error("Exception cleaning task mttlogRegistration ." ,e);
			}
			logger.info("cleaning transaction log task End");
		}
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

}
