package com.obdefen.manger;

/**
 * 常量名称规范说明:
 * 1,Java基础类型常量定义规范:  USER_GENDER_TYPE_DEFAULT
 * 2,Java事件常量定义规范:
 * 	事件分为事件类型(如 ECET_DEFAULT)和事件子类型
 */
@SuppressWarnings("unused")
public interface PPCPConstants {
	/**
	 * 错误码规范:
	 * 1,成功: 0
	 */
	/** RET_SUCCESS, 返回码, 0, 成功 */
	int RET_SUCCESS = 0;
	/** RET_SYSTEM_ERROR, 返回码, 1010008, 系统错误 */
	int RET_SYSTEM_ERROR = 1010008;
	/** RET_PARAMETER_ERROR, 返回码, 1010003, 客户端请求参数错误 */
	int RET_PARAMETER_ERROR = 1010003;

	/** 错误码基数, 系统 */
	int ERROR_CODE_BASE = 100 * 10000;

	/** 错误码基数, 用户 */
	int ERROR_CODE_USER_BASE = 102 * 10000;
	/** RET_USER_NOT_LOGIN, 返回码, 1020003, 用户未登录 */
	int RET_USER_NOT_LOGIN = 1020003;
	/** RET_USER_REGISTER_FAILED, 返回码, 1020004, 注册用户失败 */
	int RET_USER_REGISTER_FAILED = 1020004;
	/** RET_USER_PROPERTY_IS_LASTEST, 返回码, 1020006, 用户属性为最新 */
	int RET_USER_PROPERTY_IS_LASTEST = 1020006;
	/** RET_USER_IN_CHATROOM_BLACKLIST, 返回码, 1020032, 用户被房间被拉入黑名单 */
	int RET_USER_IN_CHATROOM_BLACKLIST = 1020032;
	/** RET_USER_REG_ACCOUNT_TIMES_LIMIT, 返回码, 1020033, 用户注册帐号次数达到限制 */
	int RET_USER_REG_ACCOUNT_TIMES_LIMIT = 1020033;
	/** RET_USER_TASK_ALREADY_DONE, 返回码, 1020034, 任务已经完成 */
	int RET_USER_TASK_ALREADY_DONE = 1020034;
	/** RET_USER_CAN_FETCH_NEW_TASK, 返回码, 1020035, 可以领取新任务 */
	int RET_USER_CAN_FETCH_NEW_TASK = 1020035;
	/** RET_USER_TASK_ALREADY_FETCHED, 返回码, 1020036, 任务已经领取 */
	int RET_USER_TASK_ALREADY_FETCHED = 1020036;
	/** RET_USER_TASK_PWD_INCORRECT, 返回码, 1020037, 任务口令错误 */
	int RET_USER_TASK_PWD_INCORRECT = 1020037;
	/** RET_USER_AUTHENTIFICATION_FAIL, 返回码, 1020038, 用户认证失败 */
	int RET_USER_AUTHENTIFICATION_FAIL = 1020038;
	/** RET_USER_NOT_ENOUGH_ONLINE_TIME, 返回码, 1020039, 用户在线时长不足 */
	int RET_USER_NOT_ENOUGH_ONLINE_TIME = 1020039;
	/** RET_USER_ACCOUNT_ALREADY_BOUND, 返回码, 1020040, 帐号已经绑定 */
	int RET_USER_ACCOUNT_ALREADY_BOUND = 1020040;
	/** RET_USER_WAIT_RANDOM_MATCH, 返回码, 1020041, 用户等待随机匹配 */
	int RET_USER_WAIT_RANDOM_MATCH = 1020041;
	/** RET_USER_WAIT_RANDOM_MATCH_TIME_OUT, 返回码, 1020042, 用户等待随机匹配超时 */
	int RET_USER_WAIT_RANDOM_MATCH_TIME_OUT = 1020042;
	/** RET_USER_NOT_EXIST, 返回码, 1020000, 用户ID不存在 */
	int RET_USER_NOT_EXIST = 1020000;
	/** RET_LOGIN_AUTHKEY_ERROR, 返回码, 1020001, 登录长连接 KEY 错误 */
	int RET_LOGIN_AUTHKEY_ERROR = 1020001;
	/** RET_USER_LIST_ERROR_DATA, 返回码, 1020002, 用户, 拉取的用户数据有空值等错误数据 */
	int RET_USER_LIST_ERROR_DATA = 1020002;
	/** RET_USER_CLIENT_VERSION_TOO_LOWER, 返回码, 1020005, 用户客户端版本低于服务器支持的最低版本 */
	int RET_USER_CLIENT_VERSION_TOO_LOWER = 1020005;
	/** RET_USER_BLACK_LIST_DEVICE_TOKEN, 返回码, 1020008, 用户, 客户端 ID 被列入黑名单 */
	int RET_USER_BLACK_LIST_DEVICE_TOKEN = 1020008;
	/** RET_USER_INVALID_CONTACTS_UID, 返回码, 1020007, 用户, 通讯录存在非法用户 */
	int RET_USER_INVALID_CONTACTS_UID = 1020007;
	/** RET_PEER_VERSION_TOO_LOW, 返回码, 1020052, 对方版本过低 */
	int RET_PEER_VERSION_TOO_LOW = 1020052;
	/** RET_ACCOUNT_ALREADY_EXISTS, 返回码, 1020009, 帐号已经存在 */
	int RET_ACCOUNT_ALREADY_EXISTS = 1020009;
	/** RET_ACCOUNT_NOT_EXISTS, 返回码, 1020010, 帐号不存在 */
	int RET_ACCOUNT_NOT_EXISTS = 1020010;
	/** RET_ACCOUNT_PASSWORD_INCORRECT, 返回码, 1020011, 帐号密码错误 */
	int RET_ACCOUNT_PASSWORD_INCORRECT = 1020011;
	/** RET_ACCOUNT_BIND_VERIFY_CODE_INVALID, 返回码, 1020012, 用户绑定手机号时, 验证码错误 */
	int RET_ACCOUNT_BIND_VERIFY_CODE_INVALID = 1020012;
	/** RET_ACCOUNT_NOT_BIND_PHONENUM, 返回码, 1020013, 未绑定手机号 */
	int RET_ACCOUNT_NOT_BIND_PHONENUM = 1020013;
	/** RET_USER_DENY_OPERATE_BECAUSE_GUEST, 返回码, 1020014, 用户游客帐号, 不允许此项操作 */
	int RET_USER_DENY_OPERATE_BECAUSE_GUEST = 1020014;
	/** RET_USER_ADD_CURRENCY_INVALID_TYPE, 返回码, 1020015, 用户添加货币时货币类型非法 */
	int RET_USER_ADD_CURRENCY_INVALID_TYPE = 1020015;
	/** RET_USER_NOT_ENOUGH_GRADE, 返回码, 1020016, 用户的等级不足以进行现在的操作 */
	int RET_USER_NOT_ENOUGH_GRADE = 1020016;
	/** RET_USER_NOT_ENOUGH_COINS, 返回码, 1020017, 用户的金币不足以进行现在的操作 */
	int RET_USER_NOT_ENOUGH_COINS = 1020017;
	/** RET_USER_NOT_ENOUGH_BEANS, 返回码, 1020018, 用户的欢乐豆不足以进行现在的操作 */
	int RET_USER_NOT_ENOUGH_BEANS = 1020018;
	/** RET_USER_BUY_COIN_ALREADY_PROCESS, 返回码, 1020019, 该充值订单已经被处理过了. */
	int RET_USER_BUY_COIN_ALREADY_PROCESS = 1020019;
	/** RET_USER_PWD_RESET_TIMEOUT, 返回码, 1020020, 用户找回密码的验证码已经过期或已经重置过 */
	int RET_USER_PWD_RESET_TIMEOUT = 1020020;
	/** RET_USER_PHP_ADD_GRADE_CANCELED, 返回码, 1020021, 用户PHP加等级取消加等级操作 */
	int RET_USER_PHP_ADD_GRADE_CANCELED = 1020021;
	/** RET_USER_ALREADY_REWARDED, 返回码, 1020022, 用户,服务器已经给用户奖励 */
	int RET_USER_ALREADY_REWARDED = 1020022;
	/** RET_VERIFY_CODE_REQUEST_BELOW_MINUTE, 返回码, 1020023, 验证码请求时,用户短时间内再次请求 */
	int RET_VERIFY_CODE_REQUEST_BELOW_MINUTE = 1020023;
	/** RET_VERIFY_CODE_ERR, 返回码, 1020024, 验证码错误 */
	int RET_VERIFY_CODE_ERR = 1020024;
	/** RET_NEW_PASSWD_NULL, 返回码, 1020025, 用户输入的新密码为NULL */
	int RET_NEW_PASSWD_NULL = 1020025;
	/** RET_OLD_PASSWD_ERR, 返回码, 1020026, 请求的旧密码错误 */
	int RET_OLD_PASSWD_ERR = 1020026;
	/** RET_VERIFY_CODE_TIMEOUT, 返回码, 1020027, 验证码超时 */
	int RET_VERIFY_CODE_TIMEOUT = 1020027;
	/** RET_ACCOUNT_BE_FORBIDDEN, 返回码, 1020028, 帐号被禁用 */
	int RET_ACCOUNT_BE_FORBIDDEN = 1020028;
	/** RET_USER_NOT_ENOUGH_POINTS, 返回码, 1020029, 用户的经验值不足 */
	int RET_USER_NOT_ENOUGH_POINTS = 1020029;
	/** RET_USER_NOT_ENOUGH_WEALTH, 返回码, 1020030, 用户的财富值不足 */
	int RET_USER_NOT_ENOUGH_WEALTH = 1020030;
	/** RET_ACTIVITY_ALREADY_END, 返回码, 1020031, 活动已经结束! */
	int RET_ACTIVITY_ALREADY_END = 1020031;
	/** RET_ACTION_OVERDUE, 返回码, 1020056, 操作已过期 */
	int RET_ACTION_OVERDUE = 1020056;
	/** RET_USER_ROOM_RESERVE_REACH_LIMIT, 返回码, 1020043, 预约房间次数达到上限 */
	int RET_USER_ROOM_RESERVE_REACH_LIMIT = 1020043;
	/** 返回码, 1020044, 不在预约列表内 */
	int RET_USER_ROOM_NOT_IN_RESERVE_LIST = 1020044;
	/** 返回码, 1020045, 该用户的照片数量已经达到上限 */
	int RET_USER_PICTURES_REACH_LIMIT = 1020045;
	/** 返回码, 1020046, 没有找到指定的用户图片 */
	int RET_USER_PICTURE_NOT_FOUND = 1020046;
	/** RET_HAS_SENSITIVE_WORD, 返回码, 1020047, 包含敏感词 */
	int RET_HAS_SENSITIVE_WORD = 1020047;
	/** RET_USER_TASK_NOT_FINISH, 返回码, 1020048, 任务未完成 */
	int RET_USER_TASK_NOT_FINISH = 1020048;
	/** RET_NOT_ENOUGH_ROOKIES, 返回码, 1020049, 新手太少或者没有新手 */
	int RET_NOT_ENOUGH_ROOKIES = 1020049;
	/** RET_TASK_NOT_EXISTS, 返回码, 1020050, 任务不存在 */
	int RET_TASK_NOT_EXISTS = 1020050;
	/** RET_USER_HAS_BEEN_INVITED, 返回码, 1020051, 用户已经被邀请 */
	int RET_USER_HAS_BEEN_INVITED = 1020051;
	/** RET_USER_DEVICE_HAS_REG, 返回码, 1020053, 用户注册的设备已经注册过账号 */
	int RET_USER_DEVICE_HAS_REG = 1020053;
	/** RET_USER_HAS_NO_POWER, 返回码, 1020054, 用户没有权限进行该操作 */
	int RET_USER_HAS_NO_POWER = 1020054;
	/** RET_GRAB_GIFT_GRABED, 返回码, 1020055, 该礼物已被抢 */
	int RET_GRAB_GIFT_GRABED = 1020055;
	/** RET_GRAB_GIFT_NO_SURPLUS, 返回码, 1020057, 没有剩余礼物可供抢 */
	int RET_GRAB_GIFT_NO_SURPLUS = 1020057;
	/** RET_USER_ACCOUNT_IN_PROTECTING, 返回码, 1020058, 帐号注销申请保护期内 */
	int RET_USER_ACCOUNT_IN_PROTECTING = 1020058;
	/** RET_USER_PASSWD_NOT_SET, 返回码, 1020059, 用户帐号未设置密码 */
	int RET_USER_PASSWD_NOT_SET = 1020059;
	/** RET_USER_DEVICE_REG_REACH_LIMIT, 返回码, 1020060, 该设备所注册的帐号已经达到上限 */
	int RET_USER_DEVICE_REG_REACH_LIMIT = 1020060;
	/** RET_USER_OPERATE_TOO_FREQUENCY, 返回码, 1020061, 请求过于频繁 */
	int RET_USER_OPERATE_TOO_FREQUENCY = 1020061;
	/** RET_USER_IP_FROZENED, 返回码, 1020062, 用户登陆ip已被冻结 */
	int RET_USER_IP_FROZENED = 1020062;
	/** RET_USER_NOT_ENOUGH_RESOURCE, 返回码, 1020063, 用户所申请数据到达系统库存上限 */
	int RET_USER_NOT_ENOUGH_RESOURCE = 1020063;

	/** 错误码基数, 联系人 */
	int ERROR_CODE_CONTACTS_BASE = 104 * 10000;
	/** 返回码, 1040010, 用户好友数量已经到达上限. */
	int RET_FRIEND_NUM_MAX = 1040010;
	/** 返回码, 1040011, 对端用户好友数量已经到达上限. */
	int RET_PEER_FRIEND_NUM_MAX = 1040011;
	/** 返回码, 1040001, 已经是好友列表的一员 */
	int RET_FRIEND_ALREADY_EXISTS = 1040001;
	/** 返回码, 1040002, 好友列表中没有找到该用户 */
	int RET_FRIEND_NOT_FOUND = 1040002;
	/** 返回码, 1040003, 用户已经处在黑名单上 */
	int RET_BLACKLIST_USER_ALREADY_EXISTS = 1040003;
	/** 返回码, 1040004, 用户没有在黑名单上 */
	int RET_BLACKLIST_USER_NOT_FOUND = 1040004;
	/** 返回码, 1040005, 用户不是好友 */
	int RET_USER_NOT_BE_FRIEND = 1040005;
	/** 返回码, 1040006, 在好友黑名单中 */
	int RET_IN_FRIEND_BLACKLIST = 1040006;
	/** 返回码, 1040007, 不能添加自己为好友 */
	int RET_ADD_YOURSELF_BE_FRIEND = 1040007;

	/** 错误码基数, 呼叫 */
	int ERROR_CODE_CALL_BASE = 1050000;
	/** RET_CALL_CALLEE_OFFLINE, 返回码, 1050003, 被叫不在线 */
	int RET_CALL_CALLEE_OFFLINE = 1050003;
	/** RET_CALL_CALLEE_REJECT, 返回码, 1050005, 被叫收到呼叫后发起拒绝操作 */
	int RET_CALL_CALLEE_REJECT = 1050005;
	/** RET_CALL_TIME_OUT, 返回码, 1050008, 呼叫超时 */
	int RET_CALL_TIME_OUT = 1050008;
	/** RET_CALL_CALLEE_FORBIDEN, 返回码, 1050006, 被叫不能建立呼叫(被禁) */
	int RET_CALL_CALLEE_FORBIDEN = 1050006;
	/** RET_CALL_CALLEE_NOT_FOUND, 返回码, 1050002, 无效的被叫 */
	int RET_CALL_CALLEE_NOT_FOUND = 1050002;
	/** RET_CALL_CALLEE_BUSY, 返回码, 1050007, 被叫忙 */
	int RET_CALL_CALLEE_BUSY = 1050007;
	/** RET_CALL_CHANNEL_ID_INVALID, 返回码, 1050001, 通道ID检查无效 */
	int RET_CALL_CHANNEL_ID_INVALID = 1050001;
	/** RET_CALL_CALLER_INVALID, 返回码, 1050009, 无效的呼叫者(主叫) */
	int RET_CALL_CALLER_INVALID = 1050009;

	/** RET_CALL_APNS_CALL_CALLEE, 返回码, 1050017, 给被叫发送APNS推送, 自动呼叫被叫. */
	int RET_CALL_APNS_CALL_CALLEE = 1050017;
	/** RET_CALL_CALLEE_ACCEPT, 返回码, 1050004, 被叫收到呼叫后发起接听操作 */
	int RET_CALL_CALLEE_ACCEPT = 1050004;
	/** RET_CALL_CALLER_CURRENCY_NOT_ENOUGH, 返回码, 1050018, 呼叫时主叫货币不足 */
	int RET_CALL_CALLER_CURRENCY_NOT_ENOUGH = 1050018;
	/** RET_CALL_CHANNEL_MEMBER_LIMIT, 返回码, 1050010, 呼叫时, 通道成员数达到上限 */
	int RET_CALL_CHANNEL_MEMBER_LIMIT = 1050010;
	/** RET_CALL_LIST_ERROR, 返回码, 1050011, 呼叫时取通话记录列表数据时,内部出错 */
	int RET_CALL_LIST_ERROR = 1050011;
	/** RET_CALL_SERVER_BUSY, 返回码, 1050012, 呼叫时,服务器忙 */
	int RET_CALL_SERVER_BUSY = 1050012;
	/** RET_CALL_NO_CALLED, 返回码, 1050013, 被叫超时未应答. */
	int RET_CALL_NO_CALLED = 1050013;
	/** RET_CALL_CENTER_BUSY, 返回码, 1050014, 通话中心忙. */
	int RET_CALL_CENTER_BUSY = 1050014;
	/** RET_CALL_CENTER_NOT_CFG, 返回码, 1050015, 通话中心未配置. */
	int RET_CALL_CENTER_NOT_CFG = 1050015;
	/** RET_CALL_CALLEE_VERSION_LIMIT, 返回码, 1050016, 被叫版本受限,呼叫失败. */
	int RET_CALL_CALLEE_VERSION_LIMIT = 1050016;
	/** RET_CALL_CALLEE_OPEN_FLAG_FALSE, 返回码, 1050019, 被叫通话开关处于关闭状态. */
	int RET_CALL_CALLEE_OPEN_FLAG_FALSE = 1050019;
	/** RET_CALL_CALLEE_IN_CHAT_ROOM, 返回码, 1050020, 被叫在聊天室, 不能通话. */
	int RET_CALL_CALLEE_IN_CHAT_ROOM = 1050020;
	/** RET_CALL_CALLEE_COIN_NOT_ENOUGH, 返回码, 1050021, 被叫货币不足. */
	int RET_CALL_CALLEE_COIN_NOT_ENOUGH = 1050021;
	/** RET_CALL_CALLER_FREE_NUM_NOT_ENOUGH, 返回码, 1050022, 主叫免费通话量剩余不足. */
	int RET_CALL_CALLER_FREE_NUM_NOT_ENOUGH = 1050022;
	/** RET_CALL_CALLER_IS_FORBIDED_CALLING, 返回码, 1050023, 主叫被禁止呼叫. */
	int RET_CALL_CALLER_IS_FORBIDED_CALLING = 1050023;
	/** RET_CALL_CALLEE_NOT_IN_RANDOM_MATCH, 返回码, 1050024, 指定被叫不在随机匹配中. */
	int RET_CALL_CALLEE_NOT_IN_RANDOM_MATCH = 1050024;
	/** RET_CALL_CALLER_IS_TAG_LIMIT, 返回码, 1050025, 主叫被标签受限 */
	int RET_CALL_CALLER_IS_TAG_LIMIT = 1050025;

	/** 错误码基数, 讨论组 */
	int ERROR_CODE_GROUP_BASE = 1051000;
	/** RET_GROUP_MEMBER_COUNT_LIMITED, 返回码, 1051001, 讨论组的成员数量到达上限 */
	int RET_GROUP_MEMBER_COUNT_LIMITED = 1051001;
	/** RET_GROUP_JOIN_COUNT_LIMITED, 返回码, 1051002, 用户加入讨论组的数量到达上限 */
	int RET_GROUP_JOIN_COUNT_LIMITED = 1051002;
	/** RET_GROUP_MEMBER_NOT_FOUND, 返回码, 1051003, 讨论组成员没有找到 */
	int RET_GROUP_MEMBER_NOT_FOUND = 1051003;
	/** RET_GROUP_MEMBER_ALREADY_IN_GROUP, 返回码, 1051004, 用户已经在该讨论组内 */
	int RET_GROUP_MEMBER_ALREADY_IN_GROUP = 1051004;
	/** RET_GROUP_NOT_EXIST, 返回码, 1051005, 请求中的讨论组不存在 */
	int RET_GROUP_NOT_EXIST = 1051005;
	/** RET_GROUP_ALREADY_EXIST, 返回码, 1051006, 讨论组已经存在 */
	int RET_GROUP_ALREADY_EXIST = 1051006;

	/** 错误码基数, 后台服务器 */
	int ERROR_CODE_SERVER_BASE = 107 * 10000;
	/** RET_NOT_FIND_PES, 返回码, 1070001, 找不到PES */
	int RET_NOT_FIND_PES = 1070001;
	/** RET_PCS_NOT_FOUND, 返回码, 1070002, PCS 无效 */
	int RET_PCS_NOT_FOUND = 1070002;
	/** RET_PMS_NOT_FOUND, 返回码, 1070003, PMS 无效 */
	int RET_PMS_NOT_FOUND = 1070003;
	/** RET_PRS_KEY_CHECK_FAILED, 返回码, 1070004, PRS 密匙校验失败 */
	int RET_PRS_KEY_CHECK_FAILED = 1070004;
	/** RET_NO_AVAILABLE_PRS_TO_ALLOC_CHANNEL, 返回码, 1070005, 目前无可用的PRS来分配新频道 */
	int RET_NO_AVAILABLE_PRS_TO_ALLOC_CHANNEL = 1070005;
	/** RET_PCS_NOT_LIVE, 返回码, 1070006, PCS 不存活 */
	int RET_PCS_NOT_LIVE = 1070006;
	/** RET_PCS_NOT_ASSIGN, 返回码, 1070007, pcs未分配 */
	int RET_PCS_NOT_ASSIGN = 1070007;

	/** 错误码基数, 聊天室 */
	int ERROR_CODE_CHATROOM_BASE = 1100000;
	/** RET_CHATROOM_NOT_FOUND, 返回码, 1100000, 聊天室没有找到 */
	int RET_CHATROOM_NOT_FOUND = 1100000;
	/** RET_CHATROOM_LOAD_FROM_DB_FAILED, 返回码, 1100001, 从DB加载该聊天室失败. */
	int RET_CHATROOM_LOAD_FROM_DB_FAILED = 1100001;
	/** RET_CHATROOM_MEMBER_STATE_CHANGE_TIMEOUT, 返回码, 1100002, 聊天室成员状态变化超时. */
	int RET_CHATROOM_MEMBER_STATE_CHANGE_TIMEOUT = 1100002;
	/** RET_CHATROOM_USER_NOT_POWER, 返回码, 1100004, 用户没有权限. */
	int RET_CHATROOM_USER_NOT_POWER = 1100004;
	/** RET_CHATROOM_JOIN_TIMEOUT, 返回码, 1100003, 加入房间超时. */
	int RET_CHATROOM_JOIN_TIMEOUT = 1100003;
	/** RET_CHATROOM_JOIN_NOPCS, 返回码, 1100005, 加入房间返回, 没有可用的PCS. */
	int RET_CHATROOM_JOIN_NOPCS = 1100005;
	/** RET_CHATROOM_JOIN_PCSDAED, 返回码, 1100006, 加入房间返回, PCS进程可能已经挂掉. */
	int RET_CHATROOM_JOIN_PCSDAED = 1100006;
	/** RET_CHATROOM_JOIN_SENDPACK_TO_PCS_FAILED, 返回码, 1100007, 加入房间返回, 发包给PCS失败. */
	int RET_CHATROOM_JOIN_SENDPACK_TO_PCS_FAILED = 1100007;
	/** RET_CHATROOM_PCS_ERROR, 返回码, 1100011, PCS错误. */
	int RET_CHATROOM_PCS_ERROR = 1100011;
	/** RET_CHATROOM_APPLY_STATE_NO_SEAT, 返回码, 1100008, 申请上麦返回, 没有空位了. */
	int RET_CHATROOM_APPLY_STATE_NO_SEAT = 1100008;
	/** RET_CHATROOM_USER_IN_OTHER_ROOM, 返回码, 1100009, 用户在其他房间. */
	int RET_CHATROOM_USER_IN_OTHER_ROOM = 1100009;
	/** RET_CHATROOM_USER_NOT_IN_ROOM, 返回码, 1100010, 用户不在房间内. */
	int RET_CHATROOM_USER_NOT_IN_ROOM = 1100010;
	/** RET_CHATROOM_MEMBER_LIMIT, 返回码, 1100012, 超出房间最大人数的限制 */
	int RET_CHATROOM_MEMBER_LIMIT = 1100012;
	/** RET_CHATROOM_ACTIVTY, 返回码, 1100013, 聊天室有活动 */
	int RET_CHATROOM_ACTIVTY = 1100013;
	/** RET_CHATROOM_USER_NOT_IN_SPEAK_LIST, 返回码, 1100014, 用户没有在聊天室说话列表中. */
	int RET_CHATROOM_USER_NOT_IN_SPEAK_LIST = 1100014;
	/** RET_CHATROOM_PROCCESS_TIME_OUT, 返回码, 1100015, 处理超时, 请重试. */
	int RET_CHATROOM_PROCCESS_TIME_OUT = 1100015;
	/** RET_CHATROOM_USER_KICKED_IN_TWO_MINUTE, 返回码, 1100016, 用户被房间踢出两分钟,现在还不可以进入. */
	int RET_CHATROOM_USER_KICKED_IN_TWO_MINUTE = 1100016;
	/** RET_CHATROOM_USER_KICKED_IN_BLACK_LIST, 返回码, 1100017, 用户被拉入黑名单,不允许入内. */
	int RET_CHATROOM_USER_KICKED_IN_BLACK_LIST = 1100017;
	/** RET_CHATROOM_USER_JOIN_PWD_ERR, 返回码, 1100018, 密码错误, 不允许入内. */
	int RET_CHATROOM_USER_JOIN_PWD_ERR = 1100018;
	/** RET_CHATROOM_USER_CLIENT_VERSION_LOW, 返回码, 1100019, 用户客户端版本过低, 不允许入内. */
	int RET_CHATROOM_USER_CLIENT_VERSION_LOW = 1100019;
	/** RET_CHATROOM_ALREADY_SET_PWD, 返回码, 1100020, 聊天室已经设定了密码. */
	int RET_CHATROOM_ALREADY_SET_PWD = 1100020;
	/** RET_CHATROOM_USER_IN_SYS_BLACKLIST, 返回码, 1100021, 系统内被拉进了黑名单. */
	int RET_CHATROOM_USER_IN_SYS_BLACKLIST = 1100021;
	/** RET_FRIEND_ROOM_ACTIVTY, 返回码, 1100022, 好友房间活动 */
	int RET_FRIEND_ROOM_ACTIVTY = 1100022;
	/** RET_NON_FRIEND_ROOM_ACTIVTY, 返回码, 1100023, 非好友房间活动 */
	int RET_NON_FRIEND_ROOM_ACTIVTY = 1100023;
	/** RET_NON_FRIEND_CANNOT_JOIN_FRIEND_ROOM, 返回码, 1100024,非好友不能加入好友房间 */
	int RET_NON_FRIEND_CANNOT_JOIN_FRIEND_ROOM = 1100024;
	/** RET_CHATROOM_NOT_USER_TURN, 返回码, 1100025, 不是用户轮次 */
	int RET_CHATROOM_NOT_USER_TURN = 1100025;
	/** RET_CHATROOM_NOT_KARAOK_MODE, 返回码, 1100026, 不是K歌模式 */
	int RET_CHATROOM_NOT_KARAOK_MODE = 1100026;
	/** RET_CHATROOM_USER_ALREADY_DEMAND, 返回码, 1100027, 用户已经点过了 */
	int RET_CHATROOM_USER_ALREADY_DEMAND = 1100027;
	/** RET_CHATROOM_USER_MUSIC_SEQ_UNMATCH, 返回码, 1100028, 用户回答序列不匹配 */
	int RET_CHATROOM_USER_MUSIC_SEQ_UNMATCH = 1100028;
	/** RET_CHATROOM_USER_MUSIC_ALREADY_ANSWERED, 返回码, 1100029, 该歌已经被回答过了 */
	int RET_CHATROOM_USER_MUSIC_ALREADY_ANSWERED = 1100029;
	/** RET_CHATROOM_NO_USER_SINGING, 返回码, 1100030, 没有用户在唱歌 */
	int RET_CHATROOM_NO_USER_SINGING = 1100030;
	/** RET_CHATROOM_MUSIC_MODE_EXIST, 返回码, 1100031, 已经有唱歌模式在运行中 */
	int RET_CHATROOM_MUSIC_MODE_EXIST = 1100031;
	/** RET_CHATROOM_USER_NOT_ENOUGH_INTERVAL, 返回码, 1100032, 间隔时间不够 */
	int RET_CHATROOM_USER_NOT_ENOUGH_INTERVAL = 1100032;
	/** RET_CHATROOM_NOT_FRIEND, 返回码, 1100033, 不是好友 */
	int RET_CHATROOM_NOT_FRIEND = 1100033;
	/** RET_CHATROOM_NOT_GROUP_MEMBER, 返回码, 1100034, 不是讨论组成员 */
	int RET_CHATROOM_NOT_GROUP_MEMBER = 1100034;
	/** RET_CHATROOM_SPEAK_ORDER_SUCCESS, 返回码, 1100035, 点麦成功 */
	int RET_CHATROOM_SPEAK_ORDER_SUCCESS = 1100035;
	/** RET_CHATROOM_SPEAK_ORDER_FAIL, 返回码, 1100036, 点麦失败 */
	int RET_CHATROOM_SPEAK_ORDER_FAIL = 1100036;
	/** RET_CHATROOM_USER_NOT_IN_SPEAK_ORDER_LIST, 返回码, 1100037, 用户未在点麦列表 */
	int RET_CHATROOM_USER_NOT_IN_SPEAK_ORDER_LIST = 1100037;
	/** RET_CHATROOM_FORBID_SPEAK_USER_CANNOT_CHG_SEAT, 返回码, 1100038, 禁言用户不能跑位 */
	int RET_CHATROOM_FORBID_SPEAK_USER_CANNOT_CHG_SEAT = 1100038;
	/** RET_CHATROOM_SPEAK_ORDER_LIST_FULL, 返回码, 1100039, 发言排序列表满了 */
	int RET_CHATROOM_SPEAK_ORDER_LIST_FULL = 1100039;
	/** RET_CHATROOM_CHG_SEAT_EXPECT_SEAT_NOT_IDLE, 返回码, 1100040, 跑位期望麦位不是空闲 */
	int RET_CHATROOM_CHG_SEAT_EXPECT_SEAT_NOT_IDLE = 1100040;
	/** RET_CHATROOM_ID_NOT_MATCH_ROOM_ID, 返回码, 1100041, 房间ID不匹配 */
	int RET_CHATROOM_ID_NOT_MATCH_ROOM_ID = 1100041;
	/** RET_CHATROOM_TOPIC_HAS_MODIFIED, 返回码, 1100042, 房间主题已经修改 */
	int RET_CHATROOM_TOPIC_HAS_MODIFIED = 1100042;
	/** RET_CHATROOM_NOT_BEEN_INVITED, 返回码, 1100043, 房间未被邀请 */
	int RET_CHATROOM_NOT_BEEN_INVITED = 1100043;
	/** RET_CHALLENGING, 返回码, 1100044, 挑战中 */
	int RET_CHALLENGING = 1100044;
	/** RET_CHALLENGED, 返回码, 1100045, 已经受到过挑战 */
	int RET_CHALLENGED = 1100045;
	/** RET_CHALLENG_AVOID, 返回码, 1100046, 挑战逃避 */
	int RET_CHALLENG_AVOID = 1100046;
	/** RET_CHATROOM_NO_PVS_ALIVE, 返回码, 1100047, PVS不存活 */
	int RET_CHATROOM_NO_PVS_ALIVE = 1100047;
	/** RET_CHATROOM_PVS_RETURN_ERROR, 返回码, 1100048, PVS返回的错误 */
	int RET_CHATROOM_PVS_RETURN_ERROR = 1100048;
	/** RET_CHATROOM_VIDEO_STARTED, 返回码, 1100049, 房间已经在视频中 */
	int RET_CHATROOM_VIDEO_STARTED = 1100049;
	/** RET_CHATROOM_VIDEO_NOT_STARTED, 返回码, 1100050, 房间已经不在视频中了 */
	int RET_CHATROOM_VIDEO_NOT_STARTED = 1100050;
	/** RET_CHATROOM_SEAT_LOCKED, 返回码, 1100051, 房间麦位已经锁定 */
	int RET_CHATROOM_SEAT_LOCKED = 1100051;
	/** RET_CHATROOM_IS_SHAKING, 返回码, 1100052, 房间已经抖动 */
	int RET_CHATROOM_IS_SHAKING = 1100052;
	/** RET_CHATROOM_FUNC_CLOSE, 返回码, 1100053, 房间功能被关闭 */
	int RET_CHATROOM_FUNC_CLOSE = 1100053;

	/** 错误码基数, 微博 */
	int ERROR_CODE_BLOG_BASE = 1072000;
	/** RET_BLOG_FRIEND_EMPTY,返回码,1072001,请添加朋友圈好友 */
	int RET_BLOG_FRIEND_EMPTY = 1072001;

	/** 呼叫模块 */
	int CALL_MODULE_FRIEND_APPLY = 9; // 好友申请
	/**
	 * Module numbers are listed out of order. Together with CALL_MODULE_FRIEND_APPLY they cover 1
	 * to 25 with no gaps, so a new module takes 26 and no value may repeat.
	 */
	int CALL_MODULE_IDEX = 1;
	int CALL_MODULE_RANDOM_CHAT = 2; // 随机匹配
	/**
	 * The boy and girl recommend modules take the adjacent values 3 and 4.
	 */
	int CALL_MODULE_RECOMMEND_BOY = 3; // 推荐男生Id呼叫
	int CALL_MODULE_RECOMMEND_GIRL = 4; // 推荐女生Id呼叫
	int CALL_MODULE_SMS = 7; // 消息
	int CALL_MODULE_RANDOM_MATCH = 8; // 随机呼叫
	int CALL_MODULE_FRIEND = 6; // 好友
	int CALL_MODULE_GIFT_RANK_DETAIL = 10; // 礼物排行详情
	int CALL_MODULE_GIFT_RANK = 11; // 礼物排行榜
	int CALL_MODULE_GIFT_GIVE_RECORD = 12; // 礼物收发记录
	int CALL_MODULE_GIFT_NOTIFICATION = 13; // 礼物通知消息
	int CALL_MODULE_CHATROOM_BROADCAST = 14; // 房间消息广播
	int CALL_MODULE_CHATROOM_OFFLINE_INFO = 17; // 房间离线信息
	int CALL_MODULE_AFTER_MULTI_RANDOM = 18; // 多人随机之后
	int CALL_MODULE_SEARCH = 16; // 搜索
	int CALL_MODULE_GIFT_RECEIVE_DETAIL = 15; // 礼物, 接收明细
	int CALL_MODULE_GUIDE_ROOKIE = 20; // 引导新手
	int CALL_MODULE_ACCOMPANY_LIST = 21; // 陪伴列表
	int CALL_MODULE_CALL_AGREE = 22; // 呼叫同意
	int CALL_MODULE_BLOG = 23; // 微博
	int CALL_MODULE_NEW_INVITE = 24; // 新的邀请
	/**
	 * The push jump property takes 19, which fills the gap between 18 and 20.
	 */
	int CALL_MODULE_PUSH_JUMP_PROPERTY = 19; // 推送跳转属性
	int CALL_MODULE_FOOTPRINT = 25; // 足迹
	/**
	 * The call log takes 5, which fills the gap between 4 and 6.
	 */
	int CALL_MODULE_CALLLOG = 5; // 通话日志

	/**
	 * ECET_DEFAULT, 消息事件大类, 默认类型号
	 */
	int ECET_DEFAULT = 0; // 默认事件类型
	/**
	 * Event types are listed out of order. With ECET_DEFAULT they cover 0 to 13 with no gaps, so a
	 * new type takes 14.
	 */
	int ECET_FOLLOW = 1; // 关注事件类型
	int ECET_ONLINE_LIST = 3; // 在线列表事件类型
	int ECET_FOCUS_CHATROOM = 6; // 关注房间
	int ECET_NEWBIE_RECOMMEND = 9; // 推荐新人
	int ECET_ROLL_RECOMMEND = 8; // 滚动推荐
	int ECET_GROUP_CHAT = 11; // 讨论组通知事件
	int ECET_FRIEND_INVITE = 2; // 好友邀请
	int ECET_TORVEDOR_INVITE = 5; // 语玩邀请
	/**
	 * Accompany is 12 and shake is 13; they are the highest event types.
	 */
	int ECET_ACCOMPANY = 12; // 陪伴
	int ECET_INTERNET_SHARE = 10; // 网页分享
	int ECET_SHAKE = 13; // 震屏
	int ECET_CHATROOM_INFO = 4; // 房间信息
	/**
	 * The push notify type takes 7, which fills the gap between 6 and 8.
	 */
	int ECET_PUSH_NOTIFY = 7; // 推送通知

	/** ECBCT_UNCLICK, 未点击 */
	int ECBCT_UNCLICK = 0;
	/** ECBAT_CLICK, 已点击 */
	int ECBAT_CLICK = 1;

	/** ECBVT_VISIBLE, 可见态 */
	int ECBVT_VISIBLE = 1;
	/** ECBVT_INVISIBLE, 不可见态 */
	int ECBVT_INVISIBLE = 0;
	/** ECBAT_END, 结束 */
	int ECBAT_END = 1;
	/** ECBAT_UPDATE, 更新已经点击的消息 */
	int ECBAT_UPDATE = 2;

	/**
	 * 日志打印&保存级别
	 */
	byte LOG_LEVEL_FATAL = 0;
	/**
	 * Levels rise in verbosity from FATAL (0) to VERBOSE (5), so a threshold check can compare
	 * them numerically. Keep that order when adding a level.
	 */
	byte LOG_LEVEL_ERROR = 1;
	byte LOG_LEVEL_WARNING = 2;
	byte LOG_LEVEL_INFO = 3;
	byte LOG_LEVEL_DEBUG = 4;
	byte LOG_LEVEL_VERBOSE = 5;
	byte LOG_LEVEL_RESERVED = 6;
	/**
	 * The cast makes this byte -1. In a signed comparison it sorts below LOG_LEVEL_FATAL (0), not
	 * above LOG_LEVEL_RESERVED.
	 */
	byte LOG_LEVEL_NOLOG = (byte) 0xFF;

	// 中断状态
	int INTERRUPT_STATE_BEGIN = 1; // 开始
	/**
	 * The interrupt states start at 1, so 0 is neither begin nor end.
	 */
	int INTERRUPT_STATE_END = 2; // 结束
	// 进入后台类型
	int ENTER_BACKGROUND_TYPE_ENTER = 0; // 进入后台
	/**
	 * Entering the background is 0, so a zero-initialised value reads as "entered".
	 */
	int ENTER_BACKGROUND_TYPE_LEAVE = 1; // 离开后台

	// 离线原因
	int OFFLINE_USER_NOT_LOGIN = 0; // 用户未登录
	/**
	 * Offline reasons run from 0 to 2. Zero means the user is not logged in, not a network fault.
	 */
	int OFFLINE_NETWORK_ERROR = 1; // 网络错误
	int OFFLINE_NETWORK_UNREACHABLE = 2; // 网络不可达

	/** USER_VOICE_INTRO_STATE_DEFAULT, 用户语音介绍状态 默认 */
	int USER_VOICE_INTRO_STATE_DEFAULT = 0;
	/** USER_VOICE_INTRO_STATE_RECORD, 用户语音介绍状态,已录制 */
	int USER_VOICE_INTRO_STATE_RECORD = 0;

	// 头像的状态
	int USER_AVATAR_STATE_DEFAULT = 0; // 默认头像
	/**
	 * The default avatar is 0, so a zero value reads as the default.
	 */
	int USER_AVATAR_STATE_CUSTOMER = 1; // 用户自定义

	/**
	 * 255 is the largest value an unsigned byte holds, which keeps this sentinel clear of the real
	 * change types 0 and 1.
	 */
	int USER_FRIEND_CHANGE_TYPE_INVALID = 255; // 好友关系变更无效
	/**
	 * Add is 0 and delete is 1. Anything else, 255 in particular, is not a change.
	 */
	int USER_FRIEND_CHANGE_TYPE_ADD = 0; // 好友添加
	int USER_FRIEND_CHANGE_TYPE_DELETE = 1; // 好友删除

	/** USER_FRIEND_AGREE_TYPE_AGREE, 好友同意类型状态 同意 */
	int USER_FRIEND_AGREE_TYPE_AGREE = 0;
	/** USER_FRIEND_AGREE_TYPE_REJECT, 好友同意类型状态 拒绝 */
	int USER_FRIEND_AGREE_TYPE_REJECT = 1;

	// 好友申请缓存类型
	int USER_FRIEND_APPLY_CACHE_TYPE_APPLY = 1; // 好友申请
	/**
	 * Cache types start at 1. Success (2) and rejection (3) are both results of the apply entry
	 * (1).
	 */
	int USER_FRIEND_APPLY_CACHE_TYPE_APPLY_RESULT_S = 2; // 好友申请结果 同意
	int USER_FRIEND_APPLY_CACHE_TYPE_APPLY_RESULT_F = 3; // 好友申请结果 被拒绝

	/**
	 * Closed is 0, so a zero value reads as chat off.
	 */
	int USER_CHAT_OPEN_FLAG_CLOSE = 0; // 聊天 关闭
	int USER_CHAT_OPEN_FLAG_OPEN = 1; // 聊天 开启
	/**
	 * 255 marks the flag as invalid, outside the real values 0 and 1, in the same way as
	 * USER_FRIEND_CHANGE_TYPE_INVALID.
	 */
	int USER_CHAT_OPEN_FLAG_INVALID = 255; // 无效

	// 性别类型
	/** USER_GENDER_TYPE_DEFAULT, 用户性别 未知 */
	int USER_GENDER_TYPE_DEFAULT = 0;
	/** USER_GENDER_TYPE_MALE, 用户性别 男 */
	int USER_GENDER_TYPE_MALE = 1;
	/** USER_GENDER_TYPE_FEMALE, 用户性别 女 */
	int USER_GENDER_TYPE_FEMALE = 2;

	// 用户帐号的类型
	/** ENUM_USER_ACCOUNT_RESERVED, 帐号类型 预留 */
	int ENUM_USER_ACCOUNT_RESERVED = 0;
	/** ENUM_USER_ACCOUNT_WX, 帐号类型 微信 */
	int ENUM_USER_ACCOUNT_WX = 1;
	/** ENUM_USER_ACCOUNT_QQ, 帐号类型 qq */
	int ENUM_USER_ACCOUNT_QQ = 2;
	/** ENUM_USER_ACCOUNT_SINA, 帐号类型 sina */
	int ENUM_USER_ACCOUNT_SINA = 3;
	/** ENUM_USER_ACCOUNT_PHONENUM, 帐号类型 手机号码 */
	int ENUM_USER_ACCOUNT_PHONENUM = 4;
	/** ENUM_USER_ACCOUNT_ID, 帐号类型 用户ID */
	int ENUM_USER_ACCOUNT_ID = 5;
	/** ENUM_USER_ACCOUNT_BAIDU, 帐号类型 baidu */
	int ENUM_USER_ACCOUNT_BAIDU = 6;
	/** ENUM_USER_ACCOUNT_HUAWEI, 帐号类型 huawei */
	int ENUM_USER_ACCOUNT_HUAWEI = 7;
	/**
	 * Google and Facebook continue the account type sequence at 8 and 9, after huawei (7). A new
	 * type takes 10.
	 */
	int ENUM_USER_ACCOUNT_GOOGLE = 8; // 谷歌
	int ENUM_USER_ACCOUNT_FACEBOOK = 9; // facebook

	// 网络类型
	/** USER_NET_TYPE_DEFAULT, 网络类型 默认 */
	int USER_NET_TYPE_DEFAULT = 0;
	/** USER_NET_TYPE_MOBILE_3GOR2G, 网络类型 mobile */
	int USER_NET_TYPE_MOBILE_3GOR2G = 1;
	/** USER_NET_TYPE_MOBILE_WIFI, 网络类型 wifi */
	int USER_NET_TYPE_MOBILE_WIFI = 2;
	/**
	 * @note 用户SMS消息类型
	 */
	int USER_SMS_TYPE_NO_SEND = 0; // 未发送状态
	/**
	 * Delivery states run from 0 to 5. Sent, received and read follow in increasing order of
	 * progress, and error and screenshot come after them.
	 */
	int USER_SMS_TYPE_SENDED = 1; // 发送状态
	int USER_SMS_TYPE_RECVED = 2; // 收到状态
	int USER_SMS_TYPE_READED = 3; // 已读状态
	int USER_SMS_TYPE_ERROR = 4; // 错误
	int USER_SMS_TYPE_CAPTURE_SCR = 5; // 发送截屏

	/**
	 * 101 lies outside the delivery states 0 to 5 and sits between the system message types 100
	 * and 102 below. It must not collide with either group.
	 */
	int USER_SMS_TYPE_FIRST_LOGIN_WELCOME_SMS = 101;

	/**
	 * @note 短信状态
	 */
	int SMS_STATE_SEND = 1; // 发送
	/**
	 * These states use the same numbers as USER_SMS_TYPE_SENDED, USER_SMS_TYPE_RECVED and
	 * USER_SMS_TYPE_READED (1 to 3). Only "not sent" (0) has no counterpart here.
	 */
	int SMS_STATE_RECV = 2; // 收到
	int SMS_STATE_READ = 3; // 已读

	/**
	 * @note 手机系统类型
	 */
	int MOBILEPHONE_OS_TYPE_IOS = 0; // 手机系统为 ios
	/**
	 * Unknown is 2, not 0, so a zero value reads as iOS rather than as unknown.
	 */
	int MOBILEPHONE_OS_TYPE_ANDROID = 1; // 手机系统为 android
	int MOBILEPHONE_OS_TYPE_UNKNOWN = 2; // 手机系统为 unknown

	/**
	 * @note 统一发送消息媒体类型
	 */
	int USER_UNIFORM_SMS_MEDIA_TYPE_TEXT = 0;
	/**
	 * Media types run from 0 to 8 with no gaps. Text is 0, so a zero value reads as plain text.
	 */
	int USER_UNIFORM_SMS_MEDIA_TYPE_VOICE = 1;
	int USER_UNIFORM_SMS_MEDIA_TYPE_PICTURE = 2;
	int USER_UNIFORM_SMS_MEDIA_TYPE_LONG_TEXT = 3;
	int USER_UNIFORM_SMS_MEDIA_TYPE_EMOJI = 4;
	int USER_UNIFORM_SMS_MEDIA_TYPE_USER_PROPERTY = 5;
	int USER_UNIFORM_SMS_MEDIA_TYPE_VIDEO = 6;
	int USER_UNIFORM_SMS_MEDIA_VOICE_PIC = 7;
	/**
	 * A new media type takes 9.
	 */
	int USER_UNIFORM_SMS_MEDIA_AUTO_TEXT = 8;

	/**
	 * @note 系统消息类型
	 */
	int USER_SMS_TYPE_BE_CALLED_CAUTION = 100;
	/**
	 * System message types start at 100, clear of the delivery states 0 to 5.
	 * USER_SMS_TYPE_FIRST_LOGIN_WELCOME_SMS holds 101 in this same range.
	 */
	int USER_SMS_TYPE_SYS_GROUP_SEND_SMS = 102; // 系统群组发送的SMS消息
	/**
	 * 103 follows 102 and continues the system message types.
	 */
	int USER_SMS_TYPE_REQUEST_BE_FRIEND_SMS = 103; // 附带请求用户成为好友的消息

	/**
	 * @note 网络类型(EUNT)
	 */
	int EUNT_DEFAULT = 0;
	/**
	 * These values equal USER_NET_TYPE_DEFAULT, USER_NET_TYPE_MOBILE_3GOR2G and
	 * USER_NET_TYPE_MOBILE_WIFI, so one set can be read as the other. Change both together.
	 */
	int EUNT_MOBILE_3GOR2G = 1;
	int EUNT_MOBILE_WIFI = 2;

	/**
	 * @note 获取系统奖励类型定义
	 */
	int USER_GET_SYS_REWARD_TYPE_FIRST_LOGIN = 0; // 首次登录奖励
	/**
	 * Reward types run from 0 to 2, and the first login reward is 0.
	 */
	int USER_GET_SYS_REWARD_TYPE_FIRST_RECORD = 1; // 首次录制语音介绍成功奖励
	int USER_GET_SYS_REWARD_TYPE_DAILY_REWARD = 2; // 每日登录奖励

	/**
	 * @note 定义用户获取每日奖励是否已领取
	 */
	int USER_IS_GET_DAILY_REWARD_NOT_GET = 0;
	/**
	 * Zero means not yet claimed, so a zero-initialised flag allows the daily reward to be
	 * claimed.
	 */
	int USER_IS_GET_DAILY_REWARD_ALREADY_GOT = 1;

	/**
	 * @note 验证码请求类型
	 */
	int VERIFY_CODE_REQUEST_TYPE_REGISTER = 0; // 注册新用户
	/**
	 * Request types run from 0 to 5 with no gaps. Registration is 0, so a zero value reads as a
	 * registration request.
	 */
	int VERIFY_CODE_REQUEST_TYPE_FORGOT_PASSWD = 1; // 用户忘记密码
	int VERIFY_CODE_REQUEST_TYPE_CHG_BIND_PHONE = 2; // 用户更改绑定手机号
	int VERIFY_CODE_REQUEST_TYPE_CANCEL_PROTECTED = 3; // 请求帐号注销保护
	int VERIFY_CODE_REQUEST_TYPE_VERIFY_CODE_LOGIN = 4; // 验证码登陆
	/**
	 * A new request type takes 6.
	 */
	int VERIFY_CODE_REQUEST_TYPE_LOG_OFF = 5; // 请求注销帐号

	/**
	 * These short prefixes each name their own group, so the same number can mean different things
	 * in different groups. For example, EUSDT_AVOID_DISTURB, EUKOT_ACCOUNT_FORBID and EAMAT_ROOM
	 * are all 1.
	 */
	int EUSDT_AVOID_DISTURB = 1;// 免打扰
	/**
	 * Kick-off is 0 and account forbid is 1, so a zero value reads as a plain kick-off.
	 */
	int EUKOT_KICK_OFF = 0; // 踢下线
	int EUKOT_ACCOUNT_FORBID = 1;// account forbid
	/**
	 * Activity categories run from 1 to 5. No category uses 0.
	 */
	int EAMAT_ROOM = 1; // 动态分类: 房间
	int EAMAT_CALL = 2;// 动态分类: 呼叫
	int EAMAT_SMS = 3;// 动态分类: 短信
	int EAMAT_MULTI_RANDOM = 4;// 多人随机
	/**
	 * EAMAT_RANDOM continues the category sequence at 5, next after EAMAT_MULTI_RANDOM.
	 */
	int EAMAT_RANDOM = 5;

	// 通话状态
	int CALLSTATE_BASE_ID = 0;
	/**
	 * Every call state is an offset from CALLSTATE_BASE_ID, so changing the base shifts all nine
	 * values together. For example, with the base at 0, CALLSTATE_CALL_SUCCSS is 0 + 3 = 3.
	 */
	int CALLSTATE_CALL_IN = CALLSTATE_BASE_ID + 1; // 来电话
	int CALLSTATE_CALL_CLOSE = CALLSTATE_BASE_ID + 2; // 通话关闭
	int CALLSTATE_CALL_SUCCSS = CALLSTATE_BASE_ID + 3; // 呼叫成功
	int CALLSTATE_CALL_FAULT = CALLSTATE_BASE_ID + 4; // 呼叫失败
	int CALLSTATE_CALLEE_WAIT = CALLSTATE_BASE_ID + 5; // 等待被接听
	int CALLSTATE_CALL_BEGIN = CALLSTATE_BASE_ID + 6; // 通话开始
	int CALLSTATE_CALL_END = CALLSTATE_BASE_ID + 7; // 通话结束
	int CALLSTATE_CALL_MEM_CHG = CALLSTATE_BASE_ID + 8; // 通话参会者变化
	/**
	 * CALLSTATE_GET_CALL_INFO (9) is the highest call state, so a new state continues at base +
	 * 10.
	 */
	int CALLSTATE_GET_CALL_INFO = CALLSTATE_BASE_ID + 9; // 呼叫信息

	/**
	 * Member states run from 0 to 8 with no gaps. Calling is 0, so a zero-initialised field
	 * already reads as calling.
	 */
	int CHANNEL_MEMBER_STATE_CALLING = 0; // 呼叫状态
	int CHANNEL_MEMBER_STATE_OFFLINE = 1; // 掉线状态
	int CHANNEL_MEMBER_STATE_FORBIDEN = 2; // 禁止呼叫状态
	int CHANNEL_MEMBER_STATE_BUSY = 3; // 繁忙状态
	int CHANNEL_MEMBER_STATE_REJECT = 4; // 拒绝状态
	int CHANNEL_MEMBER_STATE_CALL_TIME_OUT = 5; // 呼叫超时状态
	int CHANNEL_MEMBER_STATE_ACCEPT = 6; // 接受状态
	int CHANNEL_MEMBER_STATE_LEAVE_CHANNEL = 7; // 离开通道状态
	/**
	 * A new member state takes 9.
	 */
	int CHANNEL_MEMBER_STATE_CHAT = 8; // 聊天
}
