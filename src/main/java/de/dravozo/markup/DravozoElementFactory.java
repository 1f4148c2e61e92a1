package de.dravozo.markup;

import de.dravozo.types.Absolute;
import de.dravozo.types.Activity;
import de.dravozo.types.Alternative;
import de.dravozo.types.Binary;
import de.dravozo.types.DravozoType;
import de.dravozo.types.Enumeration;
import de.dravozo.types.ListEntity;
import de.dravozo.types.ObjectEntity;
import de.dravozo.types.Relative;
import de.dravozo.types.Text;
import de.dravozo.types.Time;
import de.dravozo.types.impl.AbstractType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * A factory for the DRAVOZO type elements such as <code>&lt;Absolute&gt;</code>,
 * <code>&lt;Relative&gt;</code>,...
 */
public class DravozoElementFactory {

	/** String to indicate an DRAVOZO database type enumeration member */
	protected static final String COMMENT_ENUM_TAG = "@enum";

	/** String to indicate an DRAVOZO database type choice */
	protected static final String COMMENT_CHOICE_TAG = "@choice";

	/** String for the <code>&lt;Member&gt;</code> element */
	protected static final String TYPE_ELEMENT_MEMBER = "Member";

	/** String for the <code>&lt;Choice&gt;</code> element */
	protected static final String TYPE_ELEMENT_CHOICE = "Choice";

	/** String for the DRAVOZO-DB name attribute */
	protected static final String TYPE_ATTRIBUTE_NAME = "name";

	/** String for the DRAVOZO-DB required attribute */
	protected static final String TYPE_ATTRIBUTE_REQUIRED = "required";

	/** String for the DRAVOZO-DB unit attribute */
	protected static final String TYPE_ATTRIBUTE_UNIT = "unit";

	/** String for the DRAVOZO-DB min attribute */
	protected static final String TYPE_ATTRIBUTE_MIN = "min";

	/** String for the DRAVOZO-DB max attribute */
	protected static final String TYPE_ATTRIBUTE_MAX = "max";

	/** String for the DRAVOZO-DB resolution attribute */
	protected static final String TYPE_ATTRIBUTE_RES = "resolution";

	/** String for the DRAVOZO-DB id attribute */
	protected static final String TYPE_ATTRIBUTE_ID = "id";

	/** String for the DRAVOZO-DB regexp attribute */
	protected static final String TYPE_ATTRIBUTE_REGEXP = "regExp";

	/** String for the DRAVOZO-DB minlabel attribute */
	protected static final String TYPE_ATTRIBUTE_MINLABEL = "minLabel";

	/** String for the DRAVOZO-DB maxlabel attribute */
	protected static final String TYPE_ATTRIBUTE_MAXLABEL = "maxLabel";

	/** String for the DRAVOZO-DB isLocalTime attribute */
	protected static final String TYPE_ATTRIBUTE_ISLOCALTIME = "isLocalTime";

	/** String for the DRAVOZO-DB typeRef attribute */
	protected static final String TYPE_ATTRIBUTE_TYPEREF = "typeRef";

	/** String for the DRAVOZO-DB contentType attribute */
	protected static final String TYPE_ATTRIBUTE_CONTENTTYPE = "contentType";

	/** String for the DRAVOZO-DB required attribute: Required <b>false</b> */
	protected static final String TYPE_ATTRIBUTE_REQUIRED_VALUE_FALSE = "false";

	/** String for the DRAVOZO-DB required attribute: Required <b>true</b> */
	protected static final String TYPE_ATTRIBUTE_REQUIRED_VALUE_TRUE  = "true";
	
	/** String-array with DRAVOZO-DB type elements */
	private static final String[] TYPE_ELEMENT_STRING = new String[]{"Absolute","Activity","Alternative","Binary","Enumeration","ListEntity","ObjectEntity","Relative","Text","Time"};

	/**
	 *	Returns the syntactical name of the DRAVOZO type elements (<code>&lt;Absolute&gt;</code>,
	 *  <code>&lt;Relative&gt;</code>, ...).
	 * @param dravozoType A valid dravozo type received from {@link AbstractType#getDravozoType()}
	 * @return The name of the DRAVOZO-DB type element.
	 */
	public static final String getDravozoTypeAsString(int dravozoType) {
		// The index must be 0 to 9, matching the order of the type element names, so Absolute is 0
		// and Time is 9; any other value throws ArrayIndexOutOfBoundsException rather than
		// returning null.
		return TYPE_ELEMENT_STRING[dravozoType];
	}
	
	/**
	 * Creates a new elements of one of the (abstract) DRAVOZO types (for example <code>&lt;Absolute&gt;</code>).
	 * @param xmlp An {@link XMLParser}, which is positioned on the start of an DRAVOZO Abstract type (for example <code>&lt;Absolute&gt;</code>)
	 * @param paramDescription The parameter description, which will be set to the new DRAVOZO element
	 * @return An DRAVOZO element with all attributes (for example <code>&lt;Absolute&gt;</code>)
	 * @throws IllegalArgumentException Necessary attribute is missing or the DRAVOZO type is illegal.
	 * @throws XMLParserException An XML parse exception occurred.
	 * @throws IOException An IO exception occurred.
	 */
	public static final AbstractType createElement(XMLParser xmlp, String paramDescription) throws IllegalArgumentException, XMLParserException, IOException {
		// Exceptions
		if (xmlp == null)						throw new IllegalArgumentException("The parameter xmlp must not be null!");

		// The element name read here selects the concrete type further down, so the parser must
		// still be on the start tag when this method is entered.
		String  typeStr  = xmlp.getName();
		AbstractType newElement;
		String  name;
		boolean required = true;
		String  requiredStr;
	
		// The name attribute is mandatory for every type element and is checked before the type
		// itself, so an unknown element without a name reports the missing name first.
		name = xmlp.getAttribute(TYPE_ATTRIBUTE_NAME);

		if (name == null) 						throw new IllegalArgumentException("Attribute \"" + TYPE_ATTRIBUTE_NAME + "\" for <" + typeStr + "> expected. Position: " + xmlp.getPositionDescription());
		// A missing required attribute leaves the default of true; only the exact strings "false"
		// and "true" are accepted, and comparison is case-sensitive, so "False" is rejected.
		requiredStr = xmlp.getAttribute(TYPE_ATTRIBUTE_REQUIRED);
		if (requiredStr != null)                // Check required for Abstract type elements
		{
		   if (requiredStr.equals(TYPE_ATTRIBUTE_REQUIRED_VALUE_FALSE)) required = false;
		   else if (!requiredStr.equals(TYPE_ATTRIBUTE_REQUIRED_VALUE_TRUE))  throw new IllegalArgumentException("Illegal value \""+requiredStr+"\" in \"" + TYPE_ATTRIBUTE_NAME + "\" detected. Position: " + xmlp.getPositionDescription());
		}

		// Extract description
		String descriptionText=null;
		// The parameter description has the form "<name> <text>". Its text is only kept when the
		// leading word equals this element's name, for example "speed Current speed" for name
		// "speed" yields "Current speed"; otherwise the description stays null.
		if (paramDescription!=null) {
			int delimeterPos = paramDescription.indexOf(" ");
			// A value starting with a space gives position 0 and is ignored like one without any
			// space, since there is no name before the delimiter.
			if (delimeterPos>0) {	// Delimeter found
			   String descriptionName = paramDescription.substring(0,delimeterPos);
			   if (descriptionName.equals(name)) descriptionText=paramDescription.substring(delimeterPos).trim(); // OK
			}
		}
		
		
		// Each index here must match the position of the name in the type element array;
		// reordering that array without updating these indices would send elements to the wrong
		// creator.
		if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.ABSOLUTE]))       newElement=createAbsolute(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.RELATIVE]))  newElement=createRelative(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.ACTIVITY]))  newElement=createActivity(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.ENUMERATION]))  newElement=createEnumeration(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.TIME]))  newElement=createTime(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.TEXT]))  newElement=createText(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.BINARY]))  newElement=createBinary(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.OBJECTENTITY]))  newElement=createObjectEntity(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.LISTENTITY]))  newElement=createListEntity(xmlp,name,descriptionText, required);
		else if (typeStr.equals(TYPE_ELEMENT_STRING[DravozoType.ALTERNATIVE]))  newElement=createAlternative(xmlp,name,descriptionText, required);
 		else throw new IllegalArgumentException("Illegal DRAVOZO type element <" + typeStr + "> expected. Position: " + xmlp.getPositionDescription());

		// Every creator returns with the parser left on the closing tag of its element, so the
		// caller resumes after this type.
		return newElement;
	}


	/**
	 * Creates an {@link Absolute} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Absolute&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Absolute&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Absolute}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final Absolute createAbsolute(XMLParser xmlp, String name,String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		// Only unit is mandatory for an Absolute; min, max and resolution stay null when absent,
		// which keeps "not given" apart from an explicit 0.
		String unit;
	    Double min, max, res;

	    unit= xmlp.getAttribute(TYPE_ATTRIBUTE_UNIT);
        if (unit == null) throw new IllegalArgumentException("Attribute \"" + TYPE_ATTRIBUTE_UNIT +"\" for <" + TYPE_ELEMENT_STRING[DravozoType.ABSOLUTE] + "> expected. Position: " + xmlp.getPositionDescription());
	    // Presence is checked first so that a missing attribute becomes null instead of going
	    // through the double conversion.
	    min=(xmlp.isAttributeThere(TYPE_ATTRIBUTE_MIN))?xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_MIN):null;
	    max=(xmlp.isAttributeThere(TYPE_ATTRIBUTE_MAX))?xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_MAX):null;
	    res=(xmlp.isAttributeThere(TYPE_ATTRIBUTE_RES))?xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_RES):null;

		// The Absolute element must be empty: the next tag has to be its own closing tag, and any
		// child element is rejected.
		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.ABSOLUTE);
		
		return new Absolute(name, description, required, unit, min,max,res);
	}

	/**
	 * Creates an {@link Relative} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Relative&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Relative&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Relative}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final Relative createRelative(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		Double min;
		Double max; 
		Double res;
		String minLabel;
		String maxLabel;

		// All attributes of a Relative are optional; absent numbers and labels are passed on as
		// null.
		min = (xmlp.isAttributeThere(TYPE_ATTRIBUTE_MIN)) ? xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_MIN) : null;
		max = (xmlp.isAttributeThere(TYPE_ATTRIBUTE_MAX)) ? xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_MAX) : null;
		minLabel = xmlp.getAttribute(TYPE_ATTRIBUTE_MINLABEL);
		maxLabel = xmlp.getAttribute(TYPE_ATTRIBUTE_MAXLABEL);
		res = (xmlp.isAttributeThere(TYPE_ATTRIBUTE_RES)) ? xmlp.getAttributeAsDouble(TYPE_ATTRIBUTE_RES) : null;

		// Like the other simple types, a Relative may hold no child elements before its closing
		// tag.
		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.RELATIVE);
		
		return new Relative(name, description, required, min, max, minLabel, maxLabel,  res);
	}

	/**
	 * Creates an {@link Activity} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Activity&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Activity&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Activity}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createActivity(XMLParser xmlp, String name,String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		// An Activity carries no attributes beyond name and required and must be closed directly.
		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.ACTIVITY);

		return new Activity(name,description,required);
	}

	/**
	 * Creates an {@link Enumeration} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Enumeration&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Enumeration&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Enumeration}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createEnumeration(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		// The enum comment is read before each member, and the parser is expected to be on the
		// next start tag afterwards, which the loop condition relies on.
		Enumeration newEnum = new Enumeration(name,description, required);

		String memberName, enumDescription;
		enumDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_ENUM_TAG);
		while (xmlp.isStartTagEventAndNameEquals(DravozoElementFactory.TYPE_ELEMENT_MEMBER)) {
			memberName = xmlp.getAttribute(TYPE_ATTRIBUTE_ID);
			if (memberName == null) throw new IllegalArgumentException("A " + TYPE_ELEMENT_MEMBER + " element must have a '" + TYPE_ATTRIBUTE_ID + "' attribute. Position: " + xmlp.getPositionDescription());
			try {
				// The comment is expected as "<member-id> <text>"; the id's length is cut off
				// blindly, so for id "ON" the comment "ON Engine running" gives "Engine running".
				// A comment shorter than the id throws and is reported as a format error.
				if (enumDescription!=null) enumDescription=enumDescription.substring(memberName.length()).trim();
			} catch (Exception e) {
				throw new IllegalArgumentException("Illegal @enum description format. The format: '" + COMMENT_ENUM_TAG + " <enum-name> <description>' is expected. Position: " + xmlp.getPositionDescription());
			}
			newEnum.addMember(memberName,enumDescription);
			xmlp.nextTag();
			// Members must be empty elements; the parser has to land on the member's own closing
			// tag.
			if (!xmlp.isEndTagEventAndNameEquals(DravozoElementFactory.TYPE_ELEMENT_MEMBER)) throw new IllegalArgumentException("Closing tag for <" + TYPE_ELEMENT_MEMBER + "> expected. Position: "  + xmlp.getPositionDescription());
			// The next comment belongs to the next member, so it is read after each closing tag
			// rather than once up front.
			enumDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_ENUM_TAG);
		}
		
		// An Enumeration with no members is rejected; the loop stops at the first tag that is not
		// a member start tag, which must then be the closing tag.
		if (newEnum.size()<1) throw new IllegalArgumentException("An <Enumeration> must have at least one <" + TYPE_ELEMENT_MEMBER + "> elements. Position: " + xmlp.getPositionDescription());

		assertClosingElement(xmlp, DravozoType.ENUMERATION);
		
		return newEnum;
	}

	/**
	 * Creates an {@link Alternative} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Alternative&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Alternative&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Alternative}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createAlternative(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		Alternative newAlt = new Alternative(name,description, required);

		String typeRef, choiceDescription;
		// Choice comments follow the same "<name> <text>" pattern as enum comments, with the
		// typeRef length removed from the front.
		choiceDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_CHOICE_TAG);
		while (xmlp.isStartTagEventAndNameEquals(DravozoElementFactory.TYPE_ELEMENT_CHOICE)) {
			typeRef = xmlp.getAttribute(TYPE_ATTRIBUTE_TYPEREF);
			// An empty typeRef is rejected just like a missing one.
			if (typeRef == null || typeRef.length()==0) throw new IllegalArgumentException("A <" + TYPE_ELEMENT_CHOICE + "> element must have a '" + TYPE_ATTRIBUTE_TYPEREF + "' attribute. Position: " + xmlp.getPositionDescription());
			try {
				if (choiceDescription!=null) choiceDescription=choiceDescription.substring(typeRef.length()).trim();
			} catch (Exception e) {
				throw new IllegalArgumentException("Illegal @enum description format. The format: '" + COMMENT_CHOICE_TAG + " <choice-name> <description>' is expected. Position: " + xmlp.getPositionDescription());
			}
			newAlt.addChoice(typeRef,choiceDescription);
			xmlp.nextTag();
			if (!xmlp.isEndTagEventAndNameEquals(DravozoElementFactory.TYPE_ELEMENT_CHOICE)) throw new IllegalArgumentException("Closing tag for <" + TYPE_ELEMENT_CHOICE + "> expected. Position: "  + xmlp.getPositionDescription());
			choiceDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_CHOICE_TAG);
		}
		
		// An Alternative needs at least two choices; a single choice is rejected here.
		if (newAlt.size()<2) throw new IllegalArgumentException("An <Alternative> must have at least two <" + TYPE_ELEMENT_CHOICE + "> elements. Position: " + xmlp.getPositionDescription());

		assertClosingElement(xmlp, DravozoType.ALTERNATIVE);

		return newAlt;
	}

	/**
	 * Creates a {@link Time} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Time&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Time&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Time}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createTime(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {

		// Without the attribute the time defaults to not local.
		boolean isLocalTime = false;
		if (xmlp.isAttributeThere(TYPE_ATTRIBUTE_ISLOCALTIME)) {
			isLocalTime = xmlp.getAttributeAsBool(TYPE_ATTRIBUTE_ISLOCALTIME);
		}
		
		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.TIME);
		
		return new Time(name,description, required, isLocalTime);
	}

	/**
	 * Creates a {@link Text} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Text&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Text&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Text}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createText(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		String regExp;

		// The regExp attribute is optional and passed on as null when absent.
		regExp = xmlp.getAttribute(TYPE_ATTRIBUTE_REGEXP);

		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.TEXT);
		
		return new Text(name,description, required, regExp);
	}

	/**
	 * Creates a {@link ObjectEntity} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;ObjectEntity&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;ObjectEntity&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link ObjectEntity}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createObjectEntity(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		String typeRef;

		typeRef = xmlp.getAttribute(TYPE_ATTRIBUTE_TYPEREF);
		// ObjectEntity and ListEntity both need a non-empty typeRef naming the referenced type.
		if (typeRef == null || typeRef.length()==0) throw new IllegalArgumentException("'" +TYPE_ATTRIBUTE_TYPEREF+ "' attribute is missing for <" + TYPE_ELEMENT_STRING[DravozoType.OBJECTENTITY] + ">. Position: " + xmlp.getPositionDescription());
		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.OBJECTENTITY);
		
		return new ObjectEntity(name,description, required, typeRef);
	}

	/**
	 * Creates a {@link ListEntity} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;ListEntity&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;ListEntity&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link ListEntity}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createListEntity(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		String typeRef;

		typeRef = xmlp.getAttribute(TYPE_ATTRIBUTE_TYPEREF);
		if (typeRef == null || typeRef.length()==0) throw new IllegalArgumentException("'" +TYPE_ATTRIBUTE_TYPEREF+ "' attribute is missing for <" + TYPE_ELEMENT_STRING[DravozoType.LISTENTITY] + ">. Position: " + xmlp.getPositionDescription());

		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.LISTENTITY);

		
		return new ListEntity(name,description, required, typeRef);
	}

	/**
	 * Creates a {@link Binary} DRAVOZO element from the XML support layer.
	 * @param xmlp An XML parser positioned on the <code>&lt;Binary&gt;</code> entity.
	 * @param name Name of the type (attribute in the <code>&lt;Binary&gt;</code> tag)
	 * @param description The description
	 * @param required Is this entity required?
     * @return {@link Binary}
	 * @throws IllegalArgumentException
	 * @throws XMLParserException
	 * @throws IOException
	 */
	private static final AbstractType createBinary(XMLParser xmlp, String name, String description, boolean required) throws IllegalArgumentException, XMLParserException, IOException {
		String contentType;

		contentType = xmlp.getAttribute(TYPE_ATTRIBUTE_CONTENTTYPE);
		// A Binary must state a non-empty content type.
		if (contentType == null || contentType.length()==0) throw new IllegalArgumentException("'" +TYPE_ATTRIBUTE_CONTENTTYPE+ "' attribute is missing for <" + TYPE_ELEMENT_STRING[DravozoType.BINARY] + ">. Position: " + xmlp.getPositionDescription());

		xmlp.nextTag();
		assertClosingElement(xmlp, DravozoType.BINARY);


		return new Binary(name,description,required, contentType);
	}


    /** Checks that the parser is on the closing tag of the given type (index into the type element names). */
    private static void assertClosingElement(XMLParser xmlp, int forDravozoType) throws XMLParserException, IllegalArgumentException, IOException {
		// forDravozoType uses the same indices as the type element array, so the expected closing
		// tag name comes from the same table as the start tag.
		if (!xmlp.isEndTagEventAndNameEquals(DravozoElementFactory.TYPE_ELEMENT_STRING[forDravozoType])) throw new IllegalArgumentException("Closing tag for <" + TYPE_ELEMENT_STRING[forDravozoType] + "> expected. Position: "  + xmlp.getPositionDescription());
    }

}
