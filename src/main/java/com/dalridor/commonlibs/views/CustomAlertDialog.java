/*
 * A dialog with a title, a message or replacement content view, and a button bar whose visible
 * buttons come from a set of flags. The constructor inflates the layout, binds the views and wires
 * click handlers that call the stored listeners. Each setter changes a flag, then updateButtons
 * recomputes every button from the whole set, so the order of setter calls does not matter.
 * onStart sizes the window from its current gravity each time the dialog starts.
 */
package com.dalridor.commonlibs.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalridor.commonlibs.R;

/**
 * 自定义对话框：标题、内容(文字或自定义View)、左/右两个按钮或单个按钮。
 * 左右按钮在设置了对应监听(可为null)后才显示；setSingleVisible切换为单按钮；setNoButton隐藏全部按钮。
 * 点击按钮先回调监听再关闭对话框；setHoldAfterClick(true)时右按钮点击后不自动关闭。
 * 所有setter在show()之后调用也有效。
 */
public class CustomAlertDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private ViewGroup flContent;
    private View llButtons;
    private View vBtnDivider;
    private Button btnLeft;
    private Button btnRight;
    private Button btnSingle;

    /**
     * Listeners are read when a button is clicked, so replacing one while the dialog is showing
     * takes effect on the next tap.
     */
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;
    private DialogInterface.OnClickListener singleListener;
    /**
     * The listener setters set these to true even when the listener is null, so a button can show
     * that only dismisses.
     */
    private boolean isLeftSet;
    private boolean isRightSet;
    private boolean isSingleMode;
    private boolean isNoButton;
    /** 右按钮点击后是否保持对话框不关闭 */
    private boolean holdAfterClick;

    public CustomAlertDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_custom_alert);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvMessage = (TextView) findViewById(R.id.tv_dialog_message);
        flContent = (ViewGroup) findViewById(R.id.fl_dialog_content);
        llButtons = findViewById(R.id.ll_dialog_buttons);
        vBtnDivider = findViewById(R.id.v_dialog_btn_divider);
        btnLeft = (Button) findViewById(R.id.btn_dialog_left);
        btnRight = (Button) findViewById(R.id.btn_dialog_right);
        btnSingle = (Button) findViewById(R.id.btn_dialog_single);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    // Left reports BUTTON_NEGATIVE, right BUTTON_POSITIVE and single
                    // BUTTON_NEUTRAL, so one shared listener can tell the buttons apart by its
                    // which argument.
                    leftListener.onClick(CustomAlertDialog.this, BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(CustomAlertDialog.this, BUTTON_POSITIVE);
                }
                // Only the right button checks holdAfterClick; the left and single buttons always
                // dismiss after their callback.
                if (!holdAfterClick) {
                    dismiss();
                }
            }
        });
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleListener != null) {
                    singleListener.onClick(CustomAlertDialog.this, BUTTON_NEUTRAL);
                }
                dismiss();
            }
        });
        // Runs with every flag false, so all buttons and the bar start hidden until a setter turns
        // them on.
        updateButtons();
    }

    /**
     * 居中时宽度为屏幕的85%，位于底部时占满屏幕宽度(调用者在show()前设置gravity)
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // VERTICAL_GRAVITY_MASK isolates the vertical part, so BOTTOM | CENTER_HORIZONTAL
            // still counts as bottom; on a screen 1080 px wide a centred dialog gets 918 px.
            boolean isBottom = (window.getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            int width = isBottom ? ViewGroup.LayoutParams.MATCH_PARENT
                    : (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 设置标题并显示标题栏(setTitle(int)也会调用到这里)
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // Showing the title here means a title hidden by setTitleVisibility comes back on the next
        // setTitle.
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleVisibility(int visibility) {
        tvTitle.setVisibility(visibility);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessage(int messageId) {
        tvMessage.setText(messageId);
    }

    /**
     * 用自定义View替换内容区域
     */
    public void setMessageContentView(View view) {
        // Removing the earlier children makes repeated calls replace the content instead of
        // stacking views.
        flContent.removeAllViews();
        flContent.addView(view);
    }

    public void setOnLeftListener(DialogInterface.OnClickListener listener) {
        leftListener = listener;
        isLeftSet = true;
        updateButtons();
    }

    public void setOnRightListener(DialogInterface.OnClickListener listener) {
        rightListener = listener;
        isRightSet = true;
        updateButtons();
    }

    public void setOnSingleListener(DialogInterface.OnClickListener listener) {
        // Unlike the left and right setters, this changes no visibility; the single button appears
        // only through setSingleVisible.
        singleListener = listener;
    }

    public void setLeftText(int textId) {
        btnLeft.setText(textId);
    }

    public void setRightText(int textId) {
        btnRight.setText(textId);
    }

    public void setSingleText(int textId) {
        btnSingle.setText(textId);
    }

    /**
     * View.VISIBLE：只显示单个按钮，隐藏左右按钮
     */
    public void setSingleVisible(int visibility) {
        // Any other value, such as GONE or INVISIBLE, leaves single mode and brings back whichever
        // left and right buttons were set.
        isSingleMode = visibility == View.VISIBLE;
        updateButtons();
    }

    /**
     * 不显示任何按钮
     */
    public void setNoButton() {
        // No method clears this flag, so on this instance later setters cannot bring the buttons
        // back.
        isNoButton = true;
        updateButtons();
    }

    /**
     * 确认模式：只显示提示文字(无标题)和左右两个按钮
     */
    public void setConfirmMode(String message) {
        tvMessage.setText(message);
        // Both side buttons are marked as set without touching their listeners, so a tap with no
        // listener only dismisses; single mode or setNoButton still take precedence.
        isLeftSet = true;
        isRightSet = true;
        updateButtons();
    }

    public void setConfirmMode(int messageId) {
        setConfirmMode(getContext().getString(messageId));
    }

    /**
     * @param hold true时点击右按钮后不自动关闭对话框，由监听自行关闭
     */
    public void setHoldAfterClick(boolean hold) {
        holdAfterClick = hold;
    }

    private void updateButtons() {
        // isNoButton hides everything first, then single mode hides left and right. For example,
        // with left and right set and single mode on, only the single button and the bar show.
        boolean showLeft = !isNoButton && !isSingleMode && isLeftSet;
        boolean showRight = !isNoButton && !isSingleMode && isRightSet;
        boolean showSingle = !isNoButton && isSingleMode;
        btnLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        btnRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
        // The divider shows only when both side buttons are visible.
        vBtnDivider.setVisibility(showLeft && showRight ? View.VISIBLE : View.GONE);
        btnSingle.setVisibility(showSingle ? View.VISIBLE : View.GONE);
        // Hiding the whole bar when no button shows removes its empty space.
        llButtons.setVisibility(showLeft || showRight || showSingle ? View.VISIBLE : View.GONE);
    }
}
