/*
 * Counts the data records of a delimited text file using Commons CSV, skipping records that end
 * before a configured 1-based start line. The delimiter, charset and start line are mutable fields
 * set through the setters before count runs.
 */
package com.mt.mtstar.task.group.importer.parser;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class CsvFileParser implements Parser {

	private static final Logger logger = LoggerFactory.getLogger(CsvFileParser.class);

	private char delimiter = ',';

	private String charsetName = "UTF-8";

	private int dataStartLineNumber = 1;

	private int titleLineNumber = -1;

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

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

		// Bad settings or an empty path give 0 instead of an exception.
		if (StringUtils.isEmpty(filepath) || StringUtils.isEmpty(charsetName)
				|| dataStartLineNumber < 1) {
			return 0;
		}

		File file = new File(filepath);
		if (!file.exists()) {
			return 0;
		}

		CSVParser parser = null;
		// No header is read, so a title line counts as data unless dataStartLineNumber skips it.
		CSVFormat format = CSVFormat.DEFAULT.withDelimiter(delimiter).withAllowMissingColumnNames();
		// An unsupported charset name falls back to the platform default rather than failing.
		Charset charset = Charset.defaultCharset();
		if (Charset.isSupported(charsetName)) {
			charset = Charset.forName(charsetName);
		}

		int totalRowCount = 0;

		try {

			parser = CSVParser.parse(file, charset, format);

			for (CSVRecord csvRecord : parser) {
				// Compares the parser's line counter, not the record number, so a quoted field
				// spanning several lines moves it forward by more than one.
				if (parser.getCurrentLineNumber() >= dataStartLineNumber) {
					totalRowCount++;
				} else {
					logger.debug("Skipping record : " + csvRecord.getRecordNumber());
				}
			}
		} catch (Exception e) {
			// A parse error is only logged; the records counted before it are still returned.
			logger.error("Exception while counting the CSV file : " + filepath, e);
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (Exception f) {
					logger.error("Exception while closing CSV.", f);
				}
			}
		}

		return totalRowCount;
	}

}
