/*
 * Checks the app's start and main navigation. The Application must be MyApplication and must be
 * what MyApplication.getContext() returns, and the launcher intent must name MainActivity. The tab
 * buttons must switch which fragment is visible in fl_main_content. shown() finds that single
 * visible fragment and fails the test if two are visible. The last part opens the side drawer from
 * the current tab's left toolbar button and checks that two of its menu entries start HelpActivity
 * and StickyNoteActivity.
 */
package com.ralvolin.printer;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvolin.printer.base.MyApplication;
import com.ralvolin.printer.ui.activity.HelpActivity;
import com.ralvolin.printer.ui.activity.MainActivity;
import com.ralvolin.printer.ui.activity.StickyNoteActivity;
import com.ralvolin.printer.ui.fragment.HomeFragment;
import com.ralvolin.printer.ui.fragment.MoreContainerFragment;
import com.ralvolin.printer.ui.fragment.MyContainerFragment;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    /**
     * Only fragments placed in fl_main_content count. The result is null when none of them is
     * visible, and the instanceof checks below then fail.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fl_main_content) {
                assertTrue("two tabs shown", visible == null);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void launcherStartsTheAppWithItsTabsAndSideMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.getContext());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launch);
        assertTrue(shown(main) instanceof HomeFragment);

        main.findViewById(R.id.tab_my).performClick();
        assertTrue(shown(main) instanceof MyContainerFragment);
        main.findViewById(R.id.tab_more).performClick();
        assertTrue(shown(main) instanceof MoreContainerFragment);
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(shown(main) instanceof HomeFragment);

        // the toolbar's left button opens the side menu, whose entries start help and the sticky note
        shown(main).getView().findViewById(R.id.btn_img_left).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View decor = main.getWindow().getDecorView();
        // The canvas matches the decor view's size and is reused on every poll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            decor.draw(canvas); // the drawer slides while it is drawn
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 3000);
        // The menu entries are found in MainActivity's own view tree. Each click must start
        // exactly the named activity, as checked by nextStarted.
        main.findViewById(R.id.menu_help).performClick();
        nextStarted(main, HelpActivity.class);
        main.findViewById(R.id.menu_sticky_note).performClick();
        nextStarted(main, StickyNoteActivity.class);
    }
}
