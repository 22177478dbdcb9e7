/*
 * Rewrites the formatting tags in the eight text fields of every ET record in a folder, so that
 * allergy names flagged bold and/or italic are wrapped in <b> and <i> tags. syncAllergen loads the
 * folder's ETs and the allergies stored under folder 0. It processes the ETs in batches, first
 * stripping the old tags and then inserting new ones. After each batch is updated it sends a
 * progress percentage over JMS. cancel() sets a volatile flag that the loop checks between
 * batches, and any exception is logged and reported as a failed sync.
 */
package com.mt.mtstar.task.allergen;

import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.ListUtils;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.entity.Allergy;
import com.mt.mtstar.domain.entity.Et;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.AllergenSyncStatusBean;
import com.mt.mtstar.service.basicdata.AllergyService;
import com.mt.mtstar.service.basicdata.EtService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Performs allergen synchronization.
 */
@Component
public class AllergenSynchronizer {

	private static final Logger logger = LoggerFactory.getLogger(AllergenSynchronizer.class);

	private static final int BATCH_SIZE = 100;

	@Resource
	private AllergyService allergyService;

	@Resource
	private EtService etService;

	@Resource
	private JmsSender jmsSender;

	/**
	 * Volatile so that a cancel() call made on another thread is seen by the thread running the
	 * loop.
	 */
	private volatile boolean isCancelled; // set by cancel() to stop the running task

	/**
	 * Synchronize all the allergen flags of ET table with allergy settings.
	 */
	public void syncAllergen(int folderNo) {

		// Cleared at the start so that an earlier cancel does not stop this run; a cancel() made
		// before this line is therefore lost.
		isCancelled = false;

		final AllergenSyncStatusBean allergenSyncStatusBean = new AllergenSyncStatusBean();

		try {

			// process the ET records in batches and report the progress after each batch

			final CommonFilter commonFilter = new CommonFilter();
			commonFilter.addExact("folderNo", folderNo);

			final List<Et> ets = etService.list(commonFilter, null);

			// The filter is reused, so its folderNo criterion is cleared before allergies are read
			// with folder 0 rather than with the requested folder.
			commonFilter.getFilterFieldList().clear();
			commonFilter.addExact("folderNo", 0);

			final List<Allergy> allergies = allergyService.list(commonFilter, null);

			final List<List<Et>> etLists = ListUtils.partition(ets, BATCH_SIZE);

			// A run cancelled here has changed nothing and sends no progress message at all.
			if (isCancelled) {
				return;
			}

			if (!etLists.isEmpty()) {
				for (int i = 0; i < etLists.size(); i++) {

					// The flag is checked only between batches, so batches already written stay
					// updated and a cancelled run can leave the folder partly synchronized.
					if (isCancelled) {
						return;
					}

					for (final Et et : etLists.get(i)) {
						// Stripping before inserting removes tags from earlier runs and from
						// allergies now switched off, so re-running does not nest tags.
						clearAllergen(et);
						insertAllergen(et, allergies);
					}

					etService.update(etLists.get(i));

					// Integer division: with 3 batches the reported progress is 33, 66, then 100,
					// and the last batch always gives 100.
					allergenSyncStatusBean.setProgress((i+1) * 100 / etLists.size());
					jmsSender.sendAllergenProgress(allergenSyncStatusBean);
				}
			} else {
				// With no ETs there is nothing to update, so completion is reported at once.
				allergenSyncStatusBean.setProgress(100);
				jmsSender.sendAllergenProgress(allergenSyncStatusBean);
			}
		} catch (Exception e) {
			logger.error("Exception while synchronizing allergen.", e);
			// Progress keeps the last value set, so the listener sees how far the sync got before
			// it failed.
			allergenSyncStatusBean.setSyncFailed(true);
			jmsSender.sendAllergenProgress(allergenSyncStatusBean);
		}
	}

	/**
	 * Cancel the synchronization.
	 */
	public void cancel() {
		isCancelled = true;
	}

	private void clearAllergen(Et et) {
		et.setTextA(clearAllergen(et.getTextA()));
		et.setTextB(clearAllergen(et.getTextB()));
		et.setTextC(clearAllergen(et.getTextC()));
		et.setTextD(clearAllergen(et.getTextD()));
		et.setTextE(clearAllergen(et.getTextE()));
		et.setTextF(clearAllergen(et.getTextF()));
		et.setTextG(clearAllergen(et.getTextG()));
		et.setTextH(clearAllergen(et.getTextH()));
	}

	/**
	 * All four tags are removed wherever they appear, including ones written by something other
	 * than insertAllergen.
	 */
	private String clearAllergen(String text) {
		if (!StringUtils.isEmpty(text)) {
			text = text.replace("<b>", "");
			text = text.replace("</b>", "");
			text = text.replace("<i>", "");
			text = text.replace("</i>", "");
		}

		return text;
	}

	private void insertAllergen(Et et, List<Allergy> allergies) {
		for (Allergy allergy : allergies) {
			// Allergies with both flags off are skipped, so their names stay untagged after
			// clearing.
			if (OnOffEnum.ON.value().equals(allergy.getBoldFlag()) || OnOffEnum.ON.value().equals(allergy.getItalicFlag())) {
				et.setTextA(insertAllergen(et.getTextA(), allergy));
				et.setTextB(insertAllergen(et.getTextB(), allergy));
				et.setTextC(insertAllergen(et.getTextC(), allergy));
				et.setTextD(insertAllergen(et.getTextD(), allergy));
				et.setTextE(insertAllergen(et.getTextE(), allergy));
				et.setTextF(insertAllergen(et.getTextF(), allergy));
				et.setTextG(insertAllergen(et.getTextG(), allergy));
				et.setTextH(insertAllergen(et.getTextH(), allergy));
			}
		}
	}

	/**
	 * Replacement is literal and case-sensitive and hits every occurrence, even inside longer
	 * words: an allergy "nut" turns "peanut" into "pea<b>nut</b>". A flag value that is neither ON
	 * nor OFF matches no branch.
	 */
	private String insertAllergen(String text, Allergy allergy) {
		if (!StringUtils.isEmpty(text)) {
			if (OnOffEnum.ON.value().equals(allergy.getBoldFlag()) && OnOffEnum.OFF.value().equals(allergy.getItalicFlag())) {
				text = text.replace(allergy.getAllergyName(), "<b>" + allergy.getAllergyName() + "</b>");
			} else if (OnOffEnum.OFF.value().equals(allergy.getBoldFlag()) && OnOffEnum.ON.value().equals(allergy.getItalicFlag())) {
				text = text.replace(allergy.getAllergyName(), "<i>" + allergy.getAllergyName() + "</i>");
			} else if (OnOffEnum.ON.value().equals(allergy.getBoldFlag()) && OnOffEnum.ON.value().equals(allergy.getItalicFlag())) {
				text = text.replace(allergy.getAllergyName(), "<b><i>" + allergy.getAllergyName() + "</i></b>");
			}
		}

		return text;
	}
}
