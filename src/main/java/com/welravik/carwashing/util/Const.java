/*
 * Defines the app's shared constants: string status flags, response words, parameter keys, order,
 * payment and worker states, session keys, sort options and request codes, plus enums that pair
 * constants with int codes and lists that group states. Many values repeat across sets; for
 * example SOURCE_SYSTEM and TYPE_SYSTEM are both "SYSTEM", and YES, STATUS_OK, IS_ADMIN and
 * PKG_STATUS_OK are all "1", so a stored value does not show which set it came from. The lists,
 * the payType array and KEY_SPLIT are non-final static fields, and the lists are mutable
 * ArrayLists built with Guava, so a change made by one caller is seen by all.
 */
package com.welravik.carwashing.util;

import com.google.common.collect.Lists;

import java.util.List;

public class Const {

	// 公用字串
	public static final String CODE_OK = "0";
	public static final String BLANK = " ";
	/**
	 * Holds null rather than a string, so it can only be tested by reference or a null check;
	 * calling a method on it throws NullPointerException.
	 */
	public static final String ALL = null;// 全部

	public static final String PKG_STATUS_OK = "1";
	public static final String PKG_STATUS_SUSPEND = "0";

	public static final String STATUS_OK = "1";
	public static final String STATUS_SUSPEND = "0";

	public static final String RESP_OK = "ok";// 服务端返回信息表示成功
	public static final String RESP_REDIRECT = "redirect";// 服务端返回信息表示重定向
	public static final String RESP_ERROR = "error";// 服务端返回信息表示错误
	public static final String RESP_SUCC = "success";// 服务端返回信息表示成功
	public static final String SOURCE_SYSTEM = "SYSTEM";// 来源 - 系统
	public static final String SOURCE_CUSTOMER = "CUSTOMER";// 来源 - 客户

	public static final String TYPE_SYSTEM = "SYSTEM";
	public static final String TYPE_CUSTOMER = "CUSTOMER";
	public static final String TYPE_WORKER = "WORKER";

	public static final String PARAM_KEY_PAY_TYPE = "payType";// 支付方式
	public static final String PARAM_KEY_CUSTOMER_TITLE = "customerTitle";// 称呼
	public static final String PARAM_KEY_CUSTOMER_SRC = "customerSrc";// 客源
	public static final String PARAM_KEY_CUSTOMER_LEVEL = "customerLevel";// 客户级别
	public static final String PARAM_KEY_CERT_TYPE = "certType";// 证件类型
	public static final String PARAM_KEY_SEX = "sex";// 性别
	public static final String PARAM_KEY_ACTIVITY_TYPE = "activityType";// 活动类型
	public static final String PARAM_KEY_WORKER_STAR = "workerStar";// 员工产星级
	public static final String PARAM_KEY_WORKER_STATE = "workerState";// 在线状态
	public static final String PARAM_KEY_ACCOUNT_TYPE = "accountType";// 账户类型
	public static final String PARAM_KEY_FLOW_TYPE = "flowType";// 流水类型
	public static final String PARAM_KEY_TRADE_TYPE = "tradeType";// 交易类型
	public static final String PARAM_KEY_RECEIVE_TYPE = "receiveType";// 接单方式
	public static final String PARAM_KEY_MSG_TYPE = "msgType";// 消息类型
	public static final String PARAM_KEY_AD_TYPE = "adType";// 广告类型
	public static final String PARAM_KEY_COUPON_SOURCE = "couponSource";// 优惠劵来源
	public static final String PARAM_KEY_ORDER_ALTER_TYPE = "orderAlterType";// 修改类型
	public static final String PARAM_KEY_WORKER_JOB_TIME = "workerJobTime";// 工作时间类型
	public static final String PARAM_KEY_YES_OR_NO = "yesOrNo";
	public static final String PARAM_KEY_ORDER_STATE = "orderState";// 订单状态
	public static final String PARAM_KEY_OPEN_BANK_ID = "openBankId";
	public static final String PARAM_KEY_STATUS = "status";

	public static final String JOB_TIME_FULL_TIME = "FULL_TIME";
	public static final String JOB_TIME_PART_TIME = "PART_TIME";

	/**
	 * FLOW_TYPE_DEPOSIT and TRADE_TYPE_DEPOSIT both hold "DEPOSIT", so the value is only
	 * meaningful next to the field it was read from.
	 */
	public static final String FLOW_TYPE_DEPOSIT = "DEPOSIT";// 流水类型 - 充值
	public static final String FLOW_TYPE_WITHDRAW = "WITHDRAW";// 流水类型 - 提现
	public static final String FLOW_TYPE_CONSUME = "CONSUME";// 流水类型 - 消费

	public static final String TRADE_TYPE_DEPOSIT = "DEPOSIT";// 交易类型 - 充值
	public static final String TRADE_TYPE_PAY_ORDER = "PAY_ORDER";// 交易类型
																	// -
																	// 订单支付
	public static final String TRADE_TYPE_GIFT = "GIFT";// 交易类型 - 礼品

	public static final String RECEIVE_TYPE_ASSIGN = "ASSIGN";// 接单方式 - 指派
	public static final String RECEIVE_TYPE_COMPETE = "COMPETE";// 接单方式 - 抢单

	public static final String ACCOUNT_TYPE_CUSTOMER = "CUSTOMER";// 账户类型 -客户
	public static final String ACCOUNT_TYPE_WORKER = "WORKER";// 账户类型 - 员工

	public static final String ACCOUNT_STATUS_OK = "1";// 账户状态 - 正常

	public static final String IS_CUSTOMER = "1"; // 是客户
	public static final String IS_NOT_CUSTOMER = "0"; // 不是客户

	public static final String IS_ADMIN = "1"; // 是管理员
	public static final String IS_NOT_ADMIN = "0"; // 不是管理员

	public static final String IMG_TYPE_BEFORE = "BEFORE_WASH";
	public static final String IMG_TYPE_AFTER = "AFTER_WASH";

	public static final String CERT_TYPE_ID_CARD = "01";

	public static final String GIFT_TYPE_SEND = "SEND";//发送礼品
	
	public static final String GIFT_TYPE_RECEIVE = "RECEIVE";//接收礼品
	
	public static final String PURCHASE_TYPE_OTHER = "OTHER";//购买策略 -给其他订单购买
	
	public static final String PURCHASE_TYPE_SLEF = "SELF";//购买策略 -给当前订单购买 
	
	// 常用值
	public static final int EMPTY_QTY = 0;// 项目常亮-0
	public static final int DEFAULT_QTY = 1;// 项目常亮-1（通用的数量）
	public static final int PAGE_SIZE = 10;// 分页每页的条数

	public static final String YES = "1";
	public static final String NO = "0";

	/**
	 * Numeric-string payment codes 0 to 3; they do not line up with the PayStatus enum below,
	 * where OK is 0 and FAIL is 1, nor with the PAY_STATE_ words further down.
	 */
	public static final String PAY_STATUS_PAYING = "0";// 支付状态 - 支付中
	public static final String PAY_STATUS_SUCCESS = "1";// 支付状态 - 成功
	public static final String PAY_STATUS_FAIL = "2";// 支付状态 - 失败
	public static final String PAY_STATUS_REFUND = "3";// 支付状态 - 退款

	/**
	 * CODE_USED and ORDER_ITEM_CODE_USED are both "1"; CODE_USAGE_LOGIN is a word, not a digit
	 * like its neighbours.
	 */
	public static final String CODE_USED = "1";// 使用状态 - 使用
	public static final String CODE_REFUND = "2";// 使用状态 - 退款
	public static final String CODE_USAGE_LOGIN = "LOGIN";// 使用状态 - 登录

	// 结束状态
	public static final String STATE_END = "END";// 结束状态(买单/结算) 表示完成订单
	public static final String STATE_CANCEL = "CANCEL";// 结束状态(取消)

	// 中间状态
	public static final String STATE_WAIT = "WAIT";// 中间状态(待接单)
	public static final String STATE_DEAL = "DEAL";// 中间状态(已接单)
	public static final String STATE_ARRIVED = "ARRIVED";// 中间状态(已到达)
	public static final String STATE_STILL_WAIT = "STILL_WAIT";// 中间状态(仍然排队中)
	public static final String STATE_START_OFF = "START_OFF";// 中间状态(出发)
	public static final String STATE_WASHING = "WASHING";// 中间状态(开始洗车)
	public static final String STATE_FINISH_WASHING = "FINISH_WASHING";// 中间状态 -
																		// 完成洗车
	public static final String STATE_UN_DEAL = "UN_DEAL";// 中间状态(拒单)
	public static final String STATE_WAIT_CONFIRM = "WAIT_CONFIRM";// 中间状态-等待客户确认收单
	public static final String STATE_UNUSED = "UNUSED";// 中间状态 - 未使用
	public static final String STATE_USED = "USED";// 中间状态 - 已使用

	// 订单项状态
	public static final String ORDER_ITEM_STATUS_IS_CANCEL = "1";// 订单项是已取消
	public static final String ORDER_ITEM_STATUS_IS_NOT_CANCEL = "0";// 订单项是正常状态

	// 行政级别
	public static final String RANK_PROVINCE = "1";// 省
	public static final String RANK_CITY = "2";// 市
	public static final String RANK_COUNTY = "3";// 县
	public static final String RANK_DISTRICT = "4";// 区

	// 员工状态
	public static final String WORKER_STATE_ONLINE = "ONLINE";// 在线
	public static final String WORKER_STATE_WORKING = "WORKING";// 工作
	public static final String WORKER_STATE_OFFLINE = "OFFLINE";// 离线

	// 定单项使用情况
	public static final String ORDER_ITEM_CODE_USED = "1";// 代码 -1 表示使用
	public static final String ORDER_ITEM_CODE_UNUSED = "0";// 代码 -0 表示未使用

	public static final String SMALL = "small";
	public static final String MEDIUM = "medium";

	/**
	 * SPLIT is a comma; KEY_SPLIT is "|", which String.split reads as regex alternation, so it
	 * must be quoted, for example with Pattern.quote, when splitting on it.
	 */
	public static final String SPLIT = ",";
	public static String KEY_SPLIT = "|";

	/**
	 * Three distinct codes, 100 to 102; keep them unique so code that compares a returned code can
	 * tell which request it was.
	 */
	public static final int PAY_FOR_ORDER = 102;
	public static final int EDITE_CARINFOR_REQUEST_CODE = 100;
	public static final int EDITE_ADDRESS_REQUEST_CODE = 101;

	/**
	 * Boxed Integer constants; compare them with equals, since == between two Integer objects
	 * tests identity.
	 */
	public static final Integer OK_STATUS = 0;

	public static final Integer Y = 1;

	public static final Integer N = 0;

	/**
	 * Nested holder for two extra keys, referenced as Const.Extra.IMAGES and
	 * Const.Extra.IMAGE_POSITION.
	 */
	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}

	/**
	 * name() gives "ALIPAY" and "WXPAY", matching PAY_TYPE_ALIPAY and PAY_TYPE_WXPAY, but
	 * "Bankpay" matches no string constant here.
	 */
	public enum RECHARGEWAY {
		Bankpay, ALIPAY, WXPAY
	};

	/**
	 * Each constant pairs an int code with a message; all messages start empty and codes start at
	 * -1, so the code equals ordinal() minus 1, e.g. REFUND has code 2 at ordinal 3.
	 */
	public enum PayStatus {
		NOT_PAID(-1, ""), // 未支付
		OK(0, ""), FAIL(1, ""), REFUND(2, "");

		private int ststus;
		private String msg;

		PayStatus(int status, String msg) {
			this.ststus = status;
			this.msg = msg;
		}

		public int getStstus() {
			return ststus;
		}

		/**
		 * The setters change the single shared enum instance, so a new code or message is seen by
		 * every later reader in the process.
		 */
		public void setStstus(int ststus) {
			this.ststus = ststus;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

	/**
	 * Codes follow declaration order, 0 to 5, so TOTAL_FEE has code 3 and ordinal 3; the codes are
	 * given explicitly, so reordering changes ordinal() but not getStstus().
	 */
	public enum CheckPay {
		OK(0, ""), // 成功
		SUBJECT(1, ""), // 商品名称不能为空
		OUT_TRADE_NO(2, ""), // 商品订单号不能为空
		TOTAL_FEE(3, ""), // 付款金额不能为空
		NOTIFY_URL(4, ""), // 通知地址不能为空
		MOBILE(5, "");

		private int ststus;
		private String msg;

		CheckPay(int status, String msg) {
			this.ststus = status;
			this.msg = msg;
		}

		public int getStstus() {
			return ststus;
		}

		public void setStstus(int ststus) {
			this.ststus = ststus;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	/**
	 * Same shape as CheckPay, with codes 0 to 4 in declaration order; MD5 is last, with code 4.
	 */
	public enum Check {
		OK(0, ""), // 成功
		PARAM(1, ""), // 提交参数不能为空
		EMPTY_PARTNER(2, ""), // 签约用户不能为空
		IP(3, ""), // IP不合法
		MD5(4, "");

		private int ststus;
		private String msg;

		Check(int status, String msg) {
			this.ststus = status;
			this.msg = msg;
		}

		public int getStstus() {
			return ststus;
		}

		public void setStstus(int ststus) {
			this.ststus = ststus;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	public static final String MSG_TYPE_PLACE_ORDER = "PLACE_ORDER"; // 下单成功
	public static final String MSG_TYPE_NOTIFY = "NOTIFY"; // 系统公告
	public static final String MSG_TYPE_REFUND_ORDER = "REFUND_ORDER";// 申请退款
	public static final String MSG_TYPE_REFUND_NOTIFY = "REFUND_NOTIFY";// 申请退款通知
	/**
	 * Sort keys are uppercase words, while ASC and DESC are lowercase.
	 */
	public static final String SORT_BY_PRICE = "PRICE";
	public static final String SORT_BY_QTY = "QTY";
	public static final String SORT_BY_STAR = "STAR";
	public static final String SORT_BY_NAME = "NAME";
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	/**
	 * The customer-id key uses its own name as value; the city and province keys use short "s_k_"
	 * forms.
	 */
	public static final String SESSION_KEY_CUSTOMER_ID = "SESSION_KEY_CUSTOMER_ID";
	public static final String SESSION_KEY_CITY_ID = "s_k_city_id";
	public static final String SESSION_KEY_CITY_NAME = "s_k_city_name";
	public static final String SESSION_KEY_PROVINCE_NAME = "s_k_pro_name";
	public static final String SESSION_KEY_PROVINCE_ID = "s_k_pro_id";

	// 支付状态
	public static final String PAY_STATE_NOT_PAID = "NOT_PAID"; // 未支付
	public static final String PAY_STATE_PAID = "PAID"; // 已支付
	public static final String PAY_STATE_PAYING = "PAYING"; // 支付中
	public static final String PAY_STATE_FAIL_PAID = "FAIL_PAID"; // 支付失败

	// 支付方式
	public static final String PAY_TYPE_ALIPAY = "ALIPAY"; // 支付宝
	public static final String PAY_TYPE_UPMP = "UPMP"; // 银联
	public static final String PAY_TYPE_WXPAY = "WXPAY"; // 微信支付
	public static final String PAY_TYPE_BALANCE = "BALANCE"; // 余额
	public static final String PAY_TYPE_COUPON = "COUPON"; // 优惠券

	/** 开关 **/
	public static final String SWITCH_SATUS_ON = "on"; // 开

	public static final String CUSTOMER_COMMENT = "洗得很干净！赞一个！"; // 评价语
	/** 广播的Action **/
	public static final String ACTION = "action";
	/** 广播的内容 **/
	public static final String CONTENT = "content";
	/** 分配员工 **/
	public static final String ASSIGN_WORKER = "ASSIGN_WORKER";
	public static final String HOME_PAGE_HOT = "HOT";//首页 ———洗车点列表--热门
	
	public static final String HOME_PAGE_SUGGEST = "SUGGEST";//首页 ———洗车点列表 ---推荐
	public static final String KEY_GT_JSON = "_gt_json";

	public static final Double STAR_RATING = 5D;// 评分
	/**
	 * Boxed Long of -1; compare with equals, because == against another Long object tests
	 * identity, not value.
	 */
	public static final Long DB_EMPTY_ID = -1L;
	
	/** 待响应通知订单状态 **/
	public static List<String> NEED_RESP_NOTIFY_ORDER_STATE = Lists.newArrayList(PAY_STATE_NOT_PAID, PAY_STATE_PAYING,
			PAY_STATE_FAIL_PAID);
	/** 可以取消订单的状态 /**/
	public static List<String> CANCEL_ORDER_STATE = Lists.newArrayList(PAY_STATE_NOT_PAID, PAY_STATE_FAIL_PAID);
	/** 不允许退款的状态 **/
	public static List<String> NOT_REFUND_CODE_STATUS = Lists.newArrayList(CODE_USED, CODE_OK);
	/** 支付方式 **/
	public static List<String> PAY_TYPE = Lists.newArrayList(PAY_TYPE_ALIPAY, PAY_TYPE_UPMP, PAY_TYPE_WXPAY);

	/** 可以取消的状态 **/
	public static List<String> CAN_CANEL_STATE = Lists.newArrayList(STATE_WAIT, STATE_DEAL, STATE_START_OFF);

	/** 支付方式 **/
	public static String payType[] = { "ALIPAY", "WXPAY" };

	/** 编号前缀 **/
	public enum NoPrefix {
		/**
		 * Each constant's name() is its single letter.
		 */
		M,
		E,
		P
	};
}
