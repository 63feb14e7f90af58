/*
 * Stand-in for the console-view library io.bretty:console-view, which no registry here serves:
 * only the members this client calls, written from their callers. A view is shown by display();
 * its parent menu lists it under nameInMenu.
 */
package io.bretty.console.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AbstractView {
	private static BufferedReader input;
	private static java.io.InputStream inputSource;

	protected String runningTitle;
	protected String nameInMenu;
	protected ViewConfig viewConfig;

	protected AbstractView(String runningTitle, String nameInMenu, ViewConfig viewConfig) {
		this.runningTitle = runningTitle;
		this.nameInMenu = nameInMenu;
		this.viewConfig = viewConfig;
	}

	public abstract void display();

	/** Called when the user comes back from this view to its parent menu. */
	public void onBack() {
	}

	public String getNameInMenu() {
		return nameInMenu;
	}

	protected void setNameInParentMenu(String name) {
		nameInMenu = name;
	}

	/** The next line of standard input, or null at its end. */
	protected static synchronized String readLine() {
		try {
			if (input == null || inputSource != System.in) {
				inputSource = System.in;
				input = new BufferedReader(new InputStreamReader(System.in));
			}
			return input.readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
