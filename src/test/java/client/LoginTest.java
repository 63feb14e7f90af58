package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import mj.MJ_SettingFile;
import standin.GameServer;

class LoginTest {

	@Test
	void aWrongPasswordIsRefused() throws Exception {
		new Thread(() -> {
			try {
				GameServer.main(new String[0]);
			} catch (Exception e) {
				// already running in this JVM
			}
		}).start();
		MJ_SettingFile setting = new MJ_SettingFile();
		setting.account = "login" + System.nanoTime() % 100000;
		setting.password = "right";
		for (int i = 0; i < 50; i++) {
			try {
				MainClient.login("127.0.0.1", setting).close();
				break;
			} catch (Warning w) {
				Thread.sleep(100);
			}
		}
		setting.password = "wrong";
		Warning w = assertThrows(Warning.class, () -> MainClient.login("127.0.0.1", setting));
		assertEquals(Warning.Type.LOGIN_ERROR, w.getType());
	}
}
