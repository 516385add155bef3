package game;

import com.badlogic.gdx.math.Matrix4;

import d1.f_2;
import d1.j_2;
import d1.l_2;
import d1.n_2;

import e1.e_2;

import f1.g_2;

import l1.i_2;

import s1.h_2;

import v1.a0_2;

import y0.d_2;
import y0.k_2;
import y0.o_2;
import y0.p_2;

public class GameScreen extends k_2 implements d_2, o1.a_2.c_2, o_2.c_2 {
	t1.c_2.a_2 styleLarge;
	n_2 texSettings;
	boolean touchHeld;
	t1.c_2.a_2 styleMedium;
	n_2 texShop;
	int infoOffsetY;
	t1.c_2.a_2 styleSmall;
	n_2 texSound;
	boolean touchActive;
	t1.c_2.a_2 styleAccent;
	n_2 texCircle1;
	boolean updatesStopped;
	n_2 texCircle2;
	boolean infoPending;
	n_2 texCircle3;
	int shopCellIndex;
	boolean musicOn;
	n_2 texFrame;
	int secTicks;
	boolean soundOn;
	n_2 texFruit;
	int minTicks;
	boolean vibrateOn;
	n_2 texGround;
	int hourTicks;
	boolean bonusActive;
	n_2 texKnife;
	boolean resultPending;
	n_2 texSky;
	boolean wonRound;
	n_2 texSplash;
	boolean lostRound;
	n_2 texTitle;
	l_2 pixmap;
	String pressedName;
	z0.a_2 music;
	z0.b_2 sndHitFruit;
	String resultText;
	z0.b_2 sndHitKnife;
	String infoText;
	z0.b_2 sndHitWood;
	int targetIndex;
	String menuState;
	z0.b_2 sndMenuSelect;
	String timeText;
	p_2 prefs;
	z0.b_2 sndMenuEnter;
	String secText;
	f_2 gl;
	z0.b_2 sndSplashWin;
	String minText;
	GameObject tmpBody;
	z0.b_2 sndSplashLose;
	int selectedKnife;
	String hourText;
	GameObject otherBody;
	z0.b_2 sndThrow;
	int knivesLeft;
	GameObject board;
	e1.b_2 fontBig;
	int knivesThrown;
	String strLang;
	GameObject target;
	e1.b_2 fontMid;
	int hitCount;
	String strAuthor;
	GameObject ground;
	e1.b_2 fontSmall;
	String strClose;
	GameObject shopItem;
	e1.b_2 fontAccent;
	int fruitCount;
	String strCredits;
	GameObject skyBody;
	e_2 effect;
	int bonusKnivesLeft;
	String strEnter;
	o_2.a_2 request;
	l1.b_2 cameraUpdater;
	int screenWidth;
	String strExit;
	h_2 stageMain;
	l1.f_2 cameraController;
	int screenHeight;
	String strHelp;
	h_2 stageBack;
	f1.c_2 environment;
	String strLevel;
	s1.e_2 layerGame;
	j_2 camera;
	String strLevels;
	s1.e_2 layerMenu;
	d1.k_2 camera3d;
	int menuRow;
	String strLives;
	s1.e_2 layerPause;
	f1.f_2 modelBatch;
	int shopIndex;
	float delta;
	String strMenu;
	s1.e_2 layerShop;
	i_2 modelBuilder;
	int wideButtonWidth;
	float scale;
	String strNext;
	s1.e_2 layerInfo;
	f1.j_2 shader;
	int wideButtonHeight;
	float shopStartX;
	String strOptions;
	t1.b_2 btnClose;
	y0.j_2 input;
	int buttonWidth;
	float shopStartY;
	String strPlay;
	t1.b_2 btnKnife;
	e1.h_2 spriteBatch;
	int buttonHeight;
	float secondTimer;
	String strPlayer;
	t1.b_2 btnMenu;
	h1.c_2 decalBatch;
	int menuCount;
	float infoTimer;
	String strScore;
	t1.b_2 btnSettings;
	e1.j_2 regionA;
	int menuButtonWidth;
	float touchX;
	String strScores;
	t1.b_2 btnShop;
	e1.j_2 regionB;
	int menuButtonHeight;
	float touchY;
	String strTime;
	t1.b_2 btnMain;
	n_2 texCache;
	int menuButtonGap;
	t1.b_2 adIconKnife;
	n_2 texAd;
	t1.b_2 adIconExtra;
	n_2 texBoard;
	int menuButtonX;
	t1.b_2 shopFrame;
	n_2 texBgMenu;
	int menuButtonY;
	t1.c_2 tmpLabel;
	n_2 texBgOptions;
	int menuLeft;
	t1.c_2 labelLevel;
	n_2 texMenuButton;
	int menuTop;
	t1.c_2 labelHits;
	n_2 texClose;
	float resultTimer;
	t1.c_2 labelKnives;
	n_2 texExtra;
	int randomValue;
	t1.c_2 labelKnivesLeft;
	n_2 texKnifeButton;
	int score;
	t1.c_2 labelAvailable;
	n_2 texMenuIcon;
	int roundScore;
	boolean roundOver;
	t1.c_2 labelScore;
	n_2 texPause;
	v1.a_2<g_2> modelInstances = new v1.a_2<g_2>();
	v1.a_2<g_2> sceneInstances = new v1.a_2<g_2>();
	v1.a_2<g_2> fruitInstances = new v1.a_2<g_2>();
	v1.a_2<g_2> knifeInstances = new v1.a_2<g_2>();
	v1.a_2<GameObject> fruits = new v1.a_2<GameObject>();
	v1.a_2<GameObject> fruitPieces = new v1.a_2<GameObject>();
	v1.a_2<GameObject> knives = new v1.a_2<GameObject>();
	v1.a_2<GameObject> sceneBodies = new v1.a_2<GameObject>();
	v1.a_2<GameObject> scoreRecords = new v1.a_2<GameObject>();
	v1.a_2<GameObject> shopItems = new v1.a_2<GameObject>();
	v1.a_2<t1.b_2> buttons = new v1.a_2<t1.b_2>();
	v1.a_2<e_2> effects = new v1.a_2<e_2>();
	v1.a_2<Boolean> purchased = new v1.a_2<Boolean>();
	v1.a_2<String> infoLines = new v1.a_2<String>();
	v1.a_2<String> menuTitles = new v1.a_2<String>();
	int designW = 480;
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
	int knivesPerLevel = 5;
	int shopRows = 4;
	int shopPerRow = 2;
	int maxLevel = 1000;
	int bonusKnifeCount = 5;
	float degToRad = 0.017453292F;
	float radToDeg = 57.29578F;
	float unitScale = 1.0F;
	float tenScale = 10.0F;
	float cameraX = 0.0F;
	float cameraY = 5.0F;
	float cameraZ = 12.0F;
	float lookX = 0.0F;
	float lookY = 5.0F;
	float lookZ = 0.0F;
	boolean adsEnabled = true;
	boolean canThrow = true;
	boolean squashStretchEnabled = true;
	boolean touchReady = true;
	a0_2 auxObject = new a0_2();
	String prefsName = "knifedrop";
	String fontPath = "data/fnt/impact.fnt";
	private PlatformBridge bridge;

	public GameScreen (PlatformBridge bridge) {
		this.bridge = bridge;
	}

	public void loadSounds () {
		music = loadMusicAsset("data/music.ogg");
		music.k(true);
		sndHitFruit = loadSoundAsset("data/snd/hitFruit.wav");
		sndHitKnife = loadSoundAsset("data/snd/hitKnife.wav");
		sndHitWood = loadSoundAsset("data/snd/hitWood.wav");
		sndMenuEnter = loadSoundAsset("data/snd/menuEnter.wav");
		sndMenuSelect = loadSoundAsset("data/snd/menuSelect.wav");
		sndSplashWin = loadSoundAsset("data/snd/splashWin.wav");
		sndSplashLose = loadSoundAsset("data/snd/splashLose.wav");
		sndThrow = loadSoundAsset("data/snd/throw.wav");
	}

	public void createBoard () {
		board = new GameObject();
		board.width = 90;
		board.height = 50;
		board.depth = 90;
		// The board rests on the ground: half of its 50 height above ground.y, which is 25 - 2 =
		// 23 at unitScale 1. createGround must run first.
		board.y = 50.0F / 2.0F + ground.y;
		initBody(board, texBoard, null);
		board.model = modelBuilder.d(board.width, board.height, board.depth, 32, board.material, board.attributes);
		board.instance = new g_2(board.model);
		board.instance.e.z(0, board.y, 0);
		modelInstances.c(board.instance);
	}

	public void drawMenuBackground (n_2 texture) {
		// A 512 x 1024 region of the texture is stretched over the whole screen.
		regionA = new e1.j_2(texture, 0, 0, 512, 1024);
		btnMain = new t1.b_2(regionA);
		btnMain.b0(screenWidth);
		btnMain.T(screenHeight);
		stageBack.g0(btnMain);
	}

	public void drawBackground (s1.e_2 screen) {
		regionA = new e1.j_2(texBgOptions, 0, 0, 512, 1024);
		btnMain = new t1.b_2(regionA);
		btnMain.b0(screenWidth);
		btnMain.T(screenHeight);
		screen.g0(btnMain);
	}

	@Override
	public void E () {
		menuState = "menu";

		screenWidth = y0.h_2.b.getWidth();
		screenHeight = y0.h_2.b.getHeight();

		// All sizes derive from a 480-wide design. On a 1080 px wide screen, scale is 2.25: square
		// buttons are 144 px, wide buttons 427 px, and the menu gap 72 px.
		scale = (float)screenWidth / designW;
		buttonWidth = (int)(scale * 64);
		buttonHeight = (int)(scale * 64);
		wideButtonWidth = (int)(190 * scale);
		wideButtonHeight = (int)(scale * 64);
		menuButtonWidth = (int)(192 * scale);
		menuButtonHeight = (int)(64 * scale);
		menuButtonGap = (int)(scale * 32);
		levelCount = 1;

		prefs = y0.h_2.a.j(prefsName);
		prefs.flush();

		spriteBatch = new e1.h_2();
		gl = y0.h_2.b.d();
		// The sprite camera works in design units. At scale 2.25 on a 1080x1920 screen, the
		// viewport is 480 x 853.3, centred at half of each.
		camera = new j_2(screenWidth / scale, screenHeight / scale);
		camera.a.r(screenWidth / 2 / scale, screenHeight / 2 / scale, 0);

		input = y0.h_2.a.a();
		input.s(this);
		input.a(4, true);

		stageMain = new h_2(new x1.b_2(screenWidth, screenHeight));
		stageBack = new h_2(new x1.b_2(screenWidth, screenHeight));
		layerGame = new s1.e_2();
		layerMenu = new s1.e_2();
		layerPause = new s1.e_2();
		layerShop = new s1.e_2();
		layerInfo = new s1.e_2();
		layerPause.a0(false);
		layerShop.a0(false);
		fontBig = new e1.b_2(y0.h_2.e.b(fontPath), false);
		fontMid = new e1.b_2(y0.h_2.e.b(fontPath), false);
		fontSmall = new e1.b_2(y0.h_2.e.b(fontPath), false);
		fontAccent = new e1.b_2(y0.h_2.e.b(fontPath), false);
		fontBig.n().j(0.5F * scale);
		fontMid.n().j(0.6F * scale);
		fontSmall.n().j(0.8F * scale);
		fontAccent.n().j(0.3F * scale);
		d1.b_2 accent = new d1.b_2(0, .6f, 1, 1);
		styleLarge = new t1.c_2.a_2(fontBig, accent);
		styleMedium = new t1.c_2.a_2(fontMid, accent);
		styleSmall = new t1.c_2.a_2(fontSmall, accent);
		styleAccent = new t1.c_2.a_2(fontAccent, accent);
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

		loadStrings();
		loadSounds();
		loadPreferences();
		updateScreen();
	}

	public void createKnifeButton () {
		regionA = new e1.j_2(texKnifeButton, 0, 0, 64, 64);
		btnKnife = new t1.b_2(regionA);
		btnKnife.b0(buttonWidth);
		btnKnife.T(buttonHeight);
		btnKnife.c0(screenWidth - buttonWidth - scale * 8);
		btnKnife.d0(scale * 8);
		btnKnife.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				// A bonus can only start when none is running. Pressing again mid-bonus does not
				// reset the charges.
				if (!bonusActive) {
					bonusKnivesLeft = bonusKnifeCount;
					bonusActive = true;
					labelKnivesLeft.n0(""+bonusKnivesLeft);
					labelKnivesLeft.a0(true);
					playSound(sndMenuSelect);
					if (adsEnabled) {
						bridge.showAd();
					}
					if (adsEnabled) {
						bridge.loadAd();
					}
				}
			}
		});

		layerGame.g0(btnKnife);
		buttons.c(btnKnife);
		labelKnivesLeft = new t1.c_2("0", styleLarge);
		labelKnivesLeft.c0(btnKnife.G() + scale * 8);
		labelKnivesLeft.d0(btnKnife.H() + btnKnife.v() - labelKnivesLeft.v() + scale * 2);
		labelKnivesLeft.a0(false);
		layerGame.g0(labelKnivesLeft);
		adIconKnife = new t1.b_2(texAd);
		adIconKnife.b0(scale * 20);
		adIconKnife.T(scale * 16);
		adIconKnife.c0(btnKnife.G() + btnKnife.F() - adIconKnife.F() - scale * 4);
		adIconKnife.d0(btnKnife.H() + scale * 4);
		layerGame.g0(adIconKnife);
	}

	@Override
	public void F (o_2.b_2 httpResponse) {
		httpResponse.a().a();
	}

	public void createMenuButton () {
		regionA = new e1.j_2(texMenuIcon, 0, 0, 64, 64);
		btnMenu = new t1.b_2(regionA);
		btnMenu.b0(buttonWidth);
		btnMenu.T(buttonHeight);
		btnMenu.c0(screenWidth - btnMenu.F() - scale * 8);
		btnMenu.d0(screenHeight - btnMenu.v() - scale * 8);
		btnMenu.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				returnToMenu();
			}
		});
		layerGame.g0(btnMenu);
		buttons.c(btnMenu);
	}

	@Override
	public boolean G (int x, int y, int pointer) {
		stageMain.G(x, y, pointer);
		return false;
	}

	public void createSettingsButton () {
		regionA = new e1.j_2(texSettings, 0, 0, 64, 64);
		btnSettings = new t1.b_2(regionA);
		btnSettings.b0(buttonWidth);
		btnSettings.T(buttonHeight);
		btnSettings.c0(scale * 8);
		btnSettings.d0(screenHeight - btnSettings.v() - scale * 8);
		btnSettings.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				btnMain = (t1.b_2)event.e();
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				if (!roundOver && !updatesStopped) {
					showPauseMenu();
				}
			}
		});
		layerGame.g0(btnSettings);
		buttons.c(btnSettings);
	}

	public void createShopButton () {
		regionA = new e1.j_2(texShop, 0, 0, 64, 64);
		btnShop = new t1.b_2(regionA);
		btnShop.b0(buttonWidth);
		btnShop.T(buttonHeight);
		btnShop.c0(scale * 8);
		btnShop.d0(scale * 8);
		btnShop.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				showShop();
			}
		});
		layerGame.g0(btnShop);
		buttons.c(btnShop);
	}

	public void spawnTarget () {
		target = new GameObject();
		target.index = targetIndex;
		target.width = unitScale * 7;
		target.height = 0.1F * unitScale;
		target.depth = unitScale * 7;
		target.x = 0;
		target.y = 0;
		target.z = 0;
		// The starting spin speed rises slowly with the level: 1.517 at level 1 and 2.5 at level
		// 60. rotateTarget resets to baseSpeed on every reversal.
		target.speed = target.baseSpeed = levelCount / 60.0F + 1.5F;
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
		target.model = modelBuilder.d(target.width, target.height, target.depth, 32, target.material, target.attributes);
		target.instance = new g_2(target.model, target.x, target.y, target.z);
		modelInstances.c(target.instance);
		adjustTarget(target.y);
	}

	@Override
	public boolean J (p1.i_2 touchPoint1, p1.i_2 touchPoint2, p1.i_2 pointer1, p1.i_2 pointer2) {
		return false;
	}

	public void spawnFruits () {
		// The first term gives 0 to 2 fruits. The second adds up to levelCount / 5 more, so at
		// level 1 it is always 0, and at level 20 it adds 0 to 3.
		fruitCount=(int)(Math.random()*3)+(int)(Math.random()*(float)levelCount/5.0);
		fruits.clear();
		fruitInstances.clear();
		for (int i = 0; i < fruitCount; i++) {
			tmpBody=new GameObject();
			tmpBody.width=tmpBody.height=tmpBody.depth=unitScale*0.7f;
			tmpBody.angle=(float)(Math.random()*360.0);
			positionOnTarget(tmpBody);
			// The fruit cell is picked from 1 to 8, so column 0 of the fruit strip is never used.
			// The texture must be at least 9 * 64 = 576 px wide.
			randomValue = (int)(Math.random() * 8) + 1;
			tmpBody.index=randomValue;
			regionA = new e1.j_2(texFruit, randomValue * 64, 0, 64, 64);
			tmpBody.decal = h1.b_2.c(tmpBody.width, tmpBody.height, regionA);
			tmpBody.decal.f(770, 771);
			tmpBody.decal.h(tmpBody.x, tmpBody.y, tmpBody.z);
			fruits.c(tmpBody);
		}
	}

	@Override
	public void K (Throwable t) {
	}

	public void setupCamera () {
		gl.e(3042);
		gl.e(2884);
		gl.e(2929);
		gl.g(770, 771);
		camera3d = new d1.k_2(67.0F, y0.h_2.b.getWidth(), y0.h_2.b.getHeight());
		camera3d.a.r(cameraX, cameraY, cameraZ);
		camera3d.a(lookX, lookY, lookZ);
		camera3d.h = 0.1F;
		camera3d.i = 1000.0F;
		camera3d.i();
		environment = new f1.c_2();
		environment.q(new g1.b_2(g1.b_2.l, 1.0F, 1.0F, 1.0F, 1.0F));
		environment.u(new i1.c_2().b(0.2F, 0.2F, 0.2F, 5.0F, -5.0F, -2.0F));
		cameraUpdater = new l1.b_2(camera3d);
		cameraController = new l1.f_2(camera3d);
		cameraController.f0(50.0F);
		modelBatch = new f1.f_2();
		decalBatch = new h1.c_2(new h1.a_2(camera3d));
	}

	public void createGround () {
		ground = new GameObject();
		ground.width = 100;
		ground.height = 0.1F;
		ground.depth = 100;
		ground.y = unitScale * -2.0F;
		initBody(ground, texGround, null);
		ground.model = modelBuilder.d(ground.width, ground.height, ground.depth, 32, ground.material, ground.attributes);
		ground.instance = new g_2(ground.model);
		ground.instance.e.z(0, ground.y, 0);
		modelInstances.c(ground.instance);
	}

	public void setupInput () {
		y0.l_2 multiplexer = new y0.l_2();
		o1.a_2 gd = new o1.a_2(this);
		multiplexer.a(this);
		multiplexer.a(gd);
		input = y0.h_2.a.a();
		input.s(multiplexer);
	}

	@Override
	public boolean T (int keycode) {
		return false;
	}

	@Override
	public boolean U (int keycode) {
		// Back key closes the open overlay, otherwise returns to the menu or exits
		if (keycode == 4) {
			// The pause layer takes priority over the shop layer.
			if (layerPause.K()) {
				layerPause.a0(false);
			} else if (layerShop.K()) {
				layerShop.a0(false);
			} else if (!menuState.equals("menu")) {
				returnToMenu();
			} else {
				System.exit(0);
			}
		}
		return false;
	}

	public void layoutMenuButtons () {
		menuRow = 0;
		menuLeft=(screenWidth-menuButtonWidth)/2;
		// This centres the whole menu block vertically. With 3 buttons 144 high and a gap of 72 on
		// a 1920 px screen: (1920 - 3 * 216 + 72) / 2 = 672, which is also (1920 - 576) / 2.
		menuTop=(screenHeight-menuCount*(menuButtonHeight+menuButtonGap)+menuButtonGap)/2;

		for (int i = 0; i < menuCount; i++) {
			menuButtonX=menuLeft;
			// Rows are laid out top-down from menuTop and then flipped to y-up below. Row 0 at
			// that size ends at 816, so its y is 1920 - 816 = 1104.
			menuButtonY=menuTop+menuRow*(menuButtonGap+menuButtonHeight)+menuButtonHeight;

			regionA = new e1.j_2(texMenuButton, 0, 0, texMenuButton.t() / 2, texMenuButton.V());
			regionB = new e1.j_2(texMenuButton, texMenuButton.t() / 2, 0, texMenuButton.t() / 2, texMenuButton.V());

			btnMain = new t1.b_2(regionA);
			// The click handler maps bMenu0, bMenu1 and bMenu2 to game, scores and info. This
			// relies on menuTitles holding PLAY, SCORES and INFO in that order.
			btnMain.U("bMenu"+menuRow);
			btnMain.b0(menuButtonWidth);
			btnMain.T(menuButtonHeight);
			btnMain.c0(menuButtonX);
			btnMain.d0(screenHeight - menuButtonY);
			btnMain.j(new u1.b_2() {
				@Override
				public void l(s1.f_2 event, float x, float y) {
					pressedName = event.e().w();
					playSound(sndMenuSelect);
					if (pressedName.equals("bMenu" + 0)) menuState = "game";
					if (pressedName.equals("bMenu" + 1)) menuState = "scores";
					if (pressedName.equals("bMenu" + 2)) menuState = "info";
					if (adsEnabled) {
						bridge.showBanner(false);
					}
					updateScreen();
				}
			});
			layerMenu.g0(btnMain);
			tmpLabel=new t1.c_2(menuTitles.get(i), styleLarge);
			tmpLabel.c0(btnMain.G()+(btnMain.F()-tmpLabel.F())/2);
			tmpLabel.d0(btnMain.H()+(btnMain.v()-tmpLabel.v())/2+4*scale);
			tmpLabel.Z(s1.i_2.disabled);
			layerMenu.g0(tmpLabel);
			menuRow++;
		}
	}

	public void sendRequest () {
		request = new o_2.a_2();
		request.j("GET");
		request.i("");
		request.k("yandex.ru");
		y0.h_2.f.a(request, this);
	}

	public void updateScreen () {
		// The whole UI is rebuilt from scratch for the current menuState. Input is rewired at the
		// end, so this is the single entry point for any screen change.
		stageMain.m0();
		stageBack.m0();
		layerGame.k();
		layerMenu.k();
		layerInfo.k();
		layerPause.k();
		layerShop.k();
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
		if (!menuState.equals("menu")) {
			createMenuButton();
		}
		// The layers are re-added in the same order every time, with the info, pause and shop
		// overlays last.
		stageMain.g0(layerMenu);
		stageMain.g0(layerGame);
		stageMain.g0(layerInfo);
		stageMain.g0(layerPause);
		stageMain.g0(layerShop);
		setupInput();
	}

	public void startGame () {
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
		resetLevel();
		sendRequest();
	}

	public void showPauseMenu () {
		layerPause.k();
		layerPause.a0(true);
		drawBackground(layerPause);
		createOptionButtons();
		regionA = new e1.j_2(texClose, 0, 0, 64, 64);
		regionB = new e1.j_2(texClose, 64, 0, 64, 64);
		btnClose = new t1.b_2(regionA);
		btnClose.b0(buttonWidth);
		btnClose.T(buttonHeight);
		btnClose.c0(screenWidth - btnClose.F() - 8 * scale);
		btnClose.d0(screenHeight - btnClose.v() - 8 * scale);
		btnClose.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				layerPause.a0(false);
			}
		});
		layerPause.g0(btnClose);
	}

	public void showShop () {
		layerShop.k();
		layerShop.a0(true);
		drawBackground(layerShop);
		shopItems.clear();
		int gapX=(int)(160*scale);
		int gapY=(int)(scale*56);
		for (int j = 0; j < shopRows; j++) {
			for (int i = 0; i < shopPerRow; i++) {
				int idx=shopPerRow*j+i;
				shopItem = new GameObject();
				shopItem.name = "Shop" + (shopPerRow*j+i);
				float itemWidth = 20 * scale;
				shopItem.width = itemWidth;
				float itemHeight = scale * 80;
				shopItem.height = itemHeight;
				// The grid width is shopPerRow items minus one trailing gap, which is 200 * scale
				// for two columns. At scale 1 on a 480 wide screen, the columns start at x 140 and
				// 320.
				shopStartX = (int)((screenWidth - (shopPerRow * (itemWidth + gapX) - gapX)) / 2.0F);
				// The top row is placed so the rows stack downward around the centre. At scale 1
				// on an 800 high screen, the rows sit at y 576, 440, 304 and 168.
				shopStartY = (int)((screenHeight + ((shopRows - 1) * (itemHeight + gapY) - gapY)) / 2.0F);
				shopItem.x = shopStartX + i * (itemWidth + gapX);
				shopItem.y = shopStartY - j * (itemHeight + gapY);
				shopItem.index = idx;
				shopItem.available = false;
				shopItem.purchased = purchased.get(idx).booleanValue();
				// Each knife is a 48 x 256 column of the knife strip, picked by index. The same
				// slicing is used in throwKnife.
				regionA = new e1.j_2(texKnife, shopItem.index * 48, 0, 48, 256);
				shopItem.image = new t1.b_2(regionA);
				shopItem.image.U("Shop" + (shopPerRow*j+i));
				shopItem.image.b0(shopItem.width);
				shopItem.image.T(shopItem.height);
				shopItem.image.c0(shopItem.x);
				shopItem.image.d0(shopItem.y);
				shopItem.image.j(new u1.b_2() {
					@Override
					public void l(s1.f_2 event, float x, float y) {
						pressedName = event.e().w();
						// The index comes back from the "Shop" + idx name. It matches shopItems
						// only because items are appended in the same row-major order as idx.
						shopIndex = Integer.parseInt(pressedName.replaceAll("Shop", ""));
						GameObject item = shopItems.get(shopIndex);
						boolean available = item.available;
						if (available) {
							selectedKnife = shopIndex;
						}
						// Only an unowned, affordable item costs points. Picking an owned knife
						// just selects it. An unaffordable, unowned item does nothing but refresh.
						if (available && !item.purchased) {
							item.purchased = true;
							purchased.w(shopIndex, Boolean.TRUE);
							score -= item.price;
							labelAvailable.n0("Available: " + score);
							playSound(sndMenuSelect);
						}

						refreshShopItems();
						savePreferences();
					}
				});

				layerShop.g0(shopItem.image);
				// Prices double per slot, 100 * 2^idx, from 100 at slot 0 to 12800 at slot 7. Slot
				// 0 is always owned by loadPurchases.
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
				s1.b_2 priceLabel = new t1.c_2(pressedName, styleLarge);
				priceLabel.c0(shopItem.x + (shopItem.width - priceLabel.F())/2 - 2);
				priceLabel.d0(shopItem.y - priceLabel.v() - 8 * scale);
				priceLabel.Q(0f, 0.5f, 0.91f, 1f);
				priceLabel.Z(s1.i_2.disabled);
				layerShop.g0(priceLabel);
				shopItems.c(shopItem);
			}
		}
		labelAvailable = new t1.c_2("Available: " + score, styleMedium);
		labelAvailable.c0(24 * scale);
		labelAvailable.d0(screenHeight - labelAvailable.v() - 4 * scale);
		labelAvailable.Z(s1.i_2.disabled);
		layerShop.g0(labelAvailable);
		// The frame is first placed on the last item built. refreshShopItems then moves it onto
		// the selected knife, so it has to run after shopFrame and labelAvailable exist.
		shopFrame = new t1.b_2(texFrame);
		shopFrame.b0(shopItem.width + 24 * scale);
		shopFrame.T(shopItem.height + 24 * scale);
		shopFrame.c0(shopItem.x - 12 * scale);
		shopFrame.d0(shopItem.y - 12 * scale);
		layerShop.g0(shopFrame);
		regionA = new e1.j_2(texClose, 0, 0, 64, 64);
		btnClose = new t1.b_2(regionA);
		btnClose.b0(buttonWidth);
		btnClose.T(buttonHeight);
		btnClose.c0(screenWidth - btnClose.F() - 8 * scale);
		btnClose.d0(screenHeight - btnClose.v() - 8 * scale);
		btnClose.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				layerShop.a0(false);
			}
		});
		layerShop.g0(btnClose);
		refreshShopItems();
	}

	public void createSky () {
		skyBody=new GameObject();
		skyBody.width=100;
		skyBody.height=100;
		skyBody.depth=100;
		initBody(skyBody, texSky, null);
		skyBody.model=modelBuilder.d(skyBody.width, skyBody.height, skyBody.depth, 32, skyBody.material, skyBody.attributes);
		skyBody.instance = new g_2(skyBody.model);
		// The sky box is flipped 180 degrees about the x axis.
		skyBody.instance.e.i(1,0,0,180);
		modelInstances.c(skyBody.instance);
	}

	public void createHud () {
		labelLevel = new t1.c_2(strLevel+":", styleMedium);
		labelLevel.c0(buttonWidth + 24 * scale);
		labelLevel.d0(screenHeight - labelLevel.v() - 16 * scale);
		layerGame.g0(labelLevel);
		labelKnives = new t1.c_2("0", styleMedium);
		labelKnives.k0(16);
		labelKnives.c0(screenWidth - buttonWidth - labelKnives.F() - 24 * scale);
		labelKnives.d0(labelLevel.H());
		layerGame.g0(labelKnives);
		labelHits = new t1.c_2("0", styleSmall);
		labelHits.k0(8);
		labelHits.c0(16 * scale);
		labelHits.d0(screenHeight - labelHits.v() - buttonHeight - 16 * scale);
		// The hit and score labels stay hidden while their counts are zero. updateHud shows them
		// once the counts become positive.
		if (hitCount == 0) {
			labelHits.a0(false);
		}
		layerGame.g0(labelHits);
		labelScore = new t1.c_2(""+score, styleSmall);
		labelScore.k0(16);
		labelScore.c0(screenWidth - labelScore.F() - 16 * scale);
		labelScore.d0(screenHeight - labelScore.v() - buttonHeight - 16 * scale);
		if (score==0) {
			labelScore.a0(false);
		}
		layerGame.g0(labelScore);
	}

	@Override
	public boolean V (float x, float y, int pointer, int button) {
		return false;
	}

	public void showInfo () {
		for (int i = 0; i < infoLines.d; i++) {
			infoText = infoLines.get(i);
			infoOffsetY=(int)(infoLines.d*fontMid.s()/2);
			tmpLabel=new t1.c_2(infoText, styleMedium);
			tmpLabel.W((screenWidth - tmpLabel.F())/2, infoOffsetY+(screenHeight-tmpLabel.v()-i*fontMid.s()*2f)/2);
			tmpLabel.Z(s1.i_2.disabled);
			layerMenu.g0(tmpLabel);
		}
	}

	@Override
	public boolean W (float initialDistance, float distance, float unused1, float unused2) {
		return false;
	}

	public void showScores () {
		for (int i = 0; i < scoreRecords.d; i++) {
			tmpBody = scoreRecords.get(i);
			s1.b_2 line=new t1.c_2(Integer.toString(i+1) + ". ", styleMedium);
			// Rows start at 15% of the screen width. The level, knives and score columns sit 70,
			// 220 and 300 scaled units to the right.
			line.c0((screenWidth-screenWidth*0.7f)/2);
			line.d0((screenHeight+fontMid.s()*9)/2 - fontMid.s()*i);
			line.Z(s1.i_2.disabled);
			layerMenu.g0(line);
			s1.b_2 Lines=new t1.c_2(strLevel+" "+tmpBody.level,styleMedium);
			Lines.c0(line.G() + 70 * scale);
			Lines.d0((screenHeight+fontMid.s()*9)/2 - fontMid.s()*i);
			Lines.Z(s1.i_2.disabled);
			layerMenu.g0(Lines);
			s1.b_2 Livess=new t1.c_2(""+tmpBody.knives,styleMedium);
			Livess.c0(line.G() + 220 * scale);
			Livess.d0((screenHeight+fontMid.s()*9)/2 - fontMid.s()*i);
			Livess.Z(s1.i_2.disabled);
			layerMenu.g0(Livess);
			s1.b_2 Scoress=new t1.c_2(""+tmpBody.score,styleMedium);
			Scoress.c0(line.G() + 300 * scale);
			Scoress.d0((screenHeight+fontMid.s()*9)/2 - fontMid.s()*i);
			Scoress.Z(s1.i_2.disabled);
			layerMenu.g0(Scoress);
		}
	}

	@Override
	public boolean X (float x, float y, int count, int button) {
		return false;
	}

	public void createOptionButtons () {
		d1.b_2 c = d1.b_2.e;
		String[][] pressedNames = new String[][] {
				{"MUSIC ON", "MUSIC OFF"},
				{"SOUND ON", "SOUND OFF"},
				{"VIBRATION ON", "VIBRATION OFF"}};
		for (int i = 0; i < 3; i++) {
			if (i==0) {
				if (musicOn) {
					c=d1.b_2.s;
					pressedName=pressedNames[i][0];
				} else {
					c=d1.b_2.e;
					pressedName=pressedNames[i][1];
				}
			}
			if (i==1) {
				if (soundOn) {
					c=d1.b_2.s;
					pressedName=pressedNames[i][0];
				} else {
					c=d1.b_2.e;
					pressedName=pressedNames[i][1];
				}
			}
			if (i==2) {
				if (vibrateOn) {
					c=d1.b_2.s;
					pressedName=pressedNames[i][0];
				} else {
					c=d1.b_2.e;
					pressedName=pressedNames[i][1];
				}
			}
			s1.b_2 optionLabel = new t1.c_2(pressedName, styleMedium);
			optionLabel.U("lbl"+i);
			optionLabel.R(c);
			optionLabel.c0((screenWidth-optionLabel.F())/2);
			// The three options stack downward from above the centre, each step one label height
			// plus 32 * scale.
			optionLabel.d0((screenHeight+(optionLabel.v()+32*scale)*2)/2 - (optionLabel.v()+32*scale)*i);
			optionLabel.j(new u1.b_2() {
				@Override
				public void l(s1.f_2 event, float x, float y) {
					t1.c_2 clickedLabel = (t1.c_2)event.e();
					pressedName = event.e().w();
					playSound(sndMenuSelect);
					// Labels are named lbl0 to lbl2 in the same order as pressedNames, covering
					// music, sound and vibration. Every toggle is saved right away.
					if (pressedName.equals("lbl" + 0)) {
						if (musicOn = !musicOn) {
							clickedLabel.R(d1.b_2.s);
							clickedLabel.n0(pressedNames[0][0]);
							music.h();
						} else {
							clickedLabel.R(d1.b_2.e);
							clickedLabel.n0(pressedNames[0][1]);
							music.stop();
						}
					}
					if (pressedName.equals("lbl" + 1)) {
						if (soundOn = !soundOn) {
							clickedLabel.R(d1.b_2.s);
							clickedLabel.n0(pressedNames[1][0]);
						} else {
							clickedLabel.R(d1.b_2.e);
							clickedLabel.n0(pressedNames[1][1]);
						}
					}
					if (pressedName.equals("lbl" + 2)) {
						if (vibrateOn = !vibrateOn) {
							clickedLabel.R(d1.b_2.s);
							clickedLabel.n0(pressedNames[2][0]);
						} else {
							clickedLabel.R(d1.b_2.e);
							clickedLabel.n0(pressedNames[2][1]);
						}
					}
					savePreferences();
				}
			});
			layerPause.g0(optionLabel);
		}
	}

	@Override
	public boolean Y (float x, float y) {
		if (menuState.equals("game")) {
		}
		return false;
	}

	public void createTitle () {
		// Row 1 of the 128-px title strip is used for the Russian title and row 0 otherwise.
		int idx = strLang == "ru" ? 1 : 0;
		regionA = new e1.j_2(texTitle, 0, idx * 128, 512, 128);
		btnMain = new t1.b_2(regionA);
		btnMain.b0(460 * scale);
		btnMain.T(120 * scale);
		btnMain.c0((screenWidth - btnMain.F()) / 2);
		btnMain.d0((screenHeight - btnMain.v() * 1));
		layerMenu.g0(btnMain);
	}

	@Override
	public void Z () {
		// The frame time is read once here and used by every timer this frame.
		delta = y0.h_2.b.a();
		secondTimer += delta;
		touchX = input.r();
		touchY = input.u();

		gl.d(1, 1, 1, 1);
		gl.J(0, 0, screenWidth, screenHeight);
		gl.j0(16640);
		stageBack.f0(delta);
		stageBack.o0();
		// 3D models are drawn between the background stage and the sprites, and only during play.
		// The UI stage is drawn last so it stays on top.
		if (menuState=="game") {
			renderModels();
		}
		spriteBatch.n().n(camera.f);
		spriteBatch.i();
		spriteBatch.t(d1.b_2.e);
		if (menuState == "menu") {
			renderMenu();
		} else if (menuState == "levels") {
			renderLevels();
		} else if (menuState == "game") {
			updateGame();
		}
		spriteBatch.b();
		stageMain.f0(delta);
		stageMain.o0();
	}

	public void loadPurchases () {
		purchased.clear();
		for (int i = 0; i < shopPerRow * shopRows; i++) {
			purchased.c(prefs.b("buy" + (i + 1)));
		}
		// Slot 0 is forced to owned whatever the stored value, so the default knife is always
		// usable. Keys are 1-based: buy1 to buy8.
		purchased.w(0, Boolean.TRUE);
	}

	@Override
	public void a () {
		fontBig.a();
		fontMid.a();
		fontAccent.a();
		texAd.a();
		texBoard.a();
		texBgMenu.a();
		texBgOptions.a();
		texMenuButton.a();
		texClose.a();
		texExtra.a();
		texKnifeButton.a();
		texMenuIcon.a();
		texPause.a();
		texSettings.a();
		texShop.a();
		texSound.a();
		texClose.a();
		texCircle1.a();
		texCircle2.a();
		texCircle3.a();
		texFrame.a();
		texFruit.a();
		texKnife.a();
		texGround.a();
		texSky.a();
		texSplash.a();
		texTitle.a();
		music.a();
		sndHitFruit.a();
		sndHitKnife.a();
		sndHitWood.a();
		sndMenuEnter.a();
		sndMenuSelect.a();
		sndSplashWin.a();
		sndSplashLose.a();
		sndThrow.a();
	}

	public void loadPreferences () {
		// Missing keys fall back to a score of 0, knife slot 0, and music, sound and vibration on.
		if (prefs.c("score")) {
			score=prefs.e("score");
		} else {
			score=0;
		}
		if (prefs.c("knife")) {
			selectedKnife=prefs.e("knife");
		} else {
			selectedKnife=0;
		}
		if (prefs.c("music")) {
			musicOn=prefs.b("music");
		} else {
			musicOn=true;
		}
		if (prefs.c("sound")) {
			soundOn=prefs.b("sound");
		} else {
			soundOn=true;
		}
		if (prefs.c("vibrate")) {
			vibrateOn=prefs.b("vibrate");
		} else {
			vibrateOn=true;
		}
		loadLevels();
		loadPurchases();
	}

	public void loadLevels () {
		scoreRecords.clear();
		// Ten record slots are read under keys 1 to 10.
		for (int j = 0; j < 10; j++) {
			tmpBody = new GameObject();
			tmpBody.level=prefs.e("level"+(j+1));
			tmpBody.knives=prefs.e("knives"+(j+1));
			tmpBody.score=prefs.e("scores"+(j+1));
			scoreRecords.c(tmpBody);
		}
	}

	@Override
	public void c () {
	}

	@Override
	public boolean c0 (float x, float y, int pointer, int button) {
		return false;
	}

	public n_2 loadImage (String s) {
		// Every image is loaded from data/img/ with linear filtering and repeat wrapping.
		texCache = new n_2(y0.h_2.e.b("data/img/" + s));
		texCache.w(n_2.a_2.Linear, n_2.a_2.Linear);
		texCache.y(n_2.b_2.Repeat, n_2.b_2.Repeat);
		return texCache;
	}

	@Override
	public void d () {
	}

	public z0.a_2 loadMusicAsset (String s) {
		return y0.h_2.c.n(y0.h_2.e.c(s, y0.g_2.a_2.Internal));
	}

	public z0.b_2 loadSoundAsset (String s) {
		return y0.h_2.c.m(y0.h_2.e.c(s, y0.g_2.a_2.Internal));
	}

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
			// The knife starts 9 units above the target, in front of its rim at 0.9 of the
			// half-depth. This is the same radius fruits and stuck knives use.
			tmpBody.y = target.y + unitScale * 9.0F;
			tmpBody.z = target.z + target.depth * 0.9F / 2.0F;
			// Higher knife slots fall faster. At scale 2.25, slot 0 moves 2.25 units per frame and
			// slot 7 moves (7 * 0.5 + 1) * 2.25 = 10.125.
			tmpBody.speed = (knife * 0.5F + 1.0F) * scale;
			tmpBody.flying = true;
			regionA = new e1.j_2(texKnife, knife * 48, 0, 48, 256);
			tmpBody.decal = h1.b_2.c(tmpBody.width, tmpBody.height, regionA);
			tmpBody.decal.f(770, 771);
			tmpBody.decal.h(tmpBody.x, tmpBody.y, tmpBody.z);
			knives.c(tmpBody);
			playSound(sndThrow);
		}
	}

	public void playSound (z0.b_2 sound) {
		if (soundOn) {
			sound.h();
		}
	}

	public void processInput () {
		touchX = input.r() - layerMenu.G();
		// The touch is flipped to y-up screen coordinates so isTouching can compare it with button
		// positions.
		touchY = screenHeight - (input.u() + layerMenu.H());
		if (input.b(46)) {
			updateScreen();
		}
		if (input.b(81)) {
			if (levelCount<maxLevel) {
				levelCount++;
				updateScreen();
			}
		}
		if (input.b(69)) {
			if (levelCount>1) {
				levelCount--;
				updateScreen();
			}
		}
		if (input.j()) {
			touchHeld=true;
			// A throw is blocked while the touch is over a game button, while the pause or shop
			// layer is open, or once the level's knife budget is spent.
			if (!touchesButton() && !layerPause.K() && !layerShop.K() && knivesThrown<knivesPerLevel) {
				throwKnife();
			}
		}
		if (!input.c()&&touchHeld) { touchHeld=false; }
	}

	public void initBody (GameObject body, n_2 texture, d1.b_2 color) {
		// A fresh builder is created for every body. Callers must call initBody before using
		// modelBuilder.
		modelBuilder = new i_2();
		// With no texture, a 1x1 pixmap filled with the given colour is used, so the body is drawn
		// in a flat colour.
		if (texture == null) {
			pixmap = new l_2(1, 1, l_2.c_2.RGBA8888);
			pixmap.G(color);
			pixmap.q();
			texture = new n_2(pixmap);
		}
		body.textureAttribute = g1.j_2.i(texture);
		l1.n_2 descriptor = body.textureAttribute.f;
		descriptor.d = descriptor.e = n_2.a_2.Linear;
		descriptor.g = descriptor.f = n_2.b_2.Repeat;
		body.material = new f1.d_2(body.textureAttribute);
		body.material.q(new g1.a_2(0.99F));
		body.material.q(new g1.f_2(g1.f_2.h, 0.5F));
		body.material.q(new g1.g_2(g1.g_2.g, 0));
		body.attributes = 25L;
	}

	public void checkFruitHits (GameObject knife) {
		// This walks backwards so removing a fruit by index does not skip the next one. Each fruit
		// is worth levelCount * 10.
		for (int i = fruits.d - 1; i >= 0; i--) {
			if (Math.abs((otherBody = fruits.get(i)).x - knife.x) < knife.width && Math.abs(otherBody.z - knife.z) < knife.depth && knife.y - otherBody.y < knife.height) {
				score += levelCount * 10;
				roundScore += levelCount * 10;
				playSound(sndHitFruit);
				splitFruit(otherBody);
				fruits.s(i);
			}
		}
	}

	public void savePreferences () {
		prefs.a("score", score);
		prefs.a("knife", selectedKnife);
		prefs.d("music", musicOn);
		prefs.d("sound", soundOn);
		prefs.d("vibrate", vibrateOn);
		for (int i = 0; i < purchased.d; i++) {
			prefs.d("buy" + (i + 1), purchased.get(i).booleanValue());
		}
		prefs.flush();
	}

	public boolean checkKnifeHits (GameObject knife) {
		boolean hit = false;
		for (int i = 0; i < knives.d; i++) {
			otherBody = knives.get(i);
			if (otherBody != knife) {
				if (Math.abs(otherBody.x - knife.x) < otherBody.width && Math.abs(otherBody.z - knife.z) < otherBody.depth) {
					playSound(sndHitKnife);
					// While the bonus is active, a collision does not count as a hit. The struck
					// knife is removed and one charge is used. The bonus ends at zero charges.
					if (bonusActive) {
						bonusKnivesLeft--;
						labelKnivesLeft.n0("" + bonusKnivesLeft);
						if (bonusKnivesLeft == 0) {
							bonusActive = false;
							labelKnivesLeft.a0(false);
						}
						knives.s(i);
					} else {
						hit = true;
					}
				}
			}
		}
		return hit;
	}

	public void saveLevels () {
		for (int i = 0; i < scoreRecords.d; i++) {
			tmpBody = scoreRecords.get(i);
			// Records with a higher level than the current one are passed over. Only the first
			// record at or below the current level is touched, then the loop stops.
			if (levelCount < tmpBody.level) { continue; }
			otherBody = new GameObject();
			otherBody.level = levelCount;
			otherBody.knives = hitCount;
			otherBody.score = score;
			scoreRecords.m(i, otherBody);
			scoreRecords.p();
			break;
		}
		for (int i = 0; i < scoreRecords.d; i++) {
			tmpBody = scoreRecords.get(i);
			// All ten records are written back under 1-based keys, matching the ones loadLevels
			// reads.
			prefs.a("level" + (i+1), tmpBody.level);
			prefs.a("knives" + (i+1), tmpBody.knives);
			prefs.a("scores" + (i+1), tmpBody.score);
		}
		prefs.flush();
	}

	public void nextLevel () {
		roundOver = false;
		updatesStopped = false;
		layerInfo.k();
		// Preferences and records are saved before levelCount changes, so the stored record holds
		// the level just played.
		savePreferences();
		saveLevels();
		if (resultText=="win") {
			// A win advances one level up to maxLevel (1000). Past that, play restarts at level 1
			// and the scores screen is shown. A loss restarts at level 1.
			if (levelCount<maxLevel) {
				levelCount++;
			} else {
				levelCount=1;
				menuState="scores";
			}
		}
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

	public void updateTimer () {
		// Whole seconds are counted. Any time past one second is discarded when the accumulator
		// resets. 3661 seconds reads 01:01:01, and hours do not wrap.
		if (secondTimer >= 1f) {
			secondTimer = 0f;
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
		// When pending, the info screen opens one second after being requested.
		if (infoPending && (infoTimer += delta) >= 1f) {
			infoTimer = 0f;
			menuState = "info";
			updateScreen();
			infoPending = false;
		}
	}

	// Places a body on the rim of the target at its current angle
	public void positionOnTarget (GameObject body) {
		// The rim radius is 0.9 of the half-width: 0.9 * 3.5 = 3.15 units for the standard target.
		// The angle is in degrees.
		body.x = target.x + target.width * 0.9F / 2.0F * (float)Math.cos(body.angle * 3.141592653589793 / 180.0);
		body.y = target.y + body.height;
		body.z = target.z - target.depth * 0.9F / 2.0F * (float)Math.sin(body.angle * 3.141592653589793 / 180.0);
	}

	public void updateResultDelay () {
		// The result popup appears one second after endRound has frozen the round.
		if (resultPending && (resultTimer += delta) >= 1.0F) {
			resultTimer = 0.0F;
			resultPending = false;
			showResult(resultText);
		}
	}

	public void rotateWithTarget (GameObject body) {
		// Stuck knives turn with the target by the same per-frame step as the target and the
		// fruits, and sit half their height above its top.
		body.angle = body.angle + target.direction * target.speed;
		body.x = target.x + target.width * 0.9F / 2.0F * (float)Math.cos(body.angle * 3.141592653589793 / 180.0);
		body.y = target.y + body.height * 0.5F;
		body.z = target.z - target.depth * 0.9F / 2.0F * (float)Math.sin(body.angle * 3.141592653589793 / 180.0);
	}

	@Override
	public void m () {
	}

	public void renderModels () {
		cameraUpdater.k0();
		cameraController.g0();
		modelBatch.m(camera3d);
		modelBatch.q(modelInstances, environment, shader);
		modelBatch.q(fruitInstances, environment, shader);
		modelBatch.q(knifeInstances, environment, shader);
		modelBatch.q(sceneInstances, environment, shader);
		modelBatch.b();
	}

	public void updateShopItem (int column, int row, GameObject item) {
		// An item counts as available when it is owned or the current score covers its price.
		// Unavailable items are drawn at half opacity.
		item.available = item.purchased;
		if (score >= item.price) {
			item.available = true;
		}
		if (!item.available) {
			item.image.Q(1.0F, 1.0F, 1.0F, 0.5F);
		}
		if (item.available) {
			item.image.Q(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	@Override
	public boolean n (int x, int y, int pointer, int button) {
		stageMain.n(x, y, pointer, button);
		if (!roundOver && menuState.equals("game")) {
			touchActive = true;
		}
		return false;
	}

	public void rotateTarget () {
		// The target occasionally reverses direction and resets its speed
		randomValue = (int)(Math.random() * (levelCount * 5 + 200));
		if (randomValue == 0) {
			target.direction = -target.direction;
			target.speed = target.baseSpeed;
		}
		target.angle = target.angle + target.direction * target.speed;
		// Speed keeps rising every frame until the next reversal. At level 1 it gains 0.0051 per
		// frame, so after 100 frames it is about 0.51 faster than baseSpeed.
		target.speed = target.speed + (levelCount / 10000.0F + 0.005F);
		// The model is turned about the vertical axis with a 90 degree offset from the logical
		// angle. It is then moved to the target's position.
		Matrix4 matrix = target.instance.e.x(0.0F, 1.0F, 0.0F, target.angle + 90.0F);
		matrix.A(target.x, target.y, target.z);
	}

	public void showResult (String result) {
		resultText = result;
		if (result == "win") {
			playSound(sndSplashWin);
		}
		if (result == "lose") {
			playSound(sndSplashLose);
		}
		// Both outcomes clear the round flags here, so the next round starts from neither won nor
		// lost.
		vibrateLong();
		wonRound = false;
		lostRound = false;
		roundOver = true;
		updatesStopped = true;
		btnMain = new t1.b_2(texSplash);
		btnMain.b0(scale * 350);
		btnMain.T(scale * 300);
		btnMain.c0((screenWidth - btnMain.F()) / 2.0F);
		btnMain.d0((screenHeight - btnMain.v()) / 2.0F);
		layerInfo.g0(btnMain);
		regionA = new e1.j_2(texClose, 0, 0, 64, 64);
		btnClose = new t1.b_2(regionA);
		btnClose.b0(buttonWidth);
		btnClose.T(buttonHeight);
		btnClose.c0(btnMain.G() + btnMain.F() - btnClose.F() - scale * 16);
		btnClose.d0(btnMain.H() + scale * 24);
		btnClose.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				nextLevel();
			}
		});
		layerInfo.g0(btnClose);
		regionA = new e1.j_2(texExtra, 0, 0, 64, 64);
		btnClose = new t1.b_2(regionA);
		btnClose.b0(buttonWidth);
		btnClose.T(buttonHeight);
		btnClose.c0(btnMain.G() + scale * 16);
		btnClose.d0(btnMain.H() + scale * 24);
		btnClose.j(new u1.b_2() {
			@Override
			public void l(s1.f_2 event, float x, float y) {
				pressedName = event.e().w();
				playSound(sndMenuSelect);
				// The result is already in score through endRound and fruit hits, so tripling
				// roundScore and adding it again gives four times the round's points in total. For
				// example, a roundScore of 120 adds 360 more, for a total gain of 480.
				roundScore *= 3;
				score += roundScore;
				nextLevel();
				if (adsEnabled) {
					bridge.showAd();
				}
				if (adsEnabled) {
					bridge.loadAd();
				}
			}
		});
		layerInfo.g0(btnClose);
		adIconExtra = new t1.b_2(texAd);
		adIconExtra.b0(scale * 24);
		adIconExtra.T(scale * 18);
		adIconExtra.c0(btnClose.G() + scale * 3);
		adIconExtra.d0(btnClose.H() + scale * 3);
		layerInfo.g0(adIconExtra);
		tmpLabel = new t1.c_2(strScore + ": " + score, styleMedium);
		tmpLabel.c0(btnMain.G() + (btnMain.F() - tmpLabel.F()) / 2.0F);
		tmpLabel.d0(btnMain.H() + btnMain.v() / 2.0F + tmpLabel.v());
		tmpLabel.Z(s1.i_2.disabled);
		layerInfo.g0(tmpLabel);
		if (result == "win") {
			pressedName = "WELL DONE!";
		}
		if (result == "lose") {
			pressedName = "GAME OVER!";
		}
		tmpLabel = new t1.c_2(pressedName, styleMedium);
		tmpLabel.c0(btnMain.G() + (btnMain.F() - tmpLabel.F()) / 2.0F);
		tmpLabel.d0(btnMain.H() + (btnMain.v() - tmpLabel.v()) / 2.0F);
		tmpLabel.Z(s1.i_2.disabled);
		layerInfo.g0(tmpLabel);
	}

	public void updateFruits () {
		for (int i = 0; i < fruits.d; i++) {
			tmpBody = fruits.get(i);
			tmpBody.angle = tmpBody.angle + target.direction * target.speed;
			positionOnTarget(tmpBody);
			tmpBody.decal.h(tmpBody.x, tmpBody.y, tmpBody.z);
			d1.a_2 cam = camera3d;
			tmpBody.decal.b(cam.a, cam.c);
			decalBatch.m(tmpBody.decal);
			decalBatch.flush();
		}
	}

	// Splits a hit fruit into a 4x4 grid of flying pieces
	public void splitFruit (GameObject fruit) {
		// Each piece takes a 16 x 16 px cell of the fruit's 64 px texture cell and a quarter of
		// its size. Row 0 starts at the fruit's top and goes down.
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
				piece.angle = (float)(Math.random() * 360.0);
				piece.speed = 0.3F * scale;
				piece.fallSpeed = scale * 0.05F;
				piece.distance = 0.0F;
				float regionWidth = piece.textureWidth;
				float regionHeight = piece.textureHeight;
				regionA = new e1.j_2(texFruit, fruit.index * 64 + col * regionWidth, row * regionHeight, regionWidth, regionHeight);
				piece.decal = h1.b_2.c(piece.width, piece.height, regionA);
				piece.decal.f(770, 771);
				piece.decal.h(piece.x, piece.y, piece.z);
				fruitPieces.c(piece);
			}
		}
	}

	public void updateKnives () {
		for (int i = 0; i < knives.d; i++) {
			tmpBody = knives.get(i);
			// A flying knife drops by its speed each frame and stops once its lower end reaches
			// the target's top. Landing re-enables throwing, so only one knife is ever in flight.
			if (tmpBody.flying && (tmpBody.y -= tmpBody.speed) - tmpBody.height / 2.0F <= target.y) {
				canThrow = true;
				tmpBody.angle = -90.0F;
				tmpBody.speed = 0.0F;
				tmpBody.flying = false;
				tmpBody.stuck = true;
				playSound(sndHitWood);
				vibrateShort();
				checkKnifeHits(tmpBody);
				checkFruitHits(tmpBody);
				if (!checkKnifeHits(tmpBody)) {
					hitCount++;
				}
				// A landing on another knife before the last throw loses the round. On the last
				// throw, a clean landing wins and a collision loses.
				if (knivesThrown < knivesPerLevel && checkKnifeHits(tmpBody)) {
					lostRound = true;
				}
				if (knivesThrown == knivesPerLevel) {
					if (!checkKnifeHits(tmpBody)) {
						wonRound = true;
					} else {
						lostRound = true;
					}
				}
			}
			if (tmpBody.stuck) {
				rotateWithTarget(tmpBody);
			}
			tmpBody.decal.h(tmpBody.x, tmpBody.y, tmpBody.z);
			d1.a_2 cam = camera3d;
			tmpBody.decal.b(cam.a, cam.c);
			decalBatch.m(tmpBody.decal);
			decalBatch.flush();
		}
		if (wonRound) {
			endRound("win");
		}
		if (lostRound) {
			endRound("lose");
		}
	}

	public void resetLevel () {
		// The knife budget grows with the level: level 1 gives 5 knives, level 10 gives 14. Bonus
		// charges are levelCount / 15 + 3, so levels 1 to 14 give 3 and level 30 gives 5.
		knivesLeft = knivesPerLevel = levelCount + 4;
		bonusKnifeCount = levelCount / 15 + 3;
		knivesThrown = 0;
		roundScore = 0;
		canThrow = true;
		bonusActive = false;
		if (musicOn) {
			music.h();
		}
	}

	@Override
	public boolean q (int amountX, int amountY) {
		return false;
	}

	public void updateEffects () {
		// Finished effects are removed from the end first, so the indices still to visit stay
		// valid.
		for (int i = effects.d - 1; i >= 0; i--) {
			if (!(effect = effects.get(i)).n()) {
				effect.m(spriteBatch, delta);
			} else {
				effects.s(i);
			}
		}
	}

	public boolean isTouching (t1.b_2 button) {
		return touchX >= button.G() && touchX <= button.G() + button.F() && touchY >= button.H() && touchY <= button.H() + button.v();
	}

	public void updatePieces () {
		// This runs backwards because pieces are removed by index inside the loop.
		for (int i = fruitPieces.d - 1; i >= 0; i--) {
			tmpBody = fruitPieces.get(i);
			float distance = tmpBody.distance = tmpBody.distance + tmpBody.speed;
			// Speed decays by 1% per frame, so a piece can travel at most 0.3 * scale / 0.01 = 30
			// * scale units. Pieces are dropped once outside ±3 units.
			tmpBody.speed = tmpBody.speed * 0.99F;
			tmpBody.x = (float)(tmpBody.originX + distance * Math.cos(tmpBody.angle * 3.141592653589793 / 180.0));
			tmpBody.y = (float)(tmpBody.originY - tmpBody.distance * Math.sin(tmpBody.angle * 3.141592653589793 / 180.0));
			tmpBody.decal.h(tmpBody.x, tmpBody.y, tmpBody.z);
			d1.a_2 cam = camera3d;
			tmpBody.decal.b(cam.a, cam.c);
			decalBatch.m(tmpBody.decal);
			decalBatch.flush();
			if (tmpBody.x < unitScale * -3.0F || tmpBody.x > unitScale * 3.0F || tmpBody.y < -3.0F * unitScale || tmpBody.y > unitScale * 3.0F) {
				fruitPieces.s(i);
			}
		}
	}

	public boolean touchesButton () {
		boolean touched = false;
		for (int i = 0; i < buttons.d; i++) {
			if (isTouching(buttons.get(i))) {
				touched = true;
			}
		}
		return touched;
	}

	@Override
	public boolean s (int x, int y, int pointer, int button) {
		stageMain.s(x, y, pointer, button);
		touchActive = false;
		return false;
	}

	public void updateGame () {
		updateResultDelay();
		// Everything except the pending result delay freezes while a round is over or updates are
		// stopped.
		if (!roundOver && !updatesStopped) {
			processInput();
			updateTimer();
			skyBody.instance.e.i(0.0F, 1.0F, 0.0F, 0.05F);
			rotateTarget();
			updateKnives();
			updateFruits();
			updatePieces();
			updateEffects();
			updateHud();
		}
	}

	public void refreshShopItems () {
		shopCellIndex = 0;
		labelAvailable.n0("Available: " + score);
		for (int j = 0; j < shopRows; j++) {
			for (int i = 0; i < shopPerRow; i++) {
				int idx = shopCellIndex = shopPerRow * j + i;
				updateShopItem(i, j, shopItem = shopItems.get(idx));
				if (shopCellIndex == selectedKnife) {
					shopFrame.c0(shopItem.x - scale * 12);
					shopFrame.d0(shopItem.y - scale * 12);
				}
			}
		}
	}

	@Override
	public boolean t (float x, float y, int pointer) {
		return false;
	}

	public void renderLevels () {
	}

	public void vibrateShort () {
		if (vibrateOn && input.t(y0.j_2.c_2.Vibrator)) {
			input.f(50);
		}
	}

	public void renderMenu () {
	}

	public void vibrateLong () {
		if (vibrateOn && input.t(y0.j_2.c_2.Vibrator)) {
			input.f(200);
		}
	}

	public void updateHud () {
		labelLevel.n0(strLevel + ":" + levelCount);
		labelKnives.n0("Knives:" + knivesLeft);
		if (hitCount > 0) {
			labelHits.n0("" + hitCount);
			labelHits.a0(true);
		}
		if (score > 0) {
			labelScore.n0("" + score);
			labelScore.a0(true);
		}
	}

	@Override
	public boolean w (float x, float y) {
		return false;
	}

	public void endRound (String result) {
		resultText = result;
		// The level-end bonus is levelCount * 100, added to both the running and the round score.
		// At level 3 that is 300.
		score += levelCount * 100;
		roundScore += levelCount * 100;
		roundOver = true;
		updatesStopped = true;
		resultPending = true;
	}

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
	public boolean y (char character) {
		return false;
	}

	public void loadStrings () {
		strLang = "en";
		if ("en".equals("en")) {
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
			infoLines.c("Throw knives at board.");
			infoLines.c("Don't hit other knives.");
			infoLines.c("Hit fruits to get score.");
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
			infoLines.c("");
			infoLines.c("");
			infoLines.c("");
			infoLines.c("");
		}

		// These titles set menuCount, and their order matches the bMenu indices handled in
		// layoutMenuButtons.
		menuTitles.c(strPlay);
		menuTitles.c(strScores);
		menuTitles.c("INFO");
		menuCount = menuTitles.d;
	}

	@Override
	public void z (int width, int height) {
		spriteBatch.n().v(0, 0, width, height);
	}

	public void createScene () {
		sceneBodies.clear();
		sceneInstances.clear();
		// The ground has to exist before the board, because createBoard reads ground.y.
		createSky();
		createGround();
		createBoard();
	}
}
