/*
 * Builds the window and shows it at once, centred on the screen, so it is visible as soon as it is
 * created; setProgress moves the bar, which runs from 0 to 100 and paints its percentage,
 * bringToFront raises the window and close disposes it.
 */
package com.ibm.rhapsody.samples.obfuscator;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A small window with a progress bar, shown while the obfuscation runs.
 */
public class ProgressUpdater {

	private JFrame frame;

	private JProgressBar progressBar;

	public ProgressUpdater() {
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		frame = new JFrame("Obfuscating...");
		frame.add(progressBar);
		frame.setSize(300, 70);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	public void bringToFront() {
		frame.toFront();
	}

	public void setProgress(int percent) {
		progressBar.setValue(percent);
	}

	public void close() {
		frame.dispose();
	}
}
