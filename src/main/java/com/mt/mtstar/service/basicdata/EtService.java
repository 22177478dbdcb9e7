/*
 * Scale-data service for Et entities whose proxy records are ExtraText; the inherited
 * ScaleDataServiceImpl logic converts through the converter() this bean returns.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.converter.EtConverter;
import com.mt.mtstar.domain.scaleproxy.converter.RecordConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import org.springframework.stereotype.Service;

/** Extra texts (ET). */
@Service("etService")
public class EtService extends ScaleDataServiceImpl<Et, String, ExtraText> {

    /**
     * Created once per bean, so every converter() call hands back the same instance.
     */
    private final EtConverter converter = new EtConverter();

    @Override
    protected RecordConverter<Et, ExtraText> converter() {
        return converter;
    }
}
