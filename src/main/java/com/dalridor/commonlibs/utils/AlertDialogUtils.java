package com.dalridor.commonlibs.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.dalridor.commonlibs.views.CustomAlertDialog;

/**
 * 显示Dialog消息的工具类
 */
public final class AlertDialogUtils
{

    /**
     * 带有单个按钮的dialog
     * 
     * @param context 上下文
     * @param titleId 标题ID
     * @param contentView 自定义的contentView
     * @param listener 点击事件监听
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, int titleId, View contentView,
            DialogInterface.OnClickListener listener)
    {
        // show() is called only after every setter, so the dialog is fully set up before it
        // appears. The caller gets back a dialog that is already visible and must keep it to
        // dismiss it.
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(titleId);
        alertDialog.setMessageContentView(contentView);
        alertDialog.setOnSingleListener(listener);
        alertDialog.setSingleVisible(View.VISIBLE);
        alertDialog.show();
        return alertDialog;
    }
    
    /**
     * 带有单个按钮的dialog
     * 
     * @param context 上下文
     * @param title 标题
     * @param message 内容
     * @param listener 点击事件监听
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setOnSingleListener(listener);
        alertDialog.setSingleVisible(View.VISIBLE);
        alertDialog.show();
        return alertDialog;
    }
    
    /**
     * 带有单个按钮的dialog
     * 
     * @param context 上下文
     * @param titleId 标题ID
     * @param res 内容ID
     * @param listener 点击事件监听
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showSingleBtnDialog(Context context, int titleId, int res,
            DialogInterface.OnClickListener listener)
    {
        // Both ids are resolved on the calling thread. An id that is not a string resource throws
        // Resources.NotFoundException before any dialog is created.
        return showSingleBtnDialog(context, context.getString(titleId), context.getString(res), listener);
    }
    
    /**
     * 不带有任何按钮的dialog
     * 
     * @param context 上下文
     * @param titleId 标题ID
     * @param contentView 内容
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showNoBtnDialog(Context context, int titleId, View contentView)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(titleId);
        alertDialog.setMessageContentView(contentView);
        alertDialog.setNoButton();
        alertDialog.show();
        return alertDialog;
    }
    
    /**
     * 提示最后确认对话框
     * 
     * @param context 上下文
     * @param message 带填入的字符串
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        // Unlike showDoubleBtnDialog, no title or message is set here; the only text passed in is
        // message.
        alertDialog.setConfirmMode(message);
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 提示最后确认对话框
     * 
     * @param context 上下文
     * @param strId 带填入的字符串ID
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showConfirmDialog(Context context, int strId,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        alertDialog.setConfirmMode(strId);
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 显示CustomAlertDialog
     * 
     * @param context 上下文
     * @param titleId 标题ID
     * @param msgId 文案的ID
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showDoubleBtnDialog(Context context, int titleId, int msgId,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(titleId);
        alertDialog.setMessage(msgId);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 显示CustomAlertDialog
     * 
     * @param context 上下文
     * @param title 标题
     * @param message 文案
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showDoubleBtnDialog(Context context, String title, String message,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        // Only this helper calls setCancelable(true) explicitly. The other helpers keep whatever
        // default CustomAlertDialog has.
        alertDialog.setCancelable(true);
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 显示自定义带有两个按钮的dialog
     * 
     * @param context 上下文
     * @param titleId 标题ID
     * @param contentView 自定义的contentView
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showOwnerDialog(Context context, int titleId, View contentView,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        // getString throws Resources.NotFoundException for an id that is not a string resource.
        return showOwnerDialog(context, context.getString(titleId), contentView, leftListener, rightListener);
    }
    
    /**
     * 显示自定义带有两个按钮的dialog
     * 
     * @param context 上下文
     * @param title 标题
     * @param contentView 自定义的contentView
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showOwnerDialog(Context context, String title, View contentView,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessageContentView(contentView);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 显示自定义带有两个按钮的dialog
     * 
     * @param context 上下文
     * @param titleString 标题字符串
     * @param contentView 自定义的contentView
     * @param leftListener 左按钮的点击监听器
     * @param rightListener 右按钮的点击监听器
     * @param inputView 输入控件(dialog显示时为其弹出软键盘)
     * 
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showInputDialog(final Context context, String titleString, View contentView,
            DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener,
            final View inputView)
    {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(titleString);
        alertDialog.setMessageContentView(contentView);
        alertDialog.setOnLeftListener(leftListener);
        alertDialog.setOnRightListener(rightListener);
        // The listener is registered before show() so that it is in place when the window first
        // appears. The keyboard request must wait until then, because showSoftInput on a view
        // whose window is not yet shown does nothing.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The listener captures context, so it keeps a reference to it for as long as the
                // dialog lives.
                InputMethodManager imm = (InputMethodManager)context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is only a hint, and the system may decline it. inputView should be
                // focused and placed inside contentView, or the request is ignored.
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        alertDialog.show();
        
        return alertDialog;
    }
    
    /**
     * 显示自定义出现在底部的Dialog，只有一个确认按钮，和一个标题
     * @param context 上下文
     * @param title 标题
     * @param contentView 内容布局
     * @param rightListener 右按钮监听器
     * @return CustomAlertDialog返回dialog对象
     */
    public static CustomAlertDialog showBottomDialog(Context context, String title, View contentView,
            DialogInterface.OnClickListener rightListener) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessageContentView(contentView);
        alertDialog.setOnRightListener(rightListener);
        // getWindow() may return null. In that case the dialog still shows, but with its default
        // gravity instead of at the bottom.
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Gravity is set before show() so that the first layout already places the dialog at
            // the bottom.
            window.setGravity(Gravity.BOTTOM);
        }
        alertDialog.show();
        return alertDialog;
    }
}
