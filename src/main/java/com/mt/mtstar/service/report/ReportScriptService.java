package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.ReportScript;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

/** The report script rows of the transaction report. */
@Service("reportScriptService")
public class ReportScriptService extends ServiceImpl<ReportScript, String> {}
