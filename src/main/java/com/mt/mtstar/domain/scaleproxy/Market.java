/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.mt.mtstar.domain.scaleproxy;

public class Market {
}
