/*
 * Works out which enabled license features a legacy license file grants and stores the answer on
 * each feature. checkLicense loads the enabled features in featureOrder and asks
 * checkLegacyLicense for the ids that are registered. It then sets each feature's legacy flag on
 * or off and writes the whole list back. checkLegacyLicense first rebuilds a pid from the
 * organisation code and saves it on the localhost LicInfo record. It then reads the first line of
 * conf/SM.LID, two directories above the working directory, Base64-decodes it and hands it to the
 * legacy validator, saving the pid that the validator fills in.
 */
package com.mt.mtstar.task.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.LicFeature;
import com.mt.mtstar.domain.entity.LicInfo;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.service.license.LegacyLicenseValidator;
import com.mt.mtstar.service.license.LicFeatureService;
import com.mt.mtstar.service.license.LicInfoService;
import com.mt.mtstar.service.license.NewLicenseValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class LicenseChecker {

	private static final Logger logger = LoggerFactory.getLogger(LicenseChecker.class);

	@Resource
	private LicInfoService licInfoService;

	@Resource
	private LicFeatureService licFeatureService;

	public void checkLicense() {

		// initialize LicFeature
		CommonFilter commonFilter = new CommonFilter();
		// Only enabled features are loaded and written back, so disabled features keep whatever
		// legacy flag they already had.
		commonFilter.addExact("isEnabled", OnOffEnum.ON.value());
		List<OrderByDto> orders = new ArrayList<>();
		// The list goes to the legacy validator in this order.
		orders.add(new OrderByDto("featureOrder"));
		List<LicFeature> orderedLicFeatures = this.licFeatureService.list(commonFilter, orders);

		// check legacy version license
		Map<String, String> registeredLegacy = this.checkLegacyLicense(orderedLicFeatures);

		// update registered license information to database
		for (LicFeature f : orderedLicFeatures) {
			// The keys of the map are feature ids. Any failure in the legacy check yields an empty
			// map, so every loaded feature is then switched off.
			if (registeredLegacy.containsKey(f.getId())) {
				f.setIsEnabledLegacy(OnOffEnum.ON.value());
			}
			else {
				f.setIsEnabledLegacy(OnOffEnum.OFF.value());
			}
		}
		// Every enabled feature is written back even when its flag did not change.
		this.licFeatureService.update(orderedLicFeatures);
	}


	private Map<String, String> checkNewLicense() {
		HashMap<String, String> registered = new HashMap<>();

		LicInfo licInfo = this.licInfoService.refresh();
		if (licInfo == null) {
			logger.error("Failed to refresh machine id.");
			return registered;
		}

		LineIterator it = null;
		try {
			ObjectMapper jsonMapper = new ObjectMapper();

			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "license.dat";
			File licFile = new File(licPath);
			if (licFile.exists()) {
				it = FileUtils.lineIterator(licFile, "UTF-8");
			} else {
				return registered;
			}
			String line = null;
			if (it.hasNext()) {
				line = it.nextLine();
			}
			if (StringUtils.isEmpty(line) || !Base64.isBase64(line)) {
				return registered;
			}
			String content = new String(Base64.decodeBase64(line), "UTF-8");
			Map<String, String> keys = null;
			TypeFactory typeFactory = jsonMapper.getTypeFactory();
			keys = jsonMapper.readValue(content, typeFactory.constructMapType(HashMap.class, String.class, String.class));

			// check new version license
			List<LicFeature> resultList = NewLicenseValidator.validate(keys, licInfo);
			for (LicFeature f : resultList) {
				registered.put(f.getId(), f.getId());
			}
		}
		catch (Exception e) {
			logger.error("Exception while checking new version license.", e);
			return new HashMap<>();
		}
		finally {
			if (it != null) {
				it.close();
			}
		}
		return registered;
	}


	/**
	 * Returns the ids of the granted features, each mapped to itself. The map is empty when there
	 * is no localhost record, no pid, no license file, an empty or non-Base64 first line, or any
	 * exception.
	 */
	private Map<String, String> checkLegacyLicense(List<LicFeature> orderedLicFeatures) {

		HashMap<String, String> registered = new HashMap<>();

		// The record stored under localhost holds the pid; without it nothing is checked.
		LicInfo licInfo = this.licInfoService.find("localhost");
		if (licInfo == null) {
			return registered;
		}

		// The pid is rebuilt on every run and saved before the file is read, so it is stored even
		// when the license file is missing.
		String pid = LegacyLicenseValidator.generatePid(
				null,
				SystemConfigSettings.getInstance().getOrgCode(),
				(short) 0);
		if (StringUtils.isEmpty(pid)) {
			return registered;
		}
		licInfo.setPid(pid);
		// update to database
		this.licInfoService.update(licInfo);

		LineIterator it = null;
		try {
			// The installation home is taken as two parents up from the working directory; if the
			// process starts elsewhere the file is not found and the map stays empty.
			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "SM.LID";
			File licFile = new File(licPath);
			if (licFile.exists()) {
				it = FileUtils.lineIterator(licFile, "UTF-8");
			} else {
				return registered;
			}
			String line = null;
			// Only the first line is read; the rest of the file is ignored.
			if (it.hasNext()) {
				line = it.nextLine();
			}
			// An empty file leaves line null, which StringUtils.isEmpty treats as empty.
			if (StringUtils.isEmpty(line) || !Base64.isBase64(line)) {
				return registered;
			}
			String lid = null;
			lid = new String(Base64.decodeBase64(line), "UTF-8");

			StringBuilder pidBuilder = new StringBuilder();
			StringBuilder newLicenseBuilder = new StringBuilder();
			// pidBuilder receives the pid the validator derives, which replaces the pid saved
			// above.
			List<LicFeature> featureList = LegacyLicenseValidator.validate_tempFunction(lid, null, orderedLicFeatures, pidBuilder, newLicenseBuilder);
			for (LicFeature licFeature : featureList) {
				registered.put(licFeature.getId(), licFeature.getId());
			}

			// update pid to database
			licInfo.setPid(pidBuilder.toString());
			// This second update overwrites the pid stored before the file was read.
			this.licInfoService.update(licInfo);
		}
		catch (Exception e) {
			logger.error("Exception while checking legacy version license.", e);
			// A new empty map is returned instead of the partly filled one, so a failure midway
			// grants no features.
			return new HashMap<>();
		}
		finally {
			// The iterator is closed on every exit path, including the early returns after it was
			// opened.
			if (it != null) {
				it.close();
			}
		}
		return registered;
	}
}
