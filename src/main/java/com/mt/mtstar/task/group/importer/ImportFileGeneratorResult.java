/*
 * A mutable holder for the outcome of generating import files, with plain getters and setters and
 * no checks. Left alone, its fields take the Java defaults of false and zero.
 * AbstractImportFileGenerator starts it as succeeded with an XML count of zero.
 */
package com.mt.mtstar.task.group.importer;

public class ImportFileGeneratorResult {
	/**
	 * Does it generate successfully?
	 */
	private boolean isSucceed;

	/**
	 * result and resultDetail are plain ints, and this class does not restrict their range.
	 */
	private int result;

	/**
	 * Exception detail.
	 */
	private int resultDetail;

	private int xmlCount;

	/**
	 * Whether no wildcards match is or not
	 */
	private boolean isNoMatchingWildcard;

	public boolean isSucceed() {
		return isSucceed;
	}

	public void setSucceed(boolean isSucceed) {
		this.isSucceed = isSucceed;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResultDetail() {
		return resultDetail;
	}

	public void setResultDetail(int resultDetail) {
		this.resultDetail = resultDetail;
	}

	public int getXmlCount() {
		return xmlCount;
	}

	public void setXmlCount(int xmlCount) {
		this.xmlCount = xmlCount;
	}

	public boolean isNoMatchingWildcard() {
		return isNoMatchingWildcard;
	}

	public void setNoMatchingWildcard(boolean isNoMatchingWildcard) {
		this.isNoMatchingWildcard = isNoMatchingWildcard;
	}
}
