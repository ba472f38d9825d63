/*
 * Bottom sheet that lets the user choose a duration for a charge schedule and publishes the choice
 * on a subject. onCreateView inflates the layout, hands the picker the default duration, the
 * schedule and a minutes value DateTimeHelper derives from the durations, then finds the buttons.
 * onActivityCreated runs after it and wires the save button and the picker's error stream. Save
 * dismisses the sheet and emits the picker's current value; cancel hides the sheet without
 * emitting. Callers read the result through getSelectionSubject().
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.widgets.BookablesDurationPicker;
import co.uk.zaltevel.android.widgets.RelativeTimeOffset;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import rx.subjects.PublishSubject;

import app.account.model.ChargeSchedule;
import app.account.model.TariffPeriod;

public class DurationPickerDialog extends BottomSheetDialogFragment {

    private TextView cancelButton;
    private Button saveButton;
    private BookablesDurationPicker durationPicker;

    /**
     * A PublishSubject delivers only to current subscribers, so a caller must subscribe before the
     * user taps save or the choice is lost.
     */
    private PublishSubject<RelativeTimeOffset> selectionSubject = PublishSubject.create();
    /**
     * Starting value handed to the picker; the emitted value is read from the picker, not from
     * this field.
     */
    private RelativeTimeOffset selectedDuration;
    private ChargeSchedule bookable;
    private List<TariffPeriod> durations;

    /**
     * For the system to recreate the sheet. The recreated sheet has no schedule or durations, and
     * its selections reach no subscriber.
     */
    public DurationPickerDialog() {
    }

    public DurationPickerDialog(ChargeSchedule bookable, List<TariffPeriod> durations, RelativeTimeOffset defaultDuration) {
        this.bookable = bookable;
        this.durations = durations;
        this.selectedDuration = defaultDuration;
    }

    public PublishSubject<RelativeTimeOffset> getSelectionSubject() {
        return selectionSubject;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity check stops any emission once the host is gone or finishing. The dialog is
        // dismissed before the value is emitted, so subscribers run after the close has been
        // requested.
        saveButton.setOnClickListener(v -> {
            if (getActivity() != null && !getActivity().isFinishing()) {

                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                selectionSubject.onNext(durationPicker.getSelectedDuration());
            }
        });

        // Keeps save in step with the picker's validation: while the picker reports an error the
        // button is greyed out and disabled, so a duration flagged as invalid is not emitted
        // through save.
        durationPicker.getErrorVisibleSubject()
                .subscribe(hasError -> {

                    if (hasError) {
                        saveButton.setBackgroundResource(R.drawable.shape_button_square_disabled);
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setBackgroundResource(R.drawable.shape_button_square_primary);
                        saveButton.setEnabled(true);
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.book_parking_duration_picker, container, false);

        // The fragment builds its dialog before inflating the view, so the dialog exists here.
        // ADJUST_RESIZE shrinks the window when the keyboard opens.
        Window window = getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // The sheet view can only be found once the dialog is shown. Expanding it skips the
        // collapsed peek state. The cancel listener is bound here because it needs that view;
        // cancelButton is assigned further down, but this listener runs only on show, by which
        // time the field is set.
        getDialog().setOnShowListener(dialog -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;

            View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);

                cancelButton.setOnClickListener(new CollapseSheetClickListener(bottomSheet));
            }
        });

        // These lookups must happen here, because the show listener and onActivityCreated both use
        // the fields later.
        durationPicker = (BookablesDurationPicker) view.findViewById(R.id.duration_picker);
        durationPicker.setData(selectedDuration, bookable, new DateTimeHelper().getFirstItemMinutes(durations));

        cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        saveButton = (Button) view.findViewById(R.id.saveButton);
        return view;
    }
}
