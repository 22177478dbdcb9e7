package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ExtraText;
import com.mt.mtstar.domain.scaleproxy.converter.EntityWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.EtConverter;
import com.mt.mtstar.service.ScaleDataServiceImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/** Extra texts (ET). */
@Service("etService")
public class EtService extends ScaleDataServiceImpl<Et, String, ExtraText> {

  private final EtConverter converter = new EtConverter();

  /** Args: [storeNo] on a retrieve (filling records without a store), [] on an import. */
  @Override
  public List<EntityWrapperBean<Et>> convertFromProxy(Data data, Date version, int folderNo,
      int isolatedFolderNo, List<Object> args) {
    return converter.convertFromProxy(data, version, folderNo, isolatedFolderNo, args);
  }

  @Override
  public Data convertToProxy(Collection<?> entities) {
    return converter.convertToProxy(entities);
  }
}
