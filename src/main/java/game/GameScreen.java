/*
 * Runs a knife-throwing game on libGDX. create loads fonts, textures, sounds and saved
 * preferences, then updateScreen rebuilds the stages for the current menuState (menu, scores, info
 * or game). In the game state, startGame builds a 3D sky, ground, board and a spinning target
 * disc, places fruit decals on its rim, and adds the HUD and corner buttons; render then draws the
 * back stage, the models and decals, and the front stage each frame. During a live round,
 * updateGame turns taps into throws of one knife at a time, spins the target, lands knives, tests
 * them against stuck knives and fruit, and calls endRound, which leads to showResult after one
 * second and then to nextLevel. Score, chosen knife, options, purchases and ten level records are
 * kept in Preferences, and PlatformBridge is called to show ads and toggle a banner.
 */
package game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.FirstPersonCameraController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Serves as its own input processor, gesture listener and HTTP listener; the touch callbacks
 * forward to stageMain by hand, and every gesture callback returns false so nothing is consumed.
 */
public class GameScreen extends InputAdapter implements ApplicationListener, GestureDetector.GestureListener, Net.HttpResponseListener {
	Label.LabelStyle styleLarge;
	Texture texSettings;
	/**
	 * Set when processInput sees a new touch and cleared on the first frame with no touch down.
	 */
	boolean touchHeld;
	Label.LabelStyle styleMedium;
	Texture texShop;
	int infoOffsetY;
	Label.LabelStyle styleSmall;
	Texture texSound;
	/**
	 * True between a touchDown during a live game round and the next touchUp.
	 */
	boolean touchActive;
	Label.LabelStyle styleAccent;
	Texture texCircle1;
	/**
	 * Together with roundOver, halts every per-frame update in updateGame except the result delay;
	 * endRound and showResult set both, nextLevel and returnToMenu clear both.
	 */
	boolean updatesStopped;
	Texture texCircle2;
	/**
	 * When true, updateTimer switches to the info screen once infoTimer reaches one second, then
	 * clears the flag.
	 */
	boolean infoPending;
	Texture texCircle3;
	int shopCellIndex;
	boolean musicOn;
	Texture texFrame;
	int secTicks;
	boolean soundOn;
	Texture texFruit;
	int minTicks;
	boolean vibrateOn;
	Texture texGround;
	int hourTicks;
	/**
	 * True while a bonus from the knife button runs; during it, knife-on-knife contacts remove the
	 * struck knife instead of losing the round.
	 */
	boolean bonusActive;
	Texture texKnife;
	/**
	 * Set by endRound; updateResultDelay waits one second of frame time and then shows the result
	 * splash.
	 */
	boolean resultPending;
	Texture texSky;
	/**
	 * Win and loss flags raised inside updateKnives and cleared by showResult, so the next level
	 * does not start already decided.
	 */
	boolean wonRound;
	Texture texSplash;
	boolean lostRound;
	Texture texTitle;
	Pixmap pixmap;
	/**
	 * Scratch string that holds the name of the last clicked actor and is also reused as label
	 * text in showShop, createOptionButtons and showResult.
	 */
	String pressedName;
	Music music;
	Sound sndHitFruit;
	String resultText;
	Sound sndHitKnife;
	String infoText;
	Sound sndHitWood;
	int targetIndex;
	/**
	 * Selects which screen updateScreen builds: "menu", "levels", "game", "scores" or "info". Menu
	 * buttons, returnToMenu, nextLevel and updateTimer change it, and each change is followed by
	 * updateScreen.
	 */
	String menuState;
	Sound sndMenuSelect;
	String timeText;
	Preferences prefs;
	Sound sndMenuEnter;
	String secText;
	GL20 gl;
	Sound sndSplashWin;
	String minText;
	GameObject tmpBody;
	Sound sndSplashLose;
	/**
	 * Index of the equipped knife: it picks the 48-pixel column of the knife texture and scales
	 * throw speed, and it is saved under the key knife.
	 */
	int selectedKnife;
	String hourText;
	GameObject otherBody;
	Sound sndThrow;
	/**
	 * knivesLeft counts down for the HUD; knivesThrown counts up and is compared with
	 * knivesPerLevel to decide when a round ends.
	 */
	int knivesLeft;
	GameObject board;
	BitmapFont fontBig;
	int knivesThrown;
	String strLang;
	GameObject target;
	BitmapFont fontMid;
	/**
	 * Clean landings counted across levels; it is reset only after a loss and saved as the knives
	 * column of a score record.
	 */
	int hitCount;
	String strAuthor;
	GameObject ground;
	BitmapFont fontSmall;
	String strClose;
	GameObject shopItem;
	BitmapFont fontAccent;
	int fruitCount;
	String strCredits;
	GameObject skyBody;
	ParticleEffect effect;
	/**
	 * Knife contacts the current bonus can still absorb, shown on the knife button.
	 */
	int bonusKnivesLeft;
	String strEnter;
	Net.HttpRequest request;
	CameraInputController cameraUpdater;
	int screenWidth;
	String strExit;
	Stage stageMain;
	FirstPersonCameraController cameraController;
	int screenHeight;
	String strHelp;
	Stage stageBack;
	Environment environment;
	String strLevel;
	Group layerGame;
	OrthographicCamera camera;
	String strLevels;
	Group layerMenu;
	PerspectiveCamera camera3d;
	int menuRow;
	String strLives;
	Group layerPause;
	ModelBatch modelBatch;
	int shopIndex;
	float delta;
	String strMenu;
	Group layerShop;
	ModelBuilder modelBuilder;
	int wideButtonWidth;
	/**
	 * Ratio of screen width to the 480-pixel design width; every UI size and position is
	 * multiplied by it.
	 */
	float scale;
	String strNext;
	Group layerInfo;
	Shader shader;
	int wideButtonHeight;
	float shopStartX;
	String strOptions;
	Image btnClose;
	Input input;
	int buttonWidth;
	float shopStartY;
	String strPlay;
	Image btnKnife;
	SpriteBatch spriteBatch;
	int buttonHeight;
	/**
	 * render adds frame time here every frame; updateTimer takes it in steps of one second, and
	 * the info and result delays keep their own timers the same way.
	 */
	float secondTimer;
	String strPlayer;
	Image btnMenu;
	DecalBatch decalBatch;
	CameraGroupStrategy groupStrategy;
	int menuCount;
	float infoTimer;
	String strScore;
	Image btnSettings;
	TextureRegion regionA;
	int menuButtonWidth;
	/**
	 * render stores the raw pointer position here, and processInput rewrites it in y-up stage
	 * coordinates for isTouching.
	 */
	float touchX;
	String strScores;
	Image btnShop;
	TextureRegion regionB;
	int menuButtonHeight;
	float touchY;
	String strTime;
	Image tmpImage;
	Texture texCache;
	int menuButtonGap;
	Image adIconKnife;
	Texture texAd;
	Image adIconExtra;
	Texture texBoard;
	int menuButtonX;
	Image shopFrame;
	Texture texBgMenu;
	int menuButtonY;
	Label tmpLabel;
	Texture texBgOptions;
	int menuLeft;
	Label labelLevel;
	Texture texMenuButton;
	int menuTop;
	Label labelHits;
	Texture texClose;
	float resultTimer;
	Label labelKnives;
	Texture texExtra;
	/**
	 * Scratch holder for the random rolls in spawnTarget, spawnFruits and rotateTarget.
	 */
	int randomValue;
	Label labelKnivesLeft;
	Texture texKnifeButton;
	/**
	 * score is the saved running total that the shop spends; roundScore is the part earned in the
	 * current level, which the extra button on the result splash can triple.
	 */
	int score;
	Label labelAvailable;
	Texture texMenuIcon;
	int roundScore;
	/**
	 * Set when a round has ended; it stops updateGame, blocks the pause menu and makes touchDown
	 * ignore taps.
	 */
	boolean roundOver;
	Label labelScore;
	Texture texPause;
	/**
	 * renderModels draws the four instance lists in this order with one shared environment.
	 */
	Array<ModelInstance> modelInstances = new Array<ModelInstance>();
	Array<ModelInstance> sceneInstances = new Array<ModelInstance>();
	Array<ModelInstance> fruitInstances = new Array<ModelInstance>();
	Array<ModelInstance> knifeInstances = new Array<ModelInstance>();
	/**
	 * Fruit, fruit pieces and knives are decal holders, not models; their update methods move them
	 * and push their decals every frame.
	 */
	Array<GameObject> fruits = new Array<GameObject>();
	Array<GameObject> fruitPieces = new Array<GameObject>();
	Array<GameObject> knives = new Array<GameObject>();
	Array<GameObject> sceneBodies = new Array<GameObject>();
	/**
	 * Ten saved records of level, knives and score, which saveScores keeps in descending level
	 * order.
	 */
	Array<GameObject> scoreRecords = new Array<GameObject>();
	Array<GameObject> shopItems = new Array<GameObject>();
	/**
	 * Images whose screen rectangles touchesButton checks, so that tapping a corner button does
	 * not also throw a knife.
	 */
	Array<Image> buttons = new Array<Image>();
	Array<ParticleEffect> effects = new Array<ParticleEffect>();
	/**
	 * One flag per shop cell, eight in all (shopPerRow times shopRows); loadPurchases forces the
	 * first to true.
	 */
	Array<Boolean> purchased = new Array<Boolean>();
	Array<String> infoLines = new Array<String>();
	Array<String> menuTitles = new Array<String>();
	/**
	 * Layout reference size; scale is derived from the width alone.
	 */
	int designWidth = 480;
	int designHeight = 800;
	int levelCount = 1;
	int levelPreset = 4;
	int maxKnives = 10;
	int startKnives = 5;
	int knifeMaxTotal = 3;
	int baseScore = 0;
	int startScore = 0;
	int fruitLimit = 7;
	int stageLevel = 1;
	int livesStart = 3;
	int scoreZero1 = 0;
	int scoreZero2 = 0;
	int scoreZero3 = 0;
	int scoreZero4 = 0;
	int winStep = 1;
	/**
	 * resetLevel overwrites this at the start of each level with levelCount plus 4.
	 */
	int knivesPerLevel = 5;
	int shopRows = 4;
	int shopPerRow = 2;
	/**
	 * Highest level; winning it wraps levelCount back to 1 and opens the scores screen.
	 */
	int maxLevel = 1000;
	/**
	 * Bonus length; resetLevel replaces this starting value with levelCount / 15 + 3.
	 */
	int bonusKnifeCount = 5;
	float degToRad = 0.017453292F;
	float radToDeg = 57.29578F;
	float unitScale = 1.0F;
	float tenScale = 10.0F;
	/**
	 * Eye position and look-at point for camera3d: the eye sits 12 units in front of the origin at
	 * height 5 and looks straight along negative z.
	 */
	float cameraX = 0.0F;
	float cameraY = 5.0F;
	float cameraZ = 12.0F;
	float lookX = 0.0F;
	float lookY = 5.0F;
	float lookZ = 0.0F;
	/**
	 * When true, the bonus and extra-score buttons show ads and screen changes toggle the banner
	 * through bridge.
	 */
	boolean adsEnabled = true;
	/**
	 * Lets only one knife fly at a time: throwKnife clears it and the landing in updateKnives sets
	 * it again.
	 */
	boolean canThrow = true;
	boolean squashStretchEnabled = true;
	boolean touchReady = true;
	IntArray auxObject = new IntArray();
	/**
	 * Preferences file name that create opens.
	 */
	String prefsName = "knifedrop";
	String fontPath = "data/fnt/impact.fnt";
	/**
	 * Platform hook for ads and the banner.
	 */
	private PlatformBridge bridge;

	/**
	 * Stores the platform hook only; all setup waits for create.
	 */
	public GameScreen (PlatformBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * Loads the music and effects from internal files. The music loops; resetLevel starts it when
	 * musicOn is set, and returnToMenu or the music toggle stops it.
	 */
	public void loadSounds () {
		music = loadMusicAsset("data/music.ogg");
		music.setLooping(true);
		sndHitFruit = loadSoundAsset("data/snd/hitFruit.wav");
		sndHitKnife = loadSoundAsset("data/snd/hitKnife.wav");
		sndHitWood = loadSoundAsset("data/snd/hitWood.wav");
		sndMenuEnter = loadSoundAsset("data/snd/menuEnter.wav");
		sndMenuSelect = loadSoundAsset("data/snd/menuSelect.wav");
		sndSplashWin = loadSoundAsset("data/snd/splashWin.wav");
		sndSplashLose = loadSoundAsset("data/snd/splashLose.wav");
		sndThrow = loadSoundAsset("data/snd/throw.wav");
	}

	/**
	 * Must run after createGround, because the board's height is computed from ground.y.
	 */
	public void createBoard () {
		board = new GameObject();
		board.width = 90;
		board.height = 50;
		board.depth = 90;
		// Half the height above ground level puts the 50-unit cylinder's base on the ground: with
		// ground.y at -2, y is 23 and the body spans -2 to 48.
		board.y = 50.0F / 2.0F + ground.y;
		// initBody creates a fresh ModelBuilder and the material, so it has to come before the
		// createCylinder call.
		initBody(board, texBoard, null);
		board.model = modelBuilder.createCylinder(board.width, board.height, board.depth, 32, board.material, board.attributes);
		board.instance = new ModelInstance(board.model);
		board.instance.transform.setToTranslation(0, board.y, 0);
		modelInstances.add(board.instance);
	}

	/**
	 * Covers stageBack, which render draws before the 3D scene, with the top-left 512 by 1024 area
	 * of the texture stretched to the whole screen.
	 */
	public void drawMenuBackground (Texture texture) {
		regionA = new TextureRegion(texture, 0, 0, 512, 1024);
		tmpImage = new Image(regionA);
		tmpImage.setWidth(screenWidth);
		tmpImage.setHeight(screenHeight);
		stageBack.addActor(tmpImage);
	}

	/**
	 * The same stretched background as drawMenuBackground, but taken from texBgOptions and added
	 * to the given layer, so an overlay such as pause or shop hides the game behind it.
	 */
	public void drawBackground (Group layer) {
		regionA = new TextureRegion(texBgOptions, 0, 0, 512, 1024);
		tmpImage = new Image(regionA);
		tmpImage.setWidth(screenWidth);
		tmpImage.setHeight(screenHeight);
		layer.addActor(tmpImage);
	}

	@Override
	public void create () {
		// The app opens on the main menu, which updateScreen builds at the end of create.
		menuState = "menu";

		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();

		// Example: a 1080-pixel-wide screen gives scale 2.25, so 64-unit buttons become 144 pixels
		// and the menu gap becomes 72.
		scale = (float)screenWidth / designWidth;
		buttonWidth = (int)(scale * 64);
		buttonHeight = (int)(scale * 64);
		wideButtonWidth = (int)(190 * scale);
		wideButtonHeight = (int)(scale * 64);
		menuButtonWidth = (int)(192 * scale);
		menuButtonHeight = (int)(64 * scale);
		menuButtonGap = (int)(scale * 32);
		levelCount = 1;

		// Opens or creates the named preferences file; loadPreferences reads it later in create.
		prefs = Gdx.app.getPreferences(prefsName);
		prefs.flush();

		spriteBatch = new SpriteBatch();
		gl = Gdx.graphics.getGL20();
		// The ortho camera spans the screen in design units: 1080 by 1920 pixels at scale 2.25
		// gives 480 by about 853, centred on that area.
		camera = new OrthographicCamera(screenWidth / scale, screenHeight / scale);
		camera.position.set(screenWidth / 2 / scale, screenHeight / 2 / scale, 0);

		input = Gdx.app.getInput();
		// This processor lasts only until updateScreen, which installs a multiplexer through
		// setupInput.
		input.setInputProcessor(this);
		// Catching BACK stops the system from handling it, so keyUp can close overlays or leave
		// the current screen.
		input.setCatchKey(Input.Keys.BACK, true);

		// stageBack holds only the background image; stageMain holds the layer groups and is drawn
		// last.
		stageMain = new Stage(new StretchViewport(screenWidth, screenHeight));
		stageBack = new Stage(new StretchViewport(screenWidth, screenHeight));
		layerGame = new Group();
		layerMenu = new Group();
		layerPause = new Group();
		layerShop = new Group();
		layerInfo = new Group();
		// The pause and shop overlays start hidden; their show methods make them visible and their
		// close buttons hide them again.
		layerPause.setVisible(false);
		layerShop.setVisible(false);
		// Four copies of one font that differ only by the scales set below; all four styles share
		// one accent colour.
		fontBig = new BitmapFont(Gdx.files.internal(fontPath), false);
		fontMid = new BitmapFont(Gdx.files.internal(fontPath), false);
		fontSmall = new BitmapFont(Gdx.files.internal(fontPath), false);
		fontAccent = new BitmapFont(Gdx.files.internal(fontPath), false);
		fontBig.getData().setScale(0.5F * scale);
		fontMid.getData().setScale(0.6F * scale);
		fontSmall.getData().setScale(0.8F * scale);
		fontAccent.getData().setScale(0.3F * scale);
		Color accent = new Color(0, .6f, 1, 1);
		styleLarge = new Label.LabelStyle(fontBig, accent);
		styleMedium = new Label.LabelStyle(fontMid, accent);
		styleSmall = new Label.LabelStyle(fontSmall, accent);
		styleAccent = new Label.LabelStyle(fontAccent, accent);
		texAd=loadImage("ad.png");
		texBoard=loadImage("bg.png");
		texBgMenu=loadImage("bgMenu.jpg");
		texBgOptions=loadImage("bgOptions.jpg");
		texMenuButton=loadImage("bbg.png");
		texClose=loadImage("ButClose.png");
		texExtra=loadImage("ButExtra.png");
		texKnifeButton=loadImage("ButKnife.png");
		texMenuIcon=loadImage("ButMenu.png");
		texPause=loadImage("ButPause.png");
		texSettings=loadImage("ButSettings.png");
		texShop=loadImage("ButShop.png");
		texSound=loadImage("ButSound.png");
		texCircle1=loadImage("circle1.png");
		texCircle2=loadImage("circle2.png");
		texCircle3=loadImage("circle3.png");
		texFrame=loadImage("frame.png");
		texFruit=loadImage("fruit.png");
		texGround=loadImage("ground/ground2.jpg");
		texKnife=loadImage("knife.png");
		texSky=loadImage("sky.jpg");
		texSplash=loadImage("splash.png");
		texTitle=loadImage("title.png");

		// loadStrings must run before updateScreen because layoutMenuButtons reads menuTitles and
		// menuCount; loadPreferences fills the score, options and purchases that later screens
		// use.
		loadStrings();
		loadSounds();
		loadPreferences();
		updateScreen();
	}

	/**
	 * Builds the bottom-right bonus button, plus the counter label and ad badge drawn over it.
	 */
	public void createKnifeButton () {
		regionA = new TextureRegion(texKnifeButton, 0, 0, 64, 64);
		btnKnife = new Image(regionA);
		btnKnife.setWidth(buttonWidth);
		btnKnife.setHeight(buttonHeight);
		btnKnife.setX(screenWidth - buttonWidth - scale * 8);
		btnKnife.setY(scale * 8);
		btnKnife.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				// A click while a bonus runs does nothing; otherwise the bonus gets
				// bonusKnifeCount knife contacts, which checkKnifeHits spends one at a time.
				if (!bonusActive) {
					bonusKnivesLeft = bonusKnifeCount;
					bonusActive = true;
					labelKnivesLeft.setText(""+bonusKnivesLeft);
					labelKnivesLeft.setVisible(true);
					playSound(sndMenuSelect);
					if (adsEnabled) {
						bridge.showAd();
						bridge.loadAd();
					}
				}
			}
		});

		layerGame.addActor(btnKnife);
		// Registered in buttons so that the same tap does not also throw a knife.
		buttons.add(btnKnife);
		labelKnivesLeft = new Label("0", styleLarge);
		labelKnivesLeft.setX(btnKnife.getX() + scale * 8);
		// Places the counter near the button's top-left corner, using the label height measured
		// after its text is set.
		labelKnivesLeft.setY(btnKnife.getY() + btnKnife.getHeight() - labelKnivesLeft.getHeight() + scale * 2);
		labelKnivesLeft.setVisible(false);
		layerGame.addActor(labelKnivesLeft);
		adIconKnife = new Image(texAd);
		adIconKnife.setWidth(scale * 20);
		adIconKnife.setHeight(scale * 16);
		adIconKnife.setX(btnKnife.getX() + btnKnife.getWidth() - adIconKnife.getWidth() - scale * 4);
		adIconKnife.setY(btnKnife.getY() + scale * 4);
		layerGame.addActor(adIconKnife);
	}

	@Override
	public void handleHttpResponse (Net.HttpResponse httpResponse) {
		httpResponse.getStatus().getStatusCode();
	}

	/**
	 * Top-right button that appears on every screen except the main menu; it plays the select
	 * sound and calls returnToMenu.
	 */
	public void createMenuButton () {
		regionA = new TextureRegion(texMenuIcon, 0, 0, 64, 64);
		btnMenu = new Image(regionA);
		btnMenu.setWidth(buttonWidth);
		btnMenu.setHeight(buttonHeight);
		btnMenu.setX(screenWidth - btnMenu.getWidth() - scale * 8);
		btnMenu.setY(screenHeight - btnMenu.getHeight() - scale * 8);
		btnMenu.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				returnToMenu();
			}
		});
		layerGame.addActor(btnMenu);
		buttons.add(btnMenu);
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		stageMain.touchDragged(x, y, pointer);
		return false;
	}

	/**
	 * Top-left button that opens the pause overlay, but only while a round is still running.
	 */
	public void createSettingsButton () {
		regionA = new TextureRegion(texSettings, 0, 0, 64, 64);
		btnSettings = new Image(regionA);
		btnSettings.setWidth(buttonWidth);
		btnSettings.setHeight(buttonHeight);
		btnSettings.setX(scale * 8);
		btnSettings.setY(screenHeight - btnSettings.getHeight() - scale * 8);
		btnSettings.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				tmpImage = (Image)event.getListenerActor();
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				if (!roundOver && !updatesStopped) {
					showPauseMenu();
				}
			}
		});
		layerGame.addActor(btnSettings);
		buttons.add(btnSettings);
	}

	/**
	 * Bottom-left button that opens the shop overlay at any time, even during a round.
	 */
	public void createShopButton () {
		regionA = new TextureRegion(texShop, 0, 0, 64, 64);
		btnShop = new Image(regionA);
		btnShop.setWidth(buttonWidth);
		btnShop.setHeight(buttonHeight);
		btnShop.setX(scale * 8);
		btnShop.setY(scale * 8);
		btnShop.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				showShop();
			}
		});
		layerGame.addActor(btnShop);
		buttons.add(btnShop);
	}

	/**
	 * Creates a fresh target disc at the origin for each level; rotateTarget applies its rotation
	 * every frame.
	 */
	public void spawnTarget () {
		target = new GameObject();
		target.index = targetIndex;
		target.width = unitScale * 7;
		target.height = 0.1F * unitScale;
		target.depth = unitScale * 7;
		target.x = 0;
		target.y = 0;
		target.z = 0;
		// Degrees turned per frame grow with the level: level 1 gives about 1.517 and level 30
		// gives 2.0. baseSpeed keeps this value so rotateTarget can reset to it.
		target.speed = target.baseSpeed = levelCount / 60.0F + 1.5F;
		// One roll of 0 or 1 picks the spin direction; a second roll of 0 to 2 picks one of three
		// disc textures.
		randomValue = (int)(Math.random() * 2);
		if (randomValue == 0) {
			target.direction = 1;
		}
		if (randomValue == 1) {
			target.direction = -1;
		}
		if ((randomValue = (int)(Math.random() * 3)) == 0) {
			initBody(target, texCircle1, null);
		}
		if (randomValue == 1) {
			initBody(target, texCircle2, null);
		}
		if (randomValue == 2) {
			initBody(target, texCircle3, null);
		}
		target.model = modelBuilder.createCylinder(target.width, target.height, target.depth, 32, target.material, target.attributes);
		target.instance = new ModelInstance(target.model, target.x, target.y, target.z);
		modelInstances.add(target.instance);
		adjustTarget(target.y);
	}

	@Override
	public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	/**
	 * Scatters fruit decals around the target rim; spawnTarget must have run first because
	 * positionOnTarget reads target.
	 */
	public void spawnFruits () {
		// Two rolls are added: 0 to 2 base fruits plus 0 to floor(level / 5) extra, so level 12
		// gives 0 to 4 fruits.
		fruitCount=(int)(Math.random()*3)+(int)(Math.random()*levelCount/5.0);
		fruits.clear();
		fruitInstances.clear();
		for (int i = 0; i < fruitCount; i++) {
			tmpBody=new GameObject();
			tmpBody.width=tmpBody.height=tmpBody.depth=unitScale*0.7f;
			// A random angle in degrees decides where on the rim this fruit sits.
			tmpBody.angle=(float)(Math.random()*360.0);
			positionOnTarget(tmpBody);
			// Picks cell 1 to 8 of the 64-pixel fruit strip; index keeps the cell so splitFruit
			// can cut the same picture into pieces.
			randomValue = (int)(Math.random() * 8) + 1;
			tmpBody.index=randomValue;
			regionA = new TextureRegion(texFruit, randomValue * 64, 0, 64, 64);
			tmpBody.decal = Decal.newDecal(tmpBody.width, tmpBody.height, regionA);
			tmpBody.decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			tmpBody.decal.setPosition(tmpBody.x, tmpBody.y, tmpBody.z);
			fruits.add(tmpBody);
		}
	}

	@Override
	public void failed (Throwable t) {
	}

	@Override
	public void cancelled () {
	}

	/**
	 * Enables GL blending, culling and depth testing, then builds the 3D camera, lighting and
	 * batches that renderModels and the update methods use. startGame rebuilds all of them each
	 * level after disposeScene.
	 */
	public void setupCamera () {
		gl.glEnable(GL20.GL_BLEND);
		gl.glEnable(GL20.GL_CULL_FACE);
		gl.glEnable(GL20.GL_DEPTH_TEST);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		camera3d = new PerspectiveCamera(67.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera3d.position.set(cameraX, cameraY, cameraZ);
		camera3d.lookAt(lookX, lookY, lookZ);
		camera3d.near = 0.1F;
		camera3d.far = 1000.0F;
		camera3d.update();
		environment = new Environment();
		// Full white ambient light plus a dim directional light, so textures show close to their
		// own colours.
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1.0F, 1.0F, 1.0F, 1.0F));
		environment.add(new DirectionalLight().set(0.2F, 0.2F, 0.2F, 5.0F, -5.0F, -2.0F));
		// Both controllers wrap camera3d and are updated in renderModels, but neither is added to
		// the input multiplexer.
		cameraUpdater = new CameraInputController(camera3d);
		cameraController = new FirstPersonCameraController(camera3d);
		cameraController.setVelocity(50.0F);
		modelBatch = new ModelBatch();
		// groupStrategy is kept so disposeScene can release it together with the batch.
		decalBatch = new DecalBatch(groupStrategy = new CameraGroupStrategy(camera3d));
	}

	/**
	 * Flat 100-unit disc two units below the origin; createBoard builds on its height.
	 */
	public void createGround () {
		ground = new GameObject();
		ground.width = 100;
		ground.height = 0.1F;
		ground.depth = 100;
		ground.y = unitScale * -2.0F;
		initBody(ground, texGround, null);
		ground.model = modelBuilder.createCylinder(ground.width, ground.height, ground.depth, 32, ground.material, ground.attributes);
		ground.instance = new ModelInstance(ground.model);
		ground.instance.transform.setToTranslation(0, ground.y, 0);
		modelInstances.add(ground.instance);
	}

	/**
	 * Puts this object ahead of a GestureDetector. Because the touch callbacks here return false,
	 * every event also reaches the detector, whose listener is this object again.
	 */
	public void setupInput () {
		InputMultiplexer multiplexer = new InputMultiplexer();
		GestureDetector gd = new GestureDetector(this);
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(gd);
		input = Gdx.app.getInput();
		input.setInputProcessor(multiplexer);
	}

	@Override
	public boolean keyDown (int keycode) {
		return false;
	}

	@Override
	public boolean keyUp (int keycode) {
		// Back key closes the open overlay, otherwise returns to the menu or exits
		if (keycode == Input.Keys.BACK) {
			if (layerPause.isVisible()) {
				layerPause.setVisible(false);
			} else if (layerShop.isVisible()) {
				layerShop.setVisible(false);
			} else if (!menuState.equals("menu")) {
				returnToMenu();
			} else {
				System.exit(0);
			}
		}
		return false;
	}

	/**
	 * Stacks menuCount buttons in the centre of the screen. Example at scale 1 on an 800-high
	 * screen with 3 buttons of 64 plus a 32 gap: menuTop is (800 - 288 + 32) / 2 = 272, so the
	 * rows fill 272 to 528 from the top, leaving 272 above and below.
	 */
	public void layoutMenuButtons () {
		menuRow = 0;
		menuLeft=(screenWidth-menuButtonWidth)/2;
		menuTop=(screenHeight-menuCount*(menuButtonHeight+menuButtonGap)+menuButtonGap)/2;

		for (int i = 0; i < menuCount; i++) {
			menuButtonX=menuLeft;
			// menuButtonY is measured from the top of the screen to the button's lower edge, hence
			// the added height. It is flipped to stage y-up when set, giving 464, 368 and 272 for
			// the three rows of that example.
			menuButtonY=menuTop+menuRow*(menuButtonGap+menuButtonHeight)+menuButtonHeight;

			regionA = new TextureRegion(texMenuButton, 0, 0, texMenuButton.getWidth() / 2, texMenuButton.getHeight());
			regionB = new TextureRegion(texMenuButton, texMenuButton.getWidth() / 2, 0, texMenuButton.getWidth() / 2, texMenuButton.getHeight());

			tmpImage = new Image(regionA);
			// The name bMenu plus the row number is how the click handler tells the buttons apart;
			// rows 0, 1 and 2 follow the order of menuTitles from loadStrings.
			tmpImage.setName("bMenu"+menuRow);
			tmpImage.setWidth(menuButtonWidth);
			tmpImage.setHeight(menuButtonHeight);
			tmpImage.setX(menuButtonX);
			tmpImage.setY(screenHeight - menuButtonY);
			tmpImage.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					pressedName = event.getListenerActor().getName();
					playSound(sndMenuSelect);
					if (pressedName.equals("bMenu0")) menuState = "game";
					if (pressedName.equals("bMenu1")) menuState = "scores";
					if (pressedName.equals("bMenu2")) menuState = "info";
					if (adsEnabled) {
						// Leaving the main menu hides the banner; returnToMenu shows it again.
						bridge.showBanner(false);
					}
					updateScreen();
				}
			});
			layerMenu.addActor(tmpImage);
			tmpLabel=new Label(menuTitles.get(i), styleLarge);
			tmpLabel.setX(tmpImage.getX()+(tmpImage.getWidth()-tmpLabel.getWidth())/2);
			tmpLabel.setY(tmpImage.getY()+(tmpImage.getHeight()-tmpLabel.getHeight())/2+4*scale);
			// The title label ignores touch so that clicks fall through to the button image
			// beneath it.
			tmpLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(tmpLabel);
			menuRow++;
		}
	}

	/**
	 * Sends a plain GET to a fixed host each time a game starts; the outcome goes to
	 * handleHttpResponse, failed or cancelled, and none of them changes the game.
	 */
	public void sendRequest () {
		request = new Net.HttpRequest();
		request.setMethod("GET");
		request.setContent("");
		request.setUrl("yandex.ru");
		Gdx.net.sendHttpRequest(request, this);
	}

	/**
	 * Tears down and rebuilds every stage and layer for the current menuState. All layers are
	 * cleared first so no actor from the previous screen survives, and listeners are recreated
	 * along with their actors.
	 */
	public void updateScreen () {
		stageMain.clear();
		stageBack.clear();
		layerGame.clear();
		layerMenu.clear();
		layerInfo.clear();
		layerPause.clear();
		layerShop.clear();
		if (menuState.equals("menu")) {
			drawMenuBackground(texBgMenu);
			createTitle();
			layoutMenuButtons();
		} else if (menuState.equals("levels")) {
			drawMenuBackground(texBgOptions);
		} else if (menuState.equals("game")) {
			startGame();
		} else {
			drawMenuBackground(texBgOptions);
			if (menuState.equals("scores")) {
				showScores();
			}
			if (menuState.equals("info")) {
				showInfo();
			}
		}
		// Every screen except the main menu gets the top-right menu button; in the game it lands
		// in layerGame after the HUD.
		if (!menuState.equals("menu")) {
			createMenuButton();
		}
		// Add order sets draw order and hit priority: later groups draw on top and receive touches
		// first, so the shop covers pause, pause covers the result splash, and the splash covers
		// the game.
		stageMain.addActor(layerMenu);
		stageMain.addActor(layerGame);
		stageMain.addActor(layerInfo);
		stageMain.addActor(layerPause);
		stageMain.addActor(layerShop);
		// Reinstalls the multiplexer on every rebuild, replacing the processor set in create.
		setupInput();
	}

	/**
	 * Builds one level, and the order matters. Old GPU resources are freed first; setupCamera must
	 * come before anything that uses the decal batch or camera; spawnTarget must come before
	 * spawnFruits; and createKnifeButton creates the counter label that checkKnifeHits updates.
	 */
	public void startGame () {
		disposeScene();
		modelInstances.clear();
		knives.clear();
		knifeInstances.clear();
		fruitPieces.clear();
		setupCamera();
		createScene();
		spawnTarget();
		spawnFruits();
		createHud();
		createSettingsButton();
		createShopButton();
		createKnifeButton();
		// resetLevel derives the knife count and bonus size from levelCount, so a win or loss
		// handled in nextLevel changes them before this rebuild.
		resetLevel();
		sendRequest();
	}

	/**
	 * Rebuilds the pause overlay each time it opens. It does not set updatesStopped; processInput
	 * only refuses to throw while the overlay is visible.
	 */
	public void showPauseMenu () {
		layerPause.clear();
		layerPause.setVisible(true);
		drawBackground(layerPause);
		createOptionButtons();
		regionA = new TextureRegion(texClose, 0, 0, 64, 64);
		regionB = new TextureRegion(texClose, 64, 0, 64, 64);
		btnClose = new Image(regionA);
		btnClose.setWidth(buttonWidth);
		btnClose.setHeight(buttonHeight);
		btnClose.setX(screenWidth - btnClose.getWidth() - 8 * scale);
		btnClose.setY(screenHeight - btnClose.getHeight() - 8 * scale);
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				layerPause.setVisible(false);
			}
		});
		layerPause.addActor(btnClose);
	}

	/**
	 * Builds the 2 by 4 knife shop. Each cell shows a knife picture with its price below, and
	 * refreshShopItems moves a frame onto the equipped knife.
	 */
	public void showShop () {
		layerShop.clear();
		layerShop.setVisible(true);
		drawBackground(layerShop);
		shopItems.clear();
		int gapX=(int)(160*scale);
		int gapY=(int)(scale*56);
		for (int j = 0; j < shopRows; j++) {
			for (int i = 0; i < shopPerRow; i++) {
				int idx=shopPerRow*j+i;
				shopItem = new GameObject();
				shopItem.name = "Shop" + idx;
				float itemWidth = 20 * scale;
				shopItem.width = itemWidth;
				float itemHeight = scale * 80;
				shopItem.height = itemHeight;
				// Centres the grid. At scale 1 on a 480 by 800 screen, 20-wide items with a 160
				// gap span 2 * 180 - 160 = 200, so startX is 140 and the columns sit at 140 and
				// 320.
				shopStartX = (int)((screenWidth - (shopPerRow * (itemWidth + gapX) - gapX)) / 2.0F);
				// With 80-high items and a 56 gap, the rows of that example fall at 576, 440, 304
				// and 168 measured from the bottom, with the first row on top.
				shopStartY = (int)((screenHeight + ((shopRows - 1) * (itemHeight + gapY) - gapY)) / 2.0F);
				shopItem.x = shopStartX + i * (itemWidth + gapX);
				shopItem.y = shopStartY - j * (itemHeight + gapY);
				shopItem.index = idx;
				shopItem.available = false;
				// Needs purchased to hold all eight flags, which loadPurchases provides.
				shopItem.purchased = purchased.get(idx);
				regionA = new TextureRegion(texKnife, shopItem.index * 48, 0, 48, 256);
				shopItem.image = new Image(regionA);
				shopItem.image.setName("Shop" + idx);
				shopItem.image.setWidth(shopItem.width);
				shopItem.image.setHeight(shopItem.height);
				shopItem.image.setX(shopItem.x);
				shopItem.image.setY(shopItem.y);
				shopItem.image.addListener(new ClickListener() {
					@Override
					public void clicked (InputEvent event, float x, float y) {
						pressedName = event.getListenerActor().getName();
						// The cell number is recovered from the image name set below, so the name
						// format and this parse must stay in step.
						shopIndex = Integer.parseInt(pressedName.replaceAll("Shop", ""));
						GameObject item = shopItems.get(shopIndex);
						// An owned or affordable knife can be equipped; the price is taken from
						// score only the first time, when the knife is bought.
						if (item.available) {
							selectedKnife = shopIndex;
						}
						if (item.available && !item.purchased) {
							item.purchased = true;
							purchased.set(shopIndex, Boolean.TRUE);
							score -= item.price;
							labelAvailable.setText("Available: " + score);
							playSound(sndMenuSelect);
						}

						// Every click, even on a locked knife, refreshes the dimming and the frame
						// and saves preferences.
						refreshShopItems();
						savePreferences();
					}
				});

				layerShop.addActor(shopItem.image);
				// Prices double with each cell, from 100 up to 12800. The click listener reads
				// price when the click happens, so setting it after the listener is attached still
				// works.
				if (idx == 0) {
					shopItem.price=100;
				}
				if (idx == 1) {
					shopItem.price=200;
				}
				if (idx == 2) {
					shopItem.price=400;
				}
				if (idx == 3) {
					shopItem.price=800;
				}
				if (idx == 4) {
					shopItem.price=1600;
				}
				if (idx == 5) {
					shopItem.price=3200;
				}
				if (idx == 6) {
					shopItem.price=6400;
				}
				if (idx == 7) {
					shopItem.price=12800;
				}
				pressedName = "" + shopItem.price;
				Actor priceLabel = new Label(pressedName, styleLarge);
				priceLabel.setX(shopItem.x + (shopItem.width - priceLabel.getWidth())/2 - 2);
				priceLabel.setY(shopItem.y - priceLabel.getHeight() - 8 * scale);
				priceLabel.setColor(0f, 0.5f, 0.91f, 1f);
				priceLabel.setTouchable(Touchable.disabled);
				layerShop.addActor(priceLabel);
				shopItems.add(shopItem);
			}
		}
		labelAvailable = new Label("Available: " + score, styleMedium);
		labelAvailable.setX(24 * scale);
		labelAvailable.setY(screenHeight - labelAvailable.getHeight() - 4 * scale);
		labelAvailable.setTouchable(Touchable.disabled);
		layerShop.addActor(labelAvailable);
		// Sized and placed around the last cell built; refreshShopItems below moves it onto the
		// equipped knife.
		shopFrame = new Image(texFrame);
		shopFrame.setWidth(shopItem.width + 24 * scale);
		shopFrame.setHeight(shopItem.height + 24 * scale);
		shopFrame.setX(shopItem.x - 12 * scale);
		shopFrame.setY(shopItem.y - 12 * scale);
		layerShop.addActor(shopFrame);
		regionA = new TextureRegion(texClose, 0, 0, 64, 64);
		btnClose = new Image(regionA);
		btnClose.setWidth(buttonWidth);
		btnClose.setHeight(buttonHeight);
		btnClose.setX(screenWidth - btnClose.getWidth() - 8 * scale);
		btnClose.setY(screenHeight - btnClose.getHeight() - 8 * scale);
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				layerShop.setVisible(false);
			}
		});
		layerShop.addActor(btnClose);
		refreshShopItems();
	}

	/**
	 * A large cylinder around the scene, flipped upside down; initBody turns off face culling so
	 * its inside is visible. updateGame turns it 0.05 degrees about y each frame.
	 */
	public void createSky () {
		skyBody=new GameObject();
		skyBody.width=100;
		skyBody.height=100;
		skyBody.depth=100;
		initBody(skyBody, texSky, null);
		skyBody.model=modelBuilder.createCylinder(skyBody.width, skyBody.height, skyBody.depth, 32, skyBody.material, skyBody.attributes);
		skyBody.instance = new ModelInstance(skyBody.model);
		skyBody.instance.transform.rotate(1,0,0,180);
		modelInstances.add(skyBody.instance);
	}

	/**
	 * Builds the level title, knife counter, hit count and score labels; the hit and score labels
	 * stay hidden at zero until updateHud shows them.
	 */
	public void createHud () {
		labelLevel = new Label(strLevel+":", styleMedium);
		labelLevel.setX(buttonWidth + 24 * scale);
		labelLevel.setY(screenHeight - labelLevel.getHeight() - 16 * scale);
		layerGame.addActor(labelLevel);
		labelKnives = new Label("0", styleMedium);
		labelKnives.setAlignment(Align.right);
		labelKnives.setX(screenWidth - buttonWidth - labelKnives.getWidth() - 24 * scale);
		labelKnives.setY(labelLevel.getY());
		layerGame.addActor(labelKnives);
		labelHits = new Label("0", styleSmall);
		labelHits.setAlignment(Align.left);
		labelHits.setX(16 * scale);
		labelHits.setY(screenHeight - labelHits.getHeight() - buttonHeight - 16 * scale);
		if (hitCount == 0) {
			labelHits.setVisible(false);
		}
		layerGame.addActor(labelHits);
		labelScore = new Label(""+score, styleSmall);
		labelScore.setAlignment(Align.right);
		labelScore.setX(screenWidth - labelScore.getWidth() - 16 * scale);
		labelScore.setY(screenHeight - labelScore.getHeight() - buttonHeight - 16 * scale);
		if (score==0) {
			labelScore.setVisible(false);
		}
		layerGame.addActor(labelScore);
	}

	@Override
	public boolean panStop (float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Centres infoLines vertically. With three lines and a line height of 40, infoOffsetY is 60
	 * and line i lands at 460 - h / 2 - 40i on an 800-high screen, so the lines are one line
	 * height apart.
	 */
	public void showInfo () {
		for (int i = 0; i < infoLines.size; i++) {
			infoText = infoLines.get(i);
			infoOffsetY=(int)(infoLines.size*fontMid.getLineHeight()/2);
			tmpLabel=new Label(infoText, styleMedium);
			tmpLabel.setPosition((screenWidth - tmpLabel.getWidth())/2, infoOffsetY+(screenHeight-tmpLabel.getHeight()-i*fontMid.getLineHeight()*2f)/2);
			tmpLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(tmpLabel);
		}
	}

	@Override
	public boolean pan (float x, float y, float deltaX, float deltaY) {
		return false;
	}

	/**
	 * Lists all ten records from top to bottom, starting half of nine line heights above the
	 * middle and moving down one line height per row; the columns sit at 15% of the width plus 0,
	 * 70, 220 and 300 scaled units.
	 */
	public void showScores () {
		for (int i = 0; i < scoreRecords.size; i++) {
			tmpBody = scoreRecords.get(i);
			Actor rankLabel=new Label(Integer.toString(i+1) + ". ", styleMedium);
			rankLabel.setX((screenWidth-screenWidth*0.7f)/2);
			rankLabel.setY((screenHeight+fontMid.getLineHeight()*9)/2 - fontMid.getLineHeight()*i);
			rankLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(rankLabel);
			Actor levelLabel=new Label(strLevel+" "+tmpBody.level,styleMedium);
			levelLabel.setX(rankLabel.getX() + 70 * scale);
			levelLabel.setY((screenHeight+fontMid.getLineHeight()*9)/2 - fontMid.getLineHeight()*i);
			levelLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(levelLabel);
			Actor knivesLabel=new Label(""+tmpBody.knives,styleMedium);
			knivesLabel.setX(rankLabel.getX() + 220 * scale);
			knivesLabel.setY((screenHeight+fontMid.getLineHeight()*9)/2 - fontMid.getLineHeight()*i);
			knivesLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(knivesLabel);
			Actor scoreLabel=new Label(""+tmpBody.score,styleMedium);
			scoreLabel.setX(rankLabel.getX() + 300 * scale);
			scoreLabel.setY((screenHeight+fontMid.getLineHeight()*9)/2 - fontMid.getLineHeight()*i);
			scoreLabel.setTouchable(Touchable.disabled);
			layerMenu.addActor(scoreLabel);
		}
	}

	@Override
	public boolean tap (float x, float y, int count, int button) {
		return false;
	}

	/**
	 * Builds the three option labels for the pause overlay: green with ON text when enabled, white
	 * with OFF text otherwise.
	 */
	public void createOptionButtons () {
		Color c = Color.WHITE;
		String[][] optionTexts = new String[][] {
				{"MUSIC ON", "MUSIC OFF"},
				{"SOUND ON", "SOUND OFF"},
				{"VIBRATION ON", "VIBRATION OFF"}};
		for (int i = 0; i < 3; i++) {
			if (i==0) {
				if (musicOn) {
					c=Color.GREEN;
					pressedName=optionTexts[i][0];
				} else {
					c=Color.WHITE;
					pressedName=optionTexts[i][1];
				}
			}
			if (i==1) {
				if (soundOn) {
					c=Color.GREEN;
					pressedName=optionTexts[i][0];
				} else {
					c=Color.WHITE;
					pressedName=optionTexts[i][1];
				}
			}
			if (i==2) {
				if (vibrateOn) {
					c=Color.GREEN;
					pressedName=optionTexts[i][0];
				} else {
					c=Color.WHITE;
					pressedName=optionTexts[i][1];
				}
			}
			Actor optionLabel = new Label(pressedName, styleMedium);
			optionLabel.setName("lbl"+i);
			optionLabel.setColor(c);
			optionLabel.setX((screenWidth-optionLabel.getWidth())/2);
			// Rows are the label height plus 32 scaled units apart: row 0 sits one row above the
			// middle, row 1 at the middle and row 2 one row below.
			optionLabel.setY((screenHeight+(optionLabel.getHeight()+32*scale)*2)/2 - (optionLabel.getHeight()+32*scale)*i);
			optionLabel.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					Label clickedLabel = (Label)event.getListenerActor();
					pressedName = event.getListenerActor().getName();
					playSound(sndMenuSelect);
					// Labels are named lbl0 to lbl2 in the same order as optionTexts, covering
					// music, sound and vibration. Every toggle is saved right away.
					if (pressedName.equals("lbl0")) {
						// The assignment flips the flag and tests its new value in one step. Music
						// starts or stops at once, while sound and vibration take effect the next
						// time playSound or the vibrate methods read them.
						if (musicOn = !musicOn) {
							clickedLabel.setColor(Color.GREEN);
							clickedLabel.setText(optionTexts[0][0]);
							music.play();
						} else {
							clickedLabel.setColor(Color.WHITE);
							clickedLabel.setText(optionTexts[0][1]);
							music.stop();
						}
					}
					if (pressedName.equals("lbl1")) {
						if (soundOn = !soundOn) {
							clickedLabel.setColor(Color.GREEN);
							clickedLabel.setText(optionTexts[1][0]);
						} else {
							clickedLabel.setColor(Color.WHITE);
							clickedLabel.setText(optionTexts[1][1]);
						}
					}
					if (pressedName.equals("lbl2")) {
						if (vibrateOn = !vibrateOn) {
							clickedLabel.setColor(Color.GREEN);
							clickedLabel.setText(optionTexts[2][0]);
						} else {
							clickedLabel.setColor(Color.WHITE);
							clickedLabel.setText(optionTexts[2][1]);
						}
					}
					savePreferences();
				}
			});
			layerPause.addActor(optionLabel);
		}
	}

	@Override
	public boolean longPress (float x, float y) {
		return false;
	}

	/**
	 * Draws one 128-pixel-high row of the title texture at the top of the menu; idx picks that row
	 * from the language code.
	 */
	public void createTitle () {
		int idx = strLang == "ru" ? 1 : 0;
		regionA = new TextureRegion(texTitle, 0, idx * 128, 512, 128);
		tmpImage = new Image(regionA);
		tmpImage.setWidth(460 * scale);
		tmpImage.setHeight(120 * scale);
		tmpImage.setX((screenWidth - tmpImage.getWidth()) / 2);
		tmpImage.setY(screenHeight - tmpImage.getHeight());
		layerMenu.addActor(tmpImage);
	}

	/**
	 * Draws one frame: the background stage, then the 3D scene in the game state, then the sprite
	 * batch in which updateGame runs, then stageMain on top.
	 */
	@Override
	public void render () {
		delta = Gdx.graphics.getDeltaTime();
		secondTimer += delta;
		// processInput overwrites these with stage coordinates before they are used.
		touchX = input.getX();
		touchY = input.getY();

		gl.glClearColor(1, 1, 1, 1);
		gl.glViewport(0, 0, screenWidth, screenHeight);
		// Depth is cleared as well because renderModels uses depth testing.
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		stageBack.act(delta);
		stageBack.draw();
		if (menuState=="game") {
			renderModels();
		}
		// The sprite batch draws through the design-unit camera; updateEffects draws particles
		// with it from inside updateGame.
		spriteBatch.getProjectionMatrix().set(camera.combined);
		spriteBatch.begin();
		spriteBatch.setColor(Color.WHITE);
		if (menuState == "menu") {
			renderMenu();
		} else if (menuState == "levels") {
			renderLevels();
		} else if (menuState == "game") {
			updateGame();
		}
		spriteBatch.end();
		stageMain.act(delta);
		stageMain.draw();
	}

	/**
	 * Reads eight purchase flags from the keys buy1 to buy8; a missing key reads as false, and the
	 * first knife is always owned.
	 */
	public void loadPurchases () {
		purchased.clear();
		for (int i = 0; i < shopPerRow * shopRows; i++) {
			purchased.add(prefs.getBoolean("buy" + (i + 1)));
		}
		purchased.set(0, Boolean.TRUE);
	}

	/**
	 * Releases fonts, textures, audio, the sprite batch and both stages, then the per-level GPU
	 * objects through disposeScene.
	 */
	@Override
	public void dispose () {
		fontBig.dispose();
		fontMid.dispose();
		fontAccent.dispose();
		texAd.dispose();
		texBoard.dispose();
		texBgMenu.dispose();
		texBgOptions.dispose();
		texMenuButton.dispose();
		texClose.dispose();
		texExtra.dispose();
		texKnifeButton.dispose();
		texMenuIcon.dispose();
		texPause.dispose();
		texSettings.dispose();
		texShop.dispose();
		texSound.dispose();
		texClose.dispose();
		texCircle1.dispose();
		texCircle2.dispose();
		texCircle3.dispose();
		texFrame.dispose();
		texFruit.dispose();
		texKnife.dispose();
		texGround.dispose();
		texSky.dispose();
		texSplash.dispose();
		texTitle.dispose();
		music.dispose();
		sndHitFruit.dispose();
		sndHitKnife.dispose();
		sndHitWood.dispose();
		sndMenuEnter.dispose();
		sndMenuSelect.dispose();
		sndSplashWin.dispose();
		sndSplashLose.dispose();
		sndThrow.dispose();
		fontSmall.dispose();
		spriteBatch.dispose();
		stageMain.dispose();
		stageBack.dispose();
		disposeScene();
	}

	public void disposeScene () {
		// Releases the batches and models that the last startGame built, before the next level
		// builds them again and at dispose. Nothing is built before the first game.
		if (modelBatch == null) {
			return;
		}
		modelBatch.dispose();
		decalBatch.dispose();
		groupStrategy.dispose();
		skyBody.model.dispose();
		ground.model.dispose();
		board.model.dispose();
		target.model.dispose();
	}

	/**
	 * Reads saved values, with defaults for a first run: score 0, knife 0, and music, sound and
	 * vibration on. The records and purchases are loaded after them.
	 */
	public void loadPreferences () {
		if (prefs.contains("score")) {
			score=prefs.getInteger("score");
		} else {
			score=0;
		}
		if (prefs.contains("knife")) {
			selectedKnife=prefs.getInteger("knife");
		} else {
			selectedKnife=0;
		}
		if (prefs.contains("music")) {
			musicOn=prefs.getBoolean("music");
		} else {
			musicOn=true;
		}
		if (prefs.contains("sound")) {
			soundOn=prefs.getBoolean("sound");
		} else {
			soundOn=true;
		}
		if (prefs.contains("vibrate")) {
			vibrateOn=prefs.getBoolean("vibrate");
		} else {
			vibrateOn=true;
		}
		loadScores();
		loadPurchases();
	}

	/**
	 * Loads exactly ten records from the keys level1 to level10, knives1 to knives10 and scores1
	 * to scores10; missing keys read as 0, so a fresh install shows ten empty rows.
	 */
	public void loadScores () {
		scoreRecords.clear();
		for (int j = 0; j < 10; j++) {
			tmpBody = new GameObject();
			tmpBody.level=prefs.getInteger("level"+(j+1));
			tmpBody.knives=prefs.getInteger("knives"+(j+1));
			tmpBody.score=prefs.getInteger("scores"+(j+1));
			scoreRecords.add(tmpBody);
		}
	}

	@Override
	public void pause () {
	}

	@Override
	public boolean touchDown (float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Loads from data/img with linear filtering and repeating wrap; texCache only ever holds the
	 * most recently loaded texture.
	 */
	public Texture loadImage (String s) {
		texCache = new Texture(Gdx.files.internal("data/img/" + s));
		texCache.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		texCache.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		return texCache;
	}

	@Override
	public void resume () {
	}

	/**
	 * Both audio loaders read internal files by the exact path given, without the data/img prefix
	 * that images use.
	 */
	public Music loadMusicAsset (String s) {
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(s, Files.FileType.Internal));
	}

	public Sound loadSoundAsset (String s) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(s, Files.FileType.Internal));
	}

	/**
	 * Starts one knife falling toward the front rim of the target, unless a knife is already
	 * flying.
	 */
	public void throwKnife () {
		if (canThrow) {
			canThrow = false;
			knivesLeft--;
			knivesThrown++;
			tmpBody = new GameObject();
			int knife = selectedKnife;
			tmpBody.index = knife;
			tmpBody.width = unitScale * 0.4F;
			tmpBody.height = unitScale * 2.0F;
			tmpBody.depth = 0.4F * unitScale;
			tmpBody.x = 0;
			// The knife starts 9 units above the target, at a z of 0.45 of the disc depth (3.15
			// units toward the camera), which is the rim point at angle -90 that it keeps once
			// stuck.
			tmpBody.y = target.y + unitScale * 9.0F;
			tmpBody.z = target.z + target.depth * 0.9F / 2.0F;
			// Faster knives fall farther per frame, and the speed scales with the screen. Knife 2
			// at scale 1 moves 2 units per frame, so from y 9 it reaches y 1, where its lower end
			// touches the disc, in 4 frames.
			tmpBody.speed = (knife * 0.5F + 1.0F) * scale;
			tmpBody.flying = true;
			regionA = new TextureRegion(texKnife, knife * 48, 0, 48, 256);
			tmpBody.decal = Decal.newDecal(tmpBody.width, tmpBody.height, regionA);
			tmpBody.decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			tmpBody.decal.setPosition(tmpBody.x, tmpBody.y, tmpBody.z);
			knives.add(tmpBody);
			playSound(sndThrow);
		}
	}

	/**
	 * Plays the sound only while soundOn is set; every sound effect goes through here.
	 */
	public void playSound (Sound sound) {
		if (soundOn) {
			sound.play();
		}
	}

	/**
	 * Handles input during a live round: debug keys and knife throws.
	 */
	public void processInput () {
		touchX = input.getX() - layerMenu.getX();
		// Turns the y-down pointer into the stage's y-up space: on an 800-high screen a touch at y
		// 10 becomes 790, less any layer offset.
		touchY = screenHeight - (input.getY() + layerMenu.getY());
		// R rebuilds the screen, which restarts the level; plus and minus change levelCount within
		// 1 to maxLevel and also restart.
		if (input.isKeyJustPressed(Input.Keys.R)) {
			updateScreen();
		}
		if (input.isKeyJustPressed(Input.Keys.PLUS)) {
			if (levelCount<maxLevel) {
				levelCount++;
				updateScreen();
			}
		}
		if (input.isKeyJustPressed(Input.Keys.MINUS)) {
			if (levelCount>1) {
				levelCount--;
				updateScreen();
			}
		}
		if (input.justTouched()) {
			touchHeld=true;
			// A tap throws only when it misses every registered button, no overlay is open and the
			// level still has throws left.
			if (!touchesButton() && !layerPause.isVisible() && !layerShop.isVisible() && knivesThrown<knivesPerLevel) {
				throwKnife();
			}
		}
		if (!input.isTouched()&&touchHeld) { touchHeld=false; }
	}

	/**
	 * Prepares a body's material and vertex layout for createCylinder. It replaces modelBuilder on
	 * every call, so it must run before the cylinder is built.
	 */
	public void initBody (GameObject body, Texture texture, Color color) {
		modelBuilder = new ModelBuilder();
		// Without a texture, a 1 by 1 pixmap filled with the given colour is used instead.
		if (texture == null) {
			pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(color);
			pixmap.fill();
			texture = new Texture(pixmap);
		}
		body.textureAttribute = TextureAttribute.createDiffuse(texture);
		TextureDescriptor descriptor = body.textureAttribute.textureDescription;
		descriptor.minFilter = descriptor.magFilter = Texture.TextureFilter.Linear;
		descriptor.vWrap = descriptor.uWrap = Texture.TextureWrap.Repeat;
		body.material = new Material(body.textureAttribute);
		// Near-opaque blending, an alpha test that discards texels below 0.5 alpha, and no face
		// culling, so both sides of every cylinder are drawn.
		body.material.set(new BlendingAttribute(0.99F));
		body.material.set(new FloatAttribute(FloatAttribute.AlphaTest, 0.5F));
		body.material.set(new IntAttribute(IntAttribute.CullFace, GL20.GL_NONE));
		body.attributes = VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates;
	}

	/**
	 * Scores each fruit that the landed knife overlaps and replaces that fruit with pieces.
	 */
	public void checkFruitHits (GameObject knife) {
		for (int i = fruits.size - 1; i >= 0; i--) {
			// The test is a box sized by the knife: within 0.4 units in x and in z, and less than
			// 2 units above the fruit.
			if (Math.abs((otherBody = fruits.get(i)).x - knife.x) < knife.width && Math.abs(otherBody.z - knife.z) < knife.depth && knife.y - otherBody.y < knife.height) {
				// Each fruit is worth ten times the level, so at level 3 a fruit adds 30 to both
				// totals.
				score += levelCount * 10;
				roundScore += levelCount * 10;
				playSound(sndHitFruit);
				splitFruit(otherBody);
				// Iterating backwards keeps the remaining indices valid while fruits are removed.
				fruits.removeIndex(i);
			}
		}
	}

	/**
	 * Writes the score, knife, options and all purchase flags, then flushes so they are saved at
	 * once.
	 */
	public void savePreferences () {
		prefs.putInteger("score", score);
		prefs.putInteger("knife", selectedKnife);
		prefs.putBoolean("music", musicOn);
		prefs.putBoolean("sound", soundOn);
		prefs.putBoolean("vibrate", vibrateOn);
		for (int i = 0; i < purchased.size; i++) {
			prefs.putBoolean("buy" + (i + 1), purchased.get(i));
		}
		prefs.flush();
	}

	/**
	 * Tests the landed knife against every other knife and returns true when a contact should lose
	 * the round.
	 */
	public boolean checkKnifeHits (GameObject knife) {
		boolean hit = false;
		// This walks backwards so removing a struck knife does not skip the next one.
		for (int i = knives.size - 1; i >= 0; i--) {
			otherBody = knives.get(i);
			if (otherBody != knife) {
				// Stuck knives circle at the same radius, so an overlap within 0.4 in both x and z
				// means the new knife landed on an occupied spot of the rim.
				if (Math.abs(otherBody.x - knife.x) < otherBody.width && Math.abs(otherBody.z - knife.z) < otherBody.depth) {
					playSound(sndHitKnife);
					// A running bonus absorbs the contact instead: the struck knife is removed and
					// the counter drops, and the bonus ends when it reaches zero.
					if (bonusActive) {
						bonusKnivesLeft--;
						labelKnivesLeft.setText("" + bonusKnivesLeft);
						if (bonusKnivesLeft == 0) {
							bonusActive = false;
							labelKnivesLeft.setVisible(false);
						}
						knives.removeIndex(i);
					} else {
						hit = true;
					}
				}
			}
		}
		return hit;
	}

	/**
	 * Inserts the finished level into the record list and writes all ten records back.
	 */
	public void saveScores () {
		for (int i = 0; i < scoreRecords.size; i++) {
			tmpBody = scoreRecords.get(i);
			// Finds the first record whose level is not above levelCount; inserting there and
			// popping the last entry keeps ten records in descending level order. Example: levels
			// 5, 3, 0… with levelCount 4 become 5, 4, 3, …
			if (levelCount < tmpBody.level) { continue; }
			otherBody = new GameObject();
			otherBody.level = levelCount;
			otherBody.knives = hitCount;
			otherBody.score = score;
			scoreRecords.insert(i, otherBody);
			scoreRecords.pop();
			// At most one record is inserted per call; if every record has a higher level, the
			// list stays as it was.
			break;
		}
		for (int i = 0; i < scoreRecords.size; i++) {
			tmpBody = scoreRecords.get(i);
			// All ten records are written back under 1-based keys, matching the ones loadScores
			// reads.
			prefs.putInteger("level" + (i+1), tmpBody.level);
			prefs.putInteger("knives" + (i+1), tmpBody.knives);
			prefs.putInteger("scores" + (i+1), tmpBody.score);
		}
		prefs.flush();
	}

	/**
	 * Leaves the result splash: saves everything, records the level just played, moves levelCount,
	 * then rebuilds the screen.
	 */
	public void nextLevel () {
		roundOver = false;
		updatesStopped = false;
		layerInfo.clear();
		savePreferences();
		// Scores are saved before levelCount changes, so the record holds the level that was
		// actually played.
		saveScores();
		if (resultText=="win") {
			// A win moves up one level; at maxLevel it wraps to 1 and shows the scores screen
			// instead.
			if (levelCount<maxLevel) {
				levelCount++;
			} else {
				levelCount=1;
				menuState="scores";
			}
		}
		// A loss restarts from level 1 and resets the hit count.
		if (resultText=="lose") {
			levelCount=1;
			knivesThrown=0;
			hitCount = 0;
		}
		if (adsEnabled) { bridge.showBanner(false); }
		updateScreen();
	}

	public void adjustTarget (float y) {
	}

	/**
	 * Keeps an hh:mm:ss clock of live play time in timeText, advancing one tick per whole second
	 * of accumulated frame time; any part above one second is dropped at each tick.
	 */
	public void updateTimer () {
		if (secondTimer >= 1f) {
			secondTimer = 0f;
			// Example: one tick at 00:00:59 rolls the seconds to 0 and the minutes to 1, giving
			// 00:01:00.
			if (++secTicks == 60) {
				secTicks = 0;
				minTicks++;
			}
			if (minTicks == 60) {
				minTicks = 0;
				hourTicks++;
			}
			secText = secTicks < 10 ? "0" + secTicks : Integer.toString(secTicks);
			minText = minTicks < 10 ? "0" + minTicks : Integer.toString(minTicks);
			hourText = hourTicks < 10 ? "0" + hourTicks : Integer.toString(hourTicks);
			timeText = hourText + ":" + minText + ":" + secText;
		}
		// Because of the &&, infoTimer only grows while infoPending is set.
		if (infoPending && (infoTimer += delta) >= 1f) {
			infoTimer = 0f;
			menuState = "info";
			updateScreen();
			infoPending = false;
		}
	}

	// Places a body on the rim of the target at its current angle
	public void positionOnTarget (GameObject body) {
		// The rim radius is 0.9 of half the disc width, 3.15 for a 7-wide disc: angle 0 gives x
		// 3.15 and z 0, and angle 90 gives x 0 and z -3.15. Each body sits its own height above
		// the disc.
		body.x = target.x + target.width * 0.9F / 2.0F * (float)Math.cos(body.angle * Math.PI / 180.0);
		body.y = target.y + body.height;
		body.z = target.z - target.depth * 0.9F / 2.0F * (float)Math.sin(body.angle * Math.PI / 180.0);
	}

	/**
	 * Puts a one-second pause between endRound and the result splash; it runs even while the other
	 * updates are halted.
	 */
	public void updateResultDelay () {
		if (resultPending && (resultTimer += delta) >= 1.0F) {
			resultTimer = 0.0F;
			resultPending = false;
			showResult(resultText);
		}
	}

	/**
	 * Moves a stuck knife by the same angle step as the target so it stays at one spot on the rim;
	 * its centre sits half its height above the disc.
	 */
	public void rotateWithTarget (GameObject body) {
		body.angle = body.angle + target.direction * target.speed;
		body.x = target.x + target.width * 0.9F / 2.0F * (float)Math.cos(body.angle * Math.PI / 180.0);
		body.y = target.y + body.height * 0.5F;
		body.z = target.z - target.depth * 0.9F / 2.0F * (float)Math.sin(body.angle * Math.PI / 180.0);
	}

	@Override
	public void pinchStop () {
	}

	/**
	 * Draws all four instance lists with the shared environment, after updating both camera
	 * controllers.
	 */
	public void renderModels () {
		cameraUpdater.update();
		cameraController.update();
		modelBatch.begin(camera3d);
		modelBatch.render(modelInstances, environment, shader);
		modelBatch.render(fruitInstances, environment, shader);
		modelBatch.render(knifeInstances, environment, shader);
		modelBatch.render(sceneInstances, environment, shader);
		modelBatch.end();
	}

	/**
	 * A knife is usable when it is owned or affordable; unusable knives are drawn at half alpha.
	 */
	public void updateShopItem (int column, int row, GameObject item) {
		item.available = item.purchased;
		if (score >= item.price) {
			item.available = true;
		}
		if (!item.available) {
			item.image.setColor(1.0F, 1.0F, 1.0F, 0.5F);
		}
		if (item.available) {
			item.image.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * Forwards presses to stageMain and sets touchActive during a live game round.
	 */
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		stageMain.touchDown(x, y, pointer, button);
		if (!roundOver && menuState.equals("game")) {
			touchActive = true;
		}
		return false;
	}

	/**
	 * Turns the target one step per frame and sometimes reverses it.
	 */
	public void rotateTarget () {
		// The target occasionally reverses direction and resets its speed
		randomValue = (int)(Math.random() * (levelCount * 5 + 200));
		if (randomValue == 0) {
			target.direction = -target.direction;
			target.speed = target.baseSpeed;
		}
		target.angle = target.angle + target.direction * target.speed;
		// Speed grows every frame by L / 10000 + 0.005: at level 10 that is 0.006, or 0.36 degrees
		// per frame faster after 60 frames.
		target.speed = target.speed + (levelCount / 10000.0F + 0.005F);
		// Rebuilds the transform from scratch each frame: a rotation about y by angle plus 90,
		// then a translation to the target position.
		target.instance.transform.setToRotation(0.0F, 1.0F, 0.0F, target.angle + 90.0F).trn(target.x, target.y, target.z);
	}

	/**
	 * Shows the end-of-round splash with the score, a message and two buttons; either button leads
	 * to nextLevel.
	 */
	public void showResult (String result) {
		resultText = result;
		if (result == "win") {
			playSound(sndSplashWin);
		}
		if (result == "lose") {
			playSound(sndSplashLose);
		}
		vibrateLong();
		// Clearing both flags keeps the next level from ending as soon as it starts.
		wonRound = false;
		lostRound = false;
		roundOver = true;
		updatesStopped = true;
		tmpImage = new Image(texSplash);
		tmpImage.setWidth(scale * 350);
		tmpImage.setHeight(scale * 300);
		tmpImage.setX((screenWidth - tmpImage.getWidth()) / 2.0F);
		tmpImage.setY((screenHeight - tmpImage.getHeight()) / 2.0F);
		layerInfo.addActor(tmpImage);
		regionA = new TextureRegion(texClose, 0, 0, 64, 64);
		btnClose = new Image(regionA);
		btnClose.setWidth(buttonWidth);
		btnClose.setHeight(buttonHeight);
		btnClose.setX(tmpImage.getX() + tmpImage.getWidth() - btnClose.getWidth() - scale * 16);
		btnClose.setY(tmpImage.getY() + scale * 24);
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				nextLevel();
			}
		});
		layerInfo.addActor(btnClose);
		regionA = new TextureRegion(texExtra, 0, 0, 64, 64);
		btnClose = new Image(regionA);
		btnClose.setWidth(buttonWidth);
		btnClose.setHeight(buttonHeight);
		btnClose.setX(tmpImage.getX() + scale * 16);
		btnClose.setY(tmpImage.getY() + scale * 24);
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				pressedName = event.getListenerActor().getName();
				playSound(sndMenuSelect);
				// The extra button triples the round's earnings and adds them again: 130 earned
				// becomes 390 more, so the level yields 520 in total.
				roundScore *= 3;
				score += roundScore;
				nextLevel();
				if (adsEnabled) {
					bridge.showAd();
					bridge.loadAd();
				}
			}
		});
		layerInfo.addActor(btnClose);
		adIconExtra = new Image(texAd);
		adIconExtra.setWidth(scale * 24);
		adIconExtra.setHeight(scale * 18);
		adIconExtra.setX(btnClose.getX() + scale * 3);
		adIconExtra.setY(btnClose.getY() + scale * 3);
		layerInfo.addActor(adIconExtra);
		tmpLabel = new Label(strScore + ": " + score, styleMedium);
		tmpLabel.setX(tmpImage.getX() + (tmpImage.getWidth() - tmpLabel.getWidth()) / 2.0F);
		tmpLabel.setY(tmpImage.getY() + tmpImage.getHeight() / 2.0F + tmpLabel.getHeight());
		tmpLabel.setTouchable(Touchable.disabled);
		layerInfo.addActor(tmpLabel);
		if (result == "win") {
			pressedName = "WELL DONE!";
		}
		if (result == "lose") {
			pressedName = "GAME OVER!";
		}
		tmpLabel = new Label(pressedName, styleMedium);
		tmpLabel.setX(tmpImage.getX() + (tmpImage.getWidth() - tmpLabel.getWidth()) / 2.0F);
		tmpLabel.setY(tmpImage.getY() + (tmpImage.getHeight() - tmpLabel.getHeight()) / 2.0F);
		tmpLabel.setTouchable(Touchable.disabled);
		layerInfo.addActor(tmpLabel);
	}

	/**
	 * Keeps each fruit on the rim as the target turns and draws its decal facing the camera.
	 */
	public void updateFruits () {
		for (int i = 0; i < fruits.size; i++) {
			tmpBody = fruits.get(i);
			tmpBody.angle = tmpBody.angle + target.direction * target.speed;
			positionOnTarget(tmpBody);
			tmpBody.decal.setPosition(tmpBody.x, tmpBody.y, tmpBody.z);
			tmpBody.decal.lookAt(camera3d.position, camera3d.up);
			decalBatch.add(tmpBody.decal);
			decalBatch.flush();
		}
	}

	// Splits a hit fruit into a 4x4 grid of flying pieces
	public void splitFruit (GameObject fruit) {
		// Each piece is a quarter of the fruit in each direction and shows the matching 16-pixel
		// cell of the fruit's 64-pixel texture cell: fruit index 3 at column 2, row 1 reads from x
		// 224, y 16.
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				GameObject piece = new GameObject();
				float parts = 4;
				float pieceWidth = piece.width = fruit.width / parts;
				float pieceHeight = piece.height = fruit.height / parts;
				piece.textureHeight = piece.textureWidth = 16;
				piece.x = fruit.x + pieceWidth * col;
				piece.y = fruit.y + fruit.height - pieceHeight * row;
				piece.z = fruit.z;
				piece.originX = piece.x;
				piece.originY = piece.y;
				// The random angle is the direction the piece flies in the x-y plane; updatePieces
				// moves it outward from its origin.
				piece.angle = (float)(Math.random() * 360.0);
				piece.speed = 0.3F * scale;
				piece.fallSpeed = scale * 0.05F;
				piece.distance = 0.0F;
				float regionWidth = piece.textureWidth;
				float regionHeight = piece.textureHeight;
				regionA = new TextureRegion(texFruit, fruit.index * 64 + col * regionWidth, row * regionHeight, regionWidth, regionHeight);
				piece.decal = Decal.newDecal(piece.width, piece.height, regionA);
				piece.decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				piece.decal.setPosition(piece.x, piece.y, piece.z);
				fruitPieces.add(piece);
			}
		}
	}

	/**
	 * Drops the flying knife, handles its landing, keeps stuck knives on the rim and decides the
	 * round.
	 */
	public void updateKnives () {
		for (int i = 0; i < knives.size; i++) {
			tmpBody = knives.get(i);
			// The subtraction happens inside the test: y falls by speed every frame, and the knife
			// lands when its lower end reaches target.y.
			if (tmpBody.flying && (tmpBody.y -= tmpBody.speed) - tmpBody.height / 2.0F <= target.y) {
				canThrow = true;
				tmpBody.angle = -90.0F;
				tmpBody.speed = 0.0F;
				tmpBody.flying = false;
				tmpBody.stuck = true;
				playSound(sndHitWood);
				vibrateShort();
				// Knife contacts are checked before fruit, and both tests use the knife's landed
				// position.
				boolean knifeHit = checkKnifeHits(tmpBody);
				checkFruitHits(tmpBody);
				if (!knifeHit) {
					hitCount++;
				}
				// A contact before the last throw loses the round; the last throw wins when clean
				// and loses otherwise. With 5 knives per level, the fifth clean landing wins.
				if (knivesThrown < knivesPerLevel && knifeHit) {
					lostRound = true;
				}
				if (knivesThrown == knivesPerLevel) {
					if (!knifeHit) {
						wonRound = true;
					} else {
						lostRound = true;
					}
				}
			}
			if (tmpBody.stuck) {
				rotateWithTarget(tmpBody);
			}
			tmpBody.decal.setPosition(tmpBody.x, tmpBody.y, tmpBody.z);
			tmpBody.decal.lookAt(camera3d.position, camera3d.up);
			decalBatch.add(tmpBody.decal);
			decalBatch.flush();
		}
		// endRound runs only once, because the roundOver it sets stops updateGame from calling
		// this method again.
		if (wonRound) {
			endRound("win");
		}
		if (lostRound) {
			endRound("lose");
		}
	}

	/**
	 * Sets up the counts for a level: level 1 gives 5 knives and a 3-contact bonus, level 30 gives
	 * 34 knives and a 5-contact bonus.
	 */
	public void resetLevel () {
		knivesLeft = knivesPerLevel = levelCount + 4;
		bonusKnifeCount = levelCount / 15 + 3;
		knivesThrown = 0;
		roundScore = 0;
		canThrow = true;
		bonusActive = false;
		if (musicOn) {
			music.play();
		}
	}

	@Override
	public boolean mouseMoved (int screenX, int screenY) {
		return false;
	}

	public void updateEffects () {
		for (int i = effects.size - 1; i >= 0; i--) {
			if (!(effect = effects.get(i)).isComplete()) {
				effect.draw(spriteBatch, delta);
			} else {
				effects.removeIndex(i);
			}
		}
	}

	/**
	 * Inclusive rectangle test in stage coordinates, using touchX and touchY as set by
	 * processInput.
	 */
	public boolean isTouching (Image button) {
		return touchX >= button.getX() && touchX <= button.getX() + button.getWidth() && touchY >= button.getY() && touchY <= button.getY() + button.getHeight();
	}

	/**
	 * Moves each piece outward with its speed shrinking 1% per frame, and drops it once it leaves
	 * the box from -3 to 3 in x and y.
	 */
	public void updatePieces () {
		for (int i = fruitPieces.size - 1; i >= 0; i--) {
			tmpBody = fruitPieces.get(i);
			// At a speed of 0.3 the total travel approaches 0.3 / 0.01 = 30 units, far beyond the
			// box, so every piece eventually leaves it.
			tmpBody.distance = tmpBody.distance + tmpBody.speed;
			tmpBody.speed = tmpBody.speed * 0.99F;
			tmpBody.x = (float)(tmpBody.originX + tmpBody.distance * Math.cos(tmpBody.angle * Math.PI / 180.0));
			tmpBody.y = (float)(tmpBody.originY - tmpBody.distance * Math.sin(tmpBody.angle * Math.PI / 180.0));
			tmpBody.decal.setPosition(tmpBody.x, tmpBody.y, tmpBody.z);
			tmpBody.decal.lookAt(camera3d.position, camera3d.up);
			decalBatch.add(tmpBody.decal);
			decalBatch.flush();
			if (tmpBody.x < unitScale * -3.0F || tmpBody.x > unitScale * 3.0F || tmpBody.y < -3.0F * unitScale || tmpBody.y > unitScale * 3.0F) {
				fruitPieces.removeIndex(i);
			}
		}
	}

	/**
	 * Reports whether the pointer is over any registered button.
	 */
	public boolean touchesButton () {
		boolean touched = false;
		for (int i = 0; i < buttons.size; i++) {
			if (isTouching(buttons.get(i))) {
				touched = true;
			}
		}
		return touched;
	}

	/**
	 * Forwards releases to stageMain and clears touchActive.
	 */
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		stageMain.touchUp(x, y, pointer, button);
		touchActive = false;
		return false;
	}

	/**
	 * Runs inside the sprite batch on every game frame. The result delay always runs; everything
	 * else runs only during a live, unhalted round.
	 */
	public void updateGame () {
		updateResultDelay();
		if (!roundOver && !updatesStopped) {
			processInput();
			updateTimer();
			skyBody.instance.transform.rotate(0.0F, 1.0F, 0.0F, 0.05F);
			rotateTarget();
			updateKnives();
			updateFruits();
			updatePieces();
			updateEffects();
			updateHud();
		}
	}

	/**
	 * Recomputes availability for all eight cells, refreshes the balance label and moves the frame
	 * onto the equipped knife.
	 */
	public void refreshShopItems () {
		shopCellIndex = 0;
		labelAvailable.setText("Available: " + score);
		for (int j = 0; j < shopRows; j++) {
			for (int i = 0; i < shopPerRow; i++) {
				int idx = shopCellIndex = shopPerRow * j + i;
				updateShopItem(i, j, shopItem = shopItems.get(idx));
				if (shopCellIndex == selectedKnife) {
					shopFrame.setX(shopItem.x - scale * 12);
					shopFrame.setY(shopItem.y - scale * 12);
				}
			}
		}
	}

	@Override
	public boolean fling (float velocityX, float velocityY, int button) {
		return false;
	}

	public void renderLevels () {
	}

	/**
	 * A 50 ms buzz when a knife lands, only with vibration on and a vibrator present; vibrateLong
	 * gives 200 ms for the result splash.
	 */
	public void vibrateShort () {
		if (vibrateOn && input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
			input.vibrate(50);
		}
	}

	public void renderMenu () {
	}

	public void vibrateLong () {
		if (vibrateOn && input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
			input.vibrate(200);
		}
	}

	/**
	 * Refreshes the HUD text every frame; the hit and score labels appear once their values pass
	 * zero, and this method never hides them again.
	 */
	public void updateHud () {
		labelLevel.setText(strLevel + ":" + levelCount);
		labelKnives.setText("Knives:" + knivesLeft);
		if (hitCount > 0) {
			labelHits.setText("" + hitCount);
			labelHits.setVisible(true);
		}
		if (score > 0) {
			labelScore.setText("" + score);
			labelScore.setVisible(true);
		}
	}

	@Override
	public boolean zoom (float initialDistance, float distance) {
		return false;
	}

	/**
	 * Ends a round the same way for a win or a loss: both add 100 times the level (400 at level
	 * 4), then halt updates and start the result delay.
	 */
	public void endRound (String result) {
		resultText = result;
		score += levelCount * 100;
		roundScore += levelCount * 100;
		roundOver = true;
		updatesStopped = true;
		resultPending = true;
	}

	/**
	 * Stops play and music, returns to the main menu and shows the banner again.
	 */
	public void returnToMenu () {
		updatesStopped = false;
		roundOver = false;
		music.stop();
		menuState = "menu";
		updateScreen();
		if (adsEnabled) {
			bridge.showBanner(true);
		}
	}

	@Override
	public boolean keyTyped (char character) {
		return false;
	}

	/**
	 * Fills the UI strings and help lines for the language in strLang, which is set to en here,
	 * then adds the menu titles.
	 */
	public void loadStrings () {
		strLang = "en";
		if (strLang.equals("en")) {
			strAuthor = "Pavel Orlov";
			strClose = "CLOSE";
			strCredits = "CREDITS";
			strEnter = "enter your name";
			strExit = "EXIT";
			strHelp = "HELP";
			strLevel = "Level";
			strLevels = "LEVELS";
			strLives = "Lives";
			strMenu = "MENU";
			strNext = "NEXT";
			strOptions = "OPTIONS";
			strPlay = "PLAY";
			strPlayer = "Player";
			strScore = "Score";
			strScores = "SCORES";
			strTime = "Time";
			infoLines.add("Throw knives at board.");
			infoLines.add("Don't hit other knives.");
			infoLines.add("Hit fruits to get score.");
		}
		if (strLang.equals("ru")) {
			strAuthor = "\u041f\u0430\u0432\u0435\u043b \u041e\u0440\u043b\u043e\u0432";
			strClose = "\u0417\u0410\u041a\u0420\u042b\u0422\u042c";
			strCredits = "\u0410\u0412\u0422\u041e\u0420\u042b";
			strEnter = "\u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0432\u0430\u0448\u0435 \u0438\u043c\u044f";
			strExit = "\u0412\u042b\u0425\u041e\u0414";
			strHelp = "\u041f\u041e\u041c\u041e\u0429\u042c";
			strLevel = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c";
			strLevels = "\u0423\u0420\u041e\u0412\u041d\u0418";
			strLives = "\u0416\u0438\u0437\u043d\u0438";
			strMenu = "\u041c\u0415\u041d\u042e";
			strNext = "\u0414\u0410\u041b\u042c\u0428\u0415";
			strOptions = "\u041e\u041f\u0426\u0418\u0418";
			strPlay = "\u0421\u0422\u0410\u0420\u0422";
			strPlayer = "\u0418\u0433\u0440\u043e\u043a";
			strScore = "\u041e\u0447\u043a\u0438";
			strScores = "\u041e\u0427\u041a\u0418";
			strTime = "\u0412\u0440\u0435\u043c\u044f";
			infoLines.add("");
			infoLines.add("");
			infoLines.add("");
			infoLines.add("");
		}

		// The title order fixes the button names bMenu0, bMenu1 and bMenu2, which
		// layoutMenuButtons maps to game, scores and info. The lists are appended to, so a second
		// call would add duplicates.
		menuTitles.add(strPlay);
		menuTitles.add(strScores);
		menuTitles.add("INFO");
		menuCount = menuTitles.size;
	}

	/**
	 * Resets the sprite batch projection to pixels; render replaces it with camera.combined before
	 * every draw.
	 */
	@Override
	public void resize (int width, int height) {
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	/**
	 * Builds the sky, ground and board; the ground must come before the board, which reads
	 * ground.y.
	 */
	public void createScene () {
		sceneBodies.clear();
		sceneInstances.clear();
		createSky();
		createGround();
		createBoard();
	}
}
