/*
 * Registers a license on request and replies with the outcome. onMessage maps the JSON body to a
 * LicenseBean and routes it by its new-license flag. registerNew validates one feature id/key pair
 * and merges it into conf/license.dat; registerLegacy validates a license id and rewrites
 * conf/SM.LID. Both files hold one Base64-encoded UTF-8 line. On success, the matching feature
 * rows are flagged enabled, their ids are added to the bean, and JmsSender returns the bean with
 * its result flag.
 */
package com.mt.mtstar.task.jms;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.jms.JmsSender;
import com.mt.mtstar.domain.business.OrderByDto;
import com.mt.mtstar.domain.business.UpdateFieldInfoDto;
import com.mt.mtstar.domain.entity.LicFeature;
import com.mt.mtstar.domain.entity.LicInfo;
import com.mt.mtstar.domain.filter.CommonFilter;
import com.mt.mtstar.domain.jms.LicenseBean;
import com.mt.mtstar.service.license.LegacyLicenseValidator;
import com.mt.mtstar.service.license.LicFeatureService;
import com.mt.mtstar.service.license.LicInfoService;
import com.mt.mtstar.service.license.NewLicenseValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class LicenseRegisterMessageListener implements MessageListener {

	private static final Logger logger = LoggerFactory.getLogger(LicenseRegisterMessageListener.class);

	@Resource
	private JmsSender jmsSender;
	@Resource
	private LicInfoService licInfoService;
	@Resource
	private LicFeatureService licFeatureService;

	@Override
	public void onMessage(Message msg) {
		try {
			if (msg instanceof TextMessage) {
				TextMessage tm = (TextMessage) msg;
				ObjectMapper jsonMapper = new ObjectMapper();
				jsonMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
				jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				LicenseBean bean = jsonMapper.readValue(tm.getText(), LicenseBean.class);
				if (bean.getIsNewLicense()) {
					bean = registerNew(bean);
				} else {
					bean = registerLegacy(bean);
				}
				jmsSender.sendLicenseRegisteredResult(bean);
			}

		} catch (Exception e) {
			logger.error("Exception while registering license.", e);
		}
	}

	/**
	 * Returns the same bean with result false when the machine info cannot be refreshed, when
	 * validation yields no features, or when license.dat cannot be written. The ucid is set on
	 * licInfo before validation, so the validator sees it. Only after the key is saved is the
	 * feature's isEnabledNew set on, and the LicInfo is persisted only when a ucid was supplied.
	 */
	public LicenseBean registerNew(LicenseBean bean) {
		LicInfo licInfo = licInfoService.refresh();
		if (licInfo == null) {
			logger.error("Failed to refresh machine id.");
			bean.setResult(false);
			return bean;
		}
		Map<String, String> keys = new HashMap<String, String>();
		keys.put(bean.getFeatureId(), bean.getFeatureKey());
		licInfo.setUcid(bean.getUcid());
		List<LicFeature> featureList = NewLicenseValidator.validate(keys, licInfo);

		if (featureList.isEmpty()) {
			bean.setResult(false);
			return bean;
		}
		if (saveNewLicense(keys)) {
			List<UpdateFieldInfoDto> updateFields = new ArrayList<>();
			updateFields.add(new UpdateFieldInfoDto("isEnabledNew", OnOffEnum.ON.value(), 0));
			List<String> ids = new ArrayList<String>();
			ids.add(bean.getFeatureId());
			licFeatureService.update(updateFields, ids);
			if(!StringUtils.isEmpty(bean.getUcid())){
				licInfoService.update(licInfo);
			}
			bean.setResult(true);
			bean.getEnabledFeatureIds().add(bean.getFeatureId());
		} else {
			bean.setResult(false);
		}
		return bean;
	}

	/**
	 * Reads the stored feature-id-to-key map, overlays the new keys and writes the whole map back
	 * re-encoded. For example, stored {"f1":"k1"} plus new {"f2":"k2"} writes
	 * {"f1":"k1","f2":"k2"}, and a repeated id takes the new key. It is synchronized on this
	 * listener, so two saves through it cannot interleave. It returns false on any exception.
	 */
	private synchronized boolean saveNewLicense(Map<String, String> keys) {
		LineIterator it = null;
		try {
			ObjectMapper jsonMapper = new ObjectMapper();
			Map<String, String> oldKeys = null;
			// The file lives under the directory two levels above the working directory: with
			// /opt/app/bin/x as the working directory it is /opt/app/conf/license.dat. A working
			// directory less than two levels deep gives a null parent, and the resulting exception
			// makes the save return false.
			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "license.dat";
			File licFile = new File(licPath);

			if (licFile.exists()) {
				it = FileUtils.lineIterator(licFile, "UTF-8");
				String line = null;
				if (it.hasNext()) {
					line = it.nextLine();
				}
				// A missing, empty or non-Base64 first line counts as no stored keys, so the file
				// is rewritten with only the new keys.
				if (!StringUtils.isEmpty(line) && Base64.isBase64(line)) {
					String content = new String(Base64.decodeBase64(line), "UTF-8");
					TypeFactory typeFactory = jsonMapper.getTypeFactory();
					oldKeys = jsonMapper.readValue(content,
							typeFactory.constructMapType(HashMap.class, String.class, String.class));
					oldKeys.putAll(keys);
				} else {
					oldKeys = keys;
				}
			} else {
				oldKeys = keys;
			}
			String json = jsonMapper.writeValueAsString(oldKeys);

			String encoded = Base64.encodeBase64String(json.getBytes("UTF-8"));

			FileUtils.writeStringToFile(licFile, encoded, "UTF-8");

		} catch (Exception e) {
			logger.error("Exception while saving the license.dat file.", e);
			return false;
		} finally {
			if (it != null) {
				it.close();
			}
		}
		return true;
	}

	/**
	 * The validator gets the submitted lid, the stored SM.LID parts (null when absent or
	 * unreadable) and the enabled features ordered by featureOrder; it fills pidBuilder and
	 * newLicenseBuilder. A missing localhost LicInfo, an empty feature list or a failed SM.LID
	 * write gives result false.
	 */
	public LicenseBean registerLegacy(LicenseBean bean) {
		String[] oldLid = getRegisteredPid();
		CommonFilter commonFilter = new CommonFilter();
		commonFilter.addExact("isEnabled", OnOffEnum.ON.value());
		List<OrderByDto> orders = new ArrayList<OrderByDto>();
		orders.add(new OrderByDto("featureOrder"));
		List<LicFeature> licFeatures = licFeatureService.list(commonFilter, orders);
		LicInfo licInfo = licInfoService.find("localhost");
		if (licInfo == null) {
			bean.setResult(false);
			return bean;
		}
		StringBuilder pidBuilder = new StringBuilder();
		StringBuilder newLicenseBuilder = new StringBuilder();
		List<LicFeature> featureList = LegacyLicenseValidator.validate_tempFunction(bean.getLid(), oldLid, licFeatures, pidBuilder,
				newLicenseBuilder);
		if (featureList.isEmpty()) {
			bean.setResult(false);
			return bean;
		}
		String newPid = pidBuilder.toString();
		if (saveLegacyLicense_tempFunction(newLicenseBuilder.toString(), newPid)) {
			Set<String> ids = new HashSet<>();
			for (LicFeature licFeature : featureList) {
				ids.add(licFeature.getId());
			}

			// Flags the validated features on the full enabled list and saves that list.
			for (LicFeature licFeature : licFeatures) {
				if (ids.contains(licFeature.getId())) {
					licFeature.setIsEnabledLegacy(OnOffEnum.ON.value());
				}
			}

			licFeatureService.update(licFeatures);
			List<UpdateFieldInfoDto> infoFields = new ArrayList<UpdateFieldInfoDto>();
			infoFields.add(new UpdateFieldInfoDto("pid", newPid, 4));
			List<String> pids = new ArrayList<String>();
			pids.add("localhost");
			licInfoService.update(infoFields, pids);
			bean.setResult(true);
			bean.setPid(newPid);
			// Reloads every legacy-enabled feature, including ones enabled by earlier
			// registrations, so the reply lists all enabled ids and not only this call's.
			ids.clear();
			commonFilter = new CommonFilter();
			commonFilter.addExact("isEnabledLegacy", OnOffEnum.ON.value());
			licFeatures = licFeatureService.list(commonFilter, null);
			for (LicFeature licFeature : licFeatures) {
				ids.add(licFeature.getId());
			}
			bean.getEnabledFeatureIds().addAll(ids);
		} else {
			bean.setResult(false);
		}
		return bean;
	}

	/**
	 * Returns the decoded first line of SM.LID split on ':', or null when the file is missing, its
	 * first line is empty or not Base64, or reading fails. For content written by
	 * saveLegacyLicense_tempFunction, the text "101:P1" gives ["101", "P1"].
	 */
	private String[] getRegisteredPid() {
		LineIterator it = null;
		try {
			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "SM.LID";
			File licFile = new File(licPath);

			if (!licFile.exists()) {
				return null;
			}

			it = FileUtils.lineIterator(licFile, "UTF-8");
			String line = null;
			if (it.hasNext()) {
				line = it.nextLine();
			}
			if (!StringUtils.isEmpty(line) && Base64.isBase64(line)) {
				String lid = new String(Base64.decodeBase64(line), "UTF-8");
				String[] lidArr = lid.split(":");
				return lidArr;
			}
		} catch (Exception e) {
			logger.error("Exception while checking legacy version license.", e);
		} finally {
			if (it != null) {
				it.close();
			}
		}
		return null;
	}

	private synchronized boolean saveLegacyLicense(String lid) {
		try {
			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "SM.LID";
			File licFile = new File(licPath);
			String encoded = Base64.encodeBase64String(lid.getBytes("UTF-8"));
			FileUtils.writeStringToFile(licFile, encoded, "UTF-8");
		} catch (Exception e) {
			logger.error("Exception while saving the SM.LID file.", e);
			return false;
		}
		return true;
	}

	/**
	 * Parses newLicenseStr as a decimal int and writes its binary form joined to the pid with ':',
	 * Base64-encoded, as the file's only content. For example, "5" with pid "P1" becomes "101:P1"
	 * before encoding. A non-numeric or out-of-range string makes the parse throw, so nothing is
	 * written and the method returns false.
	 */
	private synchronized boolean saveLegacyLicense_tempFunction(String newLicenseStr, String pid) {
		try {
			Integer newLicense = Integer.parseInt(newLicenseStr);
			String newLicensestr = Integer.toBinaryString(newLicense);
			newLicensestr += ":" + pid;
			File jstarHome = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
			String licPath = jstarHome.getAbsolutePath() + File.separator + "conf" + File.separator + "SM.LID";
			File licFile = new File(licPath);
			String encoded = Base64.encodeBase64String(newLicensestr.getBytes("UTF-8"));
			FileUtils.writeStringToFile(licFile, encoded, "UTF-8");
		} catch (Exception e) {
			logger.error("Exception while saving the SM.LID file.", e);
			return false;
		}
		return true;
	}

}
