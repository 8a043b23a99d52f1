package com.pelneno.mcmlite.helper;

/**
 * Only declared as a field by UpdatePasswordActivity and never built.
 */
public class SoftInputAssist {
}
