/*
 * Stand-in for an internal class of Tencent Bugly (the upgrade manager), which UpdateHandler
 * reaches by reflection: the singleton "a" and its download record "l". No registry serves it.
 */
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.download.a_2;

public class c {
    public static final c a = new c();

    private final a_2 l = new a_2();
}
