/*
 * Builds and shows Android progress and alert dialogs from a Context, with button and loading
 * texts taken from string resources via UIUtils. The progress-dialog overloads each fill in one
 * more default and pass the call on, ending in the five-argument showProgressDialog, which creates
 * the dialog. Callers keep the returned ProgressDialog and later hand it to dismissProgressDialog.
 * The alert helpers each build an AlertDialog.Builder with the system info icon and show it at
 * once. Only showChoiceDialog2 and showSingleChoiceDialog return the dialog, so only their callers
 * can dismiss it directly.
 */
package com.dramelor.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dramelor.R;

public class DialogUtils {
    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * 显示一个进度框
     */
    public static ProgressDialog showProgressDialog(Context pContext) {
        // Defaults: the back key cancels, touching outside does not, and no cancel listener is
        // attached.
        return showProgressDialog(pContext, true, false, null);
    }

    /**
     * 显示一个进度框
     * @param cancelable true,按后退键能退出;false,按后退键不能退出
     * @param canceledOnTouchOutside true,点其他地方能退出;false,点其他地方不能退出
     */
    public static ProgressDialog showProgressDialog(Context pContext, boolean cancelable,
                                                    boolean canceledOnTouchOutside) {
        return showProgressDialog(pContext, cancelable, canceledOnTouchOutside, null);
    }

    /**
     * 显示一个进度框
     *
     * @param pCancelListener 提供android.content.DialogInterface.OnCancelListener
     *                        回调，监听dialog是否被关闭。为null时无监听
     * @param cancelable      true,按后退键能退出;false,按后退键不能退出
     * @param canceledOnTouchOutside true,点其他地方能退出;false,点其他地方不能退出
     */
    public static ProgressDialog showProgressDialog(
            Context pContext,
            boolean cancelable,
            boolean canceledOnTouchOutside,
            DialogInterface.OnCancelListener pCancelListener) {
        // The R.string.loading text becomes the message, which is the only text the dialog shows.
        return showProgressDialog(pContext, UIUtils.getString(R.string.loading),
                cancelable, canceledOnTouchOutside, pCancelListener);
    }

    /**
     * 显示一个进度框
     * @param cancelable true,按后退键能退出;false,按后退键不能退出
     * @param canceledOnTouchOutside true,点其他地方能退出;false,点其他地方不能退出
     */
    public static ProgressDialog showProgressDialog(Context pContext, String pText,
                                                    boolean cancelable,
                                                    boolean canceledOnTouchOutside,
                                                    DialogInterface.OnCancelListener pCancelListener) {
        // ProgressDialog.show creates and displays the dialog in one step with a null title, so
        // the cancel settings below are applied after it is already on screen. pContext must be
        // able to host a window, such as an Activity.
        ProgressDialog mProgressDialog = ProgressDialog.show(pContext, null, pText);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null listener is skipped, so canceling then only closes the dialog.
        if (pCancelListener != null) {
            mProgressDialog.setOnCancelListener(pCancelListener);
        }
        return mProgressDialog;
    }

    /**
     * 关闭进度框
     */
    public static void dismissProgressDialog(ProgressDialog mProgressDialog) {
        // Null and an already hidden dialog both have no effect, so this can be called twice, or
        // on an error path before the dialog was created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示Alter对话框（带有回调）
     *
     * @param pContext    context
     * @param title       title
     * @param items       items
     * @param checkedItem 默认选中的项
     * @param onListener  itemClick callback
     * @param l           确定按钮的回调
     */
    public static void showAlterDialog(Context pContext, String title, String[] items,
                                       int checkedItem, DialogInterface.OnClickListener onListener,
                                       DialogInterface.OnClickListener l) {
        // Item taps go to onListener and only move the check mark. The confirm button calls l,
        // whose which argument is the positive-button constant rather than an item index, so l has
        // to get the selection elsewhere, for example from state kept by onListener. The cancel
        // button has no listener and just closes the dialog.
        new AlertDialog.Builder(pContext)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, onListener)
                .setPositiveButton(UIUtils.getString(R.string.confirm), l)
                .setNegativeButton(UIUtils.getString(R.string.cancel), null)
                .show();
    }

    /**
     * 显示单选对话框
     *
     * @param pContext    context
     * @param title       title
     * @param items       items
     * @param checkedItem 默认选中的项
     * @param l           itemClick callback
     */
    public static void showChoiceDialog(Context pContext, String title, String[] items,
                                        int checkedItem, DialogInterface.OnClickListener l) {

        // No buttons are added. A tap calls l with the item index and does not close the dialog.
        // Nothing is returned, so l must dismiss it through the DialogInterface it receives, or
        // the user leaves with back or an outside touch.
        new AlertDialog.Builder(pContext)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, l)
                .show();
    }

    /**
     * 显示单选对话框
     *
     * @param pContext    context
     * @param title       title
     * @param items       items
     * @param checkedItem 默认选中的项
     * @param l           itemClick callback
     */
    public static AlertDialog showChoiceDialog2(Context pContext, String title,
                                                String[] items, int checkedItem,
                                                DialogInterface.OnClickListener l) {

        // Same dialog as showChoiceDialog, but the shown AlertDialog is returned so the caller can
        // dismiss it directly.
        return new AlertDialog.Builder(pContext)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, l)
                .show();
    }

    /**
     * 显示简单对话框
     *
     * @param pContext    context
     * @param title       title
     * @param btnPositive 确定按钮文字
     * @param l           确定按钮的回调
     */
    public static void showSimpleAlterDialog(Context pContext, String title,
                                             String message, String btnPositive,
                                             DialogInterface.OnClickListener l) {
        // Passes a null negative listener, so the cancel button only closes the dialog.
        showSimpleAlterDialog(pContext, title, message, btnPositive, l, null);
    }

    /**
     * 显示简单对话框
     *
     * @param pContext    context
     * @param title       title
     * @param message         内容
     * @param btnPositive PositiveButton文字
     * @param l1           PositiveButton的回调
     * @param l2           NegativeButton的回调
     */
    public static void showSimpleAlterDialog(Context pContext, String title,
                                             String message, String btnPositive,
                                             DialogInterface.OnClickListener l1,
                                             DialogInterface.OnClickListener l2) {
        // The cancel label always comes from R.string.cancel; only the positive button text comes
        // from the caller.
        new AlertDialog.Builder(pContext)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnPositive, l1)
                .setNegativeButton(UIUtils.getString(R.string.cancel), l2)
                .show();
    }

    /**
     * 显示只有一个按钮且不可取消的对话框
     *
     * @param pContext    context
     * @param title       title
     * @param btnPositive PositiveButton文字
     * @param l1          PositiveButton的回调
     */
    public static Dialog showSingleChoiceDialog(Context pContext, String title,
                                                String message, String btnPositive,
                                                DialogInterface.OnClickListener l1) {
        // setCancelable(false) blocks both the back key and outside taps, leaving the single
        // positive button as the only way out. Calling create() and then show() lets the method
        // return the same instance that is on screen.
        Dialog dialog = new AlertDialog.Builder(pContext)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnPositive, l1).create();
        dialog.show();
        return dialog;
    }
}
