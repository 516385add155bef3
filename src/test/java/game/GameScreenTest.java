/*
 * Runs the real GameScreen inside a headless libGDX application whose GL20 is a Mockito mock that
 * hands back usable ids and success statuses, so the screen can build its scene without a GPU.
 * Each test gives its steps to onApp, which runs them on the application thread and waits. Inside,
 * start builds and creates a fresh screen, click sends a touch down and up at an actor's centre,
 * and frames calls render and then clears the shared TapInput's one-frame tap and key. Preferences
 * are cleared and a new PlatformBridge mock is made before each test, so saved state and ad calls
 * are checked test by test.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

// Drives the real GameScreen headless, on the application thread, the way a player does: clicks at a
// button's place, taps away from the buttons, keys and frames.
class GameScreenTest {
	/**
	 * The window size the fake graphics report; click flips stage y against H, and TapInput
	 * reports its touch at W/2 by H/2, that is 540 by 960.
	 */
	static final int W = 1080, H = 1920;
	/**
	 * Static because the headless application is built once for the whole class, so every test
	 * shares this object and relies on frames to reset it.
	 */
	static final TapInput input = new TapInput();
	PlatformBridge bridge;
	GameScreen game;

	// Says justTouched() for the one frame after a tap, and a key as just pressed for one frame.
	static class TapInput extends MockInput {
		/**
		 * A test sets this to report a touch; frames sets it back to false after the next render.
		 */
		boolean tapped;
		/**
		 * The keycode that press reports as just pressed; frames sets it back to -1 after each
		 * render.
		 */
		int key = -1;

		@Override
		public boolean justTouched () {
			return tapped;
		}

		@Override
		public boolean isKeyJustPressed (int keycode) {
			return keycode == key;
		}

		/**
		 * Every touch this input reports lands at the window centre, whatever the test does.
		 */
		@Override
		public int getX () {
			return W / 2;
		}

		@Override
		public int getY () {
			return H / 2;
		}
	}

	/**
	 * Fakes a GL query that returns its result through an IntBuffer out parameter: the answer
	 * writes value into slot 0 of the call's last argument.
	 */
	static Answer<Void> writes (int value) {
		return call -> {
			((IntBuffer)call.getArguments()[call.getArguments().length - 1]).put(0, value);
			return null;
		};
	}

	@BeforeAll
	static void startHeadless () {
		// Mockito returns 0 from unstubbed int calls, and libGDX's ShaderProgram treats a created
		// shader or program id of 0 as a failure, so the creation calls return 1.
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		// Status 1 is GL_TRUE, so every shader compiles and every program links without a driver.
		doAnswer(writes(1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(writes(1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		// Reports 16 texture units so texture binding has units to hand out, rather than the
		// mock's default of 0.
		doAnswer(writes(16)).when(gl).glGetIntegerv(eq(GL20.GL_MAX_TEXTURE_IMAGE_UNITS), any());
		Gdx.gl = Gdx.gl20 = gl;
		// The listener is an empty adapter, so the app loop draws nothing by itself; the screen is
		// created and rendered only by the helpers below. getInput hands out the shared TapInput.
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override
			public Input getInput () {
				return GameScreenTest.input;
			}
		};
		// Makes the screen see a 1080 by 1920 window, a fixed frame time of 1/60 s that makes each
		// frame's motion repeatable, and the mocked GL20.
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth () {
				return W;
			}

			@Override
			public int getHeight () {
				return H;
			}

			@Override
			public float getDeltaTime () {
				return 1 / 60f;
			}

			@Override
			public GL20 getGL20 () {
				return gl;
			}
		};
	}

	@BeforeEach
	void clearPreferences () throws Exception {
		// Clearing on the app thread before each test keeps a saved score, records, purchases and
		// settings from leaking into the next test; the fresh bridge mock starts with no recorded
		// calls.
		onApp(() -> prefs().clear());
		bridge = mock(PlatformBridge.class);
	}

	/**
	 * Runs the steps on the application thread, where GL and scene work belong, and blocks the
	 * test thread until they finish. A thrown assertion is passed back through the future, so get
	 * throws and the test fails; a hang fails it after 60 seconds.
	 */
	static void onApp (Runnable steps) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				steps.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		done.get(60, TimeUnit.SECONDS);
	}

	void start () {
		// Builds a fresh screen with this test's bridge and calls create directly; since the app's
		// listener is the empty adapter, only frames moves this screen on.
		game = new GameScreen(bridge);
		game.create();
	}

	void click (Actor actor) {
		// Takes the actor's centre in stage coordinates and flips y with H, because touches count
		// from the top; stage units are taken as window pixels. A 200 by 100 actor at stage (100,
		// 200) is touched at (200, 1670).
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// Down and up go straight to the screen's handlers, back to back, with no frame between
		// them.
		game.touchDown((int)p.x, H - (int)p.y, 0, 0);
		game.touchUp((int)p.x, H - (int)p.y, 0, 0);
	}

	void click (String name) {
		// Searches all of stageMain by actor name; an unknown name gives null, and click then
		// fails with a NullPointerException.
		click(game.stageMain.getRoot().findActor(name));
	}

	void frames (int count) {
		for (int i = 0; i < count; i++) {
			// Each render sees the tap and key at most once, because both are cleared right after
			// it: a tap set before frames(5) counts only in the first of the five frames.
			game.render();
			input.tapped = false;
			input.key = -1;
		}
	}

	void press (int keycode) {
		input.key = keycode;
		frames(1);
	}

	// A tap away from the buttons, then the frames the knife takes to fall onto the target.
	void throwKnife () {
		input.tapped = true;
		frames(5);
	}

	void play () {
		start();
		// bMenu0 is PLAY, the first of the three menu entries.
		click("bMenu0");
		freeze();
	}

	// The target stands still and has no fruit, so each landing lands where the test puts it.
	void freeze () {
		// Play calls this after the level is built, so anything that rebuilds the board, such as
		// the PLUS key, needs freeze again.
		game.target.speed = game.target.baseSpeed = 0;
		game.fruits.clear();
	}

	// Throws the level's knives, turning the stuck ones aside before each throw, then waits for the popup.
	void winRound () {
		for (int i = 0; i < game.knivesPerLevel; i++) {
			// Every stuck knife turns 60 degrees before each throw, so a five-knife round ends
			// with the knives 240, 180, 120, 60 and 0 degrees from where they landed, none on
			// another; a seventh knife would come back round to a used spot.
			for (int k = 0; k < game.knives.size; k++) game.knives.get(k).angle += 60;
			throwKnife();
		}
		frames(65);
	}

	static List<String> texts (Group group) {
		// Only direct children that are Labels are read, in child order; text nested deeper is not
		// collected.
		List<String> texts = new ArrayList<>();
		for (Actor actor : group.getChildren())
			if (actor instanceof Label) texts.add(((Label)actor).getText().toString());
		return texts;
	}

	static Preferences prefs () {
		// The preferences the game saves to, which the key assertions in the tests rely on.
		return Gdx.app.getPreferences("knifedrop");
	}

	@Test
	void startShowsTheMainMenu () throws Exception {
		onApp(() -> {
			start();
			frames(2);
			assertEquals("menu", game.menuState);
			assertEquals(List.of("PLAY", "SCORES", "INFO"), texts(game.layerMenu));
			for (int i = 0; i < 3; i++)
				assertNotNull(game.layerMenu.findActor("bMenu" + i));
			assertEquals(1, game.stageBack.getActors().size);
		});
	}

	@Test
	void infoShowsHelpAndTheMenuButtonGoesBack () throws Exception {
		onApp(() -> {
			start();
			click("bMenu2");
			assertEquals(List.of("Throw knives at board.", "Don't hit other knives.", "Hit fruits to get score."),
				texts(game.layerMenu));
			click(game.btnMenu);
			assertEquals("menu", game.menuState);
			verify(bridge).showBanner(true);
		});
	}

	@Test
	void scoresListTheTenSavedRecords () throws Exception {
		onApp(() -> {
			prefs().putInteger("level1", 7).putInteger("knives1", 30).putInteger("scores1", 4200);
			prefs().putInteger("level2", 3).putInteger("knives2", 9).putInteger("scores2", 610).flush();
			start();
			click("bMenu1");
			List<String> rows = texts(game.layerMenu);
			// The list always holds ten rows of four labels (rank, level, knives, score), so 40,
			// however few records are saved.
			assertEquals(40, rows.size());
			assertEquals(List.of("1. ", "Level 7", "30", "4200", "2. ", "Level 3", "9", "610"), rows.subList(0, 8));
			// Unsaved slots read back through getInteger's default of 0, so the tenth row shows
			// Level 0 and zeros.
			assertEquals(List.of("10. ", "Level 0", "0", "0"), rows.subList(36, 40));
		});
	}

	@Test
	void playTurnsTheTargetAndAThrownKnifeFallsSticksAndTurns () throws Exception {
		onApp(() -> {
			start();
			click("bMenu0");
			assertEquals("game", game.menuState);
			float angle = game.target.angle;
			frames(3);
			// Without freeze, the target turns by itself within three frames.
			assertNotEquals(angle, game.target.angle);
			assertEquals("Level:1", game.labelLevel.getText().toString());
			assertEquals("Knives:5", game.labelKnives.getText().toString());
			input.tapped = true;
			frames(1);
			GameObject knife = game.knives.get(0);
			assertTrue(knife.flying);
			assertEquals(6.75f, knife.y, 1e-4);
			input.tapped = true;
			frames(1);
			// A second tap while a knife is in the air adds no knife.
			assertEquals(1, game.knives.size, "one knife in flight at a time");
			// The tap frame, one more and these three make the five frames that throwKnife allows
			// for a landing.
			frames(3);
			assertTrue(knife.stuck);
			assertEquals("Knives:4", game.labelKnives.getText().toString());
			float stuckAngle = knife.angle;
			frames(1);
			// Once stuck, the knife's angle moves by the target's speed each frame, so it turns
			// with the board.
			assertEquals(game.target.speed, Math.abs(knife.angle - stuckAngle), 1e-3f);
		});
	}

	@Test
	void aKnifeOnAFruitScoresAndSplitsIt () throws Exception {
		onApp(() -> {
			play();
			// spawnFruits can place none, so it is called until at least one exists; truncate then
			// keeps only the first, put at -90 degrees, where the test expects the knife to land.
			while (game.fruits.size == 0)
				game.spawnFruits();
			GameObject fruit = game.fruits.get(0);
			game.fruits.truncate(1);
			fruit.angle = -90;
			throwKnife();
			// The hit removes the fruit, adds 10 to the score and leaves 16 pieces already moving
			// outward.
			assertEquals(0, game.fruits.size);
			assertEquals(10, game.score);
			assertEquals(16, game.fruitPieces.size);
			assertTrue(game.fruitPieces.get(0).distance > 0);
		});
	}

	@Test
	void theLastCleanKnifeWinsAndCloseGoesToTheNextLevel () throws Exception {
		onApp(() -> {
			play();
			frames(1);
			// The managed mesh and shader counts are taken once the first level is drawn, to
			// compare after the next level is built.
			String meshes = Mesh.getManagedStatus();
			int shaders = ShaderProgram.getNumManagedShaderPrograms();
			winRound();
			assertEquals(100, game.score);
			assertTrue(texts(game.layerInfo).containsAll(List.of("Score: 100", "WELL DONE!")));
			// Child 1 of layerInfo is the popup's close button, which moves on to level 2.
			click(game.layerInfo.getChild(1));
			frames(1);
			// Equal counts show that the meshes and shaders of level 1 were released when level 2
			// was built.
			assertEquals(meshes, Mesh.getManagedStatus(), "the last level's meshes are released");
			assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
			assertEquals(2, game.levelCount);
			// Each level adds one knife: 5 at level 1, 6 at level 2.
			assertEquals(6, game.knivesPerLevel);
			// The total score and the round's record, level 1 with 5 knives, land in the first
			// slot.
			assertEquals(100, prefs().getInteger("score"));
			assertEquals(1, prefs().getInteger("level1"));
			assertEquals(5, prefs().getInteger("knives1"));
		});
	}

	@Test
	void aKnifeOnAKnifeLosesAndCloseRestartsAtLevelOne () throws Exception {
		onApp(() -> {
			play();
			// PLUS rebuilds the board at level 2, so freeze has to run again.
			press(Input.Keys.PLUS);
			freeze();
			throwKnife();
			// With the target still, the second knife lands on the first, which ends the round.
			throwKnife();
			assertTrue(game.roundOver);
			frames(65);
			assertTrue(texts(game.layerInfo).containsAll(List.of("Score: 200", "GAME OVER!")));
			click(game.layerInfo.getChild(1));
			// Closing after a loss resets the level, the hits and the thrown count, and refills
			// five knives.
			assertEquals(1, game.levelCount);
			assertEquals(0, game.hitCount);
			assertEquals(0, game.knivesThrown);
			assertEquals(5, game.knivesLeft);
		});
	}

	@Test
	void thePopupsSecondButtonAddsThreeTimesTheRoundScore () throws Exception {
		onApp(() -> {
			play();
			winRound();
			// Child 2 plays an ad, loads the next one and adds three times the round's 100 to the
			// score: 100 + 300 = 400, then moves on to level 2.
			click(game.layerInfo.getChild(2));
			assertEquals(400, game.score);
			assertEquals(2, game.levelCount);
			verify(bridge).showAd();
			verify(bridge).loadAd();
		});
	}

	@Test
	void bonusChargesSaveKnivesOnKnivesUntilTheyRunOut () throws Exception {
		onApp(() -> {
			play();
			// At level 1 the button plays an ad and gives 3 charges, shown in labelKnivesLeft.
			click(game.btnKnife);
			verify(bridge).showAd();
			assertEquals(3, game.bonusKnivesLeft);
			assertEquals("3", game.labelKnivesLeft.getText().toString());
			assertTrue(game.labelKnivesLeft.isVisible());
			throwKnife();
			// The second knife strikes the first: the struck knife is taken away and a charge is
			// spent instead of the round.
			throwKnife();
			assertEquals(1, game.knives.size, "the struck knife is removed");
			assertEquals(2, game.bonusKnivesLeft);
			assertFalse(game.roundOver);
			click(game.btnKnife);
			assertEquals(2, game.bonusKnivesLeft, "a press mid-bonus does not reset the charges");
			throwKnife();
			// Two more knife-on-knife hits spend the last charges, 2 down to 0, which ends the
			// bonus and hides the count.
			throwKnife();
			assertFalse(game.bonusActive);
			assertFalse(game.labelKnivesLeft.isVisible());
			throwKnife();
			assertEquals("lose", game.resultText, "with no charges left a knife on a knife loses");
		});
	}

	@Test
	void bonusChargesGrowEveryFifteenLevels () throws Exception {
		onApp(() -> {
			start();
			// Set before PLAY, so the round starts at level 15, where the charges come to 4
			// instead of 3.
			game.levelCount = 15;
			click("bMenu0");
			click(game.btnKnife);
			assertEquals(4, game.bonusKnivesLeft);
		});
	}

	@Test
	void optionsToggleEachSettingAndSaveIt () throws Exception {
		onApp(() -> {
			play();
			click(game.btnSettings);
			assertTrue(game.layerPause.isVisible());
			assertEquals(List.of("MUSIC ON", "SOUND ON", "VIBRATION ON"), texts(game.layerPause));
			// lbl0 toggles music, lbl1 sound and lbl2 vibration; each change is written to the
			// preferences at once.
			click("lbl0");
			click("lbl2");
			assertEquals(List.of("MUSIC OFF", "SOUND ON", "VIBRATION OFF"), texts(game.layerPause));
			assertFalse(prefs().getBoolean("music"));
			assertTrue(prefs().getBoolean("sound"));
			assertFalse(prefs().getBoolean("vibrate"));
			click("lbl0");
			assertTrue(prefs().getBoolean("music"));
			click(game.btnClose);
			assertFalse(game.layerPause.isVisible());
		});
	}

	@Test
	void theShopSellsAffordableKnivesSelectsOwnedOnesAndTheNextThrowUsesIt () throws Exception {
		onApp(() -> {
			prefs().putInteger("score", 200).flush();
			play();
			click(game.btnShop);
			assertTrue(game.layerShop.isVisible());
			int[] prices = new int[8];
			for (int i = 0; i < 8; i++)
				prices[i] = game.shopItems.get(i).price;
			// The price doubles from 100 for each of the eight knives.
			assertArrayEquals(new int[] {100, 200, 400, 800, 1600, 3200, 6400, 12800}, prices);
			assertEquals("Available: 200", game.labelAvailable.getText().toString());
			// Shop2 costs 400, more than the 200 available, so nothing changes.
			click("Shop2");
			assertEquals(0, game.selectedKnife);
			assertEquals(200, game.score);
			// Shop1 costs 200: it is bought and selected, the score drops to 0, and the frame
			// moves to 12 scaled units left of the item.
			click("Shop1");
			assertEquals(1, game.selectedKnife);
			assertEquals(0, game.score);
			assertEquals("Available: 0", game.labelAvailable.getText().toString());
			assertEquals(game.shopItems.get(1).x - 12 * game.scale, game.shopFrame.getX());
			click("Shop0");
			assertEquals(0, game.selectedKnife);
			click("Shop1");
			assertEquals(1, game.selectedKnife, "an owned knife is selected whatever it costs");
			assertEquals(0, game.score);
			// Purchases are saved under keys counted from 1, so item 1 is stored as buy2.
			assertTrue(prefs().getBoolean("buy2"));
			assertEquals(1, prefs().getInteger("knife"));
			assertEquals(0, prefs().getInteger("score"));
			click(game.btnClose);
			input.tapped = true;
			frames(1);
			// The next thrown knife takes the selected knife's index and a speed of 1.5 times the
			// scale.
			assertEquals(1, game.knives.get(0).index);
			assertEquals(1.5f * game.scale, game.knives.get(0).speed);
		});
	}

	@Test
	void theMenuButtonStopsTheMusicAndReturnsToTheMenu () throws Exception {
		onApp(() -> {
			play();
			Music music = game.music = mock(Music.class);
			click(game.btnMenu);
			assertEquals("menu", game.menuState);
			verify(music).stop();
			verify(bridge).showBanner(true);
		});
	}

	@Test
	void keysRebuildChangeTheLevelAndBackClosesOverlaysThenLeavesPlay () throws Exception {
		onApp(() -> {
			play();
			throwKnife();
			press(Input.Keys.R);
			assertEquals(0, game.knives.size);
			press(Input.Keys.PLUS);
			assertEquals(2, game.levelCount);
			press(Input.Keys.MINUS);
			// A second MINUS leaves the level at 1, its lowest.
			press(Input.Keys.MINUS);
			assertEquals(1, game.levelCount);
			click(game.btnSettings);
			// BACK closes one open overlay per press and leaves play for the menu only once none
			// is open.
			game.keyUp(Input.Keys.BACK);
			assertFalse(game.layerPause.isVisible());
			click(game.btnShop);
			game.keyUp(Input.Keys.BACK);
			assertFalse(game.layerShop.isVisible());
			game.keyUp(Input.Keys.BACK);
			assertEquals("menu", game.menuState);
		});
	}

	@Test
	void whatIsSavedIsReadBackAtTheNextStart () throws Exception {
		onApp(() -> {
			prefs().putInteger("score", 200).flush();
			play();
			click(game.btnShop);
			click("Shop1");
			click(game.btnClose);
			click(game.btnSettings);
			click("lbl1");
			click(game.btnClose);
			winRound();
			click(game.layerInfo.getChild(1));
			// A new screen reads the preferences again: the score is 200 - 200 paid + 100 won =
			// 100, sound is off, music still on, and knife 1 is owned and selected.
			start();
			assertFalse(game.soundOn);
			assertTrue(game.musicOn);
			assertEquals(1, game.selectedKnife);
			assertTrue(game.purchased.get(1));
			assertEquals(100, game.score);
			assertEquals(1, game.scoreRecords.get(0).level);
			assertEquals(100, game.scoreRecords.get(0).score);
		});
	}

	@Test
	void missingPreferencesFallBackAndTheFirstKnifeIsAlwaysOwned () throws Exception {
		onApp(() -> {
			// buy1 false is stored for the default knife and buy3 true for item 2, yet the default
			// knife still reads as owned.
			prefs().putBoolean("buy1", false).putBoolean("buy3", true).flush();
			start();
			// With no keys saved, all three settings come up on, and the score and the knife come
			// up 0.
			assertTrue(game.musicOn && game.soundOn && game.vibrateOn);
			assertEquals(0, game.score);
			assertEquals(0, game.selectedKnife);
			assertTrue(game.purchased.get(0));
			assertFalse(game.purchased.get(1));
			assertTrue(game.purchased.get(2));
		});
	}

	@Test
	void aRecordGoesBeforeTheFirstLowerLevelAndTheTenthDrops () throws Exception {
		onApp(() -> {
			for (int i = 1; i <= 10; i++)
				prefs().putInteger("level" + i, 12 - i).putInteger("scores" + i, i);
			prefs().flush();
			start();
			game.levelCount = 9;
			game.score = 500;
			// The new level 9 record takes third place, ahead of the saved level 9 record with
			// score 3, which moves to fourth; every later record moves down one, so level 2 drops
			// off and slot 10 now holds level 3.
			game.saveScores();
			assertEquals(11, prefs().getInteger("level1"));
			assertEquals(10, prefs().getInteger("level2"));
			assertEquals(9, prefs().getInteger("level3"));
			assertEquals(500, prefs().getInteger("scores3"));
			assertEquals(9, prefs().getInteger("level4"));
			assertEquals(3, prefs().getInteger("scores4"));
			assertEquals(3, prefs().getInteger("level10"));
		});
	}

	@Test
	void theWindowResizesAndDisposes () throws Exception {
		onApp(() -> {
			play();
			// Only checks that resizing, one more frame and dispose complete without throwing.
			game.resize(540, 960);
			frames(1);
			game.dispose();
		});
	}
}
