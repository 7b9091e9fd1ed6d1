// Stand-in for AutoLinkTextView: the kind of link that was clicked (only the custom-regex mode is used).
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_CUSTOM
}
