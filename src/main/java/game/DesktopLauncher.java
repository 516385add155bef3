/*
 * Opens the game in a portrait 1080 by 1920 desktop window and hands GameScreen a DesktopBridge as
 * its platform bridge.
 */
package game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main (String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1080, 1920);
		new Lwjgl3Application(new GameScreen(new DesktopBridge()), config);
	}
}
