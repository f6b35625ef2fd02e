// Stand-in for the host framework's request/response DTO (Detail), with its XML form.
package com.torravio.dto.management;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;

public class Detail {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private String user;
	private Integer company;
	private Integer role;
	private String language;
	private String subsystem;
	private String transaction;
	private String version;
	private String messageid;
	private String channel;
	private String ipaddress;
	private String sessionid;
	private String terminal;
	private String password;
	private String processType;
	private String reverse;
	private java.sql.Date accountingdate;
	private String securitylevel;
	private String type;
	private String area;
	private String originbranch;
	private String originoffice;

	private Map<String, Field> fields = new LinkedHashMap<String, Field>();
	private List<Table> tables = new ArrayList<Table>();
	private GeneralResponse response;

	public Detail() {
	}

	public Detail(XMLParser parser) {
		Element root = parser.getRoot();
		user = attr(root, "user");
		String s = attr(root, "company");
		company = s == null ? null : Integer.valueOf(s);
		s = attr(root, "role");
		role = s == null ? null : Integer.valueOf(s);
		language = attr(root, "language");
		subsystem = attr(root, "subsystem");
		transaction = attr(root, "transaction");
		version = attr(root, "version");
		messageid = attr(root, "messageid");
		channel = attr(root, "channel");
		ipaddress = attr(root, "ipaddress");
		sessionid = attr(root, "sessionid");
		terminal = attr(root, "terminal");
		password = attr(root, "password");
		processType = attr(root, "processType");
		reverse = attr(root, "reverse");
		s = attr(root, "accountingdate");
		accountingdate = s == null ? null : java.sql.Date.valueOf(s);
		securitylevel = attr(root, "securitylevel");
		type = attr(root, "type");
		area = attr(root, "area");
		originbranch = attr(root, "originbranch");
		originoffice = attr(root, "originoffice");
		for (Element el : children(root, "FIELD")) {
			addField(readField(el));
		}
		for (Element el : children(root, "TABLE")) {
			Table table = new Table(attr(el, "name"), attr(el, "alias"));
			s = attr(el, "page");
			table.setPageNumber(s == null ? null : Integer.valueOf(s));
			s = attr(el, "records");
			table.setRequestedRecords(s == null ? null : Integer.valueOf(s));
			table.setHasMorePages(attr(el, "hasMorePages"));
			table.setSpecial("1".equals(attr(el, "special")));
			table.setReadonly("1".equals(attr(el, "readonly")));
			table.setFinancial("1".equals(attr(el, "financial")));
			for (Element c : children(el, "CRITERION")) {
				Criterion criterion = new Criterion(attr(c, "alias"), attr(c, "name"), readValue(c));
				criterion.setCondition(attr(c, "condition"));
				if (attr(c, "kind") != null) {
					criterion.type = CriterionType.valueOf(attr(c, "kind"));
				}
				table.addCriterion(criterion);
			}
			for (Element r : children(el, "RECORD")) {
				s = attr(r, "number");
				Record record = s == null ? new Record() : new Record(Integer.parseInt(s));
				for (Element f : children(r, "FIELD")) {
					record.addField(readField(f));
				}
				table.addRecord(record);
			}
			addTable(table);
		}
		for (Element el : children(root, "RESPONSE")) {
			response = new GeneralResponse(attr(el, "code"), attr(el, "message"));
			response.setUserMessage(attr(el, "userMessage"));
		}
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<DETAIL");
		attr(sb, "user", user);
		attr(sb, "company", company);
		attr(sb, "role", role);
		attr(sb, "language", language);
		attr(sb, "subsystem", subsystem);
		attr(sb, "transaction", transaction);
		attr(sb, "version", version);
		attr(sb, "messageid", messageid);
		attr(sb, "channel", channel);
		attr(sb, "ipaddress", ipaddress);
		attr(sb, "sessionid", sessionid);
		attr(sb, "terminal", terminal);
		attr(sb, "password", password);
		attr(sb, "processType", processType);
		attr(sb, "reverse", reverse);
		attr(sb, "accountingdate", accountingdate);
		attr(sb, "securitylevel", securitylevel);
		attr(sb, "type", type);
		attr(sb, "area", area);
		attr(sb, "originbranch", originbranch);
		attr(sb, "originoffice", originoffice);
		sb.append(">\n");
		for (Field field : fields.values()) {
			writeField(sb, field, 1);
		}
		for (Table table : tables) {
			indent(sb, 1).append("<TABLE");
			attr(sb, "name", table.getName());
			attr(sb, "alias", table.getAlias());
			attr(sb, "page", table.getPageNumber());
			attr(sb, "records", table.getRequestedRecords());
			attr(sb, "hasMorePages", table.hasMorePages);
			attr(sb, "special", table.special ? "1" : null);
			attr(sb, "readonly", table.readonly ? "1" : null);
			attr(sb, "financial", table.financial ? "1" : null);
			sb.append(">\n");
			for (Criterion criterion : table.getCriteria()) {
				StringBuilder attrs = new StringBuilder();
				attr(attrs, "name", criterion.getName());
				attr(attrs, "alias", criterion.alias);
				attr(attrs, "condition", criterion.getCondition());
				attr(attrs, "kind", criterion.type == CriterionType.NORMAL ? null : criterion.type.name());
				writeValue(sb, "CRITERION", attrs.toString(), criterion.getValue(), 2, new IdentityHashMap<Object, Object>());
			}
			for (Record record : table.getRecords()) {
				indent(sb, 2).append("<RECORD");
				attr(sb, "number", record.number);
				sb.append(">\n");
				for (Field field : record.getFields()) {
					writeField(sb, field, 3);
				}
				indent(sb, 2).append("</RECORD>\n");
			}
			indent(sb, 1).append("</TABLE>\n");
		}
		if (response != null) {
			indent(sb, 1).append("<RESPONSE");
			attr(sb, "code", response.getCode());
			attr(sb, "message", response.getMessage());
			attr(sb, "userMessage", response.getUserMessage());
			sb.append("/>\n");
		}
		return sb.append("</DETAIL>").toString();
	}

	public Field findFieldByName(String name) {
		return fields.get(name);
	}

	public Field findFieldByNameCreate(String name) {
		Field field = fields.get(name);
		if (field == null) {
			field = new Field(name);
			fields.put(name, field);
		}
		return field;
	}

	private void addField(Field field) {
		fields.put(field.getName(), field);
	}

	public Iterable<Field> getFields() {
		return new ArrayList<Field>(fields.values());
	}

	public void removeField(String name) {
		fields.remove(name);
	}

	public void removeFields() {
		fields.clear();
	}

	public Table findTableByName(String name) {
		for (Table table : tables) {
			if (table.getName() != null && table.getName().equals(name)) {
				return table;
			}
		}
		return null;
	}

	public Table findTableByAlias(String alias) {
		for (Table table : tables) {
			if (table.getAlias() != null && table.getAlias().equals(alias)) {
				return table;
			}
		}
		return null;
	}

	public Collection<Table> getTables() {
		return new ArrayList<Table>(tables);
	}

	public int getTablesCount() {
		return tables.size();
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	public void removeTable(String alias) {
		Table table = findTableByAlias(alias);
		if (table != null) {
			tables.remove(table);
		}
	}

	public void removeTables() {
		tables.clear();
	}

	public GeneralResponse getResponse() {
		return response;
	}

	public void setResponse(GeneralResponse response) {
		this.response = response;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Integer getCompany() {
		return company;
	}

	public void setCompany(Integer company) {
		this.company = company;
	}

	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMessageid() {
		return messageid;
	}

	public String getMessageId() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProcessType() {
		return processType;
	}

	public String getReverse() {
		return reverse;
	}

	public void setReverse(String reverse) {
		this.reverse = reverse;
	}

	public java.sql.Date getAccountingdate() {
		return accountingdate;
	}

	public void setAccountingdate(java.sql.Date accountingdate) {
		this.accountingdate = accountingdate;
	}

	public String getSecuritylevel() {
		return securitylevel;
	}

	public void setSecuritylevel(String securitylevel) {
		this.securitylevel = securitylevel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOriginbranch() {
		return originbranch;
	}

	public void setOriginbranch(String originbranch) {
		this.originbranch = originbranch;
	}

	public String getOriginoffice() {
		return originoffice;
	}

	public void setOriginoffice(String originoffice) {
		this.originoffice = originoffice;
	}

	// ---- XML writing

	private static void writeField(StringBuilder sb, Field field, int level) {
		StringBuilder attrs = new StringBuilder();
		attr(attrs, "name", field.getName());
		attr(attrs, "alias", field.alias);
		writeValue(sb, "FIELD", attrs.toString(), field.getValue(), level, new IdentityHashMap<Object, Object>());
	}

	// Writes <tag attrs type="..">value</tag>; a String has no type attribute, null has type="null".
	private static void writeValue(StringBuilder sb, String tag, String attrs, Object value, int level,
			IdentityHashMap<Object, Object> path) {
		indent(sb, level).append('<').append(tag).append(attrs);
		String text = null;
		if (value == null) {
			attr(sb, "type", "null");
		} else if (value instanceof String) {
			text = (String) value;
		} else if (value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Double || value instanceof BigDecimal || value instanceof Boolean) {
			attr(sb, "type", value.getClass().getSimpleName());
			text = value.toString();
		} else if (value instanceof Timestamp) {
			attr(sb, "type", "Timestamp");
			text = value.toString();
		} else if (value instanceof java.sql.Date) {
			attr(sb, "type", "java.sql.Date");
			text = value.toString();
		} else if (value instanceof Date) {
			attr(sb, "type", "Date");
			text = new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		} else if (value instanceof byte[]) {
			attr(sb, "type", "byte[]");
			text = Base64.getEncoder().encodeToString((byte[]) value);
		} else if (value instanceof Map) {
			attr(sb, "type", "Map");
			sb.append(">\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				StringBuilder a = new StringBuilder();
				attr(a, "key", String.valueOf(e.getKey()));
				writeValue(sb, "ENTRY", a.toString(), e.getValue(), level + 1, path);
			}
			indent(sb, level).append("</").append(tag).append(">\n");
			return;
		} else if (value instanceof Collection) {
			attr(sb, "type", "List");
			sb.append(">\n");
			for (Object item : (Collection<?>) value) {
				writeValue(sb, "ITEM", "", item, level + 1, path);
			}
			indent(sb, level).append("</").append(tag).append(">\n");
			return;
		} else if (isBean(value)) {
			attr(sb, "type", "bean");
			sb.append(">\n");
			path.put(value, value);
			for (Map.Entry<String, Object> e : beanProperties(value, path).entrySet()) {
				StringBuilder a = new StringBuilder();
				attr(a, "key", e.getKey());
				writeValue(sb, "ENTRY", a.toString(), e.getValue(), level + 1, path);
			}
			path.remove(value);
			indent(sb, level).append("</").append(tag).append(">\n");
			return;
		} else {
			text = value.toString();
		}
		if (text == null) {
			sb.append("/>\n");
			return;
		}
		sb.append('>');
		escape(sb, text, false);
		sb.append("</").append(tag).append(">\n");
	}

	private static boolean isBean(Object value) {
		String cls = value.getClass().getName();
		return !value.getClass().isArray() && !value.getClass().isEnum() && !(value instanceof Blob)
				&& !(value instanceof Clob) && !cls.startsWith("java.") && !cls.startsWith("javax.");
	}

	// The public getters' values (no getClass, no Blob/Clob, no back references).
	private static Map<String, Object> beanProperties(Object bean, IdentityHashMap<Object, Object> path) {
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
				if (pd.getReadMethod() == null || "hibernateLazyInitializer".equals(pd.getName())
						|| Blob.class.isAssignableFrom(pd.getPropertyType())
						|| Clob.class.isAssignableFrom(pd.getPropertyType())) {
					continue;
				}
				try {
					Object v = pd.getReadMethod().invoke(bean);
					if (!(v instanceof Blob) && !(v instanceof Clob) && (v == null || !path.containsKey(v))) {
						props.put(pd.getName(), v);
					}
				} catch (Exception e) {
					// unreadable property: omitted
				}
			}
		} catch (Exception e) {
			// no bean info: no properties
		}
		return props;
	}

	private static StringBuilder indent(StringBuilder sb, int level) {
		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
		return sb;
	}

	private static void attr(StringBuilder sb, String name, Object value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"");
			escape(sb, value.toString(), true);
			sb.append('"');
		}
	}

	private static void escape(StringBuilder sb, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
	}

	// ---- XML reading

	private static Field readField(Element el) {
		return new Field(attr(el, "alias"), attr(el, "name"), readValue(el));
	}

	private static Object readValue(Element el) {
		String type = attr(el, "type");
		String text = el.getTextContent();
		if (type == null || "String".equals(type)) {
			return text;
		} else if ("null".equals(type)) {
			return null;
		} else if ("Integer".equals(type)) {
			return Integer.valueOf(text.trim());
		} else if ("Long".equals(type)) {
			return Long.valueOf(text.trim());
		} else if ("Short".equals(type)) {
			return Short.valueOf(text.trim());
		} else if ("Double".equals(type)) {
			return Double.valueOf(text.trim());
		} else if ("BigDecimal".equals(type)) {
			return new BigDecimal(text.trim());
		} else if ("Boolean".equals(type)) {
			return Boolean.valueOf(text.trim());
		} else if ("Timestamp".equals(type)) {
			return Timestamp.valueOf(text.trim());
		} else if ("java.sql.Date".equals(type)) {
			return java.sql.Date.valueOf(text.trim());
		} else if ("Date".equals(type)) {
			try {
				return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Bad date " + text, e);
			}
		} else if ("byte[]".equals(type)) {
			return Base64.getDecoder().decode(text.trim());
		} else if ("Map".equals(type) || "bean".equals(type)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Element e : children(el, "ENTRY")) {
				map.put(attr(e, "key"), readValue(e));
			}
			return map;
		} else if ("List".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			for (Element e : children(el, "ITEM")) {
				list.add(readValue(e));
			}
			return list;
		}
		throw new IllegalArgumentException("Unknown value type " + type);
	}

	private static String attr(Element el, String name) {
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}

	private static List<Element> children(Element el, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

}
