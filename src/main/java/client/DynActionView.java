package client;

import io.bretty.console.view.ActionView;
import io.bretty.console.view.ViewConfig;

/**
 * A console menu entry that runs action() when chosen.
 */
public abstract class DynActionView extends ActionView {
	public DynActionView(String runningTitle, String nameInMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInMenu, viewConfig);
	}

	public abstract void action();

	@Override
	public void executeCustomAction() {
		action();
	}
}
