// Stand-in for MaterialRadio: a platform RadioGroup whose check-change listener receives this group.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MaterialRadioGroup extends RadioGroup {

    public MaterialRadioGroup(Context context) {
        super(context);
    }

    public MaterialRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fully qualified: inside a RadioGroup subclass the simple name means RadioGroup.OnCheckedChangeListener.
    public void setOnCheckedChangeListener(final net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) null);
            return;
        }
        super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(MaterialRadioGroup.this, checkedId);
            }
        });
    }
}
