/*
 * An empty AppCompatActivity subclass with no behaviour of its own.
 */
package com.CyviTor.main.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
}
