/*
 * Stand-in for com.renvivex.analytics.constants.BaseParamKeys (the in-house analytics library),
 * which no registry serves. The app only extends it and reads none of its keys.
 */
package com.renvivex.analytics.constants;

public class BaseParamKeys {
}
