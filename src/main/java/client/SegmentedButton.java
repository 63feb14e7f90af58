/*
 * Lays out one toggle button per label in a single row inside a ButtonGroup, so choosing one
 * clears the others, and keeps the selected index itself. Clicks go through setSelectedIndex,
 * which fires the change listeners only when the index actually changes.
 */
package client;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A row of segments of which one is selected. Change listeners hear every change of the
 * selection, whether by a click or by setSelectedIndex.
 */
public class SegmentedButton extends JPanel {
	private final JToggleButton[] segments;
	private final ButtonGroup group = new ButtonGroup();
	/**
	 * -1 until the first selection, and getSelectedIndex returns it as is.
	 */
	private int selected = -1;

	public SegmentedButton(String[] labels) {
		super(new GridLayout(1, labels.length));
		segments = new JToggleButton[labels.length];
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			segments[i] = new JToggleButton(labels[i]);
			segments[i].addActionListener(e -> setSelectedIndex(index));
			group.add(segments[i]);
			add(segments[i]);
		}
	}

	public void setSelectedIndex(int index) {
		// The button is selected even when the index is unchanged, keeping the group's display in
		// step; an index outside the labels throws ArrayIndexOutOfBoundsException.
		segments[index].setSelected(true);
		if (index == selected)
			return;
		selected = index;
		ChangeEvent event = new ChangeEvent(this);
		// listenerList is the component's own list, shared with addChangeListener.
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(event);
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JToggleButton b : segments)
			b.setEnabled(enabled);
	}
}
