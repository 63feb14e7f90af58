/*
 * Stand-in for io.bretty:console-view (not served here): a numbered menu read from standard
 * input; 0 goes back, and so does the end of input.
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends AbstractView {
	private final List<AbstractView> items = new ArrayList<>();

	public MenuView(String runningTitle, String nameInMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInMenu, viewConfig);
	}

	public void addMenuItem(AbstractView item) {
		items.add(item);
	}

	@Override
	public void display() {
		while (true) {
			System.out.println();
			System.out.println(runningTitle);
			for (int i = 0; i < items.size(); i++)
				System.out.printf("%d) %s%n", i + 1, items.get(i).getNameInMenu());
			System.out.println("0) Back");
			System.out.print("> ");
			System.out.flush();
			String line = readLine();
			if (line == null || line.trim().equals("0"))
				return;
			int choice;
			try {
				choice = Integer.parseInt(line.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (choice < 1 || choice > items.size())
				continue;
			AbstractView item = items.get(choice - 1);
			item.display();
			item.onBack();
		}
	}
}
