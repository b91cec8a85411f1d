/*
 * A single map scene that holds the current map's tile layers, object layers, NPCs, chests, area
 * events and random-encounter settings, and turns held direction keys into party movement, view
 * scrolling and script triggers. Each tick updates NPCs and actors; while a direction is held,
 * handleMove shifts the shared path chain, probes collisions and scrolls the view, then checkBoxes
 * and checkEventTriggers record a pending chest, NPC or event that keyPressed or a timer later
 * turns into a Game.loadEvent call. paint draws the map buffer, object layers merged by sort Y,
 * borders and the top tile layer, all shifted by the static offsetX/offsetY. setGame must run
 * before any method that touches game or the path chain, and releaseMapSource(true) drops the
 * singleton so that getInstance builds a fresh one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The constructor is private; the single instance comes from getInstance and lives in the static
 * instance field.
 */
public final class GameMap extends BaseScene {
	private Game game;

	/**
	 * Static helpers such as startScene, setMenuOpen and releaseMapSource reach the scene through
	 * this field without a null check, so getInstance must have run first.
	 */
	private static GameMap instance;// 实例
	/**
	 * While true, key presses and releases go to the menu instead of movement, and paint draws the
	 * menu over the map.
	 */
	private boolean menuOpen = false;
	private InventoryScreen menu;// 场景模式电文显示
	// 地图参数 口 口 口 口 口
	public byte mapId = -1;// 当前地图ID
	public String mapName = "未知地图";// 当前地图名字
	private int mapWidthPx = 0;// 以像素为单位的地图宽
	private int mapHeightPx = 0;// 以像素为单位的地图高
	/**
	 * Values -1 to -3 mean a single image map drawn from GameResources.mapSingleImage and scrolled
	 * by offsets alone; other values use tileBuffer, and 3 also draws the top tile layer. Up and
	 * down keys are ignored when this is negative.
	 */
	public byte mapKind = 3;// 地图种类（负数为单片式地图）
	/**
	 * Shared by all scenes; createMapBuffer reuses it when the needed size is unchanged and
	 * releaseMapBuffer drops it.
	 */
	public static MapView tileBuffer;// 使用地图缓冲
	/**
	 * True when the map fits on that axis; the axis is then centered, never scrolled, and
	 * drawBorders fills the empty bands.
	 */
	public static boolean widthFits = false;// 地图宽适合屏幕
	public static boolean heightFits = false;// 地图高适合屏幕
	/* 地图滚动相关 */
	private boolean scrolling = false;// 是否滚动中
	private byte scrollStep = 0; // 每次滚动像素
	private byte scrollDirection = 5;// 滚动方式
	private int scrollTargetX = 0;// 最终滚动到地图坐标
	private int scrollTargetY = 0;// 最终滚动到地图坐标
	/**
	 * Screen position of the map origin; map coordinates plus these give screen coordinates, so
	 * they are zero or negative once the view scrolls.
	 */
	public static int offsetX = 0;// 地图绘制偏移位置
	public static int offsetY = 0;
	/* 地图logic 数据 口 口 口 口 口 */
	private short[][][] mapData = null;// 地图三层数据
	public Animatable[]// 前景对象
			frontObjects = null;
	/**
	 * Sorted once by sort Y in setSortedObjects and merged with renderList while drawing.
	 */
	private Animatable[] sortedObjects = null;
	public Animatable[] backObjects = null;
	public Walker[] npcs = null;// NPC对象
	/**
	 * NPCs and party actors, filled by appendRenderObjects and re-sorted by sort Y on every paint.
	 */
	private Animatable[] renderList = null;// 渲染列表
	public TreasureBox[] chests = null;// 宝箱
	public MapEvent[] events;// 事件
	/* 随机战斗等 口 口 口 口 口 */
	public boolean encounterEnabled = false;// 随机战斗
	public String mapTitle;// 当前地图标题
	/**
	 * Number of free steps between encounter rolls; encounterCountdown counts down from it.
	 */
	private int encounterInterval = -1;// 触发间隔
	private int encounterCountdown = -1; // 距下次遇敌判定的剩余步数
	/**
	 * Chance per roll out of 1000, so 50 gives a 5 percent chance.
	 */
	private short encounterChance = 0;// 触发概率
	public EPlayer[] monsters = null;// 遇敌对象
	/**
	 * Level offsets parallel to monsters, added to the lead actor's level when an enemy is set up.
	 */
	private byte[] monsterLevels = null;// 自身等级
	private LinkChain pathState;// 遍历路径算法对象
	private MoveState currentNode; // 当前路径
	private boolean hasInput; // 是否有输入移动力
	private int inputCount;// 输入统计
	/**
	 * Up to four held directions in press order; inputCount is the index of the top entry and -1
	 * means empty.
	 */
	private byte[] inputStack;// 按下的方向键栈
	/**
	 * Direction that handleMove steps toward: the newest press, or the entry left on top after a
	 * release.
	 */
	private byte lastInput;// 最后移动力点
	/**
	 * Bits 7, 6, 5 and 4 mark down, up, left and right as held, so repeated press events for a
	 * held key push it only once.
	 */
	private byte inputMask = 0; // 0000 0000
	public int[] startPosition;
	/* 上下文触发状态 延时判别 */
	private boolean delayedPending = false;// 延时判别
	private long delayedStartTime = -1;// 延时起始
	private byte delayedIndex = -1;// 延时脚本下标
	/**
	 * Pending trigger chosen by fire key: -1 none, 0 chest at touchedChest, 1 NPC at touchedNpc, 2
	 * area event at touchedEvent.
	 */
	private byte pendingType = -1; // 上下文触发方式
	private byte touchedNpc = -1; // 触发的Npc
	private byte touchedChest = -1;// 触发宝箱下标
	private byte touchedEvent = -1;// 触发事件下标
	/**
	 * While true, paint draws the blinking prompt arrow.
	 */
	private boolean hintShown = false;
	/**
	 * While true, input is ignored, the progress bar grows in drawTransition and tick switches
	 * substate once it reaches full width.
	 */
	private boolean transitioning = false; // 过渡效果
	private int transitionWidth = 0;
	/**
	 * paint draws nothing until startScene sets this, so a map is not shown before its entry
	 * events are checked.
	 */
	private boolean active = false; // 是否激活状态
	/**
	 * Next free slot in renderList for appendRenderObjects; handleAction resets it to 0 before a
	 * map loads.
	 */
	private int renderCount = 0;
	public int renderIndex = 0;
	public int tileStartY = 0;
	public int tileEndY = 0;
	public int tileStartX = 0;
	public int tileEndX = 0;
	/**
	 * Whole 16 pixel tiles across the screen, for example 240 / 16 = 15; drawTiles adds one more
	 * column for partial tiles.
	 */
	public int viewTilesX = GameConfig.screenWidth / 16; // 屏幕能绘制的图块数
	public int viewTilesY = GameConfig.screenHeight / 16;
	/**
	 * -100 marks a result not yet computed by handleMove.
	 */
	public byte moveResult = -100;
	public byte npcResult = -100;
	public byte npcIndex = -1;
	public byte moveDelta = 0;
	/**
	 * Debug pointer position in map coordinates, shown by drawCursorInfo in screen mode.
	 */
	public int cursorX = 0;
	public int cursorY = 0;
	public byte textAlign = 0;
	public String cursorText = "";
	public int frameIndex = 0;
	public boolean scrollXDone = false;
	public boolean scrollYDone = false;

	private GameMap() {
		menu = InventoryScreen.getInstance();// 初始化场景模式电文显示

	}

	/**
	 * Clears per-map data and releases monster sprites. With clearEx it also drops the tile
	 * buffer, menu, input stack and the singleton, so the next getInstance builds a new object
	 * that needs setGame again.
	 */
	public static void releaseMapSource(boolean clearEx) {
		instance.mapName = "未知地图";// 当前地图名字
		instance.mapId = -1;
		instance.mapKind = 3;
		instance.mapData = null;
		instance.frontObjects = null;
		instance.sortedObjects = null;
		instance.renderList = null;
		instance.backObjects = null;
		instance.npcs = null;
		instance.inputCount = -1;// 输入统计
		instance.hasInput = false;
		instance.startPosition = null;
		instance.events = null;
		instance.chests = null;
		instance.encounterEnabled = false;
		instance.encounterInterval = -1;
		instance.encounterChance = 0;
		if (instance.monsters != null) {
			for (int i = 0; i < instance.monsters.length; i++) {
				instance.monsters[i].releaseSprite();
				instance.monsters[i] = null;
			}
		}
		instance.monsters = null;
		instance.monsterLevels = null;
		// 清除地图缓存
		GameResources.clearAllCaches(clearEx);// 清除所有图像缓存
		if (clearEx) {
			GameMap.releaseMapBuffer();
			instance.menu = null;
			instance.inputStack = null;
			instance = null;
		}
		Log.log("************   releaseMapSource ");
	}

	/**
	 * Builds the instance lazily with a four slot input stack, one slot per direction.
	 */
	public static GameMap getInstance() {
		if (instance == null) {
			instance = new GameMap();
			instance.inputStack = new byte[4];
		}
		return instance;
	}

	public final void setMapName(final String mapName) {
		if (mapName != null) {
			this.mapName = mapName;
		}
	}

	/**
	 * objType 0, 1 and 2 pick the front, sorted and back layers; other types or a null layer
	 * change nothing. flag true shows and false hides the object with label objLabel.
	 */
	public final void setObjectState(final byte objType, final short objLabel,
			final boolean flag) {
		byte i;
		switch (objType) {
		case 0:
			if (frontObjects == null) {
				return;
			}

			// Fast path when the label equals its index, for example label 3 at index 3; otherwise
			// the loop below finds the first entry with that label, such as label 3 stored at
			// index 5.
			if (objLabel > -1 && objLabel < frontObjects.length
					&& objLabel == ((Sprite) frontObjects[objLabel]).label) {
				if (flag) {
					frontObjects[objLabel].show();
				} else {
					frontObjects[objLabel].hide();
				}
			} else {
				for (i = 0; i < frontObjects.length; i++) {
					if (((Sprite) frontObjects[i]).label == objLabel) {
						if (flag) {
							frontObjects[i].show();
						} else {
							frontObjects[i].hide();
						}
						break;
					}
				}
			}

			break;
		case 1:
			if (sortedObjects == null) {
				return;
			}

			if (objLabel > -1 && objLabel < sortedObjects.length
					&& objLabel == ((Sprite) sortedObjects[objLabel]).label) {
				if (flag) {
					sortedObjects[objLabel].show();
				} else {
					sortedObjects[objLabel].hide();
				}
			} else {
				for (i = 0; i < sortedObjects.length; i++) {
					if (((Sprite) sortedObjects[i]).label == objLabel) {
						if (flag) {
							sortedObjects[i].show();
						} else {
							sortedObjects[i].hide();
						}
						break;
					}
				}
			}

			break;
		case 2:
			if (backObjects == null) {
				return;
			}

			if (objLabel > -1 && objLabel < backObjects.length
					&& objLabel == ((Sprite) backObjects[objLabel]).label) {
				if (flag) {
					backObjects[objLabel].show();
				} else {
					backObjects[objLabel].hide();
				}
			} else {
				for (i = 0; i < backObjects.length; i++) {
					if (((Sprite) backObjects[i]).label == objLabel) {
						if (flag) {
							backObjects[i].show();
						} else {
							backObjects[i].hide();
						}
						break;
					}
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Size comes from layer 0: rows times 16 is the height and columns times 16 the width, so 20
	 * rows by 30 columns give 480 by 320 pixels.
	 */
	public final void setMapData(final short[][][] mapData) {
		this.mapData = mapData;
		setHeightTiles(mapData[0].length);
		setWidthTiles(mapData[0][0].length);
	}

	/**
	 * Capacity is newElements plus the active party count; NPCs go in first, then game.actors,
	 * skipping nulls. renderCount must be 0 here for the list to start at slot 0.
	 */
	public final void initRenderList(final int newElements) {
		renderList = new Animatable[newElements + TeamData.activeCount];
		if (npcs != null) {
			appendRenderObjects(npcs);
		}
		appendRenderObjects(game.actors);
	}

	/**
	 * Copies the non-null entries in order into renderList from renderCount onward; throws
	 * NullPointerException when the list is null or empty and ArrayIndexOutOfBoundsException when
	 * more entries arrive than slots remain.
	 */
	private void appendRenderObjects(final Animatable[] objects) throws NullPointerException, ArrayIndexOutOfBoundsException {
		// 参数使用检测
		if (renderList == null || renderList.length < 1) {
			// 抛出 空指针错误
			Log.log(" appendRMobject 我抛出的");
			throw new NullPointerException();
		}
		// local variable to hold number of objects we need to add to the
		// renderlist
		int numberToAdd = objects.length;
		// objects.length - numberToAdd walks the source forward from index 0.
		for (; numberToAdd > 0; numberToAdd--) {
			// 检测如果数组不是null即加入到渲染数组中
			if (objects[objects.length - numberToAdd] != null) {
				// 检测渲染数组内部长度后加入
				if (renderCount < renderList.length) {
					renderList[renderCount++] = objects[objects.length
							- numberToAdd];// 先赋值 ,赋值后 ,再计算++
				} else {
					// 否则抛出异常退出
					throw new ArrayIndexOutOfBoundsException();
				}
			}
		}
	}

	/**
	 * Grows the list by one slot at the end; the log line casts the new entry to Npc, so the
	 * argument is expected to be one.
	 */
	public final void addRenderObject(final Animatable addRMObject) {
		final int oldLength = renderList.length;
		final Animatable[] newRenderManager = new Animatable[oldLength + 1]; // 建立一个新的缓存数组，大小比原来大1，其他与
		// 原数组相同
		System.arraycopy(renderList, 0, newRenderManager, 0, renderList.length);
		newRenderManager[oldLength] = addRMObject; // 赋新缓存值
		renderList = newRenderManager;// 将缓存复制给它
		Log.log(" ********    addElement2Render  完成,新渲染器容量为"
				+ renderList.length + "  newRenderManager[" + oldLength + "]="
				+ ((Npc) newRenderManager[oldLength]).npcId);
		System.gc();
	}

	private void setWidthTiles(final int wid) {
		setWidth(wid * 16);
	}

	/**
	 * Takes pixels and sets the static heightFits for the whole class.
	 */
	public final void setHeight(final int hei) {
		mapHeightPx = hei;
		heightFits = hei <= GameConfig.screenHeight;
	}

	public final void setWidth(final int wid) {
		mapWidthPx = wid;
		widthFits = wid <= GameConfig.screenWidth;
	}

	private void setHeightTiles(final int hei) {
		setHeight(hei * 16);
	}

	/**
	 * The countdown restarts at the full interval; encounterEnabled is not changed here.
	 */
	public final void setMonsters(final int interval, final short chance,
			final EPlayer[] monsters, final byte[] levels) {
		this.encounterInterval = interval;
		this.encounterCountdown = interval;
		this.encounterChance = chance;
		this.monsters = monsters;
		this.monsterLevels = levels;
	}

	/**
	 * The sort happens once here; later paints only re-sort renderList.
	 */
	public final void setSortedObjects(Animatable[] sortedObjects) {
		this.sortedObjects = sortedObjects;
		if (sortedObjects != null) {
			sortRenderList(this.sortedObjects);
		}
	}

	/**
	 * Grows the NPC array by one; renderList is not updated here, that is addRenderObject's job.
	 */
	public final void addNpc(Walker newNpc) {
		int index;
		index = npcs != null ? npcs.length : 0;
		final Walker[] newNpcs = new Walker[index + 1];
		if (index == 0) {
			newNpcs[0] = newNpc;
			this.npcs = newNpcs;
			return;
		}
		System.arraycopy(this.npcs, 0, newNpcs, 0, this.npcs.length);
		newNpcs[index] = newNpc;
		this.npcs = newNpcs;
		System.gc();
		Log.log(" addNpc 完成,新NPC数组容量为" + newNpcs.length + "newNpcs[index]="
				+ newNpcs[index].npcId);
	}

	/**
	 * Grows the event array by one, keeping existing entries in order.
	 */
	public final void addEvent(MapEvent me) {
		int index;
		index = events != null ? events.length : 0;
		final MapEvent[] newEvents = new MapEvent[index + 1];
		if (index == 0) {
			newEvents[0] = me;
			this.events = newEvents;
			return;
		}
		System.arraycopy(this.events, 0, newEvents, 0, this.events.length);
		newEvents[index] = me;
		this.events = newEvents;
		System.gc();
		Log.log(" addEvent 完成,新Event数组容量为" + newEvents.length + "newallEvents[index]="
				+ newEvents[index].name);
	}

	public final void checkEvents() {
		checkEventTriggers();
	}

	// 按绘制顺序插入排序
	private static void sortRenderList(Animatable[] x) {
		// Stable insertion sort by getSortY ascending: the strict comparison keeps equal keys in
		// order, so sort Ys 40, 10, 40 become 10, 40, 40 with the first 40 still ahead.
		Animatable a = null;
		int j, k;
		for (k = 1; k < x.length; k++) {
			a = x[k];
			for (j = k; j > 0 && x[j - 1].getSortY() > a.getSortY(); j--) {
				x[j] = x[j - 1];
			}
			x[j] = a;
		}
	}

	// 绘制前景对象 口 口 口 口 口
	private final void drawFront(final Graphics g, final int xp, final int yp) {
		// Draws only visible front objects, in array order.
		if (frontObjects == null) {
			return;
		}

		for (int i = frontObjects.length; i > 0; --i) { // 绘制前景对象
			if (frontObjects[frontObjects.length - i].isVisible()) {
				frontObjects[frontObjects.length - i].draw(g, xp, yp);
			}
		}// end for i
	}

	/**
	 * Merges two lists already sorted by sort Y; an actor whose sort Y equals an object's is drawn
	 * after it, so an actor at 50 is drawn over an object at 50.
	 */
	private void drawRenderList(final Graphics g, final int xp, final int yp) {
		int i;
		if (sortedObjects != null) {
			for (i = 0, renderIndex = 0; i < sortedObjects.length; i++) {
				// 在地图绘制事件前面的Actor先全部绘制出来
				while (renderIndex < renderList.length
						&& renderList[renderIndex].getSortY() < sortedObjects[i].getSortY()) {
					renderList[renderIndex].draw(g, xp, yp);
					renderIndex++;
				}

				sortedObjects[i].draw(g, xp, yp);
			}

			// 在地图绘制事件后面的Actor一一绘制出来
			for (i = renderIndex; i < renderList.length; i++) {
				renderList[i].draw(g, xp, yp);
			}
		} else {
			for (i = 0; i < renderList.length; i++) {
				renderList[i].draw(g, xp, yp);
			}

		}
	}

	// 绘制背景对象 口 口 口 口 口
	private final void drawBack(final Graphics g, final int xp, final int yp) {
		// Draws every back object with no visibility check, and after the render list in paint's
		// order.
		if (backObjects == null) {
			return;
		}
		for (int i = backObjects.length; i > 0; --i) {
			backObjects[backObjects.length - i].draw(g, xp, yp);
		}
	}

	// 绘制图块
	private final void drawTiles(final Graphics g, final int xp, final int yp) {
		// First visible column: xp = -40 gives 40 / 16 = 2, xp = -32 divides exactly and gives 1,
		// and xp >= 0 gives 0; the end column is clamped to the map width in tiles.
		tileStartX = (xp < 0) ? ((-xp % 16 == 0) ? (-xp / 16 - 1)
				: -xp / 16) : 0;
		tileEndX = tileStartX + viewTilesX + 1 < mapWidthPx / 16 ? tileStartX
				+ viewTilesX + 1 : mapWidthPx / 16;
		// Rows use the same rule; the end row adds one past the screen and is clamped to the map
		// height in tiles.
		tileStartY = (yp < 0) ? ((-yp % 16 == 0) ? (-yp / 16 - 1)
				: -yp / 16) : 0;
		tileEndY = tileStartY + viewTilesY + 1 <= mapHeightPx / 16 ? tileStartY
				+ viewTilesY + 1
				: mapHeightPx / 16;
		int idx, fx;
		for (int i = tileStartY; i < tileEndY; i++) {
			for (int j = tileStartX; j < tileEndX; j++) {
				// Tile index is the masked value minus 1 and only indexes above 0 are drawn; the
				// sheet source is (idx % columns, idx / columns) times 16, so idx 13 with 10
				// columns reads from (48, 16).
				idx = (mapData[2][i][j] & GameResources.decodeMask) - 1;
				if (idx > 0) {
					// Bits under decodeMask2, shifted down by dataBits, give the transform passed
					// to drawTransformedRegion.
					fx = ((mapData[2][i][j] & GameResources.decodeMask2) >>> GameResources.dataBits);
					ScreenTransition
							.drawTransformedRegion(
									g,
									GameResources.mapTileImage,
									(idx % GameResources.mapTileColumns) * 16,
									(idx / GameResources.mapTileColumns) * 16,
									16,
									16,
									fx,
									j * 16 + xp,
									i * 16 + yp,
									0);
				}
			}
		}

	}

	/**
	 * Draws every chest in array order without a visibility check.
	 */
	private void drawChests(Graphics g, int xp, int yp) {
		if (chests == null) {
			return;
		}
		byte i = 0;
		for (; i < chests.length; ++i) {
			chests[i].draw(g, xp, yp);
		}
	}

	private static void drawArrow(Graphics g) {
		int idx = 0;
		// Counters 4 to 7 of each eight show image 0 and 0 to 3 show image 1, so the arrow blinks
		// every four frames, 30 pixels below screen center.
		if (GameCanvas.frameCounter % 8 > 3) {
			idx = 0;
		} else {
			idx = 1;
		}
		g.drawImage(GameResources.anButtonImages[idx], GameConfig.centerX,
				GameConfig.centerY + 30, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Clears trigger and input state from any earlier visit; a running script is resumed and the
	 * scene activated, otherwise checkEvents runs once, which may start an automatic event and
	 * activates the scene at its end.
	 */
	public final void enter() {
		active = false;
		delayedPending = false;
		delayedStartTime = -1;
		delayedIndex = -1;
		pendingType = -1;
		touchedNpc = -1;
		touchedChest = -1;
		touchedEvent = -1;
		hintShown = false;
		transitioning = false;
		transitionWidth = 0;
		inputCount = -1;
		hasInput = false;
		inputMask = 0;
		if (game.eventRunning) {
			Game.resumeScript();
			startScene();
		}
		if (!game.eventRunning) {
			Log.log(" ******  进入场景时没有在事件状态中,自动检测一次");
			checkEvents();
		}
		MusicPlayer.play();
	}

	/**
	 * Enables drawing in paint.
	 */
	public static void startScene() {
		instance.active = true;
	}

	/**
	 * When the held direction differs from the lead actor's facing, the first step only turns the
	 * party. Otherwise each chain node takes its successor's values, leaving currentNode on the
	 * last node, which receives this step's movement.
	 */
	private final void handleMove(byte dir) {
		if (lastInput != game.actors[0].direction) {
			game.actors[0].direction = dir;
			game.actorPositions[0].direction = dir;
			game.actors[0].updatePointer();
			return;
		}
		game.stopActors();
		currentNode = pathState.head;
		while (true) {
			if (currentNode.next != null) {// 路径点是否有下一点
				currentNode.direction = currentNode.next.direction;
				currentNode.x = currentNode.next.x;
				currentNode.y = currentNode.next.y;
				currentNode = currentNode.next;// 记录本点为下一点
			} else {
				break;
			}
		}
		// -1 means the tile is free; 0 to 3 go to tryStep; 4 to 7 snap the node to a tile edge.
		// Single image maps pass no layer.
		moveResult = game.actors[0].probeTile(mapKind, mapWidthPx, mapHeightPx,
			mapKind > -1 ? mapData[2] : null);
		switch (moveResult) {
		case -1:
			// Only the first visible NPC that collideWith reports is handled; a new pending NPC
			// trigger is set only when the actor faces it and it is not already touchedNpc.
			if (npcs != null) {
				npcIndex = -1;
				for (byte i = 0; i < npcs.length; i++) {
					if (!npcs[i].visible) {
						npcResult = -1;
						continue;
					}

					npcResult = game.actors[0].collideWith(npcs[i]);

					if (npcResult > -1) {
						if (game.actors[0].pointsAt(npcs[i])) {
							if (touchedNpc != i) {
								Log.log(" NPC 触发事件检测成功~!  "
									+ RoleInfo.getName(npcs[i].npcId) + " 触发点碰撞中");
								pendingType = 1;
								touchedNpc = i;
							}
						}
						npcIndex = i;
						break;
					}
				}
			} else {
				npcResult = -1;
			}
			switch (npcResult) {
			case -1:
				// A free step costs one encounter countdown; blocked steps do not.
				moveStep(game.actors[0].direction);
				tryRandomEncounter();
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				tryStep(npcResult);
				break;
			case 4:
				// Closes the gap to the NPC's top: npc posY 100, height 24 and actor posY 70 give
				// 6.
				moveDelta = (byte) (npcs[npcIndex].posY - npcs[npcIndex].height
					- game.actors[0].posY);
				scrollView((byte) 0, currentNode.y, moveDelta);
				currentNode.y += moveDelta;
				break;

			case 5:
				moveDelta = (byte) (game.actors[0].posY - game.actors[0].height - npcs[npcIndex].posY);
				scrollView((byte) 1, currentNode.y, moveDelta);
				currentNode.y -= moveDelta;
				break;

			case 6:
				moveDelta = (byte) (game.actors[0].posX - npcs[npcIndex].posX - npcs[npcIndex].width);
				scrollView((byte) 2, currentNode.x, moveDelta);
				currentNode.x -= moveDelta;
				break;

			case 7:
				moveDelta = (byte) (npcs[npcIndex].posX - game.actors[0].posX - game.actors[0].width);
				scrollView((byte) 3, currentNode.x, moveDelta);
				currentNode.x += moveDelta;
				break;
			default:
				break;
			}
			break;
		case 0:
		case 1:
		case 2:
		case 3:
			tryStep(moveResult);
			break;
		case 4:
			// Moves down to the next multiple of 16: y = 37 gives (2 + 1) * 16 - 37 = 11, ending
			// at 48.
			moveDelta = (byte) ((currentNode.y / 16 + 1) * 16 - currentNode.y);
			scrollView((byte) 0, currentNode.y, moveDelta);
			currentNode.y += moveDelta;
			break;
		case 5:
			// Moves up so the top edge y - height lands on a tile line: y = 50 and height 24 give
			// 26 - 16 = 10, ending at 40.
			moveDelta = (byte) (currentNode.y - game.actors[0].height - (currentNode.y - game.actors[0].height)
				/ 16 * 16);
			scrollView((byte) 1, currentNode.y, moveDelta);
			currentNode.y -= moveDelta;
			break;
		case 6:
			// Moves left to the tile line: x = 37 gives 5, ending at 32.
			moveDelta = (byte) (currentNode.x - currentNode.x / 16 * 16);// 地图坐标相应取整
			scrollView((byte) 2, currentNode.x, moveDelta);
			currentNode.x -= moveDelta;
			break;
		case 7:
			// Moves right until the right edge meets the next tile line: x = 37 and width 16 give
			// 64 - 53 = 11, ending at 48.
			moveDelta = (byte) (((currentNode.x + game.actors[0].width) / 16 + 1)
				* 16 - currentNode.x - game.actors[0].width);
			scrollView((byte) 3, currentNode.x, moveDelta);
			currentNode.x += moveDelta;
			break;
		}
		// j counts only present members, so positions are packed while actor slots are fixed: with
		// presence true, false, true, actors[0] takes position 0 and actors[2] takes position 1.
		for (int i = 0, j = 0; i < 3; i++) {
			if (TeamData.present[i]) {
				game.actors[i].direction = (byte) game.actorPositions[j].direction;
				game.actors[i].posX = game.actorPositions[j].x;
				game.actors[i].posY = game.actorPositions[j].y;
				game.actors[i].updatePointer();
				++j;
			}
		}
	}

	/**
	 * Steps the node by the lead actor's speed; direction codes are 0 down, 1 up, 2 left, 3 right,
	 * and the scroll is checked against the position before the step.
	 */
	private void moveStep(byte dx) {
		byte delta = game.actors[0].speed;
		switch (dx) {
		case 0:
			scrollView((byte) 0, currentNode.y, delta);
			currentNode.y += delta;
			break;
		case 1:
			scrollView((byte) 1, currentNode.y, delta);
			currentNode.y -= delta;
			break;
		case 2:
			scrollView((byte) 2, currentNode.x, delta);
			currentNode.x -= delta;
			break;
		case 3:
			scrollView((byte) 3, currentNode.x, delta);
			currentNode.x += game.actors[0].speed;
			break;
		}

	}

	/**
	 * Nudges the node 2 pixels, clamped to the map edges, then scrolls using the new position: x =
	 * 1 moving left becomes 0.
	 */
	private void tryStep(byte dx) {
		switch (dx) {
		case 0:
			currentNode.y = (currentNode.y + 2 < mapHeightPx) ? currentNode.y + 2
				: mapHeightPx;
			scrollView((byte) 0, currentNode.y, 2);
			break;
		case 1:
			currentNode.y = currentNode.y - 2 > game.actors[0].height ? currentNode.y - 2
				: game.actors[0].height;
			scrollView((byte) 1, currentNode.y, 2);
			break;
		case 2:
			currentNode.x = currentNode.x - 2 > 0 ? currentNode.x - 2 : 0;
			scrollView((byte) 2, currentNode.x, 2);
			break;
		case 3:
			currentNode.x = currentNode.x + 2 < mapWidthPx - game.actors[0].width ? currentNode.x + 2
				: mapWidthPx - game.actors[0].width;
			scrollView((byte) 3, currentNode.x, 2);
			break;
		}
	}

	public final void requestTransition() {
		transitioning = true;
	}

	/**
	 * Runs once per free step; every interval steps it rolls once, for example chance 50 against
	 * nextRandomBelow(1000) wins 5 percent of rolls, and the countdown restarts whether or not a
	 * battle starts.
	 */
	private void tryRandomEncounter() {
		if (!encounterEnabled) {
			return;
		}
		if ((--encounterCountdown) <= 0) {
			if (ResourceUtil.nextRandomBelow(1000) < encounterChance) {
				transitioning = true;
				resetInputState();
				startEncounter();
			}
			encounterCountdown = encounterInterval;
		}
	}

	private void startEncounter() {
		// One to three enemies: one fills only the middle slot, two fill the first and third,
		// three fill all slots.
		int r = (ResourceUtil.nextRandomBelow(3) + 1);// 敌人组数
		byte level = 0; // 等级
		int idx = 0;
		int secondIdx = 0;
		int thirdIdx = 0;
		EPlayer enemy1 = null; // 敌人1
		EPlayer enemy2 = null; // 敌人2
		EPlayer enemy3 = null; // 敌人3
		switch (r) {
		case 3:
			idx = ResourceUtil.nextRandomBelow(monsters.length);
			// Level is the lead actor's level plus the monster's offset, cast to byte.
			level = (byte) (TeamData.actors[0].level + monsterLevels[idx]);
			enemy1 = monsters[idx];
			enemy1.setLevel(level);
			enemy1.resetStats();
			secondIdx = ResourceUtil.nextRandomBelow(monsters.length);
			level = (byte) (TeamData.actors[0].level + monsterLevels[secondIdx]);
			// Picking the same monster again uses copy(level) so two slots never share one object.
			if (secondIdx == idx) {
				enemy2 = (EPlayer) enemy1.copy(level);
			} else {
				enemy2 = monsters[secondIdx];
				enemy2.setLevel(level);
				enemy2.resetStats();
			}
			thirdIdx = ResourceUtil.nextRandomBelow(monsters.length);
			level = (byte) (TeamData.actors[0].level + monsterLevels[thirdIdx]);
			if (thirdIdx == secondIdx) {
				enemy3 = (EPlayer) enemy2.copy(level);
			} else if (thirdIdx == idx) {
				enemy3 = (EPlayer) enemy1.copy(level);
			} else {
				enemy3 = monsters[thirdIdx];
				enemy3.setLevel(level);
				enemy3.resetStats();
			}
			break;
		case 2:
			idx = ResourceUtil.nextRandomBelow(monsters.length);
			level = (byte) (TeamData.actors[0].level + monsterLevels[idx]);
			enemy1 = monsters[idx];
			enemy1.setLevel(level);
			enemy1.resetStats();
			thirdIdx = ResourceUtil.nextRandomBelow(monsters.length);
			level = (byte) (TeamData.actors[0].level + monsterLevels[thirdIdx]);
			if (thirdIdx == idx) {
				enemy3 = (EPlayer) enemy1.copy(level);
			} else {
				enemy3 = monsters[thirdIdx];
				enemy3.setLevel(level);
				enemy3.resetStats();
			}
			break;
		case 1:
			idx = ResourceUtil.nextRandomBelow(monsters.length);
			level = (byte) (TeamData.actors[0].level + monsterLevels[idx]);
			enemy2 = monsters[idx];
			enemy2.setLevel(level);
			enemy2.resetStats();
			break;
		default:
			break;
		}
		// After the battle is set up, a type 2 load is requested; drawTransition lets the bar
		// reach full width only while loading is under way.
		game.startBattle(false, null, enemy1, enemy2, enemy3);
		ResourceLoader.request((byte) 2, 0);
	}

	/**
	 * Called from tick once the transition bar is full.
	 */
	private void beginTransition() {
		GameCanvas.frameDelayMs = 30;
		game.changeSubState(1);
	}

	/**
	 * Safe to call when no map scene exists.
	 */
	public static void resetCurrentInput() {
		if (instance != null) {
			instance.resetInputState();
		}
	}

	private void pushInput(byte dx) {
		if (!hasInput) {
			hasInput = true;
		}
		// At most four entries; lastInput still changes even when the stack is full.
		if (inputCount < 3) {
			inputStack[++inputCount] = dx;
		}
		lastInput = dx;
	}

	private void resetInputState() {
		inputCount = -1;
		hasInput = false;
		inputMask = 0;
		game.setActorsStatus();
	}

	/**
	 * Removes the released direction by shifting later entries down, then makes the new top the
	 * active direction: stack 2, 0, 3 with 0 released becomes 2, 3 and lastInput 3. When no lower
	 * entry matches, the decrement drops the top entry. Releasing the last key clears all input.
	 */
	private void popInput(byte dx) {
		switch (inputCount) {
		case 0:
			resetInputState();
			break;
		case 1:
			--inputCount;
			if (dx == inputStack[0x0]) {
				inputStack[0x0] = inputStack[0x1];
			}
			lastInput = inputStack[0];
			break;
		case 2:
			--inputCount;
			if (dx == inputStack[0x1]) {
				inputStack[0x1] = inputStack[0x2];
			} else if (dx == inputStack[0x0]) {
				inputStack[0x0] = inputStack[0x1];
				inputStack[0x1] = inputStack[0x2];
			}
			lastInput = inputStack[1];
			break;
		case 3:
			--inputCount;
			if (dx == inputStack[0x2]) {
				inputStack[0x2] = inputStack[0x3];
			} else if (dx == inputStack[0x1]) {
				inputStack[0x1] = inputStack[0x2];
				inputStack[0x2] = inputStack[0x3];
			} else if (dx == inputStack[0x0]) {
				inputStack[0x0] = inputStack[0x1];
				inputStack[0x1] = inputStack[0x2];
				inputStack[0x2] = inputStack[0x3];
			}
			lastInput = inputStack[0x2];
			break;
		}
	}

	public static void setMenuOpen(final boolean b) {
		instance.menuOpen = b;
	}

	/**
	 * Ignored while a script runs or a transition plays; an open menu takes all keys.
	 */
	public final void keyPressed(int key) {
		if (game.eventRunning || transitioning) {
			return;
		}
		if (menuOpen) {
			menu.keyPressed(key);
			return;
		}

		if (key == GameConfig.fireKey || key == Canvas.KEY_NUM5) {
			// 只有无待触发对象或NPC触发后才直接检测NPC
			trigger: {
				// Cases -1 and 1 use plain break, so they go on to the NPC scan below; chest and
				// area event cases leave the whole block with break trigger.
				switch (pendingType) {
				case -1:
					break;
				case 0:
					game.loadEvent("BOX事件:" + chests[touchedChest].id,// 事件名称或描述
						chests[touchedChest].script, // 事件脚本
						chests[touchedChest].id, // 事件ID
						(byte) 0, // 事件类型
						null);
					// The chest opens as its script loads, and the pending state is cleared so it
					// cannot fire twice.
					chests[touchedChest].open();
					game.eventRunning = true;
					pendingType = -1;
					touchedChest = -1;
					break trigger;
				case 1:
					// The NPC script runs only if the actor still faces it and it has a script;
					// either way the pending NPC is cleared.
					if (game.actors[0].pointsAt(npcs[touchedNpc])) {
						// Npc 等待事件标记打开才启用
						if(npcs[touchedNpc].hasScript){
							npcs[touchedNpc].turn(game.actors[0].direction);
							game.loadEvent("NPC事件:" + npcs[touchedNpc].npcId,// 事件名称或描述
								npcs[touchedNpc].script, // 事件脚本
								npcs[touchedNpc].npcId, // 事件ID
								(byte) 1, // 事件类型
								npcs[touchedNpc].params);
							game.eventRunning = true;
						}
					}
					pendingType = -1;
					touchedNpc = -1;
					break;
				case 2:
					game.loadEvent(events[touchedEvent].id + "-" + events[touchedEvent].name,// 事件名称或描述
						events[touchedEvent].script, // 事件脚本
						-1, // 事件ID
						(byte) 2, // 事件类型
						events[touchedEvent].params);
					game.eventRunning = true;
					// When consume returns 0 the event is disabled, so later checks skip it.
					if (events[touchedEvent].consume() == 0) { // 只能执行一次,设置事件为无效
						events[touchedEvent].enabled = false;
					}
					if (hintShown) {
						hintShown = false;
					}
					break trigger;
				default:
					break trigger;
				}
				// Scans visible NPCs and talks to the first one the actor faces, if it has a
				// script.
				if (npcs != null) {
					for (byte i = 0; i < npcs.length; i++) {// 遍历一遍Npc
						if (!npcs[i].visible) {
							npcResult = -1;
							continue;
						}
						if (game.actors[0].pointsAt(npcs[i])) {
							Log.log(" NPC 触发事件检测成功~!  "
								+ npcs[i].npcId + " 触发点  直接触发!");
							if(npcs[i].hasScript){// 事件标记在说话后决定是否开启
								npcs[i].turn(game.actors[0].direction);
								game.loadEvent("NPC事件:" + npcs[i].npcId,// 事件名称或描述
									npcs[i].script, // 事件脚本
									npcs[i].npcId, // 事件ID
									(byte) 1, // 事件类型
									npcs[i].params);
								game.eventRunning = true;
							}
							break;
						}
					}
				}
			}
		}
		// Opens the menu; the rest of this key's handling still runs.
		if (key == GameConfig.softLeftKey) {
			menuOpen = true;
			menu.enter();
		}
		// Debug keys in console mode: star and pound open substate 2 with shop flags 1 and -1, 0
		// forces a battle, 1 refreshes party data.
		switch (key) {
		case Canvas.KEY_STAR:
			if (GameConfig.consoleMode) {
				game.setShopMode(false, 1);
				game.changeSubState(2);
			}
			break;
		case Canvas.KEY_POUND:
			if (GameConfig.consoleMode) {
				game.setShopMode(false, -1);
				game.changeSubState(2);
			}
			break;
		case Canvas.KEY_NUM0:
			if (GameConfig.consoleMode) {
				transitioning = true;
				resetInputState();
				startEncounter();
			}
			break;
		case Canvas.KEY_NUM1:// 刷新人物数据
			if (GameConfig.consoleMode) {
				TeamData.refreshActors();
			}
			break;
		default:
			break;
		}
		// Down and up end the method on single image maps, which allow only horizontal movement.
		if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
			if (mapKind < 0) {
				return;
			}
			if ((inputMask & (1 << 7)) == 0) {
				inputMask |= (1 << 7);// 0000 0000
				pushInput((byte) 0);
			}
		}
		if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
			if (mapKind < 0) {
				return;
			}
			if ((inputMask & (1 << 6)) == 0) {
				inputMask |= (1 << 6);// 0000 0000
				pushInput((byte) 1);
			}
		}
		if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
			if ((inputMask & (1 << 5)) == 0) {
				inputMask |= (1 << 5);// 0000 0000
				pushInput((byte) 2);
			}
		}
		if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
			if ((inputMask & (1 << 4)) == 0) {
				inputMask |= (1 << 4);// 0000 0000
				pushInput((byte) 3);
			}
		}
	}

	/**
	 * Releases are not blocked by scripts or transitions, so the held mask stays in step with the
	 * keys even when presses were ignored.
	 */
	public final void keyReleased(int key) {
		if (menuOpen) {
			menu.keyReleased(key);
			return;
		}
		if (key == GameConfig.downKey || key == Canvas.KEY_NUM8) {
			if (mapKind < 0) {
				return;
			}

			inputMask &= ~(1 << 7);// 0000 0000
			popInput((byte) 0);
		}
		if (key == GameConfig.upKey || key == Canvas.KEY_NUM2) {
			if (mapKind < 0) {
				return;
			}
			inputMask &= ~(1 << 6);// 0000 0000
			popInput((byte) 1);
		}
		if (key == GameConfig.leftKey || key == Canvas.KEY_NUM4) {
			inputMask &= ~(1 << 5);// 0000 0000
			popInput((byte) 2);
		}
		if (key == GameConfig.rightKey || key == Canvas.KEY_NUM6) {
			inputMask &= ~(1 << 4);// 0000 0000
			popInput((byte) 3);
		}
	}

	/**
	 * Debug aid: stores the touch in map coordinates and picks an anchor by screen quadrant so the
	 * label stays on screen; 0 is the top left anchor.
	 */
	public final void pointerPressed(final int x, final int y) {
		cursorX = x - offsetX;
		cursorY = y - offsetY;
		if (x < GameConfig.centerX) {
			if (y < GameConfig.centerY) {
				textAlign = 0;
			} else {
				textAlign = (byte) (Graphics.LEFT | Graphics.BOTTOM);
			}
		} else {
			if (y < GameConfig.centerY) {
				textAlign = (byte) (Graphics.RIGHT | Graphics.TOP);
			} else {
				textAlign = (byte) (Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
		cursorText = new StringBuffer(" ( ").append(cursorX)
			.append(" , ").append(cursorY).append(" ) ").toString();
	}

	private void drawCursorInfo(Graphics g) {
		g.setColor(0xFF3300);
		g.setFont(Fonts.largeFont);
		g.fillRect(cursorX + offsetX, cursorY + offsetY, 2, 2);
		g.drawString(cursorText, cursorX + offsetX, cursorY + offsetY,
			textAlign);
	}

	/**
	 * Debug outline of each event area: green for the touched event, red for other enabled ones,
	 * grey for disabled ones.
	 */
	private void drawEventBoxes(Graphics g) {
		if (events == null) {
			return;
		}
		for (byte i = 0; i < events.length; ++i) {
			// 已失效的事件用灰色绘制
			if (events[i].enabled) {
				g.setColor(i == touchedEvent ? 0xFF00 : 0x00FF0000);
			} else {
				g.setColor(0xCCCCCC);
			}
			g
				.drawRect(
					events[i].area.x + offsetX,
					events[i].area.y + offsetY,
					events[i].area.width,
					events[i].area.height);
			g.setFont(Fonts.smallFont);
			g
				.drawString(
					events[i].id,
					events[i].area.x + offsetX + 2,
					events[i].area.y + offsetY + 2,
					0);
		}
	}

	public final void leave() {
	}

	/**
	 * Draw order is map buffer, front objects, chests, the re-sorted render list, back objects,
	 * borders, the top tile layer for kind 3, then the menu icon; borders come after objects so
	 * anything outside a centered map is covered.
	 */
	public final void paint(final Graphics g) {
		if (!active || game.transitionActive) {
			return;
		}
		// 过渡时每三帧跳过一次地图绘制
		if (!transitioning || GameCanvas.frameCounter % 3 != 0) {
			drawMapBuffer(g, offsetX, offsetY);
			drawFront(g, offsetX, offsetY);
			drawChests(g, offsetX, offsetY);
			sortRenderList(renderList);
			drawRenderList(g, offsetX, offsetY);
			drawBack(g, offsetX, offsetY);
			drawBorders(g);
			switch (mapKind) {
			case 3:
				drawTiles(g, offsetX, offsetY);
				break;
			default:
				break;
			}
			// Advances the menu icon animation once every three frames and wraps to 0.
			if (GameCanvas.frameCounter % 3 == 0) {
				frameIndex = ++frameIndex < GameResources.menuIconImages.length ? frameIndex
					: 0;
			}
			g.drawImage(
				GameResources.menuIconImages[frameIndex],
				4,
				GameConfig.screenHeight - 4,
				Graphics.LEFT | Graphics.BOTTOM);
		}
		if (hintShown) {
			drawArrow(g);// 绘制提示箭头
		}
		// 过渡效果
		if (transitioning) {
			drawTransition(g);
		}
		if (menuOpen) {
			menu.paint(g);
		}

		// 在地图调试模式下使用
		if (GameConfig.screenMode) {
			drawEventBoxes(g);
			drawCursorInfo(g);
			g.setColor(0xFF00);
			g.setFont(Fonts.smallFont);
			g.drawString(mapName + " ID:" + mapId, 4, 4, 0);
		}
	}

	/**
	 * Grows by 40 pixels a frame; while nothing loads it stops 40 short of full width, so on a 240
	 * wide screen it holds at 200 until loading starts and then can reach 240.
	 */
	private void drawTransition(Graphics g) {
		g.setColor(0xFF00);
		if (!ResourceLoader.isLoading()) {
			transitionWidth = transitionWidth + 40 < GameConfig.screenWidth - 40 ? transitionWidth + 40
				: GameConfig.screenWidth - 40;
		} else {
			transitionWidth = transitionWidth + 40 < GameConfig.screenWidth ? transitionWidth + 40
				: GameConfig.screenWidth;
		}
		g.fillRect(0, GameConfig.screenHeight - 8, transitionWidth, 6);
	}

	/**
	 * Order matters: finish a full transition, update NPCs and actors, move only when input is
	 * held, no script runs, the lead actor is visible and no transition plays, then check chests
	 * and events at the new position.
	 */
	public final void tick() {
		if (transitionWidth >= GameConfig.screenWidth) {
			transitionWidth = 0;
			transitioning = false;
			beginTransition();
		}
		// 遍历NPC 移动NPC
		if (npcs != null) {
			for (byte i = 0; i < npcs.length; i++) {
				npcs[i].update();
			}
		}
		// 当前场景游戏移动角色
		for (byte i = 0; i < game.actors.length; ++i) {
			if (game.actors[i] != null) {
				game.actors[i].update();
			}
		}
		if (hasInput && !game.eventRunning && game.actors[0].visible
			&& !transitioning) {// 是否有输入
			handleMove(lastInput);
			checkBoxes();
			checkEventTriggers();
		}
		// The short circuit indexes events only while a delay is pending; whole seconds are
		// compared, so 2500 ms counts as 2 seconds.
		if (!delayedPending
			|| ((System.currentTimeMillis() - delayedStartTime) / 1000) < events[delayedIndex].delaySeconds) {
			return;
		}
		// 检测延时
		if (!game.eventRunning) {
			resetInputState();
			delayedStartTime = -1;
			delayedPending = false;
			game.loadEvent(events[delayedIndex].id + "-"// 事件名称前缀
				+ events[delayedIndex].name,// 事件名称或描述
				events[delayedIndex].script, // 事件脚本
				-1, // 事件ID
				(byte) 2, // 事件类型
				events[delayedIndex].params);
			game.eventRunning = true;
			if (events[delayedIndex].consume() == 0) { // 只能执行一次,设置事件为无效
				events[delayedIndex].enabled = false;
			}
			delayedIndex = -1;
		}
	}

	/**
	 * Negative ids are ignored. Actors and map data must load before createMapBuffer, which reads
	 * mapData and the lead actor, and positions are set last.
	 */
	public final void handleAction(int mapId) {
		if (mapId < 0) {
			return;
		}
		renderCount = 0;
		GameResources.loadGameActors();// 加载主画面角色人物
		GameResources.loadGameMapRes(mapId);// 加载地图数据
		GameResources.loadGameMapNpcAndEvents(mapId);
		createMapBuffer();
		game.setActorsPos();
	}

	/**
	 * Links the shared path chain and starts currentNode at its head.
	 */
	public final void setGame(final Game refGame) {
		this.game = refGame;
		pathState = refGame.linkChain;
		this.currentNode = pathState.head;
	}

	/**
	 * The first enabled chest whose trigger tile (row, column) the lead faces becomes pending; a
	 * pending chest is cleared when an earlier enabled chest in the scan is not faced.
	 */
	private final void checkBoxes() {
		if (chests == null) {
			return;
		}
		for (byte i = 0; i < chests.length; i++) {// 遍历一遍宝箱
			if (!chests[i].enabled) {// 宝箱禁用,跳过
				continue;
			}
			if (game.actors[0].pointsAtTile(chests[i].triggerY, chests[i].triggerX)) {
				pendingType = 0;
				touchedChest = i;
				Log.log("宝箱触发检测成功!  宝箱索引为" + touchedChest);
				return;
			} else if (pendingType == 0) {
				pendingType = -1;
				touchedChest = -1;
			}
		}
	}

	/**
	 * Handles the first enabled event whose area the lead points into. Types: 0 runs at once, 1
	 * needs the event's facing and shows a hint, 2 starts a delay timer, 3 waits for the fire key,
	 * 4 needs facing and the fire key, 5 shows a hint and waits.
	 */
	private void checkEventTriggers() {
		// 遍历一遍事件
		if (events != null) {
			boolean resetHint = true;
			for (byte i = 0; i < events.length; i++) {
				if (!events[i].enabled) {// 事件禁用,跳过
					continue;
				}
				if (game.actors[0].pointsInto(events[i].area)) {
					pendingType = 2;
					switch (events[i].triggerType) {
					case 0:
						// 自动触发
						Log.log("自动立即触发类型");
						// touchedEvent stops an automatic event from running again while the actor
						// stays in its area.
						if (touchedEvent != i) {
							touchedEvent = i;
							Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
								+ events[i].name);
							game.loadEvent(events[touchedEvent].id + "-" // 事件名称前缀
								+ events[touchedEvent].name,// 事件名称或描述
								events[touchedEvent].script, // 事件脚本
								-1, // 事件ID
								(byte) 2, // 事件类型
								events[touchedEvent].params);
							game.eventRunning = true;
							if (events[touchedEvent].consume() == 0) { // 只能执行一次,设置事件为无效
								events[touchedEvent].enabled = false;
							}
							return;
						}
						Log.log("上次事件为:" + events[touchedEvent].name + " 重复事件忽略本次! ");
						// Keeping touchedEvent here is what blocks the repeat until the actor
						// leaves the area.
						resetHint = false;
						break;
					case 1:
						if (!active) {
							// 开启正在渲染状态
							startScene();
						}

						// 检测方向触发
						touchedEvent = i;
						Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
							+ events[i].name);
						if (game.actors[0].direction == events[i].direction) {
							Log
								.log("判断方向并要求按下 提示5键,触发类型 ,人物方向正确等待5键");
							if (!hintShown) {
								hintShown = true;
							}
							return;
						} else {
							Log.log("判断方向并要求按下 提示5键,触发类型 ,人物方向错误! 检测无效");
							break;
						}
					case 2:
						if (!active) {
							// 开启正在渲染状态
							startScene();
						}

						// 检测延时触发
						touchedEvent = i;
						Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
							+ events[i].name);
						if (!delayedPending) {
							Log.log("延时触发,触发类型,延时" + events[i].delaySeconds + "秒");
							delayedPending = true;
							delayedIndex = touchedEvent;
							delayedStartTime = System.currentTimeMillis();
							return;
						}
						Log.log("上次延时触发事件未执行完毕! ,忽略本次事件检测");
						break;
					case 3:
						if (!active) {
							// 开启正在渲染状态
							startScene();
						}
						// 检测直接触发
						touchedEvent = i;
						Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
							+ events[i].name);
						Log.log(" 按下5键,触发类型 ,等待5键");
						return;
					case 4:
						if (!active) {
							// 开启正在渲染状态
							startScene();
						}
						// 检测方向并等待按键
						touchedEvent = i;
						Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
							+ events[i].name);
						if (game.actors[0].direction == events[i].direction) {
							Log
								.log("判断方向并要求按下5键,触发类型 ,人物方向正确 等待5键");
							return;
						} else {
							Log.log("判断方向并要求按下5键,触发类型 ,人物方向错误! 检测无效");
							break;
						}
					case 5:
						if (!active) {
							// 开启正在渲染状态
							startScene();
						}

						// 检测提示触发
						touchedEvent = i;
						Log.log("事件碰撞检测成功!  事件ID为" + events[i].id + " 事件名称为"
							+ events[i].name);
						if (!hintShown) {
							hintShown = true;
						}
						Log.log(" 按下5键,触发类型 ,提示按键 , 等待5键");
						return;
					default:
						break;
					}
				}
			}// End for
			// With no event matched, the touched and pending event state and any hint are cleared.
			if (resetHint) {
				touchedEvent = -1;
			}
			if (pendingType == 2) {
				pendingType = -1;
				if (hintShown) {
					hintShown = false;
				}
			}
		}

		if (!active) {
			// 开启正在渲染状态
			startScene();
		}
	}

	/**
	 * Single image kinds drop the tile buffer. Tile maps size it to the map clipped to the screen
	 * and center any axis that fits: a 160 wide map on a 240 wide screen gives width 160 and
	 * offsetX 40.
	 */
	private void createMapBuffer() {
		String msg;
		switch (mapKind) {
		case -3:
		case -2:
		case -1:
			GameMap.releaseMapBuffer();// 对应单片像素图释放缓存
			msg = "**********  Map one piece be created";
			break;
		default:
			int w = 0;
			int h = 0;
			if (mapWidthPx > GameConfig.screenWidth) {
				w = GameConfig.screenWidth;
			} else {
				w = mapWidthPx;
				widthFits = true;
				GameMap.offsetX = (GameConfig.screenWidth - mapWidthPx) / 2;// 居中
			}
			if (mapHeightPx > GameConfig.screenHeight) {
				h = GameConfig.screenHeight;
			} else {
				h = mapHeightPx;
				heightFits = true;
				GameMap.offsetY = (GameConfig.screenHeight - mapHeightPx) / 2;// 居中
			}
			if (tileBuffer == null || tileBuffer.bufferWidth != w
				|| tileBuffer.bufferHeight != h) {
				tileBuffer = MapView.getInstance(w, h, (byte) 0);
			}

			Log.logInline("game==null");
			Log.logBoolean(game == null);
			Log.logInline("game.teams[0] == null");
			Log.logBoolean(game.actors[0] == null);
			Log.logInline("game.teams[0].getID()=");
			Log.logInt(game.actors[0].npcId);
			Log
				.log("************************************************************");
			Log.log("game.teams[0].getID()=" + game.actors[0].npcId);
			Log.log(" StepLength=" + RoleInfo.getStepLength(game.actors[0].npcId));
			// Only layers 0 and 1 go into the buffer; layer 2 is drawn each frame by drawTiles.
			tileBuffer.setMap(
				GameResources.mapTileImage,
				mapData[0],
				mapData[1],
				null,
				0,
				0,
				RoleInfo.getStepLength(game.actors[0].npcId));
			msg = "**********  Map Buffer be created";
			break;
		}
		Log.log(msg);
	}

	private static void releaseMapBuffer() {
		tileBuffer = null;
		System.gc();
	}

	/**
	 * On single image maps a running scroll advances here and resumes the script once both axes
	 * arrive. The tile buffer holds its own scroll, so axes that do not fit are drawn at 0.
	 */
	private void drawMapBuffer(Graphics g, int x, int y) {
		switch (mapKind) {
		case -3:
		case -2:
		case -1:
			if (scrolling) {
				if (updateScroll()) {
					scrolling = false;
					Game.resumeScript();
				}
			}
			g.drawImage(GameResources.mapSingleImage, offsetX, offsetY, 0);
			break;
		default:
			if (!widthFits) {
				x = 0;
			}
			if (!heightFits) {
				y = 0;
			}
			tileBuffer.paint(g, x, y);
			break;
		}
	}

	/**
	 * Single image maps put the target at screen center, clamped between screen size minus map
	 * size and 0: screen 240, map 480, center 120 and target 400 give -280, clamped to -240;
	 * target 200 gives -80. relocate jumps at once, otherwise updateScroll animates. Tile maps
	 * hand the work to tileBuffer.
	 */
	public final void moveViewTo(boolean relocate, final int dir, final int scrollStep, final int targetX, final int targetY) {
		Log.log(new StringBuffer(" firstdir:").append(dir).toString());
		Log.log(new StringBuffer(" wid=").append(mapWidthPx).append(" widless=").append(widthFits).toString());
		Log.log(new StringBuffer(" hei=").append(mapHeightPx).append(" heiless=").append(heightFits).toString());
		Log.log(new StringBuffer(" Tx=").append(targetX).append(" Ty=").append(targetY).toString());

		switch (mapKind) {
		case -3:
		case -2:
		case -1:
			int mapxp = 0;
			int mapyp = 0;
			if (!widthFits) {
				if ((-targetX + GameConfig.centerX) <= GameConfig.screenWidth
					- mapWidthPx) {
					mapxp = GameConfig.screenWidth - mapWidthPx;
				} else if ((-targetX + GameConfig.centerX) >= 0) {
					mapxp = 0;
				} else {
					mapxp = (-targetX + GameConfig.centerX);
				}
			} else {
				mapxp = (GameConfig.screenWidth - mapWidthPx) / 2;
			}
			if (!heightFits) {
				if ((-targetY + GameConfig.centerY) <= GameConfig.screenHeight
					- mapHeightPx) {
					mapyp = GameConfig.screenHeight - mapHeightPx;
				} else if ((-targetY + GameConfig.centerY) >= 0) {
					mapyp = 0;
				} else {
					mapyp = (-targetY + GameConfig.centerY);
				}
			} else {
				mapyp = (GameConfig.screenHeight - mapHeightPx) / 2;
			}
			if (relocate) {
				offsetX = mapxp;
				offsetY = mapyp;
			} else {
				Log.log(new StringBuffer(" mapxp=").append(mapxp).toString());
				Log.log(new StringBuffer(" mapyp=").append(mapyp).toString());
				scrollXDone = false;
				scrollYDone = false;
				scrollTargetX = mapxp;
				scrollTargetY = mapyp;
				scrolling = true;
				this.scrollStep = (byte) scrollStep;
				scrollDirection = (byte) dir;
			}
			break;
		default:
			if (relocate) {
				tileBuffer.centerOn(targetX, targetY);
				if (!widthFits) {
					offsetX = -tileBuffer.scrollX;
				}
				if (!heightFits) {
					offsetY = -tileBuffer.scrollY;
				}
			} else {
				tileBuffer.startMoveTo(targetX, targetY, (byte) dir,
					(byte) scrollStep);
			}
			break;
		}
		Log.log("居中地图至新位置执行完毕!");
	}

	/**
	 * Scrolls only after the actor passes screen center in the direction of travel, and never past
	 * the map edges: moving down with offsetY -100, delta 4, screen 320 and map 640 gives -104,
	 * within the floor of -320.
	 */
	public final void scrollView(final byte dir, final int position,
		final int delta) {
		int mapxp, mapyp;
		switch (mapKind) {
		case -3:
		case -2:
		case -1:
			switch (dir) {
			case 0:
				if (heightFits) {
					break;
				}
				// ----->|||
				if (position + offsetY < GameConfig.centerY) {// 如果角色绘制在中心点之上则不滚动
					break;
				}
				mapyp = (offsetY - delta >= GameConfig.screenHeight
					- mapHeightPx) ? (offsetY - delta)
					: GameConfig.screenHeight - mapHeightPx;
				offsetY = mapyp;
				break;
			case 1:
				if (heightFits) {
					break;
				}
				// |||<-----

				if (position + offsetY >= GameConfig.centerY) {// 如果角色绘制在中心点之下则不滚动
					break;
				}
				mapyp = (offsetY + delta >= 0) ? 0 : (offsetY + delta);
				offsetY = mapyp;
				break;
			case 2:
				if (widthFits) {
					break;
				}
				// <-----|||
				if (position + offsetX >= GameConfig.centerX) {// 如果角色绘制在中心点之右则不滚动
					break;
				}
				mapxp = (offsetX + delta >= 0) ? 0 : (offsetX + delta);
				offsetX = mapxp;
				break;
			case 3:
				if (widthFits) {
					break;
				}
				// |||----->
				if (position + offsetX < GameConfig.centerX) {// 如果角色绘制在中心点之左则不滚动
					break;
				}
				mapxp = (offsetX - delta >= GameConfig.screenWidth
					- mapWidthPx) ? (offsetX - delta)
					: GameConfig.screenWidth - mapWidthPx;
				offsetX = mapxp;
				break;
			default:
				break;
			}
			break;
		default:

			switch (dir) {
			case 0:
				if (heightFits) {
					break;
				}
				if (position + offsetY >= GameConfig.centerY) {
					// The tile buffer clamps its own scroll, so offsets are read back from it.
					tileBuffer.scrollBy(0, delta);
					offsetY = -tileBuffer.scrollY;
				}
				break;
			case 1:
				if (heightFits) {
					break;
				}
				if (position + offsetY < GameConfig.centerY) {
					tileBuffer.scrollBy(0, -delta);
					offsetY = -tileBuffer.scrollY;
				}
				break;
			case 2:
				if (widthFits) {
					break;
				}
				if (position + offsetX < GameConfig.centerX) {
					tileBuffer.scrollBy(-delta, 0);
					offsetX = -tileBuffer.scrollX;
				}
				break;
			case 3:
				if (widthFits) {
					break;
				}
				if (position + offsetX >= GameConfig.centerX) {
					tileBuffer.scrollBy(delta, 0);
					offsetX = -tileBuffer.scrollX;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Rewrites each byte in place with Battle.xorBytes and the same seed.
	 */
	public static final void transformBytes(byte periodicSeed, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] = Battle.xorBytes(periodicSeed, data[i]);
		}
	}

	// 方向4先纵向后横向滚动,其余先横向后纵向;两轴都到位时返回true
	private boolean updateScroll() {
		// Each call moves one axis by scrollStep; an axis counts as done once its offset reaches
		// or passes the target.
		switch (scrollDirection) {
		case 4:
			Log.log(new StringBuffer("mapyp=").append(offsetY).toString());
			if (!scrollYDone) {
				if (offsetY < scrollTargetY) {
					offsetY += scrollStep;
					if (offsetY >= scrollTargetY) {
						scrollYDone = true;
					}
				} else if (offsetY > scrollTargetY) {
					offsetY -= scrollStep;
					if (offsetY <= scrollTargetY) {
						scrollYDone = true;
					}
				} else {
					scrollYDone = true;
				}
			}
			if (!scrollYDone || scrollXDone) {
				break;
			}
			if (offsetX < scrollTargetX) {
				offsetX += scrollStep;
				if (offsetX < scrollTargetX) {
					break;
				}
			} else if (offsetX > scrollTargetX) {
				offsetX -= scrollStep;
				if (offsetX > scrollTargetX) {
					break;
				}
			}
			scrollXDone = true;
			break;
		default:
			Log.log(new StringBuffer("mapxp=").append(offsetX).toString());
			if (!scrollXDone) {// 先执行横向滚动
				if (offsetX < scrollTargetX) {
					offsetX += scrollStep;
					if (offsetX >= scrollTargetX) {
						scrollXDone = true;
					}
				} else if (offsetX > scrollTargetX) {
					offsetX -= scrollStep;
					if (offsetX <= scrollTargetX) {
						scrollXDone = true;
					}
				} else {
					scrollXDone = true;
				}
			}
			if (!scrollXDone || scrollYDone) {
				break;
			}
			if (offsetY < scrollTargetY) {
				offsetY += scrollStep;
				if (offsetY >= scrollTargetY) {
					scrollYDone = true;
				}
			} else if (offsetY > scrollTargetY) {
				offsetY -= scrollStep;
				if (offsetY <= scrollTargetY) {
					scrollYDone = true;
				}
			} else {
				scrollYDone = true;
			}
			break;
		}
		if (scrollXDone && scrollYDone) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only axes that do not fit take the new value; fitting axes keep their centered offset.
	 */
	public static void setViewOffset(final int xp, final int yp) {
		offsetX = !widthFits ? xp : offsetX;
		offsetY = !heightFits ? yp : offsetY;
	}

	/**
	 * Fills the letterbox bands around a centered map; the right and bottom bands reuse the left
	 * and top widths because centering makes them equal.
	 */
	private final void drawBorders(Graphics g) {
		BaseScene.setClipToScreen(g);
		g.setColor(0);
		if (widthFits) {
			g.fillRect(0, 0, offsetX, GameConfig.screenHeight);// 左黑边
			g.fillRect(offsetX + mapWidthPx, 0, offsetX,
				GameConfig.screenHeight);// 右黑边
		}
		if (heightFits) {
			g.fillRect(0, 0, GameConfig.screenWidth, offsetY);// 上黑边
			g.fillRect(0, offsetY + mapHeightPx, GameConfig.screenWidth,
				offsetY);// 下黑边
		}
	}
}
