package client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts shown to the user, from the English bundle client/messages.properties. A missing key is
 * shown as the key itself.
 */
public class I18n {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("client.messages");

	public static String t(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
