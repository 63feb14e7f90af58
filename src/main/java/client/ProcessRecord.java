package client;

/**
 * The record of the game being played, kept in a temporary file until the server's record comes.
 */
public abstract class ProcessRecord {
	public abstract void deleteTempFile();
}
