/*
 * Parses an XML parameter configuration into in-memory tables, then answers queries about
 * parameter names, scaled values and which parameter ids a collection run needs at which period.
 * ParseFile must run first: it stores each parameter, records tool-enable ids, links parameters
 * through limit rules and, for the ECFG type, reads the compatibility header.
 * GetRequiredParametersForCCL combines fixed mandatory names, optional save-and-restore parameters
 * with their chains of mandatory limiting parameters, and enable parameters into an id-to-period
 * map. GetScaledValue hands raw hex to the matching Gtis4 subtype. Repeated ParseFile calls add to
 * the same tables rather than replacing them.
 */
package com.draravel.ctp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.rmi.UnexpectedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GTISConfigFile {
	
	/**
	 * Collection periods in seconds: 86400 is one day and 3600 is one hour.
	 */
	private static Integer DAILY = 86400;
	private static Integer HOURLY = 3600;
	
	/**
	 * Id to parsed parameter; parameters with no data_type element, and enumerations with no
	 * values, are never stored here.
	 */
	private Hashtable<Integer, Gtis4Param> _params = new Hashtable<Integer, Gtis4Param>();
	/**
	 * Id to name for every parameter with a prod_accessible element, whether or not it was stored
	 * in _params; FilterOutParameters keeps only these ids.
	 */
	private Hashtable<Integer, String> _tisParams = new Hashtable<Integer, String>();
	/**
	 * Name to id for the same prod_accessible set, so rules and mandatory names resolve only to
	 * those parameters; a repeated name keeps the last id seen.
	 */
	private Hashtable<String, Integer> _paramsByName = new Hashtable<String, Integer>();
	/**
	 * Ids read from feature_active_parm_id, in document order, duplicates kept.
	 */
	private ArrayList<Integer> _tisEnableParamIds = new ArrayList<Integer>();
	/**
	 * Non-public adjustable parameters with a positive audit code whose mandatory flag is not
	 * "true".
	 */
	private ArrayList<Integer> _optionalSnRParamIds = new ArrayList<Integer>();
	/**
	 * Non-public adjustable parameters with a positive audit code whose mandatory flag is "true".
	 */
	private ArrayList<Integer> _mandSnRParamIds = new ArrayList<Integer>();
	/**
	 * Adjacency lists from limit rules: each id maps to the ids it is linked to, without
	 * duplicates per list.
	 */
	private Hashtable<Integer, ArrayList<Integer>> _limitsForParam = new Hashtable<Integer, ArrayList<Integer>>();
	
	/**
	 * Set only when an ECFG file is parsed; otherwise they stay null or keep earlier values.
	 */
	private String _calVersion, _prodID, _fileDescriptor;
	
	/**
	 * Gives "" both for unknown ids and for ids whose parameter was not stored.
	 */
	public String GetName(int id) {
		Gtis4Param p = _params.get(id);
		if( p!=null ) {
			return p.GetName();
		} else {
			return "";
		}
	}

	public String GetCalVersion() {
		return _calVersion;
	}

	public String GetProdID() {
		return _prodID;
	}

	public String GetFileDescriptor() {
		return _fileDescriptor;
	}

	/**
	 * Hands out the internal table itself, so caller changes alter this object's state.
	 */
	public Hashtable<Integer, String> GetAllTISParams() {
		return _tisParams;
	}
	
	public Hashtable<Integer, Integer> GetRequiredParametersForCCL() {
		return GetRequiredParametersForCCL(DAILY);
	}
	
	/**
	 * Builds an id-to-period map in seconds in four steps whose order decides the result.
	 * Mandatory names go in first; save-and-restore ids then overwrite with nonHourlyPeriod, so a
	 * mandatory HOURLY id also found there ends at nonHourlyPeriod; enable ids are added only when
	 * absent; the real-time id is removed last, so it never appears however it got in.
	 */
	public Hashtable<Integer, Integer> GetRequiredParametersForCCL(int nonHourlyPeriod) {
		Hashtable<Integer, Integer> completeList = new Hashtable<Integer, Integer>();
		
		//Mandatory parameters
		Hashtable<String, Integer> mandatoryParams = new Hashtable<String, Integer>();
		mandatoryParams.put("_ECM_Serial_Number", nonHourlyPeriod);
		mandatoryParams.put("_Product_ID", nonHourlyPeriod);
		mandatoryParams.put("_Boot_Loader_Version", nonHourlyPeriod);
		mandatoryParams.put("_Turbocharger_Actuator_Interface_Level", nonHourlyPeriod);
		mandatoryParams.put("_Turbocharger_Actuator_Application_ID", nonHourlyPeriod);
		mandatoryParams.put("_Enabled_Password_Types", nonHourlyPeriod);
		mandatoryParams.put("_Telematics_Device_Supplier_ID", nonHourlyPeriod);
		// These three names use HOURLY whatever period the caller passes.
		mandatoryParams.put("_ECM_Code", HOURLY);
		mandatoryParams.put("_Last_Known_SaveChanges_Time", HOURLY);
		mandatoryParams.put("_Telematics_Version", HOURLY);
		
		//convert mandatory parameters to param ids, if they are in this file version
		for(String param : mandatoryParams.keySet()) {
			// Names not present in this file are skipped silently.
			if( _paramsByName.containsKey(param) ) {
				completeList.put(_paramsByName.get(param), mandatoryParams.get(param));
			}
		}
		
		//Optional SnR parameters and associated paramters
		Set<Integer> toolAdjParams = new HashSet<Integer>();
		
		//find the optional parameters and find what are their limits
		for( Integer paramId : _optionalSnRParamIds ) {
			toolAdjParams.add(paramId); //add the optional parameter to the list
			
			//find this parameter's limits and their parameters, recursively
			toolAdjParams = addLimitsRecursively(paramId, toolAdjParams);
		}
		
		//add the completed set to the master list
		for( Integer param : toolAdjParams ) {
			// Overwrites any period set by the mandatory step for the same id.
			completeList.put(param, nonHourlyPeriod);
		}

		//Other parameters	
		//Get all of the tool access enable parameter ids that are also in the optional SnR list
		for(Integer enable : _tisEnableParamIds ) {
			// Enable ids count only if they are themselves on one of the two save-and-restore
			// lists.
			if( _optionalSnRParamIds.contains(enable) || _mandSnRParamIds.contains(enable) ) {
				if( !completeList.containsKey(enable) ) {
					completeList.put(enable, nonHourlyPeriod);
				}
			}
		}

		//Remove ECM Real Time parameter
		if ( _paramsByName.containsKey("_ECM_Real_Time") )
		{
			int ecmRealTimeId = _paramsByName.get("_ECM_Real_Time");
			completeList.remove(ecmRealTimeId);
		}
		
		return completeList;
	}
	
	/**
	 * Keeps only entries whose ids are prod_accessible. For example, {5:3600, 9:86400} with only 5
	 * accessible gives {5:3600}.
	 */
	public Hashtable<Integer, Integer> FilterOutParameters(Hashtable<Integer, Integer> paramFreqMap) {
		Hashtable<Integer, Integer> output = new Hashtable<Integer, Integer>();
		for(Integer paramId : paramFreqMap.keySet()) {
			if( _tisParams.containsKey(paramId) ) {
				output.put(paramId, paramFreqMap.get(paramId));
			}
		}
		
		return output;
	}
	
	/**
	 * Unknown ids and Unsupported types give ""; an enumeration value with no matching pair gives
	 * null, since the pairs lookup returns null.
	 */
	public String GetScaledValue(int id, String raw) throws Exception {
		String scaled = "";
		
		Gtis4Param p = _params.get(id);
		if( p!=null ) {
			switch(p.GetType()) {
			case DateTimeStamp:
				// Each cast holds because parseParam builds exactly this subclass for this type
				// value.
				Gtis4DateTimeStamp dts = (Gtis4DateTimeStamp)p;
				scaled = dts.GetScaledValue(raw);
				break;
			case Enumeration:
				Gtis4Enumeration e = (Gtis4Enumeration)p;
				scaled = e.GetScaledValue(raw);
				break;
			case FixedPoint:
				Gtis4FixedPoint f = (Gtis4FixedPoint)p;
				// Fixed-point and floating-point results are rendered with Double.toString, for
				// example 12.5 becomes "12.5".
				scaled = Double.toString(f.GetScaledValue(raw));
				break;
			case FloatingPoint:
				Gtis4FloatingPoint fp = (Gtis4FloatingPoint)p;
				scaled  = Double.toString(fp.GetScaledValue(raw));
				break;
			case Integer:
				Gtis4Integer i = (Gtis4Integer)p;
				scaled = i.GetScaledValue(raw);
				break;
			case String:
				Gtis4String s = (Gtis4String)p;
				scaled = s.GetScaledValue(raw);
				break;
			case Unsupported:
			default:
				scaled = "";
				break;
			}
		}	
		
		return scaled;
	}
	
	public void ParseFile(String input, boolean fromFile) throws Exception {
		ParseFile(input, fromFile, CTPConstants.TYPE_ECFG);
	}
	
	public void ParseFile(String input, boolean fromFile, String fileType) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		Document doc = null;
		if( fromFile ) {
			if (input.startsWith("hdfs://")) {
				// Uses a default Hadoop Configuration to locate the file system.
				FileSystem fs = FileSystem.get(new Configuration());
				InputStream reader = fs.open(new Path(input));
				// The stream is closed even when parsing throws.
				try {
					doc = db.parse(reader);
				} finally {
					reader.close();
				}
			} else {
				doc = db.parse(input);			
			}
		} else {
			InputStream in = new ByteArrayInputStream(input.getBytes(Charset.forName("UTF-8")));
			doc = db.parse(in);
		}
		
		// parse using builder to get DOM representation of the XML file
		Element root = doc.getDocumentElement();
		
		//get all parameters 
		NodeList paramNodes = root.getElementsByTagName("parameter");
		// getElementsByTagName searches all descendants, so parameter elements at any depth are
		// read.
		if( paramNodes!=null && paramNodes.getLength() > 0) {
			for(int p = 0; p < paramNodes.getLength(); p++) {
				Element el = (Element)paramNodes.item(p);
				Gtis4Param param = parseParam(el);
				// A null parameter is dropped here, but its prod_accessible entries were already
				// recorded inside parseParam.
				if( param!=null ) {
					_params.put(param.GetId(), param);
				}
			}
		}
		
		//get all parameters enabled by tool access 
		NodeList tisNodes = root.getElementsByTagName("tool_interface_spec");
		if( tisNodes!=null && tisNodes.getLength() > 0 ) {
			for(int t = 0; t < tisNodes.getLength(); t++) {
				Element el = (Element)tisNodes.item(t);
				String id = getTextValue(el, "feature_active_parm_id");
				if( id!=null ) {
					// A non-numeric id throws and aborts the parse, leaving earlier tables partly
					// filled.
					_tisEnableParamIds.add(Integer.parseInt(id));
				}
			}
		}
		
		//parse rules for limits and dependencies
		NodeList ruleNodes = root.getElementsByTagName("rule");
		// Rules are read after all parameters because they resolve names through _paramsByName.
		if( ruleNodes!=null && ruleNodes.getLength() > 0 ) {
			for(int r = 0; r < ruleNodes.getLength(); r++) {
				Element el = (Element)ruleNodes.item(r);
				parseRule(el);
			}
		}
		
		//get compatibility header (required for ECFG files)
		if( CTPConstants.TYPE_ECFG.equals(fileType) ) {
			NodeList compatHeader = root.getElementsByTagName("compatibility_header");
			
			if( compatHeader!=null && compatHeader.getLength() > 0 ) {
				// Only the first header is read.
				Element el = (Element)compatHeader.item(0);
				_calVersion = getTextValue(el, "calibration_version");
				_prodID = getTextValue(el, "product_id");
				_fileDescriptor = getTextValue(el, "file_descriptor");
			} else {
				// Thrown after all tables were already filled.
				throw new UnexpectedException("Expected to find <compatibility_header> section in file. Could not find one.");
			}
		}
	}

	/**
	 * Reads the id from the text of an id child element and the name from the name attribute; a
	 * missing id element throws.
	 */
	private Gtis4Param parseParam(Element el) {
		Gtis4Param param = null;
		
		//parse generic information
		int id = getIntValue(el, "id");
		String name = el.getAttribute("name");
		
		//do we support this parameter type?
		Element dataTypeEl = getChild(el, "data_type");
		// getChild matches descendants at any depth, not only direct children.
		Element prodAccEl = getChild(el, "prod_accessible");
		
		if( dataTypeEl!=null ) {
			// The attribute is looked up by its literal qualified name.
			String dataTypeStr = dataTypeEl.getAttribute("xsi:type");
			if( dataTypeStr.equals("Date_Time_Stamp") ) {
				String dispRes = getTextValue(dataTypeEl, "display_resolution");
				param = new Gtis4DateTimeStamp(id, name, Gtis4Param.Type.DateTimeStamp, dispRes);
			} else if( dataTypeStr.equals("Fixed_Point") || dataTypeStr.equals("Integer")) {
				String sign = getTextValue(dataTypeEl, "sign");
				// Any sign value other than "U" counts as signed.
				boolean signed = (sign.equals("U") ? false : true);
				
				if( dataTypeStr.equals("Fixed_Point") ) {
					int len = getIntValue(dataTypeEl, "data_length");
					float scalar = getFloatValue(dataTypeEl, "scalar_multiplier");
					
					float scalarOffset = 0.00f;
					// The offset defaults to 0 when the element is absent.
					Element offsetChild = getChild(dataTypeEl, "scalar_offset");
					if( offsetChild != null ) {
						scalarOffset = getFloatValue(dataTypeEl, "scalar_offset");
					}
					
					param = new Gtis4FixedPoint(id, name, Gtis4Param.Type.FixedPoint, signed, scalar, scalarOffset, len);
				} else {
					String dispFormat = getTextValue(dataTypeEl, "display_format");
					param = new Gtis4Integer(id, name, Gtis4Param.Type.Integer, signed, dispFormat);
				}
			} else if( dataTypeStr.equals("Floating_Point") ) {
				param = new Gtis4FloatingPoint(id, name, Gtis4Param.Type.FloatingPoint);
			} else if ( dataTypeStr.equals("String") ) {
				param = new Gtis4String(id, name, Gtis4Param.Type.String);
			} else if ( dataTypeStr.equals("Enumeration") ) {
				NodeList valueNodes = dataTypeEl.getElementsByTagName("value");
				// With no value elements the method returns null and the parameter is not stored.
				if( valueNodes!=null && valueNodes.getLength() > 0) {
					Gtis4Enumeration e = new Gtis4Enumeration(id, name, Gtis4Param.Type.Enumeration);
					param = e;
					
					for(int i = 0; i < valueNodes.getLength(); i++) {
						Element node = (Element)valueNodes.item(i);
						
						int numeric = Integer.parseInt(node.getAttribute("numeric_value"));
						String symbolic = node.getAttribute("symbolic_value");
						
						e.AddPair(numeric, symbolic);
					}
				}
			} else {
				// Unknown data types are kept, but GetScaledValue gives "" for them.
				param = new Gtis4Param(id, name, Gtis4Param.Type.Unsupported);
			}
		}
		
		if( prodAccEl!=null ) {
			Element adjEl = getChild(prodAccEl, "adjustable");
			if( adjEl!=null ) {
				String secDom = getTextValue(adjEl, "security_domains");
				String mandSnR = getTextValue(adjEl, "mandatory_save_and_restore");
				// A missing audit_trail_code throws, aborting the parse.
				Integer auditTrailCode = getIntValue(adjEl, "audit_trail_code");
				
				//Non-public, audited adjustable parameters go to the optional or mandatory SnR list.
				if(!secDom.contains("PUBLIC_DOMAIN") && (auditTrailCode > 0) && !mandSnR.equalsIgnoreCase("true")) {
					_optionalSnRParamIds.add(id);
				} else {
					if(!secDom.contains("PUBLIC_DOMAIN") && (auditTrailCode > 0) && mandSnR.equalsIgnoreCase("true")) {
						_mandSnRParamIds.add(id);
					}
				}
			}
			
			// Every prod_accessible parameter is recorded here, adjustable or not, even when no
			// data_type produced a parameter object.
			_tisParams.put(id, name);
			
			//map parameter names to ids
			_paramsByName.put(name, id);
		}
		
		return param;
	}

	/**
	 * Elements without children are skipped. Only two categories are handled; other categories are
	 * ignored.
	 */
	private void parseRule(Element ele) throws Exception {
		if( ele.getChildNodes().getLength() == 0 ) {
			return;
		}
		
		// The prefixed tag names are matched literally.
		String category = getTextValue(ele, "rule:category");
		String script = getTextValue(ele, "rule:script");
		
		if( category.equals("Enum Options Limit") ) {
			// The script is read as "X IN Y": for "A IN B", inIndex is 2, the name is "A" and the
			// limit is "B". The link is one-way, from X to Y.
			int inIndex = script.indexOf("IN");
			String paramName = script.substring(0, inIndex - 1);
			String limitParamName = script.substring((inIndex+3));
			
			Integer paramId = _paramsByName.get(paramName);
			Integer limitParamId = _paramsByName.get(limitParamName);
			// As for Derived Limit, a rule naming a parameter that is not prod_accessible is dropped.
			if( paramId != null && limitParamId != null ) {
				addLimitToListForParam(paramId, limitParamId);
			}
		} else if( category.equals("Derived Limit") ) {
			parseRuleTree(script);
		}
		
	}
	
	/**
	 * Strips one leading "(" and one trailing ")", splits on the first AND and recurses on both
	 * halves. For "(A <= B AND C <= D)", AND is at 7, the left half is "A <= B" and the right half
	 * is "C <= D". For the leaf "A <= B", "<=" is at 2, giving "A" and "B". The offsets assume
	 * single spaces around each operator, and a leaf without "<=" throws and aborts ParseFile.
	 */
	private void parseRuleTree(String script) throws Exception {
		if( script.startsWith("(") ) {
			script = script.substring(1);
		}
		if( script.endsWith(")") ) {
			script = script.substring(0, (script.length()-1));
		}

		int opIndex = script.indexOf("AND");
		if( opIndex == -1 ) {
			//this must be a single rule
			opIndex = script.indexOf("<=");
			if( opIndex == -1 ) {
				throw new Exception("ECFG file format invalid. Did not have <= in limit rule.");
			} else {
				//make sure both operands exist in our param list..ignore those that don't
				String leftParam = script.substring(0, (opIndex-1));
				String rightParam = script.substring((opIndex+3));
				
				Integer leftId = _paramsByName.get(leftParam);
				Integer rightId = _paramsByName.get(rightParam);
				if( leftId != null && rightId != null ) {
					// Linking both ways lets traversal from either side pull in the other.
					addLimitToListForParam(rightId, leftId);
					addLimitToListForParam(leftId, rightId); //don't require a 2-way rule to make it optional
				}
			}
		} else {
			//split and proceed recursively
			String left = script.substring(0, (opIndex-1));
			String right = script.substring((opIndex+4));
			
			parseRuleTree(left);
			parseRuleTree(right);
		}
	}
	
	/**
	 * Creates the list on first use and skips ids already present, keeping insertion order.
	 */
	private void addLimitToListForParam(int paramId, int limitParamId) {
		ArrayList<Integer> listForParam = _limitsForParam.get(paramId);
		if( listForParam==null ) {
			listForParam = new ArrayList<Integer>();
			_limitsForParam.put(paramId, listForParam);
		}
		if( !listForParam.contains(limitParamId) ) {
			listForParam.add(limitParamId);
		}
	}
	
	/**
	 * Mutates and returns the same set; skipping ids already present stops cycles between linked
	 * parameters.
	 */
	private Set<Integer> addLimitsRecursively(int paramId, Set<Integer> existingList) {
		//get the limits for this parameter. if none, then leave.
		ArrayList<Integer> limits = _limitsForParam.get(paramId);
		if( limits != null ) {
			//for each limit, get it's limits recursively
			for( Integer limit : limits) {
				if( _mandSnRParamIds.contains(limit) &&
						!existingList.contains(limit)) {
					existingList.add(limit);
					existingList = addLimitsRecursively(limit, existingList);
				}
			}

			return existingList;
		} else {
			return existingList;
		}
	}
	
	/**
	 * Returns the first matching descendant at any depth, or null when there is none.
	 */
	private Element getChild(Element ele, String tagName) {
		Element el = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if( nl!=null && nl.getLength() > 0) {
			el = (Element)nl.item(0);
		}
		
		return el;
	}
	
	/**
	 * Returns the value of the first matching descendant's first child node, or null when the tag
	 * is absent; an empty element has no first child, so the call throws.
	 */
	private String getTextValue(Element ele, String tagName) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl!=null && nl.getLength() > 0) {
			Element el = (Element)nl.item(0);
			textVal = el.getFirstChild().getNodeValue();
		}
		
		return textVal;
	}
		
	/**
	 * A missing tag passes null to Integer.parseInt, which throws NumberFormatException.
	 */
	private int getIntValue(Element ele, String tagName) {
		return Integer.parseInt(getTextValue(ele,tagName));
	}
	
	/**
	 * A missing tag passes null to Float.parseFloat, which throws NullPointerException.
	 */
	private float getFloatValue(Element ele, String tagName) {
		return Float.parseFloat(getTextValue(ele,tagName));
	}
}
