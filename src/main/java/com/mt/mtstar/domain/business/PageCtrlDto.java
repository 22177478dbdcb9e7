package com.mt.mtstar.domain.business;

/** Paging of a list query; pages are 1-based. */
public class PageCtrlDto {

    private int currentPage;
    private final int pageSize;
    private int pageAmount;

    /**
     * Neither value is checked; currentPage may exceed the page count.
     */
    public PageCtrlDto(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    /** Computes the page count for totalCount rows (25000 rows of 10000 make 3 pages). */
    public void initPage(long totalCount) {
        // Rounds up: 0 rows give 0 pages, and 10001 rows of 10000 give 2. A pageSize of 0 throws
        // ArithmeticException.
        pageAmount = (int) ((totalCount + pageSize - 1) / pageSize);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** The page count, 0 until initPage ran. */
    public int getPageAmount() {
        return pageAmount;
    }
}
