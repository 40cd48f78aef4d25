package com.CyviTor.main.model;

/**
 * The contact selected to call (Const.currOnline); nothing reads it yet.
 */
public class FNOnline {
}
