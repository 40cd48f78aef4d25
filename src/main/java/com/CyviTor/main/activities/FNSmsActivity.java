/*
 * Declares an activity that adds no behaviour to the platform Activity.
 */
package com.CyviTor.main.activities;

import android.app.Activity;

public class FNSmsActivity extends Activity
{
}
