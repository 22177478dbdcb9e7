/*
 * Writes debug BEGIN and END lines around three kinds of entry point: JMS onMessage handlers,
 * SubTask execute, and Quartz Job execute. Only classes under the task package are covered, so the
 * same methods elsewhere are not logged.
 */
package com.mt.mtstar.task.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Logs the start and end of task operations at debug level.
 */

@Component
@Aspect
public class SimpleLogAspect {

	private static final Logger logger = LoggerFactory.getLogger(SimpleLogAspect.class);
	
	@Pointcut("within(com.mt.mtstar.task..*)") // all classes in the task package and its sub-packages
	private void inTaskPackage() {
	}

	@Pointcut("execution(* javax.jms.MessageListener.onMessage(..))") // all onMessage methods
	private void messageHandler() {
	}

	@Pointcut("execution(* com.mt.mtstar.task.group.SubTask.execute(..))") // all SubTask execute methods
	private void groupSubTask() {
	}

	@Pointcut("execution(* org.quartz.Job.execute(..))")
	private void quartzJob() {
	}

	@Before("inTaskPackage() && (messageHandler() || groupSubTask() || quartzJob())")
	public void logBeforeOperation(JoinPoint joinPoint) {
		// Logging the target's runtime class shows the concrete listener or job, not the interface
		// named in the pointcut.
		logger.debug("BEGIN: {} {}", joinPoint.getTarget().getClass().getName(), joinPoint.toString());
	}

	@After("inTaskPackage() && (messageHandler() || groupSubTask() || quartzJob())")
	public void logAfterOperation(JoinPoint joinPoint) {
		logger.debug("END: {} {}", joinPoint.getTarget().getClass().getName(), joinPoint.toString());
	}
}
