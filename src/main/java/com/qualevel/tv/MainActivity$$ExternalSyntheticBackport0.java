/*
 * Declares an empty final class with no members or behaviour.
 */
package com.qualevel.tv;

public final class MainActivity$$ExternalSyntheticBackport0 {}
