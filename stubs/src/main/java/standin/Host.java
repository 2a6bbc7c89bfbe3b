/* The stand-in host's runner: creates a project class as the host does and calls one of its entry points on a user's input.
 *
 *   mvn -q exec:java -Dexec.args="<class> <method> <input.xml> [<host-dir>] [name=value ...]"
 *
 * API methods, user exits and conditions are called by name; "agent" runs a YCPBaseAgent (getJobs, then executeJob for
 * each job, until no job is left), "task" runs a YCPBaseTaskAgent. A method named "name(String)" picks the form of a user
 * exit that takes the input as text; "handleMessage" posts the input through a SOAP handler on a loopback endpoint. A pair
 * whose value is "standin:soap" gets the address of the stand-in SOAP server instead; "Before=<class>:<method>[:<input.xml>]"
 * first calls an earlier entry point of the same transaction in the same environment, and "Client.<name>=<value>" sets a
 * client property. Calls on the host are printed to standard error and answered from the host folder. */
package standin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.yantra.shared.ycp.YFSContext;
import com.yantra.ycp.japi.YCPDynamicConditionEx;
import com.yantra.ycp.japi.util.YCPBaseAgent;
import com.yantra.ycp.japi.util.YCPBaseTaskAgent;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.core.YFSSystem;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import org.w3c.dom.Document;

public class Host {

	/** one call the project made on the host */
	public static class Call {
		public final String kind;
		public final String name;
		public final Document input;
		public final Object template;

		Call(String kind, String name, Document input, Object template) {
			this.kind = kind;
			this.name = name;
			this.input = input;
			this.template = template;
		}
	}

	private static File folder;
	private static final List<Call> CALLS = new ArrayList<Call>();

	public static File folder() {
		return folder;
	}

	/** the calls made since the last run, in order */
	public static List<Call> calls() {
		return CALLS;
	}

	/** the inputs of the calls of one API or service name */
	public static List<Document> calls(String name) {
		List<Document> list = new ArrayList<Document>();
		for (Call c : CALLS) {
			if (c.name.equals(name)) {
				list.add(c.input);
			}
		}
		return list;
	}

	/** starts a run on a host folder (or none): the calls are forgotten */
	public static void reset(File hostFolder) {
		folder = hostFolder;
		CALLS.clear();
	}

	public static YFSEnvironment environment(String userId, String progId) {
		return new YFSContext(userId, progId);
	}

	/** an API or service call on the host: printed, and answered from the host folder */
	public static Document call(YFSEnvironment env, String kind, String name, Document input) {
		Object template = env instanceof YFSContext ? ((YFSContext) env).getApiTemplate(name) : null;
		Document copy = copy(input);
		CALLS.add(new Call(kind, name, copy, template));
		System.err.println("host: " + kind + " " + name + (template instanceof String ? " (template " + template + ")" : ""));
		System.err.println(copy == null ? "" : YFCDocument.toXml(copy, true));
		if ("getProperty".equals(name) && input != null) {
			YFCDocument out = YFCDocument.getDocumentFor(copy(input));
			YFCElement root = out.getDocumentElement();
			root.setAttribute("PropertyValue", YFSSystem.getProperty(root.getAttribute("PropertyName")));
			return out.getDocument();
		}
		// Unlike the host, which runs the API, the answer here comes from a file. The count
		// includes this call, so the second getOrderList call reads getOrderList.2.xml, then
		// getOrderList.xml, and otherwise gets back a copy of its input.
		int n = calls(name).size();
		if (folder != null) {
			File answer = new File(folder, name + "." + n + ".xml");
			if (!answer.isFile()) {
				answer = new File(folder, name + ".xml");
			}
			if (answer.isFile()) {
				return YFCDocument.getDocumentFor(read(answer)).getDocument();
			}
		}
		return copy(input);
	}

	/** a user exit the host calls inside one of its APIs: the class named by yfs.properties "yfs.ue.<interface>", called on
	 * <host-dir>/<method>.xml (the host's own picture, e.g. of the demands), and recorded as a call of kind "ue" with what it returned */
	public static Document userExit(YFSEnvironment env, String ueName, String method) {
		String className = YFSSystem.getProperty("yfs.ue." + ueName);
		File input = folder == null ? null : new File(folder, method + ".xml");
		if (className == null || input == null || !input.isFile()) {
			return null;
		}
		try {
			Object ue = Class.forName(className).getDeclaredConstructor().newInstance();
			Document out = (Document) ue.getClass().getMethod(method, YFSEnvironment.class, Document.class).invoke(ue, env,
					YFCDocument.getDocumentFor(read(input)).getDocument());
			CALLS.add(new Call("ue", method, copy(out), null));
			System.err.println("host: ue " + method + " (" + className + ")");
			System.err.println(out == null ? "" : YFCDocument.toXml(out, true));
			return out;
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new YFCException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		}
	}

	static Document copy(Document doc) {
		if (doc == null || doc.getDocumentElement() == null) {
			return doc;
		}
		return YFCDocument.getDocumentFor(YFCDocument.getDocumentFor(doc).getString()).getDocument();
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new YFCException(e);
		}
	}

	public static void main(String[] args) {
		try {
			Object result = run(args);
			System.out.println(print(result));
			// ends the threads a run may leave, such as the stand-in SOAP server's
			System.exit(0);
		} catch (YFSException e) {
			System.err.println("ERROR " + e.getErrorCode() + ": " + e.getErrorDescription());
			System.exit(1);
		} catch (YFSUserExitException e) {
			System.err.println("ERROR " + e.getErrorCode() + ": " + e.getErrorDescription());
			System.exit(1);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(2);
		}
	}

	/** runs one entry point as main does, and answers what it returned (for an agent, the jobs it ran) */
	public static Object run(String... args) throws Throwable {
		if (args.length < 3) {
			throw new IllegalArgumentException("usage: <class> <method> <input.xml> [<host-dir>] [name=value ...]");
		}
		File hostFolder = null;
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		for (int i = 3; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				String value = args[i].substring(eq + 1);
				pairs.put(args[i].substring(0, eq), "standin:soap".equals(value) ? SoapServer.start() : value);
			} else {
				hostFolder = new File(args[i]);
			}
		}
		reset(hostFolder);
		Class<?> type = Class.forName(args[0]);
		String inputText = read(new File(args[2]));
		YFSEnvironment env = environment(pairs.containsKey("UserId") ? pairs.get("UserId") : "admin",
				pairs.containsKey("ProgId") ? pairs.get("ProgId") : type.getSimpleName());
		YFSContext.setCurrentContext((YFSContext) env);
		for (Map.Entry<String, String> pair : pairs.entrySet()) {
			// "Txn.<name>=<value>": a transaction object the host set earlier in the same transaction (an .xml file gives its document)
			if (pair.getKey().startsWith("Txn.")) {
				String v = pair.getValue();
				env.setTxnObject(pair.getKey().substring(4), v.endsWith(".xml") && new File(v).isFile() ? YFCDocument.getDocumentFor(read(new File(v))).getDocument() : v);
			}
			// "Client.<name>=<value>": a client property of the environment
			if (pair.getKey().startsWith("Client.")) {
				((YFSContext) env).getClientProperties().put(pair.getKey().substring(7), pair.getValue());
			}
		}
		Properties props = new Properties();
		props.putAll(pairs);
		String before = (String) props.remove("Before");
		try {
			// "Before=<class>:<method>[:<input.xml>]": an earlier entry point of the same transaction, called first in the same environment
			if (before != null) {
				String[] step = before.split(":", 3);
				System.err.println("host: before " + step[0] + " " + step[1]);
				call(create(Class.forName(step[0]), props), step[1], env, step.length > 2 ? read(new File(step[2])) : inputText, props);
			}
			return call(create(type, props), args[1], env, inputText, props);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** creates a class as the host does and hands it its properties */
	static Object create(Class<?> type, Properties props) throws Exception {
		Object target = type.getDeclaredConstructor().newInstance();
		try {
			Method setter = type.getMethod("setProperties", Properties.class);
			setter.invoke(target, props);
		} catch (NoSuchMethodException e) {
			// a class without properties
		}
		if (target instanceof YCPDynamicConditionEx) {
			((YCPDynamicConditionEx) target).setProperties(props);
		}
		return target;
	}

	static Object call(Object target, String methodSpec, YFSEnvironment env, String inputText, Properties pairs) throws Exception {
		if ("agent".equals(methodSpec) && target instanceof YCPBaseAgent) {
			return runAgent((YCPBaseAgent) target, env, YFCDocument.getDocumentFor(inputText).getDocument());
		}
		if ("task".equals(methodSpec) && target instanceof YCPBaseTaskAgent) {
			return ((YCPBaseTaskAgent) target).executeTask(env, YFCDocument.getDocumentFor(inputText).getDocument());
		}
		if ("handleMessage".equals(methodSpec) && target instanceof javax.xml.ws.handler.Handler) {
			return SoapEndpoint.run((javax.xml.ws.handler.Handler) target, inputText);
		}
		boolean textForm = methodSpec.endsWith("(String)");
		String name = textForm ? methodSpec.substring(0, methodSpec.indexOf('(')) : methodSpec;
		Method method = find(target.getClass(), name, textForm);
		Class<?>[] p = method.getParameterTypes();
		Object[] values = new Object[p.length];
		for (int i = 0; i < p.length; i++) {
			if (p[i] == YFSEnvironment.class) {
				values[i] = env;
			} else if (p[i] == Document.class) {
				values[i] = YFCDocument.getDocumentFor(inputText).getDocument();
			} else if (p[i] == Map.class) {
				values[i] = pairs.clone();
			} else if (p[i] == String.class) {
				// a condition's name comes first, the text of the input last
				values[i] = i == p.length - 1 ? inputText : target.getClass().getSimpleName();
			} else {
				values[i] = struct(p[i], YFCDocument.getDocumentFor(inputText).getDocumentElement());
			}
		}
		return method.invoke(target, values);
	}

	static Method find(Class<?> type, String name, boolean textForm) {
		Method found = null;
		for (Method m : type.getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Class<?>[] p = m.getParameterTypes();
			boolean takesText = p.length > 0 && p[p.length - 1] == String.class;
			if (textForm == takesText && (found == null || p.length > found.getParameterCount())) {
				found = m;
			}
		}
		if (found == null && !textForm) {
			// a method declared only in the form taking text (e.g. a YCPDynamicCondition's evaluateCondition)
			return find(type, name, true);
		}
		if (found == null) {
			throw new IllegalArgumentException("no public method " + name + " in " + type.getName());
		}
		return found;
	}

	static List<Document> runAgent(YCPBaseAgent agent, YFSEnvironment env, Document criteria) throws Exception {
		List<Document> done = new ArrayList<Document>();
		Document last = null;
		for (int round = 0; round < 100; round++) {
			List<Document> jobs = agent.getJobs(env, criteria, last);
			if (jobs == null || jobs.isEmpty()) {
				break;
			}
			for (Document job : jobs) {
				System.err.println("agent: executeJob");
				System.err.println(YFCDocument.toXml(job, true));
				agent.executeJob(env, job);
				done.add(job);
				last = job;
			}
		}
		return done;
	}

	/** a user exit's struct, its public fields filled from the attributes of the same name; a List field from the
	 * child element of its name, one struct per element named by its struct class (as print writes them) */
	static Object struct(Class<?> type, YFCElement from) throws Exception {
		Object struct = type.getDeclaredConstructor().newInstance();
		for (Field f : type.getFields()) {
			if (List.class.isAssignableFrom(f.getType()) && from.getChildElement(f.getName()) != null) {
				List<Object> items = new ArrayList<Object>();
				for (YFCElement item : from.getChildElement(f.getName()).getChildren()) {
					items.add(struct(Class.forName(type.getPackage().getName() + "." + item.getTagName()), item));
				}
				f.set(struct, items);
				continue;
			}
			String v = from.getAttribute(f.getName());
			if (v == null || Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(struct, v);
			} else if (t == double.class) {
				f.setDouble(struct, Double.parseDouble(v));
			} else if (t == int.class) {
				f.setInt(struct, Integer.parseInt(v));
			} else if (t == long.class) {
				f.setLong(struct, Long.parseLong(v));
			} else if (t == boolean.class) {
				f.setBoolean(struct, "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v));
			} else if (Date.class.isAssignableFrom(t)) {
				f.set(struct, YTimestamp.newTimestamp(v));
			}
		}
		return struct;
	}

	/** a document as indented XML, a struct as an element of its public fields; anything else as text */
	public static String print(Object result) throws Exception {
		if (result instanceof Document) {
			return YFCDocument.toXml((Document) result, true);
		}
		if (result instanceof YFCDocument) {
			return YFCDocument.toXml(((YFCDocument) result).getDocument(), true);
		}
		if (result instanceof List) {
			return ((List<?>) result).size() + " job(s) run";
		}
		if (result == null || result instanceof String || result instanceof Boolean) {
			return String.valueOf(result);
		}
		return YFCDocument.toXml(structDocument(result).getDocument(), true);
	}

	static YFCDocument structDocument(Object struct) throws Exception {
		YFCDocument doc = YFCDocument.createDocument(struct.getClass().getSimpleName());
		fill(doc.getDocumentElement(), struct);
		return doc;
	}

	static void fill(YFCElement element, Object struct) throws Exception {
		for (Field f : struct.getClass().getFields()) {
			Object v = f.get(struct);
			if (v == null || Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			if (v instanceof List) {
				YFCElement list = element.createChild(f.getName());
				for (Object item : (List<?>) v) {
					fill(list.createChild(item.getClass().getSimpleName()), item);
				}
			} else if (v instanceof Document) {
				element.importNode(YFCDocument.getDocumentFor((Document) v).getDocumentElement());
			} else {
				element.setAttribute(f.getName(), v instanceof YTimestamp ? ((YTimestamp) v).getString() : String.valueOf(v));
			}
		}
	}
}
