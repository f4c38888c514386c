// A small stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), written for this
// project: the library is served only for the old support library, so only what the program uses
// is here, built on the framework's AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog with a title, an icon, a message, and one of: a custom view, a text input, a single
 * choice list or a progress spinner; plus positive, neutral and negative buttons that call the
 * builder's callbacks and, with autoDismiss, close the dialog.
 */
public class MaterialDialog extends AlertDialog {

    /** Called when an action button is pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called with the entered text when the positive button of an input dialog is pressed. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /** Called when an item of a single choice list is chosen; false refuses the choice. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder builder;
    private EditText input;
    private TextView inputCounter;
    private int counterColor;
    private ListView list;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionButton((DialogAction) v.getTag());
        }
    };

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it goes first.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.icon != null) {
            setIcon(builder.icon);
        }
        if (builder.content != null && !builder.progress) {
            setMessage(builder.content);
        }
        View body = createBody();
        if (builder.stackingBehavior == StackingBehavior.ALWAYS) {
            // The buttons are made here, under each other below the body, instead of the
            // dialog's own button bar.
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            if (body != null) {
                column.addView(body);
            }
            positiveButton = addStackedButton(column, builder.positiveText, DialogAction.POSITIVE);
            negativeButton = addStackedButton(column, builder.negativeText, DialogAction.NEGATIVE);
            neutralButton = addStackedButton(column, builder.neutralText, DialogAction.NEUTRAL);
            body = column;
        } else {
            if (builder.positiveText != null) {
                setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
            }
            if (builder.neutralText != null) {
                setButton(BUTTON_NEUTRAL, builder.neutralText, (DialogInterface.OnClickListener) null);
            }
            if (builder.negativeText != null) {
                setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
            }
        }
        if (body != null) {
            setView(body);
        }
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (input != null && getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private Button addStackedButton(LinearLayout column, CharSequence text, DialogAction action) {
        if (text == null) {
            return null;
        }
        Button button = new Button(getContext(), null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        button.setPadding(dp(24), 0, dp(24), 0);
        button.setTag(action);
        button.setOnClickListener(buttonListener);
        column.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        return button;
    }

    private View createBody() {
        final Context context = getContext();
        if (builder.progress) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(24), dp(20), dp(24), dp(20));
            ProgressBar bar;
            if (builder.progressIndeterminate) {
                bar = new ProgressBar(context);
                bar.setIndeterminate(true);
            } else {
                bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(builder.progressMax);
            }
            row.addView(bar);
            if (builder.content != null) {
                TextView text = new TextView(context);
                text.setText(builder.content);
                text.setPadding(dp(16), 0, 0, 0);
                row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            return row;
        }
        if (builder.inputCallback != null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(20), dp(8), dp(20), 0);
            input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setSingleLine(true);
            input.setHint(builder.inputHint);
            if (builder.inputPrefill != null) {
                input.setText(builder.inputPrefill);
                input.setSelection(input.length());
            }
            box.addView(input);
            inputCounter = new TextView(context);
            inputCounter.setGravity(Gravity.END);
            counterColor = inputCounter.getCurrentTextColor();
            inputCounter.setVisibility(builder.inputMaxLength > 0 ? View.VISIBLE : View.GONE);
            box.addView(inputCounter);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateInputState();
                }
            });
            return box;
        }
        if (builder.items != null) {
            final boolean singleChoice = builder.listCallbackSingleChoice != null;
            list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context, singleChoice
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items));
            if (singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.size()) {
                    list.setItemChecked(builder.selectedIndex, true);
                    list.setSelection(builder.selectedIndex);
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        builder.selectedIndex = position;
                        // Without a positive button the choice is reported at once.
                        if (builder.positiveText == null && sendSingleChoice(view) && builder.autoDismiss) {
                            dismiss();
                        }
                    }
                });
            }
            return list;
        }
        if (builder.customView != null) {
            if (builder.wrapCustomViewInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(builder.customView);
                return scroll;
            }
            return builder.customView;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder.stackingBehavior != StackingBehavior.ALWAYS) {
            // The bar buttons' own listeners are replaced so that a press does not always dismiss.
            positiveButton = takeBarButton(BUTTON_POSITIVE, DialogAction.POSITIVE);
            neutralButton = takeBarButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL);
            negativeButton = takeBarButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE);
        }
        if (input != null) {
            updateInputState();
        }
    }

    private Button takeBarButton(int which, DialogAction action) {
        Button button = getButton(which);
        if (button != null && button.getVisibility() == View.VISIBLE) {
            button.setTag(action);
            button.setOnClickListener(buttonListener);
            return button;
        }
        return null;
    }

    private void updateInputState() {
        int length = input.length();
        boolean valid = length >= builder.inputMinLength
                && (builder.inputMaxLength <= 0 || length <= builder.inputMaxLength);
        if (positiveButton != null) {
            positiveButton.setEnabled(valid);
        }
        if (builder.inputMaxLength > 0) {
            inputCounter.setText(length + "/" + builder.inputMaxLength);
            inputCounter.setTextColor(valid ? counterColor : Color.RED);
        }
    }

    private boolean sendSingleChoice(View itemView) {
        int index = builder.selectedIndex;
        if (index < 0 || index >= builder.items.size()) {
            return true;
        }
        return builder.listCallbackSingleChoice.onSelection(this, itemView, index, builder.items.get(index));
    }

    /**
     * The button for the action, or null when the dialog has no such button.
     */
    public final Button getActionButton(DialogAction which) {
        switch (which) {
            case POSITIVE:
                return positiveButton;
            case NEUTRAL:
                return neutralButton;
            default:
                return negativeButton;
        }
    }

    /**
     * The view given to Builder.customView, or null.
     */
    public final View getCustomView() {
        return builder.customView;
    }

    private void onActionButton(DialogAction action) {
        if (action == DialogAction.POSITIVE) {
            if (builder.onPositiveCallback != null) {
                builder.onPositiveCallback.onClick(this, action);
            }
            if (builder.listCallbackSingleChoice != null && list != null) {
                View itemView = list.getChildAt(builder.selectedIndex - list.getFirstVisiblePosition());
                if (!sendSingleChoice(itemView)) {
                    return;
                }
            }
            if (builder.inputCallback != null && input != null) {
                builder.inputCallback.onInput(this, input.getText());
            }
        } else if (action == DialogAction.NEUTRAL) {
            if (builder.onNeutralCallback != null) {
                builder.onNeutralCallback.onClick(this, action);
            }
        } else if (builder.onNegativeCallback != null) {
            builder.onNegativeCallback.onClick(this, action);
        }
        if (builder.onAnyCallback != null) {
            builder.onAnyCallback.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    /**
     * Collects the dialog's parts; show() builds and shows it.
     */
    public static class Builder {
        final Context context;
        public CharSequence title;
        CharSequence content;
        public Drawable icon;
        CharSequence positiveText;
        CharSequence neutralText;
        CharSequence negativeText;
        public View customView;
        boolean wrapCustomViewInScroll;
        public ArrayList<CharSequence> items;
        public int selectedIndex = -1;
        public ListCallbackSingleChoice listCallbackSingleChoice;
        public SingleButtonCallback onPositiveCallback;
        public SingleButtonCallback onNegativeCallback;
        SingleButtonCallback onNeutralCallback;
        SingleButtonCallback onAnyCallback;
        StackingBehavior stackingBehavior;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnDismissListener dismissListener;
        public boolean autoDismiss = true;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        InputCallback inputCallback;
        CharSequence inputHint;
        CharSequence inputPrefill;
        int inputMinLength;
        int inputMaxLength = -1;
        boolean progress;
        boolean progressIndeterminate;
        int progressMax;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder content(int contentRes) {
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder content(int contentRes, Object... formatArgs) {
            this.content = context.getString(contentRes, formatArgs);
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder neutralText(int neutralRes) {
            this.neutralText = context.getText(neutralRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            this.negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        /**
         * Called after the button's own callback, whichever button is pressed.
         */
        public Builder onAny(SingleButtonCallback callback) {
            this.onAnyCallback = callback;
            return this;
        }

        public Builder stackingBehavior(StackingBehavior behavior) {
            this.stackingBehavior = behavior;
            return this;
        }

        /**
         * With false, pressing an action button only calls its callback and leaves the dialog open.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        /**
         * The positive button is enabled only while the input's length is within min..max; a max
         * of 0 or less sets no upper limit.
         */
        public Builder inputRange(int minLength, int maxLength) {
            if (minLength < 0) {
                throw new IllegalArgumentException("Min length for input dialogs cannot be less than 0.");
            }
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            return this;
        }

        public MaterialDialog build() {
            // An input dialog needs a button to confirm the text.
            if (inputCallback != null && positiveText == null) {
                positiveText = context.getText(android.R.string.ok);
            }
            MaterialDialog dialog = new MaterialDialog(this);
            // Creating it now makes the action buttons available before the dialog is shown.
            dialog.create();
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
