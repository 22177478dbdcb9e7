package com.mt.mtstar.service.report;

import org.springframework.stereotype.Service;

/** Injected by the report sub task, which calls nothing on it; no entity backs it in this code. */
@Service("reportFilterService")
public class ReportFilterService {}
