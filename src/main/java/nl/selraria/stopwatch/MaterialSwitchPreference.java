/*
 * SwitchPreference variant that drives a MaterialSwitch found by a custom id in its bound row
 * view. On each bind the switch's listener is cleared, the switch is set to the preference's
 * checked state, the on/off texts are copied, and one shared listener is reattached. That listener
 * asks change listeners first. It then either commits the new state to the preference or flips the
 * switch back.
 */
package nl.selraria.stopwatch;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

public class MaterialSwitchPreference extends SwitchPreference {
    /**
     * No code in this class sets textOn or textOff, so both stay null unless assigned from outside
     * before a bind.
     */
    public CharSequence textOn;
    public CharSequence textOff;
    /**
     * One listener instance is created per preference and reattached on every bind.
     */
    public final CheckedChangeListener checkedListener = new CheckedChangeListener();

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Reverting through setChecked fires this listener once more, this time with the
            // original value.
            if (!callChangeListener(isChecked)) {
                // Revert back if change is not allowed
                view.setChecked(!isChecked);
                return;
            }
            MaterialSwitchPreference.this.setChecked(isChecked);
        }
    }

    public MaterialSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MaterialSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        View switchView = view.findViewById(R.id.switch_widget_preference);
        if (switchView != null && switchView instanceof Checkable) {
            // The listener is removed before setChecked, so the programmatic update during binding
            // does not reach callChangeListener.
            if (switchView instanceof MaterialSwitch) {
                ((MaterialSwitch) switchView).setOnCheckedChangeListener(null);
            }
            ((Checkable) switchView).setChecked(super.isChecked());
            // The texts are applied on every bind, so new values for textOn and textOff show after
            // the next bind.
            if (switchView instanceof MaterialSwitch) {
                ((MaterialSwitch) switchView).setTextOn(textOn);
                ((MaterialSwitch) switchView).setTextOff(textOff);
                ((MaterialSwitch) switchView).setOnCheckedChangeListener(checkedListener);
            }
        }
    }
}
