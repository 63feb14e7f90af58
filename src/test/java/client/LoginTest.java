/*
 * Logs a fresh account in once with one password, then checks that logging in again with a
 * different password throws a Warning of type LOGIN_ERROR.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import mj.MJ_SettingFile;
import mj.StandIns;

class LoginTest {

	@Test
	void aWrongPasswordIsRefused() throws Exception {
		StandIns.startServer();
		MJ_SettingFile setting = new MJ_SettingFile();
		// The time-based suffix gives each run a new account name.
		setting.account = "login" + System.nanoTime() % 100000;
		setting.password = "right";
		MainClient.login("127.0.0.1", setting).close();
		setting.password = "wrong";
		Warning w = assertThrows(Warning.class, () -> MainClient.login("127.0.0.1", setting));
		assertEquals(Warning.Type.LOGIN_ERROR, w.getType());
	}
}
