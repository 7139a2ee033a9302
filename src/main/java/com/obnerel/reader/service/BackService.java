/*
 * Runs a background check for new chapters of every stored book and posts at most one notification
 * per day listing the books that have them. Each start request queues one task per book on a
 * two-thread pool; a task compares the stored chapter count with the list fetched from the book's
 * store, appends the missing tail and marks the book with hasUpdate=1. The same start then reads
 * those flags right away to build the notification, so flags set by tasks still running only show
 * up on a later start. The providers, the preferences helper and the pool are made in onCreate,
 * and the notification manager is fetched in onStart before it is used.
 */
package com.obnerel.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.resource.ResUtil;
import com.obnerel.commonsurport.util.DateUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.ChapterHelper;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackService extends Service {

    private static final String TAG = BackService.class.getSimpleName();

    private NotificationManager mNotifyMng;

    /**
     * Fixed ID, so each newly posted notification replaces the earlier one instead of stacking
     * beside it.
     */
    private int mNotifyID = 10009;
    private ProviderChapters mProviderChapters;

    private ProviderBooks mProviderBooks;

    SPDataUtil mSpDataUtil;

    private ExecutorService executorService;// 定长线程池对象
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.d(TAG, "onCreate()");

        // Two threads, so at most two books are checked at once; further book tasks wait in the
        // pool's queue.
        executorService = Executors.newFixedThreadPool(2);
        mSpDataUtil=new SPDataUtil(this);
        mProviderBooks = new ProviderBooks(this);

        mProviderChapters = new ProviderChapters(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks already queued still run; the pool's threads end after them.
        executorService.shutdown();
    }

    /**
     * Runs on every start request, including each alarm set by ServiceAlarmStart; the service is
     * never bound, since onBind returns null.
     */
    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        MLog.d(TAG, "onStart()");

        // Must be set before showNotification runs, because that method uses it for cancel and
        // notify.
        mNotifyMng = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only queues the per-book tasks and returns; showNotification below does not wait for
        // them to finish.
        checkbookUpdate();
        showNotification();
    }

    /**
     * 检查小说更新
     */
    private void checkbookUpdate()
    {
        // When offline no tasks are queued, but onStart still goes on to showNotification using
        // the flags already stored.
        if (!ConnectChecker.getInstance().isConnected(this)) {
            return;
        }

        // These recreate objects that onCreate normally builds, so requestChapters can rely on all
        // three being present.
        if (mProviderBooks == null) {
            mProviderBooks = new ProviderBooks(this);
        }
        if(mProviderChapters==null)
        {
            mProviderChapters=new ProviderChapters(getApplicationContext());
        }

        if(executorService == null)
            executorService = Executors.newFixedThreadPool(2);

        requestChapters();

    }

    private void requestChapters()
    {
        // Queried on the calling thread; each Book object is captured by its own task, which later
        // changes it and writes it back.
        ArrayList<Book> dbBookList=mProviderBooks.queryBookList();
        for(final Book book:dbBookList)
        {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Books already flagged (hasUpdate above 0) are not checked again until their
                    // stored flag is back to 0 or below.
                    if(book.hasUpdate<=0) {
                        ArrayList<Chapter> dbChapters = mProviderChapters.queryChapterList(book.id,book.bookStoreHost);

                        // Blocking network fetch run on a pool thread; the address is the book's
                        // host followed by /detail.php.
                        ChapterHelper chapterHelper = NetDataUtil.getChapters(getApplicationContext(),book.bookStoreHost+"/detail.php", book.id);
                        MLog.d(TAG,book.bookStoreHost+"/detail.php"+"  book.id="+book.id);
                        ArrayList<Chapter> webChapters = chapterHelper.mChapterArr;

                        ArrayList<Chapter> appendChapters=new ArrayList<Chapter>();
                        // Without a stored chapter list there is no count to start appending from,
                        // so the task ends here.
                        if(NullUtil.isNull(dbChapters)) {
                            MLog.d(TAG, "NullUtil.isNull(dbChapters)");
                            return;
                        }
                        // Returns when the web list is missing or has no more chapters than are
                        // already stored.
                        if(NullUtil.isNull(webChapters) || dbChapters.size()>=webChapters.size()) {
                            return;
                        }
                        // Copies only the chapters past the stored count, taking the web list's
                        // head to match the stored ones: with 120 stored and 125 online, indices
                        // 120 to 124, five chapters, are appended.
                        for (int i=dbChapters.size(),size=webChapters.size();i<size;i++) {
                            appendChapters.add(webChapters.get(i));
                        }

                        mProviderChapters.insertChapterListToDB(appendChapters,book.bookStoreHost);
                        // The flag is set only after the insert; updateBookToDB also restamps
                        // update_time, which moves this book to the front of queryBookList.
                        book.hasUpdate=1;
                        mProviderBooks.updateBookToDB(book);
                    }
                }
            });
        }

    }

    private void showNotification() {
        // Notifications stay on unless the preference has been saved as false.
        boolean enableNotify=mSpDataUtil.getBooleanValue("PRE_KEY_ENABLE_NOTIFY", true);
        if(!enableNotify) {
            return;
        }

        String today=DateUtil.getToday();
        // Holds the date of the last posted notification; a match with today means one was already
        // shown.
        String saveToday=mSpDataUtil.getStringValue("today_notifyed", "today");

        if(saveToday.equals(today))
            return;

        int hour=DateUtil.getCurrentHour();
        // Returns while the hour DateUtil reports is below 18, without touching the saved date.
        if(hour<18)
            return;

        ArrayList<Book> dbBookList = mProviderBooks.queryBookList();
        // Each flagged name gets a trailing ';', so books A and B give "A;B;"; the string stays
        // empty when no book is flagged.
        String bookNames="";
        for (Book book : dbBookList) {
            if (book.hasUpdate > 0) {
                bookNames+=book.name+";";
            }
        }

        // The date is saved only after a notification is posted, so a day with no flagged books is
        // checked again on every later start that day.
        if (!NullUtil.isNull(bookNames)) {
            mNotifyMng.cancel(mNotifyID);
            Notification notification = getNotification(bookNames);
            mNotifyMng.notify(mNotifyID, notification);
            mSpDataUtil.saveStringValue("today_notifyed",DateUtil.getToday());
        }
    }

    /**
     * Builds the notification in the older constructor-and-fields style: ticker text with the
     * names, the launcher icon, auto-cancel on tap, and a custom layout whose text view shows the
     * names.
     */
    private Notification getNotification(String bookNames) {
        Notification notification = new Notification(ResUtil.getDrawableId(getApplicationContext(), "ic_launcher"), "小说有更新\n" + bookNames, System.currentTimeMillis());
        notification.icon = ResUtil.getDrawableId(getApplicationContext(), "ic_launcher");
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(this.getPackageName(), ResUtil.getLayoutId(this, "service_notify_layout"));
        contentView.setTextViewText(ResUtil.getId(this, "noti_name_TV"), bookNames);
        contentView.setImageViewResource(ResUtil.getId(this, "noti_img"), ResUtil.getDrawableId(this, "ic_launcher"));
        notification.contentView = contentView;

        // Tapping opens the app's launch activity; CLEAR_TOP removes activities above it when it
        // is already in the task.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent and
        // creates a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;
        return notification;
    }
}
