/*
 * Builder only stores values until build(), which copies them into a platform AlertDialog.Builder,
 * picks a Material alert theme and wraps the created AlertDialog in a new ConfirmDialog. Button
 * presses pass through one shared listener that picks the ButtonCallback method by button. Row
 * taps find the row's view in the dialog's ListView before calling the ItemClickListener. The
 * wrapper's alertDialog field is shared: build() sets it, and dismiss() and the row listener read
 * it, so a ConfirmDialog is usable only as build() or show() returns it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * A dialog over the platform's AlertDialog, set up by its Builder. Buttons report to a
 * ButtonCallback and list rows to an ItemClickListener; either closes the dialog.
 */
public class ConfirmDialog {

    /**
     * Set once by Builder.build() just before the object is returned; there is no other writer.
     */
    private AlertDialog alertDialog;

    /**
     * Only the Builder can create an instance, so alertDialog is already set when any caller holds
     * one.
     */
    private ConfirmDialog() {
    }

    /**
     * Dismissing also runs the OnDismissListener given to the Builder, if any.
     */
    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Each method is called for the button the user pressed.
     */
    public abstract static class ButtonCallback {

        /**
         * Each method is empty by default, so a subclass overrides only the buttons it actually
         * gives a text.
         */
        public void onPositive(ConfirmDialog dialog) {
        }

        public void onNegative(ConfirmDialog dialog) {
        }

        public void onNeutral(ConfirmDialog dialog) {
        }
    }

    public interface ItemClickListener {

        /**
         * position is the row's index in the builder's items array; item is that array's own
         * entry, not the colored copy that is shown.
         */
        void onItemClick(ConfirmDialog dialog, View view, int position, CharSequence item);
    }

    /**
     * Collects the dialog's parts; build() makes the dialog and show() also shows it. A color
     * resource of 0 leaves that text in the theme's color.
     */
    public static class Builder {

        /**
         * Used to resolve string resources in the int overloads and colors in colored().
         */
        private final Context context;
        /**
         * Each text field stays null until set; colored() returns null unchanged, so build() hands
         * a null straight to AlertDialog.Builder.
         */
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        /**
         * Kept by reference: the shown texts are copied at build(), but a tap reports items[which]
         * as the array holds it at that moment.
         */
        private CharSequence[] items;
        private View customView;
        /**
         * Null and LIGHT both give the light theme, since build() tests only for DARK.
         */
        private DialogTheme theme;
        /**
         * True unless cancelable(false) is called; passed to AlertDialog.Builder.setCancelable.
         */
        private boolean cancelable = true;
        /**
         * For this and the four color fields below, 0 (the default) means colored() adds no span.
         */
        private int titleColorRes;
        private int contentColorRes;
        private int textColorRes;
        private int positiveColorRes;
        private int negativeColorRes;
        private ButtonCallback callback;
        private ItemClickListener itemClickListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string is resolved right away, so the resource must exist in this context when the
         * builder is filled.
         */
        public Builder title(int titleRes) {
            return title(context.getString(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getString(positiveRes));
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getString(negativeRes));
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder neutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder setItems(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder theme(DialogTheme theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitleColorRes(int titleColorRes) {
            this.titleColorRes = titleColorRes;
            return this;
        }

        public Builder setContentColorRes(int contentColorRes) {
            this.contentColorRes = contentColorRes;
            return this;
        }

        /**
         * Color of the list rows' text.
         */
        public Builder setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public Builder positiveColorRes(int positiveColorRes) {
            this.positiveColorRes = positiveColorRes;
            return this;
        }

        public Builder negativeColorRes(int negativeColorRes) {
            this.negativeColorRes = negativeColorRes;
            return this;
        }

        /**
         * Gets all three buttons through one listener, including the neutral one.
         */
        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Every caller passes 2 as mode. There is one list behaviour, whatever the mode: a tap
         * on a row reports it to the listener and closes the dialog.
         */
        public Builder setItemClickListener(int mode, ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Each call makes a new ConfirmDialog and AlertDialog, so calling build() twice gives two
         * independent dialogs.
         */
        public ConfirmDialog build() {
            final ConfirmDialog confirmDialog = new ConfirmDialog();
            int themeRes = theme == DialogTheme.DARK
                    ? android.R.style.Theme_Material_Dialog_Alert
                    : android.R.style.Theme_Material_Light_Dialog_Alert;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, themeRes);

            // Anything that is neither the positive nor the negative button goes to onNeutral.
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        callback.onPositive(confirmDialog);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        callback.onNegative(confirmDialog);
                    } else {
                        callback.onNeutral(confirmDialog);
                    }
                }
            };
            // Title, message, positive and negative texts get their color spans; the neutral text
            // is passed as given.
            alertBuilder.setTitle(colored(title, titleColorRes))
                    .setMessage(colored(content, contentColorRes))
                    .setView(customView)
                    .setCancelable(cancelable)
                    .setOnDismissListener(onDismissListener)
                    .setPositiveButton(colored(positiveText, positiveColorRes), buttonListener)
                    .setNegativeButton(colored(negativeText, negativeColorRes), buttonListener)
                    .setNeutralButton(neutralText, buttonListener);

            // Row colors go into a new array, so the caller's items stay without spans and are
            // what the listener reports.
            if (items != null) {
                CharSequence[] shownItems = new CharSequence[items.length];
                for (int i = 0; i < items.length; i++) {
                    shownItems[i] = colored(items[i], textColorRes);
                }
                alertBuilder.setItems(shownItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the adapter position, but getChildAt counts only visible
                        // children; with first visible position 4, a tap on row 6 reads child 2.
                        View row = confirmDialog.alertDialog.getListView()
                                .getChildAt(which - confirmDialog.alertDialog.getListView().getFirstVisiblePosition());
                        itemClickListener.onItemClick(confirmDialog, row, which, items[which]);
                    }
                });
            }
            // Creating does not show; assigning here comes before any listener can run, since
            // listeners only fire once the dialog is shown.
            confirmDialog.alertDialog = alertBuilder.create();
            return confirmDialog;
        }

        public ConfirmDialog show() {
            ConfirmDialog confirmDialog = build();
            confirmDialog.alertDialog.show();
            return confirmDialog;
        }

        /**
         * Example: "OK" with a nonzero colorRes becomes a SpannableString whose color span covers
         * 0..2; a null text or colorRes 0 returns the text untouched.
         */
        private CharSequence colored(CharSequence text, int colorRes) {
            if (text == null || colorRes == 0) {
                return text;
            }
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }
}
