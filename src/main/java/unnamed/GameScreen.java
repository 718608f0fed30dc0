/*
 * Full-screen canvas that runs a GameScene and turns both keys and touches into the scene's key
 * calls. run() loops until stop() sets the shared static finished flag: each pass updates the
 * scene, paints it synchronously and sleeps out the rest of GameConfig.frameTime, then the app
 * quits through MainLet. Hiding the canvas pauses the scene and sets paused; paint then shows a
 * prompt, and the next key press resumes instead of being forwarded. pointerPressed stores the
 * touch point in pointerX/pointerY, which inArea reads. It picks rectangles from whichever screen
 * GameCanvas.instance.current is, and its mode or state, then sends a synthetic key through
 * keyPressed, so pausing applies to touches too.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The scene must be set through setScene before the canvas is shown, painted, given keys or run,
 * since every one of those paths dereferences scene without a null check.
 */
public final class GameScreen extends Canvas implements ScreenListener, Runnable {

	/**
	 * Set by hideNotify and cleared only by the next keyPressed; while true, paint draws the
	 * prompt instead of the scene and key events are not forwarded.
	 */
	private boolean paused;
	private GameScene scene;
	/**
	 * Static and volatile so a stop() from another thread is seen by the loop. Because it is
	 * static, one stop() ends the loop of every instance, and nothing here resets it, so a later
	 * run() returns at once and quits.
	 */
	private static volatile boolean finished;

	public GameScreen() {
		// Requested in the constructor so the canvas covers the whole display before it is first
		// shown; the touch rectangles below are laid out against Config.width and Config.height.
		this.setFullScreenMode(true);
	}

	protected final void hideNotify() {
		super.hideNotify();
		// The scene is paused before the flag is set, so the next paint already shows the prompt
		// over a paused scene.
		scene.pause();
		paused = true;
		Config.releaseResources();
	}

	/**
	 * Nothing is resumed here: the game stays paused behind the prompt until a key press, or a tap
	 * that maps to a key, reaches keyPressed.
	 */
	protected final void showNotify() {
		super.showNotify();
	}

	public final void paint(final Graphics graphics) {
		// Called from serviceRepaints in run(), so while paused the prompt is redrawn every frame
		// even though scene.update() keeps being called.
		if (paused) {
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, Config.width, Config.height);
			graphics.setColor(0xffffff);
			// The prompt is anchored by its horizontal centre and baseline at half the screen
			// size; for a 240x320 screen that point is (120, 160). The text asks for any key to
			// continue.
			graphics.drawString("按任意键继续", Config.width >> 1, Config.height >> 1, Graphics.HCENTER | Graphics.BASELINE);
		}
		else scene.paint(graphics);
	}

	public final void setScene(final GameScene scene) {
		this.scene = scene;
	}

	/**
	 * The first press after a pause is used up by resuming and never reaches the scene. A tap
	 * works the same way only if it lands in a mapped rectangle; a tap that maps to no key leaves
	 * the game paused.
	 */
	protected final void keyPressed(final int keyCode) {
		if (paused) {
			scene.resume();
			paused = false;
		}
		else scene.keyPressed(keyCode);
	}

	protected final void keyReleased(final int keyCode) {
		// Releases are dropped while paused. The key that resumed the game was not forwarded on
		// press, but its release is, because paused is already false by then.
		if (!paused) scene.keyReleased(keyCode);
	}

	/**
	 * Fixed-rate loop with GameConfig.frameTime as the frame budget in milliseconds. Each pass
	 * updates the scene, paints it right away, then waits out the rest of the budget.
	 */
	public final void run() {
		// finished is checked once per frame, so after stop() the current frame still finishes,
		// including its sleep, before the loop exits.
		while (!finished) {
			// One millisecond is taken off the start time, so the measured time is at least 1.
			// With a budget of 50 and a frame that finishes within the same millisecond, took is 1
			// and the thread sleeps 49.
			final long updateStart = System.currentTimeMillis() - 1;
			scene.update();
			repaint();
			// serviceRepaints blocks until paint has run, so drawing time counts against the frame
			// budget and the next update cannot overlap a paint still in progress.
			serviceRepaints();
			final long took = System.currentTimeMillis() - updateStart;
			// An overrun frame only yields and the next frame starts at once; lost time is never
			// made up. With a budget of 50 and took 70, the next update follows immediately.
			if (took >= GameConfig.frameTime)
				Thread.yield();
			else {
				try {
					// This branch only runs when took is below the budget, so the sleep time is
					// always positive; an interrupt merely ends this frame's wait early.
					Thread.sleep(GameConfig.frameTime - took);
				}
				catch (final InterruptedException e) {
				}
			}
		}
		// Reached only after stop() has set the flag, so the application quits from the game
		// thread once the loop is left.
		MainLet.quitApp();
	}

	/**
	 * area is {left, top, right, bottom} with both edges inclusive, tested against the stored
	 * pointer position. With area {0, 280, 48, 320}, the point (48, 320) hits and (49, 320)
	 * misses. pointerX and pointerY must be stored before any call.
	 */
	private boolean inArea(final int[] area) {
		// X坐标检测
		if (pointerX < area[0] || pointerX > area[2]) {
			return false;
		}
		// Y坐标检测
		if (pointerY < area[1] || pointerY > area[3]) {
			return false;
		}
		return true;
	}

	/**
	 * Two bottom-corner rectangles, each 2 units wide and 2 margins tall, left first and then
	 * right. They are computed once when the object is built, so later changes to Config do not
	 * move them. With width 240, height 320, unit 24 and margin 20: {0,280,48,320} and
	 * {192,280,240,320}.
	 */
	private int[][] softKeyAreas = { { 0, Config.height - (Config.margin << 1), Config.unit << 1, Config.height }, { Config.width - (Config.unit << 1), Config.height - (Config.margin << 1), Config.width, Config.height } }; // 软按键区
	/**
	 * Used only on the map scene: [0] is a top-left strip 4 units wide and one margin tall, [1]
	 * and [3] are bottom-left and bottom-right blocks 2 units wide and one margin tall, [2] is a
	 * full-width band from height-75 to the bottom, and [4] is the whole screen.
	 */
	private int[][] gameKeyAreas = { { 0, 0, Config.unit << 2, Config.margin }, { 0, Config.height - Config.margin, Config.unit << 1, Config.height }, { 0, Config.height - 75, Config.width, Config.height }, { Config.width - (Config.unit << 1), Config.height - Config.margin, Config.width, Config.height }, { 0, 0, Config.width, Config.height } }; // 虚拟按键区
	private int pointerX;
	private int pointerY;

	/** A tap is one press: lifting the pointer lets go of the arrows it may have sent. */
	protected final void pointerReleased(final int x, final int y) {
		// The release position is ignored; every lift sends releases for codes -1 through -4,
		// whether or not a touch pressed any of them, and keyReleased drops them while paused.
		for (int keyCode = -1; keyCode >= -4; keyCode--) keyReleased(keyCode);
	}

	// 触摸映射为按键：-3左 -4右 -5确定 -6左软键 -7右软键 42为*键
	protected final void pointerPressed(final int x, int y) {
		pointerX = x;
		pointerY = y;

		if (GameCanvas.instance.current == GameCanvas.instance.battleMenu) {
			// State 15 answers both soft keys; state 1, like 11 and 12 below, answers only the
			// right one.
			if (GameCanvas.instance.battleMenu.state == 15) {
				if (inArea(softKeyAreas[0])) keyPressed(-6);
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.battleMenu.state == 1) {
				if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.battleMenu.state == 2 || GameCanvas.instance.battleMenu.state == 3 || GameCanvas.instance.battleMenu.state == 4 || GameCanvas.instance.battleMenu.state == 5 || GameCanvas.instance.battleMenu.state == 6 || GameCanvas.instance.battleMenu.state == 7 || GameCanvas.instance.battleMenu.state == 8) {
				// Frame coordinates are shifted by half of Config.baseWidth and baseHeight to get
				// the screen coordinates inArea compares against. For example, a frame at x = -40
				// with baseWidth 240 starts at screen x 80; width and height are used unchanged.
				final int slotMenu0x = GameCanvas.instance.battleMenu.menuFrames[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.battleMenu.menuFrames[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.battleMenu.menuFrames[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.battleMenu.menuFrames[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.battleMenu.menuFrames[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.battleMenu.menuFrames[2].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.battleMenu.menuFrames[0].width;
				final int slotMenu0h = GameCanvas.instance.battleMenu.menuFrames[0].height;
				final int slotMenu1w = GameCanvas.instance.battleMenu.menuFrames[1].width;
				final int slotMenu1h = GameCanvas.instance.battleMenu.menuFrames[1].height;
				final int slotMenu2w = GameCanvas.instance.battleMenu.menuFrames[2].width;
				final int slotMenu2h = GameCanvas.instance.battleMenu.menuFrames[2].height;

				// Each row is {left, top, right, bottom}, in the order inArea expects, built from
				// the shifted origin plus the frame's size.
				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h } };

				if (inArea(areas[0])) { // 0
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					keyPressed(-3);
				}
				else if (inArea(areas[2])) { // 2
					keyPressed(-4);
				}
			}
			else if (GameCanvas.instance.battleMenu.state == 9) {
				final int slotMenu0x = GameCanvas.instance.battleMenu.itemFrames[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.battleMenu.itemFrames[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.battleMenu.itemFrames[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.battleMenu.itemFrames[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.battleMenu.itemFrames[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.battleMenu.itemFrames[2].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.battleMenu.itemFrames[0].width;
				final int slotMenu0h = GameCanvas.instance.battleMenu.itemFrames[0].height;
				final int slotMenu1w = GameCanvas.instance.battleMenu.itemFrames[1].width;
				final int slotMenu1h = GameCanvas.instance.battleMenu.itemFrames[1].height;
				final int slotMenu2w = GameCanvas.instance.battleMenu.itemFrames[2].width;
				final int slotMenu2h = GameCanvas.instance.battleMenu.itemFrames[2].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h } };
				if (inArea(areas[0])) { // 0
					GameCanvas.instance.battleMenu.saveIndex = 0;
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					GameCanvas.instance.battleMenu.saveIndex = 1;
					keyPressed(-5);
				}
				else if (inArea(areas[2])) { // 2
					GameCanvas.instance.battleMenu.saveIndex = 2;
					keyPressed(-5);
				}
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.battleMenu.state == 11) {
				if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.battleMenu.state == 12) {
				if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.battleMenu.state == 13 || GameCanvas.instance.battleMenu.state == 10) {
				if (inArea(softKeyAreas[0])) keyPressed(-6);
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
		}
		else if (GameCanvas.instance.current == GameCanvas.instance.mapScene) {
			// Checked in order: the top-left strip sends 42, the bottom-left block the left soft
			// key, and the bottom band confirms only while Config.canAct is set. A band tap while
			// canAct is false falls through to the last test, which confirms a tap anywhere
			// outside the bottom-right block when touch is enabled and the player is ready.
			if (inArea(gameKeyAreas[0])) keyPressed(42);
			else if (inArea(gameKeyAreas[1])) keyPressed(-6);
			else if (inArea(gameKeyAreas[2]) && Config.canAct) keyPressed(-5);
			else if (!inArea(gameKeyAreas[3]) && inArea(gameKeyAreas[4]) && Config.touchEnabled && Config.player.ready) keyPressed(-5);
		}
		else if (GameCanvas.instance.current == GameCanvas.instance.itemMenu) {
			// Mode 0 selects one of three labels and confirms; modes 1 and 2 reuse the first two
			// labels as left and right; modes 3 and 4 use dialog labels 2 and 3 as the two soft
			// keys and offer no right-soft-key fallback.
			if (GameCanvas.instance.itemMenu.mode == 0) {
				final int slotMenu0x = GameCanvas.instance.itemMenu.labels[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.itemMenu.labels[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.itemMenu.labels[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.itemMenu.labels[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.itemMenu.labels[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.itemMenu.labels[2].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.itemMenu.labels[0].width;
				final int slotMenu0h = GameCanvas.instance.itemMenu.labels[0].height;
				final int slotMenu1w = GameCanvas.instance.itemMenu.labels[1].width;
				final int slotMenu1h = GameCanvas.instance.itemMenu.labels[1].height;
				final int slotMenu2w = GameCanvas.instance.itemMenu.labels[2].width;
				final int slotMenu2h = GameCanvas.instance.itemMenu.labels[2].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h } };
				if (inArea(areas[0])) { // 0
					GameCanvas.instance.itemMenu.selected = 0;
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					GameCanvas.instance.itemMenu.selected = 1;
					keyPressed(-5);
				}
				else if (inArea(areas[2])) { // 2
					GameCanvas.instance.itemMenu.selected = 2;
					keyPressed(-5);
				}
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.itemMenu.mode == 1 || GameCanvas.instance.itemMenu.mode == 2) {
				final int slotMenu0x = GameCanvas.instance.itemMenu.labels[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.itemMenu.labels[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.itemMenu.labels[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.itemMenu.labels[1].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.itemMenu.labels[0].width;
				final int slotMenu0h = GameCanvas.instance.itemMenu.labels[0].height;
				final int slotMenu1w = GameCanvas.instance.itemMenu.labels[1].width;
				final int slotMenu1h = GameCanvas.instance.itemMenu.labels[1].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h } };

				if (inArea(areas[0])) { // 0
					keyPressed(-3);
				}
				else if (inArea(areas[1])) { // 1
					keyPressed(-4);
				}
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.itemMenu.mode == 3 || GameCanvas.instance.itemMenu.mode == 4) {
				final int slotMenu0x = GameCanvas.instance.itemMenu.dialog_labels[2].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.itemMenu.dialog_labels[2].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.itemMenu.dialog_labels[3].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.itemMenu.dialog_labels[3].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.itemMenu.dialog_labels[2].width;
				final int slotMenu0h = GameCanvas.instance.itemMenu.dialog_labels[2].height;
				final int slotMenu1w = GameCanvas.instance.itemMenu.dialog_labels[3].width;
				final int slotMenu1h = GameCanvas.instance.itemMenu.dialog_labels[3].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h } };
				if (inArea(areas[0])) { // 0
					keyPressed(-6);
				}
				else if (inArea(areas[1])) { // 1
					keyPressed(-7);
				}
			}
		}
		else if (GameCanvas.instance.current == GameCanvas.instance.listMenu) {
			// Mode 6 maps six slots straight to the selected index before confirming, with the
			// right soft key as the fallback.
			if (GameCanvas.instance.listMenu.mode == 6) {
				final int slotMenu0x = GameCanvas.instance.listMenu.slots[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.listMenu.slots[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.listMenu.slots[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.listMenu.slots[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.listMenu.slots[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.listMenu.slots[2].y + Config.baseHeight / 2;
				final int slotMenu3x = GameCanvas.instance.listMenu.slots[3].x + Config.baseWidth / 2;
				final int slotMenu3y = GameCanvas.instance.listMenu.slots[3].y + Config.baseHeight / 2;
				final int slotMenu4x = GameCanvas.instance.listMenu.slots[4].x + Config.baseWidth / 2;
				final int slotMenu4y = GameCanvas.instance.listMenu.slots[4].y + Config.baseHeight / 2;
				final int slotMenu5x = GameCanvas.instance.listMenu.slots[5].x + Config.baseWidth / 2;
				final int slotMenu5y = GameCanvas.instance.listMenu.slots[5].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.listMenu.slots[0].width;
				final int slotMenu0h = GameCanvas.instance.listMenu.slots[0].height;
				final int slotMenu1w = GameCanvas.instance.listMenu.slots[1].width;
				final int slotMenu1h = GameCanvas.instance.listMenu.slots[1].height;
				final int slotMenu2w = GameCanvas.instance.listMenu.slots[2].width;
				final int slotMenu2h = GameCanvas.instance.listMenu.slots[2].height;
				final int slotMenu3w = GameCanvas.instance.listMenu.slots[3].width;
				final int slotMenu3h = GameCanvas.instance.listMenu.slots[3].height;
				final int slotMenu4w = GameCanvas.instance.listMenu.slots[4].width;
				final int slotMenu4h = GameCanvas.instance.listMenu.slots[4].height;
				final int slotMenu5w = GameCanvas.instance.listMenu.slots[5].width;
				final int slotMenu5h = GameCanvas.instance.listMenu.slots[5].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h }, { slotMenu3x, slotMenu3y, slotMenu3x + slotMenu3w, slotMenu3y + slotMenu3h }, { slotMenu4x, slotMenu4y, slotMenu4x + slotMenu4w, slotMenu4y + slotMenu4h }, { slotMenu5x, slotMenu5y, slotMenu5x + slotMenu5w, slotMenu5y + slotMenu5h } };
				if (inArea(areas[0])) { // 0
					GameCanvas.instance.listMenu.selected = 0;
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					GameCanvas.instance.listMenu.selected = 1;
					keyPressed(-5);
				}
				else if (inArea(areas[2])) { // 2
					GameCanvas.instance.listMenu.selected = 2;
					keyPressed(-5);
				}
				else if (inArea(areas[3])) { // 3
					GameCanvas.instance.listMenu.selected = 3;
					keyPressed(-5);
				}
				else if (inArea(areas[4])) { // 4
					GameCanvas.instance.listMenu.selected = 4;
					keyPressed(-5);
				}
				else if (inArea(areas[5])) { // 5
					GameCanvas.instance.listMenu.selected = 5;
					keyPressed(-5);
				}
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.listMenu.mode == 0 || GameCanvas.instance.listMenu.mode == 1 || GameCanvas.instance.listMenu.mode == 3) {
				// Modes 0, 1 and 3 have no tappable entries; only the right soft key responds.
				if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.listMenu.mode == 2) {
				final int slotMenu0x = GameCanvas.instance.listMenu.slots[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.listMenu.slots[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.listMenu.slots[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.listMenu.slots[1].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.listMenu.slots[0].width;
				final int slotMenu0h = GameCanvas.instance.listMenu.slots[0].height;
				final int slotMenu1w = GameCanvas.instance.listMenu.slots[1].width;
				final int slotMenu1h = GameCanvas.instance.listMenu.slots[1].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h } };
				if (inArea(areas[0])) { // 0
					keyPressed(-3);
				}
				else if (inArea(areas[1])) { // 1
					keyPressed(-4);
				}
				else if (inArea(softKeyAreas[1])) keyPressed(-7);
			}
			else if (GameCanvas.instance.listMenu.mode == 4) {
				// While the dialog is shown, only items 1 and 2 respond, as left and right soft
				// keys; slot taps behind it are ignored.
				if (GameCanvas.instance.listMenu.dialogVisible) {
					final int slotMenu0x = GameCanvas.instance.listMenu.items[1].x + Config.baseWidth / 2;
					final int slotMenu0y = GameCanvas.instance.listMenu.items[1].y + Config.baseHeight / 2;
					final int slotMenu1x = GameCanvas.instance.listMenu.items[2].x + Config.baseWidth / 2;
					final int slotMenu1y = GameCanvas.instance.listMenu.items[2].y + Config.baseHeight / 2;

					final int slotMenu0w = GameCanvas.instance.listMenu.items[1].width;
					final int slotMenu0h = GameCanvas.instance.listMenu.items[1].height;
					final int slotMenu1w = GameCanvas.instance.listMenu.items[2].width;
					final int slotMenu1h = GameCanvas.instance.listMenu.items[2].height;

					final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h } };
					if (inArea(areas[0])) { // 0
						keyPressed(-6);
					}
					else if (inArea(areas[1])) { // 1
						keyPressed(-7);
					}
				}
				else {
					final int slotMenu0x = GameCanvas.instance.listMenu.slots[0].x + Config.baseWidth / 2;
					final int slotMenu0y = GameCanvas.instance.listMenu.slots[0].y + Config.baseHeight / 2;
					final int slotMenu1x = GameCanvas.instance.listMenu.slots[1].x + Config.baseWidth / 2;
					final int slotMenu1y = GameCanvas.instance.listMenu.slots[1].y + Config.baseHeight / 2;
					// Slots 2 and 3 are skipped here: slots 0 and 1 act as arrows, and slots 4, 5
					// and 6 become selectedItem 0, 1 and 2.
					final int slotMenu2x = GameCanvas.instance.listMenu.slots[4].x + Config.baseWidth / 2;
					final int slotMenu2y = GameCanvas.instance.listMenu.slots[4].y + Config.baseHeight / 2;
					final int slotMenu3x = GameCanvas.instance.listMenu.slots[5].x + Config.baseWidth / 2;
					final int slotMenu3y = GameCanvas.instance.listMenu.slots[5].y + Config.baseHeight / 2;
					final int slotMenu4x = GameCanvas.instance.listMenu.slots[6].x + Config.baseWidth / 2;
					final int slotMenu4y = GameCanvas.instance.listMenu.slots[6].y + Config.baseHeight / 2;

					final int slotMenu0w = GameCanvas.instance.listMenu.slots[0].width;
					final int slotMenu0h = GameCanvas.instance.listMenu.slots[0].height;
					final int slotMenu1w = GameCanvas.instance.listMenu.slots[1].width;
					final int slotMenu1h = GameCanvas.instance.listMenu.slots[1].height;
					final int slotMenu2w = GameCanvas.instance.listMenu.slots[4].width;
					final int slotMenu2h = GameCanvas.instance.listMenu.slots[4].height;
					final int slotMenu3w = GameCanvas.instance.listMenu.slots[5].width;
					final int slotMenu3h = GameCanvas.instance.listMenu.slots[5].height;
					final int slotMenu4w = GameCanvas.instance.listMenu.slots[6].width;
					final int slotMenu4h = GameCanvas.instance.listMenu.slots[6].height;

					final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h }, { slotMenu3x, slotMenu3y, slotMenu3x + slotMenu3w, slotMenu3y + slotMenu3h }, { slotMenu4x, slotMenu4y, slotMenu4x + slotMenu4w, slotMenu4y + slotMenu4h } };
					if (inArea(areas[0])) { // 0
						keyPressed(-3);
					}
					else if (inArea(areas[1])) { // 1
						keyPressed(-4);
					}
					else if (inArea(areas[2])) { // 2
						GameCanvas.instance.listMenu.selectedItem = 0;
						keyPressed(-5);
					}
					else if (inArea(areas[3])) { // 3
						GameCanvas.instance.listMenu.selectedItem = 1;
						keyPressed(-5);
					}
					else if (inArea(areas[4]) && GameCanvas.instance.listMenu.level == 1) { // 4
						GameCanvas.instance.listMenu.selectedItem = 2;
						keyPressed(-5);
					}
					else if (inArea(softKeyAreas[1])) keyPressed(-7);
				}
			}
			else if (GameCanvas.instance.listMenu.mode == 5) {
				final int slotMenu0x = GameCanvas.instance.listMenu.slots[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.listMenu.slots[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.listMenu.slots[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.listMenu.slots[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.listMenu.slots[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.listMenu.slots[2].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.listMenu.slots[0].width;
				final int slotMenu0h = GameCanvas.instance.listMenu.slots[0].height;
				final int slotMenu1w = GameCanvas.instance.listMenu.slots[1].width;
				final int slotMenu1h = GameCanvas.instance.listMenu.slots[1].height;
				final int slotMenu2w = GameCanvas.instance.listMenu.slots[2].width;
				final int slotMenu2h = GameCanvas.instance.listMenu.slots[2].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h } };
				if (inArea(areas[0])) { // 0
					GameCanvas.instance.listMenu.chosen = 0;
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					GameCanvas.instance.listMenu.chosen = 1;
					keyPressed(-5);
				}
				else if (inArea(areas[2])) { // 2
					GameCanvas.instance.listMenu.chosen = 2;
					keyPressed(-5);
				}
				else if (inArea(softKeyAreas[1])) {
					keyPressed(-7);
				}
			}
		}
		else if (GameCanvas.instance.current == GameCanvas.instance.mapMenu) {
			// In state 1, layout rectangles 0 to 3 select an entry and confirm, and rectangle 9
			// acts as the right soft key; rectangles 4 to 8 are not checked here.
			if (GameCanvas.instance.mapMenu.state == 1) {
				final int slotMenu0x = GameCanvas.instance.mapMenu.layoutRects[0].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.mapMenu.layoutRects[0].y + Config.baseHeight / 2;
				final int slotMenu1x = GameCanvas.instance.mapMenu.layoutRects[1].x + Config.baseWidth / 2;
				final int slotMenu1y = GameCanvas.instance.mapMenu.layoutRects[1].y + Config.baseHeight / 2;
				final int slotMenu2x = GameCanvas.instance.mapMenu.layoutRects[2].x + Config.baseWidth / 2;
				final int slotMenu2y = GameCanvas.instance.mapMenu.layoutRects[2].y + Config.baseHeight / 2;
				final int slotMenu3x = GameCanvas.instance.mapMenu.layoutRects[3].x + Config.baseWidth / 2;
				final int slotMenu3y = GameCanvas.instance.mapMenu.layoutRects[3].y + Config.baseHeight / 2;
				final int slotMenu4x = GameCanvas.instance.mapMenu.layoutRects[9].x + Config.baseWidth / 2;
				final int slotMenu4y = GameCanvas.instance.mapMenu.layoutRects[9].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.mapMenu.layoutRects[0].width;
				final int slotMenu0h = GameCanvas.instance.mapMenu.layoutRects[0].height;
				final int slotMenu1w = GameCanvas.instance.mapMenu.layoutRects[1].width;
				final int slotMenu1h = GameCanvas.instance.mapMenu.layoutRects[1].height;
				final int slotMenu2w = GameCanvas.instance.mapMenu.layoutRects[2].width;
				final int slotMenu2h = GameCanvas.instance.mapMenu.layoutRects[2].height;
				final int slotMenu3w = GameCanvas.instance.mapMenu.layoutRects[3].width;
				final int slotMenu3h = GameCanvas.instance.mapMenu.layoutRects[3].height;
				final int slotMenu4w = GameCanvas.instance.mapMenu.layoutRects[9].width;
				final int slotMenu4h = GameCanvas.instance.mapMenu.layoutRects[9].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h }, { slotMenu1x, slotMenu1y, slotMenu1x + slotMenu1w, slotMenu1y + slotMenu1h }, { slotMenu2x, slotMenu2y, slotMenu2x + slotMenu2w, slotMenu2y + slotMenu2h }, { slotMenu3x, slotMenu3y, slotMenu3x + slotMenu3w, slotMenu3y + slotMenu3h }, { slotMenu4x, slotMenu4y, slotMenu4x + slotMenu4w, slotMenu4y + slotMenu4h } };
				if (inArea(areas[0])) { // 0
					GameCanvas.instance.mapMenu.selectedIndex = 0;
					keyPressed(-5);
				}
				else if (inArea(areas[1])) { // 1
					GameCanvas.instance.mapMenu.selectedIndex = 1;
					keyPressed(-5);
				}
				else if (inArea(areas[2])) { // 2
					GameCanvas.instance.mapMenu.selectedIndex = 2;
					keyPressed(-5);
				}
				else if (inArea(areas[3])) { // 3
					GameCanvas.instance.mapMenu.selectedIndex = 3;
					keyPressed(-5);
				}
				else if (inArea(areas[4])) { // 4
					keyPressed(-7);
				}
			}
			else if (GameCanvas.instance.mapMenu.state == 4 || GameCanvas.instance.mapMenu.state == 6) {
				final int slotMenu0x = GameCanvas.instance.mapMenu.layoutRects[8].x + Config.baseWidth / 2;
				final int slotMenu0y = GameCanvas.instance.mapMenu.layoutRects[8].y + Config.baseHeight / 2;

				final int slotMenu0w = GameCanvas.instance.mapMenu.layoutRects[8].width;
				final int slotMenu0h = GameCanvas.instance.mapMenu.layoutRects[8].height;

				final int[][] areas = { { slotMenu0x, slotMenu0y, slotMenu0x + slotMenu0w, slotMenu0y + slotMenu0h } };
				if (inArea(areas[0])) { // 0
					keyPressed(-7);
				}
			}
			else if (GameCanvas.instance.mapMenu.state == 2) {
				// Top-right rectangle, twice the font's char width wide and one line tall. A touch
				// there acts as the right soft key.
				final int[][] areas = { { Config.width - (GameCanvas.instance.fontRenderer.charWidth() << 1), 0, Config.width, GameCanvas.instance.fontRenderer.lineHeight() } };
				if (inArea(areas[0])) { // 0
					keyPressed(-7);
				}
			}
			else if (GameCanvas.instance.mapMenu.state == 13) {
				final int[][] areas = { { 0, 0, Config.width, Config.height } };
				if (inArea(areas[0])) { // 0
					keyPressed(-5);
				}
			}
		}
	}

	/**
	 * Only sets the shared flag; the game loop notices it at its next check and then quits the
	 * application.
	 */
	public final void stop() {
		finished = true;
	}
}
