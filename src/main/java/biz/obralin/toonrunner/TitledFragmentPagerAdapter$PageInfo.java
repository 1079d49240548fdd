/*
 * Holds a tab's fragment class and the argument Bundle that getItem passes to Fragment.instantiate
 * when the page is built.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;

final class TitledFragmentPagerAdapter$PageInfo {
    final Class<?> fragmentClass;
    final Bundle arguments;

    TitledFragmentPagerAdapter$PageInfo(Class<?> fragmentClass, Bundle bundle) {
        this.fragmentClass = fragmentClass;
        this.arguments = bundle;
    }
}
