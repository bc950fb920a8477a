/*
 * Integer codes for account, device, push and group operations, each formed as a common base plus
 * a small offset, for use as a bean's request code.
 */
package com.zaldefen.sdk.net;

public interface IReqCode {

    /**
     * Every code adds to this base, so changing it shifts all of them; offsets are not declared in
     * order (16 and 17 follow 18), and the highest in use is 19, so a new code would take offset
     * 20, giving 4116.
     */
    int REQ_CODE_BASE = 0x1000; // 4096

    /** 注册账号 **/
    int REQ_CODE_USR_REGISTER = REQ_CODE_BASE + 1; // 4097

    /** 新建登录 **/
    int REQ_CODE_USR_LOGIN = REQ_CODE_BASE + 2; // 4098

    /** session过期，重新登录 **/
    int REQ_CODE_USR_RELOGIN = REQ_CODE_BASE + 3; // 4099

    /** 账号登出 **/
    int REQ_CODE_USR_LOGOUT = REQ_CODE_BASE + 4; // 4100

    /** 找回密码 **/
    int REQ_CODE_USR_FIND_PWD = REQ_CODE_BASE + 5; // 4101

    /** 用户账号信息修改 **/
    int REQ_CODE_USR_INFO_MODIFY = REQ_CODE_BASE + 6; // 4102

    /** 设备绑定 **/
    int REQ_CODE_DEV_BIND = REQ_CODE_BASE + 7;// 4103

    /** 设备解绑 **/
    int REQ_CODE_DEV_UNBIND = REQ_CODE_BASE + 8;// 4104

    /** 获取设备状态 **/
    int REQ_CODE_DEV_STATE = REQ_CODE_BASE + 9;// 4105

    /** 获取设备信息 **/
    int REQ_CODE_DEV_INFO = REQ_CODE_BASE + 10;// 4106

    /** 修改设备信息 **/
    int REQ_CODE_DEV_MODIFY = REQ_CODE_BASE + 11;// 4107

    /** 查询所有分享的设备 **/
    int REQ_CODE_DEV_ALL_LS = REQ_CODE_BASE + 12;// 4108

    /** 获取自己的设备（非分享） **/
    int REQ_CODE_DEV_LS_ROOT = REQ_CODE_BASE + 13;// 4109

    /** 查询分享给好友的设备 **/
    int REQ_CODE_DEV_LS_SUBDIR = REQ_CODE_BASE + 14;// 4110

    /** 获取已绑定设备及其他用户分享给自己的设备 **/
    int REQ_CODE_DEV_LS = REQ_CODE_BASE + 15; // 4111

    /** 获取共享设备 **/
    int REQ_CODE_DEV_PUBLIC_LS = REQ_CODE_BASE + 18; // 4114

    /** 打开推送 **/
    int REQ_CODE_APNS_ON = REQ_CODE_BASE + 16; // 4112

    /** 关闭推送 **/
    int REQ_CODE_APNS_OFF = REQ_CODE_BASE + 17; // 4113

    /** 获取绑定设备 **/
    int REQ_CODE_GROUP_LS = REQ_CODE_BASE + 19; // 4115

}
