/*
 * Builds the dialog from DialogViewBuilder's view, picks the title and message text by mode and
 * current lock state, and wires four answer buttons, a try-again button and a close button.
 * newQuestion fills in the equation and the answers, and a tap goes to onAnswer. On a right
 * answer, onAnswer flips the stored lock when the dialog is not a gate, tells both listeners, and
 * dismisses. On a wrong answer, it swaps the question for the footer. Dismissal runs onStop, which
 * reports onCloseDialog. Show the dialog through startParentalDialog, the only code here that sets
 * the dialog listener.
 */
package com.dorlebex.sdk.api.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.assets_handling.LocalizedStrings;
import com.dorlebex.sdk.api.general.utils.SharedPrefs;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The parental gate: an equation with four answers. As a lock switch (isGate false) a right
 * answer turns the parental lock on or off; as a gate (isGate true) it only tells whether the
 * answer was right, before content opens. The lock state is stored in the shared preferences
 * under PARENTAL_LOCK_ACTIVE_KEY (present = active); PARENTAL_LOCK_STATE_CHANGED_KEY is present once
 * a right answer has switched it.
 */
public class ParentalLockDialog extends Dialog {

    public static final String PARENTAL_LOCK_ACTIVE_KEY = "PARENTAL_LOCK_ACTIVE_KEY";
    public static final String PARENTAL_LOCK_STATE_CHANGED_KEY = "PARENTAL_LOCK_STATE_CHANGED_KEY";

    public interface IOnParentalDialogListener {
        void onCloseDialog();

        void onInputPass(boolean isPassOk);
    }

    public interface ParentLockDialogListener {
        void onPasswordEntered(boolean isCorrectPassword);
    }

    /**
     * One generator is shared by all dialogs, and newQuestion also uses it for the shuffle.
     */
    private static final Random random = new Random();

    private final boolean isGate;
    private IOnParentalDialogListener dialogListener;
    private ParentLockDialogListener lockListener;
    /**
     * The sum of the current equation, compared with the tapped number in onAnswer and replaced by
     * every newQuestion.
     */
    private int answer;

    private final TextView equationView;
    private final TextView[] answerViews = new TextView[4];
    private final View questionView;
    private final View footer;

    public ParentalLockDialog(Context context, boolean isGate, int[] center) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.isGate = isGate;

        Point screenSize = Utils.getScreenSize(context, true);
        View root = DialogViewBuilder.buildView(context, Math.min(screenSize.x, screenSize.y));
        setContentView(root);

        // The lock state is read once here, so the title and message describe the state at the
        // time the dialog was created.
        boolean isActive = isParentalLockActive(context);
        ((TextView) root.findViewById(DialogViewBuilder.titleId)).setText(LocalizedStrings.getString(context,
                isGate ? "parentalLockDialogTitleForGooglePlay" : isActive ? "parentalLockDialogTitleDeActivate" : "parentalLockDialogTitleActivate"));
        ((TextView) root.findViewById(DialogViewBuilder.messageId)).setText(LocalizedStrings.getString(context,
                isGate ? "parentalLockDialogMessageGooglePlayGateNew" : isActive ? "parentalLockDialogMessageParentalLockDeactivationNew" : "parentalLockDialogMessageParentalLockActivationNew"));
        equationView = root.findViewById(DialogViewBuilder.bigTextId);
        int[] answerIds = {DialogViewBuilder.digit1Id, DialogViewBuilder.digit2Id, DialogViewBuilder.digit3Id, DialogViewBuilder.digit4Id};
        for (int i = 0; i < answerIds.length; i++) {
            final TextView answerView = root.findViewById(answerIds[i]);
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is always a number written by newQuestion, which runs before the
                    // dialog is shown, so parsing succeeds.
                    onAnswer(Integer.parseInt(answerView.getText().toString()));
                }
            });
            answerViews[i] = answerView;
        }
        // The ancestor three levels above the first answer view; newQuestion shows it and a wrong
        // answer hides it.
        questionView = (View) answerViews[0].getParent().getParent().getParent();
        footer = root.findViewById(DialogViewBuilder.footerId);
        ((TextView) root.findViewById(DialogViewBuilder.leftButtonId)).setText(LocalizedStrings.getString(context, "parentalLockDialogWrongSelection"));
        TextView tryAgain = root.findViewById(DialogViewBuilder.rightButtonId);
        tryAgain.setText(LocalizedStrings.getString(context, "parentalLockDialogWrongSelectionTryAgain"));
        // Try again draws a fresh equation rather than letting the user retry the same one, and
        // newQuestion swaps the footer back for the question.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newQuestion();
            }
        });
        root.findViewById(DialogViewBuilder.closeButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog is positioned after its content is set; a null center leaves the window at
        // its default place.
        PositionedDialog.centerOn(this, center);
        newQuestion();
    }

    private void newQuestion() {
        // Both addends run from 1 to 9, so the answer runs from 2 to 18.
        int first = 1 + random.nextInt(9);
        int second = 1 + random.nextInt(9);
        answer = first + second;
        ArrayList<Integer> answers = new ArrayList<Integer>();
        answers.add(answer);
        while (answers.size() < answerViews.length) {
            // Wrong answers come from the same 2 to 18 range, so they cannot be told apart by
            // size. The contains check keeps all four distinct, and with 17 possible values three
            // others always exist. Example: 4 + 7 gives 11, plus say 5, 16 and 9, shuffled onto
            // the buttons in random order.
            int other = 2 + random.nextInt(17);
            if (!answers.contains(other)) {
                answers.add(other);
            }
        }
        Collections.shuffle(answers, random);
        equationView.setText(first + " + " + second + " = ?");
        for (int i = 0; i < answerViews.length; i++) {
            answerViews[i].setText(String.valueOf(answers.get(i)));
        }
        questionView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the footer's space, so the layout does not jump when
        // the question and footer swap.
        footer.setVisibility(View.INVISIBLE);
    }

    private void onAnswer(int value) {
        boolean isCorrect = value == answer;
        // The lock is flipped before the listeners are called, so a listener that reads
        // isParentalLockActive sees the new state. In gate mode, a right answer changes nothing
        // stored.
        if (isCorrect && !isGate) {
            setParentalLockActive(getContext(), !isParentalLockActive(getContext()));
            SharedPrefs.putString(getContext(), PARENTAL_LOCK_STATE_CHANGED_KEY, "1");
        }
        if (lockListener != null) {
            lockListener.onPasswordEntered(isCorrect);
        }
        if (dialogListener != null) {
            dialogListener.onInputPass(isCorrect);
        }
        // Dismissing leads to onStop, so a right answer reports onInputPass(true) and then
        // onCloseDialog, while a wrong answer keeps the dialog open.
        if (isCorrect) {
            dismiss();
        } else {
            questionView.setVisibility(View.INVISIBLE);
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the dialog is dismissed, whether by the close button, a right answer or
        // any other way.
        super.onStop();
        if (dialogListener != null) {
            dialogListener.onCloseDialog();
        }
    }

    public void setParentLockDialogListener(ParentLockDialogListener listener) {
        lockListener = listener;
    }

    public static boolean isParentalLockActive(Context context) {
        // Any stored value counts as active; setParentalLockActive stores null to turn the lock
        // off.
        return SharedPrefs.getString(context, PARENTAL_LOCK_ACTIVE_KEY) != null;
    }

    public static boolean isLockActive(Context context) {
        return isParentalLockActive(context);
    }

    public static void setParentalLockActive(Context context, boolean isActive) {
        // Stores "1" when turning the lock on and null when turning it off, matching the null
        // check in isParentalLockActive.
        SharedPrefs.putString(context, PARENTAL_LOCK_ACTIVE_KEY, isActive ? "1" : null);
    }

    /** Whether the lock was ever switched in the dialog (a server default then no longer applies). */
    public static boolean isLockStateChanged(Context context) {
        return SharedPrefs.getString(context, PARENTAL_LOCK_STATE_CHANGED_KEY) != null;
    }

    /** The dialog needs a running activity to show in. */
    public static boolean getIsCanShowDialog(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Shows the dialog centred on the point at the given fractions of the screen's width and
     * height.
     */
    public static void startParentalDialog(Context context, boolean isGate, float relativeX, float relativeY, IOnParentalDialogListener listener) {
        // From any other context, or from a finishing activity, nothing is shown and the listener
        // is never called.
        if (getIsCanShowDialog(context)) {
            Point screenSize = Utils.getScreenSize(context, true);
            // The fractions of the screen become a pixel point: 0.5 and 0.25 on a 1080 x 1920
            // screen give (540, 480).
            int[] center = {(int) (screenSize.x * relativeX), (int) (screenSize.y * relativeY)};
            ParentalLockDialog dialog = new ParentalLockDialog(context, isGate, center);
            // Set before show, so the listener is in place before any answer or close can happen.
            dialog.dialogListener = listener;
            dialog.show();
        }
    }

    /**
     * Behaves exactly like startParentalDialog with the same arguments.
     */
    public static void showParentalDialog(Context context, boolean isGate, float relativeX, float relativeY, IOnParentalDialogListener listener) {
        startParentalDialog(context, isGate, relativeX, relativeY, listener);
    }
}
