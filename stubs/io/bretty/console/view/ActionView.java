/*
 * Stand-in for io.bretty:console-view (not served here): a menu entry that runs an action.
 */
package io.bretty.console.view;

public abstract class ActionView extends AbstractView {
	public ActionView(String runningTitle, String nameInMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInMenu, viewConfig);
	}

	public abstract void executeCustomAction();

	@Override
	public void display() {
		if (!runningTitle.isEmpty())
			System.out.println(runningTitle);
		executeCustomAction();
	}

	/** Asks until the answer converts to type: String and Integer are understood. */
	@SuppressWarnings("unchecked")
	protected <T> T prompt(String text, Class<T> type) {
		while (true) {
			System.out.print(text);
			System.out.flush();
			String line = readLine();
			if (line == null)
				throw new IllegalStateException("end of input");
			line = line.trim();
			if (type == String.class)
				return (T) line;
			try {
				return (T) Integer.valueOf(line);
			} catch (NumberFormatException e) {
				System.out.println("Not a number: " + line);
			}
		}
	}

	protected void actionSuccessful() {
		System.out.println(viewConfig.getActionSuccessfulMessage());
	}
}
