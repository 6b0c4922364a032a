/*
 * Defines the shared integer and string codes for the robot: negative error codes, codes for
 * received events, callback results, codes for sending commands, motor drive types and motor
 * commands, and LED colours and modes. The groups reuse the same numbers. For example, 1 is
 * RECV_SENSOR_LEFT_ARM, DO_SUCCESS, GET_CUR_PKG_NAME, DRIVE_BY_DISTANCE and LED_COLOR_RED, so a
 * value only has meaning inside the group its caller reads it as. All fields are compile-time
 * constants, so Java copies their values into each class that uses them, and a changed value only
 * takes effect after those classes are recompiled.
 */
package com.obvilix.robot.sdk.config;

/**
 * @ClassName:YYDRobotCode
 * @Description: 小勇机器人的消息码
 */
public class YYDRobotCode {

    // 异常码
    public static final int RECV_NO_CONTEXT_ERROR = -1;
    /**
     * The error codes are negative and count down from -1, so they never clash with the receive
     * codes, which start at 0.
     */
    public static final int RECV_ROBOT_ACCOUNT_ERROR = -2;
    public static final int RECV_CONNECT_SERVER_ERROR = -3;
    public static final int RECV_LOGIN_SERVER_ERROR = -4;
    public static final int RECV_CONNECT_OFF_ERROR = -5;

    // 接收消息码
    public static final int RECV_SENSOR_WAKE_UP = 0;// 传感器唤醒
    public static final int RECV_SENSOR_LEFT_ARM = 1;// 左手臂
    public static final int RECV_SENSOR_RIGHT_ARM = 2;// 右手臂
    public static final int RECV_SENSOR_CHIN = 3;// 下颚
    public static final int RECV_SENSOR_LEFT_RIGHT_ARM = 4;// 左右臂
    public static final int RECV_FACE_DETECT = 5;// 人脸
    public static final int RECV_VOICE_WAKE_UP = 6;// 语音唤醒
    public static final int RECV_SENSOR_SOS = 7;
    public static final int RECV_SENSOR_SOS_LONG = 8;
    public static final int RECV_SENSOR_PIR = 9;// 移动

    /**
     * The receive codes run from 0 to 47 with no gaps. A new event code must take a number that
     * none of them uses yet.
     */
    public static final int RECV_USER_PUSH = 10;// 自定义消息
    public static final int RECV_NET_CONNECTED = 11;// 联网成功
    public static final int RECV_NET_DISCONNECTED = 12;// 联网失败
    public static final int RECV_TOP_PKG_NAME = 13;// PKG

    public static final int RECV_POWER_UNCONNECTED = 14;// 充电器断开
    public static final int RECV_POWER_CONNECTED = 15;// 充电器连接

    /**
     * The left-to-right and right-to-left swipes have their own codes, apart from RECV_SWIPE_ONCE
     * (43) further down.
     */
    public static final int RECV_SWIPE_LEFT_2_RIGHT = 16;
    public static final int RECV_SWIPE_RIGHT_2_LEFT = 17;

    public static final int RECV_LIGHT_CHANGE = 18;
    public static final int RECV_START_VAD = 19;
    public static final int RECV_STOP_VAD = 20;

    public static final int RECV_DOUBLE_TAP = 21;
    public static final int RECV_LONG_HOLD = 22;

    public static final int RECV_MEDIA_MOUNTED = 23;
    public static final int RECV_MEDIA_UNMOUNTED = 24;

    public static final int RECV_VOLUME_START = 25;
    public static final int RECV_VOLUME_LEVEL = 26;

    public static final int RECV_NLP_ASR_RESULT_SUCCESS = 27;
    public static final int RECV_NLP_ASR_RESULT_FAILURE = 28;

    public static final int RECV_SOCKET_PROTOCOL = 29;
    public static final int RECV_NET_PASSWORD_ERROR = 30;

    public static final int RECV_CAMERA_SWITCH_OFF = 31;
    public static final int RECV_CAMERA_SWITCH_ON = 32;

    public static final int RECV_BT_LONG_PRESS = 33;
    public static final int RECV_BT_SHORT_PRESS = 34;

    public static final int RECV_IS_AUTO_BRIGHT = 35;
    public static final int RECV_BRIGHT_NESS = 36;
    public static final int RECV_START_CONFIG_NETWORK = 37;
    public static final int RECV_STOP_CONFIG_NETWORK = 38;
    public static final int RECV_OPEN_BLUETOOTH = 39;
    public static final int RECV_CLOSE_BLUETOOTH = 40;
    public static final int RECV_BIND_SUCCESS = 41;
    public static final int RECV_NETWORK_AND_AMAZON_ACCOUNT = 42;

    public static final int RECV_SWIPE_ONCE = 43;
    public static final int RECV_SCREEN_ON = 44;
    public static final int RECV_SCREEN_OFF = 45;

    public static final int RECV_ROBOT_INFO = 46;
    public static final int RECV_TOUCH_SCREEN = 47;

    // 回调结果信息 Boolean
    public static final int DO_SUCCESS = 1;
    /**
     * DO_FAILURE has the same value, -1, as RECV_NO_CONTEXT_ERROR, so a bare -1 can't tell a
     * failed callback result from that error code.
     */
    public static final int DO_FAILURE = -1;

    // 发送
    public static final int GET_CUR_PKG_NAME = 1; // 获取最顶层UI的包名
    /**
     * The send group starts again at 1 and runs without gaps up to 37. It overlaps the receive
     * codes, so a send code and a receive code with the same number are unrelated.
     */
    public static final int OP_PRESS_KEY_BACK = 2; // 模拟返回键[单击返回键]
    public static final int START_FACTORY = 3; // 启动工厂模式
    public static final int LIGHT_LED = 4; // 闪烁/常亮
    public static final int TURN_SCREEN_ON = 5; // 点亮屏幕
    public static final int TURN_SCREEN_OFF = 6; // 关闭屏幕
    public static final int SHUT_DOWN = 7; // 关机
    public static final int REBOOT = 8; // 重启
    public static final int BLUETOOTH = 9; // 蓝牙
    public static final int GET_ROBOT_ID_SID = 10; // 获取id和sid
    public static final int DEVELOPER = 11; // 开发者模式
    public static final int BRIGHTNESS = 12; // 设置亮度
    public static final int DISABLE_WIFI = 13;// 关闭wifi
    public static final int RESET_FACTORY = 14; // 恢复出厂设置
    public static final int AUTO_BRIGHTNESS = 15; // 获取自动模式是否打开
    public static final int CHECK_UPDATE = 16; // 检查更新
    public static final int OPEN_VIDEO_CALL = 17; // 打开视频通话
    public static final int CHECK_BLUETOOTH = 18; // 蓝牙打开状态
    public static final int CHECK_INTERNET = 19; // 是否联网
    public static final int ENABLE_WAKEUP = 20; // 打开唤醒
    public static final int DISABLE_WAKEUP = 21; // 关闭唤醒
    public static final int GET_WAKEUP_STATE = 22; // 唤醒状态
    public static final int KILL_APP_BY_PKG_NAME = 23; // 根据包名关闭应用
    public static final int CHANGE_TTS_SPEAKER = 24; // 切换小勇声音
    public static final int SWITCH_MIC_ARRAY = 25;
    public static final int SWITCH_VOICE_VAD = 26;
    public static final int SWITCH_FLOAT_BUTTON = 27;
    public static final int IS_AUTO_BRIGHTNESS = 28;
    public static final int SWITCH_OBTAIN_RESULT = 29;
    public static final int SWITCH_RECORD_AUDIO = 30;
    public static final int SWITCH_SOCKET_PROTOCOL = 31;
    public static final int SEND_SOCKET_PROTOCOL = 32;
    public static final int GET_CUR_ACTIVITY_NAME = 33;
    public static final int ADB_SHELL_COMMAND = 34; // ADB SHELL命令
    public static final int START_LISTENING = 35; // 开始训话
    public static final int STOP_LISTENING = 36; // 结束训话
    public static final int SWITCH_USE_WHEEL = 37; // 小勇左轮开关

    // 运动
    public static final int DRIVE_BY_TIME = 0; // 通过时间控制马达运动
    /**
     * DO_FAILURE and DRIVE_BY_DISTANCE are written in hex, but their values, 0 and 1, are plain
     * small integers like the rest.
     */
    public static final int DRIVE_BY_DISTANCE = 0x01; // 通过距离控制马达运动

    /**
     * The motor commands are MOTOR_BASE_LINE plus an offset, which keeps them at 201 to 219, above
     * every send and receive code. Changing the base shifts all nineteen of them together.
     */
    public static final int MOTOR_BASE_LINE = 200;
    /**
     * Worked value: MOTOR_SET_DRIVE_TYPE = 200 + 1 = 201. In the same way MOTOR_SET_STOP = 210 and
     * MOTOR_SET_HEAD_STOP = 219.
     */
    public static final int MOTOR_SET_DRIVE_TYPE = MOTOR_BASE_LINE + 1; // 设置马达控制类型
    public static final int MOTOR_SET_DRIVE_SPEED = MOTOR_BASE_LINE + 2; // 设置马达速度
    public static final int MOTOR_SET_FALL_SWITCH = MOTOR_BASE_LINE + 3; // 设置马达防跌落
    public static final int MOTOR_SET_FORWARD = MOTOR_BASE_LINE + 4; // 前进
    public static final int MOTOR_SET_BACK = MOTOR_BASE_LINE + 5; // 后退
    public static final int MOTOR_SET_LEFT = MOTOR_BASE_LINE + 6; // 向左
    public static final int MOTOR_SET_RIGHT = MOTOR_BASE_LINE + 7; // 向右
    public static final int MOTOR_SET_SPIN_LEFT = MOTOR_BASE_LINE + 8; // 原地左自旋
    public static final int MOTOR_SET_SPIN_RIGHT = MOTOR_BASE_LINE + 9; // 原地右自旋
    public static final int MOTOR_SET_STOP = MOTOR_BASE_LINE + 10; // 紧急制动
    public static final int MOTOR_SET_HEAD_UP = MOTOR_BASE_LINE + 11; // 转头向上
    public static final int MOTOR_SET_HEAD_DOWN = MOTOR_BASE_LINE + 12; // 转头向下
    public static final int MOTOR_SET_HEAD_LEFT = MOTOR_BASE_LINE + 13; // 转头向左
    public static final int MOTOR_SET_HEAD_RIGHT = MOTOR_BASE_LINE + 14; // 转头向右
    /**
     * MOTOR_SET_HEAD_TO_LEFT (215) and MOTOR_SET_HEAD_LEFT (213) share the same comment but are
     * separate codes with different values. The same holds for the right-hand pair, 216 and 214.
     */
    public static final int MOTOR_SET_HEAD_TO_LEFT = MOTOR_BASE_LINE + 15; // 转头向左
    public static final int MOTOR_SET_HEAD_TO_RIGHT = MOTOR_BASE_LINE + 16; // 转头向右
    public static final int MOTOR_SET_HEAD_LEFT_TO_MIDDLE = MOTOR_BASE_LINE + 17; // 左转头复位
    public static final int MOTOR_SET_HEAD_RIGHT_TO_MIDDLE = MOTOR_BASE_LINE + 18; // 右转头复位
    public static final int MOTOR_SET_HEAD_STOP = MOTOR_BASE_LINE + 19; // 转头停止

    public static final String JIAJIA = "jiajia";
    public static final String CATHERINE = "catherine";

    // 警报灯的颜色
    public static final int LED_COLOR_RED = 1; // 红色
    /**
     * The colour codes are 1 to 3.
     */
    public static final int LED_COLOR_GREEN = 2; // 绿色
    public static final int LED_COLOR_BLUE = 3; // 蓝色

    // 灯的闪烁或常亮
    public static final int LED_TWINKLE = 2; // 闪烁
    /**
     * The mode codes are 2 and 4. LED_TWINKLE (2) has the same value as LED_COLOR_GREEN, so a
     * colour and a mode can't be told apart by their value alone.
     */
    public static final int LED_ALWAYS_ON = 4; // 常亮

}
