package com.jalleno.oms.util;

import com.fenlatia.sterling.enterprise.oms.util.FenlatiaXpathUtil;

/**
 * XPath on org.w3c.dom nodes: getNode, getNodeList and getString of
 * FenlatiaXpathUtil
 */
public class XPathUtil extends FenlatiaXpathUtil {

}
