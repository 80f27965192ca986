// Stand-in for the host modeling tool, not the tool itself: one model element of any metaclass, backed by its
// stored fields and handed out behind its metaclass's interface through java.lang.reflect.Proxy.
//
// The model on disk is XML, read and written with the JDK's DOM. A tag is an element's metaclass, its attributes
// are the element's fields, named as the API names them (Name, GUID, Body, IsCtor, ReadOnly, ...; an attribute
// with a dot in its name is an overridden property), and its child tags are the nested elements; a diagram's
// GraphElement children are its graphics, their attributes the graphical properties and Model the GUID of the
// element they show. An element without a GUID is given one when it is read. A separate save unit stands in its
// owner's file as a tag with only Name, GUID, Filename, UnitPath, LoadMode (copy, nocopy or reference),
// IsExternal and IsStub (not loaded), and with all the rest in its own file. Its folder is UnitPath taken from
// its owner's unit's folder; the project's is <project file>_units.
package com.telelogic.rhapsody.core;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class StandInElement implements InvocationHandler {

	private static final Map<String, Class<?>> interfaces = Map.ofEntries(Map.entry("Project", IRPProject.class),
			Map.entry("Package", IRPPackage.class), Map.entry("Class", IRPClass.class),
			Map.entry("Operation", IRPOperation.class), Map.entry("State", IRPState.class),
			Map.entry("Transition", IRPTransition.class), Map.entry("Action", IRPAction.class),
			Map.entry("Guard", IRPGuard.class), Map.entry("Type", IRPType.class),
			Map.entry("Comment", IRPAnnotation.class), Map.entry("Attribute", IRPVariable.class),
			Map.entry("Association", IRPRelation.class), Map.entry("Instance", IRPInstance.class),
			Map.entry("EventReception", IRPEventReception.class), Map.entry("Message", IRPMessage.class),
			Map.entry("GraphElement", IRPGraphElement.class));

	// the fields that a unit's owner keeps of it, not written in the unit's own file
	private static final List<String> unitFields = Arrays.asList("Filename", "UnitPath", "LoadMode", "IsExternal",
			"IsStub");

	// all that an unloaded unit has
	private static final List<String> stubFields = Stream.concat(Stream.of("Name", "GUID"), unitFields.stream())
			.collect(Collectors.toList());

	static String lastError = "";

	private final String metaClass;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final List<StandInElement> children = new ArrayList<StandInElement>();
	private StandInElement owner;
	private Path projectDirectory;
	final Object proxy;

	private StandInElement(String metaClass) {
		this.metaClass = metaClass;
		Class<?> type = metaClass.endsWith("Diagram") ? IRPDiagram.class
				: interfaces.getOrDefault(metaClass, IRPModelElement.class);
		proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this);
	}

	static IRPProject open(File projectFile) {
		Element root = parse(projectFile);
		StandInElement project = new StandInElement(root.getTagName());
		project.projectDirectory = projectFile.getAbsoluteFile().getParentFile().toPath();
		project.fields.put("Filename", projectFile.getName());
		project.fill(root);
		return (IRPProject) project.proxy;
	}

	static StandInElement of(Object proxy) {
		return (StandInElement) Proxy.getInvocationHandler(proxy);
	}

	// A call goes to the method of this class with its name, or else reads or writes the field that it names.
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		try {
			return getClass().getMethod(name, method.getParameterTypes()).invoke(this, args);
		} catch (NoSuchMethodException e) {
			// a plain field
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		String field = name.substring(name.startsWith("is") ? 2 : 3);
		if (name.startsWith("set")) {
			if (!field.equals("ReadOnly") && !field.equals("UnitPath")) {
				checkWritable();
			}
			fields.put(field, String.valueOf(args[0]));
			return null;
		}
		String value = field(field);
		return method.getReturnType() != int.class ? value : value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private String field(String name) {
		return fields.getOrDefault(name, "");
	}

	private static RhapsodyRuntimeException refusal(String why) {
		lastError = why;
		return new RhapsodyRuntimeException(why);
	}

	private void checkWritable() {
		if (saveUnit().isReadOnly() == 1) {
			throw refusal("Unit " + saveUnit().field("Name") + " is read-only");
		}
	}

	private static IRPCollection collection(List<?> items) {
		return new IRPCollection() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int index) {
				return items.get(index - 1);
			}
		};
	}

	private List<Object> children(Predicate<StandInElement> test) {
		return children.stream().filter(test).map(child -> child.proxy).collect(Collectors.toList());
	}

	StandInElement find(Predicate<StandInElement> test) {
		if (test.test(this)) {
			return this;
		}
		for (StandInElement child : children) {
			StandInElement found = child.find(test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private StandInElement project() {
		return owner == null ? this : owner.project();
	}

	private Object byGUID(String field) {
		return field(field).isEmpty() ? null : project().findElementByGUID(field(field));
	}

	private StandInElement saveUnit() {
		return (owner == null || isSeparateSaveUnit() == 1) ? this : owner.saveUnit();
	}

	// hashCode is this handler's own, one per element
	@Override
	public boolean equals(Object other) {
		return other != null && Proxy.isProxyClass(other.getClass()) && of(other) == this;
	}

	// model elements

	public String getMetaClass() {
		return metaClass;
	}

	public String getUserDefinedMetaClass() {
		return metaClass;
	}

	public String getDisplayName() {
		return fields.getOrDefault("DisplayName", field("Name"));
	}

	public String getDescriptionHTML() {
		return field("Description");
	}

	public void setName(String name) {
		checkWritable();
		for (StandInElement sibling : owner == null ? List.<StandInElement>of() : owner.children) {
			if (sibling != this && sibling.metaClass.equals(metaClass) && sibling.field("Name").equals(name)) {
				throw refusal("A " + metaClass + " named " + name + " already exists in " + owner.field("Name"));
			}
		}
		fields.put("Name", name);
	}

	public Object getOwner() {
		return owner == null ? null : owner.proxy;
	}

	public void setOwner(IRPModelElement newOwner) {
		owner.children.remove(this);
		owner = of(newOwner);
		owner.children.add(this);
	}

	public Object getProject() {
		return project().proxy;
	}

	public Object getSaveUnit() {
		return saveUnit().proxy;
	}

	public String getFullPathName() {
		return (owner == null || owner.owner == null) ? field("Name") : owner.getFullPathName() + "::" + field("Name");
	}

	public String getFullPathNameIn() {
		return getFullPathName();
	}

	public IRPCollection getNestedElements() {
		return collection(children(child -> !child.metaClass.equals("GraphElement")));
	}

	public Object findNestedElement(String name, String metaClass) {
		List<Object> found = children(child -> child.metaClass.equals(metaClass) && child.field("Name").equals(name));
		return found.isEmpty() ? null : found.get(0);
	}

	public Object findElementByGUID(String guid) {
		StandInElement found = find(element -> element.field("GUID").equals(guid));
		return found == null ? null : found.proxy;
	}

	public IRPCollection getOverriddenProperties(int recursive) {
		// The recursive argument is ignored in this stub, and each item is a "name:value" string.
		// In Rhapsody the items are IRPProperty objects.
		return collection(fields.entrySet().stream().filter(field -> field.getKey().contains("."))
				.map(field -> field.getKey() + ":" + field.getValue()).collect(Collectors.toList()));
	}

	public void setPropertyValue(String name, String value) {
		checkWritable();
		fields.put(name, value);
	}

	// transitions, states and graphics

	private Object body(String field, String metaClass) {
		if (field(field).isEmpty()) {
			return null;
		}
		// Each call builds a new Action or Guard that holds only Body and has no owner, so
		// changing it leaves the transition unchanged. In Rhapsody this is the transition's own
		// element in the model.
		StandInElement body = new StandInElement(metaClass);
		body.fields.put("Body", field(field));
		return body.proxy;
	}

	public Object getItsAction() {
		return body("ItsAction", "Action");
	}

	public Object getItsGuard() {
		return body("ItsGuard", "Guard");
	}

	public Object getInheritsFrom() {
		return byGUID("InheritsFrom");
	}

	public IRPCollection getGraphicalElements() {
		return collection(children(child -> child.metaClass.equals("GraphElement")));
	}

	public Object getModelObject() {
		return byGUID("Model");
	}

	public IRPGraphicalProperty getGraphicalProperty(String name) {
		return fields.containsKey(name) ? () -> field(name) : null;
	}

	public void setGraphicalProperty(String name, String value) {
		checkWritable();
		fields.put(name, value);
	}

	// units

	public int isSeparateSaveUnit() {
		return fields.containsKey("Filename") ? 1 : 0;
	}

	public int isReadOnly() {
		return (field("ReadOnly").equals("1") || field("LoadMode").equals("reference")) ? 1 : 0;
	}

	public IRPCollection getNestedSaveUnits() {
		return collection(nestedSaveUnits().stream().map(unit -> unit.proxy).collect(Collectors.toList()));
	}

	private List<StandInElement> nestedSaveUnits() {
		List<StandInElement> units = new ArrayList<StandInElement>();
		for (StandInElement child : children) {
			if (child.isSeparateSaveUnit() == 1) {
				units.add(child);
			} else {
				units.addAll(child.nestedSaveUnits());
			}
		}
		return units;
	}

	public String getCurrentDirectory() {
		return (owner == null ? projectDirectory : owner.saveUnit().folder().resolve(field("UnitPath")).normalize())
				.toString();
	}

	// the folder that the paths of the units below are taken from
	private Path folder() {
		return owner == null ? projectDirectory.resolve(field("Filename").replaceFirst("\\.[^.]*$", "") + "_units")
				: Paths.get(getCurrentDirectory());
	}

	// the extension of the file is kept
	public void setFilename(String name) {
		checkWritable();
		fields.put("Filename", name + field("Filename").replaceFirst("^.*?(\\.[^.]*)?$", "$1"));
	}

	private File file() {
		return new File(getCurrentDirectory(), field("Filename"));
	}

	public void load(int withSubUnits) {
		// withSubUnits is ignored in this stub: fill always reads every nested unit that is not a
		// stub. In Rhapsody, loading without sub-units leaves them unloaded.
		File file = file();
		if (!file.isFile()) {
			fields.put("IsStub", "1");
			return;
		}
		fields.remove("IsStub");
		fill(parse(file));
	}

	public void unload() {
		children.clear();
		fields.keySet().retainAll(stubFields);
		fields.put("IsStub", "1");
	}

	public void addToModel(String filename, String loadMode) {
		File file = new File(filename).getAbsoluteFile();
		Element root = parse(file);
		StandInElement unit = find(element -> element.field("GUID").equals(root.getAttribute("GUID")));
		unit.fields.put("Filename", file.getName());
		unit.fields.put("UnitPath", file.getParent());
		unit.fields.put("LoadMode", loadMode);
		unit.fields.remove("IsStub");
		unit.fill(root);
	}

	// writes the unit's own file; the project's save writes its loaded units added with copy too
	public void save(int withSubUnits) {
		File file = file();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(node(document, false));
			file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw refusal("Cannot write " + file + ": " + e.getMessage());
		}
		if (owner == null) {
			saveUnitsWithCopy();
		}
	}

	private void saveUnitsWithCopy() {
		for (StandInElement unit : nestedSaveUnits()) {
			if (unit.field("LoadMode").equals("copy") && !unit.field("IsStub").equals("1")) {
				unit.save(0);
			}
			unit.saveUnitsWithCopy();
		}
	}

	public void saveAs(String path) {
		File file = new File(path).getAbsoluteFile();
		projectDirectory = file.getParentFile().toPath();
		fields.put("Filename", file.getName() + ".xml");
		save(0);
	}

	// the XML form

	private static Element parse(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw refusal("Cannot read " + file + ": " + e.getMessage());
		}
	}

	// takes the fields and nested elements of a node; a nested unit is read from its file unless it is a stub
	private void fill(Element node) {
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			fields.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
			if (childNode instanceof Element) {
				StandInElement child = new StandInElement(childNode.getNodeName());
				child.owner = this;
				children.add(child);
				child.fill((Element) childNode);
				child.fields.putIfAbsent("GUID", UUID.randomUUID().toString());
				if (child.isSeparateSaveUnit() == 1 && !child.field("IsStub").equals("1")) {
					child.load(1);
				}
			}
		}
	}

	// the element's own node, or only what its owner keeps of a separate unit
	private Element node(Document document, boolean reference) {
		Element node = document.createElement(metaClass);
		fields.forEach((name, value) -> {
			if (reference ? stubFields.contains(name) : !unitFields.contains(name)) {
				node.setAttribute(name, value);
			}
		});
		if (!reference) {
			for (StandInElement child : children) {
				node.appendChild(child.node(document, child.isSeparateSaveUnit() == 1));
			}
		}
		return node;
	}
}
