/*
 * Counts the lines of a text file from a configured 1-based start line onward, reading them one at
 * a time through Commons IO's LineIterator in the configured charset. The settings are set through
 * the setters before count runs.
 */
package com.mt.mtstar.task.group.importer.parser;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class FixedLengthFileParser implements Parser {

	private static final Logger logger = LoggerFactory.getLogger(FixedLengthFileParser.class);

	private String charsetName = "UTF-8";

	private int dataStartLineNumber = 1;

	private int titleLineNumber = -1;

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public int getDataStartLineNumber() {
		return dataStartLineNumber;
	}

	public void setDataStartLineNumber(int dataStartLineNumber) {
		this.dataStartLineNumber = dataStartLineNumber;
	}

	public int getTitleLineNumber() {
		return titleLineNumber;
	}

	public void setTitleLineNumber(int titleLineNumber) {
		this.titleLineNumber = titleLineNumber;
	}

	@Override
	public int count(String filepath) {

		if (StringUtils.isEmpty(filepath) || StringUtils.isEmpty(charsetName)
				|| dataStartLineNumber < 1) {
			return 0;
		}

		File file = new File(filepath);
		if (!file.exists()) {
			return 0;
		}

		int totalRowCount = 0;

		int currentLineNumber = 1;

		LineIterator iterator = null;

		try {
			iterator = FileUtils.lineIterator(file, charsetName);
			while (iterator.hasNext()) {
				if (currentLineNumber >= dataStartLineNumber) {
					totalRowCount++;
				}
				iterator.nextLine();
				currentLineNumber++;
			}
		} catch (IOException e) {
			// An I/O error is logged and the lines counted so far are returned.
			logger.error("Exception while counting the FixedLength file : " + filepath, e);
		} finally {
			if (iterator != null) {
				iterator.close();
			}
		}

		return totalRowCount;
	}

}
