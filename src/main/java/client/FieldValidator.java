/*
 * The checks build on one another: requirePositiveIntField runs requireUnsignedIntField, which
 * runs requireNonEmpty and then requireOptionalUnsignedInt, and the first failing step's key is
 * passed back unchanged. The two file checks share requireFile and differ only in the permission
 * predicate they pass in.
 */
package client;

import java.io.File;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Checks of form fields. Each returns the message key of the first failed check, or empty when
 * the text passes.
 */
public class FieldValidator {
	/**
	 * A long, so a parsed value above the int range can be compared without overflowing.
	 */
	private static final long MAX = Integer.MAX_VALUE;

	public static Optional<String> requireNonEmpty(String text, String emptyKey) {
		return text == null || text.trim().isEmpty() ? Optional.of(emptyKey) : Optional.empty();
	}

	public static Optional<String> requirePositiveIntField(String text, String emptyKey, String nanKey,
			String zeroKey, String overflowKey) {
		Optional<String> err = requireUnsignedIntField(text, emptyKey, nanKey, overflowKey);
		if (err.isPresent())
			return err;
		// Reached only when the unsigned check passed, so parsing cannot throw; "000" yields
		// zeroKey.
		return Long.parseLong(text.trim()) == 0 ? Optional.of(zeroKey) : Optional.empty();
	}

	public static Optional<String> requireUnsignedIntField(String text, String emptyKey, String nanKey,
			String overflowKey) {
		Optional<String> err = requireNonEmpty(text, emptyKey);
		return err.isPresent() ? err : requireOptionalUnsignedInt(text, nanKey, overflowKey);
	}

	public static Optional<String> requireOptionalUnsignedInt(String text, String nanKey, String overflowKey) {
		String t = text == null ? "" : text.trim();
		if (t.isEmpty())
			return Optional.empty();
		// Any sign, space or dot inside fails here, so "-5" and "1 2" give nanKey.
		if (!t.matches("\\d+"))
			return Optional.of(nanKey);
		// Leading zeros are dropped before the length check, so "0007" is 7.
		String digits = t.replaceFirst("^0+(?=\\d)", "");
		// More than 10 digits is rejected before parsing, so parseLong never overflows long;
		// "4294967296" has 10 digits but exceeds MAX and gives overflowKey.
		return digits.length() > 10 || Long.parseLong(digits) > MAX ? Optional.of(overflowKey) : Optional.empty();
	}

	public static Optional<String> requireReadableFile(String path, String emptyKey, String invalidKey,
			String unreadableKey) {
		return requireFile(path, emptyKey, invalidKey, unreadableKey, File::canRead);
	}

	public static Optional<String> requireExecutableFile(String path, String emptyKey, String invalidKey,
			String permissionKey) {
		return requireFile(path, emptyKey, invalidKey, permissionKey, File::canExecute);
	}

	private static Optional<String> requireFile(String path, String emptyKey, String invalidKey, String deniedKey,
			Predicate<File> allowed) {
		Optional<String> err = requireNonEmpty(path, emptyKey);
		if (err.isPresent())
			return err;
		File f = new File(ProgramPath.changePathToAbsolute(path.trim()));
		// A missing path or a directory gives invalidKey before permissions are tested.
		if (!f.isFile())
			return Optional.of(invalidKey);
		return allowed.test(f) ? Optional.empty() : Optional.of(deniedKey);
	}
}
