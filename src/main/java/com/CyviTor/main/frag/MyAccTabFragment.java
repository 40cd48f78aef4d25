package com.CyviTor.main.frag;

/**
 * Account tab placeholder type kept by FNTabActivity.
 */
public class MyAccTabFragment extends BaseFrag {
}
