package cn.selnevex.utils;

import android.app.Dialog;
import android.content.Context;

import cn.selnevex.R;

/**
 * 加载中的对话框: a spinner on a transparent, untitled dialog. BACK cancels it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.update_dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
