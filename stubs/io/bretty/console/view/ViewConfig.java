/*
 * Stand-in for io.bretty:console-view (not served here): the texts a view prints.
 */
package io.bretty.console.view;

public class ViewConfig {
	private String actionSuccessfulMessage = "Success!";

	public String getActionSuccessfulMessage() {
		return actionSuccessfulMessage;
	}

	public static class Builder {
		private final ViewConfig config = new ViewConfig();

		public Builder setActionSuccessfulMessage(String message) {
			config.actionSuccessfulMessage = message;
			return this;
		}

		public ViewConfig build() {
			return config;
		}
	}
}
