package com.mt.mtstar.service.transaction;

import com.mt.mtstar.domain.entity.MttlogPayment;
import com.mt.mtstar.domain.entity.MttlogRegistration;
import com.mt.mtstar.domain.entity.MttlogRegistrationVat;
import com.mt.mtstar.domain.entity.MttlogTicket;
import com.mt.mtstar.domain.entity.MttlogTicketVat;
import com.mt.mtstar.domain.scaleproxy.Ticket;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.domain.scaleproxy.converter.TicketConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Transaction tickets read from the scales. The rows a ticket's conversion yields besides the
 * ticket (VATs, payments, registrations) are read right after convertFromProxy; the proxy Ticket
 * carries none of them, so those lists are always empty and no abnormal log is recorded.
 */
@Service("mttlogTicketService")
public class MttlogTicketService extends ScaleDataServiceImpl<MttlogTicket, String, Ticket> {

    /**
     * One converter serves this service bean and is returned by every converter() call.
     */
    private final TicketConverter converter = new TicketConverter();

    @Override
    protected RecordConverter<MttlogTicket, Ticket> converter() {
        return converter;
    }

    /**
     * Each call returns a new empty list, so adding to it changes nothing kept here.
     */
    public List<EntityWrapperBean<MttlogTicketVat>> getTicketVatWrapperList() {
        return new ArrayList<>();
    }

    public List<EntityWrapperBean<MttlogPayment>> getPaymentWrapperList() {
        return new ArrayList<>();
    }

    public List<EntityWrapperBean<MttlogRegistration>> getRegistrationWrapperList() {
        return new ArrayList<>();
    }

    public List<EntityWrapperBean<MttlogRegistrationVat>> getRegistrationVatWrapperList() {
        return new ArrayList<>();
    }

    /**
     * This is always 0, in line with the empty lists above.
     */
    public int getAbnormalTransactionLogCount() {
        return 0;
    }
}
