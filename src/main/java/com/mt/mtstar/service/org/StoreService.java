/*
 * Service for stores that adds one bulk update recording the ScaleKey status on all stores.
 */
package com.mt.mtstar.service.org;

import com.mt.mtstar.domain.entity.Store;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("storeService")
public class StoreService extends ServiceImpl<Store, String> {
    /** Records on every store whether ScaleKey answers (OnOffEnum value). */
    public void updateScaleKeyStatus(Short status) {
        // There is no where clause, so every row gets the same value; Store instances already
        // loaded are not refreshed by this bulk update.
        entityManager.createQuery("update Store s set s.scaleKeyStatus = :status")
                .setParameter("status", status).executeUpdate();
    }
}
