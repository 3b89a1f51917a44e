package com.sq.sdk.cloudgame;

/**
 * 对话框UI相关定制配置信息。
 */
public class DialogUIConfig {
    /**
     * 使用的自定义的UI布局（Android布局资源）。
     */
    public int customizeDialogXmlId;
    /**
     * 是否禁止SDK库内UI显示错误弹框
     */
    public boolean isDisableInnerErrMsgDialog;
    /**
     * 对话框友好提示语-按钮文本字体大小。
     */
    public int buttonTextSizeSp;
    /**
     * 对话框友好提示语-内容文本字体大小。
     */
    public int contentTextSizeSp;
    /**
     * 对话框友好提示语-标题文本字体大小。
     */
    public int titleTextSizeSp;
    /**
     * "确定"按钮 和 "Ok"字体颜色值 RGB 色值，形如："#15ACEE"。
     */
    public String confirmColor;
    /**
     * 主机占线时候的"确定"按钮字体颜色, RGB 色值，形如："#15ACEE"
     */
    public String okColor;
    /**
     * "取消"按钮字体颜色, RGB 色值，形如："#C4C4C4"
     */
    public String cancelColor;
    /**
     * "游戏已关闭"和"主机占线"字体颜色, RGB 色值，形如："#D52A49"。
     */
    public String titleColor;
    /**
     * "提示："字体颜色, RGB 色值，形如："#15ACEE"。
     */
    public String titleAlert;
    /**
     * 提示语内容文字, RGB 色值，形如："#3C3C3C"
     */
    public String contentColor;
    /**
     * SDK 界面提示语
     */
    public AlertTextDefine alertTextDefine;

    /**
     * Replaceable prompt texts for SDK dialogs. Every prompt is a String array rather than a
     * single string. Each field stays null until the caller sets it, since this class sets no
     * defaults.
     */
    public static class AlertTextDefine {
        //串流正在使用
        public String[] alert_double_login_tips;
        //点击游戏退出窗口的提示文本
        public String[] click_exit_sure_tips;
        //后台超时的提示文本
        public String[] idle_background_tips;
        //前台超时的提示文本
        public String[] idle_foreground_tips;
        //保持端游串流时间的提示文本
        public String[] click_holdstreaming_sure_tips;
        //退出按钮的文本
        public String[] btn_exit;
    }
}
