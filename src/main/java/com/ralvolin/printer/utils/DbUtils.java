package com.ralvolin.printer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvolin.printer.base.MyApplication;
import com.ralvolin.printer.db.DocumentsTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Loading this class builds daoConfig, which reads MyApplication.getContext(), so the application
 * context must be set first. The database lives in the app's external files directory.
 */
public class DbUtils {

    //数据库
    public static final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("documents.db") // 创建数据库的名称
            .setDbDir(MyApplication.getContext().getApplicationContext().getExternalFilesDir(null))
            .setDbVersion(2)// 数据库版本号
            .setDbOpenListener(new DbManager.DbOpenListener() {
                // WAL is switched on every time the database is opened.
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                }
            });

    public static void initSystemFileDb(Context context, Handler handler) {
        // This runs on an xUtils background task. The handler receives what = 1 with the freshly
        // scanned list, not the stored rows, or an empty what = 1 after a database error.
        x.task().run(() -> {
                    List<DocumentsTable> allFilesList = FileManager.getInstance(context).getAllFilesList(context);
                    LogUtil.i("查找系统级文件库的文件数："+allFilesList.size());
                    try {
                        DbManager db = x.getDb(daoConfig);
                        List<DocumentsTable> all = db.selector(DocumentsTable.class).findAll();//先查询数据库有木有数据，如果没有就写进去
                        // A null findAll result is treated as an empty table.
                        if (all != null) {

                            LogUtil.i("自定义存储数据库文件数："+all.size());
                            // The rows are rewritten when the count or the set of paths differs
                            // from the scan; otherwise the stored rows are kept.
                            Set<String> storedPaths = new HashSet<>();
                            for (DocumentsTable row : all) {
                                storedPaths.add(row.getPath());
                            }
                            for (DocumentsTable row : allFilesList) {
                                storedPaths.remove(row.getPath());
                            }
                            if (all.size() != allFilesList.size() || !storedPaths.isEmpty()) {//如果size和路径都一样 则表示数据一样，否则就重新写入
                                db.delete(DocumentsTable.class);//删除DocumentsTable表
                                db.save(allFilesList);//重新写入
                            }
                        } else {
                            db.save(allFilesList);//写入
                        }
                        if (handler != null) {
                            Message message = new Message();
                            message.obj = allFilesList;
                            message.what = 1;
                            handler.sendMessageDelayed(message, 0);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        LogUtil.e("DbException" + e.getLocalizedMessage());
                        // The caller still hears that the scan ended, so it can stop waiting.
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
        );

    }
}
