/*
 * A two-option on/off control inflated from a layout, with one text view per option. Clicks go
 * through OnToggleOnClickListener and OnToggleOffClickListener into setSelected, which restyles
 * both options and emits the choice on selectionSubject. updateBackground switches both options
 * between the red and blue background pairs. setSelected always applies the blue pair first and
 * then overrides one side.
 */
package co.uk.zaltevel.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import rx.subjects.PublishSubject;
import androidx.core.content.ContextCompat;

public class OnOffToggleView extends FrameLayout {
    private TextView onText;
    private TextView offText;
    private View separator;

    private Drawable leftRedBackground;
    private Drawable rightRedBackground;
    private Drawable leftBlueBackground;
    private Drawable rightBlueBackground;
    private Drawable leftGreenBackground;
    private Drawable rightRedSelectedBackground;

    /**
     * Emits on every setSelected call, even when the value is unchanged; a PublishSubject gives
     * late subscribers no earlier value.
     */
    private PublishSubject<Boolean> selectionSubject = PublishSubject.create();

    public PublishSubject<Boolean> getSelectionSubject() {
        return selectionSubject;
    }

    /**
     * Three states: null when neither option is selected, otherwise true when the on option is.
     * Each setSelected call selects exactly one option, so null means setSelected has not run yet.
     */
    public Boolean getSelected() {
        if (onText.isSelected() || offText.isSelected()) {
            return onText.isSelected();
        }

        return null;
    }

    /**
     * True gives the red pair and false the blue pair; the on option always takes the right-hand
     * drawable and the off option the left.
     */
    public void updateBackground(boolean forcedSelected) {
        if (forcedSelected) {
            onText.setBackground(rightRedBackground);
            offText.setBackground(leftRedBackground);
        } else {
            onText.setBackground(rightBlueBackground);
            offText.setBackground(leftBlueBackground);
        }
    }

    public OnOffToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the returned view is this FrameLayout and the lookups below
        // search its newly inflated children.
        View view = inflater.inflate(R.layout.view_onoff_toggle, this, true);

        onText = view.findViewById(R.id.toggle_on);
        offText = view.findViewById(R.id.toggle_off);
        separator = view.findViewById(R.id.toggle_separator);

        // All six backgrounds are loaded once here, and setSelected and updateBackground reuse
        // them.
        leftRedBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_toggle_bg_left_red);
        rightRedBackground = ContextCompat.getDrawable(getContext(), R.drawable.shape_toggle_bg_right_red);
        leftBlueBackground = ContextCompat.getDrawable(getContext(), R.drawable.background_selector_blue_left);
        rightBlueBackground = ContextCompat.getDrawable(getContext(), R.drawable.background_selector_blue_right);
        leftGreenBackground = ContextCompat.getDrawable(getContext(), R.drawable.selector_background_green_left);
        rightRedSelectedBackground = ContextCompat.getDrawable(getContext(), R.drawable.selector_background_red_right);

        onText.setOnClickListener(new OnToggleOnClickListener(this));
        offText.setOnClickListener(new OnToggleOffClickListener(this));
    }

    /**
     * Always reports false, whichever option is chosen; getSelected gives the real state.
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean flag) {
        // Resets both backgrounds to the blue pair first, so a red state from
        // updateBackground(true) does not outlive a new selection.
        updateBackground(false);

        onText.setSelected(flag);
        offText.setSelected(!flag);
        separator.setVisibility(GONE);

        // For true, the on option keeps the blue right selector with bold white text, and off gets
        // the green left selector with normal primary-colour text. For false, off keeps the blue
        // left selector with bold white text, and on gets the red right selector.
        if (flag) {
            // Typeface.create with NORMAL makes a non-bold face from the current one, undoing bold
            // left by an earlier opposite selection.
            offText.setTypeface(Typeface.create(offText.getTypeface(), Typeface.NORMAL));
            offText.setBackground(leftGreenBackground);
            offText.setTextColor(getResources().getColor(R.color.primary_content));
            onText.setTextColor(getResources().getColor(R.color.white));
            onText.setTypeface(onText.getTypeface(), Typeface.BOLD);
        } else {
            onText.setTypeface(Typeface.create(onText.getTypeface(), Typeface.NORMAL));
            onText.setBackground(rightRedSelectedBackground);
            onText.setTextColor(getResources().getColor(R.color.primary_content));
            offText.setTextColor(getResources().getColor(R.color.white));
            offText.setTypeface(offText.getTypeface(), Typeface.BOLD);

        }

        // Emitted after restyling, so subscribers see the view already in its new state.
        selectionSubject.onNext(flag);
    }
}
