/*
 * Reads the test profile and checks its service name, version, description and three interfaces:
 * an object, a function and a type, each with its members, types and descriptions. It then builds
 * DataObjects from those interfaces, empty, nested and split into function in and out parameters.
 * It also checks that a Profile without a name is refused.
 */
package de.dravozo.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dravozo.DataObject;
import de.dravozo.FunctionInterface;
import de.dravozo.ObjectInterface;
import de.dravozo.TypeInterface;
import de.dravozo.types.DravozoType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

public class InterfaceReaderTest {

	/**
	 * Relative path, so the tests must run from the project root.
	 */
	private static final String PROFILE = "src/test/resources/test-profile.xml";

	@Test
	public void profileFileReadsItsInterfaces() throws Exception {
		InterfaceDefinition definition = InterfaceReader.readInterfaceDefinitionFromFile(PROFILE);
		assertEquals("test", definition.getServiceName());
		assertEquals(2, definition.getServiceMajorVersion());
		assertEquals(1, definition.getServiceMinorVersion());
		assertEquals("A small profile", definition.getDescription());
		assertEquals(3, definition.getInterfacesAsArray().length);

		// The hashtable is keyed by interface url; the cast fails if the url names another kind of
		// interface.
		ObjectInterface object = (ObjectInterface) definition.getInterfacesAsHashtable().get("car.state");
		assertEquals("The state of the car", object.getDescription());
		assertEquals(500, object.getInterval());
		assertEquals(5, object.sizeMember());
		assertEquals("Current speed", object.getMember("speed").getDescription());
		// Members are required unless the profile says otherwise; driver is expected to be
		// optional.
		assertFalse(object.getMember("driver").isRequired());
		assertEquals(DravozoType.OBJECTENTITY, object.getMember("position").getType());

		FunctionInterface function = (FunctionInterface) definition.getInterfacesAsHashtable().get("car.honk");
		assertEquals("Honks the horn", function.getDescription());
		assertEquals(DravozoType.ABSOLUTE, function.getIn("seconds").getType());
		// Out parameters are taken by index and in parameters by name.
		assertEquals(DravozoType.ACTIVITY, function.getOut(0).getType());

		TypeInterface type = (TypeInterface) definition.getInterfacesAsHashtable().get("geo.position");
		// Type members are addressed by position, so index 1 depends on the member order in the
		// profile file.
		assertEquals(DravozoType.TIME, type.getMember(1).getType());
		assertEquals("A place on earth", type.getDescription());
		assertEquals("When the place was fixed", type.getMember(1).getDescription());
	}

	@Test
	public void dataObjectsAreBuiltFromTheDefinition() throws Exception {
		Hashtable<?, ?> interfaces = InterfaceReader.readInterfaceDefinitionFromFile(PROFILE).getInterfacesAsHashtable();

		// All five members are expected to exist with no value, except structured ones. position
		// holds a nested DataObject whose url is the parent url plus "." plus the member name, and
		// stops holds an empty list rather than null.
		DataObject state = new DataObject("car.state", interfaces);
		assertEquals(5, state.size());
		assertNull(state.getElement("speed").getValue());
		DataObject position = state.getElement("position").getValueAsDataObject();
		assertEquals("car.state.position", position.getUrl());
		assertTrue(position.containsElement("latitude"));
		assertEquals(0, state.getElement("stops").getValueAsDataObjectList().size());

		// true selects the function's in parameters and false its out parameters.
		DataObject in = new DataObject("car.honk", interfaces, true);
		assertEquals(1, in.size());
		assertEquals(DravozoType.ABSOLUTE, in.getElement("seconds").getType());
		DataObject out = new DataObject("car.honk", interfaces, false);
		assertTrue(out.containsElement("done"));

		try {
			// The two-argument constructor is only for object interfaces, so a function url is
			// expected to throw IllegalArgumentException.
			new DataObject("car.honk", interfaces);
			fail("a function url is no data object interface");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void profileWithoutNameIsRefused() throws Exception {
		try {
			// A Profile element with only a version attribute.
			InterfaceReader.readInterfaceDefinitionFromStream(new ByteArrayInputStream("<Profile version=\"1.0\"></Profile>".getBytes(StandardCharsets.UTF_8)));
			fail("a Profile without a name must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
