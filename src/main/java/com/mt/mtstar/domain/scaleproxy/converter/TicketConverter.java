/*
 * Pairs scale tickets with MttlogTicket entities through the RecordConverter base, which reads the
 * Data's ticket list. In both directions an empty object is produced, so no data is carried
 * across.
 */
package com.mt.mtstar.domain.scaleproxy.converter;

import com.mt.mtstar.domain.entity.MttlogTicket;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.Ticket;

import java.util.List;
import java.util.Set;

/** Transaction ticket of a scale to the ticket entity; no field has a counterpart yet. */
public class TicketConverter extends RecordConverter<MttlogTicket, Ticket> {

    public TicketConverter() {
        super(MttlogTicket.class);
    }

    @Override
    protected List<Ticket> records(Data data) {
        return data.getTicket();
    }

    @Override
    public DataWrapperBean<Ticket> convertToProxy(MttlogTicket ticket, Set<String> fields) {
        // The ticket is ignored and an empty record is sent.
        return new DataWrapperBean<>(new Ticket());
    }

    @Override
    public EntityWrapperBean<MttlogTicket> convertFromProxy(Ticket ticket) {
        // No put is called, so the wrapper records no update columns.
        return wrap(new MttlogTicket());
    }
}
