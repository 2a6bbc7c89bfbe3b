package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientCreationException;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.shared.ycp.YFSContext;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Calls on the host: APIs and services through YIFApi, the next value of a
 * database sequence, the current time and the calling program.
 */
public class CommonUtil {

	private static YFCLogCategory log = YFCLogCategory.instance(CommonUtil.class);

	/**
	 * Failure to create the client comes out as a YFSException with error code
	 * "YIFClientCreationException", so callers only ever handle YFSException from here.
	 */
	public static YIFApi getApi() {
		try {
			return YIFClientFactory.getInstance().getApi();
		} catch (YIFClientCreationException e) {
			log.error(e);
			YFSException yfse = new YFSException(e.getMessage());
			yfse.setErrorCode("YIFClientCreationException");
			yfse.setErrorDescription(e.getMessage());
			throw yfse;
		}
	}

	/**
	 * Invokes the API without a template
	 */
	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) {
		// Every API call of the helpers below ends here, so each one is logged.
		log.verbose("Invoking API " + apiName);
		return getApi().invoke(env, apiName, inDoc);
	}

	/**
	 * Invokes the API with the output template given as a document
	 */
	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) {
		// A null template makes the call with no template set.
		if (template == null) {
			return invokeAPI(env, apiName, inDoc);
		}
		// The template is set on the environment for this API only. It is cleared in finally so
		// that a later call of the same API on the same environment does not get it, even when
		// this call throws.
		env.setApiTemplate(apiName, template);
		try {
			return invokeAPI(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}

	/**
	 * Invokes the API with the output template given as a template name or
	 * path, or as the template's XML; a blank template sets none
	 */
	public static Document invokeAPI(YFSEnvironment env, String template, String apiName, Document inDoc) {
		if (YFCCommon.isVoid(template)) {
			return invokeAPI(env, apiName, inDoc);
		}
		// A leading '<' after trimming marks XML text: " <Order/>" is parsed, while a name or path
		// is set as it stands.
		if (template.trim().startsWith("<")) {
			return invokeAPI(env, XMLUtil.getDocument(template), apiName, inDoc);
		}
		env.setApiTemplate(apiName, template);
		try {
			return invokeAPI(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}

	/**
	 * Invokes the service (flow)
	 */
	public static Document invokeService(YFSEnvironment env, String serviceName, Document inDoc) {
		log.verbose("Invoking service " + serviceName);
		return getApi().executeFlow(env, serviceName, inDoc);
	}

	public static Document executeFlow(YFSEnvironment env, String serviceName, Document inDoc) {
		return invokeService(env, serviceName, inDoc);
	}

	/**
	 * Returns the next value of the database sequence
	 */
	public static String getSequenceNextVal(YFSEnvironment env, String sequenceName) {
		// Uses the Oracle form sequence.nextval from dual.
		String query = "select " + sequenceName + ".nextval from dual";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The environment must be a YFSContext. Its connection stays open; only the statement
			// and result set are closed here.
			Connection con = ((YFSContext) env).getConnection();
			stmt = con.prepareStatement(query);
			rs = stmt.executeQuery();
			String nextVal = null;
			// A query with no row returns null.
			if (rs.next()) {
				nextVal = rs.getString(1);
			}
			log.verbose("Next value of " + sequenceName + " : " + nextVal);
			return nextVal;
		} catch (SQLException e) {
			log.error(e);
			YFSException yfse = new YFSException(e.getMessage());
			yfse.setErrorCode("SQLException");
			yfse.setErrorDescription("Error reading sequence " + sequenceName + " : " + e.getMessage());
			throw yfse;
		} finally {
			// Close failures are only logged, so they never replace the value or the exception
			// already on its way out.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Returns the current time in the given pattern
	 */
	public static String getCurrentTime(String pattern) {
		// A new format for each call, since SimpleDateFormat is not thread-safe. The time is in
		// the default time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Tells whether the program the host runs the current call for (the
	 * transaction, agent or API of the environment) is the given one
	 */
	public static boolean checkCallingProgram(String programId) {
		YFSContext ctx = YFSContext.getCurrentContext();
		// With no current context the result is false. It is also false for a null programId.
		String callingProgram = ctx == null ? null : ctx.getProgId();
		log.verbose("Calling program : " + callingProgram);
		return programId != null && programId.equals(callingProgram);
	}
}
