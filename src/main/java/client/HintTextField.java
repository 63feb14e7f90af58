package client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field that shows a grey hint while it is empty; getText() returns only the real text.
 */
public class HintTextField extends JTextField {
	private final String hint;

	public HintTextField(String hint) {
		this.hint = hint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty()) {
			Insets in = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			g.drawString(hint, in.left + 2, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		}
	}
}
