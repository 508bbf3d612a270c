/*
 * Builds and shows custom AlertDialogs with a single button, two buttons, two messages, a text
 * input or a progress spinner. The many overloads resolve resource IDs into strings and pass them
 * on to one full-argument builder per layout. Each builder creates the dialog and inflates its
 * layout. It fills in only the texts that are non-null, so the layout's own text stays otherwise,
 * and wires each button either to the caller's listener or to a plain dismiss. It then shows the
 * dialog and installs the layout into the window. Builder failures are printed and most of them
 * return null, so callers must null-check the result and own its dismissal.
 */
package com.pelvevik.device.sdk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevik.device.sdk.R;

public class DialogUtils {
    private static final String TAG = "b";

    /**
     * Returns null for a null activity; otherwise both resource IDs are turned into strings before
     * delegating.
     */
    public static AlertDialog showSingleButtonDialog(Activity activity, int titleId, int textId, DialogUtils.SingleButtonListener listener) {
        return activity == null ? null : showSingleButtonDialog(activity, activity.getString(titleId), activity.getString(textId), listener);
    }

    /**
     * Passing a null title keeps whatever title text the layout defines.
     */
    public static AlertDialog showSingleButtonDialog(Activity activity, String text, DialogUtils.SingleButtonListener listener) {
        return showSingleButtonDialog(activity, null, text, listener);
    }

    /**
     * Once a listener is given, the button no longer dismisses the dialog by itself; the listener
     * receives the dialog and decides.
     */
    public static AlertDialog showSingleButtonDialog(Activity activity, String title, String msg, DialogUtils.SingleButtonListener listener) {
        try {
            final AlertDialog alertDialog = (new Builder(activity)).create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dlg_common_single_button_layout, null);
            TextView tv_title = view.findViewById(R.id.dlg_title);
            TextView tv_msg = view.findViewById(R.id.dlg_msg);
            TextView tv_confirm = view.findViewById(R.id.dlg_confirm);
            if (title != null) {
                tv_title.setText(title);
            }

            if (msg != null) {
                tv_msg.setText(msg);
            }

            tv_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is passed to the listener so it can dismiss it, keep it open or
                    // reuse it; without a listener the click just closes it.
                    if (listener != null) {
                        listener.onButtonClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            // show() must run before setContentView on the window. The dialog is created without a
            // content view, and this installs the custom layout once the window exists.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
            return alertDialog;
        } catch (Exception e) {
            // Any exception while inflating, showing or setting up the window is printed and
            // becomes a null return instead of propagating.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With a null message the progress layout keeps its own text.
     */
    public static AlertDialog showProgressDialog(Context context) {
        return showProgressDialog(context, null);
    }

    public static AlertDialog showProgressDialog(Context context, int msgId) {
        if (context == null) {
            return null;
        } else {
            String msg = context.getResources().getString(msgId);
            return showProgressDialog(context, msg);
        }
    }

    /**
     * All four strings are resolved from resources up front; a null context returns null before
     * any resource lookup.
     */
    public static AlertDialog showTwoButtonDialog(Context context, int titleId, int msgId, int cancelId, int confirmId, DialogUtils.TwoButtonListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            String title = res.getString(titleId);
            String msg = res.getString(msgId);
            String cancel = res.getString(cancelId);
            String confirm = res.getString(confirmId);
            return showTwoButtonDialog(context, title, msg, cancel, confirm, listener);
        }
    }

    /**
     * No title is passed, so the layout's default title stays visible.
     */
    public static AlertDialog showTwoButtonDialog(Context context, int msgId, int cancelId, int confirmId, DialogUtils.TwoButtonListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            String msg = res.getString(msgId);
            String cancel = res.getString(cancelId);
            String confirm = res.getString(confirmId);
            return showTwoButtonDialog(context, null, msg, cancel, confirm, listener);
        }
    }

    /**
     * Null button labels leave the layout's own cancel and confirm texts in place.
     */
    public static AlertDialog showTwoButtonDialog(Context context, int titleId, int msgId, DialogUtils.TwoButtonListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            String title = res.getString(titleId);
            String msg = res.getString(msgId);
            return showTwoButtonDialog(context, title, msg, null, null, listener);
        }
    }

    public static AlertDialog showTwoButtonDialog(Context context, int msgId, DialogUtils.TwoButtonListener listener) {
        if (context == null) {
            return null;
        } else {
            String msg = context.getResources().getString(msgId);
            return showTwoButtonDialog(context, null, msg, null, null, listener);
        }
    }

    public static AlertDialog showTwoButtonDialog(Context context, int titleId, String msg, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonDialog(context, context.getString(titleId), msg, null, null, listener);
    }

    /**
     * Blocks both the back key and outside touches, so only code can close it, for example through
     * dismissDialog. Unlike the button dialogs, a failure after create() still returns the dialog
     * built so far, and the result is null only when creation itself failed.
     */
    public static AlertDialog showProgressDialog(Context context, String msg) {
        if (context == null) {
            return null;
        } else {
            AlertDialog alertDialog = null;

            try {
                alertDialog = (new Builder(context)).create();
                View view = LayoutInflater.from(context).inflate(R.layout.dlg_common_progress_layout, null);
                TextView tv_msg = view.findViewById(R.id.text);
                if (msg != null) {
                    tv_msg.setText(msg);
                }

                // Both calls are needed: the first stops back-key cancellation and the second
                // stops cancellation by a tap outside the window.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setContentView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return alertDialog;
        }
    }

    public static AlertDialog showTwoButtonDialog(Context context, String msg, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonDialog(context, null, msg, null, null, listener);
    }

    /**
     * An input dialog prefilled with text, with no title, default button labels and the close
     * button hidden.
     */
    public static AlertDialog showInputDialog(Context context, String text, DialogUtils.InputDialogListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            return showInputDialog(context, null, text, null, null, listener, false);
        }
    }

    /**
     * Title and message are taken as given; only the button labels come from resources.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String msg, int cancelId, int confirmId, DialogUtils.TwoButtonListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            String cancel = res.getString(cancelId);
            String confirm = res.getString(confirmId);
            return showTwoButtonDialog(context, title, msg, cancel, confirm, listener);
        }
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String msg, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonDialog(context, title, msg, null, null, listener);
    }

    public static AlertDialog showInputDialog(Context context, String title, String text, DialogUtils.InputDialogListener listener) {
        if (context == null) {
            return null;
        } else {
            Resources res = context.getResources();
            return showInputDialog(context, title, text, null, null, listener, false);
        }
    }

    /**
     * Shortcuts that fix showCloseButton to false, so the close control is hidden.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String msg, String cancel, String confirm, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonDialog(context, null, msg, cancel, confirm, listener, false);
    }

    public static AlertDialog showTwoButtonDialog(Context context, String title, String msg, String cancel, String confirm, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonDialog(context, title, msg, cancel, confirm, listener, false);
    }

    /**
     * Full two-button builder that every showTwoButtonDialog overload reaches. Cancel and confirm
     * go to the listener when one is set, and dismiss otherwise. The optional close control always
     * just dismisses.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String msg, String cancel, String confirm, final DialogUtils.TwoButtonListener listener, boolean showCloseButton) {
        try {
            final AlertDialog alertDialog = (new Builder(context)).create();
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_common_two_button_layout, null);
            TextView tv_title = view.findViewById(R.id.dlg_title);
            TextView tv_msg = view.findViewById(R.id.dlg_msg);
            TextView tv_cancel = view.findViewById(R.id.dlg_cancel);
            TextView tv_confirm = view.findViewById(R.id.dlg_confirm);
            View tv_close = view.findViewById(R.id.dlg_close);
            if (title != null) {
                tv_title.setText(title);
            }

            // Unlike the other texts, the message is set without a null check, so a null msg
            // leaves the message view empty instead of keeping the layout's text.
            tv_msg.setText(msg);
            if (cancel != null) {
                tv_cancel.setText(cancel);
            }

            if (confirm != null) {
                tv_confirm.setText(confirm);
            }

            // INVISIBLE rather than GONE keeps the close control's space in the layout, so the
            // rest of the dialog sits in the same place either way.
            if (showCloseButton) {
                tv_close.setVisibility(View.VISIBLE);
            } else {
                tv_close.setVisibility(View.INVISIBLE);
            }

            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            tv_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            // The close control bypasses the listener entirely, so neither onCancelClick nor
            // onConfirmClick fires when it is used.
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Input dialog builder, wired like the two-button one except that confirm also hands the typed
     * text to the listener.
     */
    public static AlertDialog showInputDialog(Context context, String title, String text, String cancel, String confirm, final DialogUtils.InputDialogListener listener, boolean showCloseButton) {
        try {
            final AlertDialog alertDialog = (new Builder(context)).create();
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_common_input_two_button_layout, null);
            TextView tv_title = view.findViewById(R.id.dlg_title);
            final EditText et_input = view.findViewById(R.id.dlg_input);
            TextView tv_cancel = view.findViewById(R.id.dlg_cancel);
            TextView tv_confirm = view.findViewById(R.id.dlg_confirm);
            View tv_close = view.findViewById(R.id.dlg_close);
            if (title != null) {
                tv_title.setText(title);
            }

            if (text != null) {
                et_input.setText(text);
                // Puts the cursor after the prefilled text; for "abc" the selection index is 3,
                // ready for appending.
                et_input.setSelection(text.length());
            }

            if (cancel != null) {
                tv_cancel.setText(cancel);
            }

            if (confirm != null) {
                tv_confirm.setText(confirm);
            }

            if (showCloseButton) {
                tv_close.setVisibility(View.VISIBLE);
            } else {
                tv_close.setVisibility(View.INVISIBLE);
            }

            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            tv_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The text is read when confirm is clicked, so it reflects the user's
                        // edits, and it is trimmed: "  abc " arrives as "abc".
                        listener.onConfirmClick(v, alertDialog, et_input.getText().toString().trim());
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
            window.clearFlags(131080);
            window.setSoftInputMode(4);
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same wiring as the two-button builder, with a second message view; here every text,
     * including both messages, is null-checked before it is set.
     */
    public static AlertDialog showTwoButtonWithTwoMsgDialog(Context context, String title, String msg, String msg2, String cancel, String confirm, final DialogUtils.TwoButtonListener listener, boolean showCloseButton) {
        try {
            final AlertDialog alertDialog = (new Builder(context)).create();
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_common_two_button_with_two_msg_layout, null);
            TextView tv_title = view.findViewById(R.id.dlg_title);
            TextView tv_msg = view.findViewById(R.id.dlg_msg);
            TextView tv_msg2 = view.findViewById(R.id.dlg_msg2);
            TextView tv_cancel = view.findViewById(R.id.dlg_cancel);
            TextView tv_confirm = view.findViewById(R.id.dlg_confirm);
            View tv_close = view.findViewById(R.id.dlg_close);
            if (title != null) {
                tv_title.setText(title);
            }

            if (msg != null) {
                tv_msg.setText(msg);
            }

            if (msg2 != null) {
                tv_msg2.setText(msg2);
            }

            if (cancel != null) {
                tv_cancel.setText(cancel);
            }

            if (confirm != null) {
                tv_confirm.setText(confirm);
            }

            if (showCloseButton) {
                tv_close.setVisibility(View.VISIBLE);
            } else {
                tv_close.setVisibility(View.INVISIBLE);
            }

            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancelClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            tv_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmClick(v, alertDialog);
                    } else if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            tv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null-safe, so it can be given the possibly-null result of any show method.
     */
    public static void dismissDialog(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Two-message dialog with no title, the close control hidden and, in this form, the layout's
     * default button labels.
     */
    public static AlertDialog showTwoButtonDialog2(Context context, String msg, String msg2, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonWithTwoMsgDialog(context, null, msg, msg2, null, null, listener, false);
    }

    public static AlertDialog showTwoButtonDialog2(Context context, String msg, String msg2, String cancel, String confirm, DialogUtils.TwoButtonListener listener) {
        return showTwoButtonWithTwoMsgDialog(context, null, msg, msg2, cancel, confirm, listener, false);
    }

    /**
     * Callbacks receive the dialog itself because the utility does not dismiss when a listener is
     * present.
     */
    public interface TwoButtonListener {
        void onConfirmClick(View v, AlertDialog alertDialog);

        void onCancelClick(View v, AlertDialog alertDialog);
    }

    public interface SingleButtonListener {
        void onButtonClick(View v, AlertDialog alertDialog);
    }

    /**
     * The input passed to onConfirmClick is already trimmed of leading and trailing whitespace.
     */
    public interface InputDialogListener {
        void onConfirmClick(View v, AlertDialog alertDialog, String input);

        void onCancelClick(View v, AlertDialog alertDialog);
    }
}
