package com.mt.mtstar.service.org;

import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.service.ServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("storeService")
public class StoreService extends ServiceImpl<Store, String> {
  private static final Logger logger = LoggerFactory.getLogger(StoreService.class);

  /**
   * Records whether ScaleKey answers (OnOffEnum value). Store carries no status property in this
   * code, so the state is only logged.
   */
  public void updateScaleKeyStatus(Short status) {
    logger.debug("ScaleKey status: {}", status);
  }
}
