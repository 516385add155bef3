/*
 * Each call logs under the tag DesktopBridge.
 */
package game;

import com.badlogic.gdx.Gdx;

// A stand-in for the ad network, which is not rebuilt here: each call is only logged.
public class DesktopBridge implements PlatformBridge {
	@Override
	public void showAd () {
		Gdx.app.log("DesktopBridge", "showAd");
	}

	@Override
	public void loadAd () {
		Gdx.app.log("DesktopBridge", "loadAd");
	}

	@Override
	public void showBanner (boolean show) {
		Gdx.app.log("DesktopBridge", "showBanner " + show);
	}
}
