/*
 * Wraps android.app fragment transactions in static helpers that add or show, hide, remove or
 * replace a fragment and commit at once. The add and hide families funnel into private internals
 * that take a flag deciding whether custom animations are set. The replace family funnels into
 * replaceFragmentInternal, which takes a back stack flag. Every commit allows state loss. Add,
 * hide and remove do nothing when the manager or fragment is null, but the replace paths have no
 * such guard.
 */
package com.renvivex.swstclient.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Fragment 动画帮助类
 * 
 * 统一添加，移除，替换以及隐藏显示状态时的动画
 *
 */
public class FragmentUtils {
    
    private FragmentUtils() { }

    /**
     * 添加Fragment到指定的布局中，并且设置默认动画为无
     * @param layout 要加载Fragment到容器ID
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     */
    public static void addFragment(
            int layout, FragmentManager fragmentManager, Fragment fragment) {
        // Passes no animation and a null tag, so the fragment's simple class name becomes its tag.
        addFragmentInternal(layout, fragmentManager, fragment, 0, 0, false, null);
    }

    /**
     * 添加Fragment到指定的布局中，并且设置默认动画为无
     * @param layout 要加载Fragment到容器ID
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     * @param tag fragment tag
     */
    public static void addFragment(
            int layout, FragmentManager fragmentManager, Fragment fragment, String tag) {
        addFragmentInternal(layout, fragmentManager, fragment, 0, 0, false, tag);
    }

    /**
     * 添加Fragment，并设置动画
     * @param layout 要加载Fragment到容器ID
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     * @param enterAnim 进入时动画
     * @param exitAnim 退出时动画
     */
    public static void addFragmentWithAnimation(
            int layout, FragmentManager fragmentManager, Fragment fragment,
            int enterAnim, int exitAnim) {
        addFragmentInternal(layout, fragmentManager, fragment, enterAnim, exitAnim, true, null);
    }

    /**
     * 添加Fragment，并使用默认动画
     * @param layout 要加载Fragment到容器ID
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     */
    public static void addFragmentWithDefaultAnimation(
            int layout, FragmentManager fragmentManager, Fragment fragment) {
        // Passes the fixed value 1 as both animation ids, in place of ids given by the caller.
        addFragmentInternal(layout, fragmentManager, fragment, 1, 1, true, null);
    }

    private static void addFragmentInternal(
            int layout, FragmentManager fragmentManager, Fragment fragment,
            int enterAnim, int exitAnim, boolean hasAnimation, String tag) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (hasAnimation) {
                // Custom animations apply only to operations added after this call in the same
                // transaction, so this call must stay before show or add.
                fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
            }
            // A fragment that is already added is shown rather than added again, because adding
            // the same instance twice makes the fragment manager throw.
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                if (tag == null) {
                    // Without a tag, the simple class name is used. Two instances of one class
                    // then share a tag, and findFragmentByTag returns only one of them.
                    fragmentTransaction.add(layout, fragment, fragment.getClass().getSimpleName());
                } else {
                    fragmentTransaction.add(layout, fragment, tag);
                }
            }
            // commitAllowingStateLoss schedules the transaction rather than running it
            // immediately, and it does not throw after the activity has saved its state. A change
            // committed at that point may be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏Fragment并且设置默认动画无
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     */
    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        hideFragmentInternal(fragmentManager, fragment, 0, 0, false);
    }

    /**
     * 隐藏Fragment
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     * @param enterAnim 进入时动画
     * @param exitAnim 退出时动画
     */
    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment,
            int enterAnim, int exitAnim) {
        hideFragmentInternal(fragmentManager, fragment, enterAnim, exitAnim, true);
    }

    /**
     * 隐藏Fragment，并设置动画
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     */
    public static void hideFragmentWithAnimation(FragmentManager fragmentManager,
            Fragment fragment) {
        hideFragmentInternal(fragmentManager, fragment, 1, 1, true);
    }

    private static void hideFragmentInternal(
            FragmentManager fragmentManager, Fragment fragment,
            int enterAnim, int exitAnim, boolean hasAnimation) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (hasAnimation) {
                fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
            }
            // Hiding keeps the fragment added, so a later addFragment call for it takes the show
            // branch.
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 移除指定的Fragment
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * fragmentManager must be non-null here, since this path has no guard like the add, hide and
     * remove helpers.
     */
    private static void replaceFragmentInternal(int layout, FragmentManager fragmentManager,
            Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes every fragment currently added to that container and then adds this one,
        // with no tag.
        fragmentTransaction.replace(layout, fragment);
        if (addToBackStack) {
            // Recording the transaction on the back stack lets a back press undo the replace and
            // bring the previous fragments back.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 替换指定的Fragment，并且设置默认动画为无
     * @param layout 目标容器ID
     * @param fragmentManager FragmentManager
     * @param fragment  Fragment
     */
    public static void replaceFragment(
            int layout, FragmentManager fragmentManager, Fragment fragment) {
        replaceFragmentInternal(layout, fragmentManager, fragment, false);
    }

    /**
     * 替换fragment，并添加到回退栈
     */
    public static void replaceFragmentAddToBackStack(
            int layout, FragmentManager fragmentManager, Fragment fragment) {
        replaceFragmentInternal(layout, fragmentManager, fragment, true);
    }

    /**
     * 替换容器中的Fragment为新Fragment，替换的时候设置参数
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     * @param key 参数key
     * @param value 参数value
     */
    public static void addFragmentWithArgument(int layout,
            FragmentManager fragmentManager, Fragment fragment,
            String key, String value) {
        // Despite its name, this method replaces the container's content and does not add to the
        // back stack. The arguments hold just this one key.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        // setArguments swaps out any earlier arguments and is meant to run before the fragment
        // becomes active, so pass an instance that is not yet added.
        fragment.setArguments(bundle);
        replaceFragmentInternal(layout, fragmentManager, fragment, false);
    }

    /**
     * 替换容器中的Fragment为新Fragment，替换的时候设置参数,并且添加到回退栈
     * @param fragmentManager FragmentManager
     * @param fragment Fragment
     * @param key 参数key
     * @param value 参数value
     */
    public static void replaceFragmentWithArgument(int layout,
            FragmentManager fragmentManager, Fragment fragment,
            String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
        // Goes through the back stack variant, so a back press can undo this replace.
        replaceFragmentAddToBackStack(layout, fragmentManager, fragment);
    }
}
