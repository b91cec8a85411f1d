/*
 * Runs one background thread that first fills the static data tables for roles, units, items,
 * skills and missions, sets initialized, and then serves load requests one at a time. request
 * stores the type and argument on the shared instance, clears loading, sets pending and notifies;
 * the thread wakes, picks a BaseScene by type, calls its handleAction with the argument and then
 * sets loading to true. start must run before request, since request dereferences instance.
 */
package unnamed;

import com.synolix.engine._main.TheInnOfJustice;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * 资源加载管理器
 * 当前只是一个粗糙的线程,没有使用队列来提高加载效率
 */
public final class ResourceLoader implements Runnable {

    //控制是否已初始化
    private static boolean initialized = false;
    /**
     * False while a request is queued or being handled and true once the last handler returned or
     * threw, so isLoading reports completion rather than activity.
     */
    private static boolean loading = false;
    //有未处理的加载请求
    private boolean pending = false;
    //实例
    private static ResourceLoader instance;
    //新建线程
    private Thread thread;

    //Scene loader
    public BaseScene loader = null;

    //请求的加载类型
    private byte loadType;
    //加载的对象ID
    private int loadArg;

    /**
     * 创建加载器对象
     */
    public ResourceLoader() {
        //新建加载线程
        thread = new Thread(this);
        // The thread starts inside the constructor, so table loading begins as soon as start
        // creates the instance.
        thread.start();
    }

    /**
     * start instance
     */
    public static void start() {
        //如果加载管理器为空
        if (instance == null) {
            //新建加载管理器对象
            instance = new ResourceLoader();
        }
        //加载器准备完毕
        Log.log("加载器准备完毕");
    }

    /**
     * 请求加载指定类型和参数的资源
     *
     * @param loadType  the loaded type
     * @param loadArg   the loaded index
     */
    public static void request(byte loadType, int loadArg) {
        //设置加载类型和参数
        instance.loadType = loadType;
        // Type and argument are written before the lock; the loader thread reads them only after
        // it wakes and leaves the wait.
        instance.loadArg = loadArg;
        loading = false; // 上次加载的完成标记作废, 否则加载画面会提前结束

        //使当前拥有者线程加锁
        synchronized (instance) {
            instance.pending = true;
            //唤醒加载线程
            instance.notify();
        }
    }

    /**
     * get loading
     */
    public static final boolean isLoading() {
        return loading;
    }

    //线程运行
    public final void run() {
        //所有数据全部加载
        RoleInfo.loadRoles();

        UnitDataTable.load();

        ItemEntry.loadItems();
        //技能
        SkillData.loadSkills();
        //任务
        MissionData.loadMissions();
        //回收内存
        System.gc();
        //完成加载和初始化
        initialized = true;

        //运行状态
        while (TheInnOfJustice.isRunning()) {
            //线程同步
            synchronized (this) {
                // wait releases this monitor, which lets request enter its synchronized block to
                // set pending and notify.
                try {
                    //阻塞等待
                    while (!pending) {
                        // The loop also covers a request that arrived before the thread first
                        // waited, and spurious wakeups.
                        wait();
                    }
                    // Clearing pending consumes the request; two requests before the thread wakes
                    // collapse into one that uses the last type and argument.
                    pending = false;
                } catch (InterruptedException e) {
                    //以异常形式处理
                    Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                    Log.log("@<com.synolix.engine.resource.InitManager.run>");
                    e.printStackTrace();
                    Log.newLine();
                    if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                        Alert alert = new Alert(e.toString(), "@<com.synolix.engine.resource.InitManager.run>  出现异常!", null, AlertType.ERROR);
                        alert.setTimeout(-2);
                        TheInnOfJustice.getDisplay().setCurrent(alert);
                    }
                }
                Log.log("************************************************************");
                Log.log("            InitManager start loading ");
            }
            //开始加载
            loading = false;
            //根据加载类型取得不同的加载对象
            switch (loadType) {
                //加载场景
                case 0:
                    // Type 0 takes the canvas's pending screen, 1 the game's saved state, 2 the
                    // battle instance; any other type keeps the previous loader.
                    loader = GameCanvas.getInstance().pendingScreen;
                    break;
                //加载关卡
                case 1:
                    loader = Game.getInstance().savedState;
                    break;
                //加载战斗
                case 2:
                    loader = Battle.getInstance();
                    Log.log(" iam in loader");
                    break;

                default:
                    break;
            }
            //加载
            try {
                // Any exception from the handler, including one from a null loader, is logged here
                // and loading is still set to true afterwards.
                loader.handleAction(loadArg);
            } catch (Exception e) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
                Log.log("@<com.synolix.engine.resource.InitManager.run>");
                e.printStackTrace();
                Log.newLine();
                if (!GameConfig.screenMode || !GameConfig.consoleMode) {
                    Alert alert = new Alert(e.toString(), "@<com.synolix.engine.resource.InitManager.run>  出现异常!", null, AlertType.ERROR);
                    alert.setTimeout(-2);
                    TheInnOfJustice.getDisplay().setCurrent(alert);
                }
            }
            //加载完毕
            loading = true;
        }
    }

    /**
     * get initialized
     *
     * @return if it was initialized
     */
    public static final boolean isInitialized() {
        return initialized;
    }
}
