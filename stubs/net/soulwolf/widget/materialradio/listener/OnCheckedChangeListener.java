// Stand-in for MaterialRadio: told when the checked button of a MaterialRadioGroup changes.
package net.soulwolf.widget.materialradio.listener;

import net.soulwolf.widget.materialradio.MaterialRadioGroup;

public interface OnCheckedChangeListener {
    void onCheckedChanged(MaterialRadioGroup group, int checkedId);
}
