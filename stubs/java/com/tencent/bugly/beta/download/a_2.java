/*
 * Stand-in for an internal class of Tencent Bugly (the upgrade download record, under the name a
 * decompiler gave it), which UpdateHandler reaches by reflection: its Object[] "b" holds the
 * record's status in slot 1. No registry serves it.
 */
package com.tencent.bugly.beta.download;

public class a_2 {
    final Object[] b = new Object[]{null, 0};
}
