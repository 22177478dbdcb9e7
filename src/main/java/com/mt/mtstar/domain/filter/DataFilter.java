package com.mt.mtstar.domain.filter;

/** Marker of the query filters that Service.list accepts; CommonFilter is the implementation. */
public interface DataFilter {
}
