/*
 * Stand-in for com.renvivex.analytics.constants.BaseEventNames (the in-house analytics library),
 * which no registry serves. The app only extends it and reads none of its names.
 */
package com.renvivex.analytics.constants;

public class BaseEventNames {
}
