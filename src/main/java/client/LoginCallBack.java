package client;

/**
 * Called by a room when it closes, so that the launcher shows again.
 */
public interface LoginCallBack {
	void backToLogin();
}
