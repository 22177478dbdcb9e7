/*
 * Stores imported transaction tickets together with their VAT lines, payments, registrations and
 * registration VAT lines. convertFromProxy converts the data through the ticket service, then
 * copies into this writer's fields the four child wrapper lists and the abnormal transaction log
 * count held by that service. batchCreate reads those fields, so it must follow convertFromProxy
 * on the same instance. The folder maintenance operations do nothing here.
 */
package com.mt.mtstar.task.batchwriter;

import com.mt.mtstar.domain.entity.MttlogPayment;
import com.mt.mtstar.domain.entity.MttlogRegistration;
import com.mt.mtstar.domain.entity.MttlogRegistrationVat;
import com.mt.mtstar.domain.entity.MttlogTicket;
import com.mt.mtstar.domain.entity.MttlogTicketVat;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Ticket;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.service.ScaleDataService;
import com.mt.mtstar.service.transaction.MttlogPaymentService;
import com.mt.mtstar.service.transaction.MttlogRegistrationService;
import com.mt.mtstar.service.transaction.MttlogRegistrationVatService;
import com.mt.mtstar.service.transaction.MttlogTicketService;
import com.mt.mtstar.service.transaction.MttlogTicketVatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

public class TransactionBatchWriter extends AbstractGenericBatchWriter<MttlogTicket, Ticket> implements BatchWriter {

	@Resource
	private MttlogTicketService mttlogTicketService;

	@Resource
	private MttlogTicketVatService mttlogTicketVatService;

	@Resource
	private MttlogPaymentService mttlogPaymentService;

	@Resource
	private MttlogRegistrationService mttlogRegistrationService;

	@Resource
	private MttlogRegistrationVatService mttlogRegistrationVatService;

	private List<EntityWrapperBean<MttlogTicketVat>> ticketVatWrapperList;

	private List<EntityWrapperBean<MttlogPayment>> paymentWrapperList;

	private List<EntityWrapperBean<MttlogRegistration>> registrationWrapperList;

	private List<EntityWrapperBean<MttlogRegistrationVat>> registrationVatWrapperList;

	/**
	 * Added to both the conversion count and the created count, so abnormal logs are reported
	 * alongside the tickets.
	 */
	private int abnormalTransactionLogCount = 0;

	@Override
	protected ScaleDataService<MttlogTicket, String, Ticket> getDataService() {
		return (ScaleDataService) mttlogTicketService;
	}

	@Override
	public int convertFromProxy(Data data, Date version, int folderNo, int delFolderNo, List<Object> retrieveArgs) {
		setEntityWrapperList(mttlogTicketService.convertFromProxy(data, version, folderNo, delFolderNo, retrieveArgs));
		// Read in the same method right after the conversion call, so each call replaces all four
		// lists and the count together.
		ticketVatWrapperList = mttlogTicketService.getTicketVatWrapperList();
		paymentWrapperList = mttlogTicketService.getPaymentWrapperList();
		registrationWrapperList = mttlogTicketService.getRegistrationWrapperList();
		registrationVatWrapperList = mttlogTicketService.getRegistrationVatWrapperList();
		abnormalTransactionLogCount = mttlogTicketService.getAbnormalTransactionLogCount();
		// For example, 10 ticket wrappers and 2 abnormal logs give 12.
		return getEntityWrapperList().size() + abnormalTransactionLogCount;
	}

	/**
	 * Tickets are not removed by folder, and this call does nothing.
	 */
	@Override
	public void deleteByFolder(int folderNo, List<Object> args) {

	}

	@Override
	public int batchCreate() {
		// Payments, registrations, registration VAT lines and ticket VAT lines are saved in that
		// order, all before the tickets themselves in super.batchCreate. None of the child lists
		// may be null at this point.
		List<MttlogPayment> payments = new ArrayList<>();
		// Entities are taken from every wrapper without checking the deleted flag.
		for (EntityWrapperBean<MttlogPayment> paymentWrapper : paymentWrapperList) {
			payments.add(paymentWrapper.getEntity());
		}
		mttlogPaymentService.batchCreate(payments);

		List<MttlogRegistration> registrations = new ArrayList<>();
		for (EntityWrapperBean<MttlogRegistration> registrationWrapper : registrationWrapperList) {
			registrations.add(registrationWrapper.getEntity());
		}
		mttlogRegistrationService.batchCreate(registrations);

		List<MttlogRegistrationVat> registrationVats = new ArrayList<>();
		for (EntityWrapperBean<MttlogRegistrationVat> registrationVatWrapper : registrationVatWrapperList) {
			registrationVats.add(registrationVatWrapper.getEntity());
		}
		mttlogRegistrationVatService.batchCreate(registrationVats);

		List<MttlogTicketVat> ticketVats = new ArrayList<>();
		for (EntityWrapperBean<MttlogTicketVat> ticketVatWrapper : ticketVatWrapperList) {
			ticketVats.add(ticketVatWrapper.getEntity());
		}
		mttlogTicketVatService.batchCreate(ticketVats);

		// An inherited result of 8 with 2 abnormal logs returns 10.
		return super.batchCreate() + abnormalTransactionLogCount;
	}

	@Override
	public String deleteIntersectedByFolder(String table, Collection<String> uniqueFieldList, int sourceFolderNo,
			int destFolderNo) {
		return "";
	}

	@Override
	public void changeIsolatedFolderNo(int sourceFolderNo, int destFolderNo) {
	}

	@Override
	public void mergeFieldsByFolder(String table, Collection<String> uniqueFieldList, int sourceFolderNo,
			int destFolderNo) {
	}

	@Override
	public int getRealUpdateCount(int destFolderNo, String tableName, Date updateDatetime, int originUpdateCount) {
		// Unlike the configuration writer, this returns the count unchanged, negative values
		// included.
		return originUpdateCount;
	}

}
