/*
 * A servlet whose initialization does nothing.
 */
package com.fenlatia.sterling.enterprise.oms.sbc;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class FenlatiaBusinessCenterInitServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * It does not call super.init, so the config is not stored.
     */
    public synchronized void init(ServletConfig config) throws ServletException {
    }


}
