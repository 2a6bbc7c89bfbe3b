package com.fenlatia.sterling.enterprise.oms.util;

/**
 * Base class of the Fenlatia API helpers
 */
public class FenlatiaBaseApi {

}
