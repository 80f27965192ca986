package com.ibm.rhapsody.samples.obfuscator;

import com.telelogic.rhapsody.core.IRPAction;
import com.telelogic.rhapsody.core.IRPAnnotation;
import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPClass;
import com.telelogic.rhapsody.core.IRPCollection;
import com.telelogic.rhapsody.core.IRPDiagram;
import com.telelogic.rhapsody.core.IRPEventReception;
import com.telelogic.rhapsody.core.IRPGraphElement;
import com.telelogic.rhapsody.core.IRPGraphicalProperty;
import com.telelogic.rhapsody.core.IRPGuard;
import com.telelogic.rhapsody.core.IRPInstance;
import com.telelogic.rhapsody.core.IRPMessage;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPOperation;
import com.telelogic.rhapsody.core.IRPPackage;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPRelation;
import com.telelogic.rhapsody.core.IRPState;
import com.telelogic.rhapsody.core.IRPTransition;
import com.telelogic.rhapsody.core.IRPType;
import com.telelogic.rhapsody.core.IRPUnit;
import com.telelogic.rhapsody.core.IRPVariable;
import com.telelogic.rhapsody.core.RPUserPlugin;
import com.telelogic.rhapsody.core.RhapsodyAppServer;
import com.telelogic.rhapsody.core.RhapsodyRuntimeException;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RhpObfuscator extends RPUserPlugin {

	private static final boolean bLogErrorMessage = true;

	/**
	 * The Obfuscator class does the actual model obfuscation
	 * 
	 */
	static class Obfuscator
	{
		private final static Integer aAscii = 64;

		private static boolean bStripFilename = true;

		private static Map<String, String> obfuscatedNames = null;

		private static Random random = new Random(System.currentTimeMillis());

		private static DealWithUnit unloaded = new DealWithUnit(null);
		private static DealWithUnit reference = new DealWithUnit(null);
		private static DealWithUnit notCopied = new DealWithUnit(null);
		private static DealWithUnit readOnly = new DealWithUnit(null);

		private static List<String> predefinedTypesPackages = Arrays.asList(new String[] {
				"PredefinedTypes".toLowerCase(), "PredefinedTypesAda".toLowerCase(),
				"PredefinedTypesCSharp".toLowerCase(), "PredefinedTypesCpp".toLowerCase(),
				"PredefinedTypesC".toLowerCase(), "PredefinedTypesJava".toLowerCase(),
				"PredefinedTypesRAL".toLowerCase() });

		private static List<String> unitsToSetPath = new ArrayList<String>();

		private static List<String> unitsToDelete = new ArrayList<String>();

		public static List<String> unitsNotToObfuscate;

		public static List<String> propertiesToObfuscate;

		private static Properties obfuscatorProperties;

		private static IRPModelElement rootElement;

		private static IRPProject rootProject;

		// returns a new name to replace the given name
		private static String GetNewName(String oldName) {
			if (oldName.length() == 0) {
				return "";
			}
			if (obfuscatedNames == null) {
				obfuscatedNames = new HashMap<String, String>();
			}
			String newName = obfuscatedNames.get(oldName);
			if (newName == null) {
				newName = "";
				char[] oldNameCharArray = oldName.toCharArray();
				for (int i = 0; i < oldName.length(); i++) {
					if (oldNameCharArray[i] == ' ') {
						newName += ' ';
					} else {
						// nextFloat() is in [0,1), so the offset is 1 to 26 and the character is
						// 65 to 90, 'A' to 'Z'. For example, "ab c" might become "QX K".
						newName += (char) (aAscii + (int) (random.nextFloat() * 26F + 1F));
					}
				}
				obfuscatedNames.put(oldName, newName);
				return newName;
			} else {
				return newName;
			}
		}

		// Tell if the filename should be stripped or not
		private static boolean initShouldObfuscateUnitFileNames() {
			// Each run starts with an empty name map and no files to delete, so names and files from an
			// earlier run are not reused.
			obfuscatedNames = null;
			unitsToDelete.clear();
			// get yes/no/cancel answer from user
			String strMessage = "Do you want to obfuscate the unit filenames as well?";
			int nAnswer = JOptionPane.showOptionDialog(null, strMessage, "Obfuscator", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (nAnswer == JOptionPane.YES_OPTION) {
				bStripFilename = true;
			} else if (nAnswer == JOptionPane.NO_OPTION) {
				bStripFilename = false;
			} else {
				return false;
			}
			return true;
		}

		/**
		 * Show dialog explaining the unit status, in case that there is an
		 * option to include or exclude it from the generated model
		 *
		 *
		 * @param strMessage
		 *            html encoded description of the reason the unit should be
		 *            excluded
		 * @param strTitle
		 *            title of the popup dialog
		 * @param dealWithUnit
		 *            contains info on what to do with the unit based on the
		 *            reason it needs to be excluded. shows popup only if
		 *            dealWithUnit.askAgain is true
		 * @return true if the unit should be included
		 */
		private static boolean shouldDealWithUnit(String strMessage, String strTitle, DealWithUnit dealWithUnit) {
			// no need to get an answer if user marked not to ask again
			if (dealWithUnit.askAgain == false) {
				return dealWithUnit.result;
			}

			JPanel messagePanel = new JPanel();
			messagePanel.setLayout(new GridLayout(2, 1));
			// message panel components
			JCheckBox noAskAgainCB = new JCheckBox("Do not show again");
			JLabel messageLbl = new JLabel(strMessage);
			messagePanel.add(messageLbl);
			messagePanel.add(noAskAgainCB);

			// get yes/no answer from user
			int answer = JOptionPane.showOptionDialog(null, messagePanel, strTitle, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			// Closing the dialog changes neither branch, so the previous result is kept.
			if (answer == JOptionPane.YES_OPTION) {
				dealWithUnit.result = true;
			} else if (answer == JOptionPane.NO_OPTION) {
				dealWithUnit.result = false;
			}
			dealWithUnit.askAgain = !noAskAgainCB.isSelected();

			return dealWithUnit.result;
		}

		/**
		 * Replaces code and text bodies with the configured content. Only non-empty fields are
		 * overwritten, so empty bodies stay empty.
		 */
		private static boolean StripBodies(IRPModelElement modelElement) { // Strip
			try {
				// Operations Bodies
				if (modelElement instanceof IRPOperation) {
					IRPOperation rpOperation = (IRPOperation) modelElement;
					if (shouldObfuscateField("OperationBody")) {
						String newValue = getFieldContent("OperationBody");
						// For an ordinary operation the body is replaced; for a constructor the
						// initializer is replaced instead.
						if (rpOperation.getIsCtor() == 0) {
							if ((null != rpOperation.getBody()) && (rpOperation.getBody().length() > 0))
								rpOperation.setBody(newValue);
						}
						if (rpOperation.getIsCtor() == 1) {
							if ((null != rpOperation.getInitializer())
									&& (rpOperation.getInitializer().length() > 0))
								rpOperation.setInitializer(newValue);
						}
					}
				}

				// State Entry/Exit & Action Actions
				if (modelElement instanceof IRPState) {
					IRPState state = (IRPState) modelElement;
					if (shouldObfuscateField("StateEntryAction")) {
						String newValue = getFieldContent("StateEntryAction");
						if ((null != state.getEntryAction()) && (state.getEntryAction().length() > 0))
							state.setEntryAction(newValue);
					}
					if (shouldObfuscateField("StateExitAction")) {
						String newValue = getFieldContent("StateExitAction");
						if ((null != state.getExitAction()) && (state.getExitAction().length() > 0))
							state.setExitAction(newValue);
					}
				}

				// Transitions
				if (modelElement instanceof IRPTransition) {
					IRPTransition transition = (IRPTransition) modelElement;
					IRPAction action = transition.getItsAction();
					if ((action != null) && (action.getBody().length() > 0) && shouldObfuscateField("TransitionAction")) {
						String newValue = getFieldContent("TransitionAction");
						transition.setItsAction(newValue);
					}
					IRPGuard guard = transition.getItsGuard();
					if ((guard != null) && (guard.getBody().length() > 0) && shouldObfuscateField("TransitionGuard")) {
						String newValue = getFieldContent("TransitionGuard");
						transition.setItsGuard(newValue);
					}
				}

				// Types
				if (modelElement instanceof IRPType) {
					IRPType type = (IRPType) modelElement;
					String kind = type.getKind();
					// Only "Language" types have a free-text declaration to replace.
					if (kind.equals("Language") && shouldObfuscateField("TypeDeclaration")) {
						String newValue = getFieldContent("TypeDeclaration");
						if ((type.getDeclaration() != null) && (type.getDeclaration().length() > 0))
							type.setDeclaration(newValue);
					}
				}

				// Annotation and Comment
				if (modelElement instanceof IRPAnnotation) {
					IRPAnnotation annotation = (IRPAnnotation) modelElement;

					if (shouldObfuscateField("AnnotationAndComment")) {
						String newValue = getFieldContent("AnnotationAndComment");

						if ((null != annotation.getSpecification()) && (annotation.getSpecification().length() > 0)) {
							annotation.setSpecification(newValue);
						}
					}
				}
				
				// Variable default value
				if (modelElement instanceof IRPVariable) {
					IRPVariable variable = (IRPVariable) modelElement;
					
					if (shouldObfuscateField("VariableDefaultValue")) {
						String newValue = getFieldContent("VariableDefaultValue");

						if ((null != variable.getDefaultValue()) && (variable.getDefaultValue().length() > 0)) {
							variable.setDefaultValue(newValue);
						}
					}
				}

			} catch (RhapsodyRuntimeException e) {
				String errorMessage = m_rhpApplication.errorMessage();
				boolean skipError = false;

				// ignore errors dealing with inherited states
				if (modelElement instanceof IRPState) {
					if (((IRPState) modelElement).getInheritsFrom() != null) {
						skipError = true;
					}
				}

				if (skipError) {
					return true;
				}

				printError(errorMessage, modelElement);
				return false;
			}
			return true;
		}

		/**
		 * Predefined types keep their description. Links found in the HTML description are
		 * appended after the new text so they survive.
		 */
		private static boolean StripDescription(IRPModelElement modelElement) { // Strip
			try {
				boolean bShouldStrip = true;
				// check if it is predefined type, don't need to obfuscate it
				if (modelElement instanceof IRPType) {
					IRPType type = (IRPType) modelElement;
					if (type.getIsPredefined() == 1)
						bShouldStrip = false;
				}
				if (bShouldStrip == true) {
					// Description
					if (shouldObfuscateField("ElementDescription")) {
						String newValue = getFieldContent("ElementDescription");
						if (null != modelElement.getDescription())
							if (modelElement.getDescription().length() > 0) {
								String htmlDescription = modelElement.getDescriptionHTML();
								// The pattern is greedy, so several anchors on one line are
								// matched as a single group.
								Pattern pat = Pattern.compile("<a href=\\\".*\\\">");
								Matcher mat = pat.matcher(htmlDescription);
								String links = "";
								while (mat.find()) {
									links += "\n";
									links += mat.group();
								}
								// For example, one link gives "<content>\n\nLinks:\n<a href=...>".
								// With no links, only the new content is written.
								modelElement.setDescription(newValue + ((links.length() > 0) ? "\n\nLinks:" + links : ""));
							}
					}
				}
				return true;
			} catch (RhapsodyRuntimeException e) {
				printError(m_rhpApplication.errorMessage(), modelElement);
				return false;
			}
		}

		/**
		 * Walks the model depth first. For each nested element it first prepares the unit (load,
		 * read-write, relocate), then recurses into it, then strips the element itself. Children
		 * are therefore renamed before their parent.
		 */
		public static void StripElements(IRPModelElement parentElement) {
			// Obfuscating recursively
			ProgressUpdater progressUpdater = null;
			// this is the top of the model, show the progress bar
			if (parentElement.equals(rootElement)) {
				// if the root is a unit, check if it's read only
				if (rootElement instanceof IRPUnit) {
					IRPUnit rootUnit = (IRPUnit) rootElement;
					if ((rootUnit.isReadOnly() == 1) && !UnitLoadManager.getInstance().isReferenceUnit(rootUnit)) {
						if (shouldDealWithUnit("<html>Unit " + rootUnit.getName() + " is " + "Read Only" + "<BR>"
								+ " Include it in obfuscated model ?" + "<BR>   (Will make it Read-Write for the obfuscation process)</html>",
								"Unit is Read Only", RhpObfuscator.Obfuscator.readOnly) == false) {
							printError("Read-Only Unit " + rootUnit.getName() + " Was Skipped.", rootUnit);
							return;
						} else {
							rootUnit.setReadOnly(0);
						}
					}
				}
				if (rootElement instanceof IRPProject) {
					rootProject = (IRPProject) parentElement;
				} else {
					rootProject = rootElement.getProject();
				}

				unitsNotToObfuscate = showDialogSelectUnitsNotToObfuscate(parentElement.getSaveUnit());

				propertiesToObfuscate = getObfuscatorProperty("PropertiesToObfuscate");

				progressUpdater = new ProgressUpdater();
				progressUpdater.bringToFront();
			}
			String className = "TopLevel";
			String metaClass = "Class";

			if (parentElement instanceof IRPUnit) {
				System.out.println("Obfuscating " + parentElement.getFullPathNameIn());
			}

			// Obfuscate all children first
			IRPCollection coll = parentElement.getNestedElements();
			int numOfElements = coll.getCount();
			// Elements are looked up again by GUID on each step, because loading and reloading
			// units replaces the element objects in the collection.
			List<String> elementsGUIDs = new ArrayList<String>();	// elements are handled later by GUID
																	// in case they are deleted
			
			for (int i = 1; i <= numOfElements; i++) {
				// The collection is 1-based, while the GUID list is 0-based.
				elementsGUIDs.add(((IRPModelElement) coll.getItem(i)).getGUID());
			}
			
			IRPProject parentElementProject  = parentElement.getProject();
			
			for (int i = 0; i < numOfElements; i++) {
				IRPModelElement modelElement = parentElementProject.findElementByGUID(elementsGUIDs.get(i));
				if (progressUpdater != null)
					progressUpdater.setProgress(i * 100 / numOfElements);

				// dont obfuscate predefined packages (display names are used in code)
				if (isPreDefinedPackage(modelElement)) {
					continue;
				}

				boolean bShouldStrip = true;
				// Stays -1 unless the unit was relocated below. Any other value is the load mode
				// that is restored after stripping.
				int reloadMode = -1;
				
				IRPUnit mUnit = null;

				// if it's unit we need to check the units status
				if (modelElement instanceof IRPUnit) {
					mUnit = (IRPUnit) modelElement;

					// units used "As External" are skipped
					if (mUnit.getIsExternal() == 1) {
						String strName = modelElement.getName();
						printError("Element used as external " + strName + " Was Skipped.", modelElement);
						continue;
					}

					// check if the unit can be obfuscated:
					// 1. unloaded units are loaded into the model
					// 2. read only units are made read-write
					// 3. as not copied units need separate handling. if they
					// are
					// "AS reference" make sure their path is set correctly
					// also. if they are ASNOTCOPIED move them to obfuscated
					// folder and set the path relative to it

					String unitDir = null;
					IRPProject currProject = null;
					String projectDir = null;
					File unitFileCurrentLocation = null;
					// Only separate save units have a file. If the file is missing, the element
					// and everything under it are skipped.
					if (mUnit.isSeparateSaveUnit() == 1) {
						unitDir = mUnit.getCurrentDirectory();
						currProject = mUnit.getProject();
						projectDir = currProject.getCurrentDirectory();

						unitFileCurrentLocation = new File(m_rhpApplication.expandStringKeywords(unitDir + System.getProperty("file.separator") + mUnit.getFilename()));
						// if our unit doesnt exist on disk...
						if (!unitFileCurrentLocation.exists() || !unitFileCurrentLocation.isFile()) {
							String elementType = modelElement.getUserDefinedMetaClass();
							String elementName = modelElement.getName();
							printError("File \n\t\t " + unitFileCurrentLocation.getAbsolutePath() + "\nfor "
									+ elementType + " " + elementName + "\n\twas not found. \nElement (and it's content) was skipped.", modelElement);
							continue;
						}
					}

					// Loading a stub replaces the unit object, so it is found again by GUID before
					// use.
					if (mUnit.getIsStub() == 1) {
						// ask the user if he wants to load the unloaded unit to
						// obfuscated model
						if (shouldDealWithUnit("<html>Unit " + mUnit.getName() + " is " + "not loaded." + "<BR>"
								+ " Include it in obfuscated model ?" + "<BR>   (This will load it into the model)</html>",
								"Unit is unloaded", RhpObfuscator.Obfuscator.unloaded) == false) {
							bShouldStrip = false;
							printError("Unloaded Unit " + modelElement.getName() + " Was Skipped.", modelElement);
						} else {
							bShouldStrip = true;
							String unitGUID = mUnit.getGUID();
							IRPProject currProj = mUnit.getProject();
							mUnit.load(1);
							modelElement = currProj.findElementByGUID(unitGUID);
							if (modelElement instanceof IRPUnit) {
								mUnit = (IRPUnit) modelElement;
							}
						}
					}
					// Reference units are excluded here because they go through the referenced or
					// not-copied path below.
					if (mUnit.isReadOnly() == 1 && !UnitLoadManager.getInstance().isReferenceUnit(mUnit)) {
						if (shouldDealWithUnit("<html>Unit " + mUnit.getName() + " is " + "Read Only" + "<BR>"
								+ " Include it in obfuscated model ?" + "<BR>   (Will make it Read-Write for the obfuscation process)</html>",
								"Unit is Read Only", RhpObfuscator.Obfuscator.readOnly) == false) {
							bShouldStrip = false;
							printError("Read-Only Unit " + modelElement.getName() + " Was Skipped.", modelElement);
						} else {
							bShouldStrip = true;
							mUnit.setReadOnly(0);
						}
					}


					if(mUnit.isSeparateSaveUnit() == 1 && UnitLoadManager.getInstance().isNOTAsUnitWithCopy(mUnit)) {
						if (shouldDealWithUnit(
								"<html>Unit " + mUnit.getName()
										+ " is "
										+ (UnitLoadManager.getInstance().isReferenceUnit(mUnit) ? "Referenced Unit" : "Not Copied Into Model")
										+ "<BR>"
										+ " Include it in obfuscated model ?</html>",
								"Unit is " + (UnitLoadManager.getInstance().isReferenceUnit(mUnit) ? "Referenced Unit" : "Not Copied Into Model"),
								UnitLoadManager.getInstance().isReferenceUnit(mUnit) ? RhpObfuscator.Obfuscator.reference : RhpObfuscator.Obfuscator.notCopied)
								== false) {

							// Declining skips the unit and all of its content, and no error is
							// logged.
							continue;

						} else {

							// copy the unit file to ObfuscatedModel/ReferencedUnits or ObfuscatedModel/UnitsNotCopiedIntoModel
							File unitFileNewLocation = new File(projectDir + System.getProperty("file.separator")
									+ "ObfuscatedModel" + System.getProperty("file.separator") + (UnitLoadManager.getInstance().isReferenceUnit(mUnit) ? "ReferencedUnits" : "UnitsNotCopiedIntoModel") + System.getProperty("file.separator")
									+ mUnit.getFilename());

							// A plain file with the folder's name would stop mkdirs, so the run is
							// stopped instead.
							if (unitFileNewLocation.getParentFile().exists() && unitFileNewLocation.getParentFile().isFile()) {
								throw new RuntimeException("Unable to create folder for obfuscated referenced units");
							}
							unitFileNewLocation.getParentFile().mkdirs();
							
							UnitLoadManager.getInstance().fileCopy(mUnit.getGUID(), unitFileCurrentLocation, unitFileNewLocation, true);

							// reload the unit 
							String elementGUID = mUnit.getGUID();
							IRPModelElement unitOwner = mUnit.getOwner();
							reloadMode = UnitLoadManager.getInstance().getUnitLoadMode(mUnit);
							mUnit.unload();
							// The copy is loaded as a unit without copy, so stripping writes to
							// the copied file. The original load mode is restored after stripping,
							// when reloadMode is not -1.
							UnitLoadManager.getInstance().loadUnitByLoadType(m_rhpApplication, mUnit, unitFileNewLocation.getAbsolutePath(), UnitLoadManager.LoadMode.AS_UNIT_WITHOUT_COPY, true);

							mUnit = (IRPUnit)(modelElement = currProject.findElementByGUID(elementGUID));
							// Reloading can attach the unit to a different owner, so the owner
							// recorded before unloading is put back.
							if(!mUnit.getOwner().equals(unitOwner)) {
								mUnit.setOwner(unitOwner);
							}
							
							// remember the unit so its path can later be set
							// relative to the obfuscated model
							unitsToSetPath.add(elementGUID);

							// if the unit is obfuscated, its copy with the original
							// filename is deleted later when filenames are obfuscated
							if (!unitsNotToObfuscate.contains(elementGUID)) {
								unitsToDelete.add(unitFileNewLocation.getAbsolutePath());
							}

						}

					}
				}

				// obfuscate the modelElement
				StripElements(modelElement);

				// if this is a partition, strip the top level class as well
				if ((bShouldStrip == true) && (modelElement instanceof IRPPackage)) {
					IRPPackage mPackage = (IRPPackage) modelElement;
					IRPModelElement topLevelClass = mPackage.findNestedElement(className, metaClass);
					if (null != topLevelClass)
						StripElements(topLevelClass);
				}

				// Check become here, just to let the relation's target class
				// to be striped

				// Skip Strip of Top Level class
				if (modelElement instanceof IRPClass) {
					IRPModelElement owner = modelElement.getOwner();
					// don't strip relations whose owner is a typeless object
					if ((modelElement instanceof IRPRelation) && (((IRPRelation) owner).isTypelessObject() == 1)) {
						bShouldStrip = false;
					}

					if (owner instanceof IRPInstance) {
						bShouldStrip = false;
					}

					if ((modelElement.getName().equals(className)) && (owner instanceof IRPPackage)) {
						bShouldStrip = false;
					}
				}
				// don't strip event receptions
				if (bShouldStrip && (modelElement instanceof IRPEventReception)) {
					bShouldStrip = false;
				}
				
				// This check runs for every element, so an element in an excluded unit is never
				// changed, whatever was decided above.
				if(unitsNotToObfuscate.contains(modelElement.getSaveUnit().getGUID())) {
					System.out.println(modelElement.getFullPathName() + " is in unit selected as not obfuscated");
					bShouldStrip = false;
				}

				if (bShouldStrip) {

					// All five strip steps run even if an earlier one fails. The element is
					// recorded as stripped only when all of them succeed.
					boolean bSucsess = true;

					bSucsess &= StripNames(modelElement);

					bSucsess &= StripBodies(modelElement);

					bSucsess &= StripDescription(modelElement);

					bSucsess &= StripNotes(modelElement);

					bSucsess &= StripPropertyValues(modelElement);

					if (bSucsess)
						RhpObfuscator.addToStrippedElements(modelElement);
				}

				// Restores the original load mode of a relocated unit. It is saved to the copied
				// location, unloaded, reloaded with reloadMode from there, and its path is then
				// set relative to its owner's unit.
				if ((reloadMode != -1) && (modelElement instanceof IRPUnit)) {
					mUnit = (IRPUnit) modelElement;
					IRPProject currProject = mUnit.getProject();
					String unitDir = mUnit.getCurrentDirectory();
					File referencedFileCurrentLocation = new File(m_rhpApplication.expandStringKeywords(unitDir + System.getProperty("file.separator") + mUnit.getFilename()));

					// store the element owner

					String elementGUID = mUnit.getGUID();
					IRPModelElement unitOwner = mUnit.getOwner();
					UnitLoadManager.getInstance().setUnitPath(mUnit, currProject.getCurrentDirectory() + System.getProperty("file.separator") + "ObfuscatedModel"
							+ System.getProperty("file.separator") + (UnitLoadManager.LoadMode.AS_REFERENCE == reloadMode ? "ReferencedUnits" : "UnitsNotCopiedIntoModel"));

					// The save must come before the unload so that the stripped content is in the
					// file that is reloaded.
					mUnit.save(0);

					String unitFileName = mUnit.getFilename();

					referencedFileCurrentLocation = new File(currProject.getCurrentDirectory() + System.getProperty("file.separator")
							+ "ObfuscatedModel" + System.getProperty("file.separator") + (UnitLoadManager.LoadMode.AS_REFERENCE == reloadMode ? "ReferencedUnits" : "UnitsNotCopiedIntoModel") + System.getProperty("file.separator") + unitFileName);

					mUnit.unload();

					UnitLoadManager.getInstance().loadUnitByLoadType(
							m_rhpApplication,
							mUnit,
							referencedFileCurrentLocation.getAbsolutePath(),
							reloadMode,
							false);

					// reload unit

					mUnit = (IRPUnit) (modelElement = currProject.findElementByGUID(elementGUID));

					// set the unit path to the new location
					UnitLoadManager.getInstance().setUnitPath(mUnit, currProject.getCurrentDirectory() + System.getProperty("file.separator") + "ObfuscatedModel"
							+ System.getProperty("file.separator") + (UnitLoadManager.LoadMode.AS_REFERENCE == reloadMode ? "ReferencedUnits" : "UnitsNotCopiedIntoModel"));
					
					if(!mUnit.getOwner().equals(unitOwner)) {
						mUnit.setOwner(unitOwner);
					}
					// If the owner's unit has the same load mode, the path is left empty.
					// Otherwise it points to "../ReferencedUnits" or "../UnitsNotCopiedIntoModel".
					UnitLoadManager.getInstance().setUnitPath(mUnit,
							UnitLoadManager.getInstance().getUnitLoadMode(unitOwner.getSaveUnit()) == reloadMode 
							?"" : ".." + System.getProperty("file.separator") + (UnitLoadManager.LoadMode.AS_REFERENCE == reloadMode ? "ReferencedUnits" : "UnitsNotCopiedIntoModel"));
				}
			}
			// when finished, close the updater
			if (progressUpdater != null)
				progressUpdater.close();

			return;

		}

		private static boolean StripPropertyValues(IRPModelElement modelElement) {
			try {
				IRPCollection overriddenProperties = modelElement.getOverriddenProperties(0);
				int overridenPropertiesCount = overriddenProperties.getCount();
				// foreach property that has value
				for (int opIdx = 1; opIdx <= overridenPropertiesCount; opIdx++) {
					String overridenProp = (String) overriddenProperties.getItem(opIdx);
					String propVal = overridenProp.substring(overridenProp.indexOf(':') + 1);
					String propName = overridenProp.substring(0, overridenProp.indexOf(':'));
					// should obfuscate this property
					if (propertiesToObfuscate.contains(propName)) {
						// Comma-separated values are renamed item by item through the shared name
						// map. For example, "a, b,c" becomes "X, Y, Z", so the same identifier
						// renames the same way as the element it names.
						String[] splittedPropVal = propVal.split(",");
						String obfuscatedPropVal = "";
						for (int splittedValIdx = 0; splittedValIdx < splittedPropVal.length; splittedValIdx++) {
							obfuscatedPropVal += (GetNewName(splittedPropVal[splittedValIdx].trim())
									+ (splittedValIdx + 1 < splittedPropVal.length ? ", " : ""));
						}
						modelElement.setPropertyValue(propName, obfuscatedPropVal);
					}
				}
				return true;
			} catch (Exception e) {
				System.out.println("error obfuscating properties for " + modelElement.getFullPathName());
				return false;
			}
		}

		/**
		 * Returns the GUIDs of all save units below root in depth-first order. Root itself is not
		 * included.
		 */
		private static List<String> getNestedSaveUnitsRecursive(IRPUnit root) {
			List<String> retList = new ArrayList<String>();
			IRPCollection nestedSaveUnits = root.getNestedSaveUnits();
			int nestedUnitsCount = nestedSaveUnits.getCount();

			for (int i = 1; i <= nestedUnitsCount; i++) {
				IRPModelElement modelElement = (IRPModelElement) nestedSaveUnits.getItem(i);
				retList.add(modelElement.getGUID());
				retList.addAll(getNestedSaveUnitsRecursive((IRPUnit) modelElement));
			}
			return retList;
		}

		private static String getFieldContent(String fieldToGet) {
			List<String> fieldValueList = getObfuscatorProperty(fieldToGet + "Content");
			if ((fieldValueList == null) || (fieldValueList.size() == 0)) {
				return "Obfuscated " + fieldToGet;
			} else {
				return fieldValueList.get(0);
			}
		}

		private static boolean shouldObfuscateField(String fieldToGet) {
			List<String> fieldValueList = getObfuscatorProperty("Remove" + fieldToGet + "Content");
			if ((fieldValueList == null) || (fieldValueList.size() == 0)) {
				return true;
			} else {
				return !fieldValueList.get(0).equalsIgnoreCase("False");
			}
		}

		/**
		 * Values may span several lines. Each line is trimmed and becomes one list item. A missing
		 * key gives an empty list, never null.
		 */
		private static List<String> getObfuscatorProperty(String property) {
			List<String> retList = new ArrayList<String>();
			String valueString = getObfuscatorProperties().getProperty(property);
			if (valueString == null) {
				return retList;
			}
			String[] valueStringArray = valueString.split("\n");
			for (int i = 0; i < valueStringArray.length; i++) {
				valueStringArray[i] = valueStringArray[i].trim();
			}
			retList.addAll(Arrays.asList(valueStringArray));
			return retList;
		}

		private static Properties getObfuscatorProperties() {
			if (obfuscatorProperties != null)
				return obfuscatorProperties;
			URL obfuscatorIniFile = RhpObfuscator.class.getClassLoader()
					.getResource("com/ibm/rhapsody/samples/obfuscator/obfuscator.ini");
			if (obfuscatorIniFile != null) {
				BufferedReader bReader = null;
				try {
					bReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(obfuscatorIniFile.toURI()))));
					obfuscatorProperties = new Properties();
					obfuscatorProperties.load(bReader);
					return obfuscatorProperties;
				} catch (FileNotFoundException | URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bReader != null)
						try {
							bReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}

			return null;
		}

		private static List<String> showDialogSelectUnitsNotToObfuscate(IRPUnit unit) {

			List<String> nestedUnitsGUIDs = null;
			// Ticks are matched against unit names, not GUIDs. Names from UnitsToExclude and the
			// predefined package names start unticked.
			List<String> predefinedUnitsToExcludeFromObfuscation = getObfuscatorProperty("UnitsToExclude");

			predefinedUnitsToExcludeFromObfuscation.addAll(predefinedTypesPackages);

			nestedUnitsGUIDs = getNestedSaveUnitsRecursive(unit);

			List<JCheckBox> nestedUnitsSelect = new ArrayList<JCheckBox>();

			JPanel panel = new JPanel();
			// One row for the label plus one per nested unit.
			panel.setLayout(new GridLayout(nestedUnitsGUIDs.size() + 1, 1));
			panel.add(new JLabel("Select units to obfuscate:"));

			JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			// The dialog height is capped at 350 once there are more than 8 units. Otherwise it is
			// 35 per row, so 3 units give (3+1)*35 = 140.
			scrollPane.setMaximumSize(new Dimension(500, nestedUnitsGUIDs.size() > 8 ? 350 : (nestedUnitsGUIDs.size() + 1) * 35));
			scrollPane.setPreferredSize(new Dimension(500, nestedUnitsGUIDs.size() > 8 ? 350 : (nestedUnitsGUIDs.size() + 1) * 35));

			// Checkboxes are added only for GUIDs that resolve to a unit. The GUID list is indexed
			// in the same order when the result is read back.
			for (int i = 0; i < nestedUnitsGUIDs.size(); i++) {
				IRPModelElement modelElement = rootProject.findElementByGUID(nestedUnitsGUIDs.get(i));
				if (modelElement instanceof IRPUnit) {
					JCheckBox checkBox = new JCheckBox(modelElement.getName() + " (" + modelElement.getFullPathName()
							+ ")");
					nestedUnitsSelect.add(checkBox);
					panel.add(checkBox);
					checkBox.setSelected(!predefinedUnitsToExcludeFromObfuscation.contains(modelElement.getName())
							&& !predefinedTypesPackages.contains(modelElement.getName().toLowerCase()));
				}
			}
			JOptionPane.showMessageDialog(null, scrollPane, "Select elements to obfuscate", JOptionPane.QUESTION_MESSAGE);

			List<String> retList = new ArrayList<String>();
			for (int i = 0; i < nestedUnitsSelect.size(); i++) {
				if (nestedUnitsSelect.get(i).isSelected() == false)
					retList.add(nestedUnitsGUIDs.get(i));
			}
			return retList;
		}

		private static boolean isPreDefinedPackage(IRPModelElement modelElement) {
			// Only packages owned directly by the project count. The name is compared in lower
			// case against the predefined package list.
			if ((modelElement.getOwner() instanceof IRPProject)
					&& (predefinedTypesPackages.contains(modelElement.getName().toLowerCase()))) {
				return true;
			}
			return false;
		}

		/**
		 * Renames an element, its display name and, for separate units, its filename. Projects,
		 * activity diagrams, the ROOT state, constructors, destructors, predefined types and
		 * unnamed types keep their names.
		 */
		private static boolean StripNames(IRPModelElement modelElement) {
			try {
				boolean bShouldStrip = true;
				// check if it is predefined type, don't need to obfuscate it
				if (modelElement instanceof IRPType) {
					IRPType type = (IRPType) modelElement;
					if ((type.getIsPredefined() == 1))
						bShouldStrip = false;
					if (type.getName().equals(""))
						bShouldStrip = false;
				}

				// Skip Strip of project and activity
				if (bShouldStrip == true) {
					String strMetaClassName = modelElement.getMetaClass();
					if (strMetaClassName.equals("Project") || strMetaClassName.equals("ActivityDiagram"))
						bShouldStrip = false;

					// Skip state ROOT
					if (strMetaClassName.equals("State")) {
						if (modelElement.getName().equals("ROOT"))
							bShouldStrip = false;
					}
				}

				// Skip ctor and dtor
				if (bShouldStrip && (modelElement instanceof IRPOperation)) {
					IRPOperation rpOperation = (IRPOperation) modelElement;
					if ((rpOperation.getIsCtor() == 1) || (rpOperation.getIsDtor() == 1))
						bShouldStrip = false;
				}

				if (bShouldStrip && (modelElement instanceof IRPRelation)) {
					IRPRelation rpRelation = (IRPRelation) modelElement;
					rpRelation.setQualifier(GetNewName(rpRelation.getQualifier()));

				}

				if (bShouldStrip) {
					String strOrigUnitFilename = "";
					IRPUnit mUnit = null;
					if (modelElement instanceof IRPUnit) {
						mUnit = (IRPUnit) modelElement;
						if (mUnit.isSeparateSaveUnit() == 1) {
							strOrigUnitFilename = mUnit.getFilename();
							strOrigUnitFilename = strOrigUnitFilename.substring(0,
									strOrigUnitFilename.lastIndexOf("."));
						}
					}
					// change the name of modelElement
					String strNewName = GetNewName(modelElement.getName());
					// The display name is renamed separately. If it equals the name, the map gives
					// the same new text.
					String strNewLabel = GetNewName(modelElement.getDisplayName());

					try {
						modelElement.setName(strNewName);
					} catch (RhapsodyRuntimeException e) {
						// write failure to log if not still in case for name
						// obfuscation
						String errorMessage = m_rhpApplication.errorMessage();
						try {
							// On a rename error, ModelElementDuplicateNameProcessor is tried. The
							// error is logged only if that also fails.
							ModelElementDuplicateNameProcessor.getInstance().setModelElementName(modelElement,
									strNewName);
						} catch (RhapsodyRuntimeException nameSetSubError) {
							printError(errorMessage + " (Maybe obfuscated later from base element)", modelElement);
						}
					}

					modelElement.setDisplayName(strNewLabel);

					// Strip filenames
					if ((mUnit != null) && (mUnit.isSeparateSaveUnit() == 1)) {
						mUnit.setFilename(GetNewName(strOrigUnitFilename));
						// When filenames are kept, the original base name, without its extension,
						// is restored.
						if (bStripFilename)
							mUnit.setFilename(strNewName);
						else
							mUnit.setFilename(strOrigUnitFilename);
					}
				}
				return true;
			} catch (RhapsodyRuntimeException e) {
				String errorMessage = m_rhpApplication.errorMessage();
				boolean skipError = false;

				// ignore errors dealing with inherited states
				if (modelElement instanceof IRPState) {
					// Failures on inherited states are ignored. Other failures are logged, and the
					// element may still be renamed later through its base element.
					if (((IRPState) modelElement).getInheritsFrom() != null) {
						skipError = true;
					}
				}

				if (skipError) {
					return true;
				} else {
					// sometimes hit a type dealing with a name twice. will be
					// caught
					// in the second pass over it
					printError(errorMessage + " (Maybe obfuscated later from base element)", modelElement);
				}
				return false;
			}
		}

		/**
		 * On diagrams, note and free-text graphics get the configured content. Unattached static
		 * text and message text are renamed through the name map, so they match the renamed
		 * elements.
		 */
		private static boolean StripNotes(IRPModelElement modelElement) { // Strip
			// Notes
			try {
				if (modelElement instanceof IRPDiagram) {
					IRPDiagram diagram = (IRPDiagram) modelElement;
					IRPCollection col = diagram.getGraphicalElements();
					int numOfElements = col.getCount();
					// Looping through diagrams's children
					for (int i = 1; i <= numOfElements; i++) {
						IRPGraphElement ge = (IRPGraphElement) col.getItem(i);
						IRPModelElement gemodel = ge.getModelObject();
						IRPGraphicalProperty gp = ge.getGraphicalProperty("Type");
						if (gp != null) {
							if (gp.getValue().equals("Note") || gp.getValue().equals("FreeText")) {
								if (shouldObfuscateField("GraphicNotesText")) {
									String newValue = getFieldContent("GraphicNotesText");
									// A failure on one note's text is ignored, so the remaining
									// graphics are still processed.
									try {
										IRPGraphicalProperty textProp = ge.getGraphicalProperty("Text");
										if ((null != textProp) && (textProp.getValue().length() > 0))
											ge.setGraphicalProperty("Text", newValue);
									} catch (RhapsodyRuntimeException e) {
									}
								}
							} // end if note
							else if ((gemodel == null) || (gemodel instanceof IRPMessage)) {
								gp = ge.getGraphicalProperty("Text");
								if (gp != null) {
									// StaticText that is not attached to any
									// element
									String textvalue = gp.getValue();
									ge.setGraphicalProperty("Text", GetNewName(textvalue));
								}
							}
						}
						if (ge != null) {
							if (gemodel instanceof IRPMessage) {
								gp = ge.getGraphicalProperty("FreeText");
								if (gp != null) {
									// Message Text
									String textvalue = gp.getValue();
									ge.setGraphicalProperty("FreeText", GetNewName(textvalue));
								}
							}
						}
					}
					// Diagram Description
					if (shouldObfuscateField("ElementDescription")) {
						String newValue = getFieldContent("ElementDescription");
						// Unlike StripDescription, the diagram description is overwritten even
						// when it is empty.
						modelElement.setDescription(newValue);
					}
				}
				return true;
			} catch (RhapsodyRuntimeException e) {
				printError(m_rhpApplication.errorMessage(), modelElement);
				return false;
			}
		}

		// removes files with unobfuscated names
		private static void removeFilesWithUnobfuscatedNames() {
			if (bStripFilename) {
				for (int i = 0; i < unitsToDelete.size(); i++) {
					File fileToDelete = new File(unitsToDelete.get(i));
					if (fileToDelete.exists()) {
						fileToDelete.delete();
					}
				}
			}
		}
		
		// sets unit path to be the one relative to obfuscated model
		public static void setPathRelativeToObfuscated(IRPProject project) {
			// Trailing slashes are removed so that the endsWith checks match the folder name.
			for (int i = 0; i < unitsToSetPath.size(); i++) {
				IRPModelElement modelElement = project.findElementByGUID(unitsToSetPath.get(i));
				if(modelElement instanceof IRPUnit) {
					IRPUnit currUnit = (IRPUnit) modelElement;
					String currUnitDir = currUnit.getCurrentDirectory();

					while (currUnitDir.endsWith("/") || currUnitDir.endsWith("\\")) {
						currUnitDir = currUnitDir.substring(0, currUnitDir.length() - 1);
					}

					if(currUnitDir.endsWith("UnitsNotCopiedIntoModel")) {
						UnitLoadManager.getInstance().setUnitPath(currUnit, 
								".." + System.getProperty("file.separator")	+ "UnitsNotCopiedIntoModel");
					}
					
					if(currUnitDir.endsWith("ReferencedUnits")) {
						UnitLoadManager.getInstance().setUnitPath(currUnit, 
								".." + System.getProperty("file.separator")	+ "ReferencedUnits");
					}

				}
			}
		}

		public static void setRootElement(IRPModelElement rootElement) {
			Obfuscator.rootElement = rootElement;
		}


	};

	// member fields
	private static IRPApplication m_rhpApplication = null;

	private static Map<String, String> nonStrippedElementsGUID2FullName;
	private static Map<String, String> strippedElementsGUID2FullName;
	private static int nWarnings = 0;
	private static boolean verbose = false;

	//S A V E D   E L E M E N T S   A C C E S S   M E T H O D S

	// adds a name and guid to the map of elements that were skipped in
	// obfuscation for some reason
	// returns true if element was added successfuly, false if something went
	// wrong
	private static boolean addNonStrippedElement(IRPModelElement modelelement) {
		if (verbose) {
			System.out.println("addNonStrippedElement(" + modelelement.getName() + " " + modelelement.getGUID() + ")");
		}
		// put returns the previous value, so false means this GUID was already recorded.
		if (RhpObfuscator.GetNonStrippedElementsGUID2FullName().put(modelelement.getGUID(),
				modelelement.getMetaClass() + " " + modelelement.getFullPathNameIn()) == null) {
			return true;
		} else {
			return false;
		}
	}

	// returns the full path of an element that was not stripped, according to
	// it's GUID
	private static String getNonStrippedElement(String GUID) {
		return GetNonStrippedElementsGUID2FullName().get(GUID);
	}

	// returns a string with a list of the fullpath of elements not stripped in
	// the map of non stripped
	private static String getNonStrippedElementsAsList() {
		String nonStrippedList = "";
		int i = 1;
		Set<String> keyset = GetNonStrippedElementsGUID2FullName().keySet();
		for (String guid : keyset) {
			// checking only the non stripped elements map wont be enough here
			// need to actually check if the element was stripped
			if (getStrippedElement(guid) == null) {
				nonStrippedList += ("\n" + i + ") " + getNonStrippedElement(guid));
				i++;
			}
		}
		return nonStrippedList;
	}

	// adds a name to the list of elements that were stripped
	// returns true if element was added successfuly, false if something went
	// wrong
	private static boolean addToStrippedElements(IRPModelElement modelelement) {
		if (verbose) {
			System.out.println("addToStrippedElements(" + modelelement.getName() + " " + modelelement.getGUID() + ")");
		}
		if (RhpObfuscator.GetStrippedElementsGUID2FullName().put(modelelement.getGUID(),
				modelelement.getMetaClass() + " " + modelelement.getFullPathNameIn()) == null) {
			return true;
		} else {
			return false;
		}
	}

	// Returns the value of a full path to obfuscated elements stripped map
	private static String getStrippedElement(String GUID) {
		return GetStrippedElementsGUID2FullName().get(GUID);
	}

	// G E T T E R S   &   S E T T E R S

	private static Map<String, String> GetStrippedElementsGUID2FullName() {
		if (strippedElementsGUID2FullName == null) {
			strippedElementsGUID2FullName = new HashMap<String, String>();
		}
		return strippedElementsGUID2FullName;
	}

	private static Map<String, String> GetNonStrippedElementsGUID2FullName() {
		if (nonStrippedElementsGUID2FullName == null) {
			nonStrippedElementsGUID2FullName = new HashMap<String, String>();
		}
		return nonStrippedElementsGUID2FullName;
	}

	// M A I N   H A N D L I N G   M E T H O D S

	/**
	 * Entry point for obfuscation as a standalone program
	 * 
	 * @param args
	 *            unused
	 */
	public static void main(String[] args) {
		try {
			// get a pointer to the rhapsody application
			m_rhpApplication = RhapsodyAppServer.getActiveRhapsodyApplication();
			if (m_rhpApplication == null)
				return;

			// get a pointer to the rhapsody project
			IRPProject m_rpProject = m_rhpApplication.activeProject();
			if (m_rpProject == null)
				return;

			if (Obfuscator.initShouldObfuscateUnitFileNames()) {
				m_rhpApplication.writeToOutputWindow("", "Start obfuscating...");
				String projectOrigName = m_rpProject.getName();
				Obfuscator.setRootElement(m_rpProject);
				Obfuscator.StripElements(m_rpProject);

				Obfuscator.removeFilesWithUnobfuscatedNames();
				m_rpProject.saveAs(m_rpProject.getCurrentDirectory() + System.getProperty("file.separator")	+ "ObfuscatedModel" + System.getProperty("file.separator") + (Obfuscator.bStripFilename ? Obfuscator.GetNewName(m_rpProject.getName()) : projectOrigName));
				m_rhpApplication.writeToOutputWindow("", "\nFinished obfuscating...");

				writeReport();

			}

		} catch (RhapsodyRuntimeException e) {
			if(m_rhpApplication != null) {
				m_rhpApplication.writeToOutputWindow("", m_rhpApplication.errorMessage());
			} else {
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
			e.printStackTrace();
		}
	}

	// Display error report
	private static void writeReport() {
		String warningList = getNonStrippedElementsAsList();
		if (m_rhpApplication != null && !warningList.equalsIgnoreCase("")) {
			m_rhpApplication.writeToOutputWindow("", "\nElements failed to Obfuscate (read only etc.):");
			m_rhpApplication.writeToOutputWindow("", warningList);
		}
	}

	/**
	 * Logs the error and records the element as not stripped, so it appears in the report unless
	 * it is stripped later.
	 */
	public static void printError(String errorMessage, IRPModelElement element) {
		errorMessage = "Obfuscating " + element.getMetaClass() + " : " + element.getFullPathNameIn() + "\n"
				+ errorMessage;
		System.out.println(errorMessage);

		if (bLogErrorMessage) {
			RhapsodyAppServer.writeToLog(errorMessage);
		}

		++nWarnings;

		addNonStrippedElement(element);
	}

	/**
	 * Entry point for plugin obfuscation through rhapsody menu
	 * 
	 * @param menuItem
	 *            unused
	 */
	@Override
	public void OnMenuItemSelect(String menuItem) {
		try {
			String selElemName = null;
			// Clears the failure list of an earlier run. The stripped map and the units to set a
			// path for are not cleared.
			nonStrippedElementsGUID2FullName = null;

			// get the selected element
			IRPModelElement element = m_rhpApplication.getSelectedElement();

			// if the user didnt select elements to obfuscate
			if (element == null) {
				m_rhpApplication.writeToOutputWindow("Obfuscator", "You have not selected any elements to obfuscate.");
				return;
			}
			// check if we should include unit filenames
			selElemName = element.getName();
			if (Obfuscator.initShouldObfuscateUnitFileNames() == false)
				return;
			String msg = "Obfuscating " + selElemName + "...\n";
			m_rhpApplication.writeToOutputWindow("", msg);

			// obfuscate
			Obfuscator.setRootElement(element);
			Obfuscator.StripElements(element);
			m_rhpApplication.writeToOutputWindow("", "\nFinished Obfuscating");

			writeReport();
		} catch (Exception e) {
			StringWriter eStringWriter = new StringWriter();
			PrintWriter ePrintWriter = new PrintWriter(eStringWriter);
			e.printStackTrace(ePrintWriter);
			String stackTrace = eStringWriter.toString();
			m_rhpApplication.writeToOutputWindow("", stackTrace);
		}
	}

	/**
	 * @param trigger
	 *            unused
	 */
	@Override
	public void OnTrigger(String trigger) {
	}

	/**
	 * Closes the Rhapsody plugin
	 * 
	 * @return always true
	 */
	@Override
	public boolean RhpPluginCleanup() {
		m_rhpApplication = null;
		return true;
	}

	/**
	 * Cleans up the plugin after it is closed
	 */
	@Override
	public void RhpPluginFinalCleanup() {
	}

	/**
	 * @param rpyApplication
	 *            the Rhapsody application the plugin is loaded into
	 */
	@Override
	public void RhpPluginInit(IRPApplication rpyApplication) {
		m_rhpApplication = rpyApplication;
		String msg = "Obfuscator Plugin was loaded.\n";
		m_rhpApplication.writeToOutputWindow("", msg);
	}

	/**
	 * handles the obfuscation of the entire model
	 */
	@Override
	public void RhpPluginInvokeItem() {
		if (m_rhpApplication != null) {
			try {
				IRPProject prj = m_rhpApplication.activeProject();
				if (prj == null) {
					m_rhpApplication.writeToOutputWindow("", "There is currently no active Rhapsody project.");
					return;
				}

				m_rhpApplication.writeToOutputWindow("", "Start obfuscating...");

				// if user hits cancel, dont obfuscate anything
				if (Obfuscator.initShouldObfuscateUnitFileNames()) {
					nonStrippedElementsGUID2FullName = null;
					String projectOrigName = prj.getName();

					Obfuscator.setRootElement(prj);
					Obfuscator.StripElements(prj);
					Obfuscator.removeFilesWithUnobfuscatedNames();

					prj.saveAs(prj.getCurrentDirectory() + System.getProperty("file.separator")	+ "ObfuscatedModel" + System.getProperty("file.separator") + (Obfuscator.bStripFilename ? Obfuscator.GetNewName(prj.getName()) : projectOrigName));

					m_rhpApplication.writeToOutputWindow("", "\nFinished obfuscating...");

					writeReport();
				}
			} catch (Exception e) {
				StringWriter eStringWriter = new StringWriter();
				PrintWriter ePrintWriter = new PrintWriter(eStringWriter);
				e.printStackTrace(ePrintWriter);
				String stackTrace = eStringWriter.toString();
				m_rhpApplication.writeToOutputWindow("", stackTrace);
			}
		}
	}

}
