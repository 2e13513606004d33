/*
 * Base for the app's screens. onCreate sets the subclass's layout and then calls doBusiness, so
 * subclasses can find their views there. It also provides a shared click listener for the drawer
 * menu and the help icon, which closes the drawer before opening the help or sticky-note screen.
 */
package com.ralvolin.printer.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralvolin.printer.R;
import com.ralvolin.printer.ui.activity.HelpActivity;
import com.ralvolin.printer.ui.activity.StickyNoteActivity;

/**
 * 所有页面的基类：onCreate中设置布局，然后调用doBusiness。
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    /**
     * 侧滑菜单和帮助图标的点击事件
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed here fall to default and do nothing, so attaching this listener to
            // other views has no effect.
            switch (v.getId()) {
                case R.id.menu_help:
                case R.id.imgHelp:
                    //使用帮助
                    closeMenu();
                    // Both menu_help and imgHelp lead here.
                    startActivity(new Intent(BaseActivity2.this, HelpActivity.class));
                    break;
                case R.id.menu_sticky_note:
                    //便利贴
                    closeMenu();
                    startActivity(new Intent(BaseActivity2.this, StickyNoteActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    /**
     * 业务处理，布局设置之后调用
     */
    public abstract void doBusiness(Context mContext);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before doBusiness, or findViewById calls inside it would return
        // null.
        setContentView(getLayoutId());
        doBusiness(this);
    }

    /**
     * 打开侧滑菜单，布局中没有侧滑菜单时不做处理
     */
    public void openMenu() {
        // The drawer_layout id may be missing or may belong to another view type; the instanceof
        // check turns both cases into a no-op.
        View view = findViewById(R.id.drawer_layout);
        if (view instanceof DrawerLayout) {
            ((DrawerLayout) view).openDrawer(GravityCompat.START);
        }
    }

    /**
     * The same check as openMenu, because the shared listener calls this even on pages without a
     * drawer.
     */
    private void closeMenu() {
        View view = findViewById(R.id.drawer_layout);
        if (view instanceof DrawerLayout) {
            ((DrawerLayout) view).closeDrawer(GravityCompat.START);
        }
    }
}
