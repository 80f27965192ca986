package com.ibm.rhapsody.samples.obfuscator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telelogic.rhapsody.core.IRPCollection;
import com.telelogic.rhapsody.core.IRPModelElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * One run of the obfuscator on a copy of the sample model, its dialogs answered in order: a step is the text of
 * the button to click, "+text" ticks and "-text" unticks the check box whose text starts with text, which must
 * show the other way.
 */
class Run {

	final Path project;

	String output;

	private final List<String> steps = new ArrayList<String>();

	private final List<String> unexpected = new ArrayList<String>();

	Run(Path folder) throws IOException {
		Path sample = Paths.get("stubs/sample");
		try (Stream<Path> files = Files.walk(sample)) {
			// skip(1) leaves out the sample folder itself. Files.walk lists each folder before
			// what is in it, so each folder is copied (created empty) before its files.
			for (Path file : (Iterable<Path>) files.skip(1)::iterator) {
				Files.copy(file, folder.resolve(sample.relativize(file).toString()));
			}
		}
		project = folder.resolve("Project/Sample.xml");
	}

	// runs the start with the dialogs answered, then checks that each step was taken and no other dialog came
	Run answering(Runnable start, String... answers) throws Exception {
		steps.addAll(List.of(answers));
		Thread answering = new Thread(this::answer);
		// A daemon, so an answering thread that is still alive cannot keep the JVM running.
		answering.setDaemon(true);
		answering.start();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush, so each println reaches the buffer at once.
		System.setOut(new PrintStream(buffer, true));
		try {
			start.run();
		} finally {
			System.setOut(out);
			// Interrupting the sleep ends the loop in answer().
			answering.interrupt();
			output = buffer.toString();
			// Echoed so the run's output still shows in the test log.
			out.print(output);
		}
		// A step left over means a dialog it was meant for never came.
		assertEquals(List.of(), steps, "answers not taken");
		assertEquals(List.of(), unexpected, "dialogs not expected");
		return this;
	}

	private void answer() {
		try {
			while (true) {
				Thread.sleep(50);
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// a click before the dialog has seen itself shown is lost
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(() -> answer((JDialog) window));
						// Waits for the dialog to close, so the next step is not sent to the same
						// dialog.
						while (window.isShowing()) {
							Thread.sleep(20);
						}
					}
				}
			}
		} catch (Exception e) {
			// interrupted when the run is over
		}
	}

	private void answer(JDialog dialog) {
		// Tick steps are applied to one dialog in a row; the first click step ends that dialog's
		// turn.
		while (!steps.isEmpty()) {
			String step = steps.remove(0);
			boolean tick = step.startsWith("+") || step.startsWith("-");
			AbstractButton button = find(dialog, tick ? step.substring(1) : step);
			// A missing button, or a box already in the wanted state, means the steps do not fit:
			// the dialog is recorded and closed, and the step is dropped.
			if ((button == null) || (tick && (button.isSelected() == step.startsWith("+")))) {
				break;
			} else if (!tick) {
				button.doClick();
				return;
			}
			button.setSelected(step.startsWith("+"));
		}
		unexpected.add(dialog.getTitle());
		dialog.dispose();
	}

	private static AbstractButton find(Component component, String text) {
		// Check boxes match by prefix, other buttons only by their whole text, so "No" never picks
		// a longer button.
		if ((component instanceof AbstractButton) && ((AbstractButton) component).getText().startsWith(text)
				&& ((component instanceof JCheckBox) || ((AbstractButton) component).getText().equals(text))) {
			return (AbstractButton) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				AbstractButton found = find(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static List<IRPModelElement> nested(IRPModelElement element) {
		IRPCollection collection = element.getNestedElements();
		List<IRPModelElement> elements = new ArrayList<IRPModelElement>();
		// Collection items are numbered from 1 to getCount().
		for (int i = 1; i <= collection.getCount(); i++) {
			elements.add((IRPModelElement) collection.getItem(i));
		}
		return elements;
	}
}
