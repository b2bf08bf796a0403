package com.jw.net;

/**
 * 服务器网络请求URL连接
 * 
 */
public class AllServerPort {
	/**
	 * URL_域
	 */
	public static final String MAIN_URL = "http://api.courier.example:8081";
	/**
	 * 业务信息列表
	 */
	public static final String URL_BUSINESS_AREA_LIST = "/phone/psy/getBusinessAreaInfoJsonPhone.htm";
	/**
	 * 注册页面-点击注册字段
	 */
	public static final String URL_POST_REGISTER_INFO = "/phone/psy/courierRegisteJsonPhone.htm";
	/**
	 * 注册协议
	 */
	public static final String URL_AGREEMENT = "/phone/psy/toRegistrationAgreement.htm";

	/**
	 * 服务条例
	 */
	public static final String URL_POLICY = "/phone/psy/toPolicy.htm";

	/**
	 * 注册-获取验证码
	 */
	public static final String URL_GET_VERIFY_CODE_REGIST = "/phone/psy/findRegisterIdentifyingJsonPhone.htm";
	/**
	 * 注册-验证验证码
	 */
	public static final String URL_CHECK_VERIFY_CODE_REGIST = "/phone/psy/validRegisterIdentifyingJsonPhone.htm";

	/**
	 * 登陆
	 */
	public static final String URL_LOGIN = "/phone/psy/loginJsonPhone.htm";
	/**
	 * 重新登陆
	 */
	public static final String URL_RELOGIN = "/phone/psy/reLoginJsonPhone.htm";
	/**
	 * 退出登陆
	 */
	public static final String URL_LOG_OUT = "/phone/psy/logoutJsonPhone.htm";
	/**
	 * 修改个人信息
	 */
	public static final String URL_UPDATE_PERSONAL_INFO = "/phone/psy/courierInfoUpdateJsonPhone.htm";
	/**
	 * 获取个人信息
	 */
	public static final String URL_GET_PERSONAL_INFO = "/phone/psy/profileJsonPhone.htm";
	/**
	 * 获取头像
	 */
	public static final String URL_GET_HEAD_PORTRAIT = "/phone/psy/headPortrait.htm";
	/**
	 * 获取身份证正面
	 */
	public static final String URL_GET_CARD_OBVERSE = "/phone/psy/idPic1.htm";
	/**
	 * 获取身份证反面
	 */
	public static final String URL_GET_CARD_BACK = "/phone/psy/idPic2.htm";
	/**
	 * 心跳接口
	 */
	public static final String URL_HEART_BEAT = "/phone/psy/heartbeatJsonPhone.htm";
	/**
	 * 重置定位位置点
	 */
	public static final String URL_UPDATE_LOCATION = "/phone/psy/resetLngLatJsonPhone.htm";
	/**
	 * 推送百度标识
	 */
	public static final String URL_BD_PUSH_PARAM = "/phone/psy/pushPhoneParamJsonPhone.htm";
	/**
	 * 忘记密码-获取验证码
	 */
	public static final String URL_GET_VERIFY_CODE_FIND_PWD = "/phone/psy/findPasswordIdentifyingJsonPhone.htm";
	/**
	 * 忘记密码-校验验证码
	 */
	public static final String URL_GET_VERIFY_CODE_FIND_PWD_CHECK = "/phone/psy/validPasswordIdentifyingJsonPhone.htm";
	/**
	 * 忘记密码-重置密码
	 */
	public static final String URL_RESET_PWD = "/phone/psy/resetPasswordJsonPhone.htm";

	/**
	 * 服务费标准列表+装备费+是否是加盟商申请的(顺便页面导航用)
	 */
	public static final String URL_STAGE_LIST = "/phone/psy/needCourierStageListJsonPhone.htm";
	/**
	 * 用户账户信息列表
	 */
	public static final String URL_GET_ACCOUNT_BUNDLE_LIST = "/phone/psy/getAllUserAccountJsonPhone.htm";

	/**
	 * 用户账户信息列表（优化）
	 */
	public static final String URL_GET_ACCOUNT_BUNDLED_LIST = "/phone/psy/getValidUserAccountJsonPhone.htm";
	/**
	 * 所有的账户类型列表
	 */
	public static final String URL_GET_ACCOUNT_TYPE_LIST = "/phone/psy/getAllAccountTypeJsonPhone.htm";
	/**
	 * 获取绑定的账号信息
	 */
	public static final String URL_GET_BUNDLED_ACCOUNT = "/phone/psy/getAccountJsonPhone.htm";
	/**
	 * 绑定账户信息（注：账号已存在才绑定）
	 */
	public static final String URL_BUNDLE_ACCOUNT = "/phone/psy/bindingInfoJsonPhone.htm";

	/**
	 * 删除账户信息（账号未绑定时）
	 */
	public static final String URL_DELETE_ACCOUNT = "/phone/psy/deleteUserAccountJsonPhone.htm";
	/**
	 * 获取账户余额
	 */
	public static final String URL_GET_ACCOUNT_BALANCE = "/phone/psy/accountBalanceJsonPhone.htm";
	/**
	 * 提现
	 */
	public static final String URL_CASH_OUT = "/phone/psy/withdrawWithOutAccountJsonPhone.htm";
	/**
	 * 获取服务费标准，基础信息（点击如何升级根据不同的状态）
	 */
	public static final String URL_GET_HOW_IMPROVE_RANK = "/phone/psy/howImproveRank.htm";
	/**
	 * 加盟商-获取手机识别码
	 */
	public static final String URL_GET_PHONE_ID = "/phone/psy/needPhoneIdJsonPhone.htm";

	/**
	 * 服务费，个人信息首页
	 */
	public static final String URL_CLICK_MY = "/phone/psy/myPageCourierRankInfoJsonPhone.htm";
	/**
	 * 服务费，处理百科
	 */
	public static final String URL_GET_SHOUCE_PAGE = "/phone/psy/toShouceJsonPhone.htm";

	/**
	 * 获取H5关于我的等级服务费
	 */
	public static final String URL_GET_MYH5DEGREE = "/phone/psy/myCourierRankInfoForAndroidJsonPhone.htm";
	/**
	 * 获取关于我的等级服务费
	 */
	public static final String URL_GET_MY_DEGREE = "/phone/psy/myCourierRankInfoJsonPhone.htm";
	/**
	 * 服务费，学习页面
	 */
	public static final String URL_GET_LEARN_PAGE = "/phone/psy/toLearnJsonPhone.htm";
	/**
	 * 服务费学习，参加考试
	 */
	public static final String URL_GET_BOOK_PAGE = "/phone/psy/toBookJsonPhone.htm";

	/**
	 * 查看特权
	 */
	public static final String URL_GET_LOOK_TEQUAN = "/phone/psy/rankPrivilege.htm";
	/**
	 * 获取考试列表
	 */
	public static final String URL_GET_EXAM_LIST = "/phone/psy/needCourierTestJsonPhone.htm";
	/**
	 * 获取考试界面
	 */
	public static final String URL_GET_EXAM_PAGE = "/phone/psy/showCourierTestAndroidJsonPhone.htm";
	/**
	 * 提交考试结果
	 */
	public static final String URL_SUBMIT_EXAM_RESULT = "/phone/psy/answerCourierTestJsonPhone.htm";

	/**
	 * 设置支付密码
	 */
	public static final String URL_SET_PWD = "/phone/psy/setPasswordWithOutOldJsonPhone.htm";

	/**
	 * 校验提现密码
	 */
	public static final String URL_LOGIN_WITH_FIXED_PWD = "/phone/psy/loginWithFixedPasswordJsonPhone.htm";
	/**
	 * 校验（重新）提现密码
	 */
	public static final String URL_RELOGIN_WITH_FIXED_PWD = "/phone/psy/reLoginWithFixedPasswordJsonPhone.htm";
	/**
	 * 获取当前用户的服务费标准等级
	 */
	public static final String URL_GET_STAGE_LIST = "/phone/psy/needCourierStageListJsonPhone.htm";

	/**
	 * 获取手机版面板安全密码
	 */
	public static final String URL_GET_VERIFY_CODE = "/phone/psy/needPasswordJsonPhone.htm";
	/**
	 * 提交建议反馈结果
	 */
	public static final String URL_SUBMIT_SUGGESTION = "/phone/psy/feedBackJsonPhone.htm";
	/**
	 * 当日个数进度
	 */
	public static final String URL_TODAY_WAYBILL_COUNT = "/phone/psy/todayPackgeCountJsonPhone.htm";
	/**
	 * 当日收入信息
	 */
	public static final String URL_TODAY_WAYBILL_INCOME = "/phone/psy/totalAmountJsonPhone.htm";

	/**
	 * 总收入详情
	 */
	public static final String URL_TOTAL_INCOME = "/phone/psy/totalAmountDetailJsonPhone.htm";

	/**
	 * 总收入中收入支出明细
	 */
	public static final String URL_INCOME_OUT = "/phone/psy/incomeAndOutcomeDetailJsonPhone.htm";
	/**
	 * 获取工作状态
	 */
	public static final String URL_GET_WORK_STATUS = "/phone/psy/getIsWorkJsonPhone.htm";
	/**
	 * 走件接单接口
	 */
	public static final String URL_HOME_GRAB_ALL = "/phone/psy/homePageWithCanGrabWaybillListJsonPhone.htm";
	/**
	 * 走件发单接口
	 */
	public static final String URL_HOME_MY_ALL = "/phone/psy/homePageWithWaybillListJsonPhone.htm";
	/**
	 * 高价接单列表接口
	 */
	public static final String URL_WAYBILL_GRAB_LIST = "/phone/psy/canGrabWaybillListJsonPhone.htm";
	/**
	 * 高价接单申请接口
	 */
	public static final String URL_WAYBILL_GRAB = "/phone/psy/grabWaybillJsonPhone.htm";
	/**
	 * 高价接单单号详情接口
	 */
	public static final String URL_WAYBILL_GRAB_DETAIL = "/phone/psy/canGrabWaybillDetailJsonPhone.htm";
	/**
	 * 我的运单列表接口
	 */
	public static final String URL_WAYBILL_MY_LIST = "/phone/psy/waybillListJsonPhone.htm";
	/**
	 * 待交接接口
	 */
	public static final String URL_WAYBILL_HANDOVER_LIST = "/phone/psy/toHandoverWaybillListJsonPhone.htm";
	/**
	 * 待交接个数接口
	 */
	public static final String URL_WAYBILL_HANDOVER_COUNT = "/phone/psy/toHandoverWaybillCountJsonPhone.htm";
	/**
	 * 待交接单号详情接口
	 */
	public static final String URL_WAYBILL_HANDOVER_DETAIL = "/phone/psy/toHandoverWaybillDetailJsonPhone.htm";
	/**
	 * 重发运单收件验证码
	 */
	public static final String URL_WAYBILL_RECEIVE_VERIFYCODE = "/phone/psy/reSendWaybillReceivingPasswordJsonPhone.htm";
	/**
	 * 待揽收详情接口
	 */
	public static final String URL_WAYBILL_RECEIVE_DETAIL = "/phone/psy/toReceiveWaybillDetailJsonPhone.htm";
	/**
	 * 设置运单地址和电话接口
	 */
	public static final String URL_WAYBILL_HANDOVER_DETAIL_ADDRESS = "/phone/psy/doSetWaybillAddressAndPhoneJsonPhone.htm";
	/**
	 * 待揽收列表接口
	 */
	public static final String URL_WAYBILL_RECEIVE_LIST = "/phone/psy/toReceiveWaybillListJsonPhone.htm";
	/**
	 * 待揽收个数接口
	 */
	public static final String URL_WAYBILL_RECEIVE_COUNT = "/phone/psy/toReceiveWaybillCountJsonPhone.htm";
	/**
	 * 获取品牌logo接口
	 */
	public static final String URL_WAYBILL_LOGO = "/phone/psy/downloadBrandLogoJsonPhone.htm";
	/**
	 * 接收运单接口
	 */
	public static final String URL_WAYBILL_RECEIVE = "/phone/psy/receiveJsonPhone.htm";
	/**
	 * 确认取消运单接口
	 */
	public static final String URL_WAYBILL_DEAL_CANCEL = "/phone/psy/confirmCancelWaybillJsonPhone.htm";
	/**
	 * 申请装备接口
	 */
	public static final String URL_APPLY_EQUIPMENT = "/phone/psy/courierKitClaimJsonPhone.htm";
	/**
	 * 查询装备领取状态接口
	 */
	public static final String URL_GET_EQUIPMENT = "/phone/psy/courierKitStatusJsonPhone.htm";
	/**
	 * 待取消运单列表接口
	 */
	public static final String URL_WAYBILL_DEAL_CANCEL_LIST = "/phone/psy/toCancelWaybillListJsonPhone.htm";
	/**
	 * 待取消和被拒运单个数接口
	 */
	public static final String URL_WAYBILL_DEAL_COUNT = "/phone/psy/toCancelAndRejectedWaybillCountJsonPhone.htm";
	/**
	 * 待取消运单详情接口
	 */
	public static final String URL_WAYBILL_DEAL_CANCEL_DETAIL = "/phone/psy/toCancelWaybillDetailJsonPhone.htm";
	/**
	 * 下载品牌列表LOGO
	 */
	public static final String URL_WAYBILL_LOGO_LIST = "/phone/psy/downloadBrandLogo.htm";
	/**
	 * 图片预览,下载被拒照片接口
	 */
	public static final String URL_WAYBILL_DEAL_REFUSE_DETAIL_PICTURE = "/phone/psy/downloadRejectedPhoto.htm";
	/**
	 * 被拒件详情
	 */
	public static final String URL_WAYBILL_DEAL_REFUSE_DETAIL = "/phone/psy/toDealWaybillDetailJsonPhone.htm";
	/**
	 * 被拒件列表接口
	 */
	public static final String URL_WAYBILL_DEAL_REFUSE_LIST = "/phone/psy/rejectedWaybillListJsonPhone.htm";
	/**
	 * 拒绝接件
	 */
	public static final String URL_WAYBILL_REFUSE_RECEIVE = "/phone/psy/rejectJsonPhone.htm";
	/**
	 * 交接运单接口
	 */
	public static final String URL_WAYBILL_HANDOVER = "/phone/psy/handoverWaybillJsonPhone.htm";

	/**
	 * 查询消息列表和未读数接口
	 */
	public static final String URL_GET_MESSAGE_LIST_AND_COUNT = "/phone/psy/notifyListWithNotifyUnreadCountJsonPhone.htm";
	/**
	 * 查询消息详情接口
	 */
	public static final String URL_GET_MESSAGE_DETAIL = "/phone/psy/notifyDetailJsonPhone.htm";
	/**
	 * 改变消息阅读标识接口
	 */
	public static final String URL_CHANGE_MESSAGE_STATUS = "/phone/psy/readNotifyJsonPhone.htm";

	/**
	 * 检查新版本接口
	 */
	public static final String URL_CHECK_NEW_VERSION = "/phone/psy/hasNewVersionJsonPhone.htm";
	/**
	 * 获取最大的提现金额
	 */
	public static final String URL_GET_MAX_CASH = "/phone/psy/getMaxCanMentionCashJsonPhone.htm";
	/**
	 * 获取提现信息
	 */
	public static final String URL_GET_WITH_DRAW_INFO = "/phone/psy/getWithdrawInfoJsonPhone.htm";

	/**
	 * 我的快件(昨日、今日、明日)接口
	 */
	public static final String URL_MY_APPOINTMENT_LIST = "/phone/psy/hasAcceptAppointmentListJsonPhone.htm";
	/**
	 * 新件(今日、明日、7日之内)接口
	 */
	public static final String URL_NEW_APPOINTMENT_LIST = "/phone/psy/canAcceptAppointmentListJsonPhone.htm";
	/**
	 * 接预约件接口
	 */
	public static final String URL_ACCEPT_APPOINTMENT = "/phone/psy/acceptAppointmentJsonPhone.htm";
	/**
	 * 开工一键接口
	 */
	public static final String URL_START_WORK = "/phone/psy/startWorkJsonPhone.htm";
	/**
	 * 收工一键接口
	 */
	public static final String URL_END_WORK = "/phone/psy/endWorkJsonPhone.htm";

}
