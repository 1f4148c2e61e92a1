package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.FunctionInterface;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Builds a FunctionInterface from a <Function> element; the parser must be positioned on its start
 * tag and is left on the matching end tag.
 */
public class FunctionInterfaceFactory {

  /**
   * The comment tag for function parameter information included in prefix
   * comment for function parameter element.
   */
  protected static final String COMMENT_PARAM_TAG = "@param";

  /**
   * the String constant for a function-name-element (function specification)
   */
  protected static final String FUNCTION_ELEMENT = "Function";

  /**
   * the String constant for a function input arguments element
   */
  protected static final String FUNCTION_IN_ELEMENT = "In";

  /**
   * the String constant for a function output arguments element
   */
  protected static final String FUNCTION_OUT_ELEMENT = "Out";

  /**
   * the String constant for a function description element
   */
  protected static final String FUNCTION_DESCRIPTION_ELEMENT = "Description";

  /**
   * The attribute name for the url of the function related to Function
   * element.
   */
  protected static final String FUNCTION_ATTRIBUTE_URL = "url";

  /**
   * The attribute name for required of the function related to Function
   * element.
   */
  protected static final String FUNCTION_ATTRIBUTE_REQUIRED = "required";

  /**
   * The attribute value for the TRUE value of the attribute 'required'.
   */
  protected static final String FUNCTION_ATTRIBUTE_REQUIRED_VALUE_TRUE = "true";

  /**
   * The attribute value for the FALSE value of the attribute 'required'.
   */
  protected static final String FUNCTION_ATTRIBUTE_REQUIRED_VALUE_FALSE = "false";


  /**
   * Method to create a FunctionInterface object using a XMLParser object.
   *
   * @param xmlp        The {@link XMLParser} object used for creation of the
   *                    {@link FunctionInterface} object.
   * @param description The already known description. <code>null</code>
   *                    for unknown or empty description.
   * @return The created {@link FunctionInterface}.
   * @throws XMLParserException       Forwarded from XML Parser.
   * @throws IOException              Forwarded from XML Parser.
   * @throws IllegalArgumentException Is thrown if illegal XML is passed.
   */
  public static final AbstractInterface createFunctionInterface(XMLParser xmlp, String description)
      throws IllegalArgumentException, XMLParserException, IOException {

    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }

    // object interface data retrieved from xml markup
    Vector<DravozoType> inElements = new Vector<DravozoType>();
    Vector<DravozoType> outElements = new Vector<DravozoType>();


    // Stays false unless the attribute says "true"; a missing attribute is allowed.
    boolean required = false;

    // process original <Function url=''> 
    if (xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT)) {
      String attrURL = xmlp.getAttribute(FUNCTION_ATTRIBUTE_URL);
      String attrRequired = xmlp.getAttribute(FUNCTION_ATTRIBUTE_REQUIRED);

      // check mandatory url attribute
      if (attrURL == null) {
        // Only presence is checked here, so url="" is accepted, unlike the Object factory.
        throw new IllegalArgumentException("Attribute \"" + FUNCTION_ATTRIBUTE_URL + "\" " +
            "for <" + FUNCTION_ELEMENT + "> expected");
      }

      // check optional required attribute
      if (attrRequired != null) {
        // Matching is exact and case sensitive, so "True" or "yes" is rejected below.
        if (attrRequired.equals(FUNCTION_ATTRIBUTE_REQUIRED_VALUE_TRUE)) {
          required = true;
        } else if (attrRequired.equals(FUNCTION_ATTRIBUTE_REQUIRED_VALUE_FALSE)) {
          required = false;
        } else {
          throw new IllegalArgumentException("Illegal value \"" + attrRequired + "\" for attribute " +
              "\"" + FUNCTION_ATTRIBUTE_REQUIRED + "\" " +
              "in <" + FUNCTION_ELEMENT + ">!");
        }
      }

      // Moves past the start tag so the loop can test the first child; an empty <Function/> yields
      // its end tag at once.
      xmlp.nextTag();

      // parse until end tag for function element is reached
      while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_ELEMENT)) {

        if (xmlp.isStartTagEventAndNameEquals(FUNCTION_DESCRIPTION_ELEMENT)) {
          // get description
          String descriptionElemValue = InterfaceDescriptionFactory.createDescriptionElement(xmlp);
          // A description passed in by the caller, taken from a leading comment, wins over a
          // <Description> child.
          if (description == null) {
            description = descriptionElemValue;
          }
        }
        // input data
        else if (xmlp.isStartTagEventAndNameEquals(FUNCTION_IN_ELEMENT)) {

          // Reads any @param comment before the first parameter and leaves the parser on the next
          // start tag, end tag or end of document.
          String paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);

          // get input elements until </In> is reached
          while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_IN_ELEMENT)) {
            // Non-start events that reach this point are skipped, so the loop relies on
            // extractParamComment to advance; each comment applies only to the element right after
            // it.
            if (xmlp.isStartTagEvent()) {
              inElements.addElement(DravozoElementFactory.createElement(xmlp, paramDescription));
            }

            paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
          }
        }
        // output data
        else if (xmlp.isStartTagEventAndNameEquals(FUNCTION_OUT_ELEMENT)) {

          String paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);

          // get output elements until </Out> is reached
          while (!xmlp.isEndTagEventAndNameEquals(FUNCTION_OUT_ELEMENT)) {
            if (xmlp.isStartTagEvent()) {
              outElements.addElement(DravozoElementFactory.createElement(xmlp, paramDescription));
            }
            paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
          }
        } else {
          // Any other child, including a second unknown element, aborts parsing of the whole
          // function.
          throw new IllegalArgumentException("Member type or description in <Function> " +
              "element for function with url='" + attrURL + "' expected.");
        }
        // Each branch ends on its own end tag, so this step moves on to the next sibling or to
        // </Function>.
        xmlp.nextTag();
      }
      // finished parsing the function definition

      return new FunctionInterface(attrURL, required, description,
          inElements, outElements);
    } else {
      throw new IllegalArgumentException("Opening tag for <" + FUNCTION_ELEMENT + "> expected.");
    }
  }
}
