/*
 * GameScreen receives one through its constructor, and the tests mock it to check ad and banner
 * calls.
 */
package game;

// What the game asks of the platform it runs on: its ads.
public interface PlatformBridge {
	void showAd ();

	void loadAd ();

	void showBanner (boolean show);
}
