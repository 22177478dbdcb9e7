/*
 * Spring bean vendorService: inherited ServiceImpl operations for Vendor entities with String ids.
 */
package com.mt.mtstar.service.basicdata;

import com.mt.mtstar.domain.entity.Vendor;
import com.mt.mtstar.service.ServiceImpl;

import org.springframework.stereotype.Service;

@Service("vendorService")
public class VendorService extends ServiceImpl<Vendor, String> {}
