/*
 * Builds one changeOrder request from a fetched order: each order line is copied by key, and BOSS
 * or BOPIS lines at status 3200 also get a shortened ES order ID. The header always gets the
 * header-level ES order ID. It also gets ExtnIsSOSent="Y" when every line of the governing type
 * (BOSS if any exist, otherwise BOPIS) is at 3200 or above, or has a status starting with 9000.
 * Status checks and flags are gathered in the same pass over the lines. The changeOrder output is
 * only logged; the caller gets its own input back.
 */
package com.jalleno.oms.order.api;

import com.jalleno.oms.util.CommonUtil;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Stamps the ES order IDs on the order and its BOSS/BOPIS lines and sets ExtnIsSOSent
 * once the relevant lines have reached the released status, through changeOrder.
 */
public class TWCCChangeExtnIsSOSentFlag
{
    private static YFCLogCategory logger = YFCLogCategory.instance(TWCCChangeExtnIsSOSentFlag.class);
    public Document changeExtnIsSOSentFlag(YFSEnvironment env, Document inDoc )
    {
        logger.debug("TWCCChangeExtnIsSOSentFlag IPDoc" + inDoc.toString());
        YFCDocument inpDoc = null;
        YFCElement orderEle = null;
        YFCDocument changeOrderIPDoc = null;
        YFCDocument changeOrderOPDoc = null;
        YFCElement orderExtnEle = null;
        String extnESOrderID = null;
        String extnHeaderLevelESOrderId=null;
        String extnLineType = null;
        
       
        inpDoc = YFCDocument.getDocumentFor(inDoc);
        orderEle = inpDoc.getDocumentElement();
        
        String orderStatus = inpDoc.getDocumentElement().getAttribute("Status");
        String orderType = inpDoc.getDocumentElement().getAttribute("OrderType");
        
        YFCElement ordExtnEle = inpDoc.getDocumentElement().getChildElement("Extn");
        
        YFCElement orderLinesEle = inpDoc.getDocumentElement().getChildElement("OrderLines");
        YFCNodeList<YFCElement> orderLineEleList = orderLinesEle.getElementsByTagName("OrderLine") ;
        int linesLen = orderLineEleList.getLength();

        
       // The "all released" flags start true and only turn false on a line below 3200, so they
       // mean something only together with the matching "exists" flag.
       boolean bAllBOSSLinesReleased = true;
       boolean bBOSSLinesExist = false;
       boolean bAllBOPISLinesReleased = true;
        boolean bBOPISLinesExist = false;
        
        
        if(!YFCCommon.isVoid(orderLineEleList) )
        {
            

            changeOrderIPDoc = YFCDocument.createDocument("Order");
            changeOrderIPDoc.getDocumentElement().setAttribute("OrderHeaderKey", orderEle.getAttribute("OrderHeaderKey"));
            YFCElement chIpOrdExtnEle = changeOrderIPDoc.getDocumentElement().createChild("Extn");
            YFCElement chIpOrderLinesEle = changeOrderIPDoc.getDocumentElement().createChild("OrderLines");
            
            for (int i = 0; i < linesLen; i++)
            {
                // Each line is assumed to carry MinLineStatus and an Extn child; the code reads
                // both without null checks.
                YFCElement orderLineEle = (YFCElement) orderLineEleList.item(i);
                String sOrdLineStatus = orderLineEle.getAttribute("MinLineStatus");
                
                // Keep only the first two parts of a sub-status such as 3200.100.10
                if (sOrdLineStatus.contains("."))
                {
                    String[] sArr = sOrdLineStatus.split("\\.");
                    // For example "3200.100.10" becomes "3200.100", so it no longer equals "3200"
                    // below but still parses as 3200.1 for the numeric checks.
                    sOrdLineStatus = sArr[0] + "." + sArr[1];
                }
                
                String sOrderLineKey = orderLineEle.getAttribute("OrderLineKey");
                
                YFCElement orderLineExtnEle = orderLineEle.getChildElement("Extn");
                extnLineType = orderLineExtnEle.getAttribute("ExtnLineType");
                
                // Reset per line so that one line's ID never carries over to a line without
                // ExtnESOrderID.
                extnESOrderID = null;
                if(orderLineExtnEle.hasAttribute("ExtnESOrderID"))
                {
                    extnESOrderID = orderLineExtnEle.getAttribute("ExtnESOrderID");
                    if(extnESOrderID.trim().length()>=18)
                    {
                        // A 20-character ID keeps its first 18 characters and gets "01" appended,
                        // giving 20 again; IDs shorter than 18 after trimming are sent unchanged.
                        extnESOrderID = extnESOrderID.substring(0, 18) + "01";
                    }
                }
               
             // Every input line gets an OrderLine entry with its key and an Extn child, even when
             // nothing is set on it.
             YFCElement chIpOrderLineEle = chIpOrderLinesEle.createChild("OrderLine");
             chIpOrderLineEle.setAttribute("OrderLineKey", sOrderLineKey);
             YFCElement chIpOrderLineExtnEle = chIpOrderLineEle.createChild("Extn");
                // Only an exact truncated status of "3200" matches here; a sub-status such as
                // "3200.100" does not get the line-level ID.
                if((extnLineType!=null && (extnLineType.equalsIgnoreCase("BOSS") || extnLineType.equalsIgnoreCase("BOPIS")) &&
                        sOrdLineStatus!=null && sOrdLineStatus.equalsIgnoreCase("3200")) )
               {
                 
                    chIpOrderLineEle.setAttribute("OrderLineKey", sOrderLineKey);
                    chIpOrderLineExtnEle.setAttribute("ExtnESOrderID", extnESOrderID);
                
                 }
                if(ordExtnEle.hasAttribute("ExtnESOrderID"))
                {
                    // The header ID is reread and shortened on every loop pass with the same
                    // result; if the header Extn lacks it, the value stays null.
                    extnHeaderLevelESOrderId =ordExtnEle.getAttribute("ExtnESOrderID");
           
                    if(extnHeaderLevelESOrderId.trim().length()>=18)
                    {
                        extnHeaderLevelESOrderId=extnHeaderLevelESOrderId.substring(0, 18) +"01";
                    }
               
                }
                chIpOrdExtnEle.setAttribute("ExtnESOrderID", extnHeaderLevelESOrderId); 
               
                if(extnLineType != null && extnLineType.equalsIgnoreCase("BOSS"))
               {
                    bBOSSLinesExist = true;
                    // A line counts as not released when its status is below 3200 and does not
                    // start with 9000; e.g. "3100.01" clears the flag, while "3200" or "3350"
                    // leave it set.
                    if(sOrdLineStatus!=null && YFCCommon.floatfromString(sOrdLineStatus) < 3200.00 &&
                            !sOrdLineStatus.startsWith("9000") )
                    {
           
                           bAllBOSSLinesReleased = false;
                    }
                          
               }
                if(extnLineType != null &&extnLineType.equalsIgnoreCase("BOPIS"))
               {
                    bBOPISLinesExist = true;
                    if(sOrdLineStatus!=null&&YFCCommon.floatfromString(sOrdLineStatus) < 3200.00 &&
                            !sOrdLineStatus.startsWith("9000") )
                    {
                        bAllBOPISLinesReleased = false;
                    }
               }

            }
            
        if(bBOSSLinesExist && bAllBOSSLinesReleased)
       {
            chIpOrdExtnEle.setAttribute("ExtnIsSOSent", "Y");
       }
       // BOPIS lines decide only when no BOSS line exists; a BOSS line at 3200 with a BOPIS line
       // at 1100 still yields "Y".
       if(!bBOSSLinesExist&&bBOPISLinesExist&&bAllBOPISLinesReleased)
       {
           chIpOrdExtnEle.setAttribute("ExtnIsSOSent", "Y");
       }
       logger.debug("changeOrderIPDoc=="+ changeOrderIPDoc.getString());
       logger.debug("extnESOrderID=="+ extnESOrderID);

            changeOrderOPDoc = YFCDocument.getDocumentFor(CommonUtil.invokeAPI(env, "changeOrder", changeOrderIPDoc.getDocument())); 
       
        logger.debug("changeOrderOPDoc=="+ changeOrderOPDoc.getString());
       
      
        }
          
       // The original document is returned whether or not changeOrder ran.
       return inDoc;
       
    }
}
