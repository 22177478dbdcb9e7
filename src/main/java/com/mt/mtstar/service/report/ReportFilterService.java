package com.mt.mtstar.service.report;

import com.mt.mtstar.domain.entity.ReportFilter;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

/** The report filter rows of the transaction report. */
@Service("reportFilterService")
public class ReportFilterService extends ServiceImpl<ReportFilter, String> {}
