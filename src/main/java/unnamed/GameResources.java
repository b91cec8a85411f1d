/*
 * Loads, caches and releases the images, text tables, tile grids, music and scene actors of a MIDP
 * game, reading everything from classpath resources through Image.createImage, ResourceUtil and
 * DataInputStream. Most results go into public static fields that other classes read. Per-scene
 * caches live in four Hashtables on the single instance built during class initialization. Map
 * loading comes in two halves: loadGameMapRes fills the pending Game's GameMap with base image,
 * layers, chests and start position, then loadGameMapNpcAndEvents adds enemies, NPCs and events,
 * draining the pendingActors and pendingEvents queues that addActor and addEvent fill while
 * ResourceLoader.isLoading() is false. Most loaders catch IOException, log it and may show an
 * error Alert instead of passing it on.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * All state is static or held by the one instance, which the private constructor and private
 * getInstance allow to be created only once.
 */
public final class GameResources {

  /**
   * Built while the class initializes, which also calls GameCanvas.getInstance(). Static
   * initializers further down (battleBgName, mapImageId, mapMusicId, pendingActors and others) run
   * after this line, so the constructor must not depend on them.
   */
  private static GameResources instance = getInstance();

  /**
   * GameCanvas singleton captured by the constructor; the map and actor loaders cast its
   * pendingScreen to Game, and addEvent reads its mainScreen.
   */
  private static GameCanvas gameState;

  // 加载界面数据表
  public static String[][] globalConfig;

  // 系统菜单
  public static Image sysmenuBack;
  /**
   * Seven button frames cut from one vertically stacked sheet (7 rows, 1 column); null after
   * releaseSysmenuRes.
   */
  public static Image[] sysmenuButtons;
  public static Image sysmenuArrow;
  /**
   * Filled by loadSysmenuRes from the "help" and "about" sections of one text resource;
   * releaseSysmenuRes leaves both arrays set.
   */
  public static String[] helpTexts;
  public static String[] aboutTexts;

  /**
   * Six rows by two columns of emotion frames, indexed [row][column]; loaded by loadGameOwner and
   * dropped by clearAllCaches(true).
   */
  public static Image[][] emotionImages;
  /**
   * Shadow strips of 3 frames here and 4 frames on the next line, both filled by loadUIParts.
   */
  public static Image[] shadowImages2;
  public static Image[] shadowImages3;

  // 地图图片
  public static Image mapTileImage;
  public static Image mapSingleImage;
  /**
   * Tile columns in mapTileImage, its width divided by 16: a 256-pixel-wide sheet gives 16
   * columns.
   */
  public static int mapTileColumns;

  /**
   * Loaded at most once, the first time any map has an unopened chest, and cleared by
   * clearAllCaches(true).
   */
  public static Image boxCoverImage = null;

  // 界面通用部件
  public static Image goldImage;
  public static Image[] moneyImages;
  /**
   * Eight inner and eight outer frame pieces; loadUIParts treats both arrays being non-null as its
   * already-loaded test.
   */
  public static Image[] frameOuterImages;
  public static Image[] frameInnerImages;
  public static Image arrowImage;
  public static Image yesImage;
  public static Image backImage;
  public static Image cancelImage;
  public static Image quitImage;
  public static Image skipImage;
  public static Image[] anButtonImages;
  public static Image[] menuIconImages;

  // 左侧菜单
  public static Image[] ziImages;
  public static Image[] lsNumImages;
  public static Image[] jtImages;
  public static Image[] equipImages;
  public static Image btImage0;
  public static Image btImage1;
  public static Image[] bottomHeadImages;
  public static Image[] skillIconImages;

  // 战场
  private static String battleBgName = "none";
  public static Image battleBackground;
  public static Image battleBgB;
  public static Image battleBgC;
  public static Image battleBgI;
  public static Image chooseKuangImage;
  public static Image chooseMiddleImage;
  public static Image uiShouImage;
  public static Image[] chooseImages;
  public static Image[] chooseFontImages;
  public static Image[] hpImages1;
  public static Image[] hpImages2;
  public static Image[] hpImages3;
  public static Image hpImage;
  public static Image mpImage;
  public static Image nuqiImage;
  public static Image hpMpKuangImage;
  /**
   * Width of hpImage narrowed to a byte when hpImage is first loaded, so it matches the real width
   * only for images up to 127 pixels wide.
   */
  public static byte hpWidth = 0;

  // 商店
  public static Image[] shopStateImages;
  public static Image[] shopNameImages;
  public static Image[] shopName2Images;

  // 人物界面
  public static Image effectImage;
  public static Image personalImage;
  public static Image personalSImage;

  public static Image cgImage;

  /**
   * Runs once, from the static initializer through getInstance, and builds the four caches.
   */
  private GameResources() {
    gameState = GameCanvas.getInstance();
    initCaches();
  }

  /**
   * Returns the existing instance or builds one; its only caller is the field initializer above.
   */
  private static GameResources getInstance() {
    if (instance == null) {
      instance = new GameResources();
    }

    return instance;
  }

  /**
   * Fresh empty tables: imageCache maps a map-element file name to an Image or Image[];
   * actorImageCache maps a character picture path to the first Npc that loaded it; imageRefCache
   * holds each sprite image under its name plus a Byte count under name + "count"; modelCache maps
   * a kind number written as decimal text to a master SpriteAnimation.
   */
  private void initCaches() {
    imageCache = new Hashtable();
    actorImageCache = new Hashtable();
    imageRefCache = new Hashtable(); // 用于存储人物动画使用的图片的引用计数
    modelCache = new Hashtable(); // 用于存取 人物动画模型
  }

  /**
   * Rebuilds the caches only when imageCache is null, the state clearAllCaches(true) leaves
   * behind; it has to run before any cache-using loader after such a clear.
   */
  public static void reloadCaches() {

    if (instance.imageCache == null) {
      Log.log(" iam in reload ");
      instance.initCaches();
    }
  }

  /**
   * Reads the loading-screen table from resource "/b/4" into globalConfig; on a read error
   * globalConfig keeps its old value.
   */
  public static void loadLoadingRes() {
    String strRead = null;
    try {
      strRead = ResourceUtil.readResource("/b/4");
      // A null read also leaves globalConfig as it was.
      if (strRead != null) {
        globalConfig = ResourceUtil.parseTable(strRead, '=', '|');
      }

    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initLoadingRES>");
      ex.printStackTrace();
      Log.newLine();

      // The Alert appears unless both GameConfig.screenMode and GameConfig.consoleMode are true,
      // and with a FOREVER timeout it stays until dismissed; every error Alert in this class uses
      // this same test.
      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initLoadingRES>  出现异常!", null,
                AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

    System.gc();
    Log.log("**********    initLoadingRES()执行完毕");
  }

  /**
   * Drops the table so it can be collected after the loading screen.
   */
  public static void releaseLoadingRes() {
    globalConfig = null;
    System.gc();
    Log.log("**********    releaseLoadingRES()执行完毕");
  }

  /**
   * Loads the shared UI parts (only the first time), the menu background, button and arrow images,
   * then reads text resource "/b/9". An IOException stops the loads at the point of failure, but
   * the about and help parsing below still runs on whatever was read.
   */
  public static void loadSysmenuRes() {
    String help = null;
    try {
      loadUIParts();
      sysmenuBack = createImage("/c/f/sysmenuback");
      sysmenuButtons = splitImages(createImage("/c/f/sysmenubuttons"), 7, 1, 0);
      sysmenuArrow = createImage("/c/f/sysmenuarrow");
      help = ResourceUtil.readResource("/b/9");
    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initSysmenuRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initSysmenuRES>  出现异常!", null,
                AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

    String strAbout;
    // Each text array is replaced only when its section is present, so a missing section keeps the
    // earlier lines.
    if ((strAbout = ResourceUtil.extractBetween(help, "about")) != null) {
      aboutTexts = ResourceUtil.parseLines(strAbout);
    }

    String strHelp;
    if ((strHelp = ResourceUtil.extractBetween(help, "help")) != null) {
      helpTexts = ResourceUtil.parseLines(strHelp);
    }

    System.gc();
    Log.log("系统菜单资源加载完毕");
    Log.log("**********    initSysmenuRES()执行完毕");
  }

  /**
   * Drops only the menu-specific images; the shared UI parts and the help and about texts stay
   * loaded.
   */
  public static void releaseSysmenuRes() {
    sysmenuBack = null;
    sysmenuButtons = null;
    sysmenuArrow = null;
  }

  /**
   * Loads "/c/e/" plus the given name, so "intro" loads "/c/e/intro"; on failure cgImage keeps its
   * previous value because createImage throws before the assignment.
   */
  public static void loadCgRes(String cgStr) {
    try {
      cgImage = createImage((new StringBuffer()).append("/c/e/").append(cgStr).
              toString());
    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initCGRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initCGRES>  出现异常!", null,
                AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

    Log.log("**********    initCGRES()执行完毕");
  }

  public static void releaseCgRes() {
    cgImage = null;
    System.gc();
  }

  // 加载主角资源
  public static void loadGameActors() {
    // Party members go from TeamData into the pending Game screen. The first call builds them and
    // locks TeamData; later calls only re-register the actors the Game already holds.
    Game game_main = (Game) gameState.pendingScreen;
    // Locked branch: each non-null actor is added as an NPC again and stored in actorImageCache
    // under its picture path, so later role loads of the same picture reuse its images even after
    // the cache was cleared.
    if (TeamData.isLocked()) {
      for (byte i = 0; i < game_main.actors.length; i++) {
        if (game_main.actors[i] != null) {
          game_main.addNpc(game_main.actors[i]);
          instance.actorImageCache.put(RoleInfo.
                  getPicPath(game_main.actors[i].npcId),
                  game_main.actors[i]);
        }
      }
      return;
    }

    // Only three team slots are checked, and a slot is loaded only when TeamData.present marks it.
    for (int i = 0; i < 3; i++) {
      if (TeamData.present[i]) {
        byte actorId = TeamData.actors[i].unitId;
        // A new Cursor is built from the member's unitId; if its images fail to load it is still
        // placed in the slot and added as an NPC.
        Cursor newActor = new Cursor(actorId);

        try {
          instance.loadRoleImages(newActor);
        } catch (IOException ex) {
          Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
          Log.log("@<com.synolix.engine.resource.Res.initGameActors>");
          ex.printStackTrace();
          Log.newLine();

          if (!GameConfig.screenMode || !GameConfig.consoleMode) {
            Alert alert = new Alert(ex.toString(),
                    "@<com.synolix.engine.resource.Res.initGameActors>  出现异常!",
                    null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            TheInnOfJustice.getDisplay().setCurrent(alert);
          }
        }

        // Slot i of the Game matches slot i of TeamData.
        game_main.setActor(newActor, i);
        game_main.addNpc(newActor);
        TeamData.actors[i].loadSprite();
      }
    }
    // Locking sends every later call into the branch above instead of building new actors.
    TeamData.lock();

    System.gc();
    Log.log("主角加载完毕");
    Log.log("********** initGameActor()执行完毕");
  }

  /**
   * Loads the emotion sheet and cuts it into 6 rows of 2 frames.
   */
  public static void loadGameOwner() {
    try {
      emotionImages = splitImages2D(createImage("/c/c/emotions"),
              6, 2, 0);
    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initGameOwner>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initGameOwner>  出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
    System.gc();
  }


  /**
   * Loads the left-menu images; an error partway leaves those already loaded set and the rest
   * unchanged.
   */
  public static void loadGameMenuRes() {
    try {
      loadLeftMenuRes2();
    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initGameMenuRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initGameMenuRES>  出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

    Log.log("**********  initUIRes() 执行完毕");
  }

  public static void releaseGameMenuRes() {
    releaseLeftMenuRes();
  }

  // 加载场景资源
  public static void loadGameMapRes(int mapID) {
    // First half of map loading, from text resource "/b/a/a/a/" + mapID, in this order: map info
    // and base image, music, three object layers, unopened chests, then the start position.
    // loadGameMapNpcAndEvents fills the same GameMap from a second resource.
    String currentData = null;
    String layerTempData = null;
    Game game = (Game) gameState.pendingScreen;
    GameMap map;
    try {
      currentData = ResourceUtil.readResource("/b/a/a/a/" + mapID);

    } catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initGameMapRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initGameMapRES>  出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
    map = game.gameMap;
    Log.log("************* map file has been opened");

    // The "mapinfo" section holds the id, name, type, sourceID, sourceName and midiID keys read
    // with findValue.
    layerTempData = ResourceUtil.extractBetween(currentData, "mapinfo");
    map.mapId = Byte.parseByte(ResourceUtil.findValue(layerTempData, "id"));
    map.setMapName(ResourceUtil.findValue(layerTempData, "name"));
    // A type of -2 or -3 means one whole-map image whose size sets the map size; any other type
    // means a tile sheet plus the tile grid read by loadMapData.
    byte temp1 = Byte.parseByte(ResourceUtil.findValue(layerTempData, "type"));
    map.mapKind = temp1;

    switch (temp1) {
      case -3:
      case -2:
        Log.log("******** 地图类型:单张图片");
        // 依据地图的类型加载地图资源
        mapTileImage = null;
        // The tile sheet is dropped first so only one base image is held; because loadMapImage
        // reloads whenever mapTileImage is null, the next tiled map loads its sheet again.
        mapSingleImage = loadMapOnepieceImage(
                Byte.parseByte(ResourceUtil.findValue(layerTempData, "sourceID")),
                ResourceUtil.findValue(layerTempData, "sourceName"));
        map.setWidth(mapSingleImage.getWidth());
        map.setHeight(mapSingleImage.getHeight());
        break;
      default:
        Log.log("******** 地图类型:图片数组(地编型)");
        // Likewise the single image is dropped, so loadMapOnepieceImage reloads on the next
        // single-image map.
        mapSingleImage = null;
        mapTileImage = loadMapImage(
                Byte.parseByte(ResourceUtil.findValue(layerTempData, "sourceID")),
                ResourceUtil.findValue(layerTempData, "sourceName"));
        // Tile indexes come from binary resource "/b/a/" + mapID, decoded by loadMapData.
        map.setMapData(instance.loadMapData(mapID));
        break;

    }

    Log.log("********* map info has been translated");
    // 加载地图音乐
    instance.loadMapMusic(ResourceUtil.findValue(layerTempData, "midiID"));

    // 开始处理三层图片内容
    for (int j = 0; j < 3; j++) {
      // Pass j reads section "back", "middle" and "front" in turn; a missing section gives null
      // and the matching map slot is cleared further down.
      switch (j) {
        case 0:
          layerTempData = ResourceUtil.extractBetween(currentData, "back");
          Log.log("\"back\"has been opened");
          break;
        case 1:
          layerTempData = ResourceUtil.extractBetween(currentData, "middle");
          Log.log("\"middle\"has been opened");
          break;
        case 2:
          layerTempData = ResourceUtil.extractBetween(currentData, "front");
          Log.log("\"front\"has been opened");
          break;
      }

      // 开始加载素材
      if (layerTempData != null) {
        // Each layer row holds: layer type, "A" for animated, image name, x, y, source id, anchor,
        // then for animated rows a frame count, a frame spacing and a comma list, or for other
        // rows one selector byte.
        String[][] layerChooseString = ResourceUtil.parseTable(layerTempData, '=', '|');
        Sprite[] sprite_array = new Sprite[layerChooseString.length];
        // 各素材的图片名称
        String[] srcArray = new String[layerChooseString.length];
        for (int k = 0; k < layerChooseString.length; k++) {
          byte layerType = Byte.parseByte(layerChooseString[k][0]);
          // 该图资是否动画
          boolean isAnimation = layerChooseString[k][1].equals("A");
          // 获取资源名称
          srcArray[k] = layerChooseString[k][2];
          // 获取资源的坐标
          int imageX = Integer.parseInt(layerChooseString[k][3]);
          int imageY = Integer.parseInt(layerChooseString[k][4]);
          byte Sourceid = Byte.parseByte(layerChooseString[k][5]);
          byte sprite_HAnchor = Byte.parseByte(layerChooseString[k][6]);
          // 若图资是动画,则获取其他需要的数据:数量 速度 次子数组
          if (isAnimation) {
            byte AnimationNum = Byte.parseByte(layerChooseString[k][7]);
            byte AnimationSpace = Byte.parseByte(layerChooseString[k][8]);
            String[] subString = ResourceUtil.splitString(layerChooseString[k][9], ',');
            sprite_array[k] = new AnimatedSprite(layerType, imageX, imageY,
                    sprite_HAnchor, Sourceid, AnimationNum,
                    AnimationSpace, subString);
          }
          else {
            byte choosedString = Byte.parseByte(layerChooseString[k][7]);
            sprite_array[k] = new Sprite(layerType, imageX, imageY,
                                         sprite_HAnchor, Sourceid,
                                         choosedString);
          }

        }
        Log.log("************************************************************");

        // 加载素材完毕后下一步是将其贴入相应的对象
        try {
          // Images are attached only after all sprites of the layer are built; a read error ends
          // this loop, so sprites after the failing one get no image.
          for (byte m = 0; m < sprite_array.length; m++) {
            byte frameCount;
            // The && makes the AnimatedSprite cast happen only for sprites whose dirty flag is
            // set; those with more than one frame get the file cut into frameCount side-by-side
            // frames, and every other sprite gets one image. Both paths share imageCache by file
            // name.
            if (sprite_array[m].dirty
                    && (frameCount = ((AnimatedSprite) sprite_array[m]).frameCount) > 1) {
              // 多帧动画加载图片组
              ((AnimatedSprite) sprite_array[m]).setFrames(
                      instance.loadCachedImages(srcArray[m], frameCount));
            }
            else {
              sprite_array[m].image = instance.loadCachedImage(
                      srcArray[m]);
            }
          }
        }
        catch (IOException ex) {
          Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
          Log.log("@<com.synolix.engine.resource.Res.initGameMapRES>");
          ex.printStackTrace();
          Log.newLine();

          if (!GameConfig.screenMode || !GameConfig.consoleMode) {
            Alert alert = new Alert(ex.toString(),
                                    "@<com.synolix.engine.resource.Res.initGameMapRES>  出现异常!",
                                    null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            TheInnOfJustice.getDisplay().setCurrent(alert);
          }
        }

        System.gc();

        // Section "back" (j = 0) goes to frontObjects, "middle" to the sorted render list, and
        // "front" (j = 2) to backObjects.
        switch (j) {
          case 0:
            map.frontObjects = sprite_array;
            break;
          case 1:
            map.setSortedObjects(sprite_array);
            break;
          case 2:
            map.backObjects = sprite_array;
            break;
        }
        System.gc();
        Log.log("3层元素加载完毕");
      }
      else {
        switch (j) {
          case 0:
            map.frontObjects = null;
            Log.log("\"back\"is Empty");
            break;
          case 1:
            map.setSortedObjects((Animatable[]) null);
            Log.log("\"middle\"is Empty");
            break;
          case 2:
            map.backObjects = null;
            Log.log("\"front\"is Empty");
            break;
        }
      }
    }

    Log.log("**********   所有地图内元素加载完毕");
    // 加载宝箱
    String boxData = ResourceUtil.extractBetween(currentData, "treasurebox");
    String[][] treasurebox_array = null;
    if (boxData != null) {
      treasurebox_array = ResourceUtil.parseTable(boxData, '=', '|');
    }

    if (treasurebox_array != null) {
      TreasureBox[] t_array;
      Vector vbt = new Vector();

      // 只保留未开启的宝箱
      for (byte i = 0; i < treasurebox_array.length; i++) {
        byte mapID1 = Byte.parseByte(treasurebox_array[i][0]); // 宝箱id
        if (!EventCounter.isOpened(mapID, mapID1)) {
          vbt.addElement(new TreasureBox(mapID1,
                  Byte.parseByte(treasurebox_array[i][1]),
                  Byte.parseByte(treasurebox_array[i][2])));
        }
      }

      if (vbt.size() > 0) {
        t_array = new TreasureBox[vbt.size()];
        vbt.copyInto(t_array);

        // Each kept chest reads its prompt script from section "boxscript" followed by its id, for
        // example "boxscript3" for id 3.
        for (byte i = 0; i < t_array.length; i++) {
          // 获取脚本提示信息
          t_array[i].script = ResourceUtil.parseTable(
                  ResourceUtil.extractBetween(currentData, "boxscript" + t_array[i].id), '=', '|');
        }

        map.chests = t_array;
        Log.log("宝箱数据加载完毕,宝箱原始数量为" + treasurebox_array.length
                + " 未开启的数量为" + t_array.length);
        // The cover image is shared by all maps and loaded only the first time any map has an
        // unopened chest.
        if (boxCoverImage == null) {
          try {
            boxCoverImage = createImage("/c/g/b/boxcover");
          } catch (IOException e) {
            e.printStackTrace();
            Log.logObject(e);
          }
        }
      } else {
        map.chests = null;
        Log.log("宝箱数据加载完毕,宝箱原始数量为" +
                treasurebox_array.length + " 未开启的数量为0个");
      }
      vbt.removeAllElements();
    }
    else {
      map.chests = null;
      Log.log("宝箱数据加载完毕,宝箱原始数量为0");
    }

    System.gc();
    // 获取场景坐标数据
    Log.log("准备加载主角位置点信息");
    // Rows of "actorpos" are indexed by Game.getSceneId(): scene 2 reads the third row and takes
    // columns 1 to 3 as the three start values; column 0 is not used.
    String[][] sceneXY = ResourceUtil.
            parseTable(ResourceUtil.extractBetween(currentData, "actorpos"), '=', '|');
    int[] temp_inArray = new int[3];
    temp_inArray[0] = Integer.parseInt(sceneXY[Game.getSceneId()][1]);
    temp_inArray[1] = Integer.parseInt(sceneXY[Game.getSceneId()][2]);
    temp_inArray[2] = Integer.parseInt(sceneXY[Game.getSceneId()][3]);
    map.startPosition = temp_inArray;
    Log.log("场景内主角位置加载完毕");

    System.gc();
    Log.log("准备加载场景中NPC和事件信息,切换 事件 文件");

    Log.log("**********    initGameMapRES()执行完毕");
  }

  /**
   * Second half of map loading, from text resource "/b/a/a/b/" + mapID: enemy setup, resident
   * NPCs, dynamic NPC rows, loading of every queued NPC's images and scripts, then map events. The
   * queues it drains are the ones addActor and addEvent fill while ResourceLoader.isLoading() is
   * false.
   */
  public static final void loadGameMapNpcAndEvents(int mapID) {
    String currentData = null;
    Game game_ = (Game) gameState.pendingScreen;
    GameMap gmap = game_.gameMap;
    // 遇敌信息
    String[][] enemyNPC_array = null;
    try {
      currentData = ResourceUtil.readResource("/b/a/a/b/" + mapID);
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initGameMapNpcAndEvents>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                                "@<com.synolix.engine.resource.Res.initGameMapNpcAndEvents>  出现异常!",
                                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

    String enemyData;
    if ((enemyData = ResourceUtil.extractBetween(currentData, "enemysinfo")) != null) {
      enemyNPC_array = ResourceUtil.parseTable(enemyData, '=', '|');
    }
    if (enemyNPC_array != null) {
      // Enemy rows run as script lines one at a time until one leaves gmap.monsters non-null; then
      // the battle background named by the map title loads and the remaining rows are skipped.
      for (byte g = 0; g < enemyNPC_array.length; g++) {
        game_.executeScriptLine(-1, 1, enemyNPC_array[g]);
        if (gmap.monsters != null) {
          Log.log("本张地图遇敌~!");
          try {
            loadBattleBackground(gmap.mapTitle);
          } catch (IOException ex) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
            Log.log("@<com.synolix.engine.resource.Res.initGameMapNpcAndEvents>");
            ex.printStackTrace();
            Log.newLine();

            if (!GameConfig.screenMode || !GameConfig.consoleMode) {
              Alert alert = new Alert(ex.toString(), "@<com.synolix.engine.resource.Res.initGameMapNpcAndEvents> creatBattleground 出现异常!", null, AlertType.ERROR);
              alert.setTimeout(Alert.FOREVER);
              TheInnOfJustice.getDisplay().setCurrent(alert);
            }
          }
          break;
        }
      }
    } else {
      Log.log("---- 本张地图不遇敌!");
      // Encounters are switched off only when the section is missing; a section whose rows never
      // set monsters leaves encounterEnabled as it was.
      gmap.encounterEnabled = false;
    }

    // 常驻NPC
    String[][] npc_array = null;
    String npcData = ResourceUtil.extractBetween(currentData, "npcs");
    if (npcData != null) {
      npc_array = ResourceUtil.parseTable(npcData, '=', '|');
    }

    if (npc_array != null) {
      Log.log("场景内常驻NPC解析完毕" + ",****** " + "共有" +
              npc_array.length + "个常驻NPC~！");

      // Resident NPCs join the same queue that addActor fills, so both kinds are loaded together
      // below.
      if (pendingActors == null) {
        pendingActors = new Vector();
      }

      // Row layout: column 0 is not read here, then npc id, x, y, facing, speed, two byte
      // attributes, enabled ("1"), render mode, visible ("1"), and a comma list or "none". The
      // Walker constructor takes facing before x and y.
      for (int ii = 0; ii < npc_array.length; ii++) {
        // 开始加载数据构建walker
        byte npc_tempID = Byte.parseByte(npc_array[ii][1]);
        int npc_posX = Integer.parseInt(npc_array[ii][2]);
        int npc_posY = Integer.parseInt(npc_array[ii][3]);
        byte temppface = Byte.parseByte(npc_array[ii][4]);
        int npc_speed = Integer.parseInt(npc_array[ii][5]);
        byte tempattr4 = Byte.parseByte(npc_array[ii][6]);
        byte tempattr3 = Byte.parseByte(npc_array[ii][7]);
        boolean npc_enabled = npc_array[ii][8].equals("1");
        byte npc_renderMode = Byte.parseByte(npc_array[ii][9]);
        boolean npc_visiblity = npc_array[ii][10].equals("1");
        String[] mordenArray = null;
        if (!npc_array[ii][11].equals("none")) {
          mordenArray = ResourceUtil.splitString(npc_array[ii][11], ',');
        }
        pendingActors.addElement(new Walker(npc_tempID, temppface, npc_posX, npc_posY, npc_speed,
                tempattr4, tempattr3, npc_enabled, null,
                npc_renderMode, npc_visiblity, mordenArray));
      }
    }
    else {
      // Only the NPC array is cleared; dynamic NPCs queued below can still set it again.
      gmap.npcs = null;
      Log.log("场景内常驻NPC解析完毕,数量为0");
    }

    // 动态NPC
    String dynData = ResourceUtil.extractBetween(currentData, "dynpcscript");
    String[][] dyn_array = null;
    if (dynData != null) {
      dyn_array = ResourceUtil.parseTable(dynData, '=', '|');
    }
    if (dyn_array != null) {
      // Each dynamic row is handed to executeScriptLine; any actor it adds through addActor lands
      // in pendingActors and is loaded with the rest below.
      for (byte j = 0; j < dyn_array.length; j++) {
        game_.executeScriptLine(-1, 1, dyn_array[j]);
      }
    }
    else {
      Log.log("场景内动态NPC解析完毕,数量为0");
    }


    Log.log("*************  开始加载所有NPC 资源!");
    Walker[] tempArray = null;
    int counter = 0;

    // The queue is copied to an array and then set to null, so a later addActor starts a new
    // Vector and nothing is loaded twice.
    if ((pendingActors != null) && (pendingActors.size() > 0)) {

      tempArray = new Walker[pendingActors.size()];
      Log.log(" **********    共计:" + pendingActors.size() + "个NPC将被加载~!");
      counter = tempArray.length;
      pendingActors.copyInto(tempArray);
      // 清空待加载列表 避免重复执行
      pendingActors.removeAllElements();
      pendingActors = null;

      // 加载资源
      instance.loadRolesImages(tempArray);
      // After the images load, NPCs with hasScript read section "npcscript" + npc id, and NPCs
      // with paramNames get one parsed table per named section, in the same order as the names.
      for (byte aa = 0; aa < tempArray.length; aa++) {
        if (tempArray[aa].hasScript) {
          Log.log("******  " + RoleInfo.getName(tempArray[aa].npcId)
                  + " 拥有脚本!加载脚本信息~!");
          String[][] npcsArray = ResourceUtil.parseTable(
                  ResourceUtil.extractBetween(currentData, "npcscript" + tempArray[aa].npcId),
                  '=', '|');
          tempArray[aa].script = npcsArray;
        }
        if (tempArray[aa].paramNames != null) {
          String[][][] subTables = new String[tempArray[aa].paramNames.length][][];
          for (byte ii = 0; ii < subTables.length; ii++) {
            subTables[ii] = ResourceUtil.parseTable(
                    ResourceUtil.extractBetween(currentData, tempArray[aa].paramNames[ii]),
                    '=', '|');
          }
          tempArray[aa].setParams(subTables);
        }
      }
      gmap.npcs = tempArray;
      game_.addNpcs(tempArray);
    }

    // Runs even with no NPCs, then with a count of 0.
    gmap.initRenderList(counter);
    Log.log("**********    场景内所有NPC加载完毕,数量为" + counter);
    System.gc();

    // 加载事件脚本
    String eventData = ResourceUtil.extractBetween(currentData, "allevents");

    String[][] event_list = null;
    if (eventData != null) {
      event_list = ResourceUtil.parseTable(eventData, '=', '|');
    }

    String msg;
    // Event rows run as script lines first; the MapEvents are then built from the rows queued in
    // pendingEvents, not from event_list itself.
    if (event_list != null) {
      for (byte j = 0; j < event_list.length; j++) {
        game_.executeScriptLine(-1, 1, event_list[j]);
      }

      String[][] tempEvArray = new String[pendingEvents.size()][];
      pendingEvents.copyInto(tempEvArray);
      pendingEvents.removeAllElements();
      pendingEvents = null;
      // Row layout: id, name, start x, start y, end x, end y, type, sub type, function, border
      // type, then a comma list of extra section names or "none". The MapEvent constructor takes
      // type before the coordinates.
      MapEvent[] mapEvents = new MapEvent[tempEvArray.length];
      for (byte i = 0; i < mapEvents.length; i++) {
        String evID = tempEvArray[i][0];
        String evName = tempEvArray[i][1];
        int startx = Integer.parseInt(tempEvArray[i][2]);
        int starty = Integer.parseInt(tempEvArray[i][3]);
        int endx = Integer.parseInt(tempEvArray[i][4]);
        int endy = Integer.parseInt(tempEvArray[i][5]);
        byte type = Byte.parseByte(tempEvArray[i][6]);
        byte subType = Byte.parseByte(tempEvArray[i][7]);
        byte func = Byte.parseByte(tempEvArray[i][8]);
        byte bordtype = Byte.parseByte(tempEvArray[i][9]);

        String[][][] otherEvents = null;
        // Each name in the comma list names another section of this same file, parsed into its own
        // table.
        if (!tempEvArray[i][10].equals("none")) {
          String[] subevents_sub;

          otherEvents = new String[(subevents_sub = ResourceUtil.splitString(tempEvArray[i][10], ',')).length][][];

          for (byte ii = 0; ii < otherEvents.length; ii++) {
            Log.log(" subsid " + subevents_sub[ii]);
            otherEvents[ii] = ResourceUtil.parseTable(ResourceUtil.extractBetween(currentData, subevents_sub[ii]), '=', '|');
            Log.log(" subs =" + otherEvents[ii][0][1]);
          }
        }

        // The main script of an event comes from section "event" + id, so id "12" reads "event12".
        String[][] eventScript = ResourceUtil.parseTable(ResourceUtil.extractBetween(currentData, "event" + evID), '=', '|');

        mapEvents[i] = new MapEvent(evID, evName,
                type, startx, starty, endx, endy, subType, func, bordtype, eventScript,
                otherEvents);
      }

      gmap.events = mapEvents;
      msg = "场景内脚本事件加载完毕,数量为" + mapEvents.length;
    } else {
      msg = "场景内脚本事件加载完毕,数量为0";
    }
    Log.log(msg);

    System.gc();
    Log.log("**********    InitGameMapNPCAndEvents()执行完毕");
  }

  // 加载战场资源
  public static void loadBattleRes(){

    // Battle images load once; after an error the images loaded before the failure stay set and a
    // later call loads only the ones still null.
    try {
      createBattleImages();
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initBattleRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initBattleRES> createBattleImage 出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
  }

  /**
   * The stored name changes only after the image loads, so a failed load is tried again on the
   * next call; the map title doubles as the file name under "/c/g/a/".
   */
  private static void loadBattleBackground(String filename)
        throws IOException {
    if (battleBgName.equals(filename)) {
      Log.log("****** 战斗背景一致不用加载~!");
      return;
    }
    battleBackground = createImage("/c/g/a/" + filename);
    battleBgName = filename;
  }

  /**
   * Each image loads only while its field is null, so repeated calls do nothing once all are set.
   */
  private static void createBattleImages() throws IOException{
    if (battleBgB == null) {
      battleBgB = createImage("/c/f/bg_b");
    }

    if (battleBgC == null) {
      battleBgC = createImage("/c/f/bg_c");
    }

    if (battleBgI == null) {
      battleBgI = createImage("/c/f/bg_i");
    }

    if (chooseImages == null) {
      // chooseImages and chooseFontImages are cut into 4 side-by-side frames, the head strip into
      // 3, and each hp strip into 10.
      chooseImages = splitImages(createImage(
              "/c/f/middleUI_choose"), 1, 4, 0);
    }

    if (chooseKuangImage == null) {
      chooseKuangImage = createImage("/c/f/middleUI_choose_kuang");
    }

    if (chooseMiddleImage == null) {
      chooseMiddleImage = createImage("/c/f/middleUI_choose_middle");
    }

    if (chooseFontImages == null) {
      chooseFontImages = splitImages(createImage(
              "/c/f/middleUI_choose_font"), 1, 4, 0);
    }

    if (bottomHeadImages == null) {
      bottomHeadImages = splitImages(createImage("/c/f/bottomUI_head"),
              1, 3, 0);
    }

    if (uiShouImage == null) {
      uiShouImage = createImage("/c/f/UI_shou");
    }

    if (hpImages1 == null) {
      hpImages1 = splitImages(createImage("/c/f/hp1"), 1, 10,
              0);
    }

    if (hpImages2 == null) {
      hpImages2 = splitImages(createImage("/c/f/hp2"), 1, 10,
              0);
    }

    if (hpImages3 == null) {
      hpImages3 = splitImages(createImage("/c/f/hp3"), 1, 10,
              0);
    }

    if (hpImage == null) {
      hpImage = createImage("/c/f/hp");
      hpWidth = (byte)hpImage.getWidth();
    }

    if (mpImage == null) {
      mpImage = createImage("/c/f/mp");
    }

    if (nuqiImage == null) {
      nuqiImage = createImage("/c/f/nuqi");
    }

    if (hpMpKuangImage == null) {
      hpMpKuangImage = createImage("/c/f/hpmpkuang");
    }
  }

  // 加载商店资源
  public static void loadShopRes(){
    try{
      createShopImages();
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.initShopRES>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.initShopRES> createShopBackGround 出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
  }

  /**
   * Nulls the shop images so the next loadShopRes loads them again.
   */
  public static void releaseShopRes(){
    shopNameImages = null;
    shopName2Images = null;
    shopStateImages = null;
  }

  /**
   * Both name strips hold 7 side-by-side frames; the state image holds 3 stacked vertically.
   */
  private static void createShopImages() throws IOException{

    if (shopNameImages == null) {
      shopNameImages = splitImages(createImage("/c/f/shopName"), 1, 7, 0);
    }

    if (shopName2Images == null) {
      shopName2Images = splitImages(createImage("/c/f/shopName2"), 1, 7, 0);
    }

    if (shopStateImages == null) {
      shopStateImages = splitImages(createImage("/c/f/shopState"), 3, 1, 0);
    }
  }

  // 加载动编使用的图片,带引用计数
  public static Image[] loadActorImages(byte ID) {
    // Returns images for sprite set ID: entry 0 of the name list is skipped and each later name
    // fills one slot. A name already in imageRefCache returns the stored Image and adds one to its
    // count; a new name loads from "/e/a/" and starts at 1. An entry leaves the cache only after
    // as many releaseActorImages calls as loads.
    String[] imgs_array = GameDataTable.getSpriteNames(ID);
    for(byte i = 0; i < imgs_array.length; i++){
     Log.log(imgs_array[i]);
    }

    // 第一个元素之后为图片名称
    Image[] imgsContexts = new Image[imgs_array.length-1];
    for (byte j = 0; j < imgsContexts.length; j++) {
      if (instance.imageRefCache.containsKey(imgs_array[j+1])) {
        Log.log("image name="+imgs_array[j+1]);
        imgsContexts[j] = (Image) instance.imageRefCache.
              get(imgs_array[j+1]);

        // 引用计数自增
        byte count = (Byte) instance.imageRefCache.
                     get(imgs_array[j + 1] + "count");
        instance.imageRefCache.put(imgs_array[j + 1] + "count",
                                   new Byte((byte) (count + 1)));

      }
      else { // 新加载该图片
        try {
          imgsContexts[j] = createImage("/e/a/"+imgs_array[j+1]);

        }
        catch (IOException ex) {
          Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
          Log.log("@<com.synolix.engine.resource.Res.createActImages>");
          ex.printStackTrace();
          Log.newLine();

          if (!GameConfig.screenMode || !GameConfig.consoleMode) {
            Alert alert = new Alert(ex.toString(),
                    "@<com.synolix.engine.resource.Res.createActImages> createImg 出现异常!",
                    null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            TheInnOfJustice.getDisplay().setCurrent(alert);
          }
        }
        // 更新引用计数
        instance.imageRefCache.put(imgs_array[j + 1] + "count", new Byte((byte) 1));
        instance.imageRefCache.put(imgs_array[j + 1], imgsContexts[j]);

      }
    }
    return imgsContexts;
  }

  /**
   * Subtracts one from the count of each name of the set, skipping entry 0 and names not cached;
   * at zero both the image and its count key are removed. Loaded twice and released once, a name
   * keeps a count of 1 and its image.
   */
  public static void releaseActorImages(byte ID) {
    String[] imgs_array = GameDataTable.getSpriteNames(ID);
    Log.log("准备释放ID=" + ID + " 的动编是用的图片~!");
    for (byte i = 1; i < imgs_array.length; i++) {
      if (instance.imageRefCache.containsKey(imgs_array[i])) {
        // 引用计数自减
        byte count = (byte) ((Byte) instance.imageRefCache.
                     get(imgs_array[i] + "count") - 1);
        Log.log("");
        if (count == 0) { // 计数等于0
          Log.log("----------        " + imgs_array[i] +
                  " 没有被调用,执行释放~!");

          instance.imageRefCache.remove(imgs_array[i] + "count");

          instance.imageRefCache.remove(imgs_array[i]);
        }
        else {
          instance.imageRefCache.put(imgs_array[i] + "count",
                                     new Byte(count));
        }
      }
    }

    System.gc();
    Log.log("--------------------        释放 ID= " + ID  + "动编使用的图片完毕~!");
  }

  /**
   * Models are cached per kind from UnitDataTable.getKind, keyed by its decimal text (kind 5 is
   * "5"). The cached master is never handed out; each caller gets SpriteAnimation.copy of it, so
   * roles of one kind share a single loaded model.
   */
  public static SpriteAnimation loadRoleModel(byte roleid) {
    byte sid = UnitDataTable.getKind(roleid);
    if (instance.modelCache.containsKey((new StringBuffer()).append(sid).toString()))
    {
      return SpriteAnimation.copy((SpriteAnimation) instance.modelCache.get((new StringBuffer()).append(sid).toString()));
    }
    SpriteAnimation result = SpriteAnimation.create(sid);
    instance.modelCache.put((new StringBuffer()).append(sid).toString(), result);
    Log.log("--------------------      " + roleid + "号角色动编加载完毕!");
    return SpriteAnimation.copy(result);
  }

  // 技能效果动编
  public static SpriteAnimation loadSkillEffectModel(){
    // Uses key "-1", the same text loadRoleModel would build for a kind of -1, so the two would
    // share one entry.
    if (instance.modelCache.containsKey(new StringBuffer().append(-1).toString()))
    {
      Log.log(" asjdfksadfkjasdljflsk***************2");
      return SpriteAnimation.copy((SpriteAnimation) instance.modelCache.get(new StringBuffer().append(-1).toString()));
    }
    SpriteAnimation result = SpriteAnimation.create((byte) -1);
    instance.modelCache.put((new StringBuffer()).append(-1).toString(), result);
    Log.log("--------------------      技能效果动编加载完毕!");
    return SpriteAnimation.copy(result);
  }

  // 添加场景内角色
  public static final void addActor(int id,
                                     String kind_before,
                                     String x_before,
                                     String y_before,
                                     String pface_before,
                                     String speed_before,
                                     String hAlign_before,
                                     String attr3_before,
                                     String enabled_before,
                                     String renderMode_before,
                                     String visible_before,
                                     String script) {
    // Parses one script row of text fields into a Walker. When ResourceLoader.isLoading() is false
    // it only queues the Walker in pendingActors for loadGameMapNpcAndEvents; otherwise it loads
    // the script and images at once and adds the Walker to the current map and Game.
    byte kind = Byte.parseByte(kind_before);
    int x = Integer.parseInt(x_before);
    int y = Integer.parseInt(y_before);
    byte pface = Byte.parseByte(pface_before);
    int speed = Integer.parseInt(speed_before);
    byte hAlign = Byte.parseByte(hAlign_before);
    byte attr3 = Byte.parseByte(attr3_before);
    boolean enabled = enabled_before.equals("1");
    byte renderMode = Byte.parseByte(renderMode_before);
    boolean visible = visible_before.equals("1");
    String[] chard_frames = null;

    // The literal "none" means no frame list.
    if (!script.equals("none"))
      chard_frames = ResourceUtil.splitString(script, ',');
    // 创建新角色
    Log.log("开始创建角色模型~!");
    // Walker takes facing before x and y, unlike the parameter order here.
    Walker newActor = new Walker(kind, pface, x, y, speed,
            hAlign, attr3, enabled, null, renderMode, visible, chard_frames);

    // 场景加载中时先放入待加载列表
    if(!ResourceLoader.isLoading()){
      if(pendingActors == null)
        pendingActors = new Vector();
      pendingActors.addElement(newActor);

      return;
    }
    Game game;

    // This path reaches the map through Game.getInstance(), not through gameState.pendingScreen.
    GameMap map = (game = Game.getInstance()).gameMap;

    String npcscript = null;
    String[][] temptable = null;
    // Only an enabled actor gets a script, taken from section "npcscript" + kind of resource
    // "/b/a/a/b/" + id; a disabled one gets a null script.
    if (enabled) {
      Log.log(" 临时加载场景中 NPC 拥有脚本,打开 事件 文件");
      try {
        npcscript = ResourceUtil.readResource("/b/a/a/b/" + id);
      }
      catch (IOException ex) {
        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
        Log.log("@<com.synolix.engine.resource.Res.addActor>");
        ex.printStackTrace();
        Log.newLine();

        if (!GameConfig.screenMode || !GameConfig.consoleMode) {
          Alert alert = new Alert(ex.toString(),
                                  "@<com.synolix.engine.resource.Res.addActor> loadFile 出现异常!",
                                  null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          TheInnOfJustice.getDisplay().setCurrent(alert);
        }
      }

      String npcscriptIndex = "npcscript" + kind;
      temptable = ResourceUtil.parseTable(
                      ResourceUtil.extractBetween(npcscript, npcscriptIndex),
                      '=', '|');

    } else {
      Log.log(" 临时加载场景中 NPC 没有脚本 !");
    }
    newActor.script = temptable;

    Log.log("载入--" + RoleInfo.getName(newActor.npcId));
    // 加载动画信息

    try {
      // Images are shared from actorImageCache when another actor already loaded the same picture.
      instance.loadRoleImages(newActor);
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.addActor>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                "@<com.synolix.engine.resource.Res.addActor> loadNPCIMG 出现异常!",
                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
    Log.log("**********     NPC " + kind + " 资源加载完毕 ");

    // The actor joins three lists: the map's render list, the map's NPCs and the Game's NPCs.
    map.addRenderObject(newActor);
    map.addNpc(newActor);
    game.addNpc(newActor);
    System.gc();
    Log.log("**********  addActor() 执行完毕");
  }

  // 脚本添加事件
  public static final void addEvent(String[] s) {
    // Takes an event row in the same layout as the "allevents" rows. When
    // ResourceLoader.isLoading() is false the row is only queued for loadGameMapNpcAndEvents;
    // otherwise the event is built at once for the map of gameState.mainScreen, reading its
    // sections from the events resource of that map's id.
    if(!ResourceLoader.isLoading()){
      if(pendingEvents == null)
        pendingEvents = new Vector();
      pendingEvents.addElement(s);
      return;
    }

    GameMap map = gameState.mainScreen.gameMap;
    String event_create = null;

    try {
      event_create = ResourceUtil.readResource("/b/a/a/b/" + map.mapId);
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.addEvents>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                                "@<com.synolix.engine.resource.Res.addEvents> loadFile 出现异常!",
                                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }
    String[][][] otherEvents = null;

    String evID = s[0];
    String evName = s[1];
    int startx = Integer.parseInt(s[2]);
    int starty = Integer.parseInt(s[3]);
    int endx = Integer.parseInt(s[4]);
    int endy = Integer.parseInt(s[5]);
    byte type = Byte.parseByte(s[6]);
    byte subType = Byte.parseByte(s[7]);
    byte func = Byte.parseByte(s[8]);
    byte bordtype = Byte.parseByte(s[9]);

    if (!s[10].equals("none")) {
      String[] subevents_sub;
      otherEvents = new String[(subevents_sub = ResourceUtil.splitString(s[10], ',')).length][][];
      for (byte i = 0; i < subevents_sub.length; i++) {
        otherEvents[i] = ResourceUtil.parseTable(ResourceUtil.extractBetween(event_create, subevents_sub[i]), '=', '|');
      }
    }
    // 和事件id 对应的脚本
    String[][] eventScript = ResourceUtil.parseTable(ResourceUtil.extractBetween(event_create, "event" + evID), '=', '|');
    MapEvent event = new MapEvent(evID, evName, type, startx, starty, endx, endy, subType, func, bordtype, eventScript, otherEvents);

    map.addEvent(event);
    Log.log("场景:" + map.mapId + "新事件:" + event.name + "加载完毕!");
    System.gc();
  }

  // ******************************************
  // |$**α 地图资源加载 α**$|
  // *******************************************

  private static byte mapImageId = -1;
  /**
   * Id last loaded by loadMapMusic, compared with the next requested id to avoid loading the same
   * track again.
   */
  private static String mapMusicId = "";

  /**
   * Reloads the tile sheet only when none is held or ID differs from mapImageId, which
   * loadMapOnepieceImage shares. Two tiled maps with sourceID 4 in a row reuse one sheet.
   */
  private static Image loadMapImage(byte ID, String filename) {
    String msg;
    if (mapTileImage == null || mapImageId != ID) {

      Image temp = null;
      // The old sheet is released and a collection requested before the new one decodes, so both
      // need not sit in memory at once.
      mapTileImage = null;
      System.gc();

      try {
        temp = createImage("/c/g/c/" +
                      filename);
      }
      catch (IOException ex) {
        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
        Log.log("@<com.synolix.engine.resource.Res.loadMapResource>");
        ex.printStackTrace();
        Log.newLine();

        if (!GameConfig.screenMode || !GameConfig.consoleMode) {
          Alert alert = new Alert(ex.toString(),
                                  "@<com.synolix.engine.resource.Res.loadMapResource> createImg 出现异常!",
                                  null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          TheInnOfJustice.getDisplay().setCurrent(alert);
        }
      }

      System.gc();
      temp.getHeight();
      mapTileColumns = temp.getWidth() / 16;
      mapTileImage = temp;
      System.gc();
      msg = "地图资源加载完毕";
      mapImageId = ID;
    }
    else {
      msg = "地图ID一致不需加载地图资源,直接跳过";
    }
    Log.log(msg);
    
    return mapTileImage;
  }

  private static Image loadMapOnepieceImage(byte ID, String filename) {
    String msg;
    // Same reload rule as loadMapImage, checked against the same mapImageId.
    if (mapSingleImage == null || mapImageId != ID) {

      mapSingleImage = null;
      System.gc();

      try {
        mapSingleImage = createImage("/c/g/c/" + filename);
      }
      catch (IOException ex) {
        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
        Log.log("@<com.synolix.engine.resource.Res.loadMapOnepiece>");
        ex.printStackTrace();
        Log.newLine();

        if (!GameConfig.screenMode || !GameConfig.consoleMode) {
          Alert alert = new Alert(ex.toString(),
                                  "@<com.synolix.engine.resource.Res.loadMapOnepiece> createImg 出现异常!",
                                  null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          TheInnOfJustice.getDisplay().setCurrent(alert);
        }
      }
      System.gc();
      msg = "地图资源加载完毕";
      mapImageId = ID;
    }
    else {
      msg = "地图ID一致不需加载地图资源,直接跳过";
    }
    Log.log(msg);
    return mapSingleImage;
  }

  /**
   * 加载并播放地图音乐, "null" 保持当前音乐, "none" 停止音乐
   * @param ID String
   */
  private void loadMapMusic(String ID) {
    // "null" keeps whatever plays and "none" stops it. A matching id with an existing player
    // resumes it with play(); any other id stops the current track, opens "/d/" + id and records
    // the id.
    if (ID.equals("null")) {
      return; // 继续播放音乐
    }
    else if (ID.equals("none")) {
      MusicPlayer.stop();
      return;
    }

    String msg;
    if (ID.equals(mapMusicId) && MusicPlayer.getPlayer() != null) {
      // 如果音乐已经加载
      MusicPlayer.play();
      msg = "地图音乐ID一致不需加载资源,直接跳过";
    }
    else {
      // 否则加载新的音乐
      MusicPlayer.stop();
      InputStream stream = getClass().getResourceAsStream("/d/" + ID);
      MusicPlayer.load(stream);

      System.gc();
      mapMusicId = ID;
      msg = "地图音乐资源加载完毕";
    }
    Log.log(msg);
  }

  // ********************************************
  // |$**α 地图地编加载 α**$|
  // *********************************************

  public static int decodeMask = 0;
  public static int decodeMask2 = 0;
  public static byte dataBits = 0; // 存储层的数据占用位数
  /**
   * Decodes a run-length tile grid from "/b/a/" + mapID into [layer][row][column]. The header is
   * five bytes: layer count, rows, columns, an extra bit count, then dataBits; each is a signed
   * byte, so a count can be at most 127, and any size not read stays 0, which gives an array with
   * no cells.
   */
  private short[][][] loadMapData(int mapID) {
    byte mapLayerSize = 0;
    byte mapRowSize=0;
    byte mapColSize=0;

    byte temp3 = 0;
    InputStream is = getClass().getResourceAsStream("/b/a/" + mapID);
    DataInputStream inx = new DataInputStream(is);
    System.gc();
    try {
      mapLayerSize = inx.readByte();
      mapRowSize = inx.readByte();
      Log.log("地图行数="+mapRowSize);
      mapColSize = inx.readByte();
      Log.log("地图列数="+mapColSize);

      temp3 = inx.readByte();
      dataBits = inx.readByte();
      Log.log("数据位长=" + dataBits + " 翻转位数=" + temp3);
    }
    catch (IOException ex1) {
      ex1.printStackTrace();

    }
    // Worked example: extra bits 2 and dataBits 10 give layersBits 12, decodeMask 0x3FF (the low
    // 10 bits), decodeMask2 0xC00 (the 2 bits above them) and extractMask 0xFFF.
    int layersBits = temp3 + dataBits;
    decodeMask = (1 << dataBits) - 1;
    decodeMask2 = (1 << layersBits) - decodeMask - 1;
    int extractMask = (1 << layersBits) - 1;

    // 实例化地编数组
    short[][][] laysData = (new short[mapLayerSize][mapRowSize] [mapColSize]);
    // temp1 is not reset per row or layer, so a run can carry into the next row and the next
    // layer; cells fill column by column within a row and row by row within a layer.
    int temp1 = 0; // 当前数值剩余的重复次数
    int temp5 = 0; // 当前数值
    for (int k = 0; k < laysData.length; k++) {
      for (int j = 0; j < laysData[0].length; j++) {
        for (int i = 0; i < laysData[0][0].length; i++) {
          if (temp1 == 0) {
            try {
              short temp4;
              // A short with the top bit set holds a count in its low 15 bits and is followed by a
              // whole short value. Otherwise count and value share one short: with layersBits 12,
              // 0x3005 gives count 3 and value 5.
              if (((temp4 = inx.readShort()) & 0x8000) != 0) {
                // 最高位为1: 低15位为重复次数, 数值在下一个short中
                temp1 = temp4 & 0x7fff;
                temp5 = inx.readShort();
              }else {
                // 否则重复次数与数值打包在同一个short中
                temp1 = temp4 >>> layersBits;
                temp5 = temp4 & extractMask;
              }
            } catch (IOException ex2) {
              ex2.printStackTrace();
            }
          }
          // A run of count c fills c cells; a count of 0 fills one cell, the same as 1, because a
          // new short is read whenever temp1 is 0.
          laysData[k][j][i] = (short)temp5;
          if (temp1 > 0) {
            temp1--;
          }

        }
      }
    }

    try {
      inx.close();
    }
    catch (IOException ex3) {
      ex3.printStackTrace();
    }
    Log.log("地图地编数据加载完毕");

    return laysData;
  }


  // png缓存
  private Hashtable imageCache;
  // 人物缓存
  private Hashtable actorImageCache;
  // 人物动画使用的图片缓存
  private Hashtable imageRefCache;
  // 动编缓存
  private Hashtable modelCache;

  /**
   * Queues filled by addActor and addEvent while ResourceLoader.isLoading() is false;
   * loadGameMapNpcAndEvents empties them and sets them back to null.
   */
  private static Vector pendingActors = null, pendingEvents = null;

  // 加载地图元素图片(带缓存)
  private Image loadCachedImage(String filename) throws IOException {
    // Map-element images load from "/c/g/b/" and stay cached by file name until the caches are
    // cleared.
    if (imageCache.containsKey(filename)) {
      return (Image) imageCache.get(filename);
    }
    Image image = createImage("/c/g/b/" + filename);
    imageCache.put(filename, image);
    return image;
  }

  // 加载分割图片
  private Image[] loadCachedImages(String filename, int frame) throws IOException {
    // A hit counts only when the stored value is an Image[]; a single Image under the same name is
    // replaced by the split frames. The frame count is not part of the key, so the first split of
    // a name is reused whatever count a later call asks for.
    if (imageCache.containsKey(filename) &&
        imageCache.get(filename) instanceof Image[]) {
      return (Image[]) imageCache.get(filename);
    }
    Image[] images = splitImages(createImage("/c/g/b/" + filename), 1, frame, 0);
    imageCache.put(filename, images);

    return images;
  }


  /**
   * Gives each NPC its images, shared by picture path through actorImageCache: the first NPC with
   * a path is stored there and later NPCs copy its image fields and lift. An error on one NPC is
   * reported and the loop goes on with the next.
   */
  private void loadRolesImages(Npc[] actors) {
    for (int i = 0; i < actors.length; i++) {
      Image[] single = null;
      Image[][] frames = null;
      Image s = null;
      try {
        byte npc_id = actors[i].npcId;
        String picpath = RoleInfo.getPicPath(npc_id);
        byte renderMode = RoleInfo.getRenderMode(npc_id);
        byte frameCount = RoleInfo.getFrameCount(npc_id);
        byte rowCount = RoleInfo.getRowCount(npc_id);
        if (actorImageCache.containsKey(picpath)) {
          Npc temp_npc = (Npc) actorImageCache.get(picpath);
          actors[i].singleFrame = temp_npc.singleFrame;
          actors[i].frames = temp_npc.frames;
          actors[i].frameGrid = temp_npc.frameGrid;
          actors[i].setLift( (int) temp_npc.lift);
        }else {
          // Render mode 0 is one image; 1 and 2 cut one strip into frameCount frames; 3 adds a
          // "_m" grid of rowCount rows by 2 columns to a "_s" strip. Lift is the height of the
          // first image, and any other mode leaves all three image fields null.
          switch (renderMode) {
            case 0: // 单张图片
              s = createImage("/c/d/" + picpath);
              actors[i].setLift(s.getHeight());
              break;
            case 1: // 条带状图片
            case 2:
              single = splitImages(createImage("/c/d/" + picpath), 1,
                      frameCount, 0);
              actors[i].setLift(single[0].getHeight());
              break;
            case 3: // 方块状图片|格子图片
              single = splitImages(createImage("/c/d/" + picpath + "_s"), 1, frameCount, 0);
              frames = splitImages2D(createImage("/c/d/" + picpath + "_m"), rowCount, 2,0);
              actors[i].setLift(single[0].getHeight());
              break;
          }
          actors[i].singleFrame = s;
          actors[i].frames = single;
          actors[i].frameGrid = frames;
          actorImageCache.put(picpath, actors[i]);
        }
      }
      catch (IOException ex) {
        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
        Log.log("@<com.synolix.engine.resource.Res.loadRolesIMGs>");
        ex.printStackTrace();
        Log.newLine();

        if (!GameConfig.screenMode || !GameConfig.consoleMode) {
          Alert alert = new Alert(ex.toString(),
                                  "@<com.synolix.engine.resource.Res.loadRolesIMGs>  出现异常!",
                                  null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          TheInnOfJustice.getDisplay().setCurrent(alert);
        }
      }
    }
  }



  // 加载单个角色图片
  private void loadRoleImages(Npc actor) throws IOException {
    // Same loading and cache rules as one pass of loadRolesImages, except that errors go to the
    // caller and a newly loaded actor also gets fadeStyle 0; an actor served from the cache
    // returns before that step.
    byte renderMode = RoleInfo.getRenderMode(actor.npcId);
    byte frameCount = RoleInfo.getFrameCount(actor.npcId);
    byte rowCount = RoleInfo.getRowCount(actor.npcId);
    Image s=null;
    Image[] single = null;
    Image[][] frames = null;

    String s5 = RoleInfo.getPicPath(actor.
                                       npcId);
    //缓存

    if (actorImageCache.containsKey(s5)) {
      Npc temp_npc = (Npc) actorImageCache.get(s5);
      actor.singleFrame = temp_npc.singleFrame;
      actor.frames = temp_npc.frames;
      actor.frameGrid = temp_npc.frameGrid;
      actor.setLift( (int) temp_npc.lift);
      return;
    }

    switch (renderMode) {
      case 0: //   0: 单张图片
        s = createImage("/c/d/" + s5);
        actor.setLift(s.getHeight());
        break;
      case 1: //   1: 条带状图片
      case 2:
        single = splitImages(createImage("/c/d/" + s5), 1, frameCount, 0);
        actor.setLift(single[0].getHeight());
        break;
      case 3: //   3: 方块状图片|格子图片
        single = splitImages(createImage("/c/d/" + s5 + "_s"), 1, frameCount, 0);
        actor.setLift(single[0].getHeight());
        frames = splitImages2D(createImage("/c/d/" +s5 + "_m"),rowCount, 2, 0);
        break;
    }
    actor.singleFrame = s;
    actor.frames = single;
    actor.frameGrid = frames;
    actor.fadeStyle = 0;
    actorImageCache.put(s5, actor);
  }


  /**
   * With isLeavingGS true the cache tables become null too, so reloadCaches has to run before the
   * next load; the map images, chest cover, emotion images and mapImageId are also reset, so all
   * of them load again.
   */
  public static void clearAllCaches(boolean isLeavingGS) {
    clearCaches(isLeavingGS);
    if (isLeavingGS) {
      mapTileImage = null;
      mapImageId = -1;
      mapSingleImage=null;
      boxCoverImage = null;
      emotionImages = null;
    }
  }

  /**
   * Without deleteAll the reference-counted sprite images in imageRefCache survive, so counts from
   * loadActorImages stay valid across the clear.
   */
  private static void clearCaches(boolean deleteAll) {
    instance.imageCache.clear();
    instance.actorImageCache.clear();
    instance.modelCache.clear();
    if (deleteAll) {
      instance.imageRefCache.clear();
      instance.imageRefCache = null;
      instance.modelCache = null;
      instance.imageCache = null;
      instance.actorImageCache = null;

    }
  }


  /*
   * 加载界面通用部件,已加载时返回 false
   */

  private static boolean loadUIParts() throws IOException {
    // Returns false without loading anything when both frame arrays already exist.
    if (frameInnerImages != null && frameOuterImages != null) {
      return false;
    }
    frameInnerImages = new Image[8];
    frameOuterImages = new Image[8];
    // Frame pieces load in pairs, kuang_nei_0 to kuang_nei_7 and kuang_wai_0 to kuang_wai_7.
    for (byte i = 0; i < frameOuterImages.length; i++) {
      frameInnerImages[i] = createImage("/c/f/kuang_nei_" + i);
      frameOuterImages[i] = createImage("/c/f/kuang_wai_" + i);
    }

    moneyImages = splitImages(createImage("/c/f/money"), 1, 11, 0);
    goldImage = createImage("/c/f/gold");

    yesImage = createImage("/c/f/yes");
    backImage = createImage("/c/f/back");
    cancelImage = createImage("/c/f/cancel");
    skipImage = createImage("/c/f/skip");
    quitImage = createImage("/c/f/quit");
    arrowImage = createImage("/c/f/xzjt");
    anButtonImages = splitImages(createImage("/c/f/anbutton"), 1, 2, 0);
    menuIconImages = splitImages(createImage("/c/f/menuicon"), 1, 3, 0);

    shadowImages2 = splitImages(createImage("/c/c/shadow2"), 1, 3, 0);
    shadowImages3 = splitImages(createImage("/c/c/shadow3"), 1, 4, 0);
    Log.log("**********  loadUIparts() 执行完毕");
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //主界面内资源装载 UI 部分
  //////////////  left  //////////////////////
  private static void loadLeftMenuRes2() throws IOException {
    // LSnum has 11 side-by-side frames, jt 3, zhuangbei 6 and skill_i 3, while zi holds 9 stacked
    // vertically.
    lsNumImages = splitImages(createImage("/c/f/LSnum"), 1,
            11, 0);
    jtImages = splitImages(createImage("/c/f/jt"), 1, 3, 0);
    equipImages = splitImages(createImage("/c/f/zhuangbei"), 1,
            6, 0);

    btImage0 = createImage("/c/f/bt_0");
    btImage1 = createImage("/c/f/bt_1");
    ziImages = splitImages(createImage("/c/f/zi"), 9,
            1, 0);

    skillIconImages = splitImages(createImage("/c/f/skill_i"), 1, 3,
            0);
    Log.log("**********  loadLeftMenuRes() 执行完毕");
    System.gc();
  }

  private static void releaseLeftMenuRes() {
    lsNumImages = null;
    jtImages = null;
    equipImages = null;
    btImage0 = null;
    btImage1 = null;
    ziImages = null;
    skillIconImages = null;
    System.gc();
  }


  /*
   *                          人物主界面资源装载
   */


  public static void loadPersonalRes(String s1) {
    // Loads the effect image, then "/c/h/" + s1 and the same path plus "_s", so "hero" loads
    // /c/h/hero and /c/h/hero_s. On error the images already loaded stay set.
    String s2;
    try {
      effectImage = createImage("/c/h/texiao");
      s2 = "/c/h/"+s1;
      personalImage = createImage(s2);
      s2 = s2+"_s";
      personalSImage = createImage(s2);
    }
    catch (IOException ex) {
      Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ex);
      Log.log("@<com.synolix.engine.resource.Res.loadPersonal>");
      ex.printStackTrace();
      Log.newLine();

      if (!GameConfig.screenMode || !GameConfig.consoleMode) {
        Alert alert = new Alert(ex.toString(),
                                "@<com.synolix.engine.resource.Res.loadPersonal>  出现异常!",
                                null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        TheInnOfJustice.getDisplay().setCurrent(alert);
      }
    }

  }

  public static void releasePersonalRes() {
    personalSImage = null;
    personalImage = null;
    effectImage = null;
    System.gc();
  }

  /**
   * Copies a region of the source into a new image through MIDP Image.createImage, applying a
   * Sprite transform; every call in this class passes 0, no transform.
   */
  private static Image cropImage(Image image, int X,
                                 int Y, int Width, int Height, int Transform) {
    return Image.createImage(image, X, Y, Width, Height, Transform);
  }

  /**
   * Loads an image resource by its absolute path exactly as given, with no extension added.
   */
  public static Image createImage(final String s) throws IOException {
    return Image.createImage(s);
  }

  /*
   * 将整个图片按其动画帧进行切割
   *  s1 为切割行数
   *  s2 为切割列数
   *  transform 为切割时使用的变换
   */

  public static Image[] splitImages(Image image,
                                                int s1, int s2, int transform) {

    // Frames are taken row by row: with s1 = 7 rows and s2 = 1 column on a 60x140 sheet each frame
    // is 60x20 and frame 3 starts at y = 60. Integer division drops leftover pixels at the right
    // and bottom.
    int test = s1 * s2;
    final Image[] array = new Image[test];
    test = image.getWidth() / s2;
    final int s4 = image.getHeight() / s1;
    for (int index = 0; index < array.length; ++index) {
      array[index] = cropImage(image, index % s2 * test,
                               index / s2 * s4, test, s4, transform);
    }
    return array;
  }

  /**
   * Same cut as splitImages but indexed [row][column]: with 6 rows and 2 columns on a 48x180
   * sheet, [2][1] is the 24x30 frame at x = 24, y = 60.
   */
  private static Image[][] splitImages2D(Image image,
                                                     int s1, int s2, int transform) {
    Image[][] array = new Image[s1][s2];
    int temp1 = image.getWidth() / s2;
    int temp2 = image.getHeight() / s1;
    for (int i = 0; i < s1; i++) {
      for (int j = 0; j < s2; j++) {
        array[i][j] = cropImage(image, j * temp1, i * temp2,
                                temp1, temp2, transform);
      }
    }
    return array;
  }
};
