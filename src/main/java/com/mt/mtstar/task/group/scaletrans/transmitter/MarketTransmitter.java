package com.mt.mtstar.task.group.scaletrans.transmitter;

import com.mt.mtstar.domain.entity.Market;
import com.mt.mtstar.domain.entity.Scale;
import com.mt.mtstar.domain.scaleproxy.Data;
import com.mt.mtstar.domain.scaleproxy.ObjectFactory;
import com.mt.mtstar.domain.scaleproxy.converter.DataWrapperBean;
import com.mt.mtstar.domain.scaleproxy.converter.MarketConverter;
import com.mt.mtstar.service.Service;
import com.mt.mtstar.service.device.MarketService;
import com.mt.mtstar.task.group.scaletrans.bean.DataDeleteWrapperBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

  /**
   * Market specific data transmitter. This is a special case for Markets as they
   * need to match scale type and only markets assigned to the scale type are transmitted
   */
  public class MarketTransmitter extends
      AbstractGenericTransmitter<Market, com.mt.mtstar.domain.scaleproxy.Market>
      implements Transmitter {

    private static final Logger logger =
        LoggerFactory.getLogger(MarketTransmitter.class);

    @Resource
    private MarketService marketService;

    @Override
    protected Service<Market, String> getDataService() {
      return (Service) marketService;
    }

    @Override
    protected Logger getLogger() {
      return logger;
    }

    @Override
    protected DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Market> convert(
        Market data, Set<String> fields) {
      MarketConverter converter = new MarketConverter();
      return converter.convertToProxy(data, fields);
    }

    @Override
    protected Data createData(
        List<com.mt.mtstar.domain.scaleproxy.Market> xmlDataList) {
      ObjectFactory objectFactory = new ObjectFactory();
      Data data = objectFactory.createData();
      // All converted markets go into one Data container.
      data.getMarket().addAll(xmlDataList);
      return data;
    }

    @Override
    protected Map<Integer, DataDeleteWrapperBean> getDataToDelete(
        Integer dataSelectionType, String contentData) {
      // No deletion for markets
      return new HashMap<Integer, DataDeleteWrapperBean>();
    }

    /**
     * Match scaleType. The market is returned only if it is assigned to the scale's type.
     */
    @Override
    protected com.mt.mtstar.domain.scaleproxy.Market matchScaleType(
        Scale s,
        DataWrapperBean<com.mt.mtstar.domain.scaleproxy.Market> wrapper) {
    	// By default the scale's sub type is what must appear in the market's scale-type set.
    	String scaleType = s.getSubType().getId();
      // For these scale types the main type is matched instead of the sub type
      if(s.getScaleType().getId().equals("bPro")){
    	  scaleType = "bPro";
      }
      if(s.getScaleType().getId().equals("bPlus")){
    	  scaleType = "bPlus";
      }
      if(s.getScaleType().getId().equals("bComS")){
    	  scaleType = "bComS";
      }
      if(s.getScaleType().getId().equals("Rider5000")){
    	  scaleType = "Rider5000";
      }
      // Returning null leaves this market out for this scale.
      if (wrapper.getScaleType().contains(scaleType)) {
        return wrapper.getData();
      } else {
        return null;
      }
    }

    @Override
    protected boolean shouldMatchScaleType() {
      // Enables the per-scale filtering done by matchScaleType.
      return true;
    }

}
