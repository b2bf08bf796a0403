/*
 * Holds process-wide values in one static class: preference and database names, integer codes for
 * handler messages, broadcast action strings, waybill status codes, a courier profile, warning and
 * upgrade settings, and a shared worker thread pool. Fields marked final are fixed at class load,
 * while the rest are public static fields that any class may read or overwrite, so a value written
 * in one place is what every later reader sees. Only displayedImages is wrapped for synchronized
 * access, and the thread pool is built once when the class is first used.
 */
package com.jw.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 静态变量及常量
 * 
 */
@SuppressLint("NewApi")
public class Constant {
    /**
     * 控制台输出控制
     */
    public static boolean controlPrint = true;
    /**
     * Both coordinates start at 0.0, so a reader cannot tell an unset position from the point at
     * latitude 0, longitude 0 by value alone.
     */
    public static double lat = 0.0;
    public static double lon = 0.0;

    /**
     * HTTP连接超时时间
     */
    public static final int HTTP_CONNECTION_TIME_OUT = 10000;

    /**
     * 推送设备标识（调试输出用）
     */
    public static String JPUSH_IMEI = "";
    
    /**
     * Key
     */
	public static final String PWD = "PASSWORD";
	/**
	 * These key strings all differ from one another, so a value stored under one key is never read
	 * back under another.
	 */
	public static final String BACK_MESSAGE = "BACKMESSAGE";
	public static final String BACK_BODY = "BACKBODY";
	public static final String BACK_FLAG = "BACKFLAG";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";

	/**
	 * Key name kept next to the other key strings above; it is a compile-time constant like them.
	 */
	public static final String COOKIE = "COOKIE_SESSION_ID_HttpSessionWrapper";
	
	/**
     * 百度地图APP_Key
     */
    public static final String BAI_DU_KEY = "YOUR_BAIDU_MAP_KEY";
    

	/**
	 * SharedPreferences 文件名
	 */
	public static final String SP = "zxdpsydata";
	
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "zxdpsy";
	/**
	 * A second database name next to DB_NAME; the two strings differ, so they name separate
	 * databases.
	 */
	public static final String DB_PROVINCE_NAME = "province_city_area";

	/**
	 * Unlike the final keys around it, this field and WAYBILL_KEY can be reassigned at runtime,
	 * and every later reader sees the new value.
	 */
	public static String PHONE_ID = "PHONE_ID";
	public static String WAYBILL_KEY = "WAYBILL_KEY";
	
	/**
	 * Identifier and key form a pair; as static final strings they are inlined into each class
	 * that reads them, so a change only takes effect once those classes are recompiled.
	 */
	public static final String QQ_SHARE_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_SHARE_KEY = "YOUR_QQ_APP_KEY";
	
	public static final String WX_KEY = "YOUR_WECHAT_APP_ID";
	public static final String WX_SECRET = "YOUR_WECHAT_APP_SECRET";
	
	public static final String UM_KEY = "YOUR_UMENG_APP_KEY";
	
	/**
	 * Not final, like PHONE_ID, so its value can change at runtime.
	 */
	public static String BUSSINESSAREAID = "BUSSINESSAREAID";

	/**
	 * 软件加密key_1
	 */
	public static final String SOFT_KEY1 = "YOUR_SOFT_KEY_1";
	/**
	 * 软件加密key_2
	 */
	public static final String SOFT_KEY2 = "YOUR_SOFT_KEY_2";
	/**
	 * 主动更新位置时间
	 */
	public static int UPDATE_TIME = 60;
	/**
	 * 心跳间隔
	 */
	public static final int HEART_BEAT_TIME = 600;
	/**
	 * Held as the string "0" rather than a number, so readers must compare it with equals.
	 */
	public static String HEART_UPDATE = "0";
	/**
	 * Starts empty until some code stores an address here.
	 */
	public static String HEART_DOWNLOADURL = "";
	/**
	 * 可通知送达或拒收或取消的最大距离
	 */
	public static final int MAX_DISTANCE = 100;
	/**
	 * 最大有效功课抽象
	 */
	public static final int MAX_SIZE = 15;
	/**
	 * 外置SD卡文件夹名字
	 */
	public static final String SD_FOLDER = "zxdpsy/";
	/**
	 * Http连接时间太长
	 */
	public static final int HANDLER_CONNECT_TIME_OUT = 10;
	/**
	 * Http Get验证码 服务端返回哪种类型
	 */
	public static final int HANDLER_GET_VERIFY_CODE_FAILURE = 0;
	/**
	 * Every HANDLER_ code in this class has its own value; a new code should avoid those already
	 * taken: 0 to 8, 10, 21 to 49, 1000 to 1018, 10144, 10177 and 11111.
	 */
	public static final int HANDLER_GET_VERIFY_CODE_FAILURE_AGAIN = 2;
	/**
	 * HTTP 重登录失败
	 */
	public static final int HANDLER_RELOGIN_FAILURE = 1;
	/**
	 * HTTP 重登录返回哪种类型
	 */
	public static final int HANDLER_RELOGIN_SUCCESS = 11111;
	/**
	 * HTTP 登录返回哪种类型
	 */
	public static final int HANDLER_LOGIN_FAILURE = 3;
	/**
	 * HTTP 登录返回哪种类型
	 */
	public static final int HANDLER_LOGIN_SUCCESS = 4;
    /**
     * HTTP 登录返回哪种类型
     */
    public static final int HANDLER_LOGIN_SUCCESS_NO_REGISTER = 5;
	/**
	 * HTTP 登录返回哪种类型
	 */
	public static final int HANDLER_LOGIN_SUCCESS_NO_TEST = 8;
	/**
	 * HTTP 提交注册信息返回哪种类型
	 */
	public static final int HANDLER_POST_REGIST_INFO_SUCCESS = 6;

	/**
	 * HTTP 提交注册信息返回哪种类型
	 */
	public static final int HANDLER_POST_REGIST_INFO_FAILURE = 7;
	/**
	 * HTTP 开始工作成功
	 */
	public static final int HANDLER_START_WORK_SUCCESS = 1000;
	/**
	 * HTTP 开始工作失败
	 */
	public static final int HANDLER_START_WORK_FAILURE = 1001;
	/**
	 * HTTP 结束工作成功
	 */
	public static final int HANDLER_END_WORK_SUCCESS = 1002;
	/**
	 * HTTP 结束工作失败
	 */
	public static final int HANDLER_END_WORK_FAILURE = 1003;

	/**
	 * HTTP 获取今日收入
	 */
	public static final int HANDLER_GET_TODAY_INCOME_SUCCESS = 1004;
	/**
	 * HTTP 获取今日收入失败
	 */
	public static final int HANDLER_GET_TODAY_INCOME_FAILURE = 1005;
	/**
	 * HTTP 获取今日运单量
	 */
	public static final int HANDLER_GET_TODAY_WAYBILL_COUNT_SUCCESS = 1006;
	/**
	 * HTTP 获取今日运单量失败
	 */
	public static final int HANDLER_GET_TODAY_WAYBILL_COUNT_FAILURE = 1007;

	/**
	 * HTTP 获取待交接
	 */
	public static final int HANDLER_WAYBILL_HANDOVER_COUNT_SUCCESS = 1008;
	/**
	 * HTTP 获取待交接失败
	 */
	public static final int HANDLER_WAYBILL_HANDOVER_COUNT_FAILURE = 1009;
	/**
	 * HTTP 获取待收货
	 */
	public static final int HANDLER_WAYBILL_RECEIVE_COUNT_SUCCESS = 1010;
	/**
	 * HTTP 获取待收货失败
	 */
	public static final int HANDLER_WAYBILL_RECEIVE_COUNT_FAILURE = 1011;
	/**
	 * HTTP 获取待处理
	 */
	public static final int HANDLER_WAYBILL_DEAL_COUNT_SUCCESS = 1012;
	/**
	 * HTTP 获取待处理失败
	 */
	public static final int HANDLER_WAYBILL_DEAL_COUNT_FAILURE = 1013;

	/**
	 * HTTP 抢单列表
	 */
	public static final int HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS = 1014;
	/**
	 * HTTP 抢单列表
	 */
	public static final int HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE = 1015;
	/**
	 * HTTP 抢
	 */
	public static final int HANDLER_GRAB_WAYBIL = 1018;
	/**
	 * HTTP 抢单成功
	 */
	public static final int HANDLER_GRAB_WAYBILL_SUCCESS = 1016;
	/**
	 * HTTP 抢单失败
	 */
	public static final int HANDLER_GRAB_WAYBILL_FAILURE = 1017;
	
	/**
	 * HTTP 抢单失败相应处理
	 */
	public static final int HANDLER_GRAB_WAYBILL_FAILURE_HANDLE = 10177;
	
	
	/**
	 * HTTP 获取抢单派件员列表为空
	 */
	public static final int HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY = 10144;
	
	/**
	 * HTTP 获取账户余额成功
	 */
	public static final int HANDLER_GET_ACCOUNT_BALANCE = 23;

	/**
	 * HTTP 获取绑定账号
	 */
	public static final int HANDLER_GET_BUNDLED_ACCOUNT = 24;

	/**
	 * HTTP 获取所有账户收入成功
	 */
	public static final int HANDLER_GET_ALL_INCOME_SUCCESS = 25;

	/**
	 * HTTP 查询个人信息
	 */
	public static final int HANDLER_GET_PERSONAL_INFO_SUCCESS = 26;

	/**
	 * HTTP 获取未读消息消息
	 */
	public static final int HANDLER_GET_UNREAD_MESSAGE_COUNT = 27;

	/**
	 * HTTP 获取消息列表
	 */
	public static final int HANDLER_GET_MESSAGE_LIST_SUCCESS = 28;

	/**
	 * HTTP 提交考试结果
	 */
	public static final int HANDLER_SUBMIT_EXAM_SUCCESS = 29;
	/**
	 * Distinct from HANDLER_SUBMIT_EXAM_SUCCESS (29) and HANDLER_SUBMIT_EXAM_FAIL (34), so the
	 * three exam outcomes can be told apart.
	 */
	public static final int HANDLER_SUBMIT_EXAM_RESULT = 22;

	/**
	 * HTTP 考试题目
	 */
	public static final int HANDLER_SHOW_EXAM = 21;

	/**
	 * HTTP 查询装备信息
	 */
	public static final int HANDLER_SHOW_EQUIPMENT = 30;

	/**
	 * HTTP 获取阶段列表
	 */
	public static final int HANDLER_GET_STAGE_LIST = 31;

	/**
	 * HTTP 提交申请成功
	 */
	public static final int HANDLER_SUBMIT_APPLY_SUCCESS = 32;

	/**
	 * HTTP 提交申请失败
	 */
	public static final int HANDLER_SUBMIT_APPLY_FAIL = 33;

	/**
	 * HTTP 提交考试失败
	 */
	public static final int HANDLER_SUBMIT_EXAM_FAIL = 34;

	/**
	 * HTTP 无订单
	 */
	public static final int HANDLER_GET_NO_ORDER = 35;

	/**
	 * HTTP 获取最大可提现金额
	 */
	public static final int HANDLER_GET_MAX_CASH = 36;
	/**
	 * HTTP 提交意见建议成功
	 */
	public static final int HANDLER_SUBMIT_SUGGESTION_SUCCESS = 37;
	/**
	 * HTTP 提交意见建议失败
	 */
	public static final int HANDLER_SUBMIT_SUGGESTION_FAIL = 38;
	/**
	 * HTTP 退出登录成功
	 */
	public static final int HANDLER_LOG_OUT_SUCCESS = 39;
	/**
	 * HTTP 退出登录失败
	 */
	public static final int HANDLER_LOG_OUT_FAIL = 40;

	/**
	 * HTTP 获取个人信息失败
	 */
	public static final int HANDLER_GET_PERSONAL_INFO_FAIL = 41;
	
	/**
	 * HTTP 获取消息详情
	 */
	public static final int HANDLER_GET_MESSAGE_DETAIL = 42;
	
	/**
	 * HTTP 获取消息列表失败
	 */
	public static final int HANDLER_GET_MESSAGE_LIST_FAIL = 43;
	
	/**
	 * HTTP 获取所有账户收入失败
	 */
	public static final int HANDLER_GET_ALL_INCOME_FAIL = 44;
	
	/**
	 * HTTP 获取所有账户成功
	 */
	public static final int HANDLER_GET_ALL_ACCOUNT_SUCCESS = 45;
	
	/**
	 * HTTP 获取所有账户失败
	 */
	public static final int HANDLER_GET_ALL_ACCOUNT_FAIL = 46;
	
	/**
	 * HTTP 提交删除成功
	 */
	public static final int HANDLER_SUBMIT_DELETE_SUCCESS = 47;
	
	/**
	 * HTTP 提交删除失败
	 */
	public static final int HANDLER_SUBMIT_DELETE_FAIL = 48;
	/**
	 * HTTP 获取消息详情失败
	 */
	public static final int HANDLER_GET_MESSAGE_DETAIL_FAIL = 49;
	
	/**
	 * 百度推送
	 */
	public static String BD_PUSH_PARAM = null;
	/**
	 * BD_PUSH_PARAM above starts as null, unlike the empty-string defaults used elsewhere, so code
	 * that reads it must allow for null; this action string and the next one differ.
	 */
	public static final String BD_PUSH_PARAM_ACTION = "com.zxdpsy.baidupush";
	public static final String BD_PUSH_ACTION = "com.zxdpsy.baidupushMsg";

	/**
	 * 网络监听
	 */
	public static final String NET_LISTENING_ACTION = "com.jw.networkListen";
	/**
	 * 重登录
	 */
	public static final String RELOGIN_SUCCESS_ACTION = "com.zxdpsy.relogin.success";
	/**
	 * 提醒
	 */
	public static final int REMIND_TIME = 10;
	/**
	 * Action string for reminders, kept apart from the location-update action below.
	 */
	public static final String REMIND_ACTION = "com.zxdpsy.service.ReminderWaybill";
	public static final String UPDATE_ACTION = "com.zxdpsy.service.UpdateLocation";
	/**
	 * The two reminder keys differ, so the handover and receive reminders cannot overwrite each
	 * other.
	 */
	public static final String REMIND_KEY_HANDOVER = "remindkeyhandover";
	public static final String REMIND_KEY_RECEIVE = "remindkeyreceive";
	/**
	 * The plain, cancel and reject variants of this action are three different strings, so each
	 * names its own broadcast.
	 */
	public static final String AUTO_NOTIFYDATASETCHANGED_ACTION = "com.zxdpsy.orderautonotifydatasetchangedaction";
	public static final String AUTO_NOTIFYDATASETCHANGED_CANCEL_ACTION = "com.zxdpsy.orderautonotifydatasetchangedcancelaction";
	public static final String AUTO_NOTIFYDATASETCHANGED_REJECT_ACTION = "com.zxdpsy.orderautonotifydatasetchangedrejectaction";

	/**
	 * 运单状态
	 */
	public static final String STATUS_CANCEL = "51";
	/**
	 * Statuses are strings, not numbers, so they must be compared with equals; "5" and "51" would
	 * be different values.
	 */
	public static final String STATUS_HANDOVER = "6";
	public static final String STATUS_RECEIVE = "8";
	public static final String STATUS_REJECT = "50";

	/**
	 * Starts at -1, the same default used by STATUS_ID, VEHICLE, WORK_EXPERIENCE and COURIER_RANK.
	 */
	public static int JUDGE_WHICH = -1;

	/**
	 * 是否在工作中
	 */
	public static boolean isWorking = false;
	/**
	 * 有新功课没有
	 */
	public static boolean hasNewOrder = false;
	/**
	 * 当前工作状态
	 */
	public static int STATUS_ID = -1;
	/**
	 * 省市区编码及名称
	 */
	public static String PROVINCE_CODE = "";
	/**
	 * The profile strings default to the empty string rather than null, so readers can call string
	 * methods on them before they are filled in.
	 */
	public static String PROVINCE_NAME = "";
	public static String CITY_CODE = "";
	public static String CITY_NAME = "";
	public static String COUNTY_CODE = "";
	public static String COUNTY_NAME = "";
	public static String COURIER_CODE = "";
	public static String COURIER_NAME = "";
	public static String ID_NUMBER = "";
	/**
	 * The integer profile fields start at -1, a value that differs from 0.
	 */
	public static int VEHICLE = -1;
	public static int WORK_EXPERIENCE = -1;
	public static String HEADPORTRAIT_URL = "";
	public static String IDPIC1_URL = "";
	public static String IDPIC2_URL = "";
	public static String SHARE_URL = "";
	public static String REASON = "";
	public static String TEL_CODE = "";
	public static int COURIER_RANK = -1;
	public static String COURIER_RANK_NAME = "";
	public static String COURIER_RANK_URL = "";
	/**
	 * Kept as strings, not booleans, so any test of them compares text.
	 */
	public static String canMyCourierRank = "";
	public static String canNotMyCourierRankMessage = "";
	
	/**
	 * Starts empty, like the other profile strings.
	 */
	public static String courierType = "";
	
	/**
	 * 升级标题
	 */
	public static String rankChangeTitle = "";
	/**
	 * 升级内容
	 */
	public static String rankChangeContent = "";
	/**
	 * 抢单城市
	 */
	public static String GRAB_CITY_NAME = "";
	/**
	 * 抢单省名称
	 */
	public static String GRAB_PROVINCE_NAME = "";
	
	/**
	 * 抢单群所属区
	 */
	public static List<Map<String, ?>> countyList = new ArrayList<Map<String,?>>();
	
	/**
	 * 待交接数量预警开关
	 */
	public static String handoverWarnStart = "";
	/**
	 * 待交接数量预警数量
	 */
	public static String handoverWarnCount = "";
	/**
	 * 待交接数量预警时间间隔
	 */
	public static String handoverWarnInterval = "";
	/**
	 * 待收货数量预警开关
	 */
	public static String receivingWarnStart = "";
	/**
	 * 待收货数量预警数量
	 */
	public static String receivingWarnCount = "";
	/**
	 * 待收货数量预警时间间隔
	 */
	public static String receivingWarnInterval = "";
	
	
	/**
	 * 是否有新的版本
	 */
	public static String hasNewVersion = "";
	/**
	 * 是否强制升级
	 */
	public static String needUpgrade = "";
	
	/**
	 * 升级地址
	 */
	public static String downloadUrl = "";
	
	/**
	 * 可选提现账户
	 */
	public static List<Map<String, ?>> accountList = new ArrayList<Map<String, ?>>();
	/**
	 * 可选提现账户(包括刷卡金）
	 */
	public static List<Map<String, ?>> accountTypeList = new ArrayList<Map<String, ?>>();
	
	/**
	 * UIL图片缓存管理
	 */
	public final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * 线程池
	 */
	public final static ExecutorService threadPool = new ThreadPoolExecutor(20, 256, 1, TimeUnit.SECONDS,
	        new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
	            // Numbers each new pool thread starting at 1; getAndIncrement is atomic, so
	            // threads created at the same moment still get different numbers.
	            private final AtomicInteger mCount = new AtomicInteger(1);

	            // The executor calls this each time it needs a worker. Since the
	            // LinkedBlockingDeque has no capacity bound, it never reports full, so the pool
	            // stays at its 20 core threads and further tasks wait in the queue in order.
	            public Thread newThread(Runnable r) {
	                // Gives names such as "ZXDPSY_Constant #1", then "#2", which mark these
	                // threads in stack dumps.
	                return new Thread(r, "ZXDPSY_Constant #" + mCount.getAndIncrement());
	            }
	        });
	
	/**
	 * Read once, when the class is loaded, and fixed for the life of the process.
	 */
	public static final String PHONE_TYPE = Build.MODEL;
    /**
     * Android release string of the device, read once at class load like PHONE_TYPE.
     */
    public static final String PHONE_SYSTEM_VERSION = Build.VERSION.RELEASE;
}
